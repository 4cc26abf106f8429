/*
 * The fight scenes of the check tour. Check opens its ПУНКТЫ with ПУНКТЫ (as ДРАКА and СВОИ) and
 * strings the other lists in between the rest. The scenes themselves are not part of this build,
 * so every list is empty and the tour passes over them.
 */
package net.jalvetra.friend.debug;

import java.util.List;

/** Сцены проверки драки. */
public final class FightScenarios {
    private FightScenarios() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();
    public static final List<Check.CheckStep> ПОСЛЕ = List.of();
    public static final List<Check.CheckStep> РЕПЛИКИ = List.of();
    public static final List<Check.CheckStep> ЗА_СПИНУ = List.of();
    public static final List<Check.CheckStep> ПОМОЩЬ = List.of();
    public static final List<Check.CheckStep> ОГОНЬ = List.of();
    public static final List<Check.CheckStep> СИЛА = List.of();
    public static final List<Check.CheckStep> ТОЛПА = List.of();
    public static final List<Check.CheckStep> БЕТА_16 = List.of();
    public static final List<Check.CheckStep> БЕТА_2 = List.of();
    public static final List<Check.CheckStep> БЕТА_2_БЕДЫ = List.of();
}
