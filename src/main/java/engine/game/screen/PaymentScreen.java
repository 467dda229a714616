package engine.game.screen;

import android.content.Intent;
import android.net.Uri;

import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;
import com.talralin.kof.MainActivity;

import app.render.Rect2;
import app.render.Renderer;
import b.a.a.Image;
import engine.GameLoop;
import engine.audio.GameUtil;
import engine.effects.Banner;
import engine.effects.ButtonController;
import engine.map.UiLayout;
import engine.progress.Progress;
import engine.script.MapCodec;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.util.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Payment/shop screen integrated with the carrier payment SDK. Displays
 * purchasable items, handles the payment dialog flow, and processes
 * charged results to apply gameplay rewards. Uses multiple parallel
 * boolean arrays to track per-slot purchase state with explicit binary
 * serialization.
 */
public final class PaymentScreen extends GameScreen
  implements PaymentCb
{
  // Display names for each purchasable item, shown in the shop panel.
  private static final String[] itemNames =
  { "\u66b4\u8d70\u6a21\u5f0f", "\u53cc\u500d\u7ecf\u9a8c", "\u8d85\u7ea7\u5927\u793c\u5305", "\u89e3\u9501\u6280\u80fd", "\u6fc0\u6d3b\u6e38\u620f", "\u6b7b\u4ea1\u590d\u6d3b" };
  // Deck state saved by the snapshot.
  private static boolean[] savedSkills = new boolean[10];
  // Stages where item 0 was bought, indexed [chapter][stage].
  public static boolean[][] purchasedCells = new boolean[5][5];
  // Payment codes sent to the SDK for each item slot.
  private static final int[] payCodes =
  { 2, 3, 7, 5, 1, 6, 4 };

  /**
   * Deserializes the purchase states and snapshot data from a save stream.
   *
   * @param in the input stream containing saved game data
   * @throws IOException if reading from the stream fails
   */
  public static void readState(DataInputStream in) throws IOException
  {
    // Reads must match writeState's order and counts: 7 purchase flags, 10 snapshot skills, 25
    // grid cells, then bonusGold. Changing any array length changes the save layout.
    for (byte i = 0; i < purchased.length; ++i)
      purchased[i] = in.readBoolean();
    for (short i = 0; i < savedSkills.length; ++i)
      savedSkills[i] = in.readBoolean();
    for (int ch = 0; ch < purchasedCells.length; ++ch)
      for (int st = 0; st < purchasedCells[ch].length; ++st)
        purchasedCells[ch][st] = in.readBoolean();
    bonusGold = in.readInt();
    // Mirror the item 4 purchase into script flag 44.
    MapCodec.setVar((short) 44, (short) (isSlotFourPurchased() ? 1 : 0));
  }

  /**
   * Serializes the purchase states and game data to the output stream.
   *
   * @param out the output stream to write to
   * @throws IOException if writing to the stream fails
   */
  public static void writeState(DataOutputStream out) throws IOException
  {
    // Same order as readState.
    for (int i = 0; i < purchased.length; ++i)
      out.writeBoolean(purchased[i]);
    for (int i = 0; i < savedSkills.length; ++i)
      out.writeBoolean(savedSkills[i]);
    for (int ch = 0; ch < purchasedCells.length; ++ch)
      for (int st = 0; st < purchasedCells[ch].length; ++st)
        out.writeBoolean(purchasedCells[ch][st]);
    out.writeInt(bonusGold);
  }

  // Bonus gold granted while no game state exists.
  public static int bonusGold;

  // Currently highlighted slot in the shop item list.
  private int selectedItem;

  /**
   * Applies the purchased item's effect to the game, shows a toast and
   * saves the game.
   *
   * @param slot the zero-based index of the purchased slot
   */
  private static void applyPurchase(int slot)
  {
    // Mark the slot as purchased.
    purchased[slot] = true;
    // Default toast message.
    String message = "\u8ba1\u8d39\u6210\u529f\uff0c\u5df2\u81ea\u52a8\u5b58\u6863\u3002";
    switch (slot)
    {
      default:
        break;
      case 0:
        // Slot 0's flag doubles as the snapshot marker. It is cleared first because takeSnapshot
        // returns early when the flag is set; takeSnapshot then sets it again.
        purchased[slot] = false;
        // Mark the current stage in the grid, then take the snapshot.
        int ch = Progress.chapterOf(GameLoop.gameState.levelId);
        int st = Progress.stageOf(GameLoop.gameState.levelId);
        purchasedCells[ch][st] = true;
        takeSnapshot();
        break;
      case 6:
        // Left false so this slot can be bought again. Slot 2 is handled the same way.
        purchased[slot] = false;
        // 50% chance of ten level-ups, otherwise 200 gold.
        if (GameUtil.rollPercent(50))
        {
          for (int i = 0; i < 10; ++i)
            GameLoop.gameState.focus.levelUp();
          message = "\u83b7\u5f97\uff1a\u7b49\u7ea7 + 10";
        }
        else
        {
          GameLoop.gameState.focus.score += 200;
          message = "\u83b7\u5f97\uff1a\u91d1\u5e01 x 200";
        }
        break;
      case 2:
        purchased[slot] = false;
        // 200 gold, ten level-ups and an extension of 10.
        GameLoop.gameState.focus.score += 200;
        for (int i = 0; i < 10; ++i)
          GameLoop.gameState.focus.levelUp();
        GameLoop.gameState.focus.extendLock(10);
        break;
      case 3:
        // Unlock every skill and fill the skill grid.
        GameLoop.gameState.focus.deck.markAll();
        GameLoop.gameState.focus.deck.fillGrid();
        break;
      case 5:
        // Revive: sync stats, update the status and set animation state 18.
        GameLoop.gameState.focus.syncStats();
        GameLoop.gameState.focus.getFlagSet().removeFlags(24576);
        GameLoop.gameState.focus.getFlagSet().addFlags(24);
        GameLoop.gameState.focus.setAnimState((short) 18);
        break;
    }
    // Show the result toast.
    Banner.showBanner(message);
    // Item 4 also grants 100 gold and sets script flag 44.
    switch (slot)
    {
      default:
        // Other slots end a battle only if one is running. Slot 4 always calls endBattle.
        if (battle != null)
          endBattle();
        break;
      case 4:
        endBattle();
        // With no game state, the 100 gold is kept in bonusGold, which writeState saves.
        if (GameLoop.gameState != null)
          GameLoop.gameState.focus.score += 100;
        else
          bonusGold = 100;
        MapCodec.setVar((short) 44, (short) 1);
        break;
    }
    SaveManager.saveGame();
    SaveManager.saveFee();
  }

  /**
   * Handles a failed or cancelled payment for the given slot.
   *
   * @param slot the zero-based index of the slot
   */
  private static void handleFailedPurchase(int slot)
  {
    System.out.println("smsState = " + battle);
    System.out.println("type = " + slot);
    // Outside a battle a failure only logs. Inside one, slots 4 and 5 also return to level select
    // before the battle ends.
    if (battle != null)
    {
      switch (slot)
      {
        case 4:
        case 5:
          System.out.println("\u6b7b\u4ea1\u590d\u6d3b\u903b\u8f91");
          ScreenManager.getInstance().setScreen(new LevelSelectScreen());
          break;
        default:
          break;
      }
      endBattle();
    }
  }

  // True while the payment popup image is shown.
  private boolean chargePending;
  // Popup image shown while a payment is being processed.
  private Image popupImage;

  /**
   * Saves the current deck state as the snapshot, then clears the deck.
   */
  public static void takeSnapshot()
  {
    // Only one snapshot is held at a time. A second call would overwrite savedSkills with the
    // fully unlocked deck left by markAll below.
    if (purchased[0])
      return;
    purchased[0] = true;
    // Requires GameLoop.gameState to be non-null.
    GameLoop.gameState.focus.syncStats();
    for (short i = 0; i < savedSkills.length; ++i)
      savedSkills[i] = GameLoop.gameState.focus.deck.isSet((short) i);
    GameLoop.gameState.focus.deck.markAll();
    GameLoop.gameState.focus.deck.fillGrid();
  }

  /**
   * Undoes takeSnapshot: clears the marker, then rebuilds the deck bit by bit from savedSkills.
   */
  public static void restoreSnapshot()
  {
    if (!purchased[0])
      return;
    purchased[0] = false;
    // With item 3 purchased the deck is left as it is.
    if (purchased[3])
      return;
    GameLoop.gameState.focus.deck.clearBits();
    for (byte i = 0; i < savedSkills.length; ++i)
      if (savedSkills[i])
        GameLoop.gameState.focus.deck.setBit((short) i);
  }

  /**
   * Inverse of payCodes: itemIndexByCode[payCodes[s]] == s for every slot s, and code 0 maps to
   * -1. Change both tables together.
   */
  private static final int[] itemIndexByCode =
  { -1, 4, 0, 1, 6, 3, 5, 2 };

  /**
   * Index 0 is the snapshot marker rather than a plain purchase. Slots 0, 2 and 6 end each
   * purchase with their flag false.
   */
  private static boolean[] purchased = new boolean[7];

  /** Returns {@code true} if item 1 has been purchased. */
  public static boolean isSlotOnePurchased()
  {
    return purchased[1];
  }

  /** Returns {@code true} if the snapshot has been taken. */
  public static boolean hasSnapshot()
  {
    return purchased[0];
  }

  /** Returns {@code true} if item 4 has been purchased. */
  public static boolean isSlotFourPurchased()
  {
    return purchased[4];
  }

  /** Returns {@code true} if item 3 is purchased or the snapshot is taken. */
  public static boolean isSlotThreeOrSnapshot()
  {
    return purchased[3] || purchased[0];
  }

  /** Clears the purchase flag of item 5. */
  public static void clearSlotFive()
  {
    purchased[5] = false;
  }

  /**
   * Returns {@code false} while the snapshot is taken or item 5 is purchased.
   */
  public static boolean isPurchaseAllowed()
  {
    return !purchased[0] && !purchased[5];
  }

  /**
   * Returns {@code false} while the snapshot is taken or item 5 is purchased.
   */
  public static boolean isChargeAllowed()
  {
    return !purchased[0] && !purchased[5];
  }

  /** Opens the external more-games URL in a browser. */
  public static void openMoreGames()
  {
    // The new PaymentScreen serves only as the SDK callback object.
    if (PaymentJoy.getInstance(new PaymentScreen()).isHasMoreGame())
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(Uri
          .parse("http://wapgame.189.cn/"));
      MainActivity.instance.startActivity(intent);
    }
  }

  /** Signals the payment SDK to exit the game cleanly. */
  public static void exitPayment()
  {
    PaymentJoy.getInstance(new PaymentScreen()).preExitGame(
        MainActivity.instance);
  }

  /** Moves the highlighted selection to the given item slot. */
  private void selectItem(int index)
  {
    // Deselect current item before changing highlight.
    UiLayout.getInstance().setHidden(31, selectedItem + 2, true);
    // The old highlight is hidden before selectedItem changes. Reversing the order would leave the
    // old row highlighted.
    selectedItem = index;
    UiLayout.getInstance().setHidden(31, selectedItem + 2, false);
  }

  /** Opens the payment confirmation popup for the currently selected item. */
  private void startPayment()
  {
    // The image is named by pay code, not slot; for example, slot 0 loads sms2.png.
    popupImage = GameUtil.loadImage("/img/sms" + payCodes[selectedItem] + ".png");
    // Use the image popup only when a real image was loaded; otherwise charge directly.
    boolean useImagePopup = popupImage != null && popupImage.getWidth() > 1 && popupImage.getHeight() > 1;
    // A missing image, or one at most 1 pixel wide or high, skips the popup and charges at once.
    chargePending = useImagePopup;
    if (!useImagePopup)
      PaymentJoy.getInstance(this).startCharge(new PaymentParam(payCodes[selectedItem]));
  }

  /** Selects the given item and starts its payment. */
  public final void selectAndPay(int index)
  {
    // This skips selectItem, so the row highlight does not move.
    selectedItem = index;
    startPayment();
  }

  /** Callback from the payment SDK. Routes to purchase or failure handler. */
  @Override
  public final void PaymentResult(int resultCode, String[] responseData)
  {
    System.out.println("\u8ba1\u8d39\u56de\u8c03 resultCode = " + resultCode);
    System.out.println("\u8ba1\u8d39\u56de\u8c03 cbParam[0] = " + responseData[0]);
    // Payment code identifies which shop item was purchased.
    int paymentCode = Integer.parseInt(responseData[0]);
    // Map the payment code to its slot index.
    int slotIndex = itemIndexByCode[paymentCode];
    // Only result code 1 counts as success. Every other code takes the failure path.
    if (1 == resultCode)
    {
      // Payment succeeded: apply the purchased effect.
      applyPurchase(slotIndex);
    }
    else
    {
      // Payment failed or was cancelled.
      handleFailedPurchase(slotIndex);
    }
  }

  @Override
  protected final void onEnter()
  {
    // Paired with beginInput in onExit.
    ButtonController.getInstance().endInput();
    // Hide all item rows initially; only the selected one is visible.
    for (byte i = 0; i < 4; ++i)
      UiLayout.getInstance().setHidden(31, i + 2, true);
    chargePending = false;
    selectItem(0);
  }

  @Override
  public final void onRender(Renderer renderer)
  {
    UiLayout.getInstance().drawLayer(renderer, 31);
    drawPopup(renderer);
  }

  @Override
  public final void onPointerHit(int screenX, int screenY)
  {
    // When the popup is visible, any touch either cancels or proceeds.
    if (chargePending)
    {
      // Any tap closes the popup, so each popup leads to exactly one charge or one failure.
      chargePending = false;
      popupImage = null;
      // Close button area: top-right corner of the popup.
      if (screenY <= 40 && screenX >= 360)
        handleFailedPurchase(selectedItem);
      else
        PaymentJoy.getInstance(this).startCharge(new PaymentParam(payCodes[selectedItem]));
    }
    else
    {
      // Back button returns to the previous screen.
      if (Rect2.contains(UiLayout.getInstance().cellRect(31, 6), screenX, screenY))
      {
        ScreenManager.getInstance().restorePrevious();
      }
      else
      {
        // Check each item row; tapping an unselected one highlights it,
        // tapping the already-selected one opens the purchase popup.
        for (byte i = 0; i < 4; ++i)
        {
          // Rows 2 to 5 correspond to slots 0 to 3. Slots 4 to 6 are reachable only through
          // selectAndPay.
          if (Rect2.contains(UiLayout.getInstance().cellRect(31, i + 2), screenX, screenY))
          {
            if (selectedItem == i)
            {
              // Slots that stay flagged cannot be bought twice. Slot 0 is blocked only while a
              // snapshot is held.
              if (purchased[selectedItem])
              {
                Banner.showBanner("\u60a8\u5df2\u8d2d\u4e70\u8fc7" + itemNames[selectedItem]);
                break;
              }
              if (selectedItem == 0 && GameLoop.gameState.levelId == 1)
              {
                Banner.showBanner("\u6b64\u5173\u5361\u65e0\u9700\u5f00\u542f\u66b4\u8d70\u6a21\u5f0f");
                break;
              }
              startPayment();
            }
            else
            {
              selectItem(i);
            }
            break;
          }
        }
      }
    }
  }

  @Override
  protected final void onExit()
  {
    ButtonController.getInstance().beginInput();
  }

  @Override
  public final void onUpdate()
  {
  }

  /** Draws the payment confirmation popup overlay. */
  public final void drawPopup(Renderer renderer)
  {
    // Only draw the popup overlay when it is actively being shown.
    if (chargePending)
      renderer.drawImage(popupImage, 200, 120, 3);
  }
  /** Returns {@code true} if the payment confirmation popup is shown. */
  public final boolean isPopupShown()
  {
    return chargePending;
  }
}
