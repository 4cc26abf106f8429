// Stand-in for the game class class_2746 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2746 extends class_2769<Boolean> {
    public class_2746() {  }
    public class_2746(String a0) { super(a0); }
}
