/*
 * Builds in-world test scenes for Боря around a fixed anchor; each CheckStep in ПУНКТЫ pairs a title,
 * instructions for the tester, the expected behaviour and a scene method. A scene asks
 * Check.SceneBuilder for night and a field around X, Z. In its потом callback it levels the ground
 * with площадка, usually buries Боря in a boulder through вНору, and builds houses or beds.
 * Conditions registered with когда then react to Боря's state, such as the escort starting, and
 * every scene also registers безЗлых. Two scenes lower the shared Foe thresholds домСам and
 * домСамПроводы, and вернуть puts back the values read when this class was loaded.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.task.Foe;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1642;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_3532;
import net.minecraft.class_4050;

/** Сценарии проверки: проводы Бори и живость. */
public final class ПроверкаСписок {
    private ПроверкаСписок() {}

    public static final String ДОМ_ПО_ДОРОГЕ = "Проводы: дом появился по дороге";
    public static final String ДОМ_СЛОМАЛИ = "Проводы: дом сломали по дороге";
    public static final String ТЫ_ЛЁГ = "Проводы: дома нет, ты лёг";
    public static final String КРОВАТЬ_ДАЛЕКО = "Проводы: своя кровать далеко";
    public static final String НОРА_ДОМ_БЛИЗКО = "Нора: дом близко, бежит сам";
    public static final String ПРОВОДЫ_ЗЛОЙ = "Проводы: злой рядом";
    public static final String ЖИВЕЕ_СТОИТ = "Живее: стоит и осматривается";
    public static final String ЖИВЕЕ_СТЕНА = "Живее: лицом к стене";

    /** Тег зомби, которого сцена ставит сама: его безЗлых не убирает. */
    private static final String СВОЙ_ЗЛОЙ = "mcfriend_сцена_злой";

    /**
     * Anchor of every scene: площадка levels x 4666..4704 and z -3614..-3593 around it, wide
     * enough for both houses.
     */
    private static final int X = 4700;
    private static final int Z = -3600;
    /**
     * House 1 centre is (4696, -3609), so its 7-by-7 walls span x 4693..4699 and z -3612..-3606,
     * inside the levelled area.
     */
    private static final int ДОМ1_X = X - 4;
    private static final int ДОМ1_Z = Z - 9;
    /**
     * House 2 centre is (4672, -3604), about 21 blocks along x from Боря's starting spot at x
     * 4693.5.
     */
    private static final int ДОМ2_X = X - 28;
    private static final int ДОМ2_Z = Z - 4;

    /**
     * Read once when the class loads, so вернуть restores these even after a scene has lowered the
     * Foe fields.
     */
    private static final double ДОМ_САМ_ИГРЫ = Foe.домСам;
    private static final double ДОМ_САМ_ПРОВОДЫ_ИГРЫ = Foe.домСамПроводы;
    private static final String НОРА = "Он в норе, в каменной глыбе перед тобой. Подойди к глыбе: вылезет и ";

    /**
     * Puts both Foe thresholds back to the captured values. домСломали restores only домСам by
     * itself and leaves домСамПроводы at 10 until this runs.
     */
    static void вернуть() {
        Foe.домСам = ДОМ_САМ_ИГРЫ;
        Foe.домСамПроводы = ДОМ_САМ_ПРОВОДЫ_ИГРЫ;
    }

