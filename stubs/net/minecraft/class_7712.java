// Stand-in for the game class class_7712 (resource/DataConfiguration): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/DataConfiguration */
public class class_7712 {
    public class_7712() {  }
    public static final class_7712 field_40260 = new class_7712();  // SAFE_MODE
}
