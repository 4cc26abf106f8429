// Stand-in for the game class class_1937 (world/World): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/World */
public class class_1937 implements class_1936, AutoCloseable {
    public class_5819 field_9229 = class_5819.method_43049(42L);  // random
    public boolean field_9236;  // isClient
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(new class_5321<class_2378<class_1937>>(), class_2960.method_60656("overworld"));  // OVERWORLD  // OVERWORLD
    public void method_8421(class_1297 a0, byte a1) { }  // sendEntityStatus
    public void method_8427(class_2338 a0, class_2248 a1, int a2, int a3) { }  // addSyncedBlockEvent
    public float method_8430(float a0) { return method_8419() ? 1 : 0; }  // getRainGradient: full while it rains
    private class_1863 lazy_method_8433;
    public class_1863 method_8433() { if (lazy_method_8433 == null) lazy_method_8433 = new class_1863(); return lazy_method_8433; }  // getRecipeManager
    public float method_8442(float a0) { return 0; }  // getSkyAngleRadians
    private class_1928 lazy_method_8450;
    public class_1928 method_8450() { if (lazy_method_8450 == null) lazy_method_8450 = new class_1928(); return lazy_method_8450; }  // getGameRules
    public boolean method_8477(class_2338 p) { return p.method_10264() >= -64 && p.method_10264() < 320 && Math.abs(p.method_10263()) < 30_000_000 && Math.abs(p.method_10260()) < 30_000_000; }  // canSetBlock: inside the height limits and the world border
    public float method_8478(float a0) { return method_8546() ? 1 : 0; }  // getThunderGradient: full while it thunders
    public void method_8496(float a0) { }  // setThunderGradient
    public void method_8517(int a0, class_2338 a1, int a2) { }  // setBlockBreakingInfo
    public void method_8519(float a0) { }  // setRainGradient
    /** hasRain: while it rains, where nothing stands above the spot in its column and the biome's precipitation there is rain. */
    public boolean method_8520(class_2338 p) { return method_8419() && method_8311(p) && method_23753(p).comp_349().method_48162(p) == class_1959.class_1963.field_9382; }
    public class_6880 method_40134() { return dimensionForHost != null ? new class_6880.class_6883<class_2874>(dimensionForHost) : new class_6880.class_6883<>(method_8597()); }  // getDimensionEntry: this world's type (the overworld's has no key)
    private class_5321<class_2874> dimensionForHost;
    /** Host side: makes this world one of the given dimension type (the nether, the end). */
    public void dimensionForHost(class_5321<class_2874> type) { dimensionForHost = type; }
    public class_2338 method_43126() { return new class_2338(0, 64, 0); }  // getSpawnPos: where the start puts the player
    public void method_43128(class_1657 a0, double a1, double a2, double a3, class_3414 a4, class_3419 a5, float a6, float a7) { }  // playSound
    public void method_43129(class_1657 a0, class_1297 a1, class_3414 a2, class_3419 a3, float a4, float a5) { }  // playSoundFromEntity
    public void method_48760(class_1297 a0, class_1282 a1) { }  // sendEntityDamage
    private class_8109 lazy_method_48963;
    public class_8109 method_48963() { if (lazy_method_48963 == null) lazy_method_48963 = new class_8109(); return lazy_method_48963; }  // getDamageSources
    public void method_55116(class_1297 a0, class_3414 a1, class_3419 a2, float a3, float a4) { }  // playSoundFromEntity
    public void close() { }
    public class_6762<class_2248> method_14196() { return new class_6762<class_2248>() { }; }  // getBlockTickScheduler
    public class_6762<class_3611> method_14179() { return new class_6762<class_3611>() { }; }  // getFluidTickScheduler
    
