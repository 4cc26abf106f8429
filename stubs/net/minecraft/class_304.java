// Stand-in for the game class class_304 (client/option/KeyBinding): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/option/KeyBinding */
public class class_304 {
    public boolean method_1417(int key, int scan) { return field_1655 != null && field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == key; }  // matchesKey
    public java.lang.String method_1428() { return field_1655.translationKeyForHost(); }  // getBoundKeyTranslationKey
    public class_3675.class_306 field_1655;  // boundKey
    private String name; private boolean pressed; private int times;
    private static final java.util.List<class_304> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();
    public class_304(String name, class_3675.class_307 type, int code, String category) { this.name = name; field_1655 = new class_3675.class_306(type, code); ALL.add(this); }
    /** Host side: the key with this code goes down in game (no screen open): each binding bound to it counts a press. */
    public static void tapForHost(int code) { for (class_304 k : ALL) if (k.field_1655.method_1444() == code) k.times++; }
    public class_304() { }
    /** Host side: a key-bind text as the client shows it: the name of the key bound to the binding with this name, else the name read as a translatable text. */
    static String keybindTextForHost(String name) {
        for (class_304 k : ALL) if (name.equals(k.name)) return k.field_1655.nameForHost();
        return class_5250.translatedForHost(name);
    }
    public boolean method_1434() { return pressed; }  // isPressed
    public boolean method_1436() { if (times == 0) return false; times--; return true; }  // wasPressed
    public void method_23481(boolean p) { pressed = p; if (p) times++; }  // setPressed
}
