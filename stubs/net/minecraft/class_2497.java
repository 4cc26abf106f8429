// Stand-in for the game class class_2497 (nbt/NbtInt): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtInt */
public class class_2497 implements class_2520 {
    private final int v;
    private class_2497(int v) { this.v = v; }
    public static class_2497 method_23247(int v) { return new class_2497(v); }  // of
    public int method_10701() { return v; }
    public byte method_10711() { return 3; }
    @Override public String toString() { return String.valueOf(v); }
}
