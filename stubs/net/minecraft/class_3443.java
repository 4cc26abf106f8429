// Stand-in for the game class class_3443 (structure/StructurePiece): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** structure/StructurePiece */
public class class_3443 {
    public class_3443() {  }
    public class_3341 method_14935() { return null; }  // getBoundingBox
    public class_3773 method_16653() { return null; }  // getType
}
