/*
 * Holds the game-wide animation and sprite-sheet tables plus a small entry table, all sized or
 * filled from a header file by load, and reads single resources from /res on demand. Each slot in
 * the animation and atom arrays stays null until a masked or bundled loader fills it, and
 * LevelScene.reload later releases and refills slots by bitmask. getAnimation maps a small type
 * code to one loaded animation. The test, update and render methods all go through it and advance
 * a two-slot state array, returning true once both slots are zero.
 */
package engine.map;

import app.render.Point;
import app.render.Renderer;
import app.render.StreamReader;
import engine.GameLoop;
import engine.animation.SpriteAtlas;
import engine.animation.SpriteSheet;
import engine.audio.GameUtil;
import engine.c.g.direction.DirectionValue;

import java.io.IOException;

public final class GameAssets {
  private static GameAssets instance;
  /**
   * Creates the single instance on first call; later calls return the same object, so every static
   * helper here shares one set of tables.
   */
  public static GameAssets instance()
  {
    if (instance == null)
      instance = new GameAssets();
    return instance;
  }

  private GameAssets() {
  }

  /**
   * The four ids below are set by load and returned by getAnimation for types 0 to 3.
   */
  private short markerAnimId;

  private short portraitAnimId;

  private short iconAnimId;

  private short effectAnimId;

  /**
   * Read by load; the animations array is sized from it only on the first load, while the array is
   * still null.
   */
  public short animCount;

  public SpriteAtlas[] animations;

  /**
   * Sets the length of TileMap.tileAnimations on each load.
   */
  public short levelCount;

  public short atomCount;

  public SpriteSheet[] atoms;

  /**
   * Length of the five parallel entry arrays below; LevelScene uses a row's first value as an
   * index into them.
   */
  public short entryCount;

  public short[] entryIds;

  public short[] entryFlags;

  public byte[] entryTypes;

  /**
   * LevelScene tests bits 32, 64 and 128 of this value to pick marker and camera rows;
   * createBehavior wraps it.
   */
  public byte[] entryA;

  public byte[] entryB;

  /**
   * type indexes the entry arrays, so it must be below entryCount.
   */
  public static DirectionValue createBehavior(short type)
  {
    return new DirectionValue(instance().entryA[type]);
  }

