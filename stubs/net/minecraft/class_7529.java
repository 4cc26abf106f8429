// Stand-in for the game class class_7529 (client/gui/widget/EditBoxWidget): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/widget/EditBoxWidget */
public class class_7529 extends class_339 {
    public class_7529() {  }
    public class_7529(class_327 a0, int a1, int a2, int a3, int a4, class_2561 a5, class_2561 a6) {  }
    public void method_44400(java.lang.String a0) { }  // setText
    public void method_44402(int a0) { }  // setMaxLength
    public java.lang.String method_44405() { return ""; }  // getText
}
