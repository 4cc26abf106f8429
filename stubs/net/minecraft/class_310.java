// Stand-in for the game class class_310 (client/MinecraftClient): only what the mod calls, for compiling and running without the game.
// A plain client without rendering: creating one makes it this process's client (getInstance), as the game does;
// it holds the current screen, its player and world, options, a window, a mouse and its sound manager.
package net.minecraft;

/** client/MinecraftClient */
public class class_310 {
    private static class_310 instance;
    public class_310() {
        instance = this;
        field_1690 = new class_315();
        field_1729 = new class_312();
        field_1772 = new class_327();
    }
    private final class_1041 window = new class_1041();
    public class_638 field_1687;  // world
    public class_315 field_1690;  // options
    public static final boolean field_1703 = false;  // IS_SYSTEM_MAC
    public class_329 field_1705;  // inGameHud
    public class_702 field_1713;  // particleManager
    public class_746 field_1724;  // player
    public class_312 field_1729;  // mouse
    public int field_1738;  // currentFps
    public class_437 field_1755;  // currentScreen
    public class_636 field_1761;  // interactionManager
    public class_239 field_1765;  // crosshairTarget
    public java.lang.String field_1770 = "";  // fpsDebugString
    public class_327 field_1772;  // textRenderer
    public class_757 field_1773;  // gameRenderer
    /** The game's resource packs; here the class path holds the mod's own: an id's file is assets/<namespace>/<path>. */
    private final class_3300 resources = new class_3300() {
        @Override public java.util.Optional<class_3298> method_14486(class_2960 id) {  // getResource
            return java.util.Optional.ofNullable(class_310.class.getClassLoader()
                    .getResource("assets/" + id.method_12836() + "/" + id.method_12832())).map(class_3298::new);
        }
    };
    public class_3300 method_1478() { return resources; }  // getResourceManager
    private final class_1144 sounds = new class_1144();
    public class_1144 method_1483() { return sounds; }  // getSoundManager: made once with the client, as the game does
    public void method_1507(class_437 a0) {  // setScreen: the old screen is removed, the new one gets this client and its size, then init
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = a0;
        if (a0 != null) {
            a0.method_49589();
            a0.field_22787 = this;
            a0.field_22793 = field_1772;
            a0.field_22789 = (int) (window.method_4489() / window.method_4495());
            a0.field_22790 = (int) (window.method_4506() / window.method_4495());
            a0.method_25426();
        }
    }
    public void method_1514() { }  // run
    public class_276 method_1522() { return null; }  // getFramebuffer
    public class_1060 method_1531() { return null; }  // getTextureManager
    public class_776 method_1541() { return null; }  // getBlockRenderManager
    public java.util.function.Function<class_2960, class_1058> method_1549(class_2960 id) { return x -> null; }  // getSpriteAtlas
    public static class_310 method_1551() { return instance; }  // getInstance
    public class_898 method_1561() { return null; }  // getEntityRenderDispatcher
    private final class_634 network = new class_634();
    public class_634 method_1562() { return field_1687 == null ? null : network; }  // getNetworkHandler: there while the client is in a world
    public class_1132 method_1576() {  // getServer: the integrated server the client's connection plays on
        class_3222 p = net.fabricmc.fabric.impl.networking.LocalConnection.player;
        return p != null && p.field_13995 instanceof class_1132 s ? s : null;
    }
    public class_32 method_1586() { return null; }  // getLevelStorage
    public class_1041 method_22683() { return window; }  // getWindow
    public class_4599 method_22940() { return null; }  // getBufferBuilders
    public class_824 method_31975() { return null; }  // getBlockEntityRenderDispatcher
    public class_7196 method_41735() { return new class_7196(); }  // createIntegratedServerLoader
    public class_8658 method_52699() { return null; }  // getGuiAtlasManager
    public class_9779 method_60646() { return null; }  // getRenderTickCounter
    public void execute(Runnable r) { r.run(); }
}
