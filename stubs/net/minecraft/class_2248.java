// Stand-in for the game class class_2248 (block/Block): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/Block */
public class class_2248 extends class_4970 implements class_1935 {
    public class_2248() {  }
    /** Host side: a game block, kept in the block registry under its id. */
    public class_2248(String id) { idForHost(id); }
    /** Host side: a game block under its id, with the hardness the game gives it. */
    public class_2248(String id, float hardness) { this(id); hardnessForHost(hardness); }
    /** Host side: keeps this block in the block registry under its id. */
    public class_2248 idForHost(String id) { ((class_7922.Simple<class_2248>) class_7923.field_41175).put(class_2960.method_12829(id), this); return this; }
    /** Host side: the block's hardness, as its settings give it in the game (-1: unbreakable). */
    public class_2248 hardnessForHost(float h) { hardness = h; return this; }
    /** Host side: the block drops only to a suitable tool and breaks slower without one, as its settings' requiresTool makes it in the game. */
    public class_2248 requiresToolForHost() { requiresTool = true; return this; }
    public float method_9499() { return 0; }  // getSlipperiness
    public static int method_9507(class_2680 a0) { return 0; }  // getRawIdFromState
    public static class_2680 method_9510(class_2680 a0, class_1936 a1, class_2338 a2) { return a0; }  // postProcessState: no shapes joined to neighbours here, the state stays
    public class_5250 method_9518() { return class_2561.method_43471(class_156.translationKeyForHost("block", class_7923.field_41175.method_10221(this))); }  // getName: block.<namespace>.<path>
    public static class_2680 method_9531(int a0) { return class_2246.field_10124.method_9564(); }  // getStateFromRawId
    /** dropStack: the stack falls as an item entity in the middle of the cell. */
    public static void method_9577(class_1937 a0, class_2338 a1, class_1799 a2) { if (!a2.method_7960()) a0.method_8649(new class_1542(a0, a1.method_10263() + 0.5, a1.method_10264() + 0.25, a1.method_10260() + 0.5, a2)); }  // dropStack
    /** getDroppedStacks: an ore gives its piece (coal, raw iron, lapis, raw gold, redstone, diamond, emerald), stone and cobblestone give cobblestone, deepslate and cobbled deepslate cobbled deepslate, a log itself; other blocks nothing. */
    public static java.util.List<class_1799> method_9609(class_2680 s, class_3218 w, class_2338 p, class_2586 be, class_1297 e, class_1799 tool) {
        java.util.List<class_1799> l = new java.util.ArrayList<>();
        class_1792 piece = s.method_26164(class_3481.field_29193) ? class_1802.field_8713 : s.method_26164(class_3481.field_28988) ? class_1802.field_33400
                : s.method_26164(class_3481.field_28991) ? class_1802.field_8759 : s.method_26164(class_3481.field_23062) ? class_1802.field_33402
                : s.method_26164(class_3481.field_28990) ? class_1802.field_8725 : s.method_26164(class_3481.field_28989) ? class_1802.field_8477
                : s.method_26164(class_3481.field_29194) ? class_1802.field_8687 : s.method_26164(class_3481.field_29822) ? class_1802.field_8831
                : s.method_27852(class_2246.field_10340) || s.method_27852(class_2246.field_10445) ? class_1802.field_20412
                : s.method_27852(class_2246.field_28888) || s.method_27852(class_2246.field_29031) ? class_1802.field_29025
                : s.method_26164(class_3481.field_15475) ? s.method_26204().method_8389() : null;
        if (piece != null) l.add(new class_1799(piece));
        return l;
    }
    public static boolean method_9614(class_265 a0) { java.util.List<class_238> b = a0 == null ? java.util.List.of() : a0.method_1090(); return b.size() == 1 && b.get(0).field_1323 == 0 && b.get(0).field_1322 == 0 && b.get(0).field_1321 == 0 && b.get(0).field_1320 == 1 && b.get(0).field_1325 == 1 && b.get(0).field_1324 == 1; }  // isShapeFullCube: one box, 0 to 1 on every axis
    private final class_2680 defaultState = new class_2680(this);
    public class_2680 method_9564() { return defaultState; }  // getDefaultState
    public class_1792 method_8389() { return class_1792.forBlockForHost(this); }  // asItem
}
