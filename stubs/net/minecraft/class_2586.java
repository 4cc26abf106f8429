// Stand-in for the game class class_2586 (block/entity/BlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/BlockEntity */
public class class_2586 {
    public class_2586() {  }
    private class_2338 posForHost;
    public class_2586(class_2338 pos) { posForHost = pos; }
    public void method_5431() { }  // markDirty
    public class_2338 method_11016() { return posForHost; }  // getPos
    public void method_31662(class_1937 a0) { }  // setWorld
    public class_2487 method_38244(class_7225.class_7874 a0) { return new class_2487(); }  // createNbt
}
