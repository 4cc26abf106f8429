// Stand-in for the game class class_9279 (component/type/NbtComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/NbtComponent */
public class class_9279 {
    public class_9279() { this(new class_2487()); }
    private final class_2487 nbt;
    private class_9279(class_2487 n) { nbt = n; }
    public static class_9279 method_57456(class_2487 a0) { return new class_9279(a0.method_10553()); }  // of: keeps a copy
    public class_2487 method_57461() { return nbt.method_10553(); }  // copyNbt
}
