// Stand-in for the game class class_2499 (nbt/NbtList): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** nbt/NbtList */
public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    public class_2499() {  }
    private final java.util.ArrayList<class_2520> items = new java.util.ArrayList<>();
    public class_2520 get(int i) { return items.get(i); }
    public int size() { return items.size(); }
    public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    /**
     * Unlike the game's list, which throws UnsupportedOperationException when an element's type
     * differs from the list's, this stub accepts any element.
     */
    public void add(int i, class_2520 e) { items.add(i, e); }
    public class_2520 remove(int i) { return items.remove(i); }
    public class_2520 method_10534(int i) { return items.get(i); }
    public int method_10600(int i) { return i < items.size() && items.get(i) instanceof class_2497 n ? n.method_10701() : 0; }  // getInt
    public class_2487 method_10602(int i) { return i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487(); }  // getCompound
    public String method_10608(int i) { return i < items.size() ? items.get(i).method_10714() : ""; }  // getString
    public class_2499 method_10612() { class_2499 l = new class_2499(); for (class_2520 e : items) l.add(e.method_10707()); return l; }  // copy
    public byte method_10711() { return 9; }
}
