/*
 * Plays a single map animation from a stage bundle as a full screen. The static loadStage loads
 * the stage's sprite atlases and sheets and builds the player; onUpdate advances it and returns to
 * the previous screen once the player's flag 4 is set; onExit releases everything through
 * unloadStage. loadStage must run before the screen is entered, and drawStage swaps the shared
 * sheet array only while drawing.
 */
package engine.game.screen;

import app.render.Renderer;
import engine.map.GameAssets;
import engine.animation.AnimationPlayer;
import engine.animation.SpriteAtlas;
import engine.animation.SpriteSheet;
import engine.state.GameScreen;
import engine.state.ScreenManager;

public final class WorldScreen extends GameScreen {
	public static AnimationPlayer mapView;
	private static short stageIndex;
	private static short actionId;
	private static SpriteAtlas[] tileSets;
	private static SpriteSheet[] tiles;
	/**
	 * The stage index is used to index a 5-slot atlas array, so it must be between 0 and 4.
	 */
	public static void loadStage(short stage, short action) {
		WorldScreen.stageIndex = stage;
		WorldScreen.actionId = action;
		WorldScreen.tileSets = new SpriteAtlas[5];
		WorldScreen.tiles = new SpriteSheet[20];
		// Only the requested stage is loaded into the fresh arrays; the other slots stay null.
		GameAssets.loadBundle("/res/res.bin", new int[]{WorldScreen.stageIndex}, WorldScreen.tileSets, WorldScreen.tiles);
		// The player is centred at 200,120 on the 400x240 screen and plays the given action.
		WorldScreen.mapView = new AnimationPlayer(WorldScreen.tileSets[WorldScreen.stageIndex], 200, 120, WorldScreen.actionId);
	}
	public static void drawStage(Renderer d1) {
		// draw with this stage's sheets, then restore the shared ones
		SpriteSheet[] old = SpriteAtlas.sheets;
		SpriteAtlas.sheets = WorldScreen.tiles;
		mapView.draw(d1);
		SpriteAtlas.sheets = old;
	}

	/**
	 * Each loaded atlas and sheet is released and nulled, and the arrays and player are dropped;
	 * null arrays are skipped, so calling it twice does nothing more.
	 */
	public static void unloadStage() {
		int t;
		if (WorldScreen.tileSets != null) {
			for (t = 0; t < WorldScreen.tileSets.length; ++t) {
				if (WorldScreen.tileSets[t] != null) {
					WorldScreen.tileSets[t].release();
					WorldScreen.tileSets[t] = null;
				}
			}
			WorldScreen.tileSets = null;
		}
		if (WorldScreen.tiles != null) {
			for (t = 0; t < WorldScreen.tiles.length; ++t) {
				if (WorldScreen.tiles[t] != null) {
					WorldScreen.tiles[t].release();
					WorldScreen.tiles[t] = null;
				}
			}
			WorldScreen.tiles = null;
		}
		WorldScreen.mapView = null;
	}

	protected final void onEnter() {
	}

	/**
	 * Needs loadStage to have run first, because mapView is null after unloadStage. Once the
	 * animation has played through, the script page that opened it comes back.
	 */
	protected final void onUpdate() {
		mapView.update();
		if (mapView.flags.hasFlag(4)) {
			ScreenManager.getInstance().restorePrevious();
		}
	}

	protected final void onRender(Renderer d1) {
		WorldScreen.drawStage(d1);
	}
	protected final void onExit() {
		WorldScreen.unloadStage();
	}
}
