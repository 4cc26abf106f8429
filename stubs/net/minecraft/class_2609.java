// Stand-in for the game class class_2609 (block/entity/AbstractFurnaceBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/AbstractFurnaceBlockEntity */
public class class_2609 extends class_2586 implements class_1263 {
    public class_2609() {  }
    public static java.util.Map<class_1792, Integer> method_11196() { return new java.util.HashMap<>(); }  // createFuelTimeMap
}
