/*
 * Sells six upgrades that are paid for from focus.score. A first touch on one of the item cells
 * 13–18 of layer 3 selects that item. A second touch on the same cell checks whether it can still
 * be bought, and if it can, opens confirm layer 25. While buying is set, onTouch only listens to
 * confirm cell 25/2 and cancel cell 25/3. Confirm checks the price, applies the item, deducts the
 * price and saves. Both cells close the popup. draw shows the prices, the selected item's
 * description and the popup question, and onActivate animates only the selected item's cell.
 */
package engine.menu.pages;

import engine.GameLoop;
import engine.effects.Banner;
import engine.game.screen.PaymentScreen;
import engine.map.UiLayout;
import engine.progress.Progress;
import engine.state.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.KeyState;
import engine.util.SaveManager;
import app.render.Rect2;
import app.render.Renderer;

/**
 * 商店面板：购买生命/怒气上限、暴气时间、等级、隐藏关卡与技能解锁。
 */
public final class ShopPanel extends Widget {

    /** 商品描述文案 */
    private String[] DESCRIPTIONS = {
        "[c:FFFFFF]购买后永久提高生命上限",
        "[c:FFFFFF]购买后永久提高怒气上限",
        "[c:FFFFFF]购买后增长5秒暴气时间",
        "[c:FFFFFF]购买后立即提升5级角色等级",
        "[c:FFFFFF]购买后开启隐藏关卡",
        "[c:FFFFFF]购买后一次性解锁所有技能"
    };

    /** 商品价格 */
    private int[] PRICES = {20, 20, 20, 30, 50, 100};

    /** 当前选中的商品下标 */
    private int selectedItem = 0;

    /** 购买确认弹窗是否打开 */
    private boolean buying;

    public ShopPanel() {
        // The 3 here is the same layer id that every cellRect lookup in this panel uses.
        super(3);
    }

