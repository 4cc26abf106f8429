// Stand-in for the game class class_5709 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_5709 implements class_5716 {
    public class_5709() {  }
    public class_5709(class_1297 a0, float a1) {  }
}
