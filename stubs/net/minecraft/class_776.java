// Stand-in for the game class class_776 (client/render/block/BlockRenderManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/block/BlockRenderManager */
public class class_776 {
    public class_776() {  }
    public class_1087 method_3349(class_2680 a0) { return null; }  // getModel
    public class_778 method_3350() { return null; }  // getModelRenderer
    public void method_3352(class_2338 a0, class_1920 a1, class_4588 a2, class_2680 a3, class_3610 a4) { }  // renderFluid
    public void method_3355(class_2680 a0, class_2338 a1, class_1920 a2, class_4587 a3, class_4588 a4, boolean a5, class_5819 a6) { }  // renderBlock
}
