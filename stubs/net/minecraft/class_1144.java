// Stand-in for the game class class_1144 (client/sound/SoundManager): only what the mod calls, for compiling and running without the game.
// There is no sound device: playing a sound makes none.
package net.minecraft;

/** client/sound/SoundManager */
public class class_1144 {
    public class_1144() {  }
    public void method_4873(class_1113 a0) { }  // play
}