    /** Пункты проверки: название, что сделать, что должно быть, и сцена. */
    public static final List<Check.CheckStep> ПУНКТЫ = List.of(
            new Check.CheckStep(ДОМ_ПО_ДОРОГЕ, """
                            Ночь, дома у Бори нет. Он в норе, в каменной глыбе перед тобой. \
                            Подойди к глыбе: вылезет и попросится с тобой. Пока он ждёт ответа, открой колесо R и посмотри на «Иди за мной» и просьбы. \
                            Потом выбери «Пошли», ещё раз открой колесо и стой на месте, крути головой. \
                            Через 10 секунд справа появится домик с кроватью Бори.""",
                    """
                            Пока он просит, «Иди за мной» и просьбы серые: «Сначала ответь Боре». \
                            Когда пошли, «Иди за мной» серая: «Боря и так рядом», просьбы серые: «Сначала проводи Борю». \
                            Ты стоишь и крутишь головой, а он стоит рядом и не ходит вокруг тебя. \
                            Домом домик Боря признаёт сам, на это уходит 10–20 секунд. \
                            До домика меньше 30 блоков, поэтому Боря говорит фразу «дальше я сам», например \
                            «Спасибо, что проводил! Дальше я сам.», бежит в домик и ложится. \
                            Завёл его в домик раньше: «спасибо, что проводил».""",
                    ПроверкаСписок::домПоДороге),
            new Check.CheckStep(ДОМ_СЛОМАЛИ, """
                            Ночь, у Бори есть дом: домик впереди, за глыбой. Он в норе, в каменной глыбе перед тобой. \
                            Подойди к глыбе: вылезет и попросит проводить. В игре он просит так, только если дом дальше 100 блоков, а ближе бежит сам; тут для проверки дом близко. \
                            Нажми R, «Провожу» и иди к домику. По дороге домик исчезнет, будто его сломали. Дойди до места, где он стоял, и постой там.""",
                    """
                            Боря идёт с тобой дальше. У развалин не говорит «спасибо, что проводил» и не уходит: дома больше нет, и он держится рядом с тобой до утра. Проводы кончатся, если ляжешь или уйдёшь дальше 24 блоков.""",
                    ПроверкаСписок::домСломали),
            new Check.CheckStep(ТЫ_ЛЁГ, """
                            Ночь, дома у Бори нет. Он в норе, в каменной глыбе перед тобой. \
                            Подойди к глыбе: вылезет и попросится с тобой. Нажми R, «Пошли». Слева от тебя две кровати: подойди к ним с Борей и ляг в любую.""",
                    """
                            Ты лёг, и проводы кончаются. Через несколько секунд Боря ложится во вторую кровать, рядом с тобой, и говорит тебе фразу на ночь: кровати стоят вплотную, как двойная, поэтому фраза про соседа. Потом ночь проходит.""",
                    с -> тыЛёг(с, false)),
            new Check.CheckStep(КРОВАТЬ_ДАЛЕКО, """
                            Ночь, дома у Бори нет, а своя кровать есть, но далеко: в 60 блоках, высоко над тобой. \
                            Он в норе, в каменной глыбе перед тобой. Подойди к глыбе: вылезет и попросится с тобой. Нажми R, «Пошли». \
                            Слева от тебя две кровати: подойди к ним с Борей и ляг в любую.""",
                    """
                            К своей далёкой кровати Боря не идёт. Ты лёг, и через несколько секунд он ложится во вторую кровать, рядом с тобой, и говорит тебе фразу на ночь.""",
                    с -> тыЛёг(с, true)),
            new Check.CheckStep(НОРА_ДОМ_БЛИЗКО, """
                            Ночь, у Бори есть дом: домик впереди, за глыбой, ближе 100 блоков. Он в норе, в каменной глыбе перед тобой. \
                            Подойди к глыбе и смотри на Борю.""",
                    """
                            Проводить не просит: дом близко. Выкапывается, говорит тебе, что сам добежит, например «Спасибо, что пришёл! Я домой, тут недалеко.», и бежит в домик. Не «спасибо, что проводил»: ты его не провожал.""",
                    ПроверкаСписок::домБлизкоСам),
            new Check.CheckStep(ПРОВОДЫ_ЗЛОЙ, """
                            Ночь, дома у Бори нет. Он в норе, в каменной глыбе перед тобой. \
                            Подойди к глыбе: вылезет и попросится с тобой. Нажми R, «Пошли» и иди. Через 10 секунд сзади на тебя пойдёт зомби. Можешь его убить или ждать.""",
                    """
                            Зомби рядом, и Боря ведёт себя, как в драке без проводов: есть навык «Бой» и он осилит, дерётся; нет, прячется у тебя за спиной или пятится. Зомби не стало: Боря снова идёт рядом с тобой, проводы не кончились. Не стоит столбом и не убегает зарываться.""",
                    ПроверкаСписок::проводыЗлой),
            new Check.CheckStep(ЖИВЕЕ_СТОИТ, """
                            День, ровное поле. Боря в 5 блоках перед тобой, ему нечем заняться. Стой и смотри на него минуту. \
                            Смотри чуть мимо, ему на плечо: если смотреть прямо в глаза, он глядит в ответ.""",
                    """
                            Пока стоит, голова держит сторону от 2 до 5 секунд: то вправо, то влево от тела, иногда чуть выше или ниже. Поворачивается плавно: трогается мягко и у цели замедляется. Глаза в это время бегают. Тело стоит на месте.""",
                    ПроверкаСписок::живееСтоит),
            new Check.CheckStep(ЖИВЕЕ_СТЕНА, """
                            Ты в каменной комнате у стены. Боря у дальней стены, стоит к ней лицом вплотную. Смотри на него. Потом постой минуты две: он будет гулять по комнате и вставать где придётся.""",
                    """
                            Сперва отворачивается от стены туда, где открыто: голова первой, тело за ней. Потом стоит и осматривается. Так и дальше: встал лицом к стене вплотную, через пару секунд отвернулся. Головой в стену вплотную не смотрит.""",
                    ПроверкаСписок::живееСтена));

