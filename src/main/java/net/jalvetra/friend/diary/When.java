/*
 * Describes the world's time of day and weather as Russian words. словами joins the time-of-day
 * phrase from пора with the weather word from погода, which is empty unless precipitation is
 * reported at the position.
 */
package net.jalvetra.friend.diary;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;

/**
 * Время суток и погода словами.
 */
public final class When {
    private When() {}

    /** Время суток и, если есть осадки, погода в этом месте. */
    public static String словами(class_1937 мир, class_2338 где) {
        String пора = пора(мир.method_8532());
        String погода = погода(мир, где);
        return погода.isEmpty() ? пора : пора + ", " + погода;
    }

    /** Время суток словами по тику дня. */
    public static String пора(long часы) {
        // floorMod keeps negative values in range: -1000 becomes 23000, which is "рассвет". The
        // dawn band wraps across the day's end, covering 23000–23999 and 0–499.
        long т = Math.floorMod(часы, 24_000L);
        if (т < 500 || т >= 23_000) return "рассвет";
        if (т < 4_000)  return "утро";
        if (т < 5_500)  return "почти день";
        if (т < 7_500)  return "день";
        if (т < 10_500) return "вторая половина дня";
        if (т < 13_000) return "вечер";
        if (т < 22_000) return "ночь";
        return "перед рассветом";
    }

    /** Осадки в биоме у позиции; пусто, если ясно или осадков здесь не бывает. */
    static String погода(class_1937 мир, class_2338 где) {
        // When this check on the world's properties is false, the biome is never queried and the
        // result is empty.
        if (!мир.method_8401().method_156()) return "";
        class_1959.class_1963 осадки = мир.method_23753(где).comp_349().method_48162(где);
        if (осадки == class_1959.class_1963.field_9384) return "";
        if (осадки == class_1959.class_1963.field_9383) return "снег";
        // Any precipitation value other than the two compared above is reported as "дождь", or as
        // "гроза" when this second check is true.
        return мир.method_8401().method_203() ? "гроза" : "дождь";
    }
}
