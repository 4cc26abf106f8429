// Stand-in for the game class class_5617 (client/render/entity/EntityRendererFactory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/entity/EntityRendererFactory */
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5617.class_5618 ctx);
    /** client/render/entity/EntityRendererFactory.Context */
    public static class class_5618 {
        public class_5618() {  }
        public class_630 method_32167(class_5601 a0) { return null; }  // getPart
        public class_1092 method_48481() { return null; }  // getModelManager
    }
}
