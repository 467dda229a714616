/*
 * Holds a single screen layout loaded from a data file as groups of cells, and draws sprites,
 * text, bars and markers into the rectangles those cells define. Each cell is a 23-short record:
 * slots 0-17 come from the file, and slots 18-22 carry runtime flags and a scroll offset. `load`
 * must run before any other instance method, since the cell table and sprite atlases are null
 * until then. Per-cell animation state lives in a hashtable keyed by the string of `group << 8 |
 * cell`: `drawCell` creates and advances it, `resetCell` and `clearRow` replace or drop it, and
 * `isReady` reads it. The typewriter text state is static, so all callers of `drawTypedText` share
 * it.
 */
package engine.map;

import app.render.Point;
import app.render.Rect2;
import app.render.Renderer;
import app.render.StreamReader;

import b.a.a.Image;
import b.a.a.Graphics;

import engine.animation.SpriteAtlas;
import engine.animation.SpriteSheet;
import engine.audio.GameUtil;

import java.io.IOException;
import java.util.Hashtable;

public final class UiLayout {
   /**
    * Created lazily by `getInstance`; the check-then-assign is not synchronized.
    */
   private static UiLayout instance;
   /**
    * Parallel to `attributes`: entry i of each array comes from the same record in the data file.
    */
   private String[] names;
   private short[][] attributes;
   // tiles[group][cell]: slots 0-17 are read from the data file, 18-22 hold runtime state
   private short[][][] tiles;
   /**
    * Subtracted from stored cell coordinates, so a stored x of 0 lands at screen x 112 and a
    * stored y of 0 at y 16.
    */
   private int offsetX = -112;
   private int offsetY = -16;
   // animation state per cell, keyed by (group << 8 | cell)
   private Hashtable cache = new Hashtable();
   /**
    * These four statics form one typewriter state shared by every call to `drawTypedText`,
    * whichever caller makes it.
    */
   static int textLength = 0;
   static int revealedChars = 0;
   static String currentText = "";
   static int blinkTick = 1;
   /**
    * Filled by `load` with two atlases; slot 2 of a cell picks one, and -1 means index 0.
    */
   public SpriteAtlas[] layers;
   /**
    * Swapped into `SpriteAtlas.sheets` while this layout draws, then the previous array is put
    * back.
    */
   public SpriteSheet[] tileSets;

   private UiLayout() {
   }

   public static UiLayout getInstance() {
      if(instance == null) {
         instance = new UiLayout();
      }

      return instance;
   }

   /**
    * Slot 22 is the vertical scroll offset used by `drawLabel` and `drawTypedText`.
    */
   private void setCellState(int group, int cell, short state) {
      this.tiles[group][cell][22] = state;
   }

   /**
    * Fills cell 14 of the given group with `width * value / maxValue` pixels of bar per row; a
    * `maxValue` of zero or an empty `colors` array throws `ArithmeticException`. Each row starts
    * `height - shift` pixels right of the cell's left edge. The shift grows by one every two rows,
    * which slants the strip: rows 0-1 use shift 0 and rows 2-3 use shift 1. The caller's colour is
    * restored at the end.
    */
   public static void drawAnimatedStrip(Renderer renderer, int[] colors, int group, int value, int maxValue) {
      UiLayout map = getInstance();
      Rect2 rect = map.cellRect(group, 14);
      int height = rect.getHeight();
      int width = rect.getWidth();
      int left = rect.getX();
      int top = rect.getY();
      // Example: width 100, value 30, maxValue 60 gives a 50-pixel bar. The product is formed
      // before dividing, so a large width times value can overflow int.
      int barWidth = width * value / maxValue;
      int shift = 0;
      int row = 0;
      int rowPair = 0;
      int colorIndex = 0;
      int drawnRows = 0;
      int bandHeight = height / colors.length;
      Graphics graphics = renderer.getGraphics();
      int oldColor = graphics.getColor();

      // every two rows the strip is shifted one pixel to the left
      while(row < height) {
         if(rowPair == 2) {
            rowPair = 0;
            ++shift;
         }

         graphics.setColor(colors[colorIndex]);
         graphics.fillRect(height - shift + left, top + row, barWidth, 1);
         // The colour advances after bandHeight rows. If height is not a multiple of the colour
         // count, the extra rows keep the last colour.
         if(drawnRows == (colorIndex + 1) * bandHeight && colorIndex < colors.length - 1) {
            ++colorIndex;
         }

         ++row;
         ++rowPair;
         ++drawnRows;
      }

      graphics.setColor(oldColor);
   }

