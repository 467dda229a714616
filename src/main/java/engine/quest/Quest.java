/*
 * Holds one quest as read from a binary stream, along with its runtime state and its checks
 * against the focused player. read fills the fields in a fixed stream order and builds the
 * condition, reward and step objects, each of which points back to this quest. QuestManager moves
 * state from 0 (not taken) to 1 (in progress), 2 (complete) and 3 (submitted). isAvailable and
 * isComplete gate those moves using map variables and the player's deck. grantRewards applies the
 * outcome, and toString builds colour-tagged text for display.
 */
package engine.quest;

import app.render.StreamReader;
import engine.GameLoop;
import engine.save.PlayerData;
import engine.script.MapCodec;
import engine.audio.GameUtil;

import java.io.IOException;

public final class Quest {
    public byte type;
    public byte branch;
    public String title;
    public String description;
    public short minLevel;
    public short areaId;
    public byte areaX;
    public short areaY;
    public byte prevQuestFlag;
    public byte prevQuestId;
    public short lockAreaId;
    public byte lockX;
    public short lockY;
    public QuestCondition conditions[];
    public int expReward;
    public int goldReward;
    public QuestCondition rewards[];
    public QuestStep steps[];
    /**
     * 0 not taken, 1 in progress, 2 complete and waiting for submission, 3 submitted; the values
     * are set by QuestManager and resetState.
     */
    public byte state;

