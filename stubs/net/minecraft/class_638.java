// Stand-in for the game class class_638 (client/world/ClientWorld): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/world/ClientWorld */
public class class_638 extends class_1937 {
    public class_638() { field_9236 = true; }  // isClient
    public Iterable<class_1297> method_18112() { return new java.util.ArrayList<>(entitiesForHost()); }  // getEntities
}
