/*
 * One requirement attached to a SkillEntry, read from a stream as a kind byte, a parameter and a
 * target amount. toString renders the requirement's name with a progress figure computed live from
 * the focus's deck. Kind 0 measures an item count and kind 1 measures the entry total for a kind.
 */
package engine.skills;

import app.render.StreamReader;

public final class SkillEffect {

    /**
     * Selects both the evaluate branch and the name table used by toString.
     */
    byte kind;

    /**
     * An item id for kind 0 or a kind index for kind 1.
     */
    short param;

    short amount;

    final SkillEntry owner;

    public SkillEffect(SkillEntry owner) {
        this.owner = owner;
    }
    
    /**
     * Any kind other than 0 or 1 yields 0.
     */
    private int evaluate() {
    
        int result = 0;
    
        switch (this.kind) {
    
        case 0:
            result = engine.GameLoop.gameState.focus.deck.getCount(param);
            break;
    
        case 1:
            result = engine.GameLoop.gameState.focus.deck.getTotal(param);
            break;
        }
    
        return result;
    }
    
    /**
     * Reads five bytes in order: byte, short, short. It returns this so construction and reading
     * chain in one expression, and on an IOException the fields keep their earlier values.
     */
    public final SkillEffect read(StreamReader reader) {
    
        try {
            kind = reader.readByte();
            param = reader.readShort();
            amount = reader.readShort();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    
        return this;
    }
    
    @Override
    public final String toString() {
    
        StringBuffer buffer = new StringBuffer();
    
        buffer.append("[c:7A7A7A]");
    
        switch (kind) {
        case 0:
            buffer.append(engine.map.TileTables.frameNames[param][0]);
            break;
    
        case 1:
            buffer.append(engine.map.TileTables.entryNames[param][0]);
            break;

        default:
            buffer.append((String) null);
            break;
        }
    
        // Green when the requirement is met, red otherwise.
        buffer.append(evaluate() >= amount ? "[c:FF00]" : "[c:FF0000]");
        // With an amount of 5 and a current value of 3, this appends "(3/5)" after the red tag.
        buffer.append('(').append(evaluate()).append('/').append(amount);
        buffer.append(')');
    
        return buffer.toString();
    }

}
