package engine.game.screen;

import app.render.Renderer;
import engine.menu.pages.LevelSelectPanel;
import engine.state.GameScreen;

/**
 * Screen that renders the level selection / navigation overlay.
 * Manages a LevelSelectPanel and routes touches to it.
 */
public final class LevelSelectScreen extends GameScreen
{
  // The main page widget for level/destination selection.
  LevelSelectPanel panel;

  @Override
  protected final void onEnter()
  {
    // Create the navigation panel fresh for this overlay instance.
    panel = new LevelSelectPanel();
  }

  @Override
  protected final void onRender(Renderer renderer)
  {
    // Delegate all rendering to the navigation panel.
    panel.draw(renderer);
  }

  @Override
  public final void onPointerHit(int screenX, int screenY)
  {
    // The base handling runs before the panel sees the touch.
    super.onPointerHit(screenX, screenY);
    panel.onTouch(screenX, screenY);
  }

  @Override
  protected final void onExit()
  {
  }

  @Override
  protected final void onUpdate()
  {
    // Let the panel advance every update.
    panel.build();
  }
}
