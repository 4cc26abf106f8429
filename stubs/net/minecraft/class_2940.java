// Stand-in for the game class class_2940 (entity/data/TrackedData): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/TrackedData */
public class class_2940<T> {
    public class_2940() {  }
    private static int next;
    private final int id = next++;
    public int comp_2327() { return id; }  // id
    public class_2941<T> comp_2328() { return null; }  // dataType
}
