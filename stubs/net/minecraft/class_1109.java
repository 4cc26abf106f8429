// Stand-in for the game class class_1109 (client/sound/PositionedSoundInstance): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/sound/PositionedSoundInstance */
public class class_1109 implements class_1113 {
    public class_1109() {  }
    public static class_1109 method_4757(class_3414 a0, float a1, float a2) { return null; }  // master
    public static class_1109 method_47978(class_6880 a0, float a1) { return null; }  // master
}
