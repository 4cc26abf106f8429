// Stand-in for the game class class_1922 (world/BlockView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/BlockView */
public interface class_1922 extends class_5539 {
    default class_3610 method_8316(class_2338 a0) { return new class_3610(); }  // getFluidState
    default class_2680 method_8320(class_2338 a0) { return class_2246.field_10124.method_9564(); }  // getBlockState
    default class_2586 method_8321(class_2338 a0) { return new class_2586(); }  // getBlockEntity
    default class_3965 method_17742(class_3959 a0) { return null; }  // raycast
    static <T, C> T method_17744(class_243 a, class_243 b, C c, java.util.function.BiFunction<C, class_2338, T> hit, java.util.function.Function<C, T> miss) { return miss.apply(c); }  // raycast
}
