// Stand-in for the game class class_8242 (block/entity/SignText): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/SignText */
public class class_8242 {
    public class_8242() {  }
    public class_8242 method_49857(int a0, class_2561 a1) { return this; }  // withMessage
}
