/*
 * The prank scenes of the check tour, and two helpers the inventory checks use to set Borya up.
 * ПУНКТЫ goes into Check.ПУНКТЫ; its scenes are not part of this build, so it is empty. навык sets
 * Borya's tools skill to the given stage: и1 up to that stage open, the ones above closed, which is
 * what OpenSkills.инструменты reads. мешок empties every slot of Borya's bag and then hands it the
 * stacks in order, each through the bag's own routing, so tools land in their worn slot or its
 * spare and the rest fills the bag.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1799;

/** Сцены-шалости и помощники проверок: навык инструментов и мешок Бори. */
public final class PrankCatalog {
    private PrankCatalog() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();

    /** Ступень инструментов Бори ровно {@code ступень}: и1..и{ступень} открыты, выше закрыты. */
    static void навык(int ступень) {
        for (int ст = 1; ст <= 5; ст++) {
            if (ст <= ступень) OpenSkills.открыть(OpenSkills.БОРЯ, "и" + ст);
            else if (OpenSkills.открыт(OpenSkills.БОРЯ, "и" + ст))
                OpenSkills.переключить(OpenSkills.БОРЯ, "и" + ст);
        }
    }

    /** Мешок Бори с нуля: все ячейки пусты, потом вещи по порядку, каждая на своё место. */
    static void мешок(BoryaEntity б, class_1799... вещи) {
        class_1263 мешок = б.bag();
        for (int i = 0; i < мешок.method_5439(); i++) мешок.method_5447(i, class_1799.field_8037);
        for (class_1799 вещь : вещи) {
            if (мешок instanceof class_1277 свой) свой.method_5491(вещь);
        }
    }
}
