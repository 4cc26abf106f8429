/*
 * The gift-or-trash scenes of the check tour, taken into Check.ПУНКТЫ. The scenes are not part of
 * this build, so the list is empty.
 */
package net.jalvetra.friend.debug;

import java.util.List;

/** Сцены проверки: подарок или мусор. */
public final class GiftOrTrashChecks {
    private GiftOrTrashChecks() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();
}
