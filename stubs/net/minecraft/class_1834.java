// Stand-in for the game class class_1834 (item/ToolMaterials): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ToolMaterials */
public enum class_1834 implements class_1832 {
    field_8922(2), field_8923(6), field_8927(4), field_8929(12), field_8930(8), field_22033(9);  // WOOD, IRON, STONE, GOLD, DIAMOND, NETHERITE
    private final float speedForHost;
    class_1834(float speed) { speedForHost = speed; }
    @Override public float miningSpeedForHost() { return speedForHost; }
}
