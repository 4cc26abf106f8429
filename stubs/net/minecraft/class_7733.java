// Stand-in for the game class class_7733 (command/argument/RegistryEntryReferenceArgumentType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/argument/RegistryEntryReferenceArgumentType */
public class class_7733<T> implements com.mojang.brigadier.arguments.ArgumentType<class_6880.class_6883<T>> {
    public class_7733() {  }
    public static class_7733 method_45603(class_7157 a0, class_5321 a1) { return new class_7733<>(); }  // registryEntry (entity types, the one registry the mod reads this way)
    public static class_6880.class_6883<class_1299<?>> method_45610(com.mojang.brigadier.context.CommandContext<class_2168> c, String n) { return c.getArgument(n, class_6880.class_6883.class); }  // getSummonableEntityType
    @SuppressWarnings("unchecked")
    public class_6880.class_6883<T> parse(String word) throws com.mojang.brigadier.exceptions.CommandSyntaxException { return (class_6880.class_6883<T>) class_1299.method_5898(word).map(t -> new class_6880.class_6883<>(t)).orElseThrow(() -> new com.mojang.brigadier.exceptions.CommandSyntaxException("Can't find element '" + word + "' of type 'minecraft:entity_type'")); }
}
