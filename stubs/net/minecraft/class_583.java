// Stand-in for the game class class_583 (client/render/entity/model/EntityModel): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/model/EntityModel */
public class class_583<T extends class_1297> extends class_3879 {
    public class_583() {  }
    public void method_2816(class_1297 a0, float a1, float a2, float a3) { }  // animateModel
    public void method_2819(class_1297 a0, float a1, float a2, float a3, float a4, float a5) { }  // setAngles
    public void method_17086(T e, float a, float b, float c) { }  // animateModel
    public void method_17087(T e, float a, float b, float c, float d, float f) { }  // setAngles
}
