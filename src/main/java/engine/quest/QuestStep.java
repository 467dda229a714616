package engine.quest;

import app.render.StreamReader;

import java.io.IOException;

public final class QuestStep {
    public byte type;
    public String text;
    public byte param1;
    public byte param2;
    public byte param3;
    public byte param4;
    public byte param5;
    final Quest owner;

    public QuestStep(final Quest owner) {
        this.owner = owner;
    }

    /**
     * Reads one byte type, one string and five byte parameters, in exactly this order.
     */
    public final QuestStep read(final StreamReader streamReader) {
        try {
            this.type = streamReader.readByte();
            this.text = streamReader.readString();
            this.param1 = streamReader.readByte();
            this.param2 = streamReader.readByte();
            this.param3 = streamReader.readByte();
            this.param4 = streamReader.readByte();
            this.param5 = streamReader.readByte();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return this;
    }
}
