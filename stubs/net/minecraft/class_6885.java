// Stand-in for the game class class_6885 (registry/entry/RegistryEntryList): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** registry/entry/RegistryEntryList */
public interface class_6885<T> extends Iterable<class_6880<T>> {
    /** registry/entry/RegistryEntryList.Named */
    public static class class_6888<T> implements class_6885<T> {
        public class_6888() {  }
        public java.util.Iterator<class_6880<T>> iterator() { return java.util.Collections.emptyIterator(); }
    }
}
