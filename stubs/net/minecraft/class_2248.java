// Stand-in for the game class class_2248 (block/Block): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/Block */
public class class_2248 extends class_4970 implements class_1935 {
    public class_2248() {  }
    /** Host side: a game block, kept in the block registry under its id. */
    public class_2248(String id) { ((class_7922.Simple<class_2248>) class_7923.field_41175).put(class_2960.method_12829(id), this); }
    public float method_9499() { return 0; }  // getSlipperiness
    public static int method_9507(class_2680 a0) { return 0; }  // getRawIdFromState
    public static class_2680 method_9510(class_2680 a0, class_1936 a1, class_2338 a2) { return a0; }  // postProcessState: no shapes joined to neighbours here, the state stays
    public class_5250 method_9518() { return class_2561.method_43473(); }  // getName
    public static class_2680 method_9531(int a0) { return class_2246.field_10124.method_9564(); }  // getStateFromRawId
    public static void method_9577(class_1937 a0, class_2338 a1, class_1799 a2) { }  // dropStack
    public static java.util.List<class_1799> method_9609(class_2680 s, class_3218 w, class_2338 p, class_2586 be, class_1297 e, class_1799 tool) { return new java.util.ArrayList<>(); }  // getDroppedStacks
    public static boolean method_9614(class_265 a0) { return false; }  // isShapeFullCube
    private final class_2680 defaultState = new class_2680(this);
    public class_2680 method_9564() { return defaultState; }  // getDefaultState
    public class_1792 method_8389() { return class_1792.forBlockForHost(this); }  // asItem
}