   /**
    * Draws the same slanted strip as `drawAnimatedStrip`, but into a rectangle the caller supplies
    * instead of a layout cell.
    */
   public static void drawAnimatedStripAt(Renderer renderer, int[] colors, Rect2 rect, int value, int maxValue) {
      int height = rect.getHeight();
      int width = rect.getWidth();
      int left = rect.getX();
      int top = rect.getY();
      int barWidth = width * value / maxValue;
      int shift = 0;
      int row = 0;
      int rowPair = 0;
      int colorIndex = 0;
      int drawnRows = 0;
      int bandHeight = height / colors.length;
      Graphics graphics = renderer.getGraphics();
      int oldColor = graphics.getColor();

      while(row < height) {
         if(rowPair == 2) {
            rowPair = 0;
            ++shift;
         }

         graphics.setColor(colors[colorIndex]);
         graphics.fillRect(height - shift + left, top + row, barWidth, 1);
         if(drawnRows == (colorIndex + 1) * bandHeight && colorIndex < colors.length - 1) {
            ++colorIndex;
         }

         ++row;
         ++rowPair;
         ++drawnRows;
      }

      graphics.setColor(oldColor);
   }

   /**
    * Example: slot 9 = 10 and slot 11 = 20 give x = 10 + 112 + 10 = 132. Slots 9-12 are x, y,
    * width and height, and the offsets are applied as in `cellRect`.
    */
   private Point cellCenter(int group, int cell) {
      int centerX = this.tiles[group][cell][9] - this.offsetX + (this.tiles[group][cell][11] >> 1);
      int centerY = this.tiles[group][cell][10] - this.offsetY + (this.tiles[group][cell][12] >> 1);
      return new Point(centerX, centerY);
   }

   private int getCellState(int group, int cell) {
      return this.tiles[group][cell][22];
   }

   /**
    * Every text, bar and icon routine positions itself through this rectangle, so changing the
    * offsets moves them all.
    */
   public final Rect2 cellRect(int group, int cell) {
      return new Rect2(this.tiles[group][cell][9] - this.offsetX, this.tiles[group][cell][10] - this.offsetY, this.tiles[group][cell][11], this.tiles[group][cell][12]);
   }

   /**
    * Dropping the cached state makes the next `drawCell` of each cell start again from a fresh
    * zeroed state array.
    */
   public final void clearRow(int group) {
      int cellCount = this.tiles[group].length;

      for(int cell = 0; cell < cellCount; ++cell) {
         String key = String.valueOf(group << 8 | cell);
         this.cache.remove(key);
      }

   }

   /**
    * The flag in slot 18 makes `drawCell` and `isReady` take the animation id from slot 16 instead
    * of slot 3.
    */
   public final void setAnimated(int group, int cell, boolean animated) {
      this.tiles[group][cell][18] = (short)(animated?1:0);
   }

   /**
    * Draws every cell of group 6 except cell 1, with this layout's sheets installed for the
    * duration.
    */
   public final void drawOverlay(Renderer renderer) {
      SpriteSheet[] previousSheets = SpriteAtlas.sheets;
      SpriteAtlas.sheets = this.tileSets;
      int cellCount = this.tiles[6].length;

      for(int cell = 0; cell < cellCount; ++cell) {
         if(cell != 1) {
            this.drawCell(renderer, 6, cell);
         }
      }

      SpriteAtlas.sheets = previousSheets;
   }

