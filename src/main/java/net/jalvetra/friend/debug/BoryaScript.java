/*
 * A scene list of the check tour that Check takes into its ПУНКТЫ right after the fight scenes.
 * Its scenes are not part of this build, so the list is empty.
 */
package net.jalvetra.friend.debug;

import java.util.List;

/** Сцены проверки по сценарию Бори. */
public final class BoryaScript {
    private BoryaScript() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();
}
