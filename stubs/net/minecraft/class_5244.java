// Stand-in for the game class class_5244 (screen/ScreenTexts): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/ScreenTexts */
public class class_5244 {
    public class_5244() {  }
    public static final class_2561 field_24334 = null;  // DONE
}
