// Stand-in for the game class class_2943 (entity/data/TrackedDataHandlerRegistry): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/TrackedDataHandlerRegistry */
public class class_2943 {
    public class_2943() {  }
    public static final class_2941 field_13318 = null;  // NBT_COMPOUND
    public static final class_2941 field_13320 = null;  // FLOAT
    public static final class_2941 field_13323 = null;  // BOOLEAN
    public static final class_2941 field_13327 = null;  // INTEGER
}
