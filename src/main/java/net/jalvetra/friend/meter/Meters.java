/*
 * Keeps name-keyed meters in insertion order, plus the band each meter was last seen in. This lets
 * tick drain every meter and report only those whose band moved. Writes through set and load, and
 * meters added with add, refresh the remembered band, so they never show up as a Change. A write
 * made directly on a Meter returned by get is reported on the next tick. Values persist as doubles
 * under each meter's name, inside a nested tag under Показатели.
 */
package net.jalvetra.friend.meter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.nodes.built.Belts;
import net.minecraft.class_2487;

public final class Meters {

    public static final String СЫТОСТЬ = "сытость";
    public static final String ОТНОШЕНИЯ = "отношения";
    public static final String ВНИМАНИЕ = "желание внимания";
    public static final String ЭНЕРГИЯ = "энергия";

    /**
     * One meter's band move from level from to level to. down() is true when the value fell below
     * an edge.
     */
    public record Change(Meter meter, int from, int to) {
        public boolean down() { return to < from; }
    }

    private final Map<String, Meter> all = new LinkedHashMap<>();
    /**
     * Last band seen for each meter name, which tick compares against.
     */
    private final Map<String, Integer> wasLevel = new LinkedHashMap<>();

    private Meters() {}

    public static Meters forBorya(double satietyPerMinute, double attentionPerMinute) {
        return forBorya(satietyPerMinute, attentionPerMinute, 0);
    }

    public static Meters forBorya(double satietyPerMinute, double attentionPerMinute, double energyPerMinute) {
        Meters meters = new Meters();
        meters.add(new Meter(СЫТОСТЬ, 0, 10, 10, satietyPerMinute,
                Belts.of("сытость")));
        meters.add(new Meter(ОТНОШЕНИЯ, 0, 10, 5, 0,
                Belts.of("отношения")));
        // The rate is negated, so drain makes the desire for attention climb from 0 toward 10.
        meters.add(new Meter(ВНИМАНИЕ, 0, 10, 0, -attentionPerMinute,
                Belts.of("желание внимания")));
        // Energy bands come from edges 1, 3, 5: value 0.5 is level 0, value 4 is level 2, value 10
        // is level 3.
        meters.add(new Meter(ЭНЕРГИЯ, 0, 10, 10, energyPerMinute, 1, 3, 5));
        return meters;
    }

    public void add(Meter meter) {
        all.put(meter.name(), meter);
        wasLevel.put(meter.name(), meter.level());
    }

    public Meter get(String name) {
        return all.get(name);
    }

    public double value(String name) {
        Meter meter = all.get(name);
        // An unknown name reads as 0 here, and as -1 in level, instead of throwing.
        return meter == null ? 0 : meter.value();
    }

    public int level(String name) {
        Meter meter = all.get(name);
        return meter == null ? -1 : meter.level();
    }

    public boolean set(String name, double to) {
        Meter meter = all.get(name);
        if (meter == null) return false;
        meter.set(to);
        wasLevel.put(name, meter.level());
        return true;
    }

    public Collection<Meter> all() {
        return all.values();
    }

    public List<Change> tick() {
        List<Change> changes = null;
        for (Meter meter : all.values()) {
            meter.drain();
            int now = meter.level();
            // A meter missing from wasLevel is treated as unchanged on this tick.
            int was = wasLevel.getOrDefault(meter.name(), now);
            if (now == was) continue;
            wasLevel.put(meter.name(), now);
            // The list is created only when some band changes, so a tick with no changes returns
            // the shared empty List.of().
            if (changes == null) changes = new ArrayList<>(2);
            changes.add(new Change(meter, was, now));
        }
        return changes == null ? List.of() : changes;
    }

    public void save(class_2487 tag) {
        class_2487 mine = new class_2487();
        for (Meter meter : all.values()) {
            mine.method_10549(meter.name(), meter.value());
        }
        tag.method_10566("Показатели", mine);
    }

    public void load(class_2487 tag) {
        if (!tag.method_10545("Показатели")) return;
        class_2487 mine = tag.method_10562("Показатели");
        for (Meter meter : all.values()) {
            if (mine.method_10545(meter.name())) {
                meter.set(mine.method_10574(meter.name()));
            }
            // The band is resynchronised even for meters absent from the tag, so loading never
            // produces a Change on the next tick.
            wasLevel.put(meter.name(), meter.level());
        }
    }
}
