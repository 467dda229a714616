/*
 * Lets the player switch music and sound effects on or off. The constructor runs onUpdate, which
 * builds the two button groups and reads the current music and sound flags from SoundManager, then
 * starts music track 1. Touches on cells 5 and 6 of layer 5 switch music on or off, and cells 7
 * and 8 do the same for sound. Each of these touches calls SoundManager at once, and then the
 * touch is passed to both groups' pick. onActivate re-selects each group's button from the two
 * flags, so the highlight follows the last touch.
 */
package engine.menu.pages;

import engine.audio.SoundManager;
import engine.map.UiLayout;
import engine.ui.widget.ButtonGroup;
import engine.ui.widget.Widget;
import app.render.Rect2;
import app.render.Renderer;

/**
 * 设置面板：音效、音乐开关设置。
 *
 * <p>UI 结构：
 * <ul>
 *   <li>leftPanel（col5）— 音乐开关（开/关）</li>
 *   <li>rightPanel（col7）— 音效开关（开/关）</li>
 * </ul>
 * </p>
 */
public final class OptionsPanel extends Widget {

    /** 音乐开关按钮组，index=0 为"开"，index=1 为"关" */
    ButtonGroup leftPanel;
    /** 音效开关按钮组，index=0 为"开"，index=1 为"关" */
    ButtonGroup rightPanel;

    /** 当前音效状态，初始默认开启 */
    private boolean soundOn = true;

    /** 当前音乐状态，初始默认开启 */
    private boolean musicOn = true;

    /** 焦点行，触摸开关后置为 -1 */
    private int focus = 0;

    /**
     * 创建设置面板，绑定到图层 5 并播放 1 号音乐。
     */
    public OptionsPanel() {
        super(5);
        // onUpdate has to run before any touch or activate, because leftPanel and rightPanel are
        // only created there.
        onUpdate();
        SoundManager.getInstance().playMusic(1);
    }

    @Override
    public final void onTouch(int x, int y) {
        super.onTouch(x, y);
        // Each of the four cells sets the panel flag first and then tells SoundManager, so
        // onActivate and SoundManager end up agreeing on the state.
        if (Rect2.contains(UiLayout.getInstance().cellRect(5, 5), x, y)) {
            musicOn = true;
            focus = -1;
            SoundManager.getInstance().enableMusic();
        } else if (Rect2.contains(UiLayout.getInstance().cellRect(5, 6), x, y)) {
            musicOn = false;
            focus = -1;
            SoundManager.getInstance().disableMusic();
        } else if (Rect2.contains(UiLayout.getInstance().cellRect(5, 7), x, y)) {
            soundOn = true;
            focus = -1;
            SoundManager.getInstance().enableSound();
        } else if (Rect2.contains(UiLayout.getInstance().cellRect(5, 8), x, y)) {
            soundOn = false;
            SoundManager.getInstance().disableSound();
        }
        // Both groups receive every touch, and pick decides whether the point lands on one of its
        // own buttons.
        leftPanel.pick(x, y);
        rightPanel.pick(x, y);
    }

    @Override
    public final void draw(Renderer renderer) {
        super.draw(renderer);
    }

    @Override
    protected final void drawContent(Renderer renderer) {
    }

    @Override
    protected final void onUpdate() {
        leftPanel = new ButtonGroup((short) 5, (short) 5);
        rightPanel = new ButtonGroup((short) 5, (short) 7);
        SoundManager.getInstance();
        // The flags come from SoundManager rather than the field defaults, so reopening the panel
        // shows the settings that are actually in effect.
        musicOn = SoundManager.isMusicEnabled();
        SoundManager.getInstance();
        soundOn = SoundManager.isSoundEnabled();

        // Index 0 is on and 1 is off, so music that is disabled selects button 1 of the left
        // group.
        if (musicOn) {
            leftPanel.select(0);
        } else {
            leftPanel.select(1);
        }
        if (soundOn) {
            rightPanel.select(0);
        } else {
            rightPanel.select(1);
        }
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onActivate() {
        // This uses the same mapping as onUpdate, but it reads the panel's own flags, which
        // onTouch may have changed since.
        if (musicOn) {
            leftPanel.select(0);
        } else {
            leftPanel.select(1);
        }
        if (soundOn) {
            rightPanel.select(0);
        } else {
            rightPanel.select(1);
        }
    }
}
