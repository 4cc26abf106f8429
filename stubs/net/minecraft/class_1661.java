// Stand-in for the game class class_1661 (entity/player/PlayerInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/PlayerInventory */
public class class_1661 implements class_1263, class_1275 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);  // main
    public final class_2371<class_1799> armorForHost = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> offHandForHost = class_2371.method_10213(1, class_1799.field_8037);
    public int field_7545;  // selectedSlot
    public class_1657 field_7546;  // player
    public class_1661(class_1657 p) { field_7546 = p; }
    public class_1661() { this(null); }
    public int method_5439() { return 41; }
    public class_1799 method_5438(int i) { return i < 36 ? field_7547.get(i) : i < 40 ? armorForHost.get(i - 36) : offHandForHost.get(0); }
    public void method_5447(int i, class_1799 s) { if (i < 36) field_7547.set(i, s); else if (i < 40) armorForHost.set(i - 36, s); else offHandForHost.set(0, s); }
    public boolean method_7394(class_1799 s) { for (int i = 0; i < 36 && !s.method_7960(); i++) { class_1799 t = field_7547.get(i); if (!t.method_7960() && class_1799.method_31577(t, s) && t.method_7947() < t.method_7914()) { int k = Math.min(s.method_7947(), t.method_7914() - t.method_7947()); t.method_7933(k); s.method_7934(k); } } for (int i = 0; i < 36 && !s.method_7960(); i++) if (field_7547.get(i).method_7960()) { field_7547.set(i, s.method_7972()); s.method_7939(0); } return s.method_7960(); }  // insertStack
    /**
     * Unlike the game, which drops whatever does not fit at the player, this stub only inserts,
     * leaving any remainder in the given stack.
     */
    public void method_7398(class_1799 s) { method_7394(s); }  // offerOrDrop
    public class_1799 method_7391() { return field_7547.get(field_7545); }  // getMainHandStack
}
