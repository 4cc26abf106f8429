// Stand-in for the game class class_2568 (text/HoverEvent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/HoverEvent */
public class class_2568 {
    public class_2568() {  }
    public <T> class_2568(class_2568.class_5247<T> a0, T a1) {  }
    /** text/HoverEvent.Action */
    public static class class_5247<T> {
        public class_5247() {  }
        public static final class_2568.class_5247<class_2561> field_24342 = new class_2568.class_5247<>();
    }
}
