// Stand-in for the game class class_3222 (server/network/ServerPlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/ServerPlayerEntity */
public class class_3222 extends class_1657 {
    public class_3225 field_13974 = new class_3225();  // interactionManager
    public class_3244 field_13987;  // networkHandler
    public net.minecraft.server.MinecraftServer field_13995;  // server  // server
    public boolean method_7336(class_1934 a0) { if (field_13974.modeForHost == a0) return false; field_13974.modeForHost = a0; method_31549().field_7477 = a0 == class_1934.field_9220; method_31549().field_7479 = a0 == class_1934.field_9219 || a0 == class_1934.field_9220 && method_31549().field_7479; return true; }  // changeGameMode: the mode kept in his interaction manager; creative sets creativeMode, the others clear it; spectator sets flying, creative leaves it, the others clear it
    @Override public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }  // isSpectator: in spectator mode
    private class_3442 lazy_method_14248;
    public class_3442 method_14248() { if (lazy_method_14248 == null) lazy_method_14248 = new class_3442(); return lazy_method_14248; }  // getStatHandler
    public void method_14251(class_3218 w, double x, double y, double z, float yaw, float pitch) { if (w != method_37908() && w != null) { class_1937 was = method_37908(); was.entitiesForHost().remove(this); if (was instanceof class_3218 o) net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(this, o); w.method_8649(this); } if (field_13987 != null) field_13987.method_14363(x, y, z, yaw, pitch); else method_5808(x, y, z, yaw, pitch); }  // teleport: unloaded from the old world, loaded in the new; moved as requestTeleport moves him
    public class_2338 method_26280() { return null; }  // getSpawnPointPosition
    public class_5321 method_26281() { return null; }  // getSpawnPointDimension
    public void method_26284(class_5321 a0, class_2338 a1, float a2, boolean a3, boolean a4) { }  // setSpawnPoint
    public class_3222(net.minecraft.server.MinecraftServer s, class_3218 w, com.mojang.authlib.GameProfile p) { super(w, p); field_13995 = s; }
    public class_3218 method_51469() { return (class_3218) method_37908(); }  // getServerWorld
    public class_2168 method_5671() { return new class_2168(this); }  // getCommandSource
    @Override public void method_43496(class_2561 t) { System.out.println(t.getString()); }  // sendMessage: the player's chat
    /** openHandledScreen: as the game's open-screen packet, the client of this process opens the menu type's screen. */
    @Override public java.util.OptionalInt method_17355(class_3908 f) {
        java.util.OptionalInt id = super.method_17355(f);
        if (id.isPresent() && net.fabricmc.fabric.impl.networking.LocalConnection.player == this) class_3929.openForHost(field_7512.typeForHost(), id.getAsInt(), f.method_5476());
        return id;
    }
    /** closeHandledScreen: his menu closes and, as the game's close-screen packet, so does his client's screen. */
    @Override public void method_7346() {
        closedForHost();
        class_310 client = class_310.method_1551();
        if (net.fabricmc.fabric.impl.networking.LocalConnection.player == this && client != null && client.field_1724 != null) client.field_1724.closeScreenForHost();
    }
    /** Host side: what the client's close-screen packet does on the server (the game's onHandledScreenClosed): the menu is told it closed, the player's own is current again. */
    public void closedForHost() { if (field_7512 != null && field_7512 != field_7498) field_7512.method_7595(this); super.method_7346(); }
    
    public class_3222() { }
}
