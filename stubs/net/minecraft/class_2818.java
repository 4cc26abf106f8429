// Stand-in for the game class class_2818 (world/chunk/WorldChunk): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/chunk/WorldChunk */
public class class_2818 extends class_2791 {
    private final class_1937 worldForHost;
    private final class_1923 posForHost;
    public class_2818(class_1937 w, class_1923 p) { worldForHost = w; posForHost = p; }
    public class_2818() { this(null, new class_1923(0, 0)); }
    public class_1937 method_12200() { return worldForHost; }  // getWorld
    public class_1923 method_12004() { return posForHost; }  // getPos
    public class_2680 method_8320(class_2338 p) { return worldForHost == null ? class_2246.field_10124.method_9564() : worldForHost.method_8320(p); }
    public class_2680 method_12010(class_2338 p, class_2680 s, boolean moved) { class_2680 old = method_8320(p); if (worldForHost != null) worldForHost.method_8501(p, s); return old; }  // setBlockState
    public java.util.Map<class_2338, class_2586> method_12214() { return worldForHost == null ? new java.util.HashMap<>() : worldForHost.blockEntitiesForHost(posForHost.field_9181, posForHost.field_9180); }  // getBlockEntities
    /** getSectionArray: the world's blocks of this chunk, one section per 16 blocks of height (null where nothing was ever set). */
    private class_2826[] sectionsRead;
    private int sectionsReadAt = -1;
    public class_2826[] method_12006() {
        if (sectionsRead != null && worldForHost != null && sectionsReadAt == worldForHost.changesForHost) return sectionsRead;
        class_2826[] out = new class_2826[method_31605() >> 4];
        if (worldForHost == null) return out;
        for (int i = 0; i < out.length; i++) {
            class_2841<class_2680> s = worldForHost.sectionForHost(posForHost.field_9181, method_31604(i), posForHost.field_9180, false);
            if (s != null) out[i] = new class_2826(s, new class_2841<>(class_4538.BIOME_FOR_HOST));
        }
        sectionsRead = out;
        sectionsReadAt = worldForHost.changesForHost;
        return out;
    }
    public class_2826 method_38259(int i) { class_2826 s = method_12006()[i]; return s != null ? s : new class_2826(); }  // getSection
    /** sampleHeightmap: the y of the topmost non-air block of the column, or one below the bottom. */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        class_2826[] all = method_12006();
        for (int i = all.length - 1; i >= 0; i--) {
            if (all[i] == null) continue;
            for (int y = 15; y >= 0; y--) if (!all[i].method_12254(x & 15, y, z & 15).method_26215()) return method_31604(i) * 16 + y;
        }
        return method_31607() - 1;
    }
}
