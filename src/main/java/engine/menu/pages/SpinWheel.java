/*
 * Runs the treasure-box wheel. A list of reward slots spins, slows down and stops on a random
 * slot. That slot's reward is granted, and then the player can spin again for coins, take slot
 * pickIndex after a charge confirmation, or quit. update and render are called together each frame
 * and form a state machine over confirming, resultShown and the spin counters, using layer 23 for
 * the wheel, 24 for the result page and 25 for the confirm box. rewardIds, rewardExtras and the
 * wheelList items stay parallel, because finish removes the same slot from all three, and the next
 * spin's price index grows as the pool shrinks.
 */
package engine.menu.pages;

import engine.GameLoop;
import engine.audio.GameUtil;
import engine.map.UiLayout;
import engine.map.TileTables;
import engine.state.GameScreen;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.util.KeyState;
import app.render.Renderer;

/**
 * 百宝箱转盘：滚动转盘抽奖、结果展示与计费确认。
 */
public final class SpinWheel {

    /** 转盘奖励权重表，每行 7 项 */
    private static final int[][] REWARD_WEIGHTS = {
        {10, 12, 2, 0, 0, 0, 0},
        {8, 10, 5, 1, 0, 0, 0},
        {6, 7, 7, 3, 1, 0, 0},
        {4, 5, 6, 6, 2, 1, 0},
        {3, 0, 7, 6, 5, 2, 1},
    };

    /** 继续转盘的金币费用，按剩余奖励数换算的下标取值 */
    private static final int[] COST_TABLE = {
        1000, 2500, 5000, 10000, 20000, 50000, 100000,
        100000, 100000, 100000, 100000, 100000, 100000, 100000,
        100000, 100000, 100000, 100000, 100000, 100000, 100000,
        100000, 100000
    };

    /** 奖励池：第 16–23 位为类型，低 8 位为编号 */
    private int[] rewardIds;
    /** 各奖励附带的数量数组 */
    private short[][] rewardExtras;
    /** 转盘格子列表 */
    private PagedList wheelList;

    // ==================== 转盘滚动动画 ==================================
    private int[] stopOffsets;
    /**
     * drawSlotDelta reads spinCounts and stopOffsets together, one pair per index, and render
     * reads indexes 0–6 and 8.
     */
    private int[] spinCounts;
    /**
     * Frames left in the current spin phase, counted down once per update.
     */
    private int spinFrames;
    /**
     * Set to 8 by initSpin and halved at the end of each phase, giving 8, 4, 2 and then 1.
     */
    private int spinSpeed;
    /**
     * While this is set, update only advances wheelList itself and skips the phase logic.
     */
    private boolean stopping;
    /**
     * The slot that the direct-choice option claims.
     */
    private int pickIndex;
    /**
     * Stays -1 until the speed-1 phase picks a random slot, and finish(true) uses it as the slot
     * to claim and remove.
     */
    private int selectedSlot;
    /**
     * The packed id of the last claimed reward, kept so render can show it after the slot has been
     * removed.
     */
    private int wonReward;
    /**
     * Guards finish so that it runs once per spin; initSpin clears it again.
     */
    private boolean resultShown;

    // ==================== 付款确认流程 ==================================
    private boolean confirming;
    /** 结果页选项列表 */
    private PagedList choiceList;

    /** 转盘选项文案 */
    private static final String[] LABELS = {"继续转盘摇取", "直接选择获取", "退出百宝箱"};

    /**
     * 绘制某一格的数值。
     *
     * @param renderer 渲染器
     * @param cell     目标格 ID
     * @param slot     数值下标
     */
    private void drawSlotDelta(Renderer renderer, int cell, int slot) {
        // The cell argument picks where to draw and slot picks the counter pair, so one slot value
        // can be drawn in any cell.
        HudRenderer.drawDelta(renderer, cell, spinCounts[slot], stopOffsets[slot]);
    }

