// Stand-in for the game class class_2583 (text/Style): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/Style */
public class class_2583 {
    public class_2583() {  }
    public class_2583 method_10949(class_2568 a0) { return this; }  // withHoverEvent
    public class_2583 method_10958(class_2558 a0) { return this; }  // withClickEvent
    public class_2583 method_10977(class_124 a0) { return this; }  // withColor
    public class_2583 method_10978(java.lang.Boolean a0) { return this; }  // withItalic
    public static final class_2583 field_24360 = new class_2583();
}
