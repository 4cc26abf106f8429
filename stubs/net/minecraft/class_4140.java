// Stand-in for the game class class_4140 (entity/ai/brain/MemoryModuleType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/brain/MemoryModuleType */
public class class_4140<U> {
    public class_4140() {  }
    public static final class_4140<class_4208> field_18438 = new class_4140<>();
    public static final class_4140<class_4115> field_18446 = new class_4140<>();
    public static final class_4140<class_1309> field_22355 = new class_4140<>();
    public static final class_4140<class_243> field_33484 = new class_4140<>();
}
