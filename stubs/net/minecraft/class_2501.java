// Stand-in for the game class class_2501 (nbt/NbtLongArray): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtLongArray */
public class class_2501 implements class_2520 {
    private final long[] v;
    public class_2501(long[] v) { this.v = v.clone(); }
    public long[] method_10615() { return v; }  // getLongArray
    public byte method_10711() { return 12; }
}
