// Stand-in for the game class class_2507 (nbt/NbtIo): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtIo */
public class class_2507 {
    public class_2507() {  }
    public static void method_30614(class_2487 a0, java.nio.file.Path a1) { }  // writeCompressed
}
