// Stand-in for the game class class_2281 (block/ChestBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/ChestBlock */
public class class_2281 extends class_4739 {
    public class_2281() {  }
    public class_2281(String id) { super(id); }
    public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2595(pos); }  // createBlockEntity: a 27-slot chest
    public static final class_2754<class_2745> field_10770 = class_2741.field_12506;  // CHEST_TYPE: the same property as Properties.CHEST_TYPE
    private class_2680 singleForHost;
    @Override public class_2680 method_9564() { if (singleForHost == null) singleForHost = super.method_9564().method_11657(class_2741.field_12506, class_2745.field_12569); return singleForHost; }  // getDefaultState: a single chest
    public static class_2350 method_9758(class_2680 a0) { return null; }  // getFacing
    public static class_1263 method_17458(class_2281 a0, class_2680 a1, class_1937 a2, class_2338 a3, boolean a4) { return a2.method_8321(a3) instanceof class_1263 c ? c : null; }  // getInventory: the single chest
}
