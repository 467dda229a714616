/*
 * Runs the load of a level in three modes, which set how the player entity is prepared: 0 starts
 * over, 1 restores the player from a stored record, and 2 moves the existing player to a given
 * position and direction. The static entry points record the mode and destination, make sure the
 * shared LevelScene exists, and switch to a new LoadingScreen. Its onEnter starts a LoadingThread
 * that reloads the scene and then sets the volatile loaded flag. Until that flag is set, onUpdate
 * advances the progress bar; once it is set, onUpdate resets the shared managers, prepares the
 * player for the mode, points the camera at it and switches to PlayScreen.
 */
package engine.game.screen;

import app.render.RecordStorage;
import app.render.Renderer;
import b.a.a.Image;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.audio.SoundManager;
import engine.map.LevelScene;
import engine.map.PhraseTable;
import engine.actions.ActionQueue;
import engine.battle.BattleController;
import engine.core.projectile.ProjectileManager;
import engine.script.MapCodec;
import engine.script.ScriptRunner;
import engine.camera.CameraManager;
import engine.effects2.EffectManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class LoadingScreen extends GameScreen {
	volatile boolean loaded;
	/**
	 * These fields are static so that they keep the values set by the entry points; the instance
	 * created later in enterLoading reads them back in onUpdate.
	 */
	private static int loadMode;
	private int progress;
	private static int destX;
	private static int destY;
	private static int destDir;
	private Image background;
	private Image progressBar;
	private String[] tipLines;
	/**
	 * Set in onEnter before the loader thread starts, because the thread uses it to hold the
	 * screen for at least three seconds.
	 */
	long startTime;


	public LoadingScreen() {
		this.startTime = 0L;
	}

	/**
	 * Mode 2 does not create a new player: onUpdate only repositions the existing focus, so a
	 * player must already be present.
	 */
	public static void startStage(int levelId, int x, int y, int dir) {
		destX = x;
		destY = y;
		destDir = dir;
		loadMode = 2;
		enterLoading(levelId);
	}

	/**
	 * Called from the loader thread. The flag is volatile, so onUpdate on the game loop thread sees it.
	 */
	static void markLoaded(LoadingScreen screen) {
		screen.loaded = true;
	}

	public static void startNewGame(int levelId) {
		destX = 0;
		destY = 0;
		loadMode = 1;
		enterLoading(levelId);
	}

	/**
	 * Reuses the existing LevelScene if there is one and only updates its level id. The music is
	 * lowered before the screen switch.
	 */
	private static void enterLoading(int levelId) {
		if (GameLoop.gameState == null) {
			GameLoop.gameState = new LevelScene(levelId);
		}
		GameLoop.gameState.levelId = levelId;
		SoundManager.getInstance().lowerMusicVolume();
		ScreenManager.getInstance().setScreen(new LoadingScreen());
	}
	/**
	 * Clears the current player reference and entity slot 0 so that mode 0 rebuilds them, then
	 * loads level 0.
	 */
	public static void resetLoading() {
		MapCodec.clear();
		if (GameLoop.gameState != null) {
			GameLoop.gameState.focus = null;

			for (int i2 = 0; i2 <= 0; ++i2) {
				GameLoop.gameState.dummyEntities[0] = null;
			}
		}
		loadMode = 0;
		enterLoading(0);
	}

	protected final void onEnter() {
		this.background = GameUtil.loadImage("/img/loadBg.png");
		this.progressBar = GameUtil.loadImage("/img/loadBar.png");
		this.loaded = false;
		this.progress = 0;
		this.tipLines = GameUtil.splitLines(PhraseTable.randomTip());
		// Both startTime and the loaded flag are reset before the thread starts, so the thread's
		// wait and the onUpdate check apply to this entry only.
		this.startTime = System.currentTimeMillis();
		new LoadingThread(this).start();
	}

	protected final void onRender(Renderer d1) {
		d1.fillScreen(0);
		d1.getGraphics().setColor(49150);
		Renderer.lineHeight();
		d1.drawString("提示", 200, 66, 33);
		d1.drawWrappedText(this.tipLines, 200, 80, 200, 17);
			// The filled width scales with progress; for example, at progress 50 and a 200-pixel
			// bar, the first 100 pixel columns of the bar image are drawn.
			int i1 = this.progress * this.progressBar.getWidth() / 100;
			d1.drawImage(this.background, 200, 240, 33);
			d1.drawImageRegion(this.progressBar, 0, 0, i1, this.progressBar.getHeight(), 0, 23, 237, 36);
		}
	
	protected final void onExit() {
		this.background = null;
		this.progressBar = null;
		this.tipLines = null;
	}

	protected final void onUpdate() {
		if (!this.loaded) {
			// The bar grows 3 per tick and is capped at 100, which it reaches after 34 ticks (102
			// capped to 100); it may still be full before loading ends.
			this.progress += 3;
			this.progress = Math.min(100, this.progress);
		} else {
			// These resets run before the player is prepared, so no effects, projectiles or queued
			// actions from the previous level carry over.
			PaymentScreen.clearSlotFive();
			EffectManager.getInstance().reset();
			ScriptRunner.getInstance().attach(GameLoop.gameState.tileState);
			CameraManager.getInstance().resetView();
			CameraManager.getInstance().reset();
			MapCodec.prepare();
			ProjectileManager.getInstance().clear();
			ActionQueue.getInstance().clear();
			switch (loadMode) {
			case 0:
				GameLoop.gameState.focus = new BattleController();
				// Modes 0 and 1 both build a new BattleController from cached row 0 and store it
				// in entity slot 0 as the focus.
				GameLoop.gameState.focus.init(GameLoop.gameState.cachedRows[0]);
				GameLoop.gameState.dummyEntities[0] = GameLoop.gameState.focus;
				GameLoop.gameState.applyRowState();
				break;
			case 1:
				GameLoop.gameState.focus = new BattleController();
				GameLoop.gameState.focus.init(GameLoop.gameState.cachedRows[0]);
				GameLoop.gameState.dummyEntities[0] = GameLoop.gameState.focus;
				GameLoop.gameState.applyRowState();
					// Mode 1 then overwrites the fresh controller's state with the stored record
					// if one exists; a read error is printed, and the controller keeps its initial
					// state.
					byte[] recordData = RecordStorage.readRecord("DB_ZERO_GAME");
					if (recordData != null) {
						try {
							ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
							DataInputStream dis = new DataInputStream(bais);
							GameLoop.gameState.focus.readState(dis);
							dis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					GameLoop.gameState.focus.autoMode = false;
					GameLoop.gameState.focus.manualMode = true;
					break;
			case 2:
				// Positions are cast to short, so destX, destY and destDir must fit in 16 bits.
				GameLoop.gameState.applyRowState();
				GameLoop.gameState.focus.setPosition((short)destX, (short)destY);
				GameLoop.gameState.focus.setMode((short)destDir);
				GameLoop.gameState.focus.setDirection((short)destDir);
			default:
				break;
			}
			// The camera is attached and settled and the viewport is forced to redraw before
			// PlayScreen appears, so the first frame shows the player's surroundings.
			CameraManager.getInstance().follow(GameLoop.gameState.focus, 15);
			CameraManager.getInstance().smoothFollow();
			GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, true);
			ScreenManager.getInstance().setScreen(new PlayScreen());
		}
	}
}
