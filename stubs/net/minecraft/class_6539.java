// Stand-in for the game class class_6539 (world/biome/ColorResolver): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/biome/ColorResolver */
public interface class_6539 {
    int getColor(class_1959 biome, double x, double z);
}
