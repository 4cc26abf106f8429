// Stand-in for the game class class_2495 (nbt/NbtIntArray): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtIntArray */
public class class_2495 implements class_2520 {
    private final int[] v;
    public class_2495(int[] v) { this.v = v.clone(); }
    public int[] method_10588() { return v; }
    public byte method_10711() { return 11; }
}
