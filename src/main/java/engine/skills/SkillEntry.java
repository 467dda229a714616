/*
 * Reads one skill record from a stream: kind, index, cost and range, then a byte count of
 * SkillEffect requirements, each linked back to this entry.
 */
package engine.skills;

import app.render.StreamReader;

public final class SkillEntry {

    public byte kind;

    public short index;

    public int cost;
    
    public int range;

    public SkillEffect[] effects;
    
    public final SkillEntry read(StreamReader reader) {
    
        try {
    
            kind = reader.readByte();
            index = reader.readShort();
            cost = reader.readInt();
            range = reader.readInt();
    
            byte count = reader.readByte();
    
            // The effects array is sized by the count byte, and each effect consumes its own five
            // bytes in sequence.
            effects = new SkillEffect[count];
    
            for (int i = 0; i < count; i++)
                effects[i] = new SkillEffect(this).read(reader);
    
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    
        return this;
    }
}
