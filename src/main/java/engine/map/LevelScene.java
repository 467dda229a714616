/*
 * Loads one level from /res/levels/<id>.level, turns its rows into units and tracks which units
 * are visible, drawn and ticked. reload releases the old level, reads map, codec state and level
 * data in file order, then compares the level's resource bitmasks with the previous level's, kept
 * in static fields, to release and load GameAssets entries. Per frame, computeVisibility fills
 * visibleIndex, collectVisible rebuilds the depth-sorted draw list for renderAll, and updateHover
 * and tickAll tick units through visibleIndex. Codec variable 7 is a shared counter lowered per
 * created movement or monster unit and raised in resume.
 */
package engine.map;

import app.render.FlagSet;
import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import app.render.StreamReader;
import b.a.a.Graphics;
import engine.actions.ActionQueue;
import engine.actions.PendingAction;
import engine.animation.SpriteAtlas;
import engine.battle.BattleController;
import engine.battle.EffectUnit;
import engine.battle.MonsterUnit;
import engine.battle.MovementAction;
import engine.battle.SkillAction;
import engine.battle.SummonUnit;
import engine.camera.CameraManager;
import engine.core.projectile.Projectile;
import engine.core.projectile.ProjectileManager;
import engine.effects2.EffectManager;
import engine.entity.Actor;
import engine.entity.Unit;
import engine.state.GameScreen;
import engine.game.screen.LevelResultScreen;
import engine.game.screen.ScriptScreen;
import engine.script.MapCodec;
import engine.script.ScriptRunner;
import engine.state.ScreenManager;

import java.io.IOException;
import java.util.Vector;

public final class LevelScene
{
  public int levelId;

  /**
   * rows[0] is the scene row, also kept in cachedRows; each later row describes one potential
   * unit: [0] entry id, [2] flags, [6] marker value, [30] a value raised by difficulty.
   */
  private short rowCount;
  private short[][] rows;
  private LevelFlags sceneFlags;
  /**
   * Set when loading ends; while it is zero, reportElapsed adds nothing.
   */
  private long startTime;

  /**
   * Index of the row whose entry has bit 64, or -1; activeRow returns that row.
   */
  private short cameraRow;
  
  /**
   * Taken from slot 6 of the rows whose entries have bit 32 and bit 128; -1 when the level has
   * none.
   */
  public short markerA;
  public short markerB;

  public BattleController focus;

  /**
   * Same indices as rows; slot 0 is never filled from the level, and entityAt serves index 0 from
   * dummyEntities.
   */
  public Unit[] entities;

  public short visibleCount;
  /**
   * Holds up to 125 getKind values from computeVisibility, each used later as an index into
   * entities.
   */
  public short[] visibleIndex = new short[125];
  public short nearCount;
  /**
   * Subset of the visible units whose position lies inside the camera's offset rectangle, with the
   * same 125 cap.
   */
  public short[] nearIndex = new short[125];
  /**
   * Actors in ascending computeSortKey order, rebuilt by collectVisible and drawn in that order by
   * renderAll.
   */
  public Vector sortedEntities;
  /**
   * Nesting count for pause; resume does its work only when the count drops to zero or below.
   */
  private int pauseDepth;

  /**
   * Single slot; every loop over it runs only for index 0.
   */
  public BattleController[] dummyEntities = new BattleController[1];

  public short[][] cachedRows = new short[1][];

  /**
   * Static, so it survives across LevelScene instances: the animation bits of the level loaded
   * last, null before the first reload.
   */
  private static long[] previousBits;

  private static long[] previousBitsB;

  /**
   * One bit per animation the current level uses, in ceil(animCount / 64) words, e.g. 130
   * animations need 3 words.
   */
  private long[] currentBits;

  private long[] currentBitsB;

  public TileMap tileMap;

  public MapCodec tileState;

  /**
   * Indexes stepTable, so it must be 0, 1 or 2; 0 leaves monster rows unchanged.
   */
  public static byte difficulty;

  private static final int[] stepTable = {
    0, 5, 10
  };

  public LevelScene(int levelId) {
    sortedEntities = new Vector();
    this.levelId = levelId;
  }

  /**
   * Orders by state, then Y, then X: state 1, y 100, x 50 gives 96000 + 40000 + 50 = 136050. State
   * dominates while y * 400 + x stays below 96000.
   */
  private static int computeSortKey(Actor actor) {
    return actor.getState() * 96000 + actor.getY() * 400 + actor.getPosition().x;
  }