   public final void drawLayer(Renderer renderer, int group) {
      SpriteSheet[] previousSheets = SpriteAtlas.sheets;
      SpriteAtlas.sheets = this.tileSets;
      int cellCount = this.tiles[group].length;

      for(int cell = 0; cell < cellCount; ++cell) {
         this.drawCell(renderer, group, cell);
      }

      SpriteAtlas.sheets = previousSheets;
   }

   /**
    * A cell index of -1 is ignored, as are hidden cells and cells whose chosen animation id is
    * negative. Multi-frame animations keep a two-short state per cell in `cache`: `state[0]` is
    * passed to `drawPart`, then the state is advanced in place and stored back. Single-frame ones
    * always draw part 0.
    */
   public final void drawCell(Renderer renderer, int group, int cell) {
      if(cell != -1) {
         if(this.isHidden(group, cell)) {
            return;
         }

         short animationId;
         if(this.isAnimated(group, cell)) {
            animationId = this.tiles[group][cell][16];
         } else {
            animationId = this.tiles[group][cell][3];
         }

         short atlasIndex = this.tiles[group][cell][2];
         if(animationId >= 0) {
            SpriteAtlas atlas = this.layers[0];
            SpriteSheet[] previousSheets = SpriteAtlas.sheets;
            SpriteAtlas.sheets = this.tileSets;
            if(atlasIndex != -1) {
               atlas = this.layers[atlasIndex];
            }

            if(atlas.frameCounts[animationId] > 1) {
               // For example, group 3 cell 5 gives the key "773". A cell index of 256 or more
               // would share keys with the next group.
               String key = String.valueOf(group << 8 | cell);
               short[] state;
               if(this.cache.containsKey(key)) {
                  state = (short[])this.cache.get(key);
               } else {
                  state = new short[2];
               }

               atlas.drawPart(renderer, animationId, state[0], this.cellCenter(group, cell), false);
               // cells flagged in slot 21 stop on their last frame
               if(this.tiles[group][cell][21] != 1 || !atlas.isStateAtEnd(animationId, state)) {
                  atlas.advanceState(animationId, state);
               }

               // Needed on the first draw, when the state array was just created and is not yet in
               // the table.
               this.cache.put(key, state);
            } else {
               atlas.drawPart(renderer, animationId, 0, this.cellCenter(group, cell), false);
            }
            SpriteAtlas.sheets = previousSheets;
         }

      }
   }

   /**
    * The `digits` image is read as 11 equal glyphs side by side. Each digit character picks glyph
    * `char - 48` ('0' gives 0), and '/' picks glyph 10. Example: 3 characters with 8-pixel glyphs
    * start 12 pixels left of the cell centre, and the glyph row is centred vertically.
    */
   public final void drawDigitText(Renderer renderer, Image digits, String text, int group, int cell) {
      int length = text.length();
      int glyphWidth = digits.getWidth() / 11;
      int glyphHeight = digits.getHeight();
      Rect2 rect = this.cellRect(group, cell);
      int startX = rect.getCenterX() - length * glyphWidth / 2;
      int centerY = rect.getCenterY();
      Graphics graphics = renderer.getGraphics();
      int top = centerY - glyphHeight / 2;

      for(int index = 0; index < length; ++index) {
         int glyphX = startX + index * glyphWidth;
         switch(text.charAt(index)) {
         case '/':
            graphics.drawRegion(digits, glyphWidth * 10, 0, glyphWidth, glyphHeight, 0, glyphX, top, 20);
            break;
         default:
            try {
               graphics.drawRegion(digits, (text.charAt(index) - 48) * glyphWidth, 0, glyphWidth, glyphHeight, 0, glyphX, top, 20);
            } catch (Exception e) {
               graphics.drawRegion(digits, (text.charAt(index) - 48) * glyphWidth, 0, glyphWidth, glyphHeight, 0, glyphX, top, 20);
            }
         }
      }

   }

