/*
 * Checks MapCodec's script variables and ScriptRunner on script bytes built in memory. Each script
 * test writes a layer/entry/text stream and serves it as the level resource. It reads that stream
 * with MapCodec, installs the codec as the LevelScene's tile state, and attaches it to the shared
 * ScriptRunner before calling runScript. Variables are MapCodec statics, so tests clear them
 * before relying on them.
 */
package engine.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.render.StreamReader;
import engine.c.g.direction.DirectionIndex;
import engine.GameLoop;
import engine.animation.SpriteAtlasTest;
import engine.entity.Unit;
import engine.game.screen.ScriptScreen;
import engine.map.LevelScene;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapCodecTest {
    @Test
    public void variablesOutliveLevelsUntilNewGame() {
        // Two raises and one lower leave the counter at 1, which prepare puts into var 7; clear
        // zeroes it again.
        MapCodec.clear();
        LevelScene.raiseCounter();
        LevelScene.raiseCounter();
        LevelScene.lowerCounter();
        MapCodec.prepare();
        assertEquals(1, MapCodec.getVar(7));
        MapCodec.clear();
        assertEquals(0, MapCodec.getVar(7));
    }

    @Test
    public void scriptRunsWithMixedArgumentWidths() throws Exception {
        // Trigger: mode 4, one condition 2 on var 20 with compare 0 and the two-byte value 0x012C
        // = 300.
        byte[] trigger = {4, 1, 2, 20, 0, 0x01, 0x2C};
        // Action 16 (var 21, op 1) stores 0xFED4, read as the signed short -300. A second action
        // 16 (var 22, op 0, value 5) leaves var 22 at 5. Action 26 takes one two-byte argument, 7.
        byte[] block = {3, 16, 21, 1, (byte) 0xFE, (byte) 0xD4, 16, 22, 0, 0, 5, 26, 0, 7};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: layer count, entry count, then each part as a short length plus bytes, then the
        // text count and UTF strings.
        SpriteAtlasTest.shorts(out, 1, 1, trigger.length);
        out.write(trigger);
        out.writeShort(block.length);
        out.write(block);
        out.writeShort(1);
        out.writeUTF("Hi");
        SpriteAtlasTest.serve(bytes.toByteArray());
        MapCodec codec = new MapCodec();
        codec.read(new StreamReader("/res/levels/1.level"));
        assertEquals("Hi", codec.lookup(0));

        GameLoop.gameState = new LevelScene(1);
        GameLoop.gameState.tileState = codec;
        Unit unit = new Unit() {
            {
                attrs = new short[] {0, 0, 0, 0, 0, 0};
                stats = new ScriptContext(this);
            }
            protected void onInit() {
            }
            public void tick() {
            }
            protected void onStateChanged() {
            }
        };
        engine.state.ScreenManager.getInstance().setScreen(new ScriptScreen());
        // clear comes before setVar, so the 300 stored is what the trigger sees.
        MapCodec.clear();
        MapCodec.setVar(20, (short) 300);
        ScriptRunner runner = ScriptRunner.getInstance();
        runner.attach(codec);
        runner.runScript(unit);
        // runScript only moves cursor past the trigger; the block's 14 bytes are consumed on
        // update.
        assertTrue(unit.stats.running);
        assertEquals(trigger.length, unit.stats.cursor);
        runner.update();
        assertEquals(-300, MapCodec.getVar(21));
        assertEquals(5, MapCodec.getVar(22));
        assertEquals(block.length, unit.stats.blockCursor);
    }

    /** A unit's own event (mode 3) starts its entry once; a type-6 condition reads the target's stats. */
    @Test
    public void eventTriggerOnceAndTargetStatCondition() throws Exception {
        byte[] event = {3, 0};
        // Condition 6, widths 2,1,1,2: entity 1, stat 15, compare 0, value 7, met by the foe at
        // entities[1].
        byte[] stat = {4, 1, 6, 0, 1, 15, 0, 0, 7};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layer 0 holds the mode-3 entry and layer 1 the stat entry. Each block is a single 0
        // byte, meaning no steps, and the stream ends with zero texts.
        SpriteAtlasTest.shorts(out, 2, 1, event.length);
        out.write(event);
        out.writeShort(1);
        out.write(0);
        SpriteAtlasTest.shorts(out, 1, stat.length);
        out.write(stat);
        out.writeShort(1);
        out.write(0);
        out.writeShort(0);
        SpriteAtlasTest.serve(bytes.toByteArray());
        MapCodec codec = new MapCodec();
        codec.read(new StreamReader("/res/levels/1.level"));
        GameLoop.gameState = new LevelScene(1);
        GameLoop.gameState.tileState = codec;
        Unit npc = unit(0);
        Unit foe = unit(0);
        foe.statValues = new int[20];
        foe.statValues[15] = 7;
        GameLoop.gameState.entities = new Unit[] {null, foe};
        engine.state.ScreenManager.getInstance().setScreen(new ScriptScreen());
        ScriptRunner runner = ScriptRunner.getInstance();
        runner.attach(codec);

        npc.getFlagSet().addFlags(16384);
        runner.runScript(npc);
        assertTrue(npc.stats.running);
        // With running cleared by hand, a second runScript leaves the npc stopped, so the event
        // entry fires once.
        npc.stats.running = false;
        runner.runScript(npc);
        assertFalse(npc.stats.running);

        Unit scanner = unit(1);
        runner.runScript(scanner);
        assertTrue(scanner.stats.running);
    }

    /**
     * attrs[5] selects the unit's script layer; unit(1) gets the stat entry.
     */
    private static Unit unit(int layer) {
        return new Unit() {
            {
                attrs = new short[] {0, 0, 0, 0, 0, (short) layer};
                flags = new DirectionIndex(0);
                stats = new ScriptContext(this);
            }
            protected void onInit() {
            }
            public void tick() {
            }
            protected void onStateChanged() {
            }
        };
    }
}
