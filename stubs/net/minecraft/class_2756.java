// Stand-in for the game class class_2756 (block/enums/DoubleBlockHalf): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/DoubleBlockHalf */
public enum class_2756 implements class_3542 {
    field_12607, field_12609;
    public String method_15434() { return new String[]{"lower","upper"}[ordinal()]; }  // asString
}