   /**
    * Shortcut for `drawAligned` on cell 39 of group 14 with anchor 20.
    */
   public final void drawText(Renderer renderer, String text) {
      this.drawAligned(renderer, text, 16777215, 14, 39, 20);
   }

   /**
    * Fills the cell and draws the wrapped lines starting `scroll` pixels below its top. When the
    * text is taller than the cell plus 2, each call lifts it one pixel. Once its bottom reaches
    * the cell top, the scroll jumps to the cell height, so the text re-enters from below. Example:
    * cell height 40 and text height 60 scroll 0, -1 … -60, then reset to 40.
    */
   public final void drawLabel(Renderer renderer, String text, int group, int cell) {
      int oldColor = renderer.getGraphics().getColor();
      renderer.getGraphics().setColor(16777215);
      Rect2 rect = this.cellRect(group, cell);
      renderer.fillRect(rect);
      int scroll = this.getCellState(group, cell);
      int x = rect.getX();
      int y = rect.getY() + scroll;
      String[] lines = GameUtil.splitLines(text);
      int width = rect.getWidth();
      int textHeight = renderer.drawWrappedText(lines, x, y, width, 20);
      int height = rect.getHeight();
      if(textHeight > height + 2) {
         if(textHeight + y > rect.getY()) {
            this.setCellState(group, cell, (short)(scroll - 1));
         } else {
            this.setCellState(group, cell, (short)rect.getHeight());
         }
      }

      renderer.getGraphics().setColor(oldColor);
      renderer.getGraphics().setClip(0, 0, 400, 240);
   }

   /**
    * The anchor selects the point of the cell rectangle the string is tied to. Anchor 3 draws at
    * the cell centre raised 7 pixels, using anchor 17. Any anchor value not listed draws nothing,
    * though the colour is still restored.
    */
   public final void drawAligned(Renderer renderer, String text, int color, int group, int cell, int anchor) {
      int oldColor = renderer.getGraphics().getColor();
      Rect2 rect = this.cellRect(group, cell);
      renderer.getGraphics().setColor(color);
      switch(anchor) {
      case 3:
         int centerX = rect.getCenterX();
         int centerY = rect.getCenterY();
         Renderer.lineHeight();
         renderer.drawString(text, centerX, centerY - 7, 17);
         break;
      case 17:
         renderer.drawString(text, rect.getCenterX(), rect.getY(), anchor);
         break;
      case 20:
         renderer.drawString(text, rect.getX(), rect.getY(), anchor);
         break;
      case 24:
         renderer.drawString(text, rect.getRight(), rect.getY(), anchor);
         break;
      case 33:
         renderer.drawString(text, rect.getCenterX(), rect.getBottom(), anchor);
         break;
      case 36:
         renderer.drawString(text, rect.getX(), rect.getBottom(), anchor);
         break;
      case 40:
         renderer.drawString(text, rect.getRight(), rect.getBottom(), anchor);
      }

      renderer.getGraphics().setColor(oldColor);
   }

   /**
    * Hands the cell's centre point to layer 2 of `GameAssets` to draw the icon.
    */
   public final void drawIcon(Renderer renderer, short iconId, int group, int cell) {
      Rect2 rect = this.cellRect(group, cell);
      GameAssets.instance().renderLayer(renderer, 2, iconId, rect.getCenter(), null);
   }

   /**
    * Value is scaled against 10000: 5000 fills half the width of cell 21 in group 8. Bands split
    * the height evenly, so up to `colors.length - 1` rows at the bottom stay unfilled.
    */
   public final void drawBar(Renderer renderer, int[] colors, int value) {
      Rect2 rect = this.cellRect(8, 21);
      int barWidth = rect.getWidth() * value / 10000;
      int bandHeight = rect.getHeight() / colors.length;
      Graphics graphics = renderer.getGraphics();
      int oldColor = graphics.getColor();
      int left = rect.getX();

      for(int band = 0; band < colors.length; ++band) {
         graphics.setColor(colors[band]);
         graphics.fillRect(left, rect.getY() + band * bandHeight, barWidth, bandHeight);
      }

      graphics.setColor(oldColor);
   }

