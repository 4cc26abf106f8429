// Stand-in for the game class class_1831 (item/ToolItem): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ToolItem */
public class class_1831 extends class_1792 {
    public class_1831() {  }
    private class_1832 materialForHost;
    /** Host side: a tool of this material. */
    public class_1831(class_1832 m) { materialForHost = m; }
    public class_1832 method_8022() { return materialForHost; }  // getMaterial
}
