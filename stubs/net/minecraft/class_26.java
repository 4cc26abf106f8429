// Stand-in for the game class class_26 (world/PersistentStateManager): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/PersistentStateManager */
public class class_26 {
    private final java.io.File directory;  // the world's data folder
    private final class_7225.class_7874 registries;
    public class_26(java.io.File directory, class_7225.class_7874 registries) { this.directory = directory; this.registries = registries; }
    /** save: each state it holds, its writeNbt under "data" beside the DataVersion (1.21.1's), to the data folder's {@code <name>.dat}, gzip'd NBT. */
    public void method_125() {
        for (var e : states.entrySet()) {
            class_2487 file = new class_2487();
            file.method_10566("data", e.getValue().method_75(new class_2487(), registries));
            file.method_10569("DataVersion", 3955);
            try {
                java.nio.file.Files.createDirectories(directory.toPath());
                class_2507.method_30614(file, directory.toPath().resolve(e.getKey() + ".dat"));
            } catch (java.io.IOException x) { throw new java.io.UncheckedIOException(x); }
        }
    }
    @SuppressWarnings("unchecked") public <T extends class_18> T method_17924(class_18.class_8645<T> t, String id) { return (T) states.computeIfAbsent(id, k -> t.constructor.get()); }  // getOrCreate  // getOrCreate
    private final java.util.Map<String, class_18> states = new java.util.HashMap<>();
}