   /**
    * The data file holds a short entry count, then for each entry a short attribute count, that
    * many shorts and a string. Next come a short group count, then for each group a short cell
    * count and 18 shorts per cell. Slots 18-22 start at zero. An `IOException` is only printed,
    * leaving the tables partly filled, and the atlas loading still runs.
    */
   public final void load(String dataPath, String bundlePath) {
      StreamReader reader = new StreamReader(dataPath);
      try {
         short nameCount = reader.readShort();
         this.names = new String[nameCount];
         this.attributes = new short[nameCount][];

         for(int entry = 0; entry < nameCount; ++entry) {
            short attributeCount = reader.readShort();
            this.attributes[entry] = new short[attributeCount];

            for(int attribute = 0; attribute < attributeCount; ++attribute) {
               this.attributes[entry][attribute] = reader.readShort();
            }

            String name = reader.readString();
            this.names[entry] = name;
         }

         short groupCount = reader.readShort();
         this.tiles = new short[groupCount][][];

         for(int group = 0; group < groupCount; ++group) {
            short cellCount = reader.readShort();
            this.tiles[group] = new short[cellCount][];

            for(int cell = 0; cell < cellCount; ++cell) {
               this.tiles[group][cell] = new short[23];

               for(int field = 0; field < 18; ++field) {
                  this.tiles[group][cell][field] = reader.readShort();
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
      }

      // Both arrays are new, so each `loadBundle` call runs once: first for atlas index 0, then
      // for index 1. Both calls share the same 60-slot sheet array.
      this.layers = new SpriteAtlas[2];
      this.tileSets = new SpriteSheet[60];
      if(this.layers[0] == null) {
         GameAssets.loadBundle(bundlePath, new int[1], this.layers, this.tileSets);
      }

      if(this.layers[1] == null) {
         GameAssets.loadBundle(bundlePath, new int[]{1}, this.layers, this.tileSets);
      }

      System.out.println("hello");
   }

   /**
    * Reveals one more character per call and returns true while revealing. Example with "abc":
    * calls 1-3 draw "", "a" and "ab" and return true; call 4 draws "abc" with the cursor and
    * returns false. Passing a different string restarts the reveal, and `revealAll` jumps straight
    * to the full text. Scrolling of cell 2 in group 17 works as in `drawLabel`.
    */
   public final boolean drawTypedText(Renderer renderer, String text, boolean revealAll) {
      boolean typing = false;
      if(!currentText.equals(text)) {
         currentText = text;
         textLength = text.length();
         revealedChars = 0;
         blinkTick = 0;
      }

      if(revealAll) {
         revealedChars = textLength;
      }

      int oldColor = renderer.getGraphics().getColor();
      renderer.getGraphics().setColor(16777215);
      Rect2 rect = this.cellRect(17, 2);
      renderer.fillRect(rect);
      int scroll = this.getCellState(17, 2);
      int x = rect.getX();
      int y = rect.getY() + scroll;
      String[] lines = GameUtil.splitLines(text.substring(0, revealedChars));
      int width = rect.getWidth();
      int textHeight = renderer.drawWrappedText(lines, x, y, width, 20);
      int height = rect.getHeight();
      if(textHeight > height + 2) {
         if(textHeight + y > rect.getY()) {
            this.setCellState(17, 2, (short)(scroll - 1));
         } else {
            this.setCellState(17, 2, (short)rect.getHeight());
         }
      }

      if(revealedChars == textLength) {
         // text fully shown: draw a blinking cursor after it
         int cursorX = Renderer.measureWrappedWidth(lines, x, rect.getWidth());
         int cursorY = Renderer.wrappedHeight(lines, y, rect.getWidth());
         // `blinkTick` counts calls since the text was complete, so the cursor colour alternates
         // on every call.
         int cursorColor = blinkTick % 2 == 0?16777215:0;
         ++blinkTick;
         Renderer.smallLineHeight();
         int lineHeight = Renderer.lineHeight();
         renderer.fillRectWithColor(new Rect2(cursorX, cursorY, 6, lineHeight), cursorColor);
         renderer.getGraphics().setColor(oldColor);
         renderer.getGraphics().setClip(0, 0, 400, 240);
      } else {
         if(revealedChars < textLength) {
            ++revealedChars;
         }

         // This returns true while characters are still being revealed.
         typing = true;
         renderer.getGraphics().setColor(oldColor);
         renderer.getGraphics().setClip(0, 0, 400, 240);
      }

      return typing;
   }

   public final void setHidden(int group, int cell, boolean hidden) {
      this.tiles[group][cell][20] = (short)(hidden?1:0);
   }

   /**
    * The left edge is the cell centre minus half the measured text width, and the text sits on the
    * cell's top.
    */
   public final void drawCenteredText(Renderer renderer, String text) {
      int oldColor = renderer.getGraphics().getColor();
      Rect2 rect = this.cellRect(10, 2);
      renderer.getGraphics().setColor(16777215);
      int textWidth = Renderer.measureTextWidth(text, 0, text.length());
      int centerX = rect.getCenterX();
      int top = rect.getY();
      renderer.drawColoredText(text, centerX - (textWidth >> 1), top, 20);
      renderer.getGraphics().setColor(oldColor);
   }

   /**
    * Example: cell height 100 with total 5 and position 2 draws a 20-pixel marker 40 pixels down.
    * A total of zero throws `ArithmeticException`.
    */
   public final void drawProgress(Renderer renderer, int position, int total) {
      int oldColor = renderer.getGraphics().getColor();
      Rect2 rect = this.cellRect(14, 42);
      int markerHeight = rect.getHeight() / total;
      int markerOffset = rect.getHeight() * position / total;
      Graphics graphics = renderer.getGraphics();
      graphics.setColor(4541776);
      graphics.fillRect(rect.getX(), markerOffset + rect.getY(), rect.getWidth(), markerHeight);
      graphics.setColor(oldColor);
   }

   public final boolean isAnimated(int group, int cell) {
      return this.tiles[group][cell][18] == 1;
   }

   /**
    * Restarts the animation from a zeroed state and sets the stop flag, so the animation plays
    * once and holds its last frame.
    */
   public final void resetCell(int group, int cell) {
      this.markDirty(group, cell);
      String key = String.valueOf(group << 8 | cell);
      this.cache.put(key, new short[2]);
   }

   /**
    * Slot 21 set to 1 makes `drawCell` stop advancing once the atlas reports the state at its end.
    */
   public final void markDirty(int group, int cell) {
      this.tiles[group][cell][21] = 1;
   }

   /**
    * Picks the atlas and animation id the same way `drawCell` does, so the answer matches what is
    * on screen.
    */
   public final boolean isReady(int group, int cell) {
      short atlasIndex = this.tiles[group][cell][2];
      // As in drawCell, a source index of -1 falls back to the first atlas.
      SpriteAtlas atlas = this.layers[atlasIndex == -1?0:atlasIndex];
      short animationId = this.isAnimated(group, cell)?this.tiles[group][cell][16]:this.tiles[group][cell][3];
      String key = String.valueOf(group << 8 | cell);
      // A cell with no cached state counts as ready.
      return this.cache.containsKey(key)?atlas.isStateAtEnd(animationId, (short[])this.cache.get(key)):true;
   }

   public final boolean isHidden(int group, int cell) {
      return this.tiles[group][cell][20] == 1;
   }

   /**
    * Returns the label scroll kept in slot 22 to the cell top.
    */
   public final void resetCellState(int group, int cell) {
      this.tiles[group][cell][22] = 0;
   }
}
