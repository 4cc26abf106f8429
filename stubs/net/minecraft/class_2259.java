// Stand-in for the game class class_2259 (command/argument/BlockArgumentParser): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/argument/BlockArgumentParser */
public class class_2259 {
    public class_2259() {  }
    public static java.lang.String method_9685(class_2680 a0) { return ""; }  // stringifyBlockState
    public static class_2259.class_7211 method_41957(class_7225<class_2248> r, String s, boolean nbt) throws com.mojang.brigadier.exceptions.CommandSyntaxException { return new class_2259.class_7211(); }  // block  // block
    /** game type */
    public static class class_7211 {
        public class_7211() {  }
        public class_2680 comp_622() { return null; }  // blockState
    }
}
