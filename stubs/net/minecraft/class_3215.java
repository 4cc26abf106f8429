// Stand-in for the game class class_3215 (server/world/ServerChunkManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/world/ServerChunkManager */
public class class_3215 extends class_2802 {
    private class_2794 lazy_method_12129;
    public class_2794 method_12129() { if (lazy_method_12129 == null) lazy_method_12129 = new class_2794(); return lazy_method_12129; }  // getChunkGenerator
    /** Host side: gives the world its generator (the start's flat one). */
    public void generatorForHost(class_2794 g) { lazy_method_12129 = g; }
    /** Host side: a chunk ticket as added: its type, chunk, radius and argument. */
    public record TicketForHost(class_3230<?> type, class_1923 pos, int radius, Object argument) { }
    /** Host side: the tickets held now, in the order added. */
    public final java.util.List<TicketForHost> ticketsForHost = new java.util.ArrayList<>();
    public <T> void method_17297(class_3230<T> t, class_1923 p, int r, T a) { ticketsForHost.add(new TicketForHost(t, p, r, a)); }  // addTicket
    public <T> void method_17300(class_3230<T> t, class_1923 p, int r, T a) { ticketsForHost.remove(new TicketForHost(t, p, r, a)); }  // removeTicket
    public void method_18754(class_1297 a0, class_2596 a1) { }  // sendToOtherNearbyPlayers
    public class_7138 method_41248() { return null; }  // getNoiseConfig
    public class_3215(class_1937 w) { super(w); }
    public class_3215() { }
}
