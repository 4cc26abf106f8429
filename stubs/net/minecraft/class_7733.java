// Stand-in for the game class class_7733 (command/argument/RegistryEntryReferenceArgumentType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/argument/RegistryEntryReferenceArgumentType */
public class class_7733<T> implements com.mojang.brigadier.arguments.ArgumentType<class_6880.class_6883<T>> {
    public class_7733() {  }
    public static class_7733 method_45603(class_7157 a0, class_5321 a1) { return null; }  // registryEntry
    public static class_6880.class_6883<class_1299<?>> method_45610(com.mojang.brigadier.context.CommandContext<class_2168> c, String n) { return c.getArgument(n, class_6880.class_6883.class); }  // getSummonableEntityType
    public class_6880.class_6883<T> parse(String word) { return null; }
}
