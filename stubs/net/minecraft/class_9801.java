// Stand-in for the game class class_9801 (client/render/BuiltBuffer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/BuiltBuffer */
public class class_9801 {
    public class_9801() {  }
    public class_9801.class_9802 method_60819(class_9799 a0, class_8251 a1) { return null; }  // sortQuads
    /** game type */
    public static class class_9802 {
        public class_9802() {  }
    }
}
