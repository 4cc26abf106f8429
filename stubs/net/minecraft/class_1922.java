// Stand-in for the game class class_1922 (world/BlockView): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/BlockView */
public interface class_1922 extends class_5539 {
    default class_3610 method_8316(class_2338 a0) { return method_8320(a0).method_26227(); }  // getFluidState
    /**
     * Every position reads as air unless an implementer overrides this, while the game's interface
     * gives no default here.
     */
    default class_2680 method_8320(class_2338 a0) { return class_2246.field_10124.method_9564(); }  // getBlockState
    default class_2586 method_8321(class_2338 a0) { return new class_2586(); }  // getBlockEntity
    /** raycast: the first block along the segment whose shape (collision for COLLIDER, else outline) is not empty; every shape here is a full cube or nothing. */
    default class_3965 method_17742(class_3959 c) {
        class_243 a = c.method_17750(), b = c.method_17747();
        double dx = b.field_1352 - a.field_1352, dy = b.field_1351 - a.field_1351, dz = b.field_1350 - a.field_1350;
        int x = (int) Math.floor(a.field_1352), y = (int) Math.floor(a.field_1351), z = (int) Math.floor(a.field_1350);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ddx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), ddy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy), ddz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.field_1352 : a.field_1352 - x) * ddx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.field_1351 : a.field_1351 - y) * ddy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.field_1350 : a.field_1350 - z) * ddz;
        double t = 0;
        class_2350 side = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? class_2350.field_11033 : class_2350.field_11036)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? class_2350.field_11039 : class_2350.field_11034) : (dz > 0 ? class_2350.field_11043 : class_2350.field_11035);
        while (true) {
            class_2338 p = new class_2338(x, y, z);
            class_2680 s = method_8320(p);
            if ((c.colliderForHost() ? s.method_26220(this, p) : s.method_26218(this, p)) == class_265.FULL_FOR_HOST)
                return new class_3965(new class_243(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t), side, p, false);
            double next = Math.min(tx, Math.min(ty, tz));
            if (next > 1) break;
            t = next;
            if (next == tx) { x += sx; tx += ddx; side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034; }
            else if (next == ty) { y += sy; ty += ddy; side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036; }
            else { z += sz; tz += ddz; side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035; }
        }
        return class_3965.method_17778(b, side.method_10153(), class_2338.method_49638(b));
    }
    /**
     * This always gives the miss result without visiting any block or calling the hit function,
     * unlike the game, which steps through the blocks between the two points.
     */
    static <T, C> T method_17744(class_243 a, class_243 b, C c, java.util.function.BiFunction<C, class_2338, T> hit, java.util.function.Function<C, T> miss) { return miss.apply(c); }  // raycast
}
