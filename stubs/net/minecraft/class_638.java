// Stand-in for the game class class_638 (client/world/ClientWorld): only what the mod calls, for compiling and running without the game.
// As in a single-player game, the client's world shows the world the server runs: it is made over that world and
// shares its blocks and entities (see class_1937's sharing constructor).
package net.minecraft;

/** client/world/ClientWorld */
public class class_638 extends class_1937 {
    public class_638(class_1937 shown) { super(shown); field_9236 = true; }  // isClient
    public Iterable<class_1297> method_18112() { return new java.util.ArrayList<>(entitiesForHost()); }  // getEntities
}