  /**
   * Continues the stream after the tile map and codec state, so it must run after those have been
   * read.
   */
  private void loadLevelData(StreamReader reader)
    throws IOException
  {
    currentBits = new long[(GameAssets.instance().animCount + 64 - 1) / 64];
    int i;
    for (i = 0; i < currentBits.length; i++) {
      currentBits[i] = reader.readLong();
    }
    currentBitsB = new long[(GameAssets.instance().atomCount + 64 - 1) / 64];
    for (i = 0; i < currentBitsB.length; i++) {
      currentBitsB[i] = reader.readLong();
    }
    // These shorts are read only to advance the stream.
    reader.readShort();
    reader.readShort();

    sceneFlags = new LevelFlags(this, reader.readInt());
    reader.readShort();
    rowCount = reader.readShort();
    // rowCount + 1 byte offsets; each row's length is its byte span halved, e.g. offsets 40 and 60
    // give a 10-short row.
    int[] offsets = new int[rowCount + 1];
    for (i = 0; i < offsets.length; i++) {
      offsets[i] = reader.readInt();
    }
    rows = null;
    rows = new short[rowCount][];
    for (i = 0; i < rows.length; i++) {
      rows[i] = new short[offsets[(i + 1)] - offsets[i] >> 1];
      for (int k = 0; k < rows[i].length; k++) {
        rows[i][k] = reader.readShort();
      }
    }

    // Needs sceneFlags, so it must follow the flag read above.
    TileMap.readMode(sceneFlags);

    markerA = -1;
    cameraRow = -1;
    markerB = -1;
    for (i = 0; i <= 0; i++) {
      cachedRows[i] = rows[i];
    }
    // The counter starts at 1 and drops by one per movement or monster unit created below, so
    // three monsters leave it at -2.
    MapCodec.setVar(7, (short)1);
    entities = new Unit[rowCount];
    Unit unit;

    // Row 0 is the scene row, so units start at row 1; only rows whose flag word has bit 2 are
    // considered.
    for (i = 1; i < rowCount; i++)
    {
      if (FlagSet.containsMask(rows[i][2], 2))
      {
        short entryId = rows[i][0];
        byte entryValue = GameAssets.instance().entryA[entryId];

        // Entry bits 32, 64 and 128 mark marker and camera rows that create no unit; only the
        // first matching bit applies.
        if (FlagSet.containsMask(entryValue, 32)) {
          markerA = rows[i][6];
        }
        else if (FlagSet.containsMask(entryValue, 64)) {
          cameraRow = (short)i;
        }
        else
        {
          if (FlagSet.containsMask(entryValue, 128)) {
            markerB = rows[i][6];
          }
          else {
            // The entry's kind picks the unit class; the listed other kinds and unknown kinds
            // create nothing.
            switch (GameAssets.instance().entryFlags[entryId])
            {
            case 0:
              unit = new BattleController();
              break;
            case 21:
              lowerCounter();
              unit = new MovementAction();
              break;
            case 16:
              unit = new SkillAction();
              break;
            case 20:
              lowerCounter();
              unit = new MonsterUnit();
              break;
            case 30:
              unit = new EffectUnit();
              break;
            case 31:
            case 32:
            case 33:
              unit = new SummonUnit();
              break;
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            default:
              unit = null;
            }

            if (unit != null) {
              if (difficulty != 0)
              {
                if ((unit instanceof MonsterUnit)) {
                  // Applied before init so the unit starts with the raised value; rows are re-read
                  // on every reload, so the increase never stacks.
                  rows[i][30] += stepTable[difficulty];
                }
              }
              unit.init(rows[i]);
              entities[i] = unit;
            }
          }
        }
      }
    }
    startTime = System.currentTimeMillis();
  }

  /**
   * Flag 4 makes a unit count as in view regardless of its position.
   */
  private static boolean isInView(Rect2 rect1, Rect2 rect2, Unit unit) {
    return (unit.getFlagSet().hasFlag(4)) || (rect1.containsPoint(unit.getPosition())) || (rect2.intersects(unit.getBounds()));
  }

