// Stand-in for the game class class_1271 (util/TypedActionResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/TypedActionResult */
public class class_1271<T> {
    private final class_1269 result; private final T value;
    public class_1271(class_1269 r, T v) { result = r; value = v; }
    public class_1271() { this(class_1269.field_5811, null); }
    public class_1269 method_5467() { return result; }  // getResult
    public T method_5466() { return value; }  // getValue
    public static <T> class_1271<T> method_22427(T v) { return new class_1271<>(class_1269.field_5812, v); }  // success
    public static <T> class_1271<T> method_22428(T v) { return new class_1271<>(class_1269.field_21466, v); }  // consume
    public static <T> class_1271<T> method_22430(T v) { return new class_1271<>(class_1269.field_5811, v); }  // pass
    public static <T> class_1271<T> method_22431(T v) { return new class_1271<>(class_1269.field_5814, v); }  // fail
    public static <T> class_1271<T> method_29237(T v, boolean client) { return new class_1271<>(class_1269.field_5812, v); }  // success
}
