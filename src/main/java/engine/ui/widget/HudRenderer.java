/*
 * Draws HUD parts from the focused game state: numbers and strings drawn with digit images, HP, SP
 * and experience bars, stat changes with a two-frame marker, skill slots shortened by cooldown,
 * and a selection frame. Images load once through loadImages. setSelection and drawFrame share
 * displayRect and targetRect, so the frame glides between cells over several calls, and reset
 * clears it. wrapText splits dialogue text into pages sized to a cell of layer 9.
 */
package engine.ui.widget;

import engine.GameLoop;
import engine.audio.GameUtil;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.save.PlayerState;
import b.a.a.Image;
import app.render.Rect2;
import app.render.Renderer;

public final class HudRenderer {
   /**
    * Digit fonts indexed by fontIndex. drawDelta uses 0 for an unchanged value, 1 for a rise and 2
    * for a drop.
    */
   private static Image[] images;
   private static Image corner;
   private static Image propertyImage;
   /**
    * Experience value shown by drawExpBar, kept across calls so the bar can ease.
    */
   private static int shownValue;
   /**
    * Colour pairs passed to the animated strips: alertColors for HP, warnColors for SP and
    * okColors for experience.
    */
   private static final int[] alertColors = new int[]{16730441, 16711680};
   private static final int[] warnColors = new int[]{15587328, 7827725};
   private static final int[] okColors = new int[]{3211008, 1938178};
   /**
    * displayRect is where the frame is drawn now, and it moves toward targetRect in drawFrame.
    */
   private static Rect2 displayRect;
   private static Rect2 targetRect;
   private static int selectedLevel;
   private static int selectedStage;
   public static final int[] palette = new int[]{16777215, 3604224, 1412863, 14790144, 16711908, 15218176};

   /**
    * Each image loads only while its field is null, so repeated calls, one per Widget constructor,
    * reload nothing.
    */
   public static void loadImages() {
      if (images == null) {
         images = new Image[4];
         images[0] = GameUtil.loadImage("/img/num_w.png");
         images[1] = GameUtil.loadImage("/img/num_g.png");
         images[2] = GameUtil.loadImage("/img/num_r.png");
         images[3] = GameUtil.loadImage("/img/levelCheckNumber.png");
      }

      if (corner == null) {
         corner = GameUtil.loadImage("/img/corner.png");
      }

      if (propertyImage == null) {
         propertyImage = GameUtil.loadImage("/img/property.png");
      }

   }

   public static final void setSelection(int layer, int cell) {
      selectedLevel = layer;
      selectedStage = cell;
      // The previous target, not the currently displayed rectangle, becomes the new start. On the
      // first call there is no previous target, so the frame starts on the target itself.
      displayRect = targetRect;
      targetRect = UiLayout.getInstance().cellRect(layer, cell);
      if (displayRect == null) {
         displayRect = targetRect;
      }

   }

   public static final void drawFrame(Renderer renderer) {
      // Nothing is drawn until setSelection has set a target or after reset has cleared it.
      if (targetRect != null) {
         // ease the frame a third of the way toward the target each call
         if (!displayRect.equals(targetRect)) {
            // Each edge keeps a third of the gap. For example, x going from 0 toward 90 becomes
            // 30, then 50, and integer division ends with an exact match once the gap is 1.
            int left = targetRect.getX() - (targetRect.getX() - displayRect.getX()) * 2 / 3;
            int top = targetRect.getY() - (targetRect.getY() - displayRect.getY()) * 2 / 3;
            int right = targetRect.getRight() - (targetRect.getRight() - displayRect.getRight()) * 2 / 3;
            int bottom = targetRect.getBottom() - (targetRect.getBottom() - displayRect.getBottom()) * 2 / 3;
            displayRect = new Rect2(left, top, right - left, bottom - top);
         }

         // The corner image holds four equal frames side by side. They are drawn centred on the
         // top-left, top-right, bottom-left and bottom-right corners in that order.
         int cornerWidth = corner.getWidth() / 4;
         int cornerHeight = corner.getHeight();
         renderer.drawImageCentered(displayRect.getX() - cornerWidth / 2, displayRect.getY() - cornerHeight / 2, corner, 0, cornerWidth, cornerHeight);
         renderer.drawImageCentered(displayRect.getRight() - cornerWidth / 2, displayRect.getY() - cornerHeight / 2, corner, cornerWidth, cornerWidth, cornerHeight);
         renderer.drawImageCentered(displayRect.getX() - cornerWidth / 2, displayRect.getBottom() - cornerHeight / 2, corner, cornerWidth * 2, cornerWidth, cornerHeight);
         renderer.drawImageCentered(displayRect.getRight() - cornerWidth / 2, displayRect.getBottom() - cornerHeight / 2, corner, cornerWidth * 3, cornerWidth, cornerHeight);
         renderer.fillRect(Renderer.screenBounds);
      }

   }

