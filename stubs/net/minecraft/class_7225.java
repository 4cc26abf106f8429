// Stand-in for the game class class_7225 (registry/RegistryWrapper): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/RegistryWrapper */
public interface class_7225<T> {
    /** registry/RegistryWrapper.Impl */
    public interface class_7226<T> extends class_7225<T> {
    }
    /** registry/RegistryWrapper.WrapperLookup */
    public interface class_7874 {
    }
}
