// Stand-in for the game class class_4102 (entity/ai/brain/EntityLookTarget): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/brain/EntityLookTarget */
public class class_4102 implements class_4115 {
    public class_4102() {  }
    public class_4102(class_1297 a0, boolean a1) {  }
}
