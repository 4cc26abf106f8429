// Stand-in for the game class class_2363 (block/AbstractFurnaceBlock): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/AbstractFurnaceBlock */
public class class_2363 extends class_2248 implements class_2343 {
    public class_2363() {  }
    public class_2363(String id) { super(id); }
    public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2609(pos); }  // createBlockEntity: a furnace
    public static final class_2753 field_11104 = new class_2753("facing");  // FACING
}
