package engine.game.screen;

import app.render.Rect2;
import app.render.Renderer;
import engine.GameLoop;
import engine.map.UiLayout;
import engine.quest.Quest;
import engine.quest.QuestChapter;
import engine.quest.QuestManager;
import engine.quest.QuestStep;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.util.KeyState;

/**
 * Screen that displays a list of quest tasks and their detail views.
 * Supports three modes: a chapter's task list (browseable, selectable),
 * a single task detail view (with steps and action options), and a reward
 * confirmation view for claiming quest rewards. Also embeds a DialoguePage
 * for displaying sub-task step details.
 */
public final class TaskListScreen extends GameScreen
{
  // Page showing the current quest step.
  private DialoguePage taskView;
  private Quest task;
  // Reward title text; non-null activates the reward confirmation page.
  private String title;
  // Index of the step currently being viewed in the sub-task panel.
  private int stepIndex;
  // Filtered set of quests belonging to the current chapter that are available.
  private Quest[] tasks;
  private QuestStep[] subTasks;
  private byte selectedIndex;
  // Back-reference to the chapter when constructed via the chapter-based constructor.
  private QuestChapter taskGroup;

  /** Creates a detail view for the given quest. */
  public TaskListScreen(Quest task) {
    this.task = task;
  }

  /** Creates a reward confirmation view for the given quest and reward title. */
  public TaskListScreen(Quest quest, String title) {
    beginTask(quest, title);
  }

  /** Creates a chapter task list, pre-filtering to only available quests. */
  public TaskListScreen(QuestChapter chapter)
  {
    taskGroup = chapter;
    // Filter the chapter's quest array to include only those currently available.
    byte[] selected = new byte[taskGroup.count];
    int count = 0;
    for (byte i = 0; i < taskGroup.count; ++i)
      if (taskGroup.quests[i].isAvailable())
        selected[count++] = i;

    Quest[] available = new Quest[count];
    for (byte j = 0; j < count; ++j)
      available[j] = taskGroup.quests[selected[j]];
    tasks = available;
  }

  private void setSelectedIndex(byte index)
  {
    // Deselect the previous quest entry in the list.
    UiLayout.getInstance().setAnimated(16, selectedIndex + 2, false);
    selectedIndex = index;
    // Select the newly highlighted quest entry.
    UiLayout.getInstance().setAnimated(16, selectedIndex + 2, true);
  }

  private void setTask(Quest t)
  {
    task = t;
    UiLayout.getInstance().resetCellState(15, 4);

    // Show or hide the action cells according to the quest's state and branch.
    if (task.state == 3)
    {
      UiLayout.getInstance().setHidden(15, 5, false);
      UiLayout.getInstance().setHidden(15, 3, true);
      UiLayout.getInstance().setHidden(15, 2, true);
    }
    else
    {
      if (task.branch == 0 && task.state != 0)
        UiLayout.getInstance().setHidden(15, 5, false);
      if (task.branch == 0)
          UiLayout.getInstance().setHidden(15, 3, true);
      if (task.state != 0)
        UiLayout.getInstance().setHidden(15, 2, true);
    }
  }

  private void openSubTask(int i)
  {
    // Past the last step, leave the step viewer.
    if (i >= subTasks.length)
    {
      resetSubTasks();
      return;
    }
    stepIndex = i;
    // Replace the current task page with a new one for the next sub-task step.
    if (taskView != null)
    {
      taskView.exit();
      taskView = null;
    }
    taskView = new DialoguePage(subTasks[stepIndex].pageMode, subTasks[stepIndex].text, subTasks[stepIndex].layout, subTasks[stepIndex].iconId);
    taskView.initScreen();
  }

  private void resetSubTasks()
  {
    subTasks = null;
    taskView = null;
    // Next step depends on the quest's state:
    //  - 0: show the single-task detail view
    //  - 1: restore the previous screen
    //  - 2: hand the quest to the quest manager
    switch (task.state)
    {
      case 0:
        setTask(task);
        break;
      case 1:
        ScreenManager.getInstance().restorePrevious();
        break;
      case 2:
        QuestManager.submit(task);
        break;
    }
  }

  @Override
  protected final void onEnter()
  {
    // Runs in every mode, so the first list row is highlighted even when the screen opens on a
    // single quest.
    setSelectedIndex((byte) 0);
    // Reset and configure the map layers for the current mode.
    UiLayout.getInstance().resetCell(16, 1);
    UiLayout.getInstance().resetCell(15, 1);
    UiLayout.getInstance().setHidden(15, 2, false);
    UiLayout.getInstance().setHidden(15, 3, false);
    UiLayout.getInstance().setHidden(15, 5, true);
    // If launched directly with a quest, show its detail view immediately.
    if (task != null)
      setTask(task);
  }

