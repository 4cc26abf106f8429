// Stand-in for the game class class_3966 (util/hit/EntityHitResult): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** util/hit/EntityHitResult */
public class class_3966 extends class_239 {
    public class_3966() {  }
    public class_1297 method_17782() { return null; }  // getEntity
}
