// Stand-in for the game class class_2758 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2758 extends class_2769<Integer> {
    public class_2758() {  }
    public class_2758(String a0) { super(a0); }
}