    @Override
    public final void onTouch(int x, int y) {
        super.onTouch(x, y);
        // While the popup is open, the item cells, cell 4 and cell 19 ignore touches.
        if (!buying) {
            if (Rect2.contains(UiLayout.getInstance().cellRect(3, 4), x, y)) {
                // Cell 4 does not act by itself; it sets key mask 131072 in KeyState for whatever
                // reads that key next.
                KeyState.pressMask(131072);
            }
            // Item i sits in cell i + 13, so item 0 is cell 13 and item 5 is cell 18.
            for (int i = 0; i < 6; i++) {
                if (Rect2.contains(UiLayout.getInstance().cellRect(
                        3, i + 13), x, y)) {
                    // Touching a different item only moves the selection, and the description
                    // follows on the next draw. Only a repeat touch on the selected item tries to
                    // buy it.
                    if (selectedItem != i) {
                        selectedItem = i;
                    } else {
                        // Each case opens the popup only when the item can still be bought.
                        // Otherwise a banner explains why and buying stays false. Items 2 and 3
                        // have no limit.
                        switch (selectedItem) {
                            case 0:
                                if (!GameLoop.gameState.focus.canUpgradeDefense()) {
                                    Banner.showBanner("商品已售完");
                                    break;
                                }
                                buying = true;
                                break;
                            case 1:
                                if (!GameLoop.gameState.focus.canUpgradeAttack()) {
                                    Banner.showBanner("商品已售完");
                                    break;
                                }
                                buying = true;
                                break;
                            case 2:
                            case 3:
                                buying = true;
                                break;
                            case 4:
                                if (!Progress.unlocked) {
                                    Banner.showBanner("通关之后才能开启隐藏关卡");
                                    break;
                                }
                                // Index 62 is the level that case 4 of the confirm branch raises
                                // the maximum to, so once it is reached the hidden stage is
                                // already open.
                                if (Progress.isIndexReached(62)) {
                                    Banner.showBanner("隐藏关卡已开启");
                                    break;
                                }
                                buying = true;
                                break;
                            case 5:
                                if (GameLoop.gameState.focus.deck.allSet()) {
                                    Banner.showBanner("全部技能已解锁");
                                    break;
                                }
                                buying = true;
                                break;
                            default:
                                break;
                        }
                        // Resetting cell 25/1 restarts the popup layer, and draw waits for
                        // isReady(25, 1) before it writes the question.
                        if (buying) {
                            UiLayout.getInstance().resetCell(25, 1);
                        }
                    }
                    // The scan stops at the first item cell that contains the touch.
                    break;
                }
            }
            if (Rect2.contains(UiLayout.getInstance().cellRect(3, 19), x, y)) {
                // The payment screen opens only when the maximum level is 2 or more; below that a
                // banner is shown instead.
                if (Progress.getMaxLevel() < 2) {
                    Banner.showBanner("教学关卡，充值未开启");
                    return;
                } else {
                    ScreenManager.getInstance().setScreen(new PaymentScreen());
                }
            }
        } else if (Rect2.contains(UiLayout.getInstance().cellRect(25, 2), x, y)) {
            int selected = selectedItem;
            // With a score of 25, item 3 (price 30) only shows the shortage banner and leaves the
            // score unchanged. Item 0 (price 20) goes ahead and leaves 5.
            if (GameLoop.gameState.focus.score < PRICES[selectedItem]){
                Banner.showBanner("金币不足");
            } else {
                // Each case applies its effect first, then deducts PRICES[selectedItem], then
                // saves, so the saved game already holds both the effect and the lower score.
                switch (selected) {
                    case 0:
                        GameLoop.gameState.focus.rankUp();
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        Banner.showBanner("最大上限血量购买成功");
                        break;

                    case 1:
                        GameLoop.gameState.focus.upgradeDefense();
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        Banner.showBanner("最大上限怒气购买成功");
                        break;

                    case 2:
                        GameLoop.gameState.focus.extendLock(5);
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        Banner.showBanner("购买5秒暴气上线时间成功");
                        break;

                    case 3:
                        // Five separate levelUp calls give the five levels that the description
                        // promises.
                        for (int i = 0; i < 5; i++) {
                            GameLoop.gameState.focus.levelUp();
                        }
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        Banner.showBanner("购买升级成功");
                        break;

                    case 4:
                        Progress.raiseMaxLevel(62);
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        // Besides saveGame, this case also calls saveLevel, because it is the only
                        // purchase that changes level progress.
                        SaveManager.saveLevel();
                        Banner.showBanner("购买隐藏关卡成功");
                        break;

                    case 5:
                        GameLoop.gameState.focus.resetDeck();
                        GameLoop.gameState.focus.score -= PRICES[selectedItem];
                        SaveManager.saveGame();
                        Banner.showBanner("购买解锁全部技能成功");
                        break;
                }
            }
            // The popup closes after a confirm touch whether or not the score was enough.
            buying = false;
        } else if (Rect2.contains(UiLayout.getInstance().cellRect(25, 3), x, y)) {
            buying = false;
        }
    }

    @Override
    public final void draw(Renderer renderer) {
        super.draw(renderer);
        // Prices are drawn into cells 7–12, one per item, whatever the selection is.
        for (int i = 0; i < 6; i++) {
            HudRenderer.drawNumber(renderer, 3, i + 7, PRICES[i], 0);
        }

        Rect2 labelRect = UiLayout.getInstance().cellRect(
                3, 5);
        // Only the selected item's description is drawn, centred in cell 5.
        renderer.drawColoredText(DESCRIPTIONS[selectedItem],
                labelRect.getCenterX(), labelRect.getCenterY(),
                3);

        if (buying) {
            UiLayout.getInstance().drawLayer(renderer, 25);
            // The question waits until the popup layer is ready after the resetCell done when it
            // opened. Its price comes from the same PRICES entry that confirm deducts.
            if (UiLayout.getInstance().isReady(25, 1)) {
                UiLayout.getInstance().drawAligned(renderer,
                        "是否消耗" + PRICES[selectedItem] + "金币购买该商品？",
                        16777215, 25, 4, 3);
            }
        }
    }

    @Override
    protected final void drawContent(Renderer renderer) {
        // The gold amount is drawn into cell 6 through the drawContent hook rather than in draw.
        HudRenderer.drawGold(renderer, 3, 6);
    }

    @Override
    protected final void onUpdate() {
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onActivate() {
        // This marks the selected item's cell as animated and clears the flag on the other five.
        for (int i = 0; i < 6; i++) {
            if (selectedItem == i) {
                UiLayout.getInstance().setAnimated(3, i + 13, true);
            } else {
                UiLayout.getInstance().setAnimated(3, i + 13, false);
            }
        }
    }
}