  /**
   * Binary search for the insert position by sort key; equal keys stop early and insert just
   * before the match, so the order among equal keys is not fixed.
   */
  private boolean insertSorted(Actor actor)
  {
    int low = sortedEntities.size();if (sortedEntities.size() <= 0) {
      low = 0;
    }
    else
    {
      int key = computeSortKey(actor);

      low = 0;
      int high = sortedEntities.size() - 1;
      int mid = (low + high) / 2;

      while (high - low > 1)
      {
        int midKey = sortKeyAt(mid);

        if (midKey == key) {
          low = high = mid;
          break;
        }
        if (midKey < key)
          low = mid + 1;
        else if (midKey > key) {
          high = mid - 1;
        }
        mid = (low + high) / 2;
      }if (key > sortKeyAt(high)) {
        low = high + 1;
      }
      else if (key > sortKeyAt(low)) low++; 
    }
    sortedEntities.insertElementAt(actor, low);
    return true;
  }

  private int sortKeyAt(int i) {
    Actor actor = (Actor)sortedEntities.elementAt(i);
    return computeSortKey(actor);
  }

  /**
   * Values wrap through the short cast.
   */
  public static void lowerCounter()
  {
    MapCodec.setVar(7, (short)(MapCodec.getVar(7) - 1));
  }

  public static void raiseCounter()
  {
    MapCodec.setVar(7, (short)(MapCodec.getVar(7) + 1));
  }

  /**
   * Reports the old level's time first, then releases its map, codec, rows and units before
   * reading the new file; an IOException is rethrown as a RuntimeException after the stream is
   * closed.
   */
  public final void reload()
  {
    reportElapsed();

    currentBits = null;
    currentBitsB = null;

    if (tileMap != null) {
      tileMap.release();
      tileMap = null;
    }

    if (tileState != null) {
      tileState.release();
      tileState = null;
    }

    int k;
    if (rows != null) {
      for (k = 0; k < rows.length; k++) {
        rows[k] = null;
      }
      rows = null;
    }

    if (entities != null) {
      k = entities.length;
      while (--k >= 0) {
        if (entities[k] != null) {
          entities[k].release();
          entities[k] = null;
        }
      }
      entities = null;
    }

    sortedEntities.removeAllElements();

    sceneFlags = null;

    tileMap = new TileMap();
    tileState = new MapCodec();

    // Codec variable 12 is set only for levels above 1.
    if (levelId > 1) {
      MapCodec.setVar(12, (short)1);
    }
    StreamReader reader = new StreamReader("/res/levels/" + levelId + ".level");
    try
    {
      // Calls follow the file layout: map data, map load, codec state, then level data.
      tileMap.readMapData(reader);
      tileMap.loadMap();

      tileState.read(reader);
      loadLevelData(reader);

      reader.close();
    }
    catch (IOException e)
    {
      // A read error fails the reload, so no half-loaded level is played.
      try {
        reader.close();
      } catch (IOException closeError) {
      }
      throw new RuntimeException("加载场景出错", e);
    }

    // Resources used only by the new level get loaded, those used only by the previous one get released.
    if (previousBits == null) {
      // On the first reload the previous mask is all zero, so every used animation counts as
      // added.
      previousBits = new long[currentBits.length];
    }
    long[] addedAnims = new long[previousBits.length];
    long[] removedAnims = new long[previousBits.length];

    for (k = 0; k < previousBits.length; k++) {
      // Example: previous 0110 and current 0011 XOR to 0101, giving added 0001 and removed 0100;
      // resources used by both levels stay loaded.
      addedAnims[k] = ((previousBits[k] ^ currentBits[k]) & currentBits[k]);
      removedAnims[k] = ((previousBits[k] ^ currentBits[k]) & previousBits[k]);
    }
    previousBits = currentBits;

    if (previousBitsB == null) {
      previousBitsB = new long[currentBitsB.length];
    }
    long[] addedAtoms = new long[previousBitsB.length];
    long[] removedAtoms = new long[previousBitsB.length];

    for (k = 0; k < previousBitsB.length; k++) {
      addedAtoms[k] = ((previousBitsB[k] ^ currentBitsB[k]) & currentBitsB[k]);
      removedAtoms[k] = ((previousBitsB[k] ^ currentBitsB[k]) & previousBitsB[k]);
    }
    previousBitsB = currentBitsB;

    // Releasing runs before loading, so the old level's resources are freed before new ones are
    // read.
    for (k = 0; k < GameAssets.instance().animCount; k++) {
      if ((removedAnims[(k / 64)] & 1L << k % 64) != 0L) {
        if (GameAssets.instance().animations[k] != null) {
          GameAssets.instance().animations[k].release();
          GameAssets.instance().animations[k] = null;
        }
      }
    }
    for (k = 0; k < GameAssets.instance().atomCount; k++) {
      if ((removedAtoms[(k / 64)] & 1L << k % 64) != 0L) {
        if (GameAssets.instance().atoms[k] != null) {
          GameAssets.instance().atoms[k].release();
          GameAssets.instance().atoms[k] = null;
        }
      }
    }
    GameAssets.loadAnimationsMasked(GameAssets.instance().animations, addedAnims);
    GameAssets.loadAtomsMasked(GameAssets.instance().atoms, addedAtoms);

    // Later sheet lookups by animations resolve against the atom table, which renderAndCheck swaps
    // only for the duration of a type -1 draw.
    SpriteAtlas.sheets = GameAssets.instance().atoms;
  }

