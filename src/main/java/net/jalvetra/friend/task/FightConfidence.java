/*
 * Judges whether a fight is winnable by comparing a threat sum against a reserve. вес gives each
 * hostile type a fixed weight, and сумма adds the weights of the target and of every living, known
 * hostile within СЧИТАЕТ blocks. запас scales ЗАПАС plus the Gear bonus by health. осилит accepts
 * when the sum does not exceed the reserve; сильнее is their difference, which тон turns into a
 * label, and метки collects that label together with tags about the situation.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1551;
import net.minecraft.class_1589;
import net.minecraft.class_1621;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_3218;

/**
 * Осилит ли Боря драку: вес известных ему злых против запаса из здоровья и
 * снаряжения. Отсюда же метки и тон для реплик о драке.
 */
final class FightConfidence {
    /** Доля здоровья, выше которой запас полный. */
    private static final float ВЕСЬ_ЗАПАС_ОТ = 0.75f;

    /** С размахом все, кроме самого опасного, весят меньше. */
    private static final double СЛЕДУЮЩИЙ_ПРИ_РАЗМАХЕ = 2.0 / 3.0;

    /** Злые дальше этого в счёт не идут. */
    static final double СЧИТАЕТ = 16;

    /** Пороги тона по тому, насколько запас больше суммы. */
    static final double НЕЙТРАЛЬНЫЙ_ОТ = 5;
    /**
     * A margin of 10 or more reads as confident, 5 up to just under 10 as neutral, and anything
     * lower, negatives included, as unsure.
     */
    static final double УВЕРЕННЫЙ_ОТ = 10;

    /** Вес того, с кем не драться вовсе. */
    static final double НИКОГДА = 1000;

    /** Крипер ближе этого к дому. */
    private static final double КРИПЕР_У_ДОМА = 12;

    /** Запас при полном здоровье без снаряжения. */
    static final double ЗАПАС = 10;

    /**
     * Branches are checked in fixed order and the first match wins; unlisted types get
     * НЕ_ИЗ_ТАБЛИЦЫ. class_1621 instances that are not class_1589 weigh 8 when method_7152 is at
     * least 4, and 2 otherwise.
     */
    static double вес(class_1308 м, boolean незеритВесь) {
        class_1299<?> т = м.method_5864();
        if (т == class_1299.field_20346 || т == class_1299.field_38095
                || т == class_1299.field_6119
                || т == class_1299.field_6116
                || т == class_1299.field_6086
                || т == class_1299.field_6078) return НИКОГДА;
        // Большой слизень весит больше мелкого.
        if (м instanceof class_1621 слизень
                && !(м instanceof class_1589))
            return слизень.method_7152() >= 4 ? 8 : 2;
        if (т == class_1299.field_6125 || т == class_1299.field_6128
                || т == class_1299.field_30052) return 2;
        if (т == class_1299.field_6079 || т == class_1299.field_6055) return 4;
        // Weight depends on a Gear skill: 15 with it, 1000 without.
        if (т == class_1299.field_6137 || т == class_1299.field_6098
                || т == class_1299.field_49148 || т == class_1299.field_6105)
            return Снаряжение.навыкСкелетов() ? 15 : 1000;
        // This check comes before the general field_6123 branch below, so that branch only sees
        // other held items.
        if (т == class_1299.field_6123 && м.method_6047().method_31574(class_1802.field_8547))
            return незеритВесь ? 15 : НИКОГДА;
        // With the skill, КРИПЕР_У_ДОМА (12) serves as the weight.
        if (т == class_1299.field_6046)
            return Снаряжение.навыкКрипера() ? КРИПЕР_У_ДОМА : НИКОГДА;
        // 8 when the mob is a class_1642 and method_6109 holds, otherwise 6.
        if (т == class_1299.field_6051 || т == class_1299.field_6071
                || т == class_1299.field_6054
                || т == class_1299.field_6123) return (м instanceof class_1642 зомби && зомби.method_6109()) ? 8 : 6;
        if (т == class_1299.field_6084) return 8;
        if (т == class_1299.field_6145 || т == class_1299.field_6042
                || т == class_1299.field_6118 || т == class_1299.field_6050
                || т == class_1299.field_6059) return 16;
        if (т == class_1299.field_6117 || т == class_1299.field_6091
                || т == class_1299.field_6090) return 30;
        return НЕ_ИЗ_ТАБЛИЦЫ;
    }

    /** Бьёт вплотную, а не издали. */
    static boolean вплотную(class_1308 м) {
        class_1299<?> т = м.method_5864();
        // Excludes hostiles that Enemies.стрелок reports as shooters and the listed types;
        // field_6123 counts as close-range only when not holding field_8547.
        return !Enemies.стрелок(м) && т != class_1299.field_6145 && т != class_1299.field_6046
                && т != class_1299.field_6118 && т != class_1299.field_6090
                && (т != class_1299.field_6123 || !м.method_6047().method_31574(class_1802.field_8547));
    }

    static double запас(BoryaEntity who) {
        // Passes no shooters and no target to Gear.бонус.
        return запас(who, false, null);
    }

    static double запас(BoryaEntity who, boolean стрелки, class_1308 цель) {
        // Above 75% health the full reserve applies; below that it scales linearly. For example, a
        // bonus of 5 at 50% health gives (10 + 5) × 0.5 = 7.5, and at exactly 0.75 the factor is
        // 0.75.
        float доля = who.method_6032() / who.method_6063();
        return (ЗАПАС + Снаряжение.бонус(who, стрелки, цель))
                * (доля > ВЕСЬ_ЗАПАС_ОТ ? 1 : доля);
    }

