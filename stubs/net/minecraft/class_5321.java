// Stand-in for the game class class_5321 (registry/RegistryKey): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/RegistryKey */
public class class_5321<T> {
    public class_5321() {  }
    public class_2960 method_29177() { return null; }  // getValue
    public static class_5321 method_29179(class_5321 a0, class_2960 a1) { return null; }  // of
}
