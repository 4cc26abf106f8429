// Stand-in for the game class class_6862 (registry/tag/TagKey): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/TagKey */
public class class_6862<T> {
    public class_6862() {  }
    private final java.util.Set<Object> membersForHost = new java.util.HashSet<>();
    /** Host side: a tag with the blocks or items the game's data puts in it (only those the stand-in has). */
    public class_6862(String id, Object... members) { membersForHost.addAll(java.util.List.of(members)); }
    /** Host side: whether the block or item is in this tag. */
    public boolean containsForHost(Object o) { return membersForHost.contains(o); }
}
