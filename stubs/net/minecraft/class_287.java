// Stand-in for the game class class_287 (client/render/BufferBuilder): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/BufferBuilder */
public class class_287 implements class_4588 {
    public class_287() {  }
    public class_287(class_9799 a0, class_293.class_5596 a1, class_293 a2) {  }
    public class_9801 method_60794() { return null; }  // endNullable
    public class_9801 method_60800() { return null; }  // end
}