    // ---- Сценарии --------------------------------------------------------

    private static void домПоДороге(Check.SceneBuilder с) {
        // One-element arrays let the потом and когда lambdas share the floor height and the
        // counter, since captured locals must be effectively final.
        int[] y = {0};
        с.ночью().поле(X, Z, 6).потом(боря -> {
            y[0] = вНору(с, боря);
        });
        безЗлых(с);
        int[] проводов = {0};
        // Because && short-circuits, the counter grows only on checks where Боря is being
        // escorted, and the house appears on the 201st such check; the instructions put this at
        // about 10 seconds. The counter is never reset, so escorted checks before a break still
        // count.
        с.когда(боря -> боря.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ
                        && ++проводов[0] > 200,
                боря -> {
                    // The bed goes at (cx+1, cz-1), inside the interior that стройДомик empties
                    // from cx-2 to cx+2.
                    домик(с, ДОМ1_X, y[0], ДОМ1_Z, class_2350.field_11035);
                    боря.кровать().назначить(боря, кровать(с, ДОМ1_X + 1, y[0], ДОМ1_Z - 1));
                });
    }

    private static void домСломали(Check.SceneBuilder с) {
        int[] y = {0};
        с.ночью().поле(X, Z, 6).потом(боря -> {
            y[0] = вНору(с, боря);
            // Lowered before the house is registered. The instructions say that in play Боря asks
            // to be escorted only for homes beyond 100 blocks, while this house is about 21 blocks
            // away.
            Foe.домСам = 15.0;
            Foe.домСамПроводы = 10.0;
            домик(с, ДОМ2_X, y[0], ДОМ2_Z, class_2350.field_11034);
            // The outline is a square from cx-2 to cx+3 on both axes, the outer edges of the
            // 5-by-5 interior blocks; floor y and top y+3 match the roof layer in стройДомик.
            боря.дом().поставить(new HomeMemory.Home(
                    ДОМ2_X + 0.5, ДОМ2_Z + 0.5, y[0], y[0] + 3,
                    new float[]{ДОМ2_X - 2, ДОМ2_X + 3, ДОМ2_X + 3, ДОМ2_X - 2},
                    new float[]{ДОМ2_Z - 2, ДОМ2_Z - 2, ДОМ2_Z + 3, ДОМ2_Z + 3},
                    HomeGuess.HomeStage.ДОМ, 0.9, false, 0, с.ты.method_5667()));
        });
        безЗлых(с);
        // As soon as the escort starts, домСам returns to the game value for the rest of the walk,
        // while домСамПроводы stays lowered.
        с.когда(боря -> боря.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ,
                боря -> {
                    Foe.домСам = ДОМ_САМ_ИГРЫ;
                });
        // Breaks the house once Боря, while escorted, is under 15 blocks horizontally from its
        // centre (4672.5, -3603.5). From his start near (4693.5, -3599.5) he is about 21.4 blocks
        // away, so the tester must lead him at least 6.4 blocks closer.
        с.когда(боря -> боря.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ
                        && Math.hypot(боря.method_23317() - (ДОМ2_X + 0.5),
                        боря.method_23321() - (ДОМ2_Z + 0.5)) < 15,
                боря -> сломать(с, ДОМ2_X, y[0], ДОМ2_Z));
    }

    private static void тыЛёг(Check.SceneBuilder с, boolean своя) {
        с.ночью().поле(X, Z, 6).потом(боря -> {
            int y = вНору(с, боря);
            // Two beds side by side at x 4698 and 4699, z -3596, so they touch like a double bed,
            // as the expected text describes.
            кровать(с, X - 2, y, Z + 4);
            кровать(с, X - 1, y, Z + 4);
            if (своя) {
                // A 4-by-3 platform at y+59 carries Боря's own bed at y+60, 60 blocks above the
                // floor. On a later run площадка clears the band y+59..y+61 over this spot.
                for (int x = X - 3; x <= X; x++)
                    for (int z = Z - 1; z <= Z + 1; z++)
                        с.мир.method_8652(new class_2338(x, y + 2 + 57, z),
                                class_2246.field_10340.method_9564(), 2);
                боря.кровать().назначить(боря, кровать(с, X - 1, y + 60, Z));
            }
        });
        безЗлых(с);
    }

