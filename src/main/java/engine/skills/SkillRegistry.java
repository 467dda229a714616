/*
 * Lazily created single holder for the SkillEntry array, which stays null until a caller assigns
 * the public field.
 */
package engine.skills;

public final class SkillRegistry {

    public SkillEntry[] entries;

    private static SkillRegistry instance;
    
    private SkillRegistry() {
    }

    public static SkillRegistry getInstance() {

        if (instance == null)
            instance = new SkillRegistry();

        return instance;
    }
}
