/*
 * Singleton that owns every quest chapter loaded from one resource and drives quest state changes.
 * load must run before the instance methods, since they read the chapters array it builds. accept
 * moves a quest from 0 to 1, finishQuest moves it to 2, and submit sets 3 and shows the reward
 * screen. Main-line quests (branch 0) are submitted as soon as they complete. onMonsterKilled
 * advances kill counts and then calls completeReady, which finishes every in-progress quest whose
 * conditions now hold.
 */
package engine.quest;

import app.render.StreamReader;
import engine.GameLoop;
import engine.effects2.EffectManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import engine.game.screen.TaskListScreen;

import java.io.IOException;

public final class QuestManager {
    private static QuestManager instance;
    private byte chapterCount;
    private QuestChapter chapters[];
    /**
     * Sum of quest counts over all chapters, recomputed by load.
     */
    private int total;

    private QuestManager() {

    }

    public static QuestManager getInstance() {
        QuestManager questManager;
        if (instance == null) {
            questManager = (instance = new QuestManager());
        }
        else {
            questManager = instance;
        }
        return questManager;
    }

    /**
     * Only a quest in state 0 is accepted. If its conditions already hold, it skips state 1 and
     * the accept message and goes straight to finishQuest.
     */
    public static void accept(final Quest quest) {
        if (quest.state == 0) {
            if (quest.isComplete()) {
                finishQuest(quest);
            }
            else {
                quest.state = 1;
                GameScreen.addMessage("[c:FFFF00]\u63a5\u5230\u4efb\u52a1:[c:FFFFFF]" + quest.getLabel());
            }
        }
    }

    public static void submit(final Quest quest) {
        quest.state = 3;
        // Plays effect 6 at the focused player's position.
        EffectManager.getInstance().addItem(6, 0, GameLoop.gameState.focus.getPosition());
        GameScreen.addMessage("[c:FF00]\u63d0\u4ea4\u4efb\u52a1:[c:FFFFFF]" + quest.getLabel());
        final GameScreen current = ScreenManager.getInstance().getCurrent();
        // Reuses the task-list screen if it is already on top; otherwise it opens a new one with
        // the reward text.
        if (current instanceof TaskListScreen) {
            ((TaskListScreen)current).beginTask(quest, quest.describeRewards());
        }
        else {
            ScreenManager.getInstance().setScreen(new TaskListScreen(quest, quest.describeRewards()));
        }
    }

    /**
     * Branch 0 quests are submitted at once; other quests stay in state 2 with a message until
     * submit is called.
     */
    private static void finishQuest(final Quest quest) {
        quest.state = 2;
        if (quest.branch == 0) {
            submit(quest);
        }
        else {
            GameScreen.addMessage("[c:FF0000]\u5b8c\u6210\u4efb\u52a1:[c:FFFFFF]" + quest.getLabel());
        }
    }

    // 2 if a quest of the chapter awaits submission, 0 if one can be accepted, else -1
    public final byte findReadyIndex(final byte chapter) {
        // The first pass checks for quests waiting for submission, so they take priority over
        // available ones: a chapter with one of each returns 2.
        for (int i = 0; i < this.chapters[chapter].count; i = (byte)(i + 1)) {
            if (this.chapters[chapter].quests[i].state == 2) {
                return 2;
            }
        }
        for (int i = 0; i < this.chapters[chapter].count; i = (byte)(i + 1)) {
            if (this.chapters[chapter].quests[i].state == 0 && this.chapters[chapter].quests[i].isAvailable()) {
                return 0;
            }
        }
        return -1;
    }

    public final Quest getQuest(final int index) {
        return this.getQuestAt(0, index);
    }

    public final Quest getQuestAt(final int chapter, final int index) {
        // Returns null for an out-of-range chapter or index instead of throwing.
        return (chapter >= 0 && chapter < this.chapterCount && index >= 0 && index < this.chapters[chapter].count) ? this.chapters[chapter].quests[index] : null;
    }

    public final void load(final String resource) {
        try {
            final StreamReader streamReader = new StreamReader(resource);
            // The chapter count is one byte; each chapter's index is assigned after it is read,
            // and total accumulates the quest counts.
            this.chapters = new QuestChapter[this.chapterCount = streamReader.readByte()];
            this.total = 0;
            for (int i = 0; i < this.chapterCount; i = (byte)(i + 1)) {
                this.chapters[i] = new QuestChapter().read(streamReader);
                this.chapters[i].index = (byte)i;
                this.total += this.chapters[i].count;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only quests in state 1 are checked, so quests that are not taken or already finished are
     * left unchanged.
     */
    public final void completeReady() {
        for (int i = 0; i < this.chapterCount; i = (byte)(i + 1)) {
            for (int j = 0; j < this.chapters[i].count; j = (byte)(j + 1)) {
                final Quest quest = this.chapters[i].quests[j];
                if (quest.state == 1 && quest.isComplete()) {
                    finishQuest(quest);
                }
            }
        }
    }

    public final void openChapter(final int chapter) {
        // An out-of-range chapter is ignored and no screen opens.
        if (chapter >= 0 && chapter < this.chapterCount) {
            final QuestChapter questChapter = this.chapters[chapter];
            ScreenManager.getInstance().setScreen(new TaskListScreen(questChapter));
        }
    }

    /**
     * Only in-progress quests and their type 0 conditions with a matching target gain progress;
     * progress keeps rising past count, and isComplete accepts any value at or above it.
     */
    public final void onMonsterKilled(final int monsterId) {
        for (int i = 0; i < this.chapterCount; i = (byte)(i + 1)) {
            for (int j = 0; j < this.chapters[i].count; j = (byte)(j + 1)) {
                if (this.chapters[i].quests[j].state == 1) {
                    final Quest quest = this.chapters[i].quests[j];
                    for (int k = 0; k < quest.conditions.length; ++k) {
                        final QuestCondition questCondition = quest.conditions[k];
                        if (questCondition.type == 0 && questCondition.targetId == monsterId) {
                            ++questCondition.progress;
                        }
                    }
                }
            }
        }
        this.completeReady();
    }
}
