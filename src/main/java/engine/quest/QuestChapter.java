/*
 * Reads a chapter as a byte count followed by that many quests, and stores each quest's position
 * in the chapter in its type field.
 */
package engine.quest;

import app.render.StreamReader;

import java.io.IOException;

public final class QuestChapter {
    public byte index;
    public byte count;
    public Quest quests[];

    public final QuestChapter read(final StreamReader streamReader) {
        try {
            this.quests = new Quest[this.count = streamReader.readByte()];
            // Loop indices fit in a byte because the count is itself one signed byte.
            for (byte i = 0; i < this.quests.length; ++i) {
                (this.quests[i] = new Quest().read(streamReader)).type = i;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
