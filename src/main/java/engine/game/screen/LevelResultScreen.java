package engine.game.screen;

import app.render.Rect2;
import app.render.Renderer;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.camera.CameraManager;
import engine.map.TileMap;
import engine.map.UiLayout;
import engine.progress.Progress;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.util.SaveManager;

public final class LevelResultScreen extends GameScreen
{
  // Accumulated stats for the current level, updated via the static methods below.
  private static long elapsedTime;
  private static int comboScore;
  private static short maxCombo;
  // Score points per performance tier (index 0 = highest).
  private static final int[] rewardsBase = { 0, 10, 20, 25, 30 };
  private static final int[] rewardsCombo = { 0, 10, 20, 30, 40 };
  private static final int[] rewardsMaxCombo = { 30, 25, 20, 10, 0 };
  // Tier thresholds as percentages of the expected values; the last tier always matches.
  private static final int[] thresholds = { 200, 100, 50, 25, 0 };

  // Accumulates the play time (ms) for the current level.
  public static void addElapsedTime(long amount)
  {
    elapsedTime += amount;
  }

  // Updates max combo if the given value exceeds the current record.
  public static void updateMaxCombo(short combo)
  {
    if (combo > maxCombo)
      maxCombo = combo;
  }

  // Adds combo points to the running total for score calculation.
  public static void addCombo(int points)
  {
    comboScore += points;
  }

  // Resets all accumulated stats for a fresh level.
  public static void resetStats()
  {
    elapsedTime = 0L;
    comboScore = 0;
    maxCombo = 0;
  }

  private byte starCount;
  private byte stepIndex;
  private int starBonus = 0;
  private boolean stepActive = false;
  // -----------------------------------------------------------------------
  // GameScreen contract
  // -----------------------------------------------------------------------

  @Override
  protected final void onEnter()
  {
    // Clear all map cells for the result board and hide star slots.
    UiLayout.getInstance().resetCell(22, 1);
    for (int i = 2; i <= 4; ++i)
      UiLayout.getInstance().setHidden(22, i, true);
    // stepIndex counts revealed stars up from -1, so the first update reveals cell 2 even when no
    // star was earned. Cells 2 to 4 are the three star slots.
    stepIndex = -1;

    GameLoop.gameState.reportElapsed();

    short[] stats = GameLoop.gameState.activeRow();
    if (stats == null)
      throw new IllegalArgumentException("You are a foolish pig!");

    // Score each stat against the level's expected values.
    int expectedTime = stats[15] * 1000;
    short expectedCombo = stats[16];
    short expectedMaxCombo = stats[17];
    int score = 0;
    // Tiers are tried from 200% downward and the first match wins. The 0% tier matches any
    // non-negative stat. Example: an expected 60 s with 40000 ms elapsed fails 120000 and 60000,
    // passes 30000, and scores rewardsBase[2] = 20.
    for (int i = 0; i < thresholds.length; ++i)
      if (elapsedTime >= expectedTime * thresholds[i] / 100)
      {
        score = rewardsBase[i];
        break;
      }
    for (int i = 0; i < thresholds.length; ++i)
      if (comboScore >= expectedCombo * thresholds[i] / 100)
      {
        score += rewardsCombo[i];
        break;
      }
    // Example: an expected max combo of 10 and a best combo of 12 fail 20, pass 10, and add 25.
    for (int i = 0; i < thresholds.length; ++i)
      if (maxCombo >= expectedMaxCombo * thresholds[i] / 100)
      {
        score += rewardsMaxCombo[i];
        break;
      }

    // Grade the score into stars and a bonus; levels with stored progress get no bonus. The
    // stored progress is read from the slot written below (two lower for levels below 62).
    if (score >= 90)
    {
      starCount = 2;
      starBonus = 3;
    }
    else if (60 <= score && score < 90)
    {
      starCount = 1;
      starBonus = 2;
    }
    else if (score < 60)
    {
      starCount = 0;
      starBonus = 1;
    }
    int currentLevel = GameLoop.gameState.levelId;
    // Stored progress is reloaded before it is read. The read comes before raiseValue below, so
    // only earlier runs can cancel the bonus.
    SaveManager.loadFee();
    if (Progress.getValueAt(currentLevel < 62 ? currentLevel - 2 : currentLevel) > 0)
      starBonus = 0;
    GameLoop.gameState.focus.score += starBonus;
    // Record the score for this level; levels below 62 are stored two slots lower.
    if (currentLevel > 1)
      if (currentLevel < 62)
        Progress.raiseValue(currentLevel - 2, score);
      else
        Progress.raiseValue(currentLevel, score);
    SaveManager.saveLevel();
    GameLoop.gameState.focus.syncStats();
    SaveManager.saveGame();
    // Clearing level 61 calls setUnlocked, but onPointerHit still sends the player to level select
    // from 61 until index 62 is reached.
    if (currentLevel == 61)
      Progress.setUnlocked();
    GameLoop.gameState.focus.syncStats();
    // Each clear of level 66 bumps the count. onPointerHit shows ClearTipScreen only while the
    // count is at most 1.
    if (GameLoop.gameState.levelId == 66)
    {
      Progress.setFinished();
      Progress.incrementCount();
    }
  }

