// Stand-in for the game class class_5250 (text/MutableText): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** text/MutableText */
public class class_5250 implements class_2561 {
    private final StringBuilder text = new StringBuilder();
    private class_2583 style = class_2583.field_24360;
    public class_5250(String s) { text.append(s); }
    public class_5250 method_10852(class_2561 t) { text.append(t == null ? "" : t.getString()); return this; }  // append
    public class_5250 method_27693(String s) { text.append(s); return this; }  // append
    public class_5250 method_27692(class_124 f) { return this; }  // formatted
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> f) { style = f.apply(style); return this; }  // styled
    public class_5250 method_10862(class_2583 s) { style = s; return this; }
    public class_2583 method_10866() { return style; }
    public String getString() { return text.toString(); }
    @Override public String toString() { return text.toString(); }
}
