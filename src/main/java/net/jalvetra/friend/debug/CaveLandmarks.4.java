/*
 * Builds test scenes around fixed points in the mine and keeps those points as constants. Most
 * points come from a base point through `method_10069` offsets, so moving a base point also moves
 * every point built from it. Each scene first writes blocks straight into `с.мир` through
 * `method_8652`. It then calls `встать` to place the player and chains `потом` for the steps that
 * act on Borya `б`. Delayed or conditional spawns are added with `через` and `когда`. Mobs that a
 * scene spawns are removed later, either by `method_31472` after a tick delay or by `безМобов`.
 */
package net.jalvetra.friend.debug;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1613;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5803;

/**
 * Точки шахты и сценарии проверок, которые на них ставятся.
 */
public final class CaveLandmarks {

    // зал
    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    /**
     * Offset (2, 0, 1) from ЗАЛ, which puts Borya at (4358, 51, -3107). УСТУП reuses this exact
     * point.
     */
    static final class_2338 ЗАЛ_БОРЯ = ЗАЛ.method_10069(2, 0, 1);
    /**
     * Offset (0, 0, -3) gives (4356, 51, -3111). ПРУД_БОРЯ and ПРУД_ЗОМБИ are both derived from
     * it, so moving the pond moves both of them.
     */
    public static final class_2338 ЗАЛ_ПРУД = ЗАЛ.method_10069(0, 0, -3);
    static final class_2338 ПРУД_БОРЯ = ЗАЛ_ПРУД.method_10069(1, 0, 2);
    /**
     * Lands at (4360, 51, -3109), three blocks along x from ПРУД_БОРЯ at (4357, 51, -3109).
     */
    static final class_2338 ПРУД_ЗОМБИ = ЗАЛ_ПРУД.method_10069(4, 0, 2);
    /**
     * ЛИСТ_ТЫ and ЛИСТ_БОРЯ share the row z = -3108, at x 4361 and x 4349. The bed that `лист`
     * builds sits between them at x 4354..4355.
     */
    static final class_2338 ЛИСТ_ТЫ = new class_2338(4361, 51, -3108);
    static final class_2338 ЛИСТ_БОРЯ = new class_2338(4349, 51, -3108);

    // пышная пещера с лозой
    static final class_2338 ПЫШНАЯ = new class_2338(4778, -10, -3599);
    static final class_2338 ПЫШНАЯ_БОРЯ = ПЫШНАЯ.method_10069(2, 0, 0);
    /**
     * This is the single vine cell that `ягоды` checks. It is at (4779, -10, -3602).
     */
    static final class_2338 ПЫШНАЯ_ЛОЗА = ПЫШНАЯ.method_10069(1, 0, -3);

    // карстовая пещера со сталактитами
    static final class_2338 КАРСТ = new class_2338(4311, 24, -3116);
    /**
     * Public, and also the spot where the player stands in `сталактиты`. КАРСТ_СТЕНА_БОРЯ is two
     * blocks from it along z.
     */
    public static final class_2338 КАРСТ_СТЕНА = КАРСТ.method_10069(3, 0, 0);
    static final class_2338 КАРСТ_СТЕНА_БОРЯ = КАРСТ.method_10069(3, 0, -2);
    /**
     * Six cells 5 to 8 blocks above КАРСТ, each filled with the same state in `сталактиты`. The
     * list from List.of cannot be modified.
     */
    public static final List<class_2338> КАРСТ_СТАЛАКТИТЫ = List.of(
            КАРСТ.method_10069(2, 7, 0), КАРСТ.method_10069(1, 8, 0),
            КАРСТ.method_10069(2, 7, 1), КАРСТ.method_10069(1, 8, 1),
            КАРСТ.method_10069(1, 8, -1), КАРСТ.method_10069(0, 5, 0));

