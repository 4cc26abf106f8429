// Stand-in for the game class class_2323 (block/DoorBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/DoorBlock */
public class class_2323 extends class_2248 {
    public class_2323() {  }
    /** Host side: a door under its id with the game's hardness; byHand as its type gives (wooden doors open by hand, iron ones don't). */
    public class_2323(String id, float hardness, boolean byHand) { super(id, hardness); byHandForHost = byHand; }
    private boolean byHandForHost;
    private class_2680 doors;
    /** A new door stands as its lower half, facing north, shut (its hinge left, as the game's default). */
    @Override public class_2680 method_9564() { if (doors == null) doors = super.method_9564().method_11657(field_10938, class_2350.field_11043).method_11657(field_10945, false).method_11657(field_10946, class_2756.field_12607); return doors; }  // getDefaultState
    public static final class_2753 field_10938 = new class_2753("facing");  // FACING
    public static final class_2746 field_10945 = new class_2746("open");  // OPEN
    public static final class_2754<class_2756> field_10946 = new class_2754<>("half");  // HALF
    /** setOpen: the door opens or shuts; the host has no neighbour updates, so the other half follows here. */
    public void method_10033(class_1297 a0, class_1937 a1, class_2680 a2, class_2338 a3, boolean a4) {  // setOpen
        if (!a2.method_27852(this) || Boolean.valueOf(a4).equals(a2.method_11654(field_10945))) return;
        a1.method_8652(a3, a2.method_11657(field_10945, a4), 10);
        class_2338 twin = a2.method_11654(field_10946) == class_2756.field_12607 ? a3.method_10084() : a3.method_10074();
        class_2680 t = a1.method_8320(twin);
        if (t.method_27852(this)) a1.method_8652(twin, t.method_11657(field_10945, a4), 10);
    }
    public static boolean method_24796(class_2680 a0) { return a0.method_26204() instanceof class_2323 d && d.byHandForHost; }  // canOpenByHand: as the door's type gives
}