    public final void update() {
        // The confirm box takes priority over everything else. choiceList index 0 is the
        // continue-spin option, and any other index takes the direct-choice branch.
        if (confirming) {
            if (choiceList.getIndex() == 0) {
                // Key 327680 accepts the charge and key 131072 declines it and closes the result,
                // in this branch and the next.
                if (KeyState.isPressed(327680)) {
                    // 继续转盘摇取
                    int opened = 24 - rewardIds.length - 1;
                    if (GameLoop.Game.playerState.coins < COST_TABLE[opened]) {
                        GameScreen.addMessage("金币不足");
                    } else {
                        GameLoop.Game.playerState.coins -= COST_TABLE[opened];
                        initSpin();
                    }
                    // The confirm box closes whether or not the payment went through. The result
                    // page stays up only when the balance was short; initSpin clears resultShown.
                    confirming = false;
                } else if (KeyState.isPressed(131072)) {
                    finish(false);
                    confirming = false;
                }
            } else {
                // 直接选择获取
                if (KeyState.isPressed(327680)) {
                    selectedSlot = pickIndex;
                    finish(true);
                    confirming = false;
                } else if (KeyState.isPressed(131072)) {
                    finish(false);
                    confirming = false;
                }
            }
        } else if (resultShown) {
            // The result choices respond only after the result layer has finished becoming ready.
            if (UiLayout.getInstance().isReady(24, 1)) {
                choiceList.update();
            }
        } else if (UiLayout.getInstance().isReady(23, 1)) {
            // The wheel only animates once layer 23 reports ready.
            if (stopping) {
                wheelList.update();
            } else if (spinFrames > 0) {
                // 转盘滚动节奏
                if (spinSpeed * spinFrames % 8 == 0) {
                    wheelList.next();
                }
                spinFrames--;
                // With 10 slots, the phases run 20 frames at speed 8 (20 steps), 20 frames at 4
                // (10 steps) and 40 frames at 2 (10 steps). The wheel then moves by whole laps and
                // ends with selectedSlot steps at speed 1. A selectedSlot of 0 gives 0 frames and
                // goes straight to finish.
                if (spinFrames == 0 && spinSpeed != 1) {
                    spinSpeed /= 2;
                    spinFrames = wheelList.getCount() * 8 / spinSpeed;
                    if (spinSpeed == 1) {
                        selectedSlot = GameUtil.randomInt(wheelList.getCount());
                        spinFrames = selectedSlot * 8 / spinSpeed;
                    }
                }
            } else {
                // The counter has run out at speed 1, so the wheel has stopped and selectedSlot is
                // claimed.
                finish(true);
            }
        }
    }

    /**
     * 扣费后重新开始转盘滚动。
     */
    private void initSpin() {
        // The refresh comes first so that getCount reflects the shrunken pool when it sets the
        // length of the first phase.
        wheelList.refresh();
        spinFrames = wheelList.getCount() * 2;
        spinSpeed = 8;
        selectedSlot = -1;
        stopping = false;
        resultShown = false;
    }


    /**
     * 领取或放弃奖励。
     *
     * @param claim true 表示领取；false 表示放弃
     */
    private void finish(boolean claim) {
        // A second call in the same spin does nothing, so neither the reward nor the slot removal
        // can repeat.
        if (!resultShown) {
            resultShown = true;
            if (claim) {
                wonReward = rewardIds[selectedSlot];
                int slot = selectedSlot;
                UiLayout.getInstance().setAnimated(23, wheelList.getCellId(), false);
                // The type is bits 16–23 and the id is the low 8 bits, so 0x00020005 unpacks to
                // type 2, id 5.
                short type = (short) (wonReward >> 16 & 0xff);
                short id = (short) (wonReward & 0xff);
                // Type 0 adds one item. Other types add the id together with that slot's extras
                // array.
                if (type == 0) {
                    GameLoop.Game.playerState.inventory.add(id, 1);
                } else {
                    GameLoop.Game.playerState.inventory.addWithExtras(id, rewardExtras[selectedSlot]);
                }
                // rewardIds 移除该槽
                int[] newIds = new int[rewardIds.length - 1];
                // Two copies skip index slot. For a length of 5 and slot 2, indexes 0–1 stay in
                // place and 3–4 move down to 2–3.
                System.arraycopy(rewardIds, 0, newIds, 0, slot);
                System.arraycopy(rewardIds, slot + 1, newIds, slot, rewardIds.length - (slot + 1));
                rewardIds = newIds;
                // rewardExtras 移除该槽
                short[][] newExtras = new short[rewardExtras.length - 1][];
                System.arraycopy(rewardExtras, 0, newExtras, 0, slot);
                System.arraycopy(rewardExtras, slot + 1, newExtras, slot, rewardExtras.length - (slot + 1));
                rewardExtras = newExtras;
                // 转盘格子移除该槽
                short[] items = wheelList.getItems();
                short[] newItems = new short[items.length - 1];
                System.arraycopy(items, 0, newItems, 0, slot);
                System.arraycopy(items, slot + 1, newItems, slot, items.length - (slot + 1));
                // The wheel items shrink in the same way so that wheel indexes keep matching
                // rewardIds and rewardExtras.
                wheelList.setItems(newItems);
                wheelList.refresh();
            }
            // This restarts the result layer, which update and render wait on through isReady(24,
            // 1).
            UiLayout.getInstance().resetCell(24, 1);
            // When the pool is empty, the list is fixed on index 2, the exit label in LABELS, and
            // marked locked and finished instead of being shown.
            if (rewardIds.length > 0) {
                choiceList.show();
            } else {
                choiceList.select(2);
                choiceList.locked = true;
                choiceList.finished = true;
            }
        }
    }

