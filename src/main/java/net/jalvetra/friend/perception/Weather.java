/*
 * Works out, each tick, what falls from the sky around Borya and how it reaches him, and stores
 * the result as a Forecast that the query methods read back. tick runs the wide search for the
 * nearest column with precipitation only every ОСМОТР ticks and caches its result in nearby. It
 * re-evaluates feet, head and the column overhead on every tick against that cached sample.
 * оценить first asks whether anything reaches feet or head, then looks at the top block straight
 * overhead, and falls back to the cached sample when nothing falls above. The result stays in
 * current until the next tick replaces it.
 */
package net.jalvetra.friend.perception;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2902;

/**
 * What the sky is doing around Borya: what falls, whether it falls on him,
 * what keeps it off him, or how far away the nearest of it is.
 */
public final class Weather {

    public static volatile class_1959.class_1963 навязано;

    public enum SkyKind {
        ЯСНО("ясно"),
        ДОЖДЬ("дождь"),
        ГРОЗА("гроза"),
        СНЕГ("снег");

        public final String слово;

        SkyKind(String слово) {
            this.слово = слово;
        }
    }

    /**
     * НЕТ goes with a clear sky; its empty word never shows, because словами then returns only the
     * sky word.
     */
    public enum Exposure {
        НЕТ(""),
        НА_НЁМ("льёт на меня"),
        УКРЫТ("в укрытии"),
        РЯДОМ("рядом");

        public final String слово;

        Exposure(String слово) {
            this.слово = слово;
        }
    }

    /** What keeps the precipitation off Borya when he is sheltered. */
    public enum Cover {
        /** nothing proven over us */
        НЕТ(""),
        КРЫША("крышей"),
        ЛИСТВА("листвой"),
        ВОДА("водой");

        public final String слово;

        Cover(String слово) {
            this.слово = слово;
        }
    }

    /**
     * @param даль blocks up to the top block when sheltered, or to the
     *     nearest precipitation when it is nearby; {@code 0} when it falls on
     *     us, {@code -1} when clear
     */
    public record Forecast(SkyKind что, Exposure где, Cover чем, double даль) {
        /**
         * Shared result for every clear or dry outcome; a distance of -1 marks that no distance
         * applies.
         */
        public static final Forecast ЯСНО = new Forecast(SkyKind.ЯСНО, Exposure.НЕТ, Cover.НЕТ, -1);

        public String словами() {
            // The exposure picks the wording, and only РЯДОМ prints a distance. It is rounded to
            // whole blocks under Locale.ROOT so the format does not depend on the system locale;
            // for example, 12.7 prints as 13.
            return switch (где) {
                case НЕТ -> что.слово;
                case НА_НЁМ -> что.слово + ", " + где.слово;
                case УКРЫТ -> что.слово + ", " + где.слово + " " + чем.слово;
                case РЯДОМ -> String.format(Locale.ROOT, "%s рядом, %.0f бл", что.слово, даль);
            };
        }

        /** Compares kind, exposure and cover; distance is ignored. */
        public boolean тоЖе(Forecast other) {
            return что == other.что && где == other.где && чем == other.чем;
        }
    }

    /**
     * Starts clear so that сейчас has a value before the first tick.
     */
    private Forecast current = Forecast.ЯСНО;
    /** Nearest precipitation found by the last search. */
    private Sample nearby;

    /**
     * Starts at zero, so the first tick always runs the search; after that it counts down from
     * ОСМОТР.
     */
    private int scanCountdown;
    static final int ОСМОТР = 20;
    /**
     * Search radius, in blocks, for nearby precipitation; also how far up a
     * top block still counts as cover when nothing falls nearby.
     */
    public static final int ДАЛЬ = 32;

    /** A top block where something falls, what falls there, and how far away it is. */
    record Sample(class_2338 верх, class_1959.class_1963 осадки, double даль) {
    }

    /** Re-reads the sky; the wider search runs only every {@link #ОСМОТР} ticks. */
    public void tick(BoryaEntity kid) {
        var level = kid.method_37908();
        var feet = kid.method_24515();
        // The countdown is decremented before the test. With ОСМОТР at 20 the search runs on ticks
        // 1, 21, 41 and so on, and the nineteen ticks in between reuse a sample that can be up to
        // nineteen ticks old.
        if (--scanCountdown <= 0) {
            scanCountdown = ОСМОТР;
            nearby = ближний(level, feet);
        }
        // Evaluated every tick, so a change at feet, head or roof shows at once; only the nearby
        // sample lags behind.
        current = оценить(level, feet, голова(kid), nearby);
    }

    public Forecast сейчас() {
        return current;
    }

