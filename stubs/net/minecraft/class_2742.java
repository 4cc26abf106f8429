// Stand-in for the game class class_2742 (block/enums/BedPart): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/BedPart */
public enum class_2742 implements class_3542 {
    field_12557, field_12560;
    public String method_15434() { return new String[]{"foot","head"}[ordinal()]; }  // asString
}
