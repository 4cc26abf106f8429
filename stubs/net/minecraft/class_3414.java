// Stand-in for the game class class_3414 (sound/SoundEvent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** sound/SoundEvent */
public class class_3414 implements class_6880<class_3414> {
    public class_3414() {  }
    public class_2960 method_14833() { return null; }  // getId
    public static class_3414 method_47908(class_2960 a0) { return new class_3414(); }  // of
    public class_3414 comp_349() { return this; }
}
