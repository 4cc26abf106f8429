// Stand-in for the game class class_1838 (item/ItemUsageContext): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemUsageContext */
public class class_1838 {
    public class_1838() {  }
    public class_1838(class_1937 a0, class_1657 a1, class_1268 a2, class_1799 a3, class_3965 a4) {  }
    public class_1657 method_8036() { return null; }  // getPlayer
    public class_2338 method_8037() { return null; }  // getBlockPos
    public class_2350 method_8038() { return null; }  // getSide
    public class_1937 method_8045() { return null; }  // getWorld
    public class_243 method_17698() { return null; }  // getHitPos
}