  @Override
  protected final void onRender(Renderer renderer)
  {
    // Draw the game map as the background for all modes.
    GameLoop.gameState.renderAll(renderer);
    // Dispatch to the appropriate rendering mode based on current state.
    if (title != null)
    {
      // Reward confirmation mode: show the popup with reward text and title.
      UiLayout.getInstance().drawLayer(renderer, 18);
      if (UiLayout.getInstance().isReady(18, 1))
      {
        UiLayout.getInstance().drawAligned(renderer, "\u4efb\u52a1\u5956\u52b1", 16777215, 18, 3, 33);
        UiLayout.getInstance().drawLabel(renderer, title, 18, 2);
      }
    }
    else if (subTasks != null)
    {
      // Sub-task step detail view: draw the embedded level page.
      taskView.draw(renderer);
    }
    else if (task != null)
    {
      // Single-task detail view: show quest text and action bars.
      UiLayout.getInstance().drawLayer(renderer, 15);
      if (UiLayout.getInstance().isReady(15, 1))
      {
        UiLayout.getInstance().drawLabel(renderer, task.toString(), 15, 4);
      }
    }
    else
    {
      // Task list mode: draw all available quests with status indicators.
      UiLayout.getInstance().drawLayer(renderer, 16);
      if (!UiLayout.getInstance().isReady(16, 1))
        return;
      for (int i = 0; i < tasks.length; ++i)
      {
        Quest q = tasks[i];
        StringBuffer sb = new StringBuffer();
        sb.append(q.title);
        // Append a text suffix indicating the quest's current state.
        switch (q.state)
        {
          case 1:
            sb.append("(\u8fdb\u884c\u4e2d)");
            break;
          case 2:
            sb.append("(\u53ef\u63d0\u4ea4)");
            break;
          default:
            break;
        }
        UiLayout.getInstance().drawAligned(renderer, sb.toString(), 16777215, 16, i + 2, 33);
      }
    }
  }

  /** Switches to reward confirmation mode with the given quest and title. */
  public final void beginTask(Quest t, String rewardTitle)
  {
    task = t;
    title = rewardTitle;
    // Clear the reward popup cell and reset its state for the new quest.
    UiLayout.getInstance().resetCell(18, 1);
    UiLayout.getInstance().resetCellState(18, 2);
  }

  @Override
  public final void onPointerHit(int screenX, int screenY)
  {
    // Dispatch touch input according to the active mode.
    if (title != null)
    {
      // Reward mode: the confirm cell is the only touch target.
      if (Rect2.contains(UiLayout.getInstance().cellRect(18, 1), screenX, screenY))
        KeyState.pressMask(262144);
    }
    else if (task != null)
    {
      // Single-task mode: determine which action bar was tapped.
      if (!Rect2.contains(UiLayout.getInstance().cellRect(15, 2), screenX, screenY) && !Rect2.contains(UiLayout.getInstance().cellRect(15, 5), screenX, screenY))
      {
        if (Rect2.contains(UiLayout.getInstance().cellRect(15, 3), screenX, screenY))
          KeyState.pressMask(131072);
      }
      else
        KeyState.pressMask(262144);
    }
  }

  @Override
  protected final void onExit()
  {
    // Deselect any highlighted quest entry when leaving the list.
    if (taskGroup != null)
      for (int i = 0; i < taskGroup.count; ++i)
        UiLayout.getInstance().setAnimated(16, i + 2, false);
  }

  @Override
  protected final void onUpdate()
  {
    // Process keyboard input based on the active mode.
    if (title != null)
    {
      // Reward mode: confirm grants rewards and returns; all other keys ignored.
      if (KeyState.isPressed(327680) && UiLayout.getInstance().isReady(18, 1))
      {
        task.grantRewards();
        ScreenManager.getInstance().restorePrevious();
      }
    }
    else if (subTasks != null)
    {
      // Sub-task step mode: advance to the next step when the page is done.
      if (taskView.update(false))
        openSubTask(stepIndex + 1);
    }
    else if (task != null)
    {
      // Single-task mode: confirm activates and returns, cancel resets and returns.
      if (UiLayout.getInstance().isReady(15, 1))
      {
        if (KeyState.isPressed(327680))
        {
          // Activate the quest if it wasn't started yet.
          if (task.state == 0)
            QuestManager.accept(task);
          ScreenManager.getInstance().restorePrevious();
        }
        else if (KeyState.isPressed(131072) && task.state != 3 && task.branch != 0)
        {
          // Cancel: reset the quest state and return.
          task.resetState();
          ScreenManager.getInstance().restorePrevious();
        }
      }
    }
    else
    {
      // Task list mode: cancel returns, keys 2 and 1 move the selection, confirm opens detail.
      if (KeyState.isPressed(131072))
      {
        ScreenManager.getInstance().restorePrevious();
      }
      else
      {
        // An empty list ignores navigation and confirm. This also keeps the modulo below from
        // dividing by zero.
        if (tasks.length <= 0)
          return;
        // Next entry, wrapping around to the first.
        if (KeyState.isPressed(2))
          setSelectedIndex((byte) ((selectedIndex + 1) % tasks.length));
        // Previous entry, wrapping around to the last.
        else if (KeyState.isPressed(1))
          setSelectedIndex((byte) ((selectedIndex + tasks.length - 1) % tasks.length));
        else if (KeyState.isPressed(327680))
        {
          // Open the detail view for the selected quest.
          task = tasks[selectedIndex];
          int[] tmp = new int[task.steps.length];
          int count = 0;
          for (int i = 0; i < task.steps.length; ++i)
          {
            // Only steps whose type equals the quest's current state are shown.
            if (task.steps[i].type == task.state)
              tmp[count++] = i;
          }
          // subTasks stays null when no step matches, and resetSubTasks then handles the quest at
          // once.
          QuestStep[] steps = null;
          if (count > 0)
          {
            steps = new QuestStep[count];
            for (int i = 0; i < count; ++i)
              steps[i] = task.steps[tmp[i]];
          }
          subTasks = steps;

          // If sub-steps exist for this quest, open the step viewer.
          if (subTasks != null && subTasks.length > 0)
          {
            openSubTask(0);
            return;
          }
          // With no steps, go straight to the action for the quest's state.
          resetSubTasks();
        }
      }
    }
  }
}
