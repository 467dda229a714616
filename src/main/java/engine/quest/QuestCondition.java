/*
 * Holds one quest requirement or reward entry read from the stream; type decides how targetId and
 * count are interpreted by Quest and which TileTables name array is used for display.
 */
package engine.quest;

import app.render.StreamReader;
import engine.map.TileTables;

import java.io.IOException;

final class QuestCondition {
    byte type;
    short targetId;
    byte param;
    short count;
    short progress;
    final Quest owner;

    QuestCondition(final Quest owner) {
        this.owner = owner;
    }

    final QuestCondition read(final StreamReader streamReader) {
        try {
            this.type = streamReader.readByte();
            this.targetId = streamReader.readShort();
            this.param = streamReader.readByte();
            this.count = streamReader.readShort();
            // progress is not stored in the stream; it counts kills at runtime and is raised by
            // QuestManager.onMonsterKilled.
            this.progress = 0;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return this;
    }

    @Override
    public final String toString() {
        String s;
        // targetId -1 means nothing is shown, which also avoids indexing a name table with -1.
        if (this.targetId == -1) {
            s = "";
        }
        else {
            // Types 0 and 1 get their own prefix labels, and every other type shares the third
            // label.
            final StringBuffer sb = new StringBuffer().append((this.type == 0) ? "\u602a\u7269" : ((this.type == 1) ? "\u7269\u54c1" : "\u88c5\u5907")).append('\uff1a');
            String name;
            switch (this.type) {
                case 0:
                    // Each type uses the first name in the row that targetId selects in its own
                    // table.
                    name = TileTables.spriteNames[this.targetId][0];
                    break;
                case 1:
                    name = TileTables.frameNames[this.targetId][0];
                    break;
                case 2:
                    name = TileTables.entryNames[this.targetId][0];
                    break;
                default:
                    name = null;
                    break;
            }
            s = sb.append(name).toString();
        }
        return s;
    }
}
