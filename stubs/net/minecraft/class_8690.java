// Stand-in for the game class class_8690 (client/texture/Scaling): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/texture/Scaling */
public interface class_8690 {
    /** client/texture/Scaling.Stretch */
    public static class class_8693 implements class_8690 {
        public class_8693() {  }
    }
}
