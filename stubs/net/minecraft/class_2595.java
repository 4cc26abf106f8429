// Stand-in for the game class class_2595 (block/entity/ChestBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/ChestBlockEntity */
public class class_2595 extends class_2586 implements class_8934 {
    public class_2595() {  }
    public class_2595(class_2338 pos) { super(pos); }
    private final class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);
    public int method_5439() { return 27; }  // size
    public class_1799 method_5438(int i) { return items.get(i); }  // getStack
    public void method_5447(int i, class_1799 s) { items.set(i, s); }  // setStack
}
