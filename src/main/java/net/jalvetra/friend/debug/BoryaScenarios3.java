/*
 * The third scene list of Borya's checks, joined into BoryaScenarios2.ПУНКТЫ, and two helpers that
 * set up the mine skills for ScenarioChecks2.навыки. The scenes are not part of this build, so the
 * list is empty. шахтаУБори opens or closes Borya's mine branch. умеет starts the mine branch from
 * scratch; with true it then gives level 1 and the starter pickaxe, which is what Кирка.умеет
 * checks, and no point, so the three level-ups навыки adds next give exactly the three points it
 * spends.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;

/** Чек-лист Бори, третий, и навыки шахты для сцен. */
public final class BoryaScenarios3 {
    private BoryaScenarios3() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();

    /** Ветка шахты у Бори открыта или закрыта. */
    static void шахтаУБори(boolean да) {
        if (OpenSkills.шахта() != да) OpenSkills.переключить(OpenSkills.БОРЯ, "шахта");
    }

    /** Шахта с нуля; {@code да} — уровень 1 и стартовая кирка. */
    static void умеет(boolean да) {
        MineProgress.сброс();
        if (да) MineProgress.плюсУровень();
    }
}
