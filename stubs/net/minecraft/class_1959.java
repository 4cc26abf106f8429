// Stand-in for the game class class_1959 (world/biome/Biome): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/biome/Biome */
public class class_1959 {
    public class_1959() {  }
    public int method_8697() { return 0; }  // getSkyColor
    public int method_8713() { return 0; }  // getWaterFogColor
    public class_1959.class_1963 method_48162(class_2338 a0) { return class_1963.field_9382; }  // getPrecipitation: the one biome here is a plain where rain falls (RAIN)
    public boolean method_48163() { return true; }  // hasPrecipitation: the plains have it
    /** world/biome/Biome.Precipitation */
    public enum class_1963 {
        field_9382, field_9383, field_9384;
    }
}
