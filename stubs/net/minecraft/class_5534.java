// Stand-in for the game class class_5534 (entity/ai/FuzzyTargeting): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/FuzzyTargeting */
public class class_5534 {
    public class_5534() {  }
    /**
     * find: tries ten random spots within the given distance sideways and up or down of the mob's block, and gives the
     * first where it can stand (a block below that blocks movement, none that does where its body goes), else null.
     */
    public static class_243 method_31527(class_1314 a0, int a1, int a2) {  // find
        class_5819 r = a0.method_59922();
        class_2338 at = a0.method_24515();
        int body = Math.max(1, (int) Math.ceil(a0.method_17682()));
        for (int i = 0; i < 10; i++) {
            class_2338 p = at.method_10069(r.method_43048(2 * a1 + 1) - a1, r.method_43048(2 * a2 + 1) - a2, r.method_43048(2 * a1 + 1) - a1);
            if (standsForHost(a0.method_37908(), p, body)) return class_243.method_24955(p);
        }
        return null;
    }
    private static boolean standsForHost(class_1937 w, class_2338 p, int body) {
        if (!w.method_8320(p.method_10074()).method_51366()) return false;
        for (int dy = 0; dy < body; dy++) if (w.method_8320(p.method_10086(dy)).method_51366()) return false;
        return true;
    }
}
