// Stand-in for the game class class_5944 (client/gl/ShaderProgram): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/ShaderProgram */
public class class_5944 {
    public class_5944() {  }
    public class_284 field_29482;  // chunkOffset
    public void method_34583(String n, Object o) { }  // addSampler
    public void method_34585() { }  // unbind
    public void method_34586() { }  // bind
    public class_278 method_35785(java.lang.String a0) { return null; }  // getUniformOrDefault
    public void method_60897(class_293.class_5596 a0, org.joml.Matrix4f a1, org.joml.Matrix4f a2, class_1041 a3) { }  // initializeUniforms
}
