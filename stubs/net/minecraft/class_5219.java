// Stand-in for the game class class_5219 (world/SaveProperties): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/SaveProperties */
public class class_5219 {
    public class_5219() {  }
    public java.lang.String method_150() { return ""; }  // getLevelName
}
