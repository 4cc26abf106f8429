// Stand-in for the game class class_5575 (util/TypeFilter): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/TypeFilter */
public interface class_5575<B, T extends B> {
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> c) { return o -> c.isInstance(o) ? c.cast(o) : null; }  // instanceOf
    /** downcast: the object as T when the filter takes it, else null (what the world filters entities with) */
    T method_31796(B o);
}
