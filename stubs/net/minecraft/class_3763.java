// Stand-in for the game class class_3763 (entity/raid/RaiderEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/raid/RaiderEntity */
public class class_3763 extends class_1588 {
    public class_3763() {  }
    public class_3763(class_1299<? extends class_3763> a0, class_1937 a1) { super(a0, a1); }
}
