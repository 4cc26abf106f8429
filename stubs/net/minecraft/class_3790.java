// Stand-in for the game class class_3790 (structure/PoolStructurePiece): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** structure/PoolStructurePiece */
public class class_3790 extends class_3443 {
    public class_3790() {  }
    public class_3784 method_16644() { return null; }  // getPoolElement
}
