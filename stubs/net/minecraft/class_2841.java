// Stand-in for the game class class_2841 (world/chunk/PalettedContainer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/PalettedContainer */
public class class_2841<T> implements class_7522<T> {
    public class_2841() {  }
    public void method_12326(class_2540 a0) { }  // readPacket
    public void method_35321(int x, int y, int z, T v) { }  // set
    public class_2841 method_39957() { return this; }  // copy
}
