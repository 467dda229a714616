/*
 * Draws a repeating mid-ground strip behind the tile map, choosing the image and its height from
 * the level number. Three copies of the image sit side by side, and render moves a copy that has
 * left the screen to the far side, so the strip never ends. Each frame it reads TileMap.scrollX
 * and TileMap.scrollMode, and in mode 4 it also shifts the strip by the camera's y position.
 */
package engine.map;

import app.render.Renderer;
import engine.audio.GameUtil;
import engine.camera.CameraManager;

final class BannerBackground
{
    final TileMap owner;
    public short bannerY;
    public int offsetA;
    public int offsetB;
    public int offsetC;
    public int imageWidth;

    public BannerBackground(TileMap tileMap, int level) {
        super();
        this.owner = tileMap;
        // Levels outside the three ranges keep this height and whatever image
        // TileMap.backgroundImage already holds.
        this.bannerY = 120;
        if (level >= 2 && level <= 16) {
            TileMap.backgroundImage = GameUtil.loadImage("/img/jietou_mid_bg.png");
            this.bannerY = 200;
        }
        else if (level >= 17 && level <= 31) {
            TileMap.backgroundImage = GameUtil.loadImage("/img/laji_mid_bg.png");
            this.bannerY = 200;
        }
        else if (level >= 32 && level <= 46) {
            TileMap.backgroundImage = GameUtil.loadImage("/img/gongchang_mid_bg.png");
            this.bannerY = 180;
        }
        this.offsetA = 0;
        this.imageWidth = TileMap.backgroundImage.getWidth();
        // The copies start at 0, w and 2w; for a 200-pixel image that is 0, 200 and 400.
        this.offsetB = this.imageWidth;
        this.offsetC = this.offsetB + this.imageWidth;
    }

    public final void render(final Renderer renderer) {
        int cameraY = 0;
        if (TileMap.scrollMode == 2 || TileMap.scrollMode == 4) {
            if (TileMap.scrollMode == 4) {
                cameraY = CameraManager.getInstance().cameraPos.y;
            }
            final int direction = (TileMap.scrollX < 0) ? -1 : 1;
            if (direction == 1) {
                // When scrolling right, a copy whose screen x is at or left of -w is fully off the
                // left edge and jumps past the copy before it. With w 200 and scrollX 200, offsetA
                // 0 gives -200 and moves to 400 + 200 = 600.
                if (this.offsetA - TileMap.scrollX <= -this.imageWidth) {
                    this.offsetA = this.offsetC + this.imageWidth;
                }
                if (this.offsetB - TileMap.scrollX <= -this.imageWidth) {
                    this.offsetB = this.offsetA + this.imageWidth;
                }
                if (this.offsetC - TileMap.scrollX <= -this.imageWidth) {
                    this.offsetC = this.offsetB + this.imageWidth;
                }
            }
            else {
                // When scrolling left, a copy whose screen x has reached 400 is off the right edge
                // and moves to the left of its neighbour.
                if (this.offsetA - TileMap.scrollX >= 400) {
                    this.offsetA = this.offsetB - this.imageWidth;
                }
                if (this.offsetB - TileMap.scrollX >= 400) {
                    this.offsetB = this.offsetC - this.imageWidth;
                }
                if (this.offsetC - TileMap.scrollX >= 400) {
                    this.offsetC = this.offsetA - this.imageWidth;
                }
            }
            renderer.drawImage(TileMap.backgroundImage, this.offsetA - TileMap.scrollX, this.bannerY - cameraY, 0x24);
            renderer.drawImage(TileMap.backgroundImage, this.offsetB - TileMap.scrollX, this.bannerY - cameraY, 0x24);
            renderer.drawImage(TileMap.backgroundImage, this.offsetC - TileMap.scrollX, this.bannerY - cameraY, 0x24);
        }
    }
}
