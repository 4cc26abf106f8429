// Stand-in for the game class class_1924 (world/EntityView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/EntityView */
public interface class_1924 {
    default java.util.List<class_1297> method_8333(class_1297 except, class_238 b, java.util.function.Predicate<? super class_1297> p) { java.util.List<class_1297> l = new java.util.ArrayList<>(); for (class_1297 e : method_8390(class_1297.class, b, p)) if (e != except) l.add(e); return l; }  // getOtherEntities
    default java.util.List<class_1297> method_8335(class_1297 except, class_238 b) { return method_8333(except, b, e -> true); }  // getOtherEntities
    /**
     * This is always empty here, while the game's interface leaves this to each world.
     */
    default <T extends class_1297> java.util.List<T> method_8390(Class<T> c, class_238 b, java.util.function.Predicate<? super T> p) { return new java.util.ArrayList<>(); }  // getEntitiesByClass
    default class_1657 method_8604(double x, double y, double z, double max, java.util.function.Predicate<class_1297> p) { class_1657 best = null; double bd = max < 0 ? Double.MAX_VALUE : max * max; for (class_1657 pl : method_18456()) { double d = pl.method_5649(x, y, z); if (d < bd && (p == null || p.test(pl))) { bd = d; best = pl; } } return best; }  // getClosestPlayer
    default java.util.List<? extends class_1657> method_18456() { return java.util.List.of(); }  // getPlayers
    /**
     * The last argument is ignored, so creative players stay in even where the game would leave
     * them out; only spectators are skipped.
     */
    default class_1657 method_18459(double a0, double a1, double a2, double a3, boolean a4) { return method_8604(a0, a1, a2, a3, pl -> !pl.method_7325()); }  // getClosestPlayer (spectators left out)
    /**
     * The null predicate keeps spectators, which the game's version leaves out.
     */
    default class_1657 method_18460(class_1297 a0, double a1) { return method_8604(a0.method_23317(), a0.method_23318(), a0.method_23321(), a1, null); }  // getClosestPlayer: the nearest within range of the entity
    default class_1657 method_18463(class_4051 a0, class_1309 a1, double a2, double a3, double a4) { class_1657 best = null; double bd = Double.MAX_VALUE; for (class_1657 p : method_18456()) { double d = p.method_5649(a2, a3, a4); if (d < bd && (a0 == null || a0.method_18419(a1, p))) { bd = d; best = p; } } return best; }  // getClosestPlayer
    default <T extends class_1297> java.util.List<T> method_18467(Class<T> c, class_238 b) { return method_8390(c, b, e -> true); }  // getNonSpectatingEntities
    default <T extends class_1309> T method_18468(java.util.List<? extends T> l, class_4051 p, class_1309 e, double x, double y, double z) { T best = null; double bd = Double.MAX_VALUE; for (T t : l) { double d = t.method_5649(x, y, z); if (d < bd && (p == null || p.method_18419(e, t))) { bd = d; best = t; } } return best; }  // getClosestEntity
    default class_1657 method_18470(java.util.UUID a0) { for (class_1657 p : method_18456()) if (p.method_5667().equals(a0)) return p; return null; }  // getPlayerByUuid: among the players
}
