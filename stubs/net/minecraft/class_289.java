// Stand-in for the game class class_289 (client/render/Tessellator): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/Tessellator */
public class class_289 {
    public class_289() {  }
    public static class_289 method_1348() { return null; }  // getInstance
    public class_287 method_60827(class_293.class_5596 a0, class_293 a1) { return null; }  // begin
}
