package engine.camera;

import app.render.FlagSet;
import app.render.Point;
import app.render.Rect2;
import engine.Terrain;
import engine.entity.Unit;
import engine.map.TileMap;

/**
 * The 400x240 view on the level map. cameraPos is its top-left corner in map pixels, kept inside
 * the map; viewportRect and offsetRect are the view, worldBounds the view and a 32 px margin.
 * followMode lets the camera move up (1), down (2), left (4), right (8).
 */
public final class CameraManager {
    /**
     * WIDTH and HEIGHT are the view size used in every clamp and centring step below.
     */
    private static final int WIDTH = 400, HEIGHT = 240, MARGIN = 32;
    private static CameraManager instance;
    public final Point cameraPos = new Point();
    public final Rect2 viewportRect = new Rect2(0, 0, WIDTH, HEIGHT);
    public final Rect2 offsetRect = new Rect2(0, 0, WIDTH, HEIGHT);
    public final Rect2 worldBounds = new Rect2(-MARGIN, -MARGIN, WIDTH + 2 * MARGIN, HEIGHT + 2 * MARGIN);
    public final FlagSet followMode = new FlagSet();
    private Unit target;
    private boolean snap;
    private Point savedPos;
    private Unit savedTarget;
    private int savedMode;

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Follows the unit (null: stays) with the mode; the next smoothFollow jumps onto it. */
    public final void follow(Unit unit, int mode) {
        target = unit;
        // removeFlags(-1) clears every bit first, so directions from an earlier mode never stay
        // allowed.
        followMode.removeFlags(-1);
        followMode.addFlags(mode);
        snap = true;
    }

    /** Per frame: a quarter of the way toward the target centred in the view. */
    public final void smoothFollow() {
        int dx = 0, dy = 0;
        if (target != null) {
            Point p = target.getPosition();
            // The wanted corner centres the target and is clamped to the map. A negative gap needs
            // the left bit (4), a positive one the right bit (8).
            dx = step(clamp(p.x - WIDTH / 2, Terrain.getWidth() - WIDTH) - cameraPos.x, 4, 8);
            // Same rule vertically: up needs bit 1, down bit 2.
            dy = step(clamp(p.y - HEIGHT / 2, Terrain.getHeight() - HEIGHT) - cameraPos.y, 1, 2);
        }
        // snap lasts one call, so only the first smoothFollow after follow jumps the whole way.
        snap = false;
        updateCamera(cameraPos.x + dx, cameraPos.y + dy);
    }

    private int step(int d, int lessBit, int moreBit) {
        if (!followMode.hasFlag(d < 0 ? lessBit : moreBit)) {
            return 0;
        }
        // Java division truncates, so a gap under 4 would give 0 and the camera would stop short;
        // it takes the whole gap instead. Example: a gap of 40 moves 10 now.
        return snap || Math.abs(d) < 4 ? d : d / 4;
    }

    private static int clamp(int v, int max) {
        // When the map is smaller than the view, max is negative and the result is 0.
        return Math.max(0, Math.min(v, max));
    }

    /** Places the top-left corner, kept inside the map, and moves the view rectangles along. */
    public final void updateCamera(int x, int y) {
        cameraPos.x = clamp(x, Terrain.getWidth() - WIDTH);
        cameraPos.y = clamp(y, Terrain.getHeight() - HEIGHT);
        refresh();
    }

    private void refresh() {
        viewportRect.setX(cameraPos.x);
        viewportRect.setY(cameraPos.y);
        offsetRect.copyFrom(viewportRect);
        worldBounds.setX(cameraPos.x - MARGIN);
        worldBounds.setY(cameraPos.y - MARGIN);
        // Only the horizontal position is passed on to TileMap.
        TileMap.scrollX = cameraPos.x;
    }

    public final void pushState() {
        // A new Point, so later moves of cameraPos leave the saved corner unchanged.
        savedPos = new Point(cameraPos.x, cameraPos.y);
        savedTarget = target;
        savedMode = followMode.getFlags();
    }

    public final void popState() {
        if (savedPos != null) {
            follow(savedTarget, savedMode);
            // follow set snap; clearing it makes the next smoothFollow ease from the restored
            // corner instead of jumping.
            snap = false;
            updateCamera(savedPos.x, savedPos.y);
            // A second popState does nothing until pushState runs again.
            savedPos = null;
        }
    }

    /** The view back at the map's origin. */
    public final void resetView() {
        // The origin needs no clamp, because clamp's lower bound is 0 anyway.
        cameraPos.x = 0;
        cameraPos.y = 0;
        refresh();
    }

    /** Forgets the followed unit, its mode and any pushed state. */
    public final void reset() {
        target = null;
        savedTarget = null;
        savedPos = null;
        followMode.removeFlags(-1);
    }
}
