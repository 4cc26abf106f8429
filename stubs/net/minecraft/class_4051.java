// Stand-in for the game class class_4051 (entity/ai/TargetPredicate): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/ai/TargetPredicate */
public class class_4051 {
    public class_4051() {  }
}
