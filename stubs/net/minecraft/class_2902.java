// Stand-in for the game class class_2902 (world/Heightmap): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/Heightmap */
public class class_2902 {
    public class_2902() {  }
    /** world/Heightmap.Type */
    public enum class_2903 {
        field_13194, field_13195, field_13197, field_13202, field_13203;
    }
}
