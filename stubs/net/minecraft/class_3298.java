// Stand-in for the game class class_3298 (resource/Resource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** resource/Resource */
public class class_3298 {
    private final java.net.URL file;
    public class_3298(java.net.URL file) { this.file = file; }  // here a pack's file is a class path resource
    public java.io.InputStream method_14482() throws java.io.IOException { return file.openStream(); }  // getInputStream: opened anew each time
}
