// Stand-in for the game class class_5281 (world/StructureWorldAccess): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/StructureWorldAccess */
public interface class_5281 extends class_5425 {
    default long method_8412() { return 0; }  // getSeed
}
