// Stand-in for the game class class_1413 (entity/mob/MobVisibilityCache): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/MobVisibilityCache */
public class class_1413 {
    public class_1413() {  }
    public boolean method_6369(class_1297 a0) { return false; }  // canSee
}
