// Stand-in for the game class class_2745 (block/enums/ChestType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/enums/ChestType */
public enum class_2745 implements class_3542 {
    field_12569, field_12574;
    public String method_15434() { return new String[]{"single","left"}[ordinal()]; }  // asString
}
