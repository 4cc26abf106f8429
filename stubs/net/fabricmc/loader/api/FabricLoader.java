// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api): the game and config folders, the
// development flag and the mods found as fabric.mod.json files on the class path.
// Game folder: the system property fabric.gameDir, else the working folder; config folder: gameDir/config.
// Development environment: the system property fabric.development=true, as with the real loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().normalize();
    private Map<String, String> versions;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public Optional<ModContainer> getModContainer(String id) {
        String version = mods().get(id);
        if (version == null) return Optional.empty();
        Version friendly = () -> version;
        ModMetadata metadata = () -> friendly;
        ModContainer container = () -> metadata;
        return Optional.of(container);
    }

    /** id → version of every fabric.mod.json on the class path, read once. */
    private synchronized Map<String, String> mods() {
        if (versions == null) {
            Map<String, String> found = new HashMap<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                        found.put(mod.get("id").getAsString(),
                                mod.has("version") ? mod.get("version").getAsString() : "");
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            versions = found;
        }
        return versions;
    }
}
