/*
 * The food scenes of the check tour. ПУНКТЫ goes into Check.ПУНКТЫ, and ПроверкаГолод.голодный
 * calls безПрудов so that no pond of these scenes is left around Borya. The scenes are not part of
 * this build: the list is empty and no pond of theirs is ever built, so there is nothing to remove.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;

/** Сцены проверки еды. */
public final class ПроверкаЕда {
    private ПроверкаЕда() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();

    /** Убирает пруды своих сцен возле Бори: их в этой сборке нет. */
    static void безПрудов(BoryaEntity он) {
    }
}
