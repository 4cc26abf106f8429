// Stand-in for the game class class_2400 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400() {  }
}
