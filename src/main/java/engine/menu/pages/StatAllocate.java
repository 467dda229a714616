/*
 * Lets the player spend focus.progress points on the four stats statValues 2–5, using touch or
 * keypad. Each point spent is recorded in spent[] and applied at once through addStatPair. Confirm
 * (cell 29) makes the points permanent by clearing spent and lowering lastPoints, and undo (cell
 * 30) gives them back through refundPoints. Both touch buttons need two taps: the first arms
 * pendingAction and moves the highlight, and the second acts. isVisible returns canExit, which is
 * false while touch allocations are unconfirmed, and onShow refunds such points.
 */
package engine.menu.pages;

import engine.GameLoop;
import engine.audio.SoundManager;
import engine.map.UiLayout;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;
import app.render.Rect2;
import app.render.Renderer;

/**
 * 属性加点面板：为四项属性分配点数，可确认或撤回本次分配。
 */
public final class StatAllocate extends Widget {

    /** 各属性对应的高亮位掩码，第 n 位对应第 16+n 格 */
    private static final int[] ALLOWED_MASKS = {0x01, 0x8000, 0x30, 0x02};

    /** 当前面板交互状态（0=浏览模式，1=选择要加点的属性） */
    private byte state;
    /** 选中的属性下标（-1 表示未选中） */
    private byte focusIndex;
    /** 上次确认或撤回后的剩余点数 */
    private short lastPoints;
    /** 本次已分配到各属性的点数，用于撤回 */
    private int[] spent;
    /** 为 false 表示有尚未确认的加点 */
    private boolean canExit;
    /** 当前待执行的面板级操作（-1=无，1=撤回，2=确认） */
    private byte pendingAction;

    public StatAllocate() {
        // The 1 matches the layer that the touch lookups pass to cellRect.
        super(1);
        // No action is armed yet, and canExit starts true so isVisible reports true before any
        // allocation.
        pendingAction = -1;
        lastPoints = 0;
        canExit = true;
    }

    /**
     * 选中某个属性作为焦点，并更新 HUD 选中反馈。
     *
     * @param focus 属性下标
     */
    private void select(byte focus) {
        // This enters selection mode and highlights add button focus + 25, so focus 2 highlights
        // cell 27. Because pendingAction is cleared, a confirm or undo that was armed needs its
        // first tap again.
        pendingAction = -1;
        state = 1;
        focusIndex = focus;
        HudRenderer.setSelection(itemId, focusIndex + 25);
    }

    /**
     * 绘制一个属性数值，属于当前焦点属性时高亮。
     *
     * @param renderer   渲染器
     * @param cell       目标格 ID
     * @param countIndex 属性计数下标
     */
    private void drawOption(Renderer renderer, int cell, int countIndex) {
        // Each ALLOWED_MASKS bit n marks cell 16 + n. For focus 2 the mask 0x30 sets bits 4 and 5,
        // which highlights cells 20 and 21, and focus 1 (0x8000) highlights cell 31. With no
        // focus, or for cells below 16, the value is drawn plain.
        int allowed = focusIndex == -1 || cell < 16 || (1 << cell - 16
                & ALLOWED_MASKS[focusIndex]) == 0 ? 0 : 1;
        HudRenderer.drawNumber(renderer, itemId, cell, GameLoop.gameState.focus.statValues[countIndex], allowed);
    }

    /**
     * 刷新加点按钮是否可用，以及选中模式指示器。
     */
    private void refreshPoints() {
        // True while points remain. This flag drives whether the four add buttons animate.
        boolean pointsLeft = GameLoop.gameState.focus.progress > 0;
        for (int i = 0; i < 4; i++) {
            UiLayout.getInstance().setAnimated(itemId, i + 25, pointsLeft);
        }
        // Once the last point is spent (none left, fewer than at the last confirm or undo),
        // selection mode ends and the confirm button takes the focus.
        if (!pointsLeft && GameLoop.gameState.focus.progress < lastPoints) {
            select((byte) -1);
            state = 0;
            // pointsLeft is false on this path, so cell 29 is always animated here.
            UiLayout.getInstance().setAnimated(itemId, 29, !pointsLeft);
            HudRenderer.setSelection(itemId, 29);
        }
    }

    /** 将所有临时分配的属性点退还给玩家，并恢复状态。 */
    private void refundPoints() {
        // For spent {2, 0, 1, 0}, stat 2 loses 2 and stat 4 loses 1, and progress gains 3.
        for (int i = 0; i < 4; i++) {
            if (spent[i] != 0) {
                GameLoop.gameState.focus.addStatPair(i + 2, -spent[i]);
                GameLoop.gameState.focus.progress += spent[i];
                spent[i] = 0;
            }
        }
        // Setting lastPoints to the restored total makes onActivate hide and stop both the confirm
        // and undo buttons.
        lastPoints = GameLoop.gameState.focus.progress;
        state = 0;
        canExit = true;
    }