  /**
   * Monsters that match type and lack flag 8 are reset; target types 4 and 5 also move 25 pixels
   * inside the left or right viewport edge, keeping their Y.
   */
  public final void advanceBlocks(int type)
  {
    for (int i = 0; i < entities.length; i++) {
      Unit unit = entities[i];

      if ((unit instanceof MonsterUnit)) {
        if (!unit.getFlagSet().hasFlag(8)) {
          MonsterUnit monster = (MonsterUnit)unit;
          if (monster.matchesType(type))
            switch (monster.getTargetType())
            {
            case 1:
              monster.resetFlags();
              break;
            case 4:
              monster.setPosition((short)(CameraManager.getInstance().viewportRect.getX() + 25), (short)monster.getPosY());
              monster.resetFlags();
              break;
            case 5:
              monster.setPosition((short)(CameraManager.getInstance().viewportRect.getRight() - 25), (short)monster.getPosY());
              monster.resetFlags();
              break;
            default:
              break;
            }
        }
      }
    }
  }

  /**
   * The tile map is drawn only once the effect manager reports completion. Actors are then drawn
   * in sortedEntities order, shifted by the camera position, with non-unit actors always passed
   * true, and effects are drawn over them before undo.
   */
  public final void renderAll(Renderer renderer)
  {
    renderer.fillScreen(0);

    EffectManager.getInstance().update();

    if (EffectManager.getInstance().isComplete()) {
      tileMap.render(renderer, CameraManager.getInstance().cameraPos.x, CameraManager.getInstance().cameraPos.y);
    }
    else {
      renderer.fillScreen(0);
    }
    EffectManager.getInstance().drawBackground(renderer);

    Point cameraPos = CameraManager.getInstance().cameraPos;
    for (int j = 0; j < sortedEntities.size(); j++) {
      Actor actor = (Actor)sortedEntities.elementAt(j);

      if ((actor != null) && (EffectManager.getInstance().acceptsAllInput(actor))) {
        boolean flag = !(actor instanceof Unit) ? true : EffectManager.getInstance().allowsInput((Unit)actor);

        actor.moveTo(renderer, actor.getPosition().subtract(cameraPos), flag);
      }
    }
    EffectManager.getInstance().draw(renderer);
    EffectManager.getInstance().undo();
  }

  /**
   * Draws a scaled map by multiplying before dividing, e.g. a 1600-pixel-wide map in an 80-pixel
   * rectangle with camera x 400 puts the view box at 20 and makes it 400 * 80 / 1600 = 20 wide.
   */
  public final void renderView(Renderer renderer, Rect2 rect2)
  {
    Graphics graphics = renderer.getGraphics();

    int x = rect2.getX();
    int y = rect2.getY();
    int width = rect2.getWidth();
    int height = rect2.getHeight();

    int mapWidth = tileMap.getPixelWidth();
    int mapHeight = tileMap.getPixelHeight();

    renderer.fillRect(rect2);

    int viewX = width * CameraManager.getInstance().cameraPos.x / mapWidth;
    int viewY = height * CameraManager.getInstance().cameraPos.y / mapHeight;

    graphics.setColor(5723991);
    graphics.fillRect(viewX + x, viewY + y, 400 * width / mapWidth, 240 * height / mapHeight);

    for (int index = 0; index < entities.length; index++) {
      Unit unit = entities[index];
      if ((unit != null) && (!unit.isEnabled()) && 
        (unit.getFlagSet().hasFlag(16))) {
        int color = -1;
        // Only entry kinds 16 and 20 or 21 get a dot, each group in its own color; other kinds are
        // skipped.
        switch (GameAssets.instance().entryFlags[rows[index][0]])
        {
        case 16:
          color = 16776960;
          break;
        case 20:
        case 21:
          color = 16711680;
          break;
        default:
          break;
        }
        if (color != -1) {
          int dotX = unit.getPosX() * width / mapWidth;
          int dotY = unit.getPosY() * height / mapHeight;

          graphics.setColor(color);
          graphics.fillRect(x + dotX, dotY + y, 2, 2);
        }
      }
    }
    // The dummy entity's dot is drawn last, in its own color.
    for (int index = 0; index <= 0; index++) {
      if (dummyEntities[index] != null)
      {
        int dotX = dummyEntities[index].getPosX() * width / mapWidth;
        int dotY = dummyEntities[index].getPosY() * height / mapHeight;

        graphics.setColor(65280);
        graphics.fillRect(dotX + x, dotY + y, 2, 2);
      }
    }

    renderer.fillRect(Renderer.screenBounds);
  }