    public final void render(Renderer renderer) {
        UiLayout.getInstance().drawLayer(renderer, 23);
        // The count check keeps an empty wheel from indexing rewardIds.
        if (UiLayout.getInstance().isReady(23, 1) && wheelList.getCount() > 0) {
            // 绘制当前槽位奖励名称
            wheelList.draw(renderer);
            // Type 0 is drawn with the item name in the same FFFFFF colour as the other labels.
            // Any other type uses the equipment name and palette[type - 1].
            int type = (short) (rewardIds[wheelList.getIndex()] >> 16 & 0xff);
            short id = (short) (rewardIds[wheelList.getIndex()] & 0xff);
            String name;
            int argb;
            switch (type) {
                case 0:
                    name = TileTables.itemTexts[id][0];
                    argb = 16777215;
                    break;
                default:
                    name = TileTables.equipTexts[id][0];
                    argb = HudRenderer.palette[type - 1];
                    type--;
                    break;
            }
            UiLayout.getInstance().drawAligned(renderer, name, argb, 23, 26, 33);

            // Cells 27–30 show counter pairs 0, 1, 6 and 8, and cells 31–34 show pairs 2–5.
            this.drawSlotDelta(renderer, 27, 0);
            this.drawSlotDelta(renderer, 28, 1);
            this.drawSlotDelta(renderer, 29, 6);
            this.drawSlotDelta(renderer, 30, 8);
            for (int i = 0; i < 4; i++) {
                this.drawSlotDelta(renderer, i + 31, i + 2);
            }
        }
        if (resultShown) {
            UiLayout.getInstance().drawLayer(renderer, 24);
            if (UiLayout.getInstance().isReady(24, 1)) {
                UiLayout.getInstance().drawAligned(renderer, "您已获得", 16777215, 24, 5, 40);
                // This decodes wonReward rather than the current wheel slot, because that slot has
                // already been removed from rewardIds.
                int type = (short) (wonReward >> 16 & 0xff);
                short id = (short) (wonReward & 0xff);
                String name;
                int argb;
                switch (type) {
                    case 0:
                        // Items draw an icon taken from frameStats, while equipment is passed to
                        // prepareEquipment with type minus one.
                        short icon = TileTables.frameStats[id][TileTables.rowSlot0];
                        name = TileTables.itemTexts[id][0];
                        UiLayout.getInstance().drawIcon(renderer, icon, 24, 6);
                        argb = 16777215;
                        break;
                    default:
                        name = TileTables.equipTexts[id][0];
                        argb = HudRenderer.palette[type - 1];
                        type--;
                        HudRenderer.prepareEquipment(id, (byte) type);
                        break;
                }
                UiLayout.getInstance().drawAligned(renderer, name, argb, 24, 7, 36);
                choiceList.draw(renderer);
            }
        }
        if (confirming) {
            UiLayout.getInstance().drawLayer(renderer, 25);
            if (UiLayout.getInstance().isReady(25, 1)) {
                UiLayout.getInstance().drawAligned(renderer, "计费确认", 16777215, 25, 4, 33);
                if (choiceList.getIndex() == 0) {
                    // This uses the same index formula as the charge in update, so the price shown
                    // matches the amount deducted.
                    UiLayout.getInstance().drawLabel(renderer, "继续转盘将消耗" + COST_TABLE[24 - rewardIds.length - 1] + "金币",
                            25, 5);
                } else {
                    UiLayout.getInstance().drawLabel(renderer, "花费一条短信即可获取，是否发送？", 25, 5);
                }
            }
        }
    }
}
