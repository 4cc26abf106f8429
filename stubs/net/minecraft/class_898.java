// Stand-in for the game class class_898 (client/render/entity/EntityRenderDispatcher): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/EntityRenderDispatcher */
public class class_898 {
    public class_898() {  }
    public void method_3948(boolean a0) { }  // setRenderShadows
    public class_897 method_3953(class_1297 a0) { return null; }  // getRenderer
    public void method_3954(class_1297 a0, double a1, double a2, double a3, float a4, float a5, class_4587 a6, class_4597 a7, int a8) { }  // render
    public double method_23168(class_1297 a0) { return 0; }  // getSquaredDistanceToCamera
    public void method_24196(org.joml.Quaternionf a0) { }  // setRotation
    public org.joml.Quaternionf method_24197() { return null; }  // getRotation
}
