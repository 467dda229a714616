/*
 * Checks that CameraManager keeps the camera and viewport inside an 800x480 map while following a
 * unit near the map's corners and when moved directly.
 */
package engine.camera;

import static org.junit.Assert.assertEquals;

import app.render.Point;
import engine.GameLoop;
import engine.entity.Unit;
import engine.map.LevelScene;
import engine.map.TileMap;
import java.lang.reflect.Field;
import org.junit.Test;

public class CameraManagerTest {
    @Test
    public void staysInsideTheMap() throws Exception {
        TileMap map = new TileMap();
        // The map's pixel size is private, so both fields are set by reflection.
        for (String f : new String[] {"pixelWidth", "pixelHeight"}) {
            Field field = TileMap.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setShort(map, (short) (f.equals("pixelWidth") ? 800 : 480));
        }
        GameLoop.gameState = new LevelScene(1);
        GameLoop.gameState.tileMap = map;
        Unit unit = new Unit() {
            { position = new Point(30, 470); }
            protected void onInit() {}
            public void tick() {}
            protected void onStateChanged() {}
        };
        CameraManager camera = CameraManager.getInstance();
        camera.follow(unit, 15);
        // Following a unit at (30, 470), one smoothFollow leaves the camera at x 0 and y 240.
        camera.smoothFollow();
        assertEquals(0, camera.cameraPos.x);
        assertEquals(240, camera.cameraPos.y);
        unit.setX(790);
        unit.setY(5);
        // After the unit moves to (790, 5), one more call brings the camera to (100, 180).
        camera.smoothFollow();
        assertEquals(100, camera.cameraPos.x);
        assertEquals(180, camera.cameraPos.y);
        // Far-off values keep the viewport at x 400 and y 0.
        camera.updateCamera(9999, -50);
        assertEquals(400, camera.viewportRect.getX());
        assertEquals(0, camera.viewportRect.getY());
    }
}
