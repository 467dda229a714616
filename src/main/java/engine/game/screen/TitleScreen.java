package engine.game.screen;

import app.render.Renderer;
import engine.menu.pages.TitleMenuPanel;
import engine.state.GameScreen;

/**
 * Title screen: plays the title animation in the world view and shows
 * the main menu panel on top of it.
 */
public final class TitleScreen extends GameScreen
{
  // Title menu panel drawn over the stage.
  private static TitleMenuPanel sharedPanel;

  // Stage state: 0 until flag 4 of the map view is set, then 1.
  private short actionId;

  @Override
  protected final void onEnter()
  {
    actionId = 0;
    // Load the stage in state 0.
    WorldScreen.loadStage((short) 0, actionId);

    // Create and start the title menu panel.
    sharedPanel = new TitleMenuPanel();
    // One update on entry prepares the panel before the first draw.
    sharedPanel.update();
  }

  @Override
  protected final void onRender(Renderer renderer)
  {
    // Draw the stage first, then the title menu panel on top.
    if (WorldScreen.mapView != null)
      WorldScreen.drawStage(renderer);
    // The panel is drawn even when no stage is loaded.
    sharedPanel.draw(renderer);
  }

  @Override
  public final void onPointerHit(int screenX, int screenY)
  {
    sharedPanel.onTouch(screenX, screenY);
  }

  @Override
  protected final void onExit()
  {
    WorldScreen.unloadStage();
  }

  @Override
  protected final void onUpdate()
  {
    if (WorldScreen.mapView != null)
    {
      WorldScreen.mapView.update();
      // Switch the stage to state 1 once flag 4 is set.
      if (actionId == 0 && WorldScreen.mapView.flags.hasFlag(4))
      {
        actionId = 1;
        WorldScreen.mapView.setState(actionId);
      }
    }
  }
}
