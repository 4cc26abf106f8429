// Stand-in for the game class class_2826 (world/chunk/ChunkSection): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/ChunkSection */
public class class_2826 {
    private class_2841<class_2680> blocks = new class_2841<>(class_2246.field_10124.method_9564());
    private class_7522<class_6880<class_1959>> biomes = new class_2841<>(class_4538.BIOME_FOR_HOST);
    public class_2826() {  }
    public class_2826(class_2841<class_2680> a0, class_7522<class_6880<class_1959>> a1) { blocks = a0; biomes = a1; }
    public class_2826(class_2378<class_1959> a0) {  }
    public void method_12253() { }  // calculateCounts
    public class_2680 method_12254(int a0, int a1, int a2) { return blocks.method_12321(a0, a1, a2); }  // getBlockState
    public class_2680 method_12256(int a0, int a1, int a2, class_2680 a3, boolean a4) { class_2680 old = method_12254(a0, a1, a2); blocks.method_35321(a0, a1, a2, a3); return old; }  // setBlockState
    public void method_12257(class_2540 a0) { }  // toPacket
    public void method_12258(class_2540 a0) { }  // readDataPacket
    public int method_12260() { return 0; }  // getPacketSize
    public class_2841<class_2680> method_12265() { return blocks; }  // getBlockStateContainer
    public boolean method_19523(java.util.function.Predicate<class_2680> p) { for (int i = 0; i < 4096; i++) if (p.test(blocks.method_12321(i & 15, i >> 8, (i >> 4) & 15))) return true; return false; }  // hasAny
    public boolean method_38292() { return !blocks.anyForHost(); }  // isEmpty (air is kept as an unset cell)
    public class_6880<class_1959> method_38293(int x, int y, int z) { return biomes.method_12321(x, y, z); }  // getBiome
    public class_7522<class_6880<class_1959>> method_38294() { return biomes; }  // getBiomeContainer
}