    /** Ровная площадка под сцену. Возвращает y пола. */
    private static int площадка(Check.SceneBuilder с) {
        // Height comes from the player but x and z from the fixed anchor, so the level follows
        // wherever the player stands vertically.
        int y = с.ты.method_31478(); // под ногами игрока
        // Each column gets three layers at y-4..y-2, one top layer at y-1, and 17 emptied layers
        // y..y+16, which is room for houses reaching y+3 and the 4-high room.
        for (int x = X - 34; x <= X + 4; x++)
            for (int z = Z - 14; z <= Z + 7; z++) {
                // земля под дёрном
                for (int h = y - 4; h <= y - 2; h++)
                    с.мир.method_8652(new class_2338(x, h, z),
                            class_2246.field_10566.method_9564(), 2);
                с.мир.method_8652(new class_2338(x, y - 1, z),
                        class_2246.field_10219.method_9564(), 2);
                // воздух над полем
                for (int h = y; h <= y + 16; h++)
                    с.мир.method_8652(new class_2338(x, h, z),
                            class_2246.field_10124.method_9564(), 2);
            }
        // воздух там, где в сцене со своей кроватью стоит дальняя кровать
        for (int x = X - 4; x <= X + 1; x++)
            for (int z = Z - 2; z <= Z + 2; z++)
                for (int h = y + 2 + 57; h <= y + 2 + 59; h++)
                    с.мир.method_8652(new class_2338(x, h, z),
                            class_2246.field_10124.method_9564(), 2);
        return y;
    }

    /** Ставит Борю в нору перед игроком и открывает. Возвращает y пола. */
    private static int вНору(Check.SceneBuilder с, BoryaEntity боря) {
        int y = площадка(с);
        // The boulder spans x X-9..X-6, z Z-1..Z+1 and three layers up. The two-block cavity at x
        // X-8..X-7 on row Z is hollowed out after it, so the order matters.
        for (int x = X - 9; x <= X - 6; x++)
            for (int h = 0; h <= 2; h++)
                for (int z = Z - 1; z <= Z + 1; z++)
                    с.мир.method_8652(new class_2338(x, y + h, z),
                            class_2246.field_10340.method_9564(), 2);
        // полость внутри глыбы: два блока в длину, два в высоту
        for (int x = X - 8; x <= X - 7; x++)
            for (int h = 0; h <= 1; h++)
                с.мир.method_8652(new class_2338(x, y + h, Z),
                        class_2246.field_10124.method_9564(), 2);
        // The column at X-6, the boulder face toward the player, is refilled at both heights with
        // another block, and those two positions are what нораОткрыть receives as the way out.
        class_2338 лаз = new class_2338(X - 6, y, Z);
        с.мир.method_8652(лаз, class_2246.field_10566.method_9564(), 2);
        с.мир.method_8652(лаз.method_10084(), class_2246.field_10566.method_9564(), 2);
        // x 4693.5 and z -3599.5 fall in block (X-7, Z), inside the cavity rather than in the
        // boulder's walls.
        боря.method_5859(X - 6.5, y, Z + 0.5);
        боря.method_18380(class_4050.field_18078);
        List<class_2338> из = List.of(лаз, лаз.method_10084());
        боря.нораОткрыть(из);
        // прерываем текущую задачу Бори
        боря.tasks().прервать(боря, "проверка: в нору");
        return y;
    }

    private static void домик(Check.SceneBuilder с, int cx, int y, int cz,
            class_2350 куда) {
        // ставитНачал and ставитКончил bracket the building; finally makes ставитКончил run even
        // if placing a block throws, so the pair is never left open.
        Placed.ставитНачал();
        try {
            стройДомик(с, cx, y, cz, куда);
        } finally {
            Placed.ставитКончил();
        }
    }