    private java.util.Map<Long, class_2680> blocks = new java.util.HashMap<>();
    private java.util.Map<Long, class_2586> blockEntities = new java.util.HashMap<>();
    /** Host side: a block that provides a block entity gets a new one when it is set; any other block drops it. */
    private void blockEntityForHost(class_2338 p, class_2680 s) {
        class_2248 now = s == null ? null : s.method_26204();
        if (!(now instanceof class_2343 provider)) blockEntities.remove(p.method_10063());
        else if (method_8320(p).method_26204() != now) blockEntities.put(p.method_10063(), provider.method_10123(p.method_10062(), s));
    }
    public class_2586 method_8321(class_2338 p) { return blockEntities.get(p.method_10063()); }  // getBlockEntity
    /** Host side: every block entity of the world. */
    public java.util.Collection<class_2586> blockEntitiesForHost() { return blockEntities.values(); }
    /** Host side: the block entities standing in chunk (cx, cz), by position. */
    public java.util.Map<class_2338, class_2586> blockEntitiesForHost(int cx, int cz) {
        java.util.Map<class_2338, class_2586> m = new java.util.HashMap<>();
        for (var e : blockEntities.entrySet()) { class_2338 p = class_2338.method_10092(e.getKey()); if (p.method_10263() >> 4 == cx && p.method_10260() >> 4 == cz) m.put(p, e.getValue()); }
        return m;
    }
    private java.util.List<class_1297> entities = new java.util.ArrayList<>();
    protected long time, timeOfDay;
    protected net.minecraft.server.MinecraftServer server;
    public class_1937(net.minecraft.server.MinecraftServer s) { server = s; }
    public class_1937() { }
    /** Host side: a world that shows another one, as a client's world shows the server's: the same blocks, block entities, light, chunks and entities, not copies. */
    protected class_1937(class_1937 shown) { blocks = shown.blocks; blockEntities = shown.blockEntities; sections = shown.sections; light = shown.light; chunksForHost = shown.chunksForHost; entities = shown.entities; }
    /** Host side: the entities of this world, in the order they were added. */
    public java.util.List<class_1297> entitiesForHost() { return entities; }
    /** Host side: counts one tick of world time. */
    public void tickTimeForHost() { time++; timeOfDay++; }
    public net.minecraft.server.MinecraftServer method_8503() { return server; }  // getServer
    public class_2680 method_8320(class_2338 p) { return blocks.getOrDefault(p.method_10063(), class_2246.field_10124.method_9564()); }  // getBlockState
    public class_3610 method_8316(class_2338 p) { return method_8320(p).method_26227(); }  // getFluidState
    public boolean method_8501(class_2338 p, class_2680 s) { return method_8652(p, s, 3); }  // setBlockState
    /** Host side: counts block changes, so chunk views can keep what they read until the next one. */
    public int changesForHost;
    public boolean method_8652(class_2338 p, class_2680 s, int flags) { changesForHost++; blockEntityForHost(p, s); if (s == null || s.method_26215()) blocks.remove(p.method_10063()); else blocks.put(p.method_10063(), s); sectionForHost(p.method_10263() >> 4, p.method_10264() >> 4, p.method_10260() >> 4, true).method_35321(p.method_10263() & 15, p.method_10264() & 15, p.method_10260() & 15, s == null || s.method_26215() ? null : s); return true; }  // setBlockState
    public boolean method_8650(class_2338 p, boolean move) { class_2680 s = method_8316(p).method_15759(); boolean changed = !method_8320(p).equals(s); method_8652(p, s, 3 | (move ? 64 : 0)); return changed; }  // removeBlock: the cell turns into its fluid's block (air where none); whether it changed
    /** breakBlock: the block's drops fall as items when asked, then the cell turns to air. */
    public boolean method_8651(class_2338 p, boolean drop, class_1297 by) {
        class_2680 s = method_8320(p);
        if (s.method_26215()) return false;
        if (drop && this instanceof class_3218 w) for (class_1799 st : class_2248.method_9609(s, w, p, null, by, class_1799.field_8037)) class_2248.method_9577(this, p, st);
        if (s.method_26204() instanceof class_2323) {  // a door goes with both halves: the host has no neighbour updates, so its other half follows here
            class_2338 twin = s.method_11654(class_2323.field_10946) == class_2756.field_12607 ? p.method_10084() : p.method_10074();
            class_2680 t = method_8320(twin);
            if (t.method_27852(s.method_26204()) && t.method_11654(class_2323.field_10946) != s.method_11654(class_2323.field_10946)) method_8652(twin, class_2246.field_10124.method_9564(), 3);
        }
        return method_8652(p, class_2246.field_10124.method_9564(), 3);
    }
    private java.util.Map<Long, class_2841<class_2680>> sections = new java.util.HashMap<>();
    /** Host side: the same blocks by 16-cube section (null cells are air), for chunk sections; null where nothing was ever set unless made. */
    public class_2841<class_2680> sectionForHost(int sx, int sy, int sz, boolean make) {
        long k = (((long) sx & 0x3FFFFFL) << 42) | (((long) sz & 0x3FFFFFL) << 20) | ((long) sy & 0xFFFFFL);
        return make ? sections.computeIfAbsent(k, x -> new class_2841<>(class_2246.field_10124.method_9564())) : sections.get(k);
    }
    public boolean method_22347(class_2338 p) { return method_8320(p).method_26215(); }  // isAir
    public int method_8624(class_2902.class_2903 h, int x, int z) { for (int y = method_31600() - 1; y >= method_31607(); y--) if (blocks.containsKey(class_2338.method_10064(x, y, z))) return y + 1; return method_31607(); }  // getTopY: above the highest block of the column, any heightmap
    public boolean method_8311(class_2338 p) { return p.method_10264() >= method_8624(null, p.method_10263(), p.method_10260()); }  // isSkyVisible: nothing above in the column
    private java.util.Map<Long, Integer> light = new java.util.HashMap<>();
    public int method_22339(class_2338 p) { return light.getOrDefault(p.method_10063(), 0); }  // getLightLevel: as the host set it, else dark
    /** Host side: sets the light level kept for one cell. */
    public void lightForHost(class_2338 p, int level) { light.put(p.method_10063(), level); }
    public boolean method_8649(class_1297 e) { e.setWorldForHost(this); entities.add(e); if (this instanceof class_3218 w) { e.method_42147((h, in) -> listeners.add(new Object[] { e, h })); net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, w); } return true; }  // spawnEntity: its game-event listeners join the world, and a server world loads it
    private final java.util.List<Object[]> listeners = new java.util.ArrayList<>();
    /** emitGameEvent: every listener of an entity still in this world whose position is within its range hears it. */
    public void method_43276(class_6880 a0, class_2338 a1, class_5712.class_7397 a2) {
        if (!(this instanceof class_3218 w)) return;
        class_243 at = class_243.method_24953(a1);
        listeners.removeIf(l -> ((class_1297) l[0]).method_31481());
        for (Object[] l : new java.util.ArrayList<>(listeners)) {
            class_5714 h = ((class_5715<?>) l[1]).method_43152();
            java.util.Optional<class_243> p = h.method_32946() == null ? java.util.Optional.empty() : h.method_32946().method_32956(this);
            if (p.isPresent() && p.get().method_1022(at) <= h.method_32948()) h.method_32947(w, a0, a2, at);
        }
    }
    public class_1297 method_8469(int id) { for (class_1297 e : entities) if (e.method_5628() == id) return e; return null; }  // getEntityById
    public <T extends class_1297> java.util.List<T> method_8390(Class<T> c, class_238 b, java.util.function.Predicate<? super T> p) { java.util.List<T> l = new java.util.ArrayList<>(); for (class_1297 e : entities) if (c.isInstance(e) && !e.method_31481() && b.method_994(e.method_5829()) && (p == null || p.test(c.cast(e)))) l.add(c.cast(e)); return l; }  // getEntitiesByClass
    public java.util.List<? extends class_1657> method_18456() { java.util.List<class_1657> l = new java.util.ArrayList<>(); for (class_1297 e : entities) if (e instanceof class_1657 p && !p.method_31481()) l.add(p); return l; }  // getPlayers
    public long method_8510() { return time; }  // getTime
    public long method_8532() { return timeOfDay; }  // getTimeOfDay
    
    private class_5321<class_1937> key = field_25179;
    public class_5321<class_1937> method_27983() { return key; }  // getRegistryKey
    
    private class_3215 chunksForHost = new class_3215(this);
    public class_2802 method_8398() { return chunksForHost; }  // getChunkManager
    public class_2818 method_8497(int cx, int cz) { return chunksForHost.method_21730(cx, cz); }  // getChunk
    public class_2338 method_8598(class_2902.class_2903 h, class_2338 p) { return new class_2338(p.method_10263(), method_8624(h, p.method_10263(), p.method_10260()), p.method_10260()); }  // getTopPosition: above the column's highest block
    
    /** Host side: this world's weather and clock, as the level properties hold them. */
    public static final class PropertiesForHost implements class_5268 {
        public boolean rain, thunder; public int rainTime, clearTime;
        public boolean method_156() { return rain; }
        public boolean method_203() { return thunder; }
        public int method_190() { return rainTime; }
        public int method_155() { return clearTime; }
        public String method_150() { return "world"; }
    }
    public final PropertiesForHost propertiesForHost = new PropertiesForHost();
    public class_5217 method_8401() { return propertiesForHost; }  // getLevelProperties
    public boolean method_8419() { return propertiesForHost.rain; }  // isRaining
    public boolean method_8546() { return propertiesForHost.thunder; }  // isThundering
    public boolean method_8530() { long t = method_8532() % 24000L; return t < 13000L || t >= 23000L; }  // isDay: the sky is dark from dusk (13000) to before dawn (23000)
    public boolean method_23886() { return !method_8530(); }  // isNight
}