    /** Есть ли стрелки среди цели и известных злых рядом. */
    static boolean стрелкиВСчёте(BoryaEntity who, class_1308 цель) {
        if (цель != null && Enemies.стрелок(цель)) return true;
        Enemies враги = who.враги();
        // Uses the same filter as сумма and метки: living, known, and within СЧИТАЕТ.
        for (class_1308 м : враги.злые())
            if (м.method_5805() && м.method_5739(who) <= СЧИТАЕТ
                    && враги.знает(м) && Enemies.стрелок(м)) return true;
        return false;
    }

    /** Суммарный вес цели и известных злых рядом. */
    static double сумма(BoryaEntity who, class_1308 цель) {
        // самый starts at the target's weight, so the target can be the heaviest.
        double сумма = 0, самый = цель == null ? 0 : сколько(who, цель);
        Enemies враги = who.враги();
        for (class_1308 м : враги.злые()) {
            // The target is skipped here and added once after the loop, so it is not counted twice
            // even if it is listed in злые.
            if (!м.method_5805() || м == цель || м.method_5739(who) > СЧИТАЕТ
                    || !враги.знает(м)) continue;
            сумма += сколько(who, м);
            самый = Math.max(самый, сколько(who, м));
        }
        сумма = цель == null ? сумма : сумма + сколько(who, цель);
        // With the sweep skill, every hostile except the heaviest counts at two thirds. For
        // example, weights 8, 6 and 6 give 8 + 12 × 2/3 = 16 instead of 20.
        return Снаряжение.умеетРазмах(who) ? самый + (сумма - самый) * СЛЕДУЮЩИЙ_ПРИ_РАЗМАХЕ
                : сумма;
    }

    /** Делитель веса злого, который бьёт вплотную игрока, а не Борю. */
    static final double НА_ТЕБЕ_НЕ_ИЗ_ТАБЛИЦЫ = 2;
    static final double НА_ТЕБЕ = 5;

    /** Вес злого, которого нет в таблице. */
    static final double НЕ_ИЗ_ТАБЛИЦЫ = 50;

    private static double сколько(BoryaEntity who, class_1308 м) {
        double вес = вес(м, Снаряжение.незеритВесь(who));
        // Close-range hostiles whose target is a player weigh a fifth, or a half if they are
        // unlisted. For example, 6 becomes 1.2 and НЕ_ИЗ_ТАБЛИЦЫ 50 becomes 25.
        return Threat.наКого(м) instanceof class_1657 && вплотную(м)
                ? вес / (вес == НЕ_ИЗ_ТАБЛИЦЫ ? НА_ТЕБЕ_НЕ_ИЗ_ТАБЛИЦЫ : НА_ТЕБЕ) : вес;
    }

    static boolean осилит(BoryaEntity who, class_1308 цель) {
        // The check is inclusive: a sum equal to the reserve still counts as winnable.
        return сумма(who, цель)
                <= запас(who, стрелкиВСчёте(who, цель), цель);
    }

    static Set<String> метки(BoryaEntity who, class_1308 цель) {
        // Copies the target's tags into a new set, so adding tags never changes the set from
        // Enemies.про. Unlike сумма, this needs a target, because the loop reads its type.
        Set<String> метки = new HashSet<>(Enemies.про(цель));
        Enemies враги = who.враги();
        int ещё = 0;
        boolean разные = false;
        for (var м : враги.злые()) {
            if (м.method_5805() && м != цель && м.method_5739(who) <= СЧИТАЕТ
                    && враги.знает(м)) {
                // Any other known hostile in range adds "много", and any of a different type also
                // adds "разные".
                ещё++;
                разные |= м.method_5864() != цель.method_5864();
            }
        }
        if (ещё > 0) метки.add("много");
        if (разные) метки.add("разные");
        // class_1551 targets get a water or land tag from method_5799.
        if (цель instanceof class_1551)
            метки.add(цель.method_5799() ? "в воде" : "на суше");
        if (who.method_37908() instanceof class_3218 мир
                && мир.method_19500(who.method_24515())) метки.add("в деревне");
        HomeMemory.Home дом = who.дом().дом();
        // Compares the target's horizontal distance to the home's x and z against 12 blocks,
        // inclusive.
        if (цель instanceof class_1548 && дом != null
                && Math.hypot(цель.method_23317() - дом.x(), цель.method_23321() - дом.z())
                        <= КРИПЕР_У_ДОМА) метки.add("у дома");
        // The label uses the same margin that осилит tests.
        метки.add(тон(сильнее(who, цель)));
        if (who.method_6047().method_7960()) метки.add("кулаки");
        return метки;
    }

    static double сильнее(BoryaEntity who, class_1308 цель) {
        // Positive when the reserve exceeds the sum. For example, a reserve of 15 against a sum of
        // 8 gives 7, which тон calls neutral.
        return запас(who, стрелкиВСчёте(who, цель), цель) - сумма(who, цель);
    }

    static String тон(double сильнее) {
        return сильнее >= УВЕРЕННЫЙ_ОТ ? "уверенный"
                : сильнее >= НЕЙТРАЛЬНЫЙ_ОТ ? "нейтральный" : "неуверенный";
    }

    /** Если драться можно — тон от запаса; нет — неуверенный. */
    static String тонДоДраки(BoryaEntity who, class_1308 цель) {
        // Fighting is allowed by Fight.всегда or by the open skill, unless the entity has the
        // mcfriend.без_драки tag; without permission the tone is always unsure.
        boolean дерётся = (Fight.всегда || OpenSkills.бой())
                && !who.method_5752().contains("mcfriend.без_драки");
        return дерётся ? тон(сильнее(who, цель)) : "неуверенный";
    }

    private FightConfidence() {}
}
