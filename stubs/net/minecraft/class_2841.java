// Stand-in for the game class class_2841 (world/chunk/PalettedContainer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/PalettedContainer */
public class class_2841<T> implements class_7522<T> {
    private final Object[] values = new Object[4096];
    private T fill;
    public class_2841() {  }
    /** Host side: a container whose unset cells read as the given value. */
    public class_2841(T fill) { this.fill = fill; }
    public void method_12326(class_2540 a0) { }  // readPacket
    public void method_35321(int x, int y, int z, T v) { values[(y << 8) | (z << 4) | x] = v instanceof class_2680 s && s.method_26215() ? null : v; }  // set (air is kept unset)
    @SuppressWarnings("unchecked") public T method_12321(int x, int y, int z) { Object v = values[(y << 8) | (z << 4) | x]; return v != null ? (T) v : fill; }  // get
    public class_2841<T> method_39957() { class_2841<T> c = new class_2841<>(fill); System.arraycopy(values, 0, c.values, 0, values.length); return c; }  // copy
    public class_2841<T> method_44350() { return method_39957(); }  // slice
    /** Host side: whether any cell was set to something. */
    public boolean anyForHost() { for (Object v : values) if (v != null) return true; return false; }
}