    private static void стройДомик(Check.SceneBuilder с, int cx, int y, int cz,
            class_2350 куда) {
        class_2680 доска = class_2246.field_10161.method_9564();
        // The 7-by-7 footprint has its outer ring as walls three blocks high and its inner 5-by-5
        // emptied; layer y+3 is a full roof over both.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) {
                boolean стена = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                for (int h = 0; h <= 2; h++)
                    с.мир.method_8652(new class_2338(cx + dx, y + h, cz + dz),
                            стена ? доска : class_2246.field_10124.method_9564(), 2);
                с.мир.method_8652(new class_2338(cx + dx, y + 3, cz + dz), доска, 2);
            }
        // The doorway is 3 steps from the centre along куда, the middle of that wall. For a
        // direction with x offset 1 and z offset 0 it is (cx+3, cz).
        class_2338 проём = new class_2338(cx + 3 * куда.method_10148(), y,
                cz + 3 * куда.method_10165());
        class_2680 дверь = class_2246.field_10149.method_9564()
                .method_11657(class_2323.field_10938, куда);
        // The two halves go at y and y+1 and replace the wall blocks there, while the wall block
        // at y+2 stays above the door.
        с.мир.method_8652(проём, дверь.method_11657(class_2323.field_10946, class_2756.field_12607), 2);
        с.мир.method_8652(проём.method_10084(), дверь.method_11657(class_2323.field_10946, class_2756.field_12609), 2);
        // This block sits one step past the doorway along куда, then one step sideways along
        // method_10170 of куда, so it ends up outside beside the door.
        с.мир.method_8652(проём.method_10093(куда).method_10093(куда.method_10170()),
                class_2246.field_10336.method_9564(), 2);
        // These four blocks fill the inner corners of the 5-by-5 interior, cx±2 and cz±2.
        с.мир.method_8652(new class_2338(cx - 2, y, cz - 2),
                class_2246.field_10181.method_9564(), 2);
        с.мир.method_8652(new class_2338(cx + 2, y, cz - 2),
                class_2246.field_10034.method_9564(), 2);
        с.мир.method_8652(new class_2338(cx + 2, y, cz + 2),
                class_2246.field_9980.method_9564(), 2);
        с.мир.method_8652(new class_2338(cx - 2, y, cz + 2),
                class_2246.field_10336.method_9564(), 2);
    }

    private static void сломать(Check.SceneBuilder с, int cx, int y, int cz) {
        // Empties the 7-by-7 footprint from y to y+3, which covers the walls, the interior and the
        // roof that стройДомик laid.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                for (int h = 0; h <= 3; h++)
                    с.мир.method_8652(new class_2338(cx + dx, y + h, cz + dz),
                            class_2246.field_10124.method_9564(), 2);
    }

    private static class_2338 кровать(Check.SceneBuilder с, int x, int y, int z) {
        // Both halves share this state with field_11177 set to field_11043. They differ only in
        // field_9967: field_12557 at the neighbour from method_10072, field_12560 at голова.
        class_2680 кровать = class_2246.field_10069.method_9564()
                .method_11657(class_2244.field_11177, class_2350.field_11043);
        class_2338 голова = new class_2338(x, y, z);
        Placed.ставитНачал();
        try {
            с.мир.method_8652(голова.method_10072(), кровать.method_11657(
                    class_2244.field_9967, class_2742.field_12557), 2);
            с.мир.method_8652(голова, кровать.method_11657(
                    class_2244.field_9967, class_2742.field_12560), 2);
        } finally {
            Placed.ставитКончил();
        }
        // Returns голова, the position that callers hand to кровать().назначить.
        return голова;
    }

    private static void домБлизкоСам(Check.SceneBuilder с) {
        int[] y = {0};
        с.ночью().поле(X, Z, 6).потом(боря -> {
            y[0] = вНору(с, боря);
            // Same house and home record as in домСломали, but the Foe thresholds keep their game
            // values. The house is about 21 blocks away, under the 100 given in the instructions,
            // so Боря is expected to go home alone.
            домик(с, ДОМ2_X, y[0], ДОМ2_Z, class_2350.field_11034);
            боря.дом().поставить(new HomeMemory.Home(
                    ДОМ2_X + 0.5, ДОМ2_Z + 0.5, y[0], y[0] + 3,
                    new float[]{ДОМ2_X - 2, ДОМ2_X + 3, ДОМ2_X + 3, ДОМ2_X - 2},
                    new float[]{ДОМ2_Z - 2, ДОМ2_Z - 2, ДОМ2_Z + 3, ДОМ2_Z + 3},
                    HomeGuess.HomeStage.ДОМ, 0.9, false, 0, с.ты.method_5667()));
        });
        безЗлых(с);
    }

    private static void проводыЗлой(Check.SceneBuilder с) {
        с.ночью().поле(X, Z, 6).потом(боря -> {
            вНору(с, боря);
        });
        безЗлых(с);
        int[] проводов = {0};
        // Same escorted-check counter as in домПоДороге, so the zombie appears on the 201st check
        // with an active escort.
        с.когда(боря -> боря.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ
                        && ++проводов[0] > 200,
                боря -> {
                    // зомби в 14 блоках за спиной игрока, на поверхности
                    class_1642 зомби = class_1299.field_6051
                            .method_5883(с.мир);
                    // When method_5883 returns null, nothing is spawned for this trigger.
                    if (зомби == null) return;
                    // The spot is the player's position minus 14 times the x and z parts of
                    // method_5720. With that vector at (1, y, 0), the zombie lands 14 blocks back
                    // along x; when those parts are small, the spot ends up closer than 14.
                    double x = с.ты.method_23317() - с.ты.method_5720().field_1352 * 14;
                    double z = с.ты.method_23321() - с.ты.method_5720().field_1350 * 14;
                    // The height is read at the floored column, so the zombie is placed on
                    // whatever surface is there.
                    int верх = с.мир.method_8624(class_2902.class_2903.field_13203,
                            class_3532.method_15357(x),
                            class_3532.method_15357(z));
                    зомби.method_5808(x, верх, z, 0, 0);
                    // The tag is added before the zombie joins the world, so безЗлых skips it;
                    // without the tag it would be removed at the next count divisible by 20.
                    зомби.method_5780(СВОЙ_ЗЛОЙ);
                    зомби.method_5971();
                    с.мир.method_8649(зомби);
                    зомби.method_5980(с.ты);
                });
    }

    private static void живееСтоит(Check.SceneBuilder с) {
        с.поле(X, Z, 5).потом(боря -> {
            int y = площадка(с);
            // x 4695.5 puts Боря 4.5 blocks from the anchor along x in the open levelled field;
            // this scene does not call ночью.
            боря.method_5859(X - 4.5, y, Z + 0.5);
        });
        безЗлых(с);
    }

    private static void живееСтена(Check.SceneBuilder с) {
        с.поле(X, Z, 8).потом(боря -> {
            // After levelling, only the outer ring of the 11-by-11 square x X-9..X+1, z Z-5..Z+5
            // is filled, four blocks high, which leaves a roofless room with a 9-by-9 floor.
            int y = площадка(с);
            // каменная комната вокруг Бори
            for (int x = X - 9; x <= X + 1; x++)
                for (int z = Z - 5; z <= Z + 5; z++)
                    if (x == X - 9 || x == X + 1 || z == Z - 5 || z == Z + 5)
                        for (int h = 0; h <= 3; h++)
                            с.мир.method_8652(new class_2338(x, y + h, z),
                                    class_2246.field_10340.method_9564(), 2);
            // x 4692.5 is block X-8, right against the wall at X-9, and yaw 90 faces it.
            боря.method_5808(X - 7.5, y, Z + 0.5, 90, 0); // смотрит в стену (-X)
            // голова и тело тоже в стену
            боря.method_5847(90);
            // These fields are also set to 90, the same as the yaw, so none of these angles keeps
            // an earlier value.
            боря.field_6259 = боря.field_6283 = боря.field_6220 = 90;
        });
        безЗлых(с);
    }

    private static void безЗлых(Check.SceneBuilder с) {
        // The condition is used only for its side effect: it returns false every time, so the
        // empty action never runs and the sweep happens inside the check itself.
        с.когда(боря -> {
            // The sweep runs only on every 20th value of method_8510 from Боря's world; between
            // those values nothing is removed.
            if (боря.method_37908().method_8510() % 20 == 0) {
                // Searches a box around the player, grown by 48, for class_1308 instances that are
                // class_1569 and lack СВОЙ_ЗЛОЙ, and removes each with method_31472. Mobs beyond
                // that box are left in place.
                for (class_1308 злой : с.мир.method_8390(
                        class_1308.class,
                        с.ты.method_5829().method_1014(48),
                        м -> м instanceof class_1569 && !м.method_5752().contains(СВОЙ_ЗЛОЙ)))
                    злой.method_31472();
            }
            return false;
        }, боря -> {});
    }
}
