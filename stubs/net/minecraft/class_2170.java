// Stand-in for the game class class_2170 (server/command/CommandManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/command/CommandManager */
public class class_2170 {
    public class_2170() {  }
    public static <T> com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, T> method_9244(String n, com.mojang.brigadier.arguments.ArgumentType<T> t) { return com.mojang.brigadier.builder.RequiredArgumentBuilder.argument(n, t); }  // argument
    public static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> method_9247(String n) { return com.mojang.brigadier.builder.LiteralArgumentBuilder.literal(n); }  // literal
    /** game type */
    public enum class_5364 {
        field_25419, field_25420, field_25421;
    }
}
