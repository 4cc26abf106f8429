// Stand-in for the game class class_1055 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_1055 {
    public class_1055() {  }
    /** client/texture/TextureStitcher.Stitchable */
    public static class class_7769 {
        public class_7769() {  }
        public int method_45807() { return 0; }  // getWidth
        public int method_45815() { return 0; }  // getHeight
    }
}
