// Stand-in for the game class class_2940 (entity/data/TrackedData): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/data/TrackedData */
public class class_2940<T> {
    public class_2940() {  }
    public int comp_2327;  // id
    public int comp_2327() { return 0; }  // id
    public class_2941 comp_2328;  // dataType
    public class_2941 comp_2328() { return null; }  // dataType
}
