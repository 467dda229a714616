/*
 * Runs per-unit map scripts in two phases. runScript scans a unit's trigger entries for one whose
 * trigger mode and condition list pass. It then makes that unit's ScriptContext current, reads the
 * step count from its block and pushes a ScriptScreen, keeping the previous screen. Each update
 * call waits on active navigators, waiting animations or a delay, and otherwise runs block steps
 * until one hands control to another screen or to a wait. When all steps are done and the
 * ScriptScreen is on top again, update clears running and restores the saved screen.
 */
package engine.script;

import app.render.Point;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.camera.CameraManager;
import engine.effects2.EffectManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.game.screen.DialoguePage;
import engine.game.screen.LevelResultScreen;
import engine.game.screen.LoadingScreen;
import engine.game.screen.LevelSelectScreen;
import engine.game.screen.MenuScreen;
import engine.game.screen.PaymentScreen;
import engine.game.screen.ScriptScreen;
import engine.game.screen.ShopScreen;
import engine.game.screen.TitleScreen;
import engine.game.screen.TaskListScreen;
import engine.game.screen.TransitionPage;
import engine.game.screen.WorldScreen;
import engine.util.KeyState;
import engine.util.SaveManager;
import engine.map.ResourceTable;
import engine.entity.MoveState;
import engine.entity.Navigator;
import engine.entity.Unit;
import engine.battle.BattleController;
import engine.battle.MonsterUnit;
import engine.battle.SkillAction;
import engine.progress.Progress;
import engine.quest.Quest;
import engine.quest.QuestManager;

import java.util.Vector;

public final class ScriptRunner {
    /**
     * Created on the first getInstance call and then shared by every unit's script.
     */
    private static ScriptRunner instance;
    /**
     * Reset to zero by attach; nothing else in this class changes it.
     */
    public static int tickCount;
    /**
     * Context of the block being run. runScript sets it once a trigger entry passes, and update
     * clears it when the block ends.
     */
    public ScriptContext current;
    /**
     * Steps of the current block already taken; compared with stepTotal, which runScript reads
     * from the block's first byte.
     */
    public int step;
    public int stepTotal;
    /**
     * Screen that was on top when the block started; update puts it back when the block ends.
     */
    public GameScreen savedScreen;
    /**
     * Map tables that runScript reads trigger entries from; attach must set it before any
     * runScript call.
     */
    private MapCodec codec;
    /**
     * Update calls left to skip before the next step runs, set by opcode 26.
     */
    private int delayTicks;
    /**
     * MoveState entries added by opcode 5; while any remain, update does not advance the block.
     */
    private Vector waiting;

    private ScriptRunner() {
        waiting = new Vector();
    }

    /**
     * Reads through the current context, so it is only meaningful while update runs a block.
     */
    private int readArg(int opcode, int position) {
        return MapCodec.readValue(current, opcode, position);
    }

    /**
     * Reads through the given unit's own context. runScript needs this because current is only set
     * after every condition passes.
     */
    private static int readActorArg(Unit unit, int opcode, int position) {
    	return MapCodec.readValueOf(unit.stats, opcode, position);
    }

    public static ScriptRunner getInstance() {
        if (instance == null) {
            ScriptRunner.instance = new ScriptRunner();
        }
        return instance;
    }

    /**
     * For an enabled unit, the player's position must lie inside the unit's bounds. Otherwise the
     * Manhattan distance must be below 32: dx 20 with dy 11 gives 31 and passes, while dy 12 gives
     * 32 and fails.
     */
    private static boolean isNear(Unit unit) {
        Unit playerUnit = GameLoop.gameState.focus;
        if (unit.isEnabled()) {
            return unit.getBounds().containsPoint(playerUnit.getPosition());
        } else {
            Point diff = unit.getPosition().subtract(playerUnit.getPosition());
            int absDx = Math.abs(diff.x);
            return Math.abs(diff.y) + absDx < 32;
        }
    }

