// Stand-in for the game class class_2769 (-): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** game type */
public class class_2769<T extends Comparable<T>> {
    private String nameForHost;
    public class_2769(String a0) { nameForHost = a0; }
    public class_2769() { }
    @Override public String toString() { return nameForHost; }  // the property's name, as the game names it in a block state
    /** Host side: name(value), the value as the game writes it in a block state. */
    public String valueNameForHost(Comparable<?> v) { return v instanceof class_3542 n ? n.method_15434() : String.valueOf(v); }
}