   public static final void drawHpBar(Renderer renderer, int layer) {
      drawHpBar(renderer, UiLayout.getInstance().cellRect(layer, 10));
   }

   public static final void drawHpBar(Renderer renderer, Rect2 rect) {
      // statValues[10], clamped at zero, is drawn against statValues[0] in cell 10 of the given
      // layer.
      UiLayout.getInstance().drawAnimatedStripAt(renderer, alertColors, rect, Math.max(0, GameLoop.gameState.focus.statValues[10]), GameLoop.gameState.focus.statValues[0]);
   }

   public static final void drawGold(Renderer renderer, int layer, int cell) {
      drawValue(renderer, layer, cell, GameLoop.gameState.focus.score, 0);
   }

   public static final void drawStat(Renderer renderer, int layer, int cell, int stat) {
      StringBuffer text = new StringBuffer();
      // Stat 0 gives statValues[10]/[0], stat 1 gives [11]/[1], and stat 2 gives turnCounter/[9].
      // For example, 35 and 120 produce "35/120", and any other stat draws an empty string.
      switch(stat) {
      case 0:
         text.append(GameLoop.gameState.focus.statValues[10]);
         text.append('/');
         text.append(GameLoop.gameState.focus.statValues[0]);
         break;
      case 1:
         text.append(GameLoop.gameState.focus.statValues[11]);
         text.append('/');
         text.append(GameLoop.gameState.focus.statValues[1]);
         break;
      case 2:
         text.append(GameLoop.gameState.focus.turnCounter);
         text.append('/');
         text.append(GameLoop.gameState.focus.statValues[9]);
      }

      drawString(renderer, layer, cell, text.toString(), 0);
   }

   public static final void drawNumber(Renderer renderer, int layer, int cell, int value, int fontIndex) {
      drawValue(renderer, layer, cell, value, fontIndex);
   }

   public static final void drawString(Renderer renderer, int layer, int cell, String text, int fontIndex) {
      drawImageText(renderer, layer, cell, text, fontIndex);
   }

   public static final void drawSpBar(Renderer renderer, Rect2 rect) {
      UiLayout.getInstance().drawAnimatedStripAt(renderer, warnColors, rect, GameLoop.gameState.focus.statValues[11], GameLoop.gameState.focus.statValues[1]);
   }

   // never returns
   public static final void spinLoop(short entryId, short value) {
      while(true) {
         value = (byte)GameLoop.gameState.focus.deck.getEntry(entryId).getValue(value);
      }
   }

   // splits text into pages of as many wrapped lines as fit into cell 9/cell
   public static final String[] wrapText(String text, int cell) {
      Rect2 box = UiLayout.getInstance().cellRect(9, cell);
      // Lines per page is the box height divided by the default line height.
      int linesPerPage = box.getHeight() / Renderer.defaultLineHeight();
      // Sized to the text length, an upper bound on the page count. It is trimmed to the real
      // count at the end.
      String[] pages = new String[text.length()];
      int lineStart = 0;
      int lastBreak = 0;
      int pageStart = 0;
      int lineCount = 0;
      int pageCount = 0;

      for(int pos = 0; pos < text.length(); ++pos) {
         // A line ends at a newline, or when Renderer.parseIntRange over lineStart to pos+1
         // reaches the box width.
         if (text.charAt(pos) == '\n' || Renderer.parseIntRange(text, lineStart, pos + 1) >= box.getWidth()) {
            ++lineCount;
            if (lineCount >= linesPerPage) {
               // The page is cut before pos, so the breaking character begins the next page. For
               // example, with 2 lines per page and breaks at 10 and 25, the first page is text[0,
               // 25).
               pages[pageCount] = text.substring(pageStart, pos);
               pageStart = pos;
               ++pageCount;
               lineCount = 0;
            }

            lastBreak = pos;
            lineStart = pos;
         }
      }

      // Adds the unfinished tail as the last page. Empty text leaves lastBreak equal to the
      // length, so the result is an empty array.
      if (lastBreak < text.length()) {
         pages[pageCount] = text.substring(pageStart);
         ++pageCount;
      }

      String[] result = new String[pageCount];
      System.arraycopy(pages, 0, result, 0, pageCount);
      return result;
   }