    /**
     * Scans trigger entries from resumeIndex; the first whose trigger mode and all conditions pass
     * becomes the running block, and the active screen is swapped for a ScriptScreen while it runs.
     */
    public final void runScript(Unit unit) {
        // Kept so pc can be put back if no entry fires, since the loop overwrites pc with each
        // index it tests.
        int initialResume = unit.stats.pc;
        byte[][] codeEntries = codec.getTriggers(unit.getLayer());
        // Scanning starts at resumeIndex, so entries before it are not tested in this call.
        int idx = unit.stats.resumeIndex;
        int total = codeEntries.length;
        boolean shouldExecute = false;
        while (idx < total) {
            unit.stats.pc = idx;
            // Byte 0 of an entry is its trigger mode and byte 1 its condition count; condition
            // opcodes with their arguments follow from byte 2.
            short triggerMode = (short) codeEntries[idx][0];
            // Mode 0 fires when near, 1 when near with the 262144 input mask pressed, 2 on the
            // player's 16384 flag, and 5 when not near. Any other mode, 4 included, fires every
            // time.
            switch (triggerMode) {
                case 0:
                    shouldExecute = isNear(unit);
                    break;
                case 1:
                    shouldExecute = KeyState.isPressed(262144)
                            && isNear(unit);
                    break;
                case 2:
                    Unit player = GameLoop.gameState.focus;
                    shouldExecute = player.getFlagSet().hasFlag(16384);
                    break;
                // Mode 3 fires on the unit's own 16384 flag and then clears it, so it fires once
                // per raise.
                case 3:
                    // The flag is cleared as soon as it is seen, even if a later condition fails
                    // this entry.
                    shouldExecute = unit.getFlagSet().hasFlag(16384);
                    if (shouldExecute) {
                        unit.getFlagSet().removeFlags(16384);
                    }
                    break;
                case 5:
                    shouldExecute = !isNear(unit);
                    break;
                default:
                    shouldExecute = true;
                    break;
            }
            if (shouldExecute) {
                // Cursor 1 points at the condition count; after that read it sits on the first
                // condition opcode.
                unit.stats.cursor = 1;
                int condIndex = 0;
                byte condCount = unit.stats.getCode()[unit.stats.cursor++];
                boolean allPass = true;
                label269:
                while (true) {
                    // Conditions stop at the first failure. With a count of zero, allPass stays
                    // true and the entry fires on its trigger alone.
                    if (!allPass || condIndex >= condCount) {
                        if (allPass) {
                            // The next scan starts after this entry and wraps: with 4 entries,
                            // firing entry 3 sets resumeIndex to 0.
                            unit.stats.resumeIndex = (short) ((idx + 1) % total);
                            unit.stats.running = true;
                            unit.stats.pc = idx;
                            ScriptContext ctx = unit.stats;
                            current = ctx;
                            step = 0;
                            ctx.blockCursor = 0;
                            // The block's first byte is its step count; blockCursor then points at
                            // the first step opcode.
                            stepTotal = ctx.getBlock()[ctx.blockCursor++];
                            // The screen is saved before ScriptScreen replaces it, so update can
                            // restore it when the block ends.
                            savedScreen = ScreenManager.getInstance().getCurrent();
                            ScreenManager.getInstance().setScreen(new ScriptScreen());
                            return;
                        }
                        // A failed condition leaves the labeled loop, and the scan moves on to the
                        // next entry.
                        break;
                    } else {
                        condIndex++;
                        byte condOpcode = unit.stats.getCode()[unit.stats.cursor++];
                        switch (condOpcode) {
                            case 0:
                                {
                                    readActorArg(unit, condOpcode, 0);
                                    readActorArg(unit, condOpcode, 1);
                                    int questValue = readActorArg(unit, condOpcode, 2);
                                    // The value packs chapter and quest index in decimal: 305
                                    // selects chapter 3, quest 5. The condition passes when that
                                    // quest exists with a nonzero state.
                                    int chapter = questValue / 100;
                                    int questIdx = questValue % 100;
                                    QuestManager qm = QuestManager.getInstance();
                                    Quest quest = qm.getQuestAt(chapter, questIdx);
                                    allPass = quest != null && quest.state != 0;
                                    continue;
                                }
                            case 1:
                                // Leaving the labeled loop fails this entry, and so does an index
                                // past the end of statValues.
                                if (unit.statValues == null) break label269;
                                int statIdx = readActorArg(unit, condOpcode, 0);
                                int op = readActorArg(unit, condOpcode, 1);
                                int threshold = readActorArg(unit, condOpcode, 2);
                                if (statIdx < unit.statValues.length) {
                                    // The stat is truncated to short, then compared with threshold
                                    // using comparison code op.
                                    short statShort = (short) unit.statValues[statIdx];
                                    allPass = GameUtil.compare(statShort, op, threshold);
                                    continue;
                                } else {
                                    break label269;
                                }
                            case 2:
                                {
                                    int varIdx = readActorArg(unit, condOpcode, 0);
                                    int cmpOp = readActorArg(unit, condOpcode, 1);
                                    int cmpVal = readActorArg(unit, condOpcode, 2);
                                    // Compares a script variable with the given value; these are
                                    // the same variables that opcode 16 writes through
                                    // MapCodec.setVar.
                                    short varVal = MapCodec.getVar(varIdx);
                                    allPass = GameUtil.compare(varVal, cmpOp, cmpVal);
                                    continue;
                                }
                            case 3:
                                // Condition 3 fails its entry in every case.
                                allPass = false;
                                continue;
                            case 4:
                                {
                                    int itemIdx = readActorArg(unit, condOpcode, 0);
                                    int matchOp = readActorArg(unit, condOpcode, 1);
                                    int itemVal = readActorArg(unit, condOpcode, 2);
                                    // Compares how many of item itemIdx the player's deck holds.
                                    allPass = GameUtil.compare(
                                        GameLoop.gameState.focus.deck.getCount(itemIdx),
                                        matchOp, itemVal);
                                    continue;
                                }
                            case 5:
                                {
                                    readActorArg(unit, condOpcode, 0);
                                    int digit = readActorArg(unit, condOpcode, 1);
                                    // Digits 0 to 9 test the matching number key, mapped from its
                                    // ASCII code (digit 7 becomes 55). Any other value passes when
                                    // KeyState.hasPressed reports true.
                                    if (digit >= 0 && digit <= 9) {
                                        int ascii = digit + 48;
                                        int keyCode = KeyState.keyToMask(ascii);
                                        allPass = KeyState.isPressed(keyCode);
                                    } else {
                                        allPass = KeyState.hasPressed();
                                    }
                                    continue;
                                }
                            case 6:
                                {
                                    int targetId = readActorArg(unit, condOpcode, 0);
                                    int srcIdx = readActorArg(unit, condOpcode, 1);
                                    int cmpOp = readActorArg(unit, condOpcode, 2);
                                    int cmpVal = readActorArg(unit, condOpcode, 3);
                                    // A missing target leaves allPass as it was, so this condition
                                    // does not decide the entry.
                                    Unit target = GameLoop.gameState.entityAt(targetId);
                                    if (target != null) {
                                        // The index is checked against the target's stat array,
                                        // the one it is read from.
                                        if (srcIdx < target.statValues.length) {
                                            int srcVal = target.statValues[srcIdx];
                                            short srcShort = (short) srcVal;
                                            allPass = GameUtil.compare(srcShort, cmpOp, cmpVal);
                                            continue;
                                        }
                                        break label269;
                                    }
                                    continue;
                                }
                            case 7:
                                {
                                    int targetId = readActorArg(unit, condOpcode, 0);
                                    int pathId = readActorArg(unit, condOpcode, 1);
                                    int mode = readActorArg(unit, condOpcode, 2);
                                    Unit target = GameLoop.gameState.entityAt(targetId);
                                    if (target != null) {
                                        // Mode 0 compares the target's blockStart with pathId, and
                                        // any other mode its blockLength. A missing target leaves
                                        // allPass unchanged.
                                        boolean matched = mode == 0
                                                ? target.stats.blockStart == pathId
                                                : target.stats.blockLength == pathId;
                                        allPass = matched;
                                    }
                                    continue;
                                }
                            case 8:
                                {
                                    // looks up both units, then always fails
                                    int srcId = readActorArg(unit, condOpcode, 0);
                                    readActorArg(unit, condOpcode, 1);
                                    int dstId = readActorArg(unit, condOpcode, 2);
                                    GameLoop.gameState.entityAt(srcId);
                                    GameLoop.gameState.entityAt(dstId);
                                    break label269;
                                }
                            case 9:
                                {
                                    int flagIdx = readActorArg(unit, condOpcode, 0);
                                    int mode = readActorArg(unit, condOpcode, 1);
                                    ResourceTable.getInstance();
                                    // Passes only when the resource table flag equals the second
                                    // argument exactly.
                                    int actualVal = ResourceTable.getFlag(flagIdx);
                                    allPass = actualVal == mode;
                                    continue;
                                }
                            default:
                                // Unknown condition opcodes leave allPass as it was.
                                continue;
                        }
                    }
                }
            }
            idx++;
        }
        // When no entry fires, pc returns to its value on entry and the next scan starts again
        // from entry 0.
        unit.stats.pc = initialResume;
        unit.stats.resumeIndex = 0;
    }

