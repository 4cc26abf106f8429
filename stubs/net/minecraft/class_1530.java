// Stand-in for the game class class_1530 (entity/decoration/AbstractDecorationEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/decoration/AbstractDecorationEntity */
public class class_1530 extends class_1297 {
    public class_1530() {  }
    public void method_6892(class_2350 a0) { }  // setFacing
}
