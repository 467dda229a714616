/*
 * Runs a settings page that switches music and sound on and off through SoundManager, leaves
 * through a simulated key press, and opens either a nested LevelSelectPanel or a TitleScreen.
 * While levelSelectOpen is true, touches, drawing and visibility all go to levelSelect, and only
 * cellRect(6, 3) closes it. Otherwise the page's own cells are tested: 5 and 6 set music on and
 * off, 7 and 8 do the same for sound, and 9 and 10 need two touches, where the first arms and
 * animates the cell and the second acts. onUpdate rebuilds both toggle groups and rereads the
 * audio flags, and onActivate copies those flags into the groups' selection.
 */
package engine.menu.pages;

import app.render.Rect2;
import app.render.Renderer;
import engine.audio.SoundManager;
import engine.effects.Banner;
import engine.game.screen.TitleScreen;
import engine.map.UiLayout;
import engine.script.MapCodec;
import engine.state.ScreenManager;
import engine.ui.widget.ButtonGroup;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;

public final class SettingsPanel extends Widget {
	/**
	 * Option 0 of each group means enabled and option 1 disabled, as onActivate selects them from
	 * the flags.
	 */
	ButtonGroup musicToggle;
	ButtonGroup soundToggle;
	LevelSelectPanel levelSelect;
	private boolean soundEnabled = true;
	private boolean musicEnabled = true;
	boolean levelSelectOpen = false;
	/**
	 * Cell id (9 or 10) armed by a first touch, or -1 when nothing is armed; any audio cell touch
	 * also resets it to -1.
	 */
	int selectedOption = -1;

	public SettingsPanel() {
		// onUpdate runs here so both toggle groups and flags exist before the first touch or
		// activate.
		super(19);
		onUpdate();
	}

	@Override
	public final void onTouch(int touchX, int touchY) {
		super.onTouch(touchX, touchY);
		if (levelSelectOpen) {
			var rect2 = UiLayout.getInstance().cellRect(6,3);			
			if (Rect2.contains(rect2, touchX, touchY)) {
				levelSelectOpen = false;
				// Closing only clears the flag; levelSelect is kept, so onShow can still reset it
				// later.
				HudRenderer.reset();
			} else {
				levelSelect.onTouch(touchX, touchY);
			}
		} else {
			var rect2 = UiLayout.getInstance().cellRect(19,3);
			if (Rect2.contains(rect2, touchX, touchY)) {
				// 返回
				SoundManager.getInstance().playEffect(56);
				// Back is requested by pressing key mask 131072 in KeyState, the same mask
				// SkillLoadoutPanel uses for its back cell.
				KeyState.pressMask(131072);
			}
			// Each audio cell updates the local flag and SoundManager together and disarms cells 9
			// and 10, so a later touch on them starts again from the first step.
			rect2 = UiLayout.getInstance().cellRect(19,5);
			if (Rect2.contains(rect2, touchX, touchY)) {
				// 音乐
				this.musicEnabled = true;
				this.selectedOption = -1;
				SoundManager.getInstance().enableMusic();
			} else if (Rect2.contains(UiLayout.getInstance().cellRect(19, 6), touchX, touchY)) {
				// 音乐
				this.musicEnabled = false;
				this.selectedOption = -1;
				SoundManager.getInstance().disableMusic();
			} else if (Rect2.contains(UiLayout.getInstance().cellRect(19, 7), touchX, touchY)) {
				// 音效
				this.soundEnabled = true;
				this.selectedOption = -1;
				SoundManager.getInstance().enableSound();
			} else if (Rect2.contains(UiLayout.getInstance().cellRect(19, 8), touchX, touchY)) {
				// 音效
				this.soundEnabled = false;
				this.selectedOption = -1;
				SoundManager.getInstance().disableSound();
			}

			this.soundToggle.pick(touchX, touchY);
			this.musicToggle.pick(touchX, touchY);
			// Example: a first touch on 9 sets selectedOption to 9 and animates it; a second touch
			// on 9 opens the level select, or shows a banner when MapCodec.getVar(12) is 0; two
			// touches on 10 switch to a TitleScreen. After acting, the cell stops animating and
			// selectedOption goes back to -1, and a cell not hit by this touch is un-animated.
			for (int i = 0; i < 2; i++) {
				var tileId = i + 9;
				var rect3 = UiLayout.getInstance().cellRect(19, tileId);
				if (Rect2.contains(rect3, touchX, touchY)) {
					if (this.selectedOption != tileId) {
						this.selectedOption = tileId;
						UiLayout.getInstance().setAnimated(19, tileId, true);
					} else {
						if(selectedOption == 9) {
							if(MapCodec.getVar(12) == 0) {
								Banner.showBanner("教学关卡此功能关闭");
							} else {
								levelSelect = new LevelSelectPanel();
								levelSelectOpen = true;
							}
						}
						else if(selectedOption == 10) {
							// 商店
							ScreenManager.getInstance().setScreen(new TitleScreen());
						}
						UiLayout.getInstance().setAnimated(19, this.selectedOption, false);
						this.selectedOption = -1;
					}
				} else {
					UiLayout.getInstance().setAnimated(19, tileId, false);
				}
			}
		}
	}

	@Override
	protected final void drawContent(Renderer renderer) {
		
		// A closed list keeps its object but is not drawn.
		if(levelSelect != null && levelSelectOpen)
		{
			levelSelect.draw(renderer);
		}
	}

	@Override
	public final int getItemId() {
		return 6;
	}

	@Override
	public final boolean isVisible() {
		// While the list is open, the page reports the list's visibility instead of its own.
		return levelSelectOpen ? levelSelect.isVisible() : super.isVisible();
	}

	@Override
	protected final void onUpdate() {
		// New groups replace the old ones on each update, and the flags are reread so they match
		// SoundManager's current state.
		this.musicToggle = new ButtonGroup((short) 19, (short) 5);
		this.soundToggle = new ButtonGroup((short) 19, (short) 7);
		musicEnabled = SoundManager.getInstance().isMusicEnabled();
		soundEnabled = SoundManager.getInstance().isSoundEnabled();
	}

	@Override
	protected final void onShow() {
		if(levelSelect != null)
			levelSelect.reset();
	}

	@Override
	protected final void onActivate() {
		if(levelSelect != null && levelSelectOpen)
		{
			levelSelect.onActivate();
		}
		// Selection is reapplied on every activate: index 0 when enabled, 1 when disabled.
		if (this.musicEnabled) {
			this.musicToggle.select(0);
		} else {
			this.musicToggle.select(1);
		}

		if (this.soundEnabled) {
			this.soundToggle.select(0);
		} else {
			this.soundToggle.select(1);
		}
	}
}
