// Stand-in for the game class class_1832 (item/ToolMaterial): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ToolMaterial */
public interface class_1832 {
    default float method_8028() { return 0; }  // getAttackDamage
    /** Host side: getMiningSpeedMultiplier, the speed of this material's tools on the blocks they are made for. */
    default float miningSpeedForHost() { return 1; }
    /** Host side: getDurability, the maximum damage of this material's tools. */
    default int durabilityForHost() { return 0; }
}
