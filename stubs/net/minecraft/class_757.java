// Stand-in for the game class class_757 (client/render/GameRenderer): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/GameRenderer */
public class class_757 {
    public class_757() {  }
    public class_765 method_22974() { return null; }  // getLightmapTextureManager
    public static class_5944 method_34535() { return null; }  // getRenderTypeLinesProgram
    public static class_5944 method_34542() { return null; }  // getPositionTexProgram
    public static class_5944 method_34543() { return null; }  // getPositionTexColorProgram
    public static class_5944 method_34546() { return null; }  // getParticleProgram
    public void method_57796(float a0) { }  // renderBlur
}
