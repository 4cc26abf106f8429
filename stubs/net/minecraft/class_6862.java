// Stand-in for the game class class_6862 (registry/tag/TagKey): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/tag/TagKey */
public class class_6862<T> {
    public class_6862() {  }
}
