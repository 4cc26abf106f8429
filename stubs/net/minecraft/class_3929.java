// Stand-in for the game class class_3929 (client/gui/screen/ingame/HandledScreens): only what the mod calls, for compiling and running without the game.
// It keeps each menu type's screen factory; when the server opens a menu for the player of this process's client, the
// client builds its own menu from the type and opens the factory's screen with it, as the game's open-screen packet does.
package net.minecraft;

/** client/gui/screen/ingame/HandledScreens */
public class class_3929 {
    public class_3929() {  }
    private static final java.util.Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new java.util.concurrent.ConcurrentHashMap<>();
    public static <M extends class_1703, U extends class_437 & class_3936<M>> void method_17542(class_3917<? extends M> type, class_3929.class_3930<M, U> provider) { PROVIDERS.put(type, provider); }  // register
    /**
     * Host side: the open-screen packet reaching the client: the type's factory builds the client's menu with the sync id
     * and the client player's inventory, it becomes the client player's current menu and its screen opens with the title.
     * A type with no registered screen opens nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openForHost(class_3917<?> type, int syncId, class_2561 title) {
        class_310 client = class_310.method_1551();
        class_3930 provider = type == null ? null : PROVIDERS.get(type);
        if (client == null || client.field_1724 == null || provider == null) return;
        class_1661 inventory = client.field_1724.method_31548();
        class_1703 menu = type.createForHost(syncId, inventory);
        if (menu == null) return;
        class_437 screen = provider.create(menu, inventory, title);
        client.field_1724.field_7512 = menu;
        client.method_1507(screen);
    }
    /** game type */
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
