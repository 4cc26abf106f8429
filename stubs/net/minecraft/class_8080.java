// Stand-in for the game class class_8080 (entity/LimbAnimator): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/LimbAnimator */
public class class_8080 {
    public class_8080() {  }
    public void method_48567(float a0) { }  // setSpeed
    public float method_48570(float a0) { return 0; }  // getSpeed
    public float method_48572(float a0) { return 0; }  // getPos
}
