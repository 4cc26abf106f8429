// Stand-in for the game class class_4140 (entity/ai/brain/MemoryModuleType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/brain/MemoryModuleType */
public class class_4140<U> {
    public class_4140() {  }
    public static final class_4140<?> field_18438 = null;
    public static final class_4140<?> field_18446 = null;
    public static final class_4140<?> field_22355 = null;
    public static final class_4140<?> field_33484 = null;
}
