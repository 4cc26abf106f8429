// Stand-in for the game class class_2614 (block/entity/HopperBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/HopperBlockEntity */
public class class_2614 extends class_2586 implements class_1263 {
    public class_2614() {  }
    /** transfer: offers the stack to the target's slots in order, as the game does: an empty slot takes the stack itself, a slot of the same item takes what fits below its max count (the stack shrinks by that); returns what is left. */
    public static class_1799 method_11260(class_1263 a0, class_1263 a1, class_1799 a2, class_2350 a3) {
        for (int i = 0; i < a1.method_5439() && !a2.method_7960(); i++) {
            class_1799 s = a1.method_5438(i);
            if (s.method_7960()) { a1.method_5447(i, a2); a2 = class_1799.field_8037; a1.method_5431(); }
            else if (class_1799.method_31577(s, a2) && s.method_7947() < s.method_7914()) {
                int n = Math.min(a2.method_7947(), s.method_7914() - s.method_7947());
                a2.method_7934(n); s.method_7933(n); a1.method_5431();
            }
        }
        return a2;
    }
}
