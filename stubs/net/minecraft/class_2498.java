// Stand-in for the game class class_2498 (sound/BlockSoundGroup): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** sound/BlockSoundGroup */
public class class_2498 {
    public class_2498() {  }
    public class_3414 method_10596() { return null; }  // getHitSound
    public float method_10597() { return 0; }  // getVolume
    public class_3414 method_10598() { return null; }  // getPlaceSound
    public float method_10599() { return 0; }  // getPitch
}