    /** Rain or storm, whether it falls on us or something keeps it off. */
    public boolean снаружиДождь() {
        var kind = current.что();
        var exposure = current.где();
        // Snow never counts here, and neither does rain that only falls nearby (РЯДОМ).
        boolean precipitating = kind == SkyKind.ДОЖДЬ || kind == SkyKind.ГРОЗА;
        return precipitating && (exposure == Exposure.НА_НЁМ || exposure == Exposure.УКРЫТ);
    }

    /** Raining, and something overhead keeps it off. */
    public boolean вУкрытии() {
        return снаружиДождь() && current.где() == Exposure.УКРЫТ;
    }

    /** Dry with rain at hand: sheltered from it, or it falls nearby. */
    public boolean вСухомУДождя() {
        var kind = current.что();
        // Unlike снаружиДождь, this also accepts РЯДОМ, so it is true whenever rain or storm is at
        // hand but not falling on him.
        return вУкрытии()
                || (kind == SkyKind.ДОЖДЬ || kind == SkyKind.ГРОЗА) && current.где() == Exposure.РЯДОМ;
    }

    /** The block at the top of the bounding box, straight above the feet. */
    public static class_2338 голова(BoryaEntity kid) {
        var feet = kid.method_24515();
        return class_2338.method_49637(feet.method_10263(), kid.method_5829().field_1325, feet.method_10260());
    }

    /**
     * Entry point for callers without a Weather instance. It runs the full nearby search on every
     * call, about 3,200 columns within ДАЛЬ, so it costs far more than the cached path in tick.
     */
    public static Forecast оценить(net.minecraft.class_1937 level, class_2338 feet, class_2338 head) {
        return оценить(level, feet, head, ближний(level, feet));
    }

    private static Forecast оценить(net.minecraft.class_1937 level, class_2338 feet, class_2338 head, Sample nearby) {
        // When hasWeather is false or the level is not raining, the result is clear before any
        // block is read.
        if (!hasWeather(level) || !level.method_8419()) {
            return Forecast.ЯСНО;
        }
        var precipitation = падает(level, feet);
        var atHead = падает(level, head);
        // Rain on feet or head wins; otherwise whatever reaches either of them.
        var overhead = precipitation != class_1959.class_1963.field_9382 && atHead != class_1959.class_1963.field_9382
                ? (precipitation != class_1959.class_1963.field_9384 ? precipitation : atHead)
                : class_1959.class_1963.field_9382;
        // Worked cases: feet field_9384 with head field_9383 gives field_9383, so snow falls on
        // him. Either position returning field_9382 makes that the result. Both field_9384 falls
        // through to the shelter check. A distance of 0 marks that it falls on him.
        if (overhead != class_1959.class_1963.field_9384) {
            return new Forecast(toSkyKind(level, overhead), Exposure.НА_НЁМ, Cover.НЕТ, 0);
        }

        // Top block of the column at the feet's x and z. A y above the feet means something stands
        // overhead, and the biome at that top block decides what falls there.
        var surface = level.method_8598(class_2902.class_2903.field_13197, feet);
        var surfacePrecipitation = surface.method_10264() > feet.method_10264()
                ? level.method_23753(surface).comp_349().method_48162(surface)
                : class_1959.class_1963.field_9384;
        double distance = surface.method_10264() - feet.method_10264();
        // Something falls on the top block above us: that is shelter if it is
        // close, or if there is precipitation nearby anyway.
        if (surfacePrecipitation == class_1959.class_1963.field_9384 || distance > ДАЛЬ && nearby == null) {
            // Inside this branch, only a dry top block combined with a cached sample yields
            // anything: РЯДОМ with the sample's distance. So a column where nothing falls, beside
            // rain, reads as rain nearby.
            if (surfacePrecipitation == class_1959.class_1963.field_9384 && nearby != null) {
                return new Forecast(
                        toSkyKind(level, nearby.осадки()),
                        Exposure.РЯДОМ,
                        Cover.НЕТ,
                        nearby.даль());
            }
            return Forecast.ЯСНО;
        }
        // Reached when something falls on a top block within ДАЛЬ, or farther up while a nearby
        // sample exists. A roof 5 blocks up gives УКРЫТ at 5. A roof 40 up gives УКРЫТ at 40 only
        // when nearby is set, and clear otherwise; the sample's own distance goes unused.
        return new Forecast(
                toSkyKind(level, surfacePrecipitation),
                Exposure.УКРЫТ,
                coverAbove(level, feet, head, surface),
                distance);
    }

    private static boolean hasWeather(net.minecraft.class_1937 level) {
        // Both flags of method_8597 must allow weather; a level failing either never reports
        // precipitation.
        return level.method_8597().comp_642() && !level.method_8597().comp_643();
    }

