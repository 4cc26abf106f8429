/*
 * Holds the mod's tunable values as public fields, which Gson reads from and writes to
 * mcfriend.json in the config directory. get loads them once and caches the instance. The raw
 * fields keep whatever the file holds; the same-named accessors clamp them into fixed ranges or
 * convert seconds to ticks, so callers should read through the accessors. A missing file, an
 * unreadable file or one that parses to null falls back to defaults, which are then written out.
 */
package net.jalvetra.friend.mind;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.jalvetra.friend.McFriend;
import net.fabricmc.loader.api.FabricLoader;

public class Settings {

    public String url = "http://127.0.0.1:11434/v1/chat/completions";
    public String model = "friend";
    public double temperature = 0.7;
    public int maxTokens = 120;
    public int timeoutSeconds = 60;
    public boolean enabled = true;
    public double hearingRange = 16.0;
    public boolean explain = true;
    public boolean showPaths = true;
    public boolean lay = false;
    public int layPause = 8;

    /**
     * Clamped to 0..40 on read. The raw field, not the clamped value, is what gets saved.
     */
    public int layPause() { return Math.max(0, Math.min(40, layPause)); }

    public int ownLoading = 4;

    public int ownLoading() { return Math.max(2, Math.min(10, ownLoading)); }

    public double satietyPerMinute = 0.5;
    public double attentionPerMinute = 0.2;
    /**
     * The default of 1/7 per minute drains 10 units over 70 minutes at speed 1.
     */
    public double energyPerMinute = 1.0 / 7.0;

    public double satietyPerMinute() { return Math.max(0, Math.min(10, satietyPerMinute)); }

    public double energyPerMinute() { return Math.max(0, Math.min(10, energyPerMinute)); }

    public double attentionPerMinute() { return Math.max(0, Math.min(10, attentionPerMinute)); }

    public int eatPause = 6;

    public int eatPause() { return Math.max(1, Math.min(40, eatPause)); }

    public int talkPause = 30;

    public int talkPause() { return Math.max(0, Math.min(200, talkPause)); }

    public double pickupReach = 1.5;

    public double pickupReach() { return Math.max(0, Math.min(8, pickupReach)); }

    public boolean panelOpen = true;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cached after the first get, so later edits to the file are not reread.
     */
    private static Settings current;

    public static Settings get() {
        if (current == null) current = load();
        return current;
    }

    /**
     * Copies only the request-related fields into a new Llm.Settings.
     */
    public Llm.Settings forRequest() {
        return new Llm.Settings(url, model, temperature, maxTokens, timeoutSeconds);
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mcfriend.json");
    }

    private static Settings load() {
        Path path = file();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                // Gson builds the object through the no-arg constructor, so fields absent from the
                // JSON keep the defaults declared here.
                Settings loaded = GSON.fromJson(json, Settings.class);
                if (loaded != null) {
                    McFriend.LOGGER.info("Настройки прочитаны: {}", path);
                    return loaded;
                }
            } catch (Exception e) {
                McFriend.LOGGER.warn("Не смог прочитать {}, беру значения по умолчанию: {}",
                        path, e.getMessage());
            }
        }
        Settings fresh = new Settings();
        // Writes the defaults so the file exists next time. A failed write only logs a warning.
        fresh.save();
        return fresh;
    }

    public void save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
            McFriend.LOGGER.info("Настройки записаны: {}", path);
        } catch (IOException e) {
            McFriend.LOGGER.warn("Не смог записать настройки: {}", e.getMessage());
        }
    }

    public double idleStandMinSeconds = 4;
    public double idleStandMaxSeconds = 15;
    public double idleStandAgainChance = 0.4;
    public double idleShortWalkChance = 0.7;
    public double idleLookAroundMinSeconds = 1.5;
    public double idleLookAroundMaxSeconds = 5;
    public double idleStepAsideChance = 0.15;

    public int idleStandMinTicks() { return ticks(idleStandMinSeconds, 1, 120); }

    /**
     * The max is never below the min: min 4 s and max 2 s give 80 ticks for both.
     */
    public int idleStandMaxTicks() { return Math.max(idleStandMinTicks(), ticks(idleStandMaxSeconds, 1, 120)); }

    public double idleStandAgainChance() { return share(idleStandAgainChance); }

    public double idleShortWalkChance() { return share(idleShortWalkChance); }

    public int idleLookAroundMinTicks() { return ticks(idleLookAroundMinSeconds, 0.25, 30); }

    public int idleLookAroundMaxTicks() { return Math.max(idleLookAroundMinTicks(), ticks(idleLookAroundMaxSeconds, 0.25, 30)); }

    public double idleStepAsideChance() { return share(idleStepAsideChance); }

    private static int ticks(double seconds, double least, double most) {
        // Clamps the seconds, multiplies by 20 and rounds. For example, 1.5 s gives 30, and 200 s
        // clamps to 120 s, giving 2400.
        return (int) Math.round(Math.max(least, Math.min(most, seconds)) * 20);
    }

    /**
     * Clamps a probability into 0..1.
     */
    private static double share(double raw) {
        return Math.max(0, Math.min(1, raw));
    }
}
