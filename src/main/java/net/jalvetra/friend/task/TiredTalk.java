/*
 * Decides when Боря voices tiredness. утром schedules one morning line at a randomised time ahead,
 * and tick speaks it once that time arrives. Once every 20 ticks, and only with energy below 5,
 * tick then tries a chain of special complaints in a fixed order and falls back to plain УСТАЛ.
 * Each special line goes through speakInstead, which records УСТАЛ as said whenever it succeeds; a
 * line that is not said lets the chain continue. The only state is the pending morning line and
 * its time.
 */
package net.jalvetra.friend.task;

import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/**
 * Жалобы Бори на усталость: утреннее слово после сна и «устал»,
 * когда сил мало и рядом есть кому сказать.
 */
public final class TiredTalk {

    /** Энергия, ниже которой Боря жалуется на усталость. */
    public static final double ЗЕВАЕТ = 5.0;

    /** Как близко должен быть игрок, чтобы было кому жаловаться. */
    static final double РЯДОМ = 16.0;

    /** Через сколько тактов после пробуждения и с каким разбросом сказать утреннее. */
    static final int УТРОМ_ЧЕРЕЗ = 100;
    static final int УТРОМ_РАЗБРОС = 100;

    /** Что сказать поутру; null — нечего. */
    private class_2960 morningKind;
    /** Не раньше этого времени мира. */
    private long morningAt;

    /** Запомнить, что сказать поутру; «не выспался» заодно считается сказанным «устал». */
    public void утром(BoryaEntity who, class_2960 вид) {
        long сейчас = who.method_37908().method_8510();
        morningKind = вид;
        // Example: at world time 1000, with 37 from method_43048 (given bound УТРОМ_РАЗБРОС + 1),
        // morningAt is 1000 + 100 + 37 = 1137.
        morningAt = сейчас + УТРОМ_ЧЕРЕЗ + who.method_59922().method_43048(УТРОМ_РАЗБРОС + 1);
        // УСТАЛ is marked as said at scheduling time, not when the morning line is finally spoken.
        if (Lines.НЕ_ВЫСПАЛСЯ.equals(вид)) who.said().сказал(Lines.УСТАЛ, сейчас);
    }

    /** Сказать утреннее — если не спит, не в обмороке и не занят опасным делом. */
    private void speakMorning(BoryaEntity who) {
        class_2960 вид = morningKind;
        // Cleared before the checks, so a morning line blocked by sleep, fainting or a dangerous
        // task is dropped, not retried.
        morningKind = null;
        Task дело = who.tasks().current();
        if (who.method_6113() || who.вОбмороке() || дело instanceof Boom || дело instanceof Fear || дело instanceof Foe
                || дело instanceof Fight || дело instanceof Fallen) return;
        Remark.сказать(who, вид, null);
    }

    public void tick(BoryaEntity who) {
        // A later утром call overwrites a pending morning line and its time.
        if (morningKind != null && who.method_37908().method_8510() >= morningAt) {
            speakMorning(who);
        }

        // Раз в секунду, и только когда сил и правда мало
        if (who.field_6012 % 20 != 0
                || who.method_6113() || who.вОбмороке()
                || who.meters().value("энергия") >= 5) return;
        if (who.bubble().говорит()) return;

        // Занят опасным или уже говорящим делом — не до жалоб
        Task дело = who.tasks().current();
        if (дело instanceof Boom || дело instanceof Fear
                || дело instanceof Tell || дело instanceof Ashore || дело instanceof Faint
                || дело instanceof Foe || дело instanceof Fight || дело instanceof Fallen) return;

        double сил = who.meters().value("энергия");
        // In water with energy at most 1, this line is tried before the Sleep check below; if it
        // is not said, the chain goes on.
        if (who.method_5799() && сил <= 1
                && speakInstead(who, Lines.В_ВОДЕ_БЕЗ_СИЛ)) return;
        if (дело instanceof Sleep) return;
        // Ночь и есть куда лечь — сейчас ляжет сам
        if (!who.switched("ходить за мной") && who.method_37908() instanceof class_3218 мирПн
                && Sleep.ночь(мирПн) && Sleep.кудаЛечь(мирПн, who) != null) {
            return;
        }
        if (Tiredness.безСил(who) && who.шахта().заперта()
                && who.method_37908() instanceof class_3218 мирШ
                && мирШ.method_18460(who, РЯДОМ) != null
                && Sleep.кроватьВШахте(мирШ, who) == null
                && speakInstead(who, Lines.ШАХТА_БЕЗ_СИЛ)) {
            return;
        }
        if (Tiredness.устал(who) && !who.шахта().заперта()
                && who.method_37908() instanceof class_3218 мир
                && мир.method_18460(who, РЯДОМ) != null
                && Sleep.кудаЛечь(мир, who) == null
                && speakInstead(who,
                        who.дом().дом() == null ? Lines.НЕТ_ДОМА : Lines.НЕТ_КРОВАТИ,
                        Sleep.домОченьДалеко(who)
                                ? Set.of("дом далеко") : Set.of("кровати нет"))) {
            return;
        }
        // Устал, а велели ходить следом
        if (Tiredness.устал(who) && who.switched("ходить за мной")) {
            if (who.method_37908() instanceof class_3218 мир3
                    && мир3.method_18460(who, РЯДОМ) != null) {
                speakInstead(who, Lines.УСТАЛ_ЗА_ТОБОЙ);
            }
            return;
        }
        if (who.ждётНочиУ() != null && who.method_37908() instanceof class_3218 мир2
                && мир2.method_18460(who, РЯДОМ) != null
                && speakInstead(who, Lines.ЖДУ_НОЧИ)) {
            return;
        }
        // Reached only when no earlier case returned; passes this as the speaker source, as
        // speakInstead does.
        Remark.сказать(who, Lines.УСТАЛ, this);
    }

    /** Сказать особое вместо «устал»; сказанное засчитывается как «устал». */
    private boolean speakInstead(BoryaEntity who, class_2960 вид) {
        return speakInstead(who, вид, Set.of());
    }

    private boolean speakInstead(BoryaEntity who, class_2960 вид, Set<String> есть) {
        // When Remark.сказать does not speak, false is returned and УСТАЛ is not recorded, letting
        // tick try the next case.
        if (!Remark.сказать(who, вид, this, есть)) return false;
        who.said().сказал(Lines.УСТАЛ, who.method_37908().method_8510());
        return true;
    }
}
