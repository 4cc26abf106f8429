// Stand-in for the game class class_2688 (state/State): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** state/State */
public class class_2688<O, S> {
    public class_2688() {  }
    public <T extends Comparable<T>> T method_11654(class_2769<T> p) { return null; }  // get
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> p, V v) { return (S) this; }  // with
    public boolean method_28498(class_2769 a0) { return false; }  // contains
}
