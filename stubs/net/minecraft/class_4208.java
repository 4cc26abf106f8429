// Stand-in for the game class class_4208 (util/math/GlobalPos): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/math/GlobalPos */
public class class_4208 {
    public class_4208() {  }
    public static class_4208 method_19443(class_5321 a0, class_2338 a1) { return new class_4208(); }  // create
}