    // туннель за карстовой пещерой
    static final class_2338 КАРСТ_ТОННЕЛЬ = new class_2338(4330, 30, -3134);
    /**
     * (4330, 31, -3133). `карстНиша` clears this cell and the one above it.
     */
    static final class_2338 КАРСТ_ТОННЕЛЬ_БОРЯ = КАРСТ_ТОННЕЛЬ.method_10069(0, 1, 1);
    /**
     * An alias for the same point, so changing ЗАЛ_БОРЯ also moves the stone block that
     * `рудаНижеНог` builds.
     */
    static final class_2338 УСТУП = ЗАЛ_БОРЯ;
    public static final class_2338 СТОЛБИК_РУДА = new class_2338(4351, 51, -3107);
    public static final class_2338 ЗАЛ_ЛОЗА = new class_2338(4352, 55, -3105);

    // нора
    static final class_2338 НОРА = new class_2338(4141, 93, -3114);
    /**
     * One block from НОРА along z, on the same level.
     */
    static final class_2338 НОРА_БОРЯ = new class_2338(4141, 93, -3115);

    // капельниковая пещера
    static final class_2338 КАПЕЛЬНИК_ТЫ = new class_2338(4140, 37, -3157);
    /**
     * Borya is placed three blocks below the player's y of 37 and the zombie one block lower
     * again, at 34 and 33.
     */
    static final class_2338 КАПЕЛЬНИК_БОРЯ = new class_2338(4142, 34, -3157);
    static final class_2338 КАПЕЛЬНИК_ЗОМБИ = new class_2338(4143, 33, -3157);

    /**
     * Пруд в зале: аксолотль у берега, по желанию мышь над Борей и зомби,
     * который появляется, пока Боря разглядывает пруд.
     */
    private static void пруд(Check.GroveScene с, boolean видел,
                             boolean перебить, boolean мышь) {
        зал(с, true);
        // под каждой клеткой пруда: камень на дне, вода над ним
        for (class_2338 к : пруд()) {
            // Both writes go below `к` itself, two blocks down and one block down. The cells that
            // `пруд()` returns are never written here.
            с.мир.method_8652(к.method_10087(2),
                    class_2246.field_10340.method_9564(), 2);
            с.мир.method_8652(к.method_10074(),
                    class_2246.field_10382.method_9564(), 2);
        }
        встать(с, ЗАЛ, 180f).потом(б -> {
            // The axolotl is placed only after `встать` has placed the player, at a cell next to
            // ЗАЛ_ПРУД and one block below it.
            class_1308 аксолотль = безУма(с, class_1299.field_28315, ЗАЛ_ПРУД
                    .method_10078().method_10072().method_10074());
            боря(б, ПРУД_БОРЯ, 90f);
            б.method_5780("mcfriend.без_драки");
            // The meeting is recorded only when `видел` is set and `безУма` returned a mob. A null
            // result simply skips it.
            if (видел && аксолотль != null) б.met().встретил(Lines.имя(аксолотль));
            if (мышь) {
                безУма(с, class_1299.field_6108, ПРУД_БОРЯ.method_10069(0, 2, 2));
            }
        });
        // зомби появляется, как только Боря начнёт разглядывать, и через 200 тиков исчезает
        if (перебить) с.когда(
                        б -> б.tasks().now().startsWith("разглядывает"),
                        б -> {
                            // Fires once the text from `tasks().now()` starts with "разглядывает".
                            // If `живой` returns null, no removal is scheduled.
                            class_1642 зомби = живой(с, class_1299.field_6051, ПРУД_ЗОМБИ);
                            if (зомби != null) Check.через(200, м -> зомби.method_31472());
                        });
    }