  /**
   * Negative indices give null, index 0 the dummy entity, and any other index the matching
   * entities slot.
   */
  public final Unit entityAt(int i) {
    if (i < 0) {
      return null;
    }

    if ((i > 0) || (i < 0)) {
      return entities[i];
    }

    return dummyEntities[i];
  }

  /**
   * Skipped while startTime is still zero.
   */
  public final void reportElapsed()
  {
    if (startTime != 0L) {
      LevelResultScreen.addElapsedTime(System.currentTimeMillis() - startTime);
    }
  }

  /**
   * Requires a loaded level, since sceneFlags is read; with flag 8 the stage index comes from slot
   * 6 of the scene row, otherwise it is 0.
   */
  public final void applyRowState() {
    if (focus != null) {
      if (sceneFlags.hasFlag(8)) {
        focus.stageIndex = rows[0][6];
      }
      else {
        focus.stageIndex = 0;
      }
      focus.reloadSkills();
    }
  }

  /**
   * Reports flag 8 of the scene flags; pauseDepth is not consulted.
   */
  public final boolean isPaused() {
    return sceneFlags.hasFlag(8);
  }

  public final void pause() {
    pauseDepth++;
  }

  /**
   * Monsters that pass hasFlag(24) and are in view are set waiting; the rest are marked 8192, lose
   * bits 24 and raise the counter. Because marked monsters are skipped later, each one raises it
   * at most once.
   */
  public final void resume() {
    pauseDepth -= 1;

    if (pauseDepth > 0)
      return;
    Rect2 worldBounds = CameraManager.getInstance().worldBounds;
    Rect2 offsetRect = CameraManager.getInstance().offsetRect;

    for (int i = 0; i < entities.length; i++) {
      Unit unit = entities[i];

      if ((unit instanceof MonsterUnit)) {
        if (unit.getFlagSet().hasFlag(8192))
          continue;
        if ((unit.getFlagSet().hasFlag(24)) && 
          (isInView(worldBounds, offsetRect, unit)))
          ((MonsterUnit)unit).setWaiting();
        else {
          unit.getFlagSet().addFlags(8192);
          unit.getFlagSet().removeFlags(24);
          raiseCounter();
        }
      }
    }
  }

  /**
   * Adds only visible units that are not enabled and have flag 16, then the dummy, projectiles
   * unless a script screen is current, and finished actions, all placed by sort key.
   */
  public final void collectVisible() {
    int i = 0;

    sortedEntities.removeAllElements();

    for (int j = 0; j < visibleCount; j++) {
      Unit unit = entities[visibleIndex[j]];
      if ((unit != null) && (!unit.isEnabled()) && 
        (unit.getFlagSet().hasFlag(16)))
        insertSorted(unit);
    }
    if (dummyEntities != null) {
      for (int j = 0; j <= 0; j++) {
        if ((dummyEntities[j] != null) && 
          (dummyEntities[j].getFlagSet().hasFlag(16))) {
          insertSorted(dummyEntities[j]);
        }
      }
    }
    if ((!(ScreenManager.getInstance().getCurrent() instanceof ScriptScreen)) && 
      (!(ScreenManager.getInstance().getCurrent() instanceof ScriptScreen)) && 
      (!(ScreenManager.getInstance().getCurrent() instanceof ScriptScreen)))
    {
      Projectile[] projectiles = ProjectileManager.getInstance().collectActive();
      if (projectiles != null) {
        for (int j = 0; j < projectiles.length; j++) {
          insertSorted(projectiles[j]);
        }
      }
    }
    PendingAction[] finished = ActionQueue.getInstance().takeFinished();

    if (finished != null)
    {
      for (i = 0; i < finished.length; i++) {
        insertSorted(finished[i]);
      }
    }
  }

