// Stand-in for the game class class_747 (screen/SimpleNamedScreenHandlerFactory): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/SimpleNamedScreenHandlerFactory */
public class class_747 implements class_3908 {
    private final class_1270 factory;
    private final class_2561 name;
    public class_747(class_1270 f, class_2561 n) { factory = f; name = n; }
    public class_747() { this(null, null); }
    public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) { return factory == null ? null : factory.createMenu(syncId, inventory, player); }
    public class_2561 method_5476() { return name; }
}
