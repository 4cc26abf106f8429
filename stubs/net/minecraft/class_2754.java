// Stand-in for the game class class_2754 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
    public class_2754() {  }
    public class_2754(String a0) { super(a0); }
}
