/*
 * Nine stat labels indexed by stat positions 0 to 8, read by PlayerState.describe.
 */
package engine.save;

public final class StatNames {

    public static final String[] names = { "最大血量", "最大魔法", "力量", "智力", "敏捷", "幸运", "攻击", "特殊攻击", "防御" };
}
