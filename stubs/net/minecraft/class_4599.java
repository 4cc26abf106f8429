// Stand-in for the game class class_4599 (client/render/BufferBuilderStorage): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/BufferBuilderStorage */
public class class_4599 {
    public class_4599() {  }
    public class_4597.class_4598 method_23000() { return null; }  // getEntityVertexConsumers
}
