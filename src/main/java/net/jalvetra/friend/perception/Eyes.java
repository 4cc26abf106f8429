/*
 * What the friend mob sees. inspect walks every ore block within ДАЛЬ of the eyes and gives each a
 * verdict in a fixed order: buried (no open side), out of the view cone, too dark on every open
 * side, blocked (no ray from the eyes reaches one of its open faces first), otherwise seen. look
 * keeps the seen ones. gaze is the head's look direction, the axis of the cone that
 * EyesDebugRenderer draws with the same half angle.
 */
package net.jalvetra.friend.perception;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Глаза друга: какие руды вокруг видны, а какие нет и почему.
 */
public final class Eyes {

    private Eyes() {
    }

    /** Дальше этого от глаз руду не разглядеть. */
    private static final double ДАЛЬ = 12.0;

    /** Косинус половины угла зрения: 0.5 — это 60° в каждую сторону. */
    private static final double ПОЛЕ_ЗРЕНИЯ = 0.5;

    /** Свет не выше этого — темно. */
    private static final int ТЕМНО = 3;

    /** Так близко руду видно и в темноте. */
    private static final double ВПЛОТНУЮ = 2.0;

    /** Почему блок видно или не видно. */
    public enum Verdict {
        /** Видно. */
        SEEN,
        /** Вне поля зрения. */
        OUT_OF_VIEW,
        /** Заслонён другим блоком. */
        BLOCKED,
        /** Слишком темно. */
        TOO_DARK,
        /** Со всех сторон закрыт. */
        BURIED
    }

    /** Осмотренный блок: где, что, как далеко от глаз и что с ним. */
    public record Sighting(class_2338 pos, class_2248 block, double distance, Verdict verdict) {
    }

    /** Руды, которые видно сейчас, ближние первыми. */
    public static List<Sighting> look(class_1297 who) {
        List<Sighting> видно = new ArrayList<>();
        for (Sighting s : inspect(who)) {
            if (s.verdict() == Verdict.SEEN) видно.add(s);
        }
        return видно;
    }

    /** Все руды в пределах {@link #ДАЛЬ} с приговором каждой, ближние первыми. */
    public static List<Sighting> inspect(class_1297 who) {
        class_1937 мир = who.method_37908();
        class_243 глаза = who.method_33571();
        class_243 взгляд = gaze(who).method_1029();
        class_2338 центр = class_2338.method_49638(глаза);
        int r = (int) Math.ceil(ДАЛЬ);
        List<Sighting> всё = new ArrayList<>();
        class_2338.class_2339 к = new class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    к.method_10103(центр.method_10263() + dx, центр.method_10264() + dy, центр.method_10260() + dz);
                    class_2680 что = мир.method_8320(к);
                    if (!isOre(что)) continue;
                    class_2338 где = к.method_10062();
                    class_243 середина = class_243.method_24953(где);
                    double даль = глаза.method_1022(середина);
                    if (даль > ДАЛЬ) continue;
                    всё.add(new Sighting(где, что.method_26204(), даль,
                            приговор(мир, who, глаза, взгляд, где, середина, даль)));
                }
            }
        }
        всё.sort(Comparator.comparingDouble(Sighting::distance));
        return всё;
    }

    /** Куда смотрит голова: единичный вектор по наклону и повороту головы. */
    public static class_243 gaze(class_1297 who) {
        return class_243.method_1030(who.method_36455(), who.method_5791());
    }

    /** Руда ли это: любой блок из тегов руд. */
    public static boolean isOre(class_2680 state) {
        return state.method_26164(class_3481.field_29193)
                || state.method_26164(class_3481.field_28988)
                || state.method_26164(class_3481.field_29195)
                || state.method_26164(class_3481.field_23062)
                || state.method_26164(class_3481.field_28990)
                || state.method_26164(class_3481.field_28991)
                || state.method_26164(class_3481.field_28989)
                || state.method_26164(class_3481.field_29194);
    }

    private static Verdict приговор(class_1937 мир, class_1297 who, class_243 глаза, class_243 взгляд,
                                    class_2338 где, class_243 середина, double даль) {
        // Open sides are the ones whose neighbour is not a full opaque cube; only through them can
        // the block be seen at all.
        List<class_2350> открытые = new ArrayList<>(6);
        for (class_2350 сторона : class_2350.values()) {
            class_2338 сосед = где.method_10093(сторона);
            if (!мир.method_8320(сосед).method_26216(мир, сосед)) открытые.add(сторона);
        }
        if (открытые.isEmpty()) return Verdict.BURIED;
        // The angle is taken to the block centre; a block the eyes are inside counts as in view.
        class_243 туда = середина.method_1020(глаза);
        if (!где.equals(class_2338.method_49638(глаза)) && туда.method_1029().method_1026(взгляд) < ПОЛЕ_ЗРЕНИЯ) return Verdict.OUT_OF_VIEW;
        if (даль > ВПЛОТНУЮ) {
            int свет = 0;
            for (class_2350 сторона : открытые) {
                свет = Math.max(свет, мир.method_22339(где.method_10093(сторона)));
            }
            if (свет <= ТЕМНО) return Verdict.TOO_DARK;
        }
        // A ray to a point just inside each open face: the block is seen when the first block the
        // ray meets is this one.
        for (class_2350 сторона : открытые) {
            class_243 грань = середина.method_1031(сторона.method_10148() * 0.45,
                    сторона.method_10164() * 0.45, сторона.method_10165() * 0.45);
            class_3965 удар = мир.method_17742(new class_3959(глаза, грань,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, who));
            if (удар.method_17783() == class_239.class_240.field_1333 || удар.method_17777().equals(где)) {
                return Verdict.SEEN;
            }
        }
        return Verdict.BLOCKED;
    }
}
