// Stand-in for the game class class_3773 (structure/StructurePieceType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** structure/StructurePieceType */
public class class_3773 {
    public class_3773() {  }
    public static final class_3773 field_16959 = new class_3773();  // STRONGHOLD_LIBRARY
}
