// Stand-in for the game class class_2826 (world/chunk/ChunkSection): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ChunkSection */
public class class_2826 {
    public class_2826() {  }
    public class_2826(class_2841<class_2680> a0, class_7522<class_6880<class_1959>> a1) {  }
    public class_2826(class_2378<class_1959> a0) {  }
    public void method_12253() { }  // calculateCounts
    public class_2680 method_12254(int a0, int a1, int a2) { return class_2246.field_10124.method_9564(); }  // getBlockState
    public class_2680 method_12256(int a0, int a1, int a2, class_2680 a3, boolean a4) { return class_2246.field_10124.method_9564(); }  // setBlockState
    public void method_12257(class_2540 a0) { }  // toPacket
    public void method_12258(class_2540 a0) { }  // readDataPacket
    public int method_12260() { return 0; }  // getPacketSize
    public class_2841 method_12265() { return null; }  // getBlockStateContainer
    public boolean method_19523(java.util.function.Predicate<class_2680> p) { return false; }  // hasAny
    public boolean method_38292() { return false; }  // isEmpty
    public class_6880<class_1959> method_38293(int x, int y, int z) { return null; }  // getBiome  // getBiome
    public class_7522 method_38294() { return null; }  // getBiomeContainer
}
