// Stand-in for the game class class_7522 (world/chunk/ReadableContainer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ReadableContainer */
public interface class_7522<T> {
    default T method_12321(int x, int y, int z) { return null; }  // get
    default void method_12325(class_2540 a0) { }  // writePacket
    default int method_12327() { return 0; }  // getPacketSize
    default class_2841 method_44350() { return null; }  // slice
}