    /**
     * Each condition's name is followed by a live tally: kill progress for type 0, the deck's
     * current count for type 1, and nothing for other types. Example: progress 3 of count 5 gives
     * "(3/5)". Lines are joined by newlines, with no newline after the last one.
     */
    private String describeConditions() {
        final StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < this.conditions.length; ++i) {
            stringBuffer.append(this.conditions[i].toString());
            final QuestCondition condition = this.conditions[i];
            final StringBuffer stringBuffer2 = new StringBuffer();
            switch (condition.type) {
                case 0:
                    stringBuffer2.append("(").append((int) condition.progress).append("/").append((int) condition.count).append(")");
                    break;
                case 1:
                    stringBuffer2.append("(").append(GameLoop.gameState.focus.deck.getCount((int) condition.targetId)).append("/").append((int) condition.count).append(")");
                    break;
            }
            stringBuffer.append(stringBuffer2.toString());
            if (i != this.conditions.length - 1) {
                stringBuffer.append('\n');
            }
        }
        return stringBuffer.toString();
    }

    /**
     * type is not read from the stream; QuestChapter sets it afterwards. If an IOException occurs,
     * the stack trace is printed and the partly filled quest is still returned.
     */
    public final Quest read(final StreamReader streamReader) {
        try {
            this.branch = streamReader.readByte();
            this.title = streamReader.readString();
            this.description = streamReader.readString();
            this.minLevel = streamReader.readShort();
            this.areaId = streamReader.readShort();
            this.areaX = streamReader.readByte();
            this.areaY = streamReader.readShort();
            this.prevQuestFlag = streamReader.readByte();
            this.prevQuestId = streamReader.readByte();
            this.lockAreaId = streamReader.readShort();
            this.lockX = streamReader.readByte();
            this.lockY = streamReader.readShort();
            // Each array length comes from one signed byte, so a quest holds at most 127
            // conditions, rewards or steps.
            this.conditions = new QuestCondition[streamReader.readByte()];
            for (int i = 0; i < this.conditions.length; ++i) {
                this.conditions[i] = new QuestCondition(this).read(streamReader);
            }
            this.expReward = streamReader.readInt();
            this.goldReward = streamReader.readInt();
            this.rewards = new QuestCondition[streamReader.readByte()];
            for (int j = 0; j < this.rewards.length; ++j) {
                this.rewards[j] = new QuestCondition(this).read(streamReader);
            }
            this.steps = new QuestStep[streamReader.readByte()];
            for (int k = 0; k < this.steps.length; ++k) {
                this.steps[k] = new QuestStep(this).read(streamReader);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return this;
    }

    /**
     * A quest already taken (state 1 or 2) stays available and a submitted one (state 3) never is.
     * A quest in state 0 must pass the area gate, the level check and the prerequisite check.
     */
    public final boolean isAvailable() {
        boolean available;
        if (this.state == 3) {
            available = false;
        }
        else if (this.state != 0) {
            available = true;
        }
        else if (this.areaId != -1 && !GameUtil.compare(MapCodec.getVar(this.areaId), this.areaX, this.areaY)) {
            available = false;
        }
        else {
            if (GameLoop.gameState.focus.type >= this.minLevel) {
                // There is no prerequisite if either prevQuestFlag or prevQuestId is -1; otherwise
                // the quest they name must already be submitted (state 3).
                if (this.prevQuestFlag == -1 || this.prevQuestId == -1 || QuestManager.getInstance().getQuestAt(this.prevQuestFlag, this.prevQuestId).state == 3) {
                    return true;
                }
            }
            available = false;
        }
        return available;
    }

    /**
     * Example: one reward of count 2 plus 50 experience gives two lines, the reward's name
     * followed by " x 2", then the experience line; newlines go only between entries that are
     * present.
     */
    public final String describeRewards() {
        final StringBuffer sb = new StringBuffer();
        if (this.rewards.length > 0) {
            for (int i = 0; i < this.rewards.length; ++i) {
                if (i != 0) {
                    sb.append('\n');
                }
                sb.append(this.rewards[i].toString());
                sb.append(" x ").append((int) this.rewards[i].count);
            }
        }
        if (this.expReward > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("\u7ecf\u9a8c+").append(this.expReward);
        }
        if (this.goldReward > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("\u91d1\u94b1+").append(this.goldReward);
        }
        return sb.toString();
    }

    public final String getLabel() {
        // The appended suffix depends only on whether branch is 0.
        return new StringBuffer().append(this.title).append((this.branch == 0) ? "(\u4e3b\u7ebf)" : "(\u652f\u7ebf)").toString();
    }

    /**
     * If the lock gate fails, the result is false whatever the conditions are. Otherwise it stops
     * at the first unmet condition, and a condition of unknown type always counts as unmet.
     */
    public final boolean isComplete() {
        boolean met = false;
        if (this.lockAreaId == -1 || GameUtil.compare(MapCodec.getVar(this.lockAreaId), this.lockX, this.lockY)) {
            for (int i = 0; i < this.conditions.length; ++i) {
                final QuestCondition questCondition = this.conditions[i];
                switch (questCondition.type) {
                    case 0:
                        met = (questCondition.progress >= questCondition.count);
                        break;
                    case 1:
                        met = GameLoop.gameState.focus.deck.hasCount(questCondition.targetId, questCondition.count);
                        break;
                    case 2:
                        met = GameLoop.gameState.focus.deck.hasPending(questCondition.targetId, questCondition.count, questCondition.param);
                        break;
                    default:
                        met = false;
                        break;
                }
                if (!met) {
                    return met;
                }
            }
            // Reached only when every condition passed, so a quest with no conditions is complete
            // as soon as its lock gate passes.
            met = true;
        }
        return met;
    }

    /**
     * Kill progress is reset and type 1 item conditions are taken out of the deck. After that,
     * experience, gold (added to score) and the reward list are applied; reward types other than 1
     * and 2 are skipped.
     */
    public final void grantRewards() {
        for (int i = 0; i < this.conditions.length; ++i) {
            final QuestCondition questCondition = this.conditions[i];
            switch (questCondition.type) {
                case 0:
                    questCondition.progress = 0;
                    break;
                case 1:
                    // Takes away the required count, which isComplete has checked with hasCount;
                    // type 2 conditions take nothing away here.
                    GameLoop.gameState.focus.deck.addCount(questCondition.targetId, -questCondition.count);
                    break;
            }
        }
        if (this.expReward != 0) {
            GameLoop.gameState.focus.addExperience(this.expReward);
        }
        if (this.goldReward != 0) {
            GameLoop.gameState.focus.score += this.goldReward;
        }
        for (int j = 0; j < this.rewards.length; ++j) {
            final QuestCondition questCondition2 = this.rewards[j];
            switch (questCondition2.type) {
                case 1:
                    GameLoop.gameState.focus.deck.addCount(questCondition2.targetId, (int) questCondition2.count);
                    break;
                case 2:
                    // Adds count separate entries, each with stats generated from the target id,
                    // the player's type and the reward's param.
                    for (int k = 0; k < questCondition2.count; ++k) {
                        GameLoop.gameState.focus.deck.addEntry(questCondition2.targetId, PlayerData.generateStats(questCondition2.targetId, GameLoop.gameState.focus.type, (short) questCondition2.param));
                    }
                    break;
            }
        }
    }

    /**
     * Only kill progress is stored on the quest; item and equipment conditions are measured live
     * from the deck, so nothing else needs clearing.
     */
    public final void resetState() {
        this.state = 0;
        for (int i = 0; i < this.conditions.length; ++i) {
            final QuestCondition questCondition = this.conditions[i];
            if (questCondition.type == 0) {
                questCondition.progress = 0;
            }
        }
    }

    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("[c:FF18]\u4efb\u52a1\u540d\u79f0\uff1a").append("[c:FFFFFF]").append(this.getLabel()).append('\n');
        sb.append("[c:FF18]\u4efb\u52a1\u5185\u5bb9\uff1a").append("[c:7D7D7D]").append(this.description).append('\n');
        // The conditions section is shown only when there are conditions; the rewards section
        // always follows.
        if (this.conditions.length > 0) {
            sb.append("[c:FF0000]\u4efb\u52a1\u5b8c\u6210\u6761\u4ef6\uff1a\n").append("[c:BFBFBF]").append(this.describeConditions()).append('\n');
        }
        sb.append("[c:DC7020]\u4efb\u52a1\u5b8c\u6210\u5956\u52b1\uff1a\n").append("[c:BFBFBF]").append(this.describeRewards());
        return sb.toString();
    }
}
