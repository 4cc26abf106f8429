// Stand-in for the game class class_4597 (client/render/VertexConsumerProvider): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/VertexConsumerProvider */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
    /** client/render/VertexConsumerProvider.Immediate */
    public static class class_4598 implements class_4597 {
        public class_4598() {  }
        public void method_22993() { }  // draw
        public void method_22994(class_1921 a0) { }  // draw
        public class_4588 getBuffer(class_1921 layer) { return new class_287(); }
    }
}
