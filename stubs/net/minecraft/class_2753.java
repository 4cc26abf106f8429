// Stand-in for the game class class_2753 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2753 extends class_2754<class_2350> {
    public class_2753() {  }
    public class_2753(String a0) { super(a0); }
}
