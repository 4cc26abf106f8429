// Stand-in for the game class class_1044 (client/texture/AbstractTexture): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/AbstractTexture */
public class class_1044 {
    public class_1044() {  }
    public void method_4527(boolean a0, boolean a1) { }  // setFilter
    public int method_4624() { return 0; }  // getGlId
}
