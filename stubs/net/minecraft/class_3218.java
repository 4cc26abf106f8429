// Stand-in for the game class class_3218 (server/world/ServerWorld): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/ServerWorld */
public class class_3218 extends class_1937 implements class_5281 {
    public boolean method_14166(class_3222 a0, class_2394 a1, boolean a2, double a3, double a4, double a5, int a6, double a7, double a8, double a9, double a10) { return false; }  // spawnParticles
    public class_3485 method_14183() { return null; }  // getStructureTemplateManager
    public int method_14199(class_2394 a0, double a1, double a2, double a3, int a4, double a5, double a6, double a7, double a8) { return 0; }  // spawnParticles
    private final it.unimi.dsi.fastutil.longs.LongSet forcedForHost = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    public it.unimi.dsi.fastutil.longs.LongSet method_17984() { return forcedForHost; }  // getForcedChunks
    public boolean method_17988(int x, int z, boolean on) { long k = class_1923.method_8331(x, z); return on ? forcedForHost.add(k) : forcedForHost.remove(k); }  // setChunkForced
    public <T extends class_1297> java.util.List<? extends T> method_18198(class_5575<class_1297, T> f, java.util.function.Predicate<? super T> p) { java.util.List<T> l = new java.util.ArrayList<>(); for (class_1297 e : entitiesForHost()) { T t = e.method_31481() ? null : f.method_31796(e); if (t != null && p.test(t)) l.add(t); } return l; }  // getEntitiesByType
    private class_4153 lazy_method_19494;
    public class_4153 method_19494() { if (lazy_method_19494 == null) lazy_method_19494 = new class_4153(); return lazy_method_19494; }  // getPointOfInterestStorage
    public boolean method_19500(class_2338 a0) { return false; }  // isNearOccupiedPointOfInterest
    private class_5138 lazy_method_27056;
    public class_5138 method_27056() { if (lazy_method_27056 == null) lazy_method_27056 = new class_5138(); return lazy_method_27056; }  // getStructureAccessor
    public boolean method_37118(class_2338 a0) { return true; }  // shouldTickEntity: every chunk of the stand-in world is loaded
    public boolean method_39998(class_1923 a0) { return true; }  // shouldTick: every chunk of the stand-in world is loaded
    public class_3215 method_14178() { return (class_3215) method_8398(); }  // getChunkManager
    
    public class_3218(net.minecraft.server.MinecraftServer s) { super(s); }
    public java.util.List<class_3222> method_18456() { java.util.List<class_3222> l = new java.util.ArrayList<>(); for (class_1297 e : entitiesForHost()) if (e instanceof class_3222 p && !p.method_31481()) l.add(p); return l; }
    public Iterable<class_1297> method_27909() { return new java.util.ArrayList<>(entitiesForHost()); }  // iterateEntities
    public class_1297 method_14190(java.util.UUID id) { for (class_1297 e : entitiesForHost()) if (e.method_5667().equals(id)) return e; return null; }  // getEntity
    
    public class_3218() { }
    
    public void method_18765(java.util.function.BooleanSupplier s) { tickTimeForHost(); for (class_1297 e : new java.util.ArrayList<>(entitiesForHost())) if (!e.method_31481()) e.method_5773(); entitiesForHost().removeIf(class_1297::method_31481); for (class_2586 be : new java.util.ArrayList<>(blockEntitiesForHost())) if (be instanceof class_2609 f) f.tickForHost(); }  // tick: entities, then furnaces
    
    private final class_26 persistent = new class_26(server == null ? null : server.method_27050(class_5218.field_24188).resolve("data").toFile(), method_30349());  // the world folder's data
    public class_26 method_17983() { return persistent; }  // getPersistentStateManager
    
    public boolean method_22340(class_2338 p) { return method_8477(p); }  // isChunkLoaded: the server makes every chunk inside the border on demand
    public boolean method_8393(int cx, int cz) { return true; }  // isChunkLoaded: likewise
    public void method_27910(int clear, int rain, boolean raining, boolean thundering) { propertiesForHost.clearTime = clear; propertiesForHost.rainTime = rain; propertiesForHost.rain = raining; propertiesForHost.thunder = thundering; }  // setWeather
    public void method_29199(long t) { timeOfDay = t; }  // setTimeOfDay
    public long seedForHost;  // the seed the world was created with
    public long method_8412() { return seedForHost; }  // getSeed
}
