// Stand-in for the game class class_1510 (entity/boss/dragon/EnderDragonEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/boss/dragon/EnderDragonEntity */
public class class_1510 extends class_1308 implements class_1569 {
    public class_1510() {  }
    public class_1510(class_1299<? extends class_1510> a0, class_1937 a1) { super(a0, a1); }
}
