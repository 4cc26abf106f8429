// Stand-in for the game class class_290 (client/render/VertexFormats): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/VertexFormats */
public class class_290 {
    public class_290() {  }
    public static final class_293 field_1575 = new class_293();  // POSITION_TEXTURE_COLOR
    public static final class_293 field_1584 = new class_293();  // POSITION_TEXTURE_COLOR_LIGHT
    public static final class_293 field_1585 = new class_293();  // POSITION_TEXTURE
    public static final class_293 field_1590 = new class_293();  // POSITION_COLOR_TEXTURE_LIGHT_NORMAL
    public static final class_293 field_29337 = new class_293();  // LINES
}
