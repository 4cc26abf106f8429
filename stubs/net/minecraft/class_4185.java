// Stand-in for the game class class_4185 (client/gui/widget/ButtonWidget): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/gui/widget/ButtonWidget */
public class class_4185 extends class_339 {
    public class_4185() {  }
    public static class_4185.class_7840 method_46430(class_2561 t, class_4185.class_4241 a) { return new class_4185.class_7840(); }  // builder  // builder
    /** client/gui/widget/ButtonWidget.Builder */
    public static class class_7840 {
        public class_7840() {  }
        public class_4185 method_46431() { return new class_4185(); }  // build
        public class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) { return this; }  // dimensions
    }
    /** game type */
    public interface class_4241 {
        void onPress(class_4185 button);
    }
}
