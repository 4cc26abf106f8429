// Stand-in for the game class class_1834 (item/ToolMaterials): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ToolMaterials */
public enum class_1834 implements class_1832 {
    field_8922(2, 0, 59), field_8923(6, 2, 250), field_8927(4, 1, 131), field_8929(12, 0, 32), field_8930(8, 3, 1561), field_22033(9, 4, 2031);  // WOOD, IRON, STONE, GOLD, DIAMOND, NETHERITE
    private final float speedForHost, attackDamage;
    private final int durabilityForHost;
    class_1834(float speed, float attackDamage, int durability) { speedForHost = speed; this.attackDamage = attackDamage; durabilityForHost = durability; }
    @Override public float miningSpeedForHost() { return speedForHost; }
    @Override public int durabilityForHost() { return durabilityForHost; }
    @Override public float method_8028() { return attackDamage; }  // getAttackDamage
}
