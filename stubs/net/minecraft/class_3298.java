// Stand-in for the game class class_3298 (resource/Resource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/Resource */
public class class_3298 {
    public class_3298() {  }
    public java.io.InputStream method_14482() { return null; }  // getInputStream
}
