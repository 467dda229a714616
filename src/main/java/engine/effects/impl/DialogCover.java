/*
 * Slides black bars with a cover image in from the top and bottom screen edges and back out. Phase
 * picks the easing: 1 and 2 close toward 0 in halving or quarter steps, 3 opens to 16 in halves
 * and 4 opens to 120 in quarters. On arrival phase returns to 0, so update stops moving the bars
 * until a new phase is set.
 */
package engine.effects.impl;

import app.render.Renderer;
import b.a.a.Image;
import b.a.a.Graphics;
import engine.audio.GameUtil;
import engine.effects2.Effect;

public final class DialogCover extends Effect {

    public int phase;

    private int offset;

    private Image cover;

    public final void update() {
        switch (phase) {

        case 1:

            offset -= offset / 2;
            // The step is already applied; once the next step would round to zero it snaps to the
            // target. Example: offset 2 drops to 1, 1/2 is 0, so offset becomes 0 and phase 0.
            if (offset <= 0 || offset / 2 == 0) {
                offset = 0;
                phase = 0;
                break;
            }

            break;
        case 2:
            offset -= offset / 4;
            if (offset <= 0 || offset / 4 == 0) {
                offset = 0;
                phase = 0;
                break;
            }
            break;
        case 3:
            offset += (16 - offset) / 2;
            if (offset >= 16 || (16 - offset) / 2 == 0) {
                offset = 16;
                phase = 0;
                break;
            }
            break;
        case 4:
            offset += (120 - offset) / 4;
            if (offset >= 120 || (120 - offset) / 4 == 0) {
                offset = 120;
                phase = 0;
                break;
            }

            break;
        default:
            break;
        }
    }

    public final void draw(Renderer rend) {
        Graphics g = rend.getGraphics();
        if (offset > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 400, offset);
            // Loaded on the first draw with bars showing and dropped by reset, so it reloads after
            // each reset.
            if (cover == null) {
                cover = GameUtil.loadImage("/img/dialogCover.png");
            }
            g.drawImage(cover, 0, offset, 0);
            rend.drawImageAligned(cover, 240 - offset);
            g.fillRect(0, 240 - offset, 400, offset);
        }
    }

    public final void undo() {
    }

    public final void reset() {
        phase = 0;
        offset = 0;
        cover = null;
    }

}
