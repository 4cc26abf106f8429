/*
 * Ranks Borya's axes. ступень gives a material tier, and годится compares it with the tier
 * unlocked through OpenSkills. скорость and ранг turn a usable axe into a number for comparison,
 * and лучший and ступеньУ apply these over the main hand and every bag slot. сколько turns a tier
 * and a chosen amount into a count per trip.
 */
package net.jalvetra.friend.wood;

import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.item.Чары;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1831;
import net.minecraft.class_1834;
import net.minecraft.class_2246;

/** Топоры Бори: ступень по материалу, пригодность, скорость и выбор лучшего из руки и сумки. */
public final class Axes {
    private Axes() {}

    /** ступень топора по материалу, от 1 до 5. {@code 0} — не топор. */
    public static int ступень(class_1799 чем) {
        // Anything that is not both class_1743 and class_1831 gets 0, which the other methods
        // treat as not an axe.
        if (чем.method_7960() || !(чем.method_7909() instanceof class_1743) || !(чем.method_7909() instanceof class_1831 t)) {
            return 0;
        }
        if (t.method_8022() == class_1834.field_8922) return 1;
        if (t.method_8022() == class_1834.field_8927 || t.method_8022() == class_1834.field_8929) return 2;
        if (t.method_8022() == class_1834.field_8923) return 3;
        if (t.method_8022() == class_1834.field_8930) return 4;
        // Any material not matched above counts as tier 5. The field_8929 material is tier 2, and
        // it is also what isGolden checks.
        return 5;
    }

    /** до какой ступени Боря умеет рубить — по открытым навыкам. */
    public static int умеет() {
        return OpenSkills.инструменты();
    }

    /** годится ли {@code чем} для рубки: топор ступени не выше той, что Боря умеет. */
    public static boolean годится(class_1799 чем) {
        int с = ступень(чем);
        // If умеет returns 0, no axe qualifies.
        return с > 0 && с <= умеет();
    }

    /** скорость рубки бревна; если топор быстрее руки, к ней прибавляется эффективность. */
    public static double скорость(class_1799 топор) {
        double с = топор.method_7924(class_2246.field_10431.method_9564());
        return с > 1.0 ? с + Чары.эффективность(топор) : с;
    }

    /** ранг для сравнения топоров: скорость ×10 (не больше 499) плюс 500 для любого топора, кроме золотого. {@code 0} — не топор. */
    public static int ранг(class_1799 топор) {
        if (ступень(топор) == 0) return 0;
        // The speed part is capped at 499 so it never outweighs the 500 bonus. A non-golden axe
        // with speed 6.0 ranks 560, while a golden one even at 12.0 ranks only 121.
        int быстрота = (int) Math.min(499L, Math.round(скорость(топор) * 10.0));
        return (isGolden(топор) ? 1 : 500) + быстрота;
    }

    private static boolean isGolden(class_1799 топор) {
        return топор.method_7909() instanceof class_1831 t && t.method_8022() == class_1834.field_8929;
    }

    /** топор с наибольшим рангом из руки и сумки; пустой стек, если годного нет. */
    public static class_1799 лучший(WalkerEntity who) {
        class_1799 лучший = годится(who.method_6047()) ? who.method_6047() : class_1799.field_8037;
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            // Only a strictly higher rank replaces the current pick, so on a tie the hand axe or
            // the earlier slot is kept.
            if (годится(s) && ранг(s) > ранг(лучший)) лучший = s;
        }
        return лучший;
    }

    /** наибольшая ступень среди годных топоров в руке и сумке. {@code 0} — годного топора нет. */
    public static int ступеньУ(WalkerEntity who) {
        int с = годится(who.method_6047()) ? ступень(who.method_6047()) : 0;
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (годится(s)) с = Math.max(с, ступень(s));
        }
        return с;
    }

    /** сколько брать за заход: с 4-й ступени — выбранное из 16/32/64 (с 5-й ещё 128), иначе 32;
     на 2-й и 3-й — 32, ниже — 16. */
    public static int сколько(int ступень, int выбрано) {
        if (ступень >= 4) {
            // 128 is accepted only at tier 5. Tier 4 with 128 gives 32, tier 5 with 128 gives 128,
            // tier 3 gives 32 whatever was chosen, and tier 1 gives 16.
            boolean можно = выбрано == 16 || выбрано == 32 || выбрано == 64
                    || ступень >= 5 && выбрано == 128;
            return можно ? выбрано : 32;
        }
        return ступень >= 2 ? 32 : 16;
    }
}
