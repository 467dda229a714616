/*
 * Holds one step of a quest: a type, a text and five byte fields, read in a fixed order from the
 * same stream as the quest that owns it and kept with a back-reference to that quest.
 */
package engine.quest;

import app.render.StreamReader;

import java.io.IOException;

public final class QuestStep {
    public byte type;
    public String text;
    public byte param1;
    public byte iconId;
    public byte layout;
    public byte param4;
    public byte pageMode;
    final Quest owner;

    public QuestStep(final Quest owner) {
        this.owner = owner;
    }

    public final QuestStep read(final StreamReader streamReader) {
        try {
            this.type = streamReader.readByte();
            this.text = streamReader.readString();
            this.param1 = streamReader.readByte();
            this.iconId = streamReader.readByte();
            this.layout = streamReader.readByte();
            this.param4 = streamReader.readByte();
            this.pageMode = streamReader.readByte();
        }
        catch (IOException ex) {
            // On an IOException the stack trace is printed and the partly filled step is still
            // returned.
            ex.printStackTrace();
        }
        return this;
    }
}