    @Override
    public final void onTouch(int x, int y) {
        super.onTouch(x, y);
        // The add buttons in cells 25–28 react only while points remain. A first touch selects the
        // stat, and a repeat touch adds one point to it.
        if (GameLoop.gameState.focus.progress > 0) {
            if (Rect2.contains(UiLayout.getInstance().cellRect(1, 25), x, y)) {
                if (focusIndex != 0) {
                    select((byte) 0);
                } else {
                    // Recording into spent[] is what lets undo give the point back. The keypad
                    // path in onActivate records the same way, but leaves canExit set, since the
                    // keypad has no confirm.
                    spent[0]++;
                    GameLoop.gameState.focus.progress--;
                    GameLoop.gameState.focus.addStatPair(focusIndex + 2, 1);
                    canExit = false;
                }
            }
            if (Rect2.contains(UiLayout.getInstance().cellRect(1, 26), x, y)) {
                if (focusIndex != 1) {
                    select((byte) 1);
                } else {
                    spent[1]++;
                    GameLoop.gameState.focus.progress--;
                    GameLoop.gameState.focus.addStatPair(focusIndex + 2, 1);
                    canExit = false;
                }
            }
            if (Rect2.contains(UiLayout.getInstance().cellRect(1, 27), x, y)) {
                if (focusIndex != 2) {
                    select((byte) 2);
                } else {
                    spent[2]++;
                    GameLoop.gameState.focus.progress--;
                    GameLoop.gameState.focus.addStatPair(focusIndex + 2, 1);
                    canExit = false;
                }
            }
            if (Rect2.contains(UiLayout.getInstance().cellRect(1, 28), x, y)) {
                if (focusIndex != 3) {
                    select((byte) 3);
                } else {
                    spent[3]++;
                    GameLoop.gameState.focus.progress--;
                    GameLoop.gameState.focus.addStatPair(focusIndex + 2, 1);
                    canExit = false;
                }
            }
            // Refreshing after each touch ends selection mode once the last point is gone.
            this.refreshPoints();
        }
        // Confirm only reacts while cell 29 is shown, and onActivate shows it only while points
        // have been spent since the last confirm or undo.
        if (Rect2.contains(UiLayout.getInstance().cellRect(itemId, 29), x, y)
                && !UiLayout.getInstance().isHidden(itemId, 29)) {
            if (pendingAction != 2) {
                pendingAction = 2;
                focusIndex = (byte) -1;
                UiLayout.getInstance().setHidden(itemId, 29, false);
                HudRenderer.setSelection(itemId, 29);
            } else {
                // Clearing spent is what makes the points permanent, because refundPoints can only
                // return what spent still records.
                spent = new int[4];
                lastPoints = GameLoop.gameState.focus.progress;
                canExit = true;
                state = 0;
                HudRenderer.reset();
            }
        }
        // Undo uses the same two-tap pattern. After refunding it hides cell 30 again and clears
        // the armed action.
        if (Rect2.contains(UiLayout.getInstance().cellRect(itemId, 30), x, y)
                && !UiLayout.getInstance().isHidden(itemId, 30)) {
            if (pendingAction != 1) {
                pendingAction = 1;
                focusIndex = (byte) -1;
                UiLayout.getInstance().setHidden(itemId, 30, false);
                HudRenderer.setSelection(itemId, 30);
            } else {
                refundPoints();
                pendingAction = -1;
                UiLayout.getInstance().setHidden(itemId, 30, true);
                HudRenderer.reset();
            }
        }
        // Touching cell 5 acts as a back press by pressing key 131072.
        if (!(Rect2.contains(UiLayout.getInstance().cellRect(1, 5), x, y))) {
            return;
        }
        state = 0;
        HudRenderer.reset();
        KeyState.pressMask(131072);
        SoundManager.getInstance().playEffect(56);
    }

    @Override
    protected final void drawContent(Renderer renderer) {
        // 绘制四项属性数值
        for (int i = 0; i < 4; i++) {
            // Cells 6–9 show statValues 2–5, the same four that addStatPair(i + 2) changes.
            HudRenderer.drawNumber(renderer, itemId, i + 6, GameLoop.gameState.focus.statValues[i + 2], 0);
        }
        // These values are highlighted when the focused stat's mask bit covers their cell, as
        // worked out in drawOption.
        drawOption(renderer, 16, 6);
        drawOption(renderer, 17, 14);
        drawOption(renderer, 18, 8);
        drawOption(renderer, 19, 15);
        drawOption(renderer, 20, 13);
        drawOption(renderer, 21, 12);
        drawOption(renderer, 31, 7);

        HudRenderer.drawHpBar(renderer, itemId);
        HudRenderer.drawStat(renderer, itemId, 11, 0);

        Rect2 valueRect = UiLayout.getInstance().cellRect(itemId, 12);
        // The SP bar is drawn into cell 12 widened by 12, which leaves the layout's own rectangle
        // unchanged only if cellRect returns a fresh object.
        valueRect.setWidth(valueRect.getWidth() + 12);
        HudRenderer.drawSpBar(renderer, valueRect);

        HudRenderer.drawStat(renderer, itemId, 13, 1);
        HudRenderer.drawExpBar(renderer, itemId);
        HudRenderer.drawStat(renderer, itemId, 15, 2);
        HudRenderer.drawStatPoints(renderer, itemId);
        HudRenderer.drawLevel(renderer, itemId, 23);
    }

