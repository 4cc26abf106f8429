// Stand-in for the game class class_7764 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_7764 {
    public class_7764() {  }
    public int method_45807() { return 16; }  // getWidth
    public int method_45815() { return 16; }  // getHeight
}
