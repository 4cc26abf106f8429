// Stand-in for the game class class_1295 (entity/AreaEffectCloudEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/AreaEffectCloudEntity */
public class class_1295 extends class_1297 {
    public class_1295() {  }
    public class_1295(class_1299<? extends class_1295> a0, class_1937 a1) { super(a0, a1); }
}