  @Override
  protected final void onRender(Renderer renderer)
  {
    // Clear the screen and draw the level background.
    renderer.fillRect(Renderer.screenBounds);
    renderer.drawImage(TileMap.getBufferImage(), 0, 0, 0);

    // Draw the result board (stats, star markings).
    UiLayout.getInstance().drawLayer(renderer, 22);
    // The stat text waits for the same ready check that onUpdate uses before revealing stars.
    if (UiLayout.getInstance().isReady(22, 1))
    {
      HudRenderer.drawString(renderer, 22, 5, GameUtil.formatTime(elapsedTime), 3);
      HudRenderer.drawNumber(renderer, 22, 6, comboScore, 3);
      HudRenderer.drawNumber(renderer, 22, 7, maxCombo, 3);
      HudRenderer.drawNumber(renderer, 22, 8, starBonus, 3);
    }
  }

  @Override
  public final void onPointerHit(int screenX, int screenY)
  {
    super.onPointerHit(screenX, screenY);
    // stepActive turns true only when onUpdate reveals the first star, so taps are ignored until
    // then, apart from super's handling.
    if (!stepActive)
      return;
    // Check if the menu button cell was tapped to return to the navigation overlay.
    if (Rect2.contains(UiLayout.getInstance().cellRect(22, 9), screenX, screenY))
    {
      ScreenManager.getInstance().setScreen(new LevelSelectScreen());
      return;
    }

    // Determine the next screen based on the current level and purchase state.
    if (GameLoop.gameState.levelId == 1)
    {
      // On level 1, until item 4 is bought, any tap outside the menu cell starts battle 4 instead
      // of advancing.
      if (!PaymentScreen.isSlotFourPurchased())
      {
        startBattle(4);
        return;
      }
      // Only the advance cell starts the next level.
      if (!Rect2.contains(UiLayout.getInstance().cellRect(22, 10), screenX, screenY))
        return;
    }
    else
    {
      if (!Rect2.contains(UiLayout.getInstance().cellRect(22, 10), screenX, screenY))
        return;
      if (GameLoop.gameState.levelId == 66)
      {
        if (Progress.getCount() <= 1)
          ScreenManager.getInstance().setScreen(new ClearTipScreen());
        else
          ScreenManager.getInstance().setScreen(new TitleScreen());
        return;
      }
      if (GameLoop.gameState.levelId == 61 && !Progress.isIndexReached(62))
      {
        ScreenManager.getInstance().setScreen(new LevelSelectScreen());
        return;
      }
    }
    LoadingScreen.startNewGame(GameLoop.gameState.levelId + 1);
  }

  @Override
  protected final void onExit()
  {
    // Update the level viewport from the camera position.
    GameLoop.gameState.tileMap
        .updateViewport(
            CameraManager.getInstance().cameraPos,
            true);
  }

  @Override
  protected final void onUpdate()
  {
    // Once the board is ready, reveal the earned stars one per update.
    if (UiLayout.getInstance().isReady(22, 1))
    {
      // Once all earned stars are shown, the last one is shown again if it was hidden.
      if (stepIndex < starCount)
      {
        ++stepIndex;
        UiLayout.getInstance().setHidden(22, stepIndex + 2, false);
        stepActive = true;
      }
      else if (UiLayout.getInstance().isHidden(22, stepIndex + 2))
        UiLayout.getInstance().setHidden(22, stepIndex + 2, false);
    }
  }
}