  /**
   * Reads /res/atoms/<atlasId>.atom into slot atlasId, replacing whatever was there; a failed
   * close is only printed and the sheet stays stored.
   */
  public static final void loadAtom(SpriteSheet[] atlases, int atlasId)
  {
    StreamReader reader = new StreamReader("/res/atoms/" + atlasId + ".atom");
    SpriteSheet sheet = SpriteSheet.read(reader);
    atlases[atlasId] = sheet;
    try
    {
      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Bit i of the mask lives in word i / 64 at position i % 64, e.g. index 70 is bit 6 of word 1,
   * so the mask needs at least (length + 63) / 64 words.
   */
  public static final void loadAtomsMasked(SpriteSheet[] atlases, long[] loadMask)
  {
    int j = atlases.length;
    for (int i = 0; i < j; i++) {
      if ((loadMask[(i / 64)] & 1L << i % 64) != 0L) {
        // Slots already filled are kept, so a repeated call loads nothing twice.
        if (atlases[i] == null) {
          loadAtom(atlases, i);
        }
      }
    }
  }

  /**
   * Same bit layout and skip-if-loaded rule as loadAtomsMasked, reading /res/animations/<i>.ani.
   */
  public static final void loadAnimationsMasked(SpriteAtlas[] animations, long[] loadMask)
  {
    int j = animations.length;
    for (int i = 0; i < j; i++) {
      if ((loadMask[(i / 64)] & 1L << i % 64) != 0L) {
        if (animations[i] == null) {
          StreamReader reader = new StreamReader("/res/animations/" + i + ".ani");
          animations[i] = SpriteAtlas.read(reader);
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Reads selected animations and then the sheets they use from one bundle: two counts, an
   * animation offset table with one extra end entry, animation data, a sheet offset table, then
   * sheet data. Offsets count from the start of each data block, and each read must consume
   * exactly the bytes up to the next offset. Any exception is printed and the partly filled array
   * is returned.
   */
  public static final SpriteAtlas[] loadBundle(String path, int[] indices, SpriteAtlas[] animations, SpriteSheet[] atlases)
  {
    try {
      StreamReader reader = new StreamReader(path);

      long[] sheetMask = new long[atlases.length / 64 + 1];

      int animTotal = reader.readShort();
      int atomTotal = reader.readShort();

      int[] animOffsets = new int[animTotal + 1];
      int j;
      for (j = 0; j < animOffsets.length; j++) {
        animOffsets[j] = reader.readInt();
      }
      // Sorting lets the reader move only forward; indices is sorted in place, so the caller sees
      // the new order.
      GameUtil.sortInts(indices);

      // Entries are reached by skipping forward from the end of the last one read.
      j = 0;
      int i = 0;
      while (i < indices.length) {
        int index = indices[i];

        if (animations[index] == null) {
          // Example: sorted indices 1 and 3 skip animOffsets[1], read, then skip animOffsets[3] -
          // animOffsets[2].
          reader.skip(animOffsets[index] - j);
          animations[index] = SpriteAtlas.read(reader);
          j = animOffsets[(index + 1)];
        }
        i++;
      }

      // Moves to the end of the animation block so the sheet offset table can be read.
      reader.skip(animOffsets[(animOffsets.length - 1)] - j);

      int[] atomOffsets = new int[atomTotal + 1];
      for (i = 0; i < atomOffsets.length; i++) {
        atomOffsets[i] = reader.readInt();
      }
      i = 0;
      // Every loaded animation, including ones loaded before this call, marks the sheet bits it
      // needs.
      while (i < animations.length)
      {
        if (animations[i] != null)
        {
          animations[i].markSheets(sheetMask);
        }
        i++;
      }

      // i now tracks the position within the sheet block, restarting at zero.
      i = j = 0;
      while (j < atlases.length) {
        if ((sheetMask[(j / 64)] & 1L << j % 64) != 0L) {
          if (atlases[j] == null) {
            reader.skip(atomOffsets[j] - i);
            atlases[j] = SpriteSheet.read(reader);
            i = atomOffsets[(j + 1)];
          }
        }
        j++;
      }

      reader.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return animations;
  }

  /**
   * Types 0 to 3 use ids read by load, 6 and 7 read markers from the game state, and 5, 8 and 9
   * use fixed slots. Type 4 and unknown types give null, as does an id whose slot is not loaded
   * yet.
   */
  public final SpriteAtlas getAnimation(int type)
  {
    short animId;
    switch (type)
    {
    case -1:
      // Type -1 is served by the UiLayout layer, not the animations array.
      return UiLayout.getInstance().layers[0];
    case 0:
      animId = markerAnimId;
      break;
    case 1:
      animId = portraitAnimId;
      break;
    case 2:
      animId = iconAnimId;
      break;
    case 3:
      animId = effectAnimId;
      break;
    case 5:
      animId = 15;
      break;
    case 6:
      animId = GameLoop.gameState.markerA;
      break;
    case 7:
      animId = GameLoop.gameState.markerB;
      break;
    case 8:
      animId = 8;
      break;
    case 9:
      animId = 2;
      break;
    case 4:
    default:
      animId = -1;
    }

    return animId == -1 ? null : animations[animId];
  }

  /**
   * Checks the frame given by state[0]; false when the type resolves to no animation.
   */
  public final boolean testLayer(int table, int offset, short[] state)
  {
    SpriteAtlas atlas = getAnimation(table);
    if (atlas != null) {
      return atlas.hasAlpha(offset, state[0]);
    }
    return false;
  }

  /**
   * Returns true either when no animation exists or when both state slots are zero after
   * advancing.
   */
  public final boolean updateLayer(int table, int offset, short[] state)
  {
    boolean bool = true;

    SpriteAtlas atlas = getAnimation(table);
    if (atlas != null)
    {
      atlas.advanceState(offset, state);

      bool = (state[0] == 0) && (state[1] == 0);
    }

    return bool;
  }

  public final boolean renderAndCheck(Renderer g, int table, int offset, Point pos, short[] state, boolean flip)
  {
    boolean bool = true;

    SpriteAtlas atlas = getAnimation(table);

    // Type -1 animations draw from UiLayout's tile sets, so the shared sheet table is swapped in
    // for the draw and advance, then restored for all other types.
    if (table == -1) {
      if (atlas != null) {
        SpriteSheet[] temp = SpriteAtlas.sheets;
        SpriteAtlas.sheets = UiLayout.getInstance().tileSets;
        atlas.drawPart(g, offset, state[0], pos, flip);
        atlas.advanceState(offset, state);
        SpriteAtlas.sheets = temp;

        bool = (state[0] == 0) && (state[1] == 0);
      }
      else
      {
        bool = true;
      }
    }
    else if (atlas != null) {
      atlas.drawPart(g, offset, state[0], pos, flip);
      atlas.advanceState(offset, state);

      bool = (state[0] == 0) && (state[1] == 0);
    }
    else
    {
      bool = true;
    }

    return bool;
  }

  /**
   * Draws without advancing or flipping; a null state draws frame 0.
   */
  public final void renderLayer(Renderer renderer, int table, int offset, Point pos, short[] state)
  {
    SpriteAtlas animation = getAnimation(table);
    if (animation != null) {
      int num = state != null ? state[0] : 0;
      animation.drawPart(renderer, offset, num, pos, false);
    }
  }

  /**
   * The file fixes the read order: four ids, three counts as shorts, the entry count as one byte,
   * then 7 bytes per entry.
   */
  public final void load(String path)
  {
    StreamReader reader = new StreamReader(path);
    try {
      this.markerAnimId = reader.readShort();
      this.portraitAnimId = reader.readShort();
      this.iconAnimId = reader.readShort();
      this.effectAnimId = reader.readShort();

      this.animCount = reader.readShort();
      // Existing arrays survive a reload with their loaded contents and keep their old length even
      // if the count changed.
      if (this.animations == null) {
        this.animations = new SpriteAtlas[this.animCount];
      }
      this.levelCount = reader.readShort();
      TileMap.tileAnimations = new SpriteSheet[this.levelCount];
      TileMap.activeBits = null;

      this.atomCount = reader.readShort();
      if (this.atoms == null) {
        this.atoms = new SpriteSheet[this.atomCount];
      }
      this.entryCount = reader.readByte();

      this.entryIds = new short[this.entryCount];
      this.entryFlags = new short[this.entryCount];
      this.entryTypes = new byte[this.entryCount];
      this.entryA = new byte[this.entryCount];
      this.entryB = new byte[this.entryCount];

      int i = 0;
      while (i < this.entryCount) {
        this.entryIds[i] = reader.readShort();
        this.entryFlags[i] = reader.readShort();
        this.entryTypes[i] = reader.readByte();
        this.entryA[i] = reader.readByte();
        this.entryB[i] = reader.readByte();

        i++;
      }

      reader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