  /**
   * Index 0 is skipped by the descending loop, and units beyond the 125-entry caps are left out of
   * the lists.
   */
  public final void computeVisibility() {
    visibleCount = 0;
    nearCount = 0;
    Rect2 rect1 = CameraManager.getInstance().worldBounds;
    Rect2 rect2 = CameraManager.getInstance().offsetRect;

    for (int i = entities.length; --i > 0; ) {
      Unit candidate = entities[i];

      if ((candidate != null) && 
        (!candidate.getFlagSet().hasFlag(8192)))
      {
        if (isInView(rect1, rect2, candidate)) {
          if (visibleCount < 125) {
            visibleIndex[(visibleCount++)] = candidate.getKind();
          }

          if ((rect2.containsPoint(candidate.getPosition())) && 
            (nearCount < 125)) {
            nearIndex[(nearCount++)] = candidate.getKind();
          }
        }
      }
    }

    // Monsters whose target is visible get their flags reset, unless flag 8 or 8192 is set.
    for (int i = 0; i < entities.length; i++) {
      Unit unit = entities[i];

      if ((unit instanceof MonsterUnit))
      {
        if ((!unit.getFlagSet().hasFlag(8)) && 
          (!unit.getFlagSet().hasFlag(8192)))
        {
          MonsterUnit monster = (MonsterUnit)unit;
          if (monster.isTargetVisible())
            monster.resetFlags();
        }
      }
    }
  }

  public final short[] activeRow() {
    return cameraRow == -1 ? null : rows[cameraRow];
  }

  /**
   * Ticks visible units that have flag 8 and that effects allow. If a tick opens a script screen,
   * the current index is saved and the pass stops, so the next call starts again at that same
   * unit.
   */
  public final void updateHover()
  {
    int i = 0;

    // Resumes from the index saved when a result page interrupted the previous pass.
    i = (ScriptRunner.tickCount >= 0 ? ScriptRunner.tickCount : 0);

    while (i < visibleCount) {
      Unit candidate = entities[visibleIndex[i]];

      if ((candidate != null) && 
        (candidate.getFlagSet().hasFlag(8)) && 
        (EffectManager.getInstance().allowsInput(candidate)))
      {
        candidate.tick();
        candidate.stats.tryStart();
        if ((ScreenManager.getInstance().getCurrent() instanceof ScriptScreen)) {
          ScriptRunner.tickCount = i;
          return;
        }
      }

      i++;
    }

    // -1 marks a finished pass, so the next call starts at 0.
    ScriptRunner.tickCount = -1;
    for (i = 0; i <= 0; i++) {
      if ((dummyEntities[i] != null) && 
        (dummyEntities[i].getFlagSet().hasFlag(8)) && 
        (EffectManager.getInstance().allowsInput(dummyEntities[i]))) {
        dummyEntities[i].tick();
      }
    }
    Projectile[] projectiles = ProjectileManager.getInstance().collectActive();
    if (projectiles != null) {
      for (i = 0; i < projectiles.length; i++) {
        Projectile projectile = projectiles[i];
        projectile.tick();
      }
    }

    PendingAction[] collectedFinished = ActionQueue.getInstance().takeFinished();
    if (collectedFinished != null) {
      for (i = 0; i < collectedFinished.length; i++) {
        PendingAction action = collectedFinished[i];
        action.tick();
      }
    }

    // A focus marked 8192 starts a battle with argument 5.
    if ((focus != null) && 
      (focus.getFlagSet().hasFlag(8192))) {
      GameScreen.startBattle(5);
    }
  }

  /**
   * Ticks visible units and the dummy when hasFlag(2056) holds; visibility comes from the last
   * computeVisibility.
   */
  public final void tickAll()
  {
    for (int i = 0; i < visibleCount; i++)
    {
      Unit unit = entities[visibleIndex[i]];
      if ((unit != null) && 
        (unit.getFlagSet().hasFlag(2056)))
        unit.tick();
    }
    for (int i = 0; i <= 0; i++)
      if ((dummyEntities[i] != null) && 
        (dummyEntities[i].getFlagSet().hasFlag(2056)))
        dummyEntities[i].tick();
  }
}
