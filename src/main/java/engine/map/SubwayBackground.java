/*
 * Draws an endlessly scrolling background for levels 47 to 61 from two copies of one image, which
 * move 10 pixels left on every render call.
 */
package engine.map;

import app.render.Renderer;
import engine.audio.GameUtil;

final class SubwayBackground
{
    final TileMap owner;
    private b.a.a.Image backgroundImage;
    private int offsetA;
    private int imageWidth;
    private int imageHeight;
    private int offsetB;
    private int baseY;

    public SubwayBackground(final TileMap tileMap) {
        this.owner = tileMap;
        this.backgroundImage = GameUtil.loadImage("/img/ditie_mid_bg.png");
        this.imageWidth = this.backgroundImage.getWidth();
        this.imageHeight = this.backgroundImage.getHeight();
        this.offsetA = 0;
        this.offsetB = this.imageWidth;
        this.baseY = 31;
    }

    public final void release() {
        this.backgroundImage = null;
    }

    public final void render(final Renderer renderer) {
        renderer.fillScreen(0);
        renderer.drawImage(this.backgroundImage, this.offsetA, this.baseY, 0x14);
        renderer.drawImage(this.backgroundImage, this.offsetB, this.baseY, 0x14);
        this.offsetA -= 10;
        this.offsetB -= 10;
        // A copy whose x reaches -width is off the left edge and moves to the right of the other
        // copy. With width 400, after 40 calls offsetA is -400 and becomes 0 + 400 = 400.
        if (this.offsetA <= -this.imageWidth) {
            this.offsetA = this.offsetB + this.imageWidth;
        }
        if (this.offsetB <= -this.imageWidth) {
            this.offsetB = this.offsetA + this.imageWidth;
        }
    }
}
