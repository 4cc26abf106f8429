// Stand-in for the game class class_2321 (command/suggestion/SuggestionProviders): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/suggestion/SuggestionProviders */
public class class_2321 {
    public class_2321() {  }
    public static final com.mojang.brigadier.suggestion.SuggestionProvider<class_2168> field_10935 = (c, b) -> b.buildFuture();  // SUMMONABLE_ENTITIES
}