    /**
     * Must run before runScript, which reads trigger entries through codec.
     */
    public final void attach(MapCodec codec) {
        this.codec = codec;
        tickCount = 0;
    }

    /**
     * Waits are checked in a fixed order: moving navigators, then the waiting list, then the
     * delay. Only when none holds does update run steps; current must hold a block that runScript
     * started.
     */
    public final void update() {
        // While any navigator moves, only the world, camera and viewport advance. Steps resume
        // once every move ends, which is how opcode 1 waits for its walk.
        if (Navigator.activeCount > 0) {
            GameLoop.gameState.computeVisibility();
            GameLoop.gameState.tickAll();
            CameraManager.getInstance().smoothFollow();
            GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, false);
            GameLoop.gameState.collectVisible();
            return;
        }
        if (waiting.size() > 0) {
            // Walks from the end so that removeElementAt does not shift entries not yet visited.
            int index = waiting.size();
            while (true) {
                index--;
                if (index < 0) {
                    // Returning here means the block does not advance on any update that found
                    // waiting entries.
                    return;
                }
                MoveState moveState = (MoveState) waiting.elementAt(index);
                // bottom counts down first, and the unit switches to animation left when bottom
                // goes from 1 to 0. For example, bottom 2 switches on the second update.
                if (moveState.bottom > 0) {
                    int savedBottom = moveState.bottom;
                    moveState.bottom--;
                    if (savedBottom == 1) {
                        moveState.owner.setAnimation((short) moveState.left);
                    }
                } else if (moveState.owner.isIdle()) {
                    moveState.top--;
                    if (moveState.top <= 0) {
                        if (moveState.right == 0) {
                            moveState.owner.setAnimation(moveState.step);
                        } else {
                            moveState.owner.startAnim(true);
                        }
                        waiting.removeElementAt(index);
                    }
                }
            }
        }
        // A delay of 3 skips three updates, and steps resume on the fourth.
        if (delayTicks > 0) {
            delayTicks--;
            return;
        }
        // blockCursor and step persist across calls, so each call continues the block where the
        // last one stopped.
        byte[] code = current.getBlock();
        boolean continuing = true;
        // Steps run until one sets continuing false. That step has already been counted, so the
        // next update starts with the step after it.
        while (step < stepTotal) {
            step++;
            byte opcode = code[current.blockCursor++];
            switch (opcode) {
                case 0:
                    {
                        int targetId = readArg(opcode, 0);
                        // An animId of -1 leaves the target's animation unchanged.
                        int animId = readArg(opcode, 1);
                        readArg(opcode, 2);
                        readArg(opcode, 3);
                        Unit target = GameLoop.gameState.entityAt(targetId);
                        if (target != null && animId != -1) {
                            target.setAnimState((short) animId);
                        }
                        break;
                    }
                case 1:
                    {
                        int targetId = readArg(opcode, 0);
                        int animMode = readArg(opcode, 1);
                        int col = readArg(opcode, 2);
                        int row = readArg(opcode, 3);
                        int distance = readArg(opcode, 4);
                        int direction = readArg(opcode, 5);
                        // The speed argument is stored one higher than the value passed to the
                        // navigator.
                        short speed = (short) (readArg(opcode, 6) - 1);
                        Unit target = GameLoop.gameState.entityAt(targetId);
                        if (target != null) {
                            // Mode 1 moves relative to the target's current tile: distance 0 only
                            // turns it. Otherwise direction 0 lowers the column, 1 raises it, 2
                            // lowers the row and 3 raises it, each by distance.
                            if (animMode == 1) {
                                if (distance == 0) {
                                    target.setMode((short) direction);
                                    target.setDirection((short) direction);
                                    target.setAnimState((short) 1);
                                    // Turning in place leaves the switch before the batch check,
                                    // so this update goes on to the next step.
                                    break;
                                }
                                col = target.getPosX() / GameLoop.gameState.tileMap.getTileWidth();
                                row = target.getPosY() / GameLoop.gameState.tileMap.getTileHeight();
                                switch (direction) {
                                    case 0:
                                        col -= distance;
                                        break;
                                    case 1:
                                        col += distance;
                                        break;
                                    case 2:
                                        row -= distance;
                                        break;
                                    case 3:
                                        row += distance;
                                        break;
                                }
                            }
                            // Destinations are tile centres: tile width 16 and column 3 give x =
                            // 48 + 8 = 56.
                            int destX = col * GameLoop.gameState.tileMap.getTileWidth()
                                    + (GameLoop.gameState.tileMap.getTileWidth() >> 1);
                            int destY = row * GameLoop.gameState.tileMap.getTileHeight()
                                    + (GameLoop.gameState.tileMap.getTileHeight() >> 1);
                            target.navigator.start(destX, destY, direction, speed);
                        }
                        // Consecutive move steps start in the same update, and the update stops
                        // after the last one. The navigators then hold the script until they all
                        // finish.
                        if (step >= stepTotal || code[current.blockCursor] != 1) {
                            continuing = false;
                        }
                        break;
                    }
                case 2:
                    {
                        int mapId = readArg(opcode, 0);
                        int col = readArg(opcode, 1);
                        int row = readArg(opcode, 2);
                        short dir = (short) readArg(opcode, 3);
                        short destX = (short) (col * GameLoop.gameState.tileMap.getTileWidth() + (GameLoop.gameState.tileMap.getTileWidth() >> 1));
                        short destY = (short) (row * GameLoop.gameState.tileMap.getTileHeight() + (GameLoop.gameState.tileMap.getTileHeight() >> 1));
                        // On the current map, the player is placed directly and the camera and
                        // viewport refresh. Another map is loaded through LoadingScreen, and the
                        // block pauses.
                        if (mapId == GameLoop.gameState.levelId) {
                            Unit player = GameLoop.gameState.focus;
                            player.setPosition(destX, destY);
                            player.setMode((short) dir);
                            player.setDirection((short) dir);
                            CameraManager.getInstance().smoothFollow();
                            GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, true);
                            break;
                        }
                        LoadingScreen.startStage(mapId, destX, destY, dir);
                        continuing = false;
                        break;
                    }
                case 3:
                    {
                        int unitId = readArg(opcode, 0);
                        short col = (short) readArg(opcode, 1);
                        short row = (short) readArg(opcode, 2);
                        int direction = readArg(opcode, 3);
                        Unit unit = GameLoop.gameState.entityAt(unitId);
                        if (unit != null) {
                            short px = 0;
                            short py = 0;
                            // Column and row both -1 keep the unit where it is, while its flags,
                            // mode and direction are still reset.
                            if (col == -1 && row == -1) {
                                px = (short) unit.getPosX();
                                py = (short) unit.getPosY();
                            } else {
                                px = (short) (col * GameLoop.gameState.tileMap.getTileWidth()
                                        + (GameLoop.gameState.tileMap.getTileWidth() >> 1));
                                py = (short) (row * GameLoop.gameState.tileMap.getTileHeight()
                                        + (GameLoop.gameState.tileMap.getTileHeight() >> 1));
                            }
                            unit.resetFlags();
                            unit.setPosition(px, py);
                            unit.setMode((short) direction);
                            unit.setDirection((short) direction);
                            GameLoop.gameState.computeVisibility();
                            GameLoop.gameState.collectVisible();
                        }
                        break;
                    }
                case 4:
                    {
                        int unitId = readArg(opcode, 0);
                        Unit unit = GameLoop.gameState.entityAt(unitId);
                        if (unit != null) {
                            // Flags 8 and 16 are raised together, and the visible set is then
                            // rebuilt.
                            unit.getFlagSet().addFlags(8 | 16);
                            GameLoop.gameState.collectVisible();
                        }
                        break;
                    }
                case 5:
                    {
                        int unitId = readArg(opcode, 0);
                        int animMode = readArg(opcode, 1);
                        int frames = readArg(opcode, 2);
                        int duration = readArg(opcode, 3);
                        int loop = readArg(opcode, 4);
                        Unit target = GameLoop.gameState.entityAt(unitId);
                        if (target != null) {
                            // step keeps the previous animation, left the animation to play, top
                            // the idle countdown, right the end behaviour and bottom the start
                            // delay, which update counts down.
                            MoveState moveState = new MoveState();
                            moveState.owner = target;
                            moveState.step = target.getAnimIndex();
                            moveState.left = animMode;
                            moveState.top = duration;
                            moveState.right = frames;
                            moveState.bottom = loop;
                            waiting.insertElementAt(moveState, waiting.size());
                            // With no start delay the animation is set here, because update only
                            // switches it when bottom goes from 1 to 0.
                            if (loop == 0) {
                                target.setAnimation((short) animMode);
                            }
                            // As with opcode 1, consecutive opcode 5 steps register together and
                            // the update stops after the last. The waiting list then holds the
                            // block until it empties.
                            if (step >= stepTotal || code[current.blockCursor] != 5) {
                                continuing = false;
                            }
                        }
                        break;
                    }
                // Opcodes 6, 11, 14, 15, 21, 27 and 32 read their arguments and act on none of
                // them.
                case 6:
                    readArg(opcode, 0);
                    readArg(opcode, 1);
                    readArg(opcode, 2);
                    readArg(opcode, 3);
                    break;
                case 7:
                    {
                        readArg(opcode, 0);
                        short itemId = (short) readArg(opcode, 1);
                        int amount = readArg(opcode, 2);
                        // The first argument is read but not used; amount is added to the player's
                        // deck count for the item.
                        GameLoop.gameState.focus.deck.addCount(itemId, amount);
                        break;
                    }
                case 8:
                    {
                        readArg(opcode, 0);
                        int itemId = readArg(opcode, 1);
                        int count = readArg(opcode, 2);
                        int i = 0;
                        // One random entry is added per count, so a count of 0 or less adds none.
                        while (i < count) {
                            i++;
                            GameLoop.gameState.focus.deck.addRandomEntry(itemId,
                                GameLoop.gameState.focus.type);
                        }
                        break;
                    }
                case 9:
                    {
                        readArg(opcode, 0);
                        short itemId = (short) readArg(opcode, 1);
                        readArg(opcode, 2);
                        GameLoop.gameState.focus.deck.removeGrid(itemId);
                        break;
                    }
                case 10:
                    {
                        byte styleId = (byte) readArg(opcode, 0);
                        readArg(opcode, 1);
                        byte align = (byte) readArg(opcode, 2);
                        // The x argument is stored one higher than the value used.
                        short textX = (short) (readArg(opcode, 3) - 1);
                        short textId = (short) readArg(opcode, 4);
                        String text = GameLoop.gameState.tileState.lookup(textId);
                        // Style 4 posts the text as a message and the block continues. Any other
                        // style opens a DialoguePage and pauses the block.
                        if (styleId == 4) {
                            GameScreen.addMessage(text);
                        } else {
                            ScreenManager.getInstance().setScreen(
                                new DialoguePage(styleId, text, align, textX));
                            continuing = false;
                        }
                        break;
                    }
                case 11:
                    readArg(opcode, 0);
                    readArg(opcode, 1);
                    readArg(opcode, 2);
                    readArg(opcode, 3);
                    break;
                case 12:
                    {
                        int layer = readArg(opcode, 0);
                        int index = readArg(opcode, 1);
                        int variant = readArg(opcode, 2);
                        // Variant 2 gives tile flags 0; variant 1 and every other value give -1.
                        byte flags = (byte) (variant == 1 ? -1 : variant == 2 ? 0 : -1);
                        GameLoop.gameState.tileMap.setTileAt((byte) variant, layer, index, flags);
                        break;
                    }
                case 14:
                    readArg(opcode, 0);
                    break;
                case 15:
                    readArg(opcode, 0);
                    readArg(opcode, 1);
                    readArg(opcode, 2);
                    break;
                case 16:
                    {
                        int varIdx = readArg(opcode, 0);
                        int op = readArg(opcode, 1);
                        int newVal = readArg(opcode, 2);
                        // Some variable indices run an action instead of storing a value, and
                        // those cases ignore op.
                        switch (varIdx) {
                            case 1:
                                TransitionPage.mode = (byte) newVal;
                                break;
                            case 2:
                                MonsterUnit.isDead = (newVal == 1);
                                break;
                            case 3:
                                // Only a SkillAction actor opens the quest chapter; for other
                                // actors the step does nothing and the block continues.
                                if (current.actor instanceof SkillAction) {
                                    SkillAction action = (SkillAction) current.actor;
                                    action.openQuestChapter();
                                    continuing = false;
                                }
                                break;
                            case 4:
                                {
                                    QuestManager qm = QuestManager.getInstance();
                                    Quest quest = qm.getQuest(newVal);
                                    if (quest != null) {
                                        // Quests with branch 0 are accepted at once; others open
                                        // the TaskListScreen and pause the block.
                                        if (quest.branch == 0) {
                                            QuestManager.getInstance();
                                            QuestManager.accept(quest);
                                        } else {
                                            ScreenManager.getInstance()
                                                .setScreen(new TaskListScreen(quest));
                                            continuing = false;
                                        }
                                    }
                                    break;
                                }
                            case 5:
                                {
                                    QuestManager qm = QuestManager.getInstance();
                                    Quest quest = qm.getQuest(newVal);
                                    QuestManager.getInstance();
                                    QuestManager.submit(quest);
                                    continuing = false;
                                    break;
                                }
                            case 6:
                                GameScreen.transitioning = true;
                                ScreenManager.getInstance().setScreen(new LevelSelectScreen());
                                continuing = false;
                                break;
                            case 8:
                                GameScreen.transitioning = true;
                                ScreenManager.getInstance().setScreen(new LevelResultScreen());
                                continuing = false;
                                break;
                            case 9:
                                {
                                    // Unless the level id is 61, the next level is unlocked. Then
                                    // the payment snapshot is restored, this level's purchase cell
                                    // is cleared, and game, level and fee data are saved.
                                    if (GameLoop.gameState.levelId != 61) {
                                        Progress.raiseMaxLevel(
                                            GameLoop.gameState.levelId + 1);
                                    }
                                    PaymentScreen.restoreSnapshot();
                                    int chapIdx = Progress.chapterOf(
                                        GameLoop.gameState.levelId);
                                    int stageIdx = Progress.stageOf(
                                        GameLoop.gameState.levelId);
                                    PaymentScreen.purchasedCells[chapIdx][stageIdx] = false;
                                    SaveManager.saveGame();
                                    SaveManager.saveLevel();
                                    SaveManager.saveFee();
                                    break;
                                }
                            case 10:
                                {
                                    GameScreen.transitioning = true;
                                    MenuScreen menuScreen = new MenuScreen();
                                    // The menu becomes the current screen before its panel mode is
                                    // applied.
                                    ScreenManager.getInstance().setScreen(menuScreen);
                                    menuScreen.setPanelMode(newVal);
                                    continuing = false;
                                    break;
                                }
                            case 11:
                                Progress.raiseMaxLevel(newVal);
                                break;
                            case 13:
                                ScreenManager.getInstance().setScreen(new TitleScreen());
                                continuing = false;
                                break;
                            case 14:
                                {
                                    BattleController player = GameLoop.gameState.focus;
                                    if (newVal == 1) {
                                        player.enterOverdrive();
                                    } else if (newVal == 0) {
                                        player.exitOverdrive();
                                    }
                                    break;
                                }
                            case 15:
                                LevelResultScreen.resetStats();
                                break;
                            case 16:
                                GameLoop.gameState.focus.unequipAll();
                                break;
                            case 43:
                                // Without slot four purchased, a battle starts; with it, variable
                                // 44 is set to 1 instead. Either way the block pauses.
                                if (!PaymentScreen.isSlotFourPurchased()) {
                                    GameScreen.startBattle(newVal);
                                } else {
                                    MapCodec.setVar(44, (short) 1);
                                }
                                continuing = false;
                                break;
                            default:
                                {
                                    short baseVal = MapCodec.getVar(varIdx);
                                    // op 0 adds newVal to the variable, op 1 sets it, and any
                                    // other op adds GameUtil.randomInt(newVal). Results wrap to
                                    // short, so 32767 plus 1 becomes -32768.
                                    short result = op == 0 ? (short) ((short) newVal + baseVal)
                                            : op == 1 ? (short) newVal
                                                : (short) (((short) GameUtil.randomInt(newVal)) + baseVal);
                                    MapCodec.setVar(varIdx, result);
                                    break;
                                }
                        }
                        break;
                    }
                case 18:
                    {
                        short value = (short) readArg(opcode, 0);
                        // The effect is placed at the camera position offset by 200 and 120.
                        EffectManager.getInstance().addItem(7, value,
                            CameraManager.getInstance().cameraPos.add(new Point(200, 120)));
                        break;
                    }
                case 20:
                    {
                        int targetId = readArg(opcode, 0);
                        int pathId = readArg(opcode, 1);
                        Unit target = GameLoop.gameState.entityAt(targetId);
                        if (target != null) {
                            // The stored path id is one higher than the one set.
                            target.setPathId(pathId - 1);
                        }
                        break;
                    }
                case 21:
                    readArg(opcode, 0);
                    readArg(opcode, 1);
                    readArg(opcode, 2);
                    break;
                case 22:
                    {
                        int subOpcode = readArg(opcode, 0);
                        int value = readArg(opcode, 1);
                        // Sub-opcode 0 passes value as the second bounce argument and 1 as the
                        // first. 2 and 3 pick dialog phase 4 or 3, and 2 or 1, by whether value is
                        // 1. 4 and 5 fade in or out with value, and any other sub-opcode does
                        // nothing.
                        switch (subOpcode) {
                            case 0:
                                EffectManager.getInstance().setBounce(0, value);
                                break;
                            case 1:
                                EffectManager.getInstance().setBounce(value, 0);
                                break;
                            case 2:
                                if (value == 1) {
                                    EffectManager.getInstance().setDialogPhase(4);
                                } else {
                                    EffectManager.getInstance().setDialogPhase(3);
                                }
                                break;
                            case 3:
                                if (value == 1) {
                                    EffectManager.getInstance().setDialogPhase(2);
                                } else {
                                    EffectManager.getInstance().setDialogPhase(1);
                                }
                                break;
                            case 4:
                                EffectManager.getInstance().fadeIn(value);
                                break;
                            case 5:
                                EffectManager.getInstance().fadeOut(value);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 23:
                    {
                        int col = readArg(opcode, 0);
                        int row = readArg(opcode, 1);
                        int stage = readArg(opcode, 2);
                        int baseX = col * GameLoop.gameState.tileMap.getTileWidth()
                                + (GameLoop.gameState.tileMap.getTileWidth() >> 1);
                        int baseY = row * GameLoop.gameState.tileMap.getTileHeight()
                                + (GameLoop.gameState.tileMap.getTileHeight() >> 1);
                        // The transition is centred on the given tile, and the block pauses while
                        // it shows.
                        TransitionPage transition = new TransitionPage(baseX, baseY, stage);
                        ScreenManager.getInstance().setScreen(transition);
                        continuing = false;
                        break;
                    }
                case 24:
                    {
                        int unitId = readArg(opcode, 0);
                        Unit target = GameLoop.gameState.entityAt(unitId);
                        // The camera switches to the unit but keeps its current follow mode flags.
                        CameraManager.getInstance().follow(target,
                            CameraManager.getInstance().followMode.getFlags());
                        break;
                    }
                case 25:
                    {
                        int unitId = readArg(opcode, 0);
                        int stage = readArg(opcode, 1);
                        Unit target = GameLoop.gameState.entityAt(unitId);
                        // Like opcode 23, but centred on the unit's current position instead of a
                        // tile.
                        int baseX = target.getPosX();
                        int baseY = target.getPosY();
                        TransitionPage transition = new TransitionPage(baseX, baseY, stage);
                        ScreenManager.getInstance().setScreen(transition);
                        continuing = false;
                        break;
                    }
                case 26:
                    // Later update calls count the delay down before the next step runs.
                    delayTicks = readArg(opcode, 0);
                    continuing = false;
                    break;
                case 27:
                    readArg(opcode, 0);
                    break;
                case 28:
                    {
                        // Unit ids follow inline as two-byte values read straight from code, so
                        // blockCursor is moved past each one by hand.
                        int itemCount = readArg(opcode, 0);
                        while (itemCount > 0) {
                            itemCount--;
                            int targetId = GameUtil.bytesToInt(code, current.blockCursor, 2);
                            Unit target = GameLoop.gameState.entityAt(targetId);
                            if (target != null) {
                                target.getFlagSet().addFlags(8 | 16);
                            }
                            current.blockCursor += 2;
                        }
                        GameLoop.gameState.collectVisible();
                        break;
                    }
                case 29:
                    {
                        int count = readArg(opcode, 0);
                        while (count > 0) {
                            count--;
                            // Each group is read with opcode 3's argument layout and placed the
                            // same way. Only the visible set is rebuilt, once after all groups.
                            int unitId = readArg(3, 0);
                            int col = readArg(3, 1);
                            int row = readArg(3, 2);
                            int mode = readArg(3, 3);
                            Unit target = GameLoop.gameState.entityAt(unitId);
                            if (target != null) {
                                int px;
                                int py;
                                if (col == -1 && row == -1) {
                                    px = target.getPosX();
                                    py = target.getPosY();
                                } else {
                                    px = col * GameLoop.gameState.tileMap.getTileWidth()
                                            + (GameLoop.gameState.tileMap.getTileWidth() >> 1);
                                    py = row * GameLoop.gameState.tileMap.getTileHeight()
                                            + (GameLoop.gameState.tileMap.getTileHeight() >> 1);
                                }
                                target.resetFlags();
                                target.setPosition((short) px, (short) py);
                                target.setMode((short) mode);
                                target.setDirection((short) mode);
                            }
                        }
                        GameLoop.gameState.collectVisible();
                        break;
                    }
                case 30:
                    // A positive argument pauses the block after this step; zero or less lets it
                    // continue.
                    boolean execute = readArg(opcode, 0) > 0;
                    if (execute) {
                        continuing = false;
                    }
                    break;
                case 31:
                    {
                        short chapter = (short) readArg(opcode, 0);
                        short stageIdx = (short) readArg(opcode, 1);
                        // A negative chapter skips loading a stage, but the WorldScreen opens
                        // either way.
                        if (chapter >= 0) {
                            WorldScreen.loadStage(chapter, stageIdx);
                        }
                        ScreenManager.getInstance().setScreen(new WorldScreen());
                        continuing = false;
                        break;
                    }
                case 32:
                    readArg(opcode, 0);
                    readArg(opcode, 1);
                    break;
                case 33:
                    byte pageStyle = (byte) readArg(opcode, 0);
                    ScreenManager.getInstance().setScreen(new DialoguePage(pageStyle));
                    continuing = false;
                    break;
                case 34:
                    int shopType = readArg(opcode, 0);
                    // transitioning is raised before the shop screen is set, as in the level
                    // select, result and menu cases.
                    GameScreen.transitioning = true;
                    ScreenManager.getInstance().setScreen(new ShopScreen(shopType));
                    continuing = false;
                    break;
                // Unknown opcodes do nothing, and the block continues.
                default:
            }
            if (!continuing) {
                break;
            }
        }
        // Only when every step has run and the ScriptScreen is still showing does the script end and
        // the saved screen return; a page opened by a step keeps it running.
        if (continuing && ScreenManager.getInstance().getCurrent() instanceof ScriptScreen) {
            // running is released so tryStart can start this unit again, and current is cleared
            // until runScript picks the next block.
            if (current != null) {
                current.running = false;
                current = null;
            }
            // A block whose last step paused ends on the following update. The loop body no longer
            // runs, continuing stays true, and this check ends the block once the ScriptScreen is
            // back on top.
            ScreenManager.getInstance().setScreen(savedScreen);
        }
    }
}
