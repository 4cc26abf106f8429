// Stand-in for the game class class_1330 (entity/ai/control/BodyControl): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/control/BodyControl */
public class class_1330 {
    public class_1330() {  }
    public class_1330(class_1308 a0) {  }
    public void method_6224() { }  // tick
}
