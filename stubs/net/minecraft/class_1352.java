// Stand-in for the game class class_1352 (entity/ai/goal/Goal): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/goal/Goal */
public class class_1352 {
    public class_1352() {  }
    public boolean method_6264() { return false; }  // canStart
    public void method_6265(java.util.EnumSet a0) { }  // setControls
    public boolean method_6266() { return method_6264(); }  // shouldContinue: by default, while it could start
    public void method_6268() { }  // tick
    public void method_6269() { }  // start
    public void method_6270() { }  // stop
    public boolean method_38846() { return false; }  // shouldRunEveryTick
    /** entity/ai/goal/Goal.Control */
    public enum class_4134 {
        field_18405, field_18406;
    }
}
