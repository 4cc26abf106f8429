// Stand-in for the game class class_2172 (command/CommandSource): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** command/CommandSource */
public interface class_2172 {
    default boolean method_9259(int a0) { return false; }  // hasPermissionLevel
    static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> method_9265(Iterable<String> c, com.mojang.brigadier.suggestion.SuggestionsBuilder b) { for (String s : c) if (s.startsWith(b.getRemaining())) b.suggest(s); return b.buildFuture(); }  // suggestMatching
}
