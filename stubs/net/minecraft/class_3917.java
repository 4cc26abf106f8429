// Stand-in for the game class class_3917 (screen/ScreenHandlerType): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** screen/ScreenHandlerType */
public class class_3917<T extends class_1703> {
    public class_3917() {  }
    public class_3917(class_3917.class_3918<T> a0, class_7699 a1) { factory = a0; }
    private class_3917.class_3918<T> factory;
    /** Host side: a menu of this type as the client builds it (the game's create), from the sync id and the client player's inventory. */
    public T createForHost(int syncId, class_1661 inventory) { return factory == null ? null : factory.create(syncId, inventory); }
    public static final class_3917<?> field_17326 = null;
    /** game type */
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
