// Stand-in for the game class class_2397 (block/LeavesBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/LeavesBlock */
public class class_2397 extends class_2248 {
    public class_2397() {  }
    private class_2680 leaves;
    /** A new leaf is 7 from a log and not persistent. */
    @Override public class_2680 method_9564() { if (leaves == null) leaves = super.method_9564().method_11657(field_11199, 7).method_11657(field_11200, false); return leaves; }  // getDefaultState
    public static final class_2758 field_11199 = new class_2758("distance");  // DISTANCE
    public static final class_2746 field_11200 = new class_2746("persistent");  // PERSISTENT
}