   public static final void reset() {
      // Only the target is cleared. The next setSelection then copies null into displayRect and
      // starts from the new target, so the frame jumps instead of gliding.
      targetRect = null;
      selectedLevel = -1;
      selectedStage = -1;
   }

   public static final void drawStatPoints(Renderer renderer, int layer) {
      drawNumber(renderer, layer, 22, GameLoop.gameState.focus.progress, 0);
   }

   public static final void drawLevel(Renderer renderer, int layer, int cell) {
      drawImageText(renderer, layer, cell, String.valueOf(GameLoop.gameState.focus.type), 0);
   }

   public static final void drawDelta(Renderer renderer, int cell, int oldValue, int newValue) {
      // The font shows the direction of change. For example, old 5 and new 8 draw 8 with font 1,
      // and the marker uses frame 0, the left half of propertyImage, at the top-right of the cell
      // on layer 23.
      drawNumber(renderer, 23, cell, newValue, oldValue == newValue ? 0 : oldValue > newValue ? 2 : 1);
      if (oldValue != newValue) {
         Rect2 rect = UiLayout.getInstance().cellRect(23, cell);
         int x = rect.getRight();
         int y = rect.getY();
         Image image = propertyImage;
         int frame = oldValue >= newValue ? 1 : 0;
         renderer.drawImageCentered(x, y, image, propertyImage.getWidth() * frame / 2, propertyImage.getWidth() / 2, propertyImage.getHeight());
      }

   }

   public static final void drawValue(Renderer renderer, int layer, int cell, int value, int fontIndex) {
      drawImageText(renderer, layer, cell, String.valueOf(value), fontIndex);
   }

   private static void drawImageText(Renderer renderer, int layer, int cell, String text, int fontIndex) {
      // fontIndex must be between 0 and 3, and loadImages must have run, or images is null.
      Image font = images[fontIndex];
      UiLayout.getInstance().drawDigitText(renderer, font, text, layer, cell);
   }

   public static final void drawExpBar(Renderer renderer, int layer) {
      // A drop in experience restarts the bar from zero instead of easing down.
      if (GameLoop.gameState.focus.turnCounter < shownValue) {
         shownValue = 0;
      }

      // Eases toward the experience by a sixth per call and snaps once the step rounds to zero. Example: 0
      // toward 60 moves to 10, then 18.
      int step = (GameLoop.gameState.focus.turnCounter - shownValue) / 6;
      shownValue += step;
      if (step == 0) {
         shownValue = GameLoop.gameState.focus.turnCounter;
      }

      // The eased value is drawn against statValues[9] as the bar maximum.
      UiLayout.getInstance().drawAnimatedStrip(renderer, okColors, layer, shownValue, GameLoop.gameState.focus.statValues[9]);
   }

   public static final void drawSkillSlots(Renderer renderer, int layer) {
      long now = System.currentTimeMillis();
      short level = GameLoop.gameState.focus.deck.getSkillGroup();
      PlayerState save = GameLoop.gameState.focus.deck;
      Image lockImage = GameUtil.loadImage("/img/lock.png");

      // Each skill group has five stages, drawn into cells 25 to 29. Stages whose grid entry is -1
      // are skipped.
      for(byte stage = 0; stage < 5; stage = (byte)(stage + 1)) {
         short entry = GameLoop.gameState.focus.deck.getGrid(GameLoop.gameState.focus.deck.getSkillGroup(), stage);
         if (entry != -1) {
            // Cooldown timers are indexed by group * 5 + stage, so slots from different groups
            // never share a timer.
            int slot = level * 5 + stage;
            int cell = stage + 25;
            Rect2 rect = UiLayout.getInstance().cellRect(layer, cell);
            if (save.isCoolingDown(slot)) {
               // shorten the visible area by the remaining cooldown
               long remainingTime = save.getTimer(slot) - now;
               // The duration is FIELD_8 seconds in milliseconds. For example, a 40-pixel slot
               // with 3000 of 6000 ms left hides 20 pixels.
               long duration = TileTables.dialogStats[entry][TileTables.FIELD_8] * 1000L;
               int hidden = (int)(remainingTime * rect.getHeight() / duration);
               rect.setHeight(rect.getHeight() - hidden);
            }

            renderer.fillRect(rect);
            short icon = TileTables.dialogStats[entry][TileTables.FIELD_0];
            UiLayout.getInstance().drawIcon(renderer, icon, layer, cell);
            // Entries not set in the player state get the lock image centred over the slot.
            if (!save.isSet(entry)) {
               renderer.drawImage(lockImage, rect.getCenterX(), rect.getCenterY(), 3);
            }
         }
      }

      renderer.fillRect(Renderer.screenBounds);
   }
}
