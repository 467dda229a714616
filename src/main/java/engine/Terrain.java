package engine;

import engine.map.TileMap;

/** The current level's map: size in pixels and blocked cells. */
public final class Terrain {
    private static TileMap map() {
        // Read on every call; GameLoop.gameState must hold a level first.
        return GameLoop.gameState.tileMap;
    }

    public static int getWidth() {
        return map().getPixelWidth();
    }

    public static int getHeight() {
        return map().getPixelHeight();
    }

    /** True where the map blocks (x, y). */
    public static boolean isBlocked(int x, int y) {
        return map().isBlocked(x, y);
    }
}
