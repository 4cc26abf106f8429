/*
 * Scene lists of the beta checks. ПУНКТЫ goes into Check.ПУНКТЫ; УХОД is the whole scene list of
 * the leave-check world, where Check.клавиша and its circle use it instead of Check.ПУНКТЫ. The
 * scenes are not part of this build, so both lists are empty, and in the leave-check world the key
 * reports that there is nothing to check.
 */
package net.jalvetra.friend.debug;

import java.util.List;

/** Сцены беты Бори и проверки ухода. */
public final class BoryaBeta {
    private BoryaBeta() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();
    /** Сцены мира проверки ухода. */
    public static final List<Check.CheckStep> УХОД = List.of();
}
