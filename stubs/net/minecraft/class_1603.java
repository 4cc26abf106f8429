// Stand-in for the game class class_1603 (entity/ai/RangedAttackMob): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/RangedAttackMob */
public interface class_1603 {
}
