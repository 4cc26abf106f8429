// Stand-in for the game class class_2244 (block/BedBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/BedBlock */
public class class_2244 extends class_2383 implements class_2343 {
    public class_2244() {  }
    public class_2244(String id) { super(id); }
    private class_2680 beds;
    /** A new bed stands as its foot, facing north, unoccupied. */
    @Override public class_2680 method_9564() { if (beds == null) beds = super.method_9564().method_11657(field_9967, class_2742.field_12557).method_11657(field_11177, class_2350.field_11043).method_11657(field_9968, false); return beds; }  // getDefaultState
    public static final class_2754<class_2742> field_9967 = new class_2754<>("part");  // PART
    public static final class_2746 field_9968 = new class_2746("occupied");  // OCCUPIED
}
