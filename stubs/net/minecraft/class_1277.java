// Stand-in for the game class class_1277 (inventory/SimpleInventory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** inventory/SimpleInventory */
public class class_1277 implements class_1263 {
    /**
     * Does nothing, unlike the game, which loads the list's stacks into slots.
     */
    public void method_7659(class_2499 a0, class_7225.class_7874 a1) { }  // readNbtList
    /**
     * Gives null, unlike the game, which returns the stacks as a list.
     */
    public class_2499 method_7660(class_7225.class_7874 a0) { return null; }  // toNbtList
    private final class_2371<class_1799> stacks;
    public class_1277(int size) { stacks = class_2371.method_10213(size, class_1799.field_8037); }
    public class_1277() { this(0); }
    public int method_5439() { return stacks.size(); }  // size
    public class_1799 method_5438(int i) { return i >= 0 && i < stacks.size() ? stacks.get(i) : class_1799.field_8037; }  // getStack
    public void method_5447(int i, class_1799 s) { stacks.set(i, s); method_5431(); }  // setStack
    public class_2371<class_1799> method_54454() { return stacks; }  // getHeldStacks
    public boolean method_27070(class_1799 s) { for (class_1799 t : stacks) if (t.method_7960() || class_1799.method_31577(t, s) && t.method_7947() < t.method_7914()) return true; return false; }  // canInsert
    public class_1799 method_5491(class_1799 s) { class_1799 rest = s.method_7972(); for (int i = 0; i < stacks.size() && !rest.method_7960(); i++) { class_1799 t = stacks.get(i); if (!t.method_7960() && class_1799.method_31577(t, rest)) { int k = Math.min(rest.method_7947(), Math.min(method_5444(), t.method_7914()) - t.method_7947()); if (k > 0) { t.method_7933(k); rest.method_7934(k); } } } for (int i = 0; i < stacks.size() && !rest.method_7960(); i++) if (stacks.get(i).method_7960()) { stacks.set(i, rest.method_7972()); rest.method_7939(0); } method_5431(); return rest.method_7960() ? class_1799.field_8037 : rest; }  // addStack
    /**
     * Empty here, unlike the game, which notifies its listeners.
     */
    public void method_5431() { }  // markDirty
}
