// Stand-in for the game class class_9279 (component/type/NbtComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/NbtComponent */
public class class_9279 {
    public class_9279() {  }
    public static class_9279 method_57456(class_2487 a0) { return new class_9279(); }  // of
    public class_2487 method_57461() { return new class_2487(); }  // copyNbt
}
