// Stand-in for the game class class_284 (client/gl/GlUniform): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gl/GlUniform */
public class class_284 extends class_278 {
    public class_284() {  }
    public void method_1300() { }  // upload
}
