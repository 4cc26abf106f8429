// Stand-in for the game class class_7723 (world/dimension/DimensionOptionsRegistryHolder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/dimension/DimensionOptionsRegistryHolder */
public class class_7723 {
    public class_7723() {  }
}
