// Stand-in for the game class class_2371 (util/collection/DefaultedList): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/collection/DefaultedList */
public class class_2371<E> extends java.util.AbstractList<E> {
    private final java.util.List<E> list;
    private class_2371(java.util.List<E> l) { list = l; }
    public static <E> class_2371<E> method_10213(int n, E fill) { return new class_2371<>(new java.util.ArrayList<>(java.util.Collections.nCopies(n, fill))); }  // ofSize
    public static <E> class_2371<E> method_10211() { return new class_2371<>(new java.util.ArrayList<>()); }
    public E get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public E set(int i, E e) { return list.set(i, e); }
    public void add(int i, E e) { list.add(i, e); }
    public E remove(int i) { return list.remove(i); }
}
