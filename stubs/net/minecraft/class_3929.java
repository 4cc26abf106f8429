// Stand-in for the game class class_3929 (client/gui/screen/ingame/HandledScreens): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/screen/ingame/HandledScreens */
public class class_3929 {
    public class_3929() {  }
    public static void method_17542(class_3917 a0, class_3929.class_3930 a1) { }  // register
    /** game type */
    public static class class_3930 {
        public class_3930() {  }
    }
}