    @Override
    public final boolean isVisible() {
        // The panel reports itself as visible only while no touch allocation is waiting for
        // confirmation.
        return canExit;
    }

    @Override
    protected final void onUpdate() {
        focusIndex = (byte) -1;
        pendingAction = -1;
        state = 0;
        // Taking lastPoints from the current total keeps confirm and undo hidden until a point is
        // spent.
        lastPoints = GameLoop.gameState.focus.progress;
        spent = new int[4];
        this.refreshPoints();
    }

    @Override
    protected final void onShow() {
        focusIndex = (byte) -1;
        pendingAction = -1;
        if (focusIndex >= 0) {
            UiLayout.getInstance().setAnimated(itemId, focusIndex + 25, false);
        }
        // Unconfirmed touch allocations are undone when the panel is shown again. The keypad path
        // never clears canExit, so this check does not see it.
        if (!canExit) {
            refundPoints();
            canExit = true;
        }
    }

    @Override
    protected final void onActivate() {
        switch (state) {
            case 0:
                // In browse mode, key 327682 enters selection on stat 0, but only while points
                // remain.
                if (GameLoop.gameState.focus.progress > 0 && KeyState.isPressed(327682)) {
                    this.select((byte) 0);
                }
                break;
            case 1:
                int idx = focusIndex;
                // Key 2 moves forward and wraps from 3 to 0. Key 1 moves back by adding 3 mod 4,
                // so 2 goes to 1, and from 0 it leaves selection mode instead.
                if (KeyState.isPressed(2)) {
                    idx++;
                    this.select((byte) (idx % 4));
                } else if (KeyState.isPressed(1)) {
                    if (idx == 0) {
                        this.select((byte) -1);
                        state = 0;
                        HudRenderer.setSelection(0, itemId);
                    } else {
                        idx += 3;
                        this.select((byte) (idx % 4));
                    }
                } else if (KeyState.isPressed(327680)) {
                    // Spending through the keypad reselects the same stat so the highlight stays
                    // put. When no points are left, the same key hides an animated cell 29.
                    if (GameLoop.gameState.focus.progress > 0) {
                        spent[focusIndex]++;
                        GameLoop.gameState.focus.progress--;
                        GameLoop.gameState.focus.addStatPair(focusIndex + 2, 1);
                        select(focusIndex);
                        this.refreshPoints();
                    } else if (UiLayout.getInstance().isAnimated(1, 29)) {
                        UiLayout.getInstance().setHidden(1, 29, true);
                    }
                } else if (KeyState.isPressed(131072)) {
                    this.select((byte) -1);
                    state = 0;
                    HudRenderer.setSelection(0, itemId);
                    KeyState.reset();
                }
        }
        // Undo and confirm are shown and animated only while progress is below lastPoints. With
        // lastPoints 5 and progress 3 both appear, and with equal values both are hidden.
        if (lastPoints > GameLoop.gameState.focus.progress) {
            UiLayout.getInstance().setAnimated(itemId, 30, true);
            UiLayout.getInstance().setHidden(itemId, 30, false);
        } else {
            UiLayout.getInstance().setAnimated(itemId, 30, false);
            UiLayout.getInstance().setHidden(itemId, 30, true);
        }
        if (lastPoints > GameLoop.gameState.focus.progress) {
            UiLayout.getInstance().setAnimated(itemId, 29, true);
            UiLayout.getInstance().setHidden(itemId, 29, false);
        } else {
            UiLayout.getInstance().setAnimated(itemId, 29, false);
            UiLayout.getInstance().setHidden(itemId, 29, true);
        }
        // The four add buttons are revealed and animated while points remain. Both branches end
        // the method.
        if (GameLoop.gameState.focus.progress > 0) {
            for (int i = 0; i < 4; i++) {
                UiLayout.getInstance().setAnimated(itemId, i + 25, true);
                UiLayout.getInstance().setHidden(itemId, i + 25, false);
            }
            return;
        } else {
            return;
        }
    }
}
