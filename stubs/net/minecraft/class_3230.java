// Stand-in for the game class class_3230 (server/world/ChunkTicketType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/ChunkTicketType */
public class class_3230<T> {
    public class_3230() {  }
    public static class_3230 method_14291(java.lang.String a0, java.util.Comparator a1) { return new class_3230<>(); }  // create
    public static class_3230 method_20628(java.lang.String a0, java.util.Comparator a1, int a2) { return new class_3230<>(); }  // create
}