    /** Грядка в зале: два ряда по пять клеток. */
    private static void лист(Check.GroveScene с) {
        зал(с, true);
        // x runs 4354..4355 and z runs -3110..-3106 inclusive, so 2 × 5 = 10 cells. Each cell gets
        // `field_10460` at y 50 and `field_28682` at y 51, which is ЗАЛ's y.
        for (int x = 4354; x <= 4355; x++) {
            for (int z = -3110; z <= -3106; z++) {
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264() - 1, z),
                        class_2246.field_10460.method_9564(), 2);
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264(), z),
                        class_2246.field_28682.method_9564(), 2);
            }
        }
        // The player and Borya face opposite yaws, 90 and -90, from the two ends of the bed row.
        встать(с, ЛИСТ_ТЫ, 90f).потом(б -> боря(б, ЛИСТ_БОРЯ, -90f));
    }

    /** Пышная пещера: лоза с ягодами и голодный Боря. */
    private static void ягоды(Check.GroveScene с) {
        // Runs before ПЫШНАЯ_ЛОЗА is read, so the vine check below happens only after `прогрузить`
        // has been called for ПЫШНАЯ.
        прогрузить(с.мир, ПЫШНАЯ);
        class_2680 лоза = с.мир.method_8320(ПЫШНАЯ_ЛОЗА);
        // If the expected cell holds some other block, the scene only logs a warning and carries
        // on. The sweep below may still find other vines.
        if (лоза.method_26204() instanceof class_5803) {
            с.мир.method_8652(ПЫШНАЯ_ЛОЗА,
                    лоза.method_11657(class_5803.field_28688, true), 2);
        } else {
            McFriend.LOGGER.warn(
                    "ПРОВЕРКА | шахта: у {} нет лозы ({}), ягод не будет",
                    ПЫШНАЯ_ЛОЗА.method_23854(), лоза);
        }
        // ягоды на всех лозах вокруг
        for (class_2338 к : class_2338.method_10097(
                ПЫШНАЯ_ЛОЗА.method_10069(-6, -3, -6),
                ПЫШНАЯ_ЛОЗА.method_10069(6, 6, 6))) {
            // The box spans (-6, -3, -6) to (6, 6, 6) around ПЫШНАЯ_ЛОЗА, which is 13 × 10 × 13 =
            // 1690 cells. A cell changes only if it is a `class_5803`, has `field_28688`, and that
            // property is still false.
            class_2680 что = с.мир.method_8320(к);
            if (что.method_26204() instanceof class_5803
                    && что.method_28498(class_5803.field_28688)
                    && !что.method_11654(class_5803.field_28688)) {
                с.мир.method_8652(к, что.method_11657(
                        class_5803.field_28688, true), 2);
            }
        }
        // Clears mobs within 32 of ПЫШНАЯ after the blocks are set and before the player is
        // placed.
        безМобов(с, ПЫШНАЯ, 32);
        встать(с, ПЫШНАЯ, 180f).потом(б -> {
            боря(б, ПЫШНАЯ_БОРЯ, 90f);
            // All three lines are passed to `met().встретил` before `Hunger2.сытость` sets 4.0.
            б.met().встретил(Lines.ШАХТА_ПЫШНАЯ);
            б.met().встретил(Lines.ШАХТА_ЯГОДЫ_ЧТО);
            б.met().встретил(Lines.ШАХТА_ЯГОДЫ_СЪЕЛ);
            б.method_5780("голод_без_обхода");
            Hunger2.сытость(б, 4.0);
        });
    }

    /** Карстовая пещера со сталактитами под потолком. */
    private static void сталактиты(Check.GroveScene с) {
        прогрузить(с.мир, КАРСТ);
        // остриём вниз
        class_2680 сталактит = class_2246.field_28048.method_9564()
                .method_11657(class_5689.field_28050,
                        class_2350.field_11033)
                .method_11657(class_5689.field_28051,
                        class_5691.field_28065);
        // One state is built and written to all six КАРСТ_СТАЛАКТИТЫ cells.
        for (class_2338 к : КАРСТ_СТАЛАКТИТЫ) с.мир.method_8652(к, сталактит, 2);
        безМобов(с, КАРСТ, 32);
        // The player holds `field_8403`, and Borya is placed with the same yaw of -90.
        встать(с, КАРСТ_СТЕНА, -90f)
                .вРуку(class_1802.field_8403).потом(б -> {
                    боря(б, КАРСТ_СТЕНА_БОРЯ, -90f);
                    б.met().встретил(Lines.ШАХТА_КАРСТОВАЯ);
                });
    }

    /**
     * Both spots are at y 50, one below ЗАЛ's floor level of 51.
     */
    public static final class_2338 РУДА_ПОД_НОГАМИ = new class_2338(4360, 50, -3107);
    public static final class_2338 РУДА_НА_ПОЛУ = new class_2338(4352, 50, -3108);

    /** Руда в полу зала в заданной точке; обе другие точки руды закрыты камнем. */
    private static void рудаВПолу(Check.GroveScene с, class_2338 где) {
        зал(с, true);
        // Both spots are reset to `field_10340` first, and then `где` alone gets `field_10212`.
        // Passing either constant changes only that spot. Any other position leaves both spots as
        // stone and adds a third cell.
        с.мир.method_8652(РУДА_ПОД_НОГАМИ, class_2246.field_10340.method_9564(), 2);
        с.мир.method_8652(РУДА_НА_ПОЛУ, class_2246.field_10340.method_9564(), 2);
        с.мир.method_8652(где, class_2246.field_10212.method_9564(), 2);
        встать(с, ЗАЛ, -90f).потом(б -> боря(б, ЗАЛ_БОРЯ, -90f));
    }

    /**
     * Расчищает проход в туннеле на высоту двух блоков и подкладывает камень туда,
     * где под ним нет пола.
     */
    private static void карстНиша(class_3218 мир) {
        // A cell is cleared only when its `method_26220` shape is not empty. This opens two blocks
        // of height at both КАРСТ_ТОННЕЛЬ and КАРСТ_ТОННЕЛЬ_БОРЯ.
        for (class_2338 к : List.of(КАРСТ_ТОННЕЛЬ,
                КАРСТ_ТОННЕЛЬ.method_10084(), КАРСТ_ТОННЕЛЬ_БОРЯ,
                КАРСТ_ТОННЕЛЬ_БОРЯ.method_10084())) {
            if (!мир.method_8320(к).method_26220(мир, к).method_1110()) {
                мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
            }
        }
        // The reverse test: a cell under either spot gets `field_10340` only when its shape is
        // empty, so a floor that already exists is kept.
        for (class_2338 к : List.of(КАРСТ_ТОННЕЛЬ.method_10074(),
                КАРСТ_ТОННЕЛЬ_БОРЯ.method_10074())) {
            if (мир.method_8320(к).method_26220(мир, к).method_1110()) {
                мир.method_8652(к, class_2246.field_10340.method_9564(), 2);
            }
        }
    }

    /** Три зомби один за другим в тёмном зале. */
    private static void триЗомби(Check.GroveScene с) {
        зал(с, false);
        встать(с, ЗАЛ, -90f).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.method_5780("mcfriend.без_драки");
        });
        // All three points are near the west end of the hall, around x 4349..4350 and z
        // -3111..-3105.
        List<class_2338> где = List.of(
                new class_2338(4350, 51, -3111),
                new class_2338(4349, 51, -3108),
                new class_2338(4350, 51, -3105));
        for (int i = 0; i < где.size(); i++) {
            class_2338 к = где.get(i);
            // каждый следующий через 160 тиков после предыдущего
            с.через(40 + i * 160, б -> {
                class_2338 тут = гдеВстать(с.мир, к);
                if (тут != null) безУма(с, class_1299.field_6051, тут);
            });
        }
    }

    /** Боря на уступе, руда в столбике ниже его ног. */
    private static void рудаНижеНог(Check.GroveScene с) {
        зал(с, true);
        class_2680 камень = class_2246.field_10340.method_9564();
        // Fills 3 × 2 × 3 = 18 cells from УСТУП (-1, 0, -1) to УСТУП (1, 1, 1) with `камень`, so
        // the top of the block is at y 52.
        for (class_2338 к : class_2338.method_10097(УСТУП.method_10069(-1, 0, -1),
                УСТУП.method_10069(1, 1, 1))) {
            с.мир.method_8652(к, камень, 2);
        }
        // The ore at (4351, 51, -3107) is capped by stone at y 52 and 53.
        с.мир.method_8652(СТОЛБИК_РУДА, class_2246.field_10212.method_9564(), 2);
        с.мир.method_8652(СТОЛБИК_РУДА.method_10084(), камень, 2);
        с.мир.method_8652(СТОЛБИК_РУДА.method_10086(2), камень, 2);
        // `method_10086(2)` gives (4358, 53, -3107), which sits on the top layer of the filled box
        // and two levels above the ore.
        встать(с, ЗАЛ, -90f).потом(б -> боря(б, УСТУП.method_10086(2), 90f));
    }

    /** Тёмный зал, через секунду у входа появляется моб. */
    private static void неХодиТуда(Check.GroveScene с) {
        зал(с, false);
        встать(с, ЗАЛ, 90f).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, 90f);
            б.method_5780("mcfriend.без_драки");
        }).через(20, б -> {
            class_2338 тут = гдеВстать(с.мир, new class_2338(4362, 51, -3108));
            if (тут != null) безУма(с, class_1299.field_6079, тут);
        });
    }

    /** Лоза с ягодами под потолком зала. */
    private static void ягодыВысоко(Check.GroveScene с) {
        зал(с, true);
        // лоза висит на камне
        с.мир.method_8652(ЗАЛ_ЛОЗА.method_10084(),
                class_2246.field_10340.method_9564(), 2);
        с.мир.method_8652(ЗАЛ_ЛОЗА, class_2246.field_28675.method_9564()
                .method_11657(class_5803.field_28688, true), 2);
        встать(с, ЗАЛ, -90f).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.met().встретил(Lines.ШАХТА_ЯГОДЫ_ЧТО);
            б.met().встретил(Lines.ШАХТА_ЯГОДЫ_СЪЕЛ);
            б.method_5780("голод_без_обхода");
            BoryaScenarios2.блоки(б, 64);
            // Uses fullness 4.5 here, against 4.0 in `ягоды`, and also applies `блоки(б, 64)`.
            Hunger2.сытость(б, 4.5);
        });
    }

    /** Нора, игрок с киркой в руке. */
    private static void окноПодЗемлёй(Check.GroveScene с) {
        // No blocks or mobs are prepared in this scene; only the player and Borya are placed.
        встать(с, НОРА, 180f).вРуку(class_1802.field_8403)
                        .потом(б -> боря(б, НОРА_БОРЯ, 0f));
    }

    /** Капельниковая пещера: через две секунды рядом появляется зомби и исчезает через 400 тиков. */
    private static void кТебеОтЗомби(Check.GroveScene с) {
        // Clears mobs within 24 of КАПЕЛЬНИК_ТЫ before anyone is placed.
        безМобов(с, КАПЕЛЬНИК_ТЫ, 24);
        встать(с, КАПЕЛЬНИК_ТЫ, -90f).вРуку(class_1802.field_8403)
                .потом(б -> {
                        боря(б, КАПЕЛЬНИК_БОРЯ, 90f);
                        б.method_5780("mcfriend.без_драки");
                        BoryaScenarios2.блоки(б, 64);
                })
                .через(40, б -> {
                    class_2338 тут = гдеВстать(с.мир, КАПЕЛЬНИК_ЗОМБИ);
                    // With no spot found, the step returns early and no zombie or removal follows.
                    // Otherwise the zombie is removed 400 ticks after it spawns.
                    if (тут == null) return;
                    class_1642 зомби = живой(с, class_1299.field_6051, тут);
                    if (зомби != null) Check.через(400, кто -> зомби.method_31472());
                });
    }

    /** Боря уходит вдаль, потом смотрит лут вокруг себя. */
    private static void лутВдали(Check.GroveScene с) {
        // Clears the area near the start at (4601, -2876) and the area around (4366, -2888), the
        // destination that `вдаль` is given.
        ScenarioChecks.прибрать(с.мир, 4601, -2876);
        ScenarioChecks.прибрать(с.мир, 4366, -2888);
        // `подождиМеня` sits between `потом` and `через`. `лутВокруг` is passed as a method
        // reference and runs 40 ticks after that step.
        с.поле(4604, -2876, 6).потом(б ->
                ScenarioChecks.вдаль(с.мир, б, 4366, -2888)).подождиМеня()
                .через(40, CaveLandmarks::лутВокруг);
    }

    /** Ночью Боря в зале, рядом появляется скелет; через 440 тиков мобы убираются. */
    private static void нораНочью(Check.GroveScene с) {
        // `открыть` is called only when `OpenSkills.шахта()` is false, so repeated runs do not
        // open the skill again.
        if (!OpenSkills.шахта())
            OpenSkills.открыть("borya", "шахта");
        зал(с, true);
        безМобов(с, ЗАЛ, 32);
        ScenarioChecks.прибрать(с.мир, 4601, -2876);
        // The scene starts on the field at night and only then moves Borya to the hall. Adding 0.5
        // to x and z centres him in the cell at (4358.5, 51, -3106.5).
        с.поле(4604, -2876, 6).ночью().подождиМеня().потом(б -> {
            // переносим Борю в зал и гасим скорость
            б.method_5859(ЗАЛ_БОРЯ.method_10263() + 0.5,
                    ЗАЛ_БОРЯ.method_10264(), ЗАЛ_БОРЯ.method_10260() + 0.5);
            б.method_18799(class_243.field_1353);
            ScenarioChecks.разбудить(с.мир, б);
            б.method_5780("mcfriend.без_драки");
            BoryaScenarios2.блоки(б, 64);
        })
                .через(40, б -> скелетУ(с, б, -8))
                .через(440, б -> безМобов(с, ЗАЛ, 32));
    }

    /** Ночью на поле: Боря уходит вдаль, рядом с ним появляется скелет. */
    private static void нораМирная(Check.GroveScene с) {
        // The second cleared area at x 4564 is where `вдаль` later sends Borya.
        ScenarioChecks.прибрать(с.мир, 4601, -2876);
        ScenarioChecks.прибрать(с.мир, 4564, -2876);
        с.поле(4604, -2876, 3).ночью().подождиМеня().потом(б -> {
            б.method_5780("mcfriend.без_драки");
            BoryaScenarios2.блоки(б, 64);
        })
                .через(40, б -> {
                    // `скелетУ` runs in the same step, right after `вдаль` returns, and reads
                    // Borya's position at that moment.
                    ScenarioChecks.вдаль(с.мир, б, 4564, -2876);
                    скелетУ(с, б, -8);
                });
    }

    /**
     * Скелет с луком и шлемом в dx блоках от Бори по оси x, нацеленный на Борю.
     */
    private static void скелетУ(Check.GroveScene с, BoryaEntity б, int dx) {
        // Looks for a standing spot near Borya's cell shifted by `dx` on x. If `гдеВстать` returns
        // null, the raw shifted cell is used instead, so a spawn is still attempted. With dx = -8
        // and Borya at (4358, 51, -3107), the fallback cell is (4350, 51, -3107).
        class_2338 тут = гдеВстать(с.мир, б.method_24515().method_10069(dx, 0, 0));
        class_1613 скелет = живой(с, class_1299.field_6137,
                тут != null ? тут : б.method_24515().method_10069(dx, 0, 0));
        // Fresh stacks go into slots `field_6173` and `field_6169`. `method_6997` and the target
        // `б` are applied only when `живой` returned a skeleton.
        if (скелет != null) {
            скелет.method_5673(class_1304.field_6173,
                    new class_1799(class_1802.field_8102));
            скелет.method_5673(class_1304.field_6169,
                    new class_1799(class_1802.field_8267));
            скелет.method_6997();
            скелет.method_5980(б);
        }
    }
}
