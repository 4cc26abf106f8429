// Stand-in for the game class class_1283 (entity/damage/DamageTracker): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/damage/DamageTracker */
public class class_1283 {
    private final class_1309 entity;
    private class_1282 last = new class_1282();  // host side: the last damage that landed (generic before any)
    public class_1283(class_1309 a0) { entity = a0; }
    void landedForHost(class_1282 a0) { last = a0; }
    /** getDeathMessage: death.attack.<the last damage's name> with the entity's name, and its attacker's name after it when it has one. */
    public class_2561 method_5548() {
        class_1297 by = last.method_5529();
        return by == null ? class_2561.method_43469("death.attack." + last.method_5525(), entity.method_5476())
                : class_2561.method_43469("death.attack." + last.method_5525(), entity.method_5476(), by.method_5476());
    }
}
