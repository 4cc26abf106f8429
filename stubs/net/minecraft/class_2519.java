// Stand-in for the game class class_2519 (nbt/NbtString): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtString */
public class class_2519 implements class_2520 {
    private final String v;
    private class_2519(String v) { this.v = v; }
    public static class_2519 method_23256(String v) { return new class_2519(v); }  // of
    public String method_10714() { return v; }
    public byte method_10711() { return 8; }
    @Override public String toString() { return v; }
}