    /**
     * What falls on {@code pos}: nothing unless it is raining and {@code pos}
     * is open to the sky at or above the top block.
     */
    public static class_1959.class_1963 падает(net.minecraft.class_1937 level, class_2338 pos) {
        // Both checks come first, so the biome is only consulted for a position that is raining
        // and passes the sky check.
        if (!level.method_8419() || !level.method_8311(pos)) {
            return class_1959.class_1963.field_9384;
        }
        var surface = level.method_8598(class_2902.class_2903.field_13197, pos);
        // A top block above pos means pos is under something, even when the sky check passed.
        if (surface.method_10264() > pos.method_10264()) {
            return class_1959.class_1963.field_9384;
        }
        return level.method_23753(pos).comp_349().method_48162(pos);
    }

    private static SkyKind toSkyKind(net.minecraft.class_1937 level, class_1959.class_1963 precipitation) {
        // Anything other than field_9383 counts as rain, which becomes storm when method_8546 is
        // true for the level.
        if (precipitation == class_1959.class_1963.field_9383) {
            return SkyKind.СНЕГ;
        }
        return level.method_8546() ? SkyKind.ГРОЗА : SkyKind.ДОЖДЬ;
    }

    /**
     * The first leaves, water or solid block in the column between head and
     * top block; a roof when none is found.
     */
    private static Cover coverAbove(net.minecraft.class_1937 level, class_2338 feet, class_2338 head, class_2338 surface) {
        // Starts at the head row but never below the block above the feet, so a head at feet level
        // still skips the feet block.
        int from = Math.max(feet.method_10264() + 1, head.method_10264());
        var pos = new class_2338.class_2339();
        for (int y = from; y < surface.method_10264(); y++) {
            pos.method_10103(feet.method_10263(), y, feet.method_10260());
            var state = level.method_8320(pos);
            // Order matters: leaves are tested before fluid, so waterlogged leaves read as ЛИСТВА,
            // and fluid is tested before solidity.
            if (state.method_26204() instanceof class_2397) {
                return Cover.ЛИСТВА;
            }
            if (!state.method_26227().method_15769()) {
                return Cover.ВОДА;
            }
            if (state.method_51366()) {
                return Cover.КРЫША;
            }
        }
        // Falling out of the loop, including when the head already reaches the top block, defaults
        // to a roof.
        return Cover.КРЫША;
    }

    /**
     * The nearest top block within {@link #ДАЛЬ} in loaded chunks on which
     * something falls, or {@code null}.
     */
    static Sample ближний(net.minecraft.class_1937 level, class_2338 feet) {
        // Same gate as оценить, so on a clear or weatherless level tick stores null.
        if (!hasWeather(level) || !level.method_8419()) {
            return null;
        }
        Sample best = null;
        var pos = new class_2338.class_2339();
        // Biome lookups cached per 4x4x4 cell.
        Map<Long, class_1959.class_1963> loaded = new HashMap<>();
        for (int dx = -ДАЛЬ; dx <= ДАЛЬ; dx++) {
            for (int dz = -ДАЛЬ; dz <= ДАЛЬ; dz++) {
                // Columns outside the circle of radius ДАЛЬ are skipped before any world access.
                if (dx * dx + dz * dz > ДАЛЬ * ДАЛЬ) {
                    continue;
                }
                int x = feet.method_10263() + dx;
                int z = feet.method_10260() + dz;
                // Columns in unloaded chunks are skipped; x >> 4 and z >> 4 are the chunk
                // coordinates.
                if (!level.method_8393(x >> 4, z >> 4)) {
                    continue;
                }
                var surface = level.method_8624(class_2902.class_2903.field_13197, x, z);
                int dy = surface - feet.method_10264();
                // Distance is measured in 3D to the top block. dx 3, dz 4, dy 0 gives 5; with the
                // top 12 blocks above the feet it gives 13, so a higher column ranks farther away.
                double distance = Math.sqrt(dx * dx + dz * dz + (double) dy * dy);
                // Also skips columns no closer than the best so far, which saves the biome lookup;
                // on a tie the first column found is kept.
                if (distance > ДАЛЬ || best != null && distance >= best.даль()) {
                    continue;
                }
                pos.method_10103(x, surface, z);
                // The cache is keyed by the packed 4x4x4 cell, so every column sharing a cell
                // reuses the answer worked out for the first column visited there.
                var precipitation = loaded.computeIfAbsent(
                        class_2338.method_10064(x >> 2, surface >> 2, z >> 2),
                        key -> level.method_16359(x >> 2, surface >> 2, z >> 2)
                                .comp_349()
                                .method_48162(pos));
                if (precipitation != class_1959.class_1963.field_9384) {
                    // pos is a cursor reused on the next column, so the sample keeps the position
                    // returned by method_10062, not the cursor itself.
                    best = new Sample(pos.method_10062(), precipitation, distance);
                }
            }
        }
        return best;
    }
}
