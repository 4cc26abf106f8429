// Stand-in for the game class class_1838 (item/ItemUsageContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemUsageContext */
public class class_1838 {
    public class_1838() { handForHost = class_1268.field_5808; stackForHost = class_1799.field_8037; }
    private class_1937 world; private class_1657 player; private class_3965 hit;
    /** Host side: the hand used and the stack in it. */
    final class_1268 handForHost; final class_1799 stackForHost;
    public class_1838(class_1937 w, class_1657 p, class_1268 h, class_1799 s, class_3965 r) { world = w; player = p; handForHost = h; stackForHost = s; hit = r; }
    public class_1838(class_1657 p, class_1268 h, class_3965 r) { this(p.method_37908(), p, h, p.method_5998(h), r); }
    public class_1657 method_8036() { return player; }  // getPlayer
    public class_2338 method_8037() { return hit.method_17777(); }  // getBlockPos
    public class_2350 method_8038() { return hit.method_17780(); }  // getSide
    public class_1937 method_8045() { return world; }  // getWorld
    public class_243 method_17698() { return hit.method_17784(); }  // getHitPos
}
