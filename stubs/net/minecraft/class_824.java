// Stand-in for the game class class_824 (client/render/block/entity/BlockEntityRenderDispatcher): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/render/block/entity/BlockEntityRenderDispatcher */
public class class_824 {
    public class_824() {  }
    public class_827 method_3550(class_2586 a0) { return null; }  // get
}
