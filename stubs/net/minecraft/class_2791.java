// Stand-in for the game class class_2791 (world/chunk/Chunk): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/Chunk */
public class class_2791 implements class_1922, class_2810 {
    public class_2791() {  }
    public int method_12005(class_2902.class_2903 a0, int a1, int a2) { return 0; }  // sampleHeightmap
    public class_2826[] method_12006() { return null; }  // getSectionArray
    public class_2680 method_12010(class_2338 a0, class_2680 a1, boolean a2) { return class_2246.field_10124.method_9564(); }  // setBlockState
    public class_2826 method_38259(int a0) { return new class_2826(); }  // getSection
}
