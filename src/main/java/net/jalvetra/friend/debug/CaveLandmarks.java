/*
 * Holds fixed block positions in one world, grouped by site, along with two helpers that derive
 * positions from a base point. Most fields are package-private constants, and some are public for
 * use outside the package. ход shifts a corridor start along x. т maps wall-relative coordinates
 * into the world through ВГЛУБЬ and the sideways axis ВБОК derived from it. Field order matters
 * here, because the derived constants read fields declared above them.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.Cave;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1613;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2636;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2975;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5803;
import net.minecraft.class_6808;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Координаты пещеры-полигона: фиксированные позиции блоков и точек в мире.
 */
public final class CaveLandmarks {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private CaveLandmarks() {}

    // --- Точки ---

    static final class_2338 ВХОД = new class_2338(4373, 58, -3113);
    // Вход в пещеру.
    static final class_2338 ВХОД_Ш1 = new class_2338(3893, 69, -3447);
    /** Куда смотреть, стоя у {@link #ВХОД_Ш1}. */
    static final float ВХОД_Ш1_ЛИЦОМ = -63f;
    /**
     * Anchor of the tunnel scene: chunk loading, ore stripping (radius 12) and mob removal (radius
     * 32) all centre here.
     */
    static final class_2338 ТОННЕЛЬ_ОТ = new class_2338(4357, 55, -3115);
    /** The direction the tunnel runs in. */
    static final class_2350 ВГЛУБЬ = class_2350.field_11043;

    /**
     * Hall centre: chunks, ore stripping (radius 20) and mob removal (radius 32) centre here, and
     * its Y of 51 fixes the floor strip level in зал.
     */
    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    /**
     * Боря's spot in the big hall. It is two blocks from ЗАЛ along the first coordinate (4358 -
     * 4356 = 2) and one along the third (-3107 against -3108), on the same level 51, so the scenes
     * using both start him right beside the player.
     */
    static final class_2338 ЗАЛ_БОРЯ = new class_2338(4358, 51, -3107);
    /** Потолок над центром зала: здесь светящийся блок, если сцене нужен свет. */
    static final class_2338 ЗАЛ_СВЕТ = new class_2338(4356, 56, -3108);
    /**
     * Public, like the floor-ore points below, so code outside this class can read it. It lies
     * seven blocks from ЗАЛ along the first coordinate (4363 - 4356) and one block higher (52
     * against 51). The ore steps describe this as the wall in front of the player.
     */
    public static final class_2338 ЗАЛ_РУДА = new class_2338(4363, 52, -3108);
    /**
     * Also seven blocks from ЗАЛ and one block up, but along the third coordinate (-3115 against
     * -3108), so it is on a different wall from ЗАЛ_РУДА. The diamonds-and-coal step relies on
     * that: the diamonds are ahead of the player and the coal is on the wall to the left.
     */
    static final class_2338 ЗАЛ_УГОЛЬ = new class_2338(4356, 52, -3115);
    /**
     * List.of gives fixed lists that reject null elements and cannot be changed by callers.
     */
    static final java.util.List<class_2338> ЗАЛ_ПРИРОДНАЯ = java.util.List.of(
            new class_2338(4346, 48, -3112),
            new class_2338(4351, 47, -3100),
            new class_2338(4358, 53, -3114),
            new class_2338(4359, 54, -3113)
    );
    public static final java.util.List<class_2338> ЗАЛ_НИШИ = java.util.List.of(
            new class_2338(4364, 51, -3110),
            new class_2338(4364, 51, -3103),
            new class_2338(4363, 51, -3101),
            new class_2338(4358, 51, -3116)
    );
    /**
     * Offset (0, 0, -3) gives (4356, 51, -3111). ПРУД_БОРЯ and ПРУД_ЗОМБИ are both derived from
     * it, so moving the pond moves both of them.
     */
    public static final class_2338 ЗАЛ_ПРУД = ЗАЛ.method_10069(0, 0, -3);

    /**
     * Five blocks from ЗАЛ along the first coordinate, on the floor level 51, which is the "В 5
     * блоках перед тобой" distance in the dark-zombie step. On that axis it lies between ЗАЛ_БОРЯ
     * (4358) and ЗАЛ_РУДА (4363).
     */
    static final class_2338 ЗАЛ_ЗОМБИ = new class_2338(4361, 51, -3108);
    static final class_2338 ПРУД_БОРЯ = new class_2338(4357, 51, -3109);
    /**
     * Lands at (4360, 51, -3109), three blocks along x from ПРУД_БОРЯ at (4357, 51, -3109).
     */
    static final class_2338 ПРУД_ЗОМБИ = ЗАЛ_ПРУД.method_10069(4, 0, 2);
    public static final class_2338 ЗАЛ_ПРЯТКИ = new class_2338(4352, 51, -3102);

    /**
     * This matches the z of ЗАЛ, ЛИСТ_ТЫ, ЛИСТ_БОРЯ and both ШИРОКО points, so all of them lie on
     * one row.
     */
    public static final int ЗАЛ_ЛИНИЯ = -3108;
    // Сцена «широкий зал».
    public static final class_2338 ШИРОКО_БОРЯ = new class_2338(4349, 51, -3108);
    /**
     * The player stands two blocks ahead of Боря here: 4351 against ШИРОКО_БОРЯ at 4349, with the
     * same level and third coordinate. The wide-hall step gives both of them -90f, which is how
     * its text gets «Боря в 2 блоках за тобой».
     */
    static final class_2338 ШИРОКО_ТЫ = new class_2338(4351, 51, -3108);
    /**
     * The x = 4354 strip from z -3110 to -3106 crosses that row between ЛИСТ_БОРЯ at x 4349 and
     * ЛИСТ_ТЫ at x 4361, which stand on opposite sides of it.
     */
    public static final int ЛИСТ_X = 4354;
    public static final int ЛИСТ_ОТ_Z = -3110;
    public static final int ЛИСТ_ДО_Z = -3106;
    /**
     * ЛИСТ_ТЫ and ЛИСТ_БОРЯ share the row z = -3108, at x 4361 and x 4349. The bed that `лист`
     * builds sits between them at x 4354..4355.
     */
    static final class_2338 ЛИСТ_ТЫ = new class_2338(4361, 51, -3108);
    static final class_2338 ЛИСТ_БОРЯ = new class_2338(4349, 51, -3108);

    // Пышная пещера.
    static final class_2338 ПЫШНАЯ = new class_2338(4778, -10, -3599);
    /**
     * Two blocks along the first coordinate from ПЫШНАЯ, at the same level -10. The lush-cave step
     * turns the player to 180f and Боря to 90f, so they do not start out facing the same way.
     */
    static final class_2338 ПЫШНАЯ_БОРЯ = new class_2338(4780, -10, -3599);
    /**
     * This is the single vine cell that `ягоды` checks. It is at (4779, -10, -3602).
     */
    static final class_2338 ПЫШНАЯ_ЛОЗА = ПЫШНАЯ.method_10069(1, 0, -3);
    // Карстовая пещера и ход рядом с ней.
    static final class_2338 КАРСТ = new class_2338(4311, 24, -3116);
    /**
     * Two along the first coordinate and one along the third from КАРСТ, the same offset ЗАЛ_БОРЯ
     * has from ЗАЛ.
     */
    static final class_2338 КАРСТ_БОРЯ = new class_2338(4313, 24, -3115);
    /**
     * Public, and also the spot where the player stands in `сталактиты`. КАРСТ_СТЕНА_БОРЯ is two
     * blocks from it along z.
     */
    public static final class_2338 КАРСТ_СТЕНА = КАРСТ.method_10069(3, 0, 0);
    static final class_2338 КАРСТ_СТЕНА_БОРЯ = new class_2338(4314, 24, -3118);
    /**
     * Six cells 5 to 8 blocks above КАРСТ, each filled with the same state in `сталактиты`. The
     * list from List.of cannot be modified.
     */
    public static final List<class_2338> КАРСТ_СТАЛАКТИТЫ = List.of(
            КАРСТ.method_10069(2, 7, 0), КАРСТ.method_10069(1, 8, 0),
            КАРСТ.method_10069(2, 7, 1), КАРСТ.method_10069(1, 8, 1),
            КАРСТ.method_10069(1, 8, -1), КАРСТ.method_10069(0, 5, 0));
    /**
     * Nineteen blocks along the first coordinate, eighteen along the third and six above КАРСТ (30
     * against 24). That height gap is why the step that starts here tells the tester to go down
     * the passage to reach the icicles.
     */
    static final class_2338 КАРСТ_ТОННЕЛЬ = new class_2338(4330, 30, -3134);
    /**
     * One block above КАРСТ_ТОННЕЛЬ and one along the third coordinate. In every other pair of
     * points, Боря's spot shares the player's level.
     */
    static final class_2338 КАРСТ_ТОННЕЛЬ_БОРЯ = new class_2338(4330, 31, -3133);
    /**
     * This is the very same ЗАЛ_БОРЯ object, so it must stay below that field, because Java
     * rejects a forward reference by simple name in a static initializer.
     */
    static final class_2338 УСТУП = ЗАЛ_БОРЯ;
    /** Столбик из трёх блоков, при сборке зала расчищается. */
    public static final class_2338 СТОЛБИК_РУДА = new class_2338(4351, 51, -3107);
    /** Верх столба под лозу: пять блоков вниз от него расчищаются. */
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
    static final class_2338 ХОД_ОТ = new class_2338(4340, 40, -3108);
    static final int ХОД_ДЛИНА = 34;

    // --- Вспомогательные смещения ---

    public static class_2338 ход(int dx) {
        // Only x changes, so ход(34) gives (4374, 40, -3108), and ХОД_ДЛИНА is not applied here.
        return ХОД_ОТ.method_10069(dx, 0, 0);
    }

    /**
     * Координаты относительно стены у начала туннеля: ось {@link #ВГЛУБЬ}
     * идёт от стены {@code СТЕНА} (с отсчётом от {@link #ЗАПАД}), ось {@code ВБОК} — вдоль стены,
     * {@code dy} — вверх.
     */
    private static final class_2350 ВБОК = ВГЛУБЬ.method_10170();
    /**
     * ВБОК and СТЕНА are initialized after the ВГЛУБЬ and ТОННЕЛЬ_ОТ fields they read, and the
     * wall point sits one step from the tunnel start along ВГЛУБЬ.
     */
    private static final class_2338 СТЕНА = ТОННЕЛЬ_ОТ.method_10093(ВГЛУБЬ);

    static class_2338 т(int dx, int dy, int dz) {
        // Because dx is counted from ЗАПАД, т(ЗАПАД, 0, 0) returns СТЕНА itself and т(0, 0, 0)
        // lies 16 steps along ВГЛУБЬ, after which dz shifts along ВБОК and dy moves upward.
        return СТЕНА.method_10079(ВГЛУБЬ, dx - ЗАПАД).method_10079(ВБОК, dz).method_10086(dy);
    }
    /**
     * т may read this even though it is declared later, because method bodies are not bound by the
     * forward-reference rule.
     */
    static final int ЗАПАД = -16;
    static final int КОНЕЦ = -1;
    private static final int ГЛУБЬ = 28, ШИРЬ = 4;

/*
 * Holds fixed cave positions and the ordered list ПУНКТЫ of Check.CheckStep entries that
 * script the mining checks for Боря. Each entry carries four things: a title, what the tester
 * should do, what Боря should do in reply, and a setup lambda that receives the scene context с.
 * The setup lambdas build each scene through helpers such as уВхода, тоннель, зал and встать. They
 * chain those calls, and потом or через take lambdas that receive б, so every call that touches б
 * sits inside those callbacks. The class-level points are shared by several entries, so moving one
 * point changes every scene that names it.
 */
/**
 * Проверки Бори в шахте: точки сцен и список пунктов проверки.
 */

    // Руда в полу зала: рядом с Борей и в шести блоках от него.
    /**
     * Both spots are at y 50, one below ЗАЛ's floor level of 51.
     */
    public static final class_2338 РУДА_ПОД_НОГАМИ = new class_2338(4360, 50, -3107);
    /**
     * Both floor ores sit at level 50, one below the hall floor at 51. Measured from ЗАЛ_БОРЯ,
     * РУДА_ПОД_НОГАМИ is two along the first coordinate (4360 - 4358) with the same third
     * coordinate. РУДА_НА_ПОЛУ is six back along the first coordinate (4352 against 4358) and one
     * along the third. These match the two- and six-block distances in the two floor-ore steps.
     */
    public static final class_2338 РУДА_НА_ПОЛУ = new class_2338(4352, 50, -3108);

    /** Depths of the pocket scenes, as their texts give them: 12 blocks under the field, and 37. */
    static final int ПОД_ПОЛЕМ = 12, ГЛУБОКО = 37;

    /**
     * Built with List.of, so the list cannot be changed at run time and may hold no null entry; a
     * new check has to be added here as another CheckStep. Each CheckStep takes, in order, a
     * title, the tester's instructions, the expected behaviour and a setup lambda over с. Several
     * entries have identical setups and differ only in their texts, so a change to a shared helper
     * reaches all of them. Entry order here is the order the checks sit in the list.
     */
    public static final List<Check.CheckStep> ПУНКТЫ = List.of(
            new Check.CheckStep("Шахта: позвал и пошёл в пещеру",
                    "У Бори открыт навык «Шахта». Ты на поле у самого "
                            + "входа в новую пещеру, далеко от прежней; "
                            + "пещера прямо перед тобой. «Иди за мной» "
                            + "включена, в руке железная кирка, ещё 64 факела. "
                            + "Иди в пещеру и спускайся вниз. Спустись глубже "
                            + "15 блоков (на экране F3 высота 54 или меньше) и "
                            + "походи там: и по узким ходам, и по широким "
                            + "местам. Можно и копать вниз самому.",
                    "Идёт с тобой под землю, в чате нет «Боря боится темноты». "
                            + "В широком месте держится в 6–8 блоках: ты дальше, "
                            + "догоняет; ближе, стоит и осматривается. В узком "
                            + "проходе идёт позади тебя в 2–3 блоках.",
                    с -> уВхода(с, ВХОД_Ш1, ВХОД_Ш1_ЛИЦОМ)
                            .заТобой()
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: без навыка не идёт и с кнопкой",
                    "Навыка «Шахта» у Бори нет. Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» включена. "
                            + "Спустись глубже 15 блоков (на экране F3 высота "
                            + "43 или меньше) и жди там минуту.",
                    "Без навыка в шахту не идёт и с кнопкой: на этой глубине "
                            + "кнопка гаснет, в чате «Боря боится темноты», он "
                            + "говорит, что туда не полезет, и ждёт у входа.",
                    с -> {
                        // Same entrance chain as the other no-point entrance steps. уВхода(с) gets
                        // no point, заТобой is there because this text has «Иди за мной» on, and
                        // через(1, ...) hands б to the сытость(б, 10.0) call. These texts give
                        // height 43 for fifteen blocks down and 48 for ten, so both imply the same
                        // entrance level, 58. The first step instead passes ВХОД_Ш1, whose level
                        // 69 minus 15 gives its 54.
                        уВхода(с).заТобой()
                                .через(1, б -> ПроверкаГолод.сытость(б, 10.0));
                        // Called after the chain has been built, not inside a callback. It is the
                        // only setup difference from the next step, which calls OpenSkills.открыть
                        // instead, so the pair runs the same descent without and with the skill.
                        безНавыка();
                    }),

            new Check.CheckStep("Шахта: с навыком, копаешь вниз",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "«Иди за мной» включена, в руке кирка. Отойди на "
                            + "поле на пару шагов и копай вниз под собой лестницей, "
                            + "не отходя в сторону, блоков на 10. Потом остановись "
                            + "и постой 30 секунд.",
                    "Пока копаешь вниз, «Иди за мной» не гаснет: каждые 5 блоков "
                            + "вниз отсчёт 30 секунд начинается заново. Остановился "
                            + "и стоишь 30 секунд: гаснет сама, как всегда. Глубже "
                            + "15 блоков ниже входа кнопку уже не выключить, как в "
                            + "сцене «кнопку не выключить».",
                    с -> {
                        // Same chain as the no-skill step above, including заТобой and the
                        // сытость(б, 10.0) callback, so the skill call below is the only thing
                        // that differs.
                        уВхода(с).заТобой()
                                .через(1, б -> ПроверкаГолод.сытость(б, 10.0));
                        // Passes "borya" and "шахта" to OpenSkills.открыть; this is the setup side
                        // of the text's open-skill condition. It runs after the chain, outside the
                        // через callback, so it does not need б.
                        OpenSkills.открыть("borya", "шахта");
                    }),

            new Check.CheckStep("Шахта: кнопку не выключить",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» включена. "
                            + "Спустись глубже 15 блоков (на экране F3 высота 43 "
                            + "или меньше), постой там 40 секунд и открой колесо "
                            + "(R). Потом выйдите оба наверх, отойди от входа шагов "
                            + "на десять и открой колесо снова.",
                    "Внизу кнопка не гаснет, хоть ты и стоишь 40 секунд. В колесе "
                            + "«Можешь не ходить за мной» серая, подпись «Сначала "
                            + "выйдите из шахты»; «Добудь дерева» и «Найди еды» тоже "
                            + "серые. Наверху, когда вы оба вышли, всё снова обычное.",
                    с -> уВхода(с).заТобой()
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: просится, «Пошли»",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спустись на 10 блоков ниже входа (на экране F3 "
                            + "высота 48 или меньше) и стой. Когда Боря попросится, "
                            + "открой колесо (R) и нажми «Пошли».",
                    "Незаметно оказывается у тебя за спиной, в пределах 4 блоков, "
                            + "и просится с тобой в шахту, в чате нет «Боря боится "
                            + "темноты». Пока не ответишь, над предметами «нажми R», "
                            + "в колесе «Пошли» и «Нет», а «Иди за мной» серая. "
                            + "«Пошли»: радуется, «Иди за мной» включилась, "
                            + "«Можешь не ходить за мной» серая, пока вы оба не "
                            + "выйдете.",
                    с -> уВхода(с)
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: просится, «Нет»",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спустись на 10 блоков ниже входа (на экране F3 "
                            + "высота 48 или меньше) и стой. Когда Боря попросится, "
                            + "нажми в колесе «Нет». Потом выйди из пещеры и сразу "
                            + "спустись снова.",
                    "На «Нет» говорит фразу, поднимается к входу и ждёт там. "
                            + "Дома у этого Бори нет: ждёт у входа и дальше. "
                            + "Спустился снова: 5 минут он не просится: остаётся "
                            + "у входа и ждёт молча.",
                    с -> уВхода(с)
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: просится, не ответил",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спустись на 10 блоков ниже входа (на экране F3 "
                            + "высота 48 или меньше) и стой. Когда Боря попросится, "
                            + "не отвечай: стой рядом или копай 20 секунд.",
                    "Пока ждёт ответа, стоит на месте и смотрит на тебя, поворачивая "
                            + "голову за тобой. Через 20 секунд без ответа говорит "
                            + "фразу, как на «Нет» («Ладно... В другой раз.» или "
                            + "похоже), и идёт наверх, к входу. 5 минут больше не "
                            + "просится.",
                    с -> уВхода(с)
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: без навыка под землю не идёт",
                    "Навыка «Шахта» у Бори нет. Ты у самого входа в пещеру, "
                            + "«Иди за мной» выключена, в руке кирка. Шагни на "
                            + "поле, прочь от пещеры, и копай вниз прямо там, под "
                            + "собой, лестницей, глубже 15 блоков (на экране F3 "
                            + "высота 43 или меньше). Жди там минуту.",
                    "За тобой не идёт и не просится. Сразу говорит, что туда "
                            + "не полезет, и в чате строка. 30 секунд ждёт у входа. "
                            + "Дома у этого Бори нет: ждёт у входа и дальше.",
                    с -> {
                        // Unlike the other no-skill step, there is no заТобой here, because this
                        // text starts with «Иди за мной» off.
                        уВхода(с)
                                .через(1, б -> ПроверкаГолод.сытость(б, 10.0));
                        // Ends with the same безНавыка() as the first no-skill step, again after
                        // the chain and outside the callback.
                        безНавыка();
                    }),

            new Check.CheckStep("Шахта: позвал снизу",
                    "У Бори открыт навык «Шахта». Он только что просился с тобой, "
                            + "и ты сказал «Нет»: 5 минут он не просится. Ты у "
                            + "самого входа в пещеру, пещера прямо перед тобой, "
                            + "«Иди за мной» выключена. Спустись глубже 15 блоков "
                            + "(на экране F3 высота 43 или меньше): Боря останется "
                            + "у входа. Вернись к нему, нажми в колесе «Иди за мной» "
                            + "и снова спустись.",
                    "На «Иди за мной» не отказывает. Идёт с тобой вниз, и кнопку "
                            + "там не выключить, как в сцене «кнопку не выключить».",
                    с -> уВхода(с).через(1, б -> {
                        // Comes first inside the callback, as in every entrance step, before the
                        // refusal is recorded.
                        ПроверкаГолод.сытость(б, 10.0);
                        // Uses б twice: б.шахта() gives the object to call on, and б is passed
                        // again as the argument. This stands for the text's precondition that Боря
                        // has just asked and been told «Нет», the five minutes during which he
                        // does not ask.
                        б.шахта().недавноОтказал(б);
                    })),

            new Check.CheckStep("Шахта: широкий зал",
                    "Ты в большом тёмном зале пещеры, «Иди за мной» включена, "
                            + "Боря в 2 блоках за тобой. Отойди от него вперёд "
                            + "блоков на 5 и постой. Потом отойди ещё вперёд, "
                            + "чтобы до него было 12, и постой. Походи по залу.",
                    "Ближе 7 блоков: стоит и осматривается, к тебе не идёт. "
                            + "Дальше: догоняет и встаёт примерно в 7 блоках от "
                            + "тебя, вплотную не подходит.",
                    с -> {
                        // false goes with this step's dark hall; the lit-hall steps call зал(с,
                        // true), and руда follows the same pattern with true for light and false
                        // for dark.
                        зал(с, false);
                        // The player gets -90f, and inside потом Боря gets -90f too, so they face
                        // the same way with Боря two blocks behind. заТобой is chained before
                        // потом, matching the text's «Иди за мной» on.
                        встать(с, ШИРОКО_ТЫ, -90f)
                                .заТобой()
                                .потом(б -> боря(б,
                                        ШИРОКО_БОРЯ, -90f));
                    }),

            new Check.CheckStep("Шахта: тоннель, Боря за спиной",
                    "Ты в конце тоннеля в камне, глубоко под землёй, лицом к "
                            + "стене, в руке железная кирка. Боря позади. Копай "
                            + "вперёд блок за блоком, ноги и голову, шагов десять. "
                            + "Попробуй пройти сквозь Борю и ударить блок за ним. "
                            + "Потом постой и покопай на месте.",
                    "Идёт позади тебя на 2–3 блока. От твоих ударов и блоков "
                            + "не отходит, не толкается. Сквозь него проходишь, "
                            + "удар попадает в блок за ним. То и дело оглядывается "
                            + "в тёмный конец за спиной. Копаешь долго на месте: "
                            + "присел и крутит головой.",
                    с -> тоннель(с).вРуку(class_1802.field_8403)
                            .потом(б -> вТоннель(б, -6))),

            new Check.CheckStep("Шахта: тоннель, назад к выходу",
                    "Ты в конце тоннеля, Боря позади. Повернись и иди к выходу, "
                            + "прямо на него. На полпути остановись.",
                    "Разворачивается и идёт к выходу первым, впереди тебя, "
                            + "не мешает. Ты встал, и он встал.",
                    с -> тоннель(с).потом(б -> вТоннель(б, -6))),

            new Check.CheckStep("Шахта: тоннель с поворотом",
                    "Ты в конце тоннеля с поворотом, Боря позади. Иди к выходу, "
                            + "прямо на него, через поворот.",
                    "Идёт к выходу первым, впереди тебя, и за поворотом тоже. "
                            + "На повороте ты не проходишь сквозь него.",
                    CaveLandmarks::поворот),

            new Check.CheckStep("Шахта: ниша в тоннеле",
                    "Ты в конце тоннеля, Боря позади. Ближе к выходу сбоку в "
                            + "тоннеле ниша. Иди к выходу, прямо на него.",
                    "Идёт к выходу первым, у ниши отходит в неё и пропускает "
                            + "тебя. Ты прошёл: выходит и идёт позади тебя.",
                    с -> тоннель(с).потом(б -> {
                        // Called with с inside the Боря callback, after тоннель(с) has returned
                        // and before вТоннель. This is the only tunnel step that calls ход, and
                        // its text adds a side niche nearer the exit.
                        ход(с, -8, 1);
                        // Uses -5 here, where the plain tunnel steps use -6. The tunnel steps pass
                        // several different values to вТоннель (-6, -5, -4), so check each step's
                        // text before changing one.
                        вТоннель(б, -5);
                    })),

            new Check.CheckStep("Шахта: ты вскрыл руду",
                    "Ты в конце тоннеля, в руке железная кирка. Перед тобой "
                            + "камень, за ним железо. Сломай камень на уровне ног.",
                    "Говорит про железо, глядя на него: «Железо!» или похоже.",
                    с -> тоннель(с).вРуку(class_1802.field_8403)
                            .потом(б -> {
                                // Calls method_8652 on с.мир at т(1, 0, 0) with the field_10212
                                // state and 2 as the last argument, the same write as the
                                // dropped-ore step below. It runs inside потом, after тоннель(с)
                                // and вРуку(class_1802.field_8403), so the block goes into the
                                // scene those calls set up. The text puts iron behind the stone at
                                // foot level.
                                с.мир.method_8652(т(1, 0, 0),
                                        class_2246.field_10212
                                                .method_9564(), 2);
                                // In both ore tunnel steps Боря is placed only after the world
                                // write.
                                вТоннель(б, -6);
                            })),

            new Check.CheckStep("Шахта: обронил руду",
                    "Ты в конце тоннеля, в руке железная кирка. Перед тобой "
                            + "камень, за ним железо. Выкопай камень и железо, "
                            + "на уровне ног и головы, руду не подбирай. Иди к "
                            + "выходу из тоннеля, там по проходу вверх, к свету, "
                            + "и выйди из пещеры наверх.",
                    "Пока ты ближе 10 блоков к руде, он её не трогает. Отошёл "
                            + "дальше: идёт к ней, подбирает и снова за тобой. "
                            + "Булыжник не берёт. Наверху подходит к тебе, "
                            + "бросает железо и говорит («Держи, ты это уронил» "
                            + "или похоже).",
                    с -> тоннель(с).вРуку(class_1802.field_8403)
                            .потом(б -> {
                                // Setup identical to the previous step; only the tester's
                                // instructions and the expected behaviour differ. Keeping the two
                                // setups equal keeps both checks on the same scene.
                                с.мир.method_8652(т(1, 0, 0),
                                        class_2246.field_10212
                                                .method_9564(), 2);
                                // Same -6 as the other ore tunnel step.
                                вТоннель(б, -6);
                            })),

            new Check.CheckStep("Шахта: капли лавы с потолка",
                    "Ты в конце тоннеля, Боря позади. Над потолком тоннеля, "
                            + "между вами, лава: с потолка капает. Стой и смотри "
                            + "на Борю.",
                    "Смотрит туда, откуда капает, и предупреждает, что сверху "
                            + "лава.",
                    с -> капли(с, class_2246.field_10164
                            .method_9564())),

            new Check.CheckStep("Шахта: капли воды с потолка",
                    "То же, но над потолком вода.",
                    "Смотрит туда, откуда капает, и говорит, что сверху вода.",
                    с -> капли(с, class_2246.field_10382
                            .method_9564())),

            new Check.CheckStep("Шахта: лава за стеной",
                    "Ты в конце тоннеля, Боря позади. В стене тоннеля рядом с "
                            + "ним спрятана лава, её не видно. Стой и жди.",
                    "Прислушивается, оглядывается и говорит, что где-то рядом "
                            + "лава, а где именно, не знает. Никуда не показывает.",
                    с -> тоннель(с).потом(б -> {
                        // Writes the same field_10164 state that the lava-drip step passes to
                        // капли. It goes at т(-5, 0, 2), off the tunnel line, where the text hides
                        // the lava in the wall beside Боря.
                        с.мир.method_8652(т(-5, 0, 2),
                                class_2246.field_10164.method_9564(), 2);
                        // The second write goes one block above the first, at т(-5, 1, 2), with
                        // field_10124. Both writes come before вТоннель(б, -6), so Боря is placed
                        // only after the wall has changed.
                        с.мир.method_8652(т(-5, 1, 2),
                                class_2246.field_10124.method_9564(), 2);
                        // The -6 placement matches the plain tunnel steps, so the hidden block's
                        // offset is measured against the same Боря position.
                        вТоннель(б, -6);
                    })),

            new Check.CheckStep("Шахта: гравий над блоком",
                    "Ты в конце тоннеля, в руке железная кирка. Над блоком "
                            + "перед тобой на уровне головы лежит гравий. Начни "
                            + "ломать этот блок.",
                    "Смотрит на гравий и предупреждает: сломаешь блок, и гравий "
                            + "упадёт тебе на голову.",
                    с -> тоннель(с).вРуку(class_1802.field_8403)
                            .потом(б -> {
                                // Offset two up with no step forward, unlike the т(1, 0, 0) the
                                // ore tunnel steps use. The text puts the gravel over the block
                                // ahead at head height, and the iron pickaxe comes from the вРуку
                                // call before потом.
                                с.мир.method_8652(т(0, 2, 0),
                                        class_2246.field_10255
                                                .method_9564(), 2);
                                // Same -6 placement as the other tunnel steps that write one
                                // block.
                                вТоннель(б, -6);
                            })),

            new Check.CheckStep("Шахта: летучая мышь на ходу",
                    "Ты в конце тоннеля, Боря позади. Летучих мышей он уже "
                            + "видел. В тоннеле висит летучая мышь. Иди к выходу, "
                            + "мимо неё, не останавливаясь.",
                    "Глядит на мышь и говорит про неё на ходу, не "
                            + "останавливаясь.",
                    с -> тоннель(с).потом(б -> {
                        // безУма returns a class_1308, kept as мышь because the next line needs
                        // it. field_6108 at т(-10, 1, 0) is what the text calls the bat hanging in
                        // the tunnel on the way to the exit.
                        class_1308 мышь = безУма(с, class_1299.field_6108, т(-10, 1, 0));
                        // Has to follow the spawn: Lines.имя takes the created mob, and
                        // б.met().встретил receives that name. This is the setup side of the
                        // text's «Летучих мышей он уже видел».
                        б.met().встретил(Lines.имя(мышь));
                        // Боря is placed only once the bat exists and has been recorded as met; -4
                        // is this step's own value.
                        вТоннель(б, -4);
                    })),

            new Check.CheckStep("Шахта: выкинутый камень",
                    "Ты в конце тоннеля, у тебя 16 булыжника, Боря позади, у "
                            + "него 20 блоков. Выкинь 8, глядя в стену. Потом "
                            + "повернись к Боре и выкинь 8, глядя на него.",
                    "Брошенный в стену булыжник не трогает: мусор. Брошенный, "
                            + "глядя на него, подбирает.",
                    с -> тоннель(с).потом(б -> {
                        // A class_1799 of class_1802.field_20412 with count 16 is passed to
                        // method_7394 on с.ты.method_31548(). The count matches the text's stack
                        // of 16: eight thrown at the wall plus eight thrown at Боря use all of it.
                        с.ты.method_31548().method_7394(new class_1799(class_1802.field_20412, 16));
                        // The 20 matches the text's «у него 20 блоков». It is set before вТоннель
                        // places him.
                        BoryaScenarios2.блоки(б, 20);
                        // Uses -5 like the niche step, not the -6 of the plain tunnel steps.
                        вТоннель(б, -5);
                    })),

            new Check.CheckStep("Шахта: заметил руду",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. На стене перед тобой железо. Стой на месте "
                            + "и смотри на Борю.",
                    "Замечает железо: приседает, повёрнутый к руде, и говорит, "
                            + "глядя на неё, где оно («на стене»), с радостным "
                            + "лицом; фразы про железо новые, их 14. Ты стоишь: "
                            + "подходит к руде вплотную, приседает и смотрит то на "
                            + "руду, то на тебя. Пошёл: бросает и идёт за тобой.",
                    с -> руда(с, true)),

            new Check.CheckStep("Шахта: руда в темноте",
                    "То же, но в зале темно, света нет. Стой на месте и смотри "
                            + "на Борю.",
                    "Говорит, что в темноте железо, и называет его словом "
                            + "«железо», с радостным лицом, как у железа (например "
                            + "«На стене в темноте железо. Тебе не видно, а мне "
                            + "видно.»). Показывает так же: присел, повёрнут к руде.",
                    с -> руда(с, false)),

            new Check.CheckStep("Шахта: уголь рядом с алмазами",
                    "Ты в большом зале со светом, Боря рядом. На стене перед "
                            + "тобой алмазы, на стене слева уголь. Стой и смотри "
                            + "на Борю.",
                    "Говорит про алмазы. Про уголь молчит, пока видны алмазы.",
                    с -> {
                        // Lit hall, as the text requires. It comes before the two writes so that
                        // they land in the hall this call prepares.
                        зал(с, true);
                        // The text calls the field_10442 block at ЗАЛ_РУДА diamonds on the wall
                        // ahead, and ЗАЛ_УГОЛЬ gets field_10418 on the next call. Both writes
                        // happen before the player and Боря are placed.
                        с.мир.method_8652(ЗАЛ_РУДА,
                                class_2246.field_10442.method_9564(), 2);
                        с.мир.method_8652(ЗАЛ_УГОЛЬ,
                                class_2246.field_10418.method_9564(), 2);
                        // Uses the same -90f as the dark-zombie step, where the zombie at
                        // ЗАЛ_ЗОМБИ, five along the first coordinate, counts as «перед тобой». So
                        // ЗАЛ_РУДА, seven along that coordinate, is ahead, and ЗАЛ_УГОЛЬ, seven
                        // along the third, is off to the side.
                        встать(с, ЗАЛ, -90f)
                                .потом(б -> боря(б, ЗАЛ_БОРЯ,
                                        -90f));
                    }),

            new Check.CheckStep("Шахта: слышит зомби, боится",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стеной зала заперт зомби, его не видно. Стой и жди: "
                            + "зомби застонет через несколько секунд.",
                    "Услышав стон, замирает, поворачивается на звук, секунду-две "
                            + "прислушивается и говорит тревожно («Слышишь? Зомби "
                            + "стонет» или похоже). Лицо тревожное. Встаёт рядом с "
                            + "тобой, с другой стороны от звука.",
                    с -> слышит(с, false)),

            new Check.CheckStep("Шахта: много зомби за стеной",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стенами зала заперты четыре зомби, их не видно. Стой "
                            + "и жди: через несколько секунд они застонут один за "
                            + "другим.",
                    "Услышав первый стон, замирает и секунду-две прислушивается, "
                            + "только потом говорит, что их там много («Там их "
                            + "несколько. Слышу.» или похоже). Не про одного зомби.",
                    CaveLandmarks::многоЗомби),

            new Check.CheckStep("Шахта: скелет за стеной",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стеной заперт скелет, его не видно, он стучит "
                            + "костями раз в 10 секунд. Стой две минуты.",
                    "Раз в полминуты говорит про звук. Чаще называет скелета прямо "
                            + "(«Кости стучат. Там скелет.» или похоже), реже общее "
                            + "«Тихо! Там кто-то есть»: две фразы из трёх про "
                            + "скелета.",
                    CaveLandmarks::скелет),

            new Check.CheckStep("Шахта: зомби в темноте",
                    "Ты в большом тёмном зале, Боря рядом. В 5 блоках перед "
                            + "тобой стоит зомби, тебе его не видно. Стой.",
                    "Боря его видит и говорит, что в темноте зомби, тебе не "
                            + "видно, а ему видно. Обычное «вот он» из боя не "
                            + "говорит.",
                    с -> {
                        // Dark hall: the text has the zombie invisible to the player but seen by
                        // Боря.
                        зал(с, false);
                        // Everything that touches б or the zombie sits inside потом, so the zombie
                        // appears only after Боря has been placed at ЗАЛ_БОРЯ.
                        встать(с, ЗАЛ, -90f).потом(б -> {
                            // Same Боря point and facing as the other lit and dark hall steps, so
                            // the zombie distance is measured from a known spot.
                            боря(б, ЗАЛ_БОРЯ, -90f);
                            // Spawns field_6051 at ЗАЛ_ЗОМБИ, three blocks past ЗАЛ_БОРЯ and five
                            // past ЗАЛ along the first coordinate. Unlike the bat in the tunnel
                            // step, the returned mob is not kept.
                            безУма(с, class_1299.field_6051,
                                    ЗАЛ_ЗОМБИ);
                            // Calls method_5780 on б with the string "mcfriend.без_драки" after
                            // the zombie spawn. The text expects Боря to say a zombie is in the
                            // dark but not the usual «вот он» combat line.
                            б.method_5780("mcfriend.без_драки");
                        });
                    }),

            new Check.CheckStep("Шахта: разглядывает аксолотля",
                    "Ты в большом зале со светом, перед тобой пруд, "
                            + "в нём аксолотль. Аксолотлей Боря уже видел. Стой на "
                            + "месте.",
                    "Подходит к пруду, приседает, разглядывает аксолотля и "
                            + "говорит про него. Ты пошёл: сразу бросает и идёт за "
                            + "тобой.",
                    с -> пруд(с, true, false, false)),

            new Check.CheckStep("Шахта: аксолотль впервые",
                    "Ты в большом зале со светом, перед тобой пруд, "
                            + "в нём аксолотль. Боря видит их впервые. Постой секунды "
                            + "три, повернись спиной к пруду и уйди к стене зала, "
                            + "шагов на семь.",
                    "Подходит к пруду, приседает рядом и разглядывает "
                            + "аксолотля, говорит фразу первой встречи. Ты отошёл: "
                            + "досматривает, потом догоняет.",
                    с -> пруд(с, false, false, false)),

            new Check.CheckStep("Шахта: встречу перебил зомби",
                    "Ты в большом зале со светом, перед тобой пруд "
                            + "с аксолотлем, Боря видит их впервые. Стой. Когда он "
                            + "начнёт разглядывать, рядом с ним появится зомби, "
                            + "обычный, и пойдёт на вас. Как Боря отвлечётся на "
                            + "зомби, повернись спиной к пруду, уйди к стене зала, "
                            + "шагов на семь, и стой. Зомби пропадёт сам через 10 "
                            + "секунд.",
                    "Увидел зомби и бросил разглядывать: бежит к тебе, не пятится "
                            + "в присяде. Зомби пропал, аксолотля оттуда не видно: "
                            + "через несколько секунд вспоминает вслух («А в пруду "
                            + "аксолотль был! Видел?» или похоже).",
                    с -> пруд(с, false, true, false)),

            new Check.CheckStep("Шахта: две новые твари",
                    "Ты в большом зале со светом, перед тобой пруд "
                            + "с аксолотлем, рядом с Борей висит летучая мышь. Обоих "
                            + "Боря видит впервые. Стой.",
                    "Разглядывает одну тварь, потом и вторую: у каждой своя фраза "
                            + "первой встречи. Вторую не пропускает, хоть первая и "
                            + "ближе.",
                    с -> пруд(с, false, false, true)),

            new Check.CheckStep("Шахта: большой лист",
                    "Ты в большом зале со светом, у одного края, "
                            + "Боря у другого, перед тобой. Посередине, между вами, "
                            + "поперёк растут большие листья, обойти можно по краю. "
                            + "Стой.",
                    "Идёт к тебе в обход, по краю, пока не будет блоках в 7 от "
                            + "тебя. На большие листья не встаёт.",
                    CaveLandmarks::лист),

            new Check.CheckStep("Шахта: пышная пещера впервые",
                    "Ты в настоящей пышной пещере, Боря рядом. Стой.",
                    "Останавливается и говорит, как тут красиво, глядя на "
                            + "светящиеся ягоды и цветы, а не в стену; потом "
                            + "переводит взгляд с одних на другие. Один раз за мир. "
                            + "Потом идёт к лозе и пробует ягоды, хоть и сыт: "
                            + "спрашивает, что это за ягоды; бьёт по лозе рукой, "
                            + "ягода падает, он её поднимает и жуёт, как обычную "
                            + "еду, со звуком и крошками; потом говорит про вкус.",
                    с -> {
                        // The player is turned to 180f and Боря to 90f, so at the start they face
                        // different ways.
                        встать(с, ПЫШНАЯ, 180f)
                                .потом(б -> боря(б,
                                        ПЫШНАЯ_БОРЯ, 90f));
                        // Called after the chain with ПЫШНАЯ and 32.0; both karst-cave steps use
                        // the same value with their own point.
                        безМобов(с, ПЫШНАЯ, 32.0);
                    }),

            new Check.CheckStep("Шахта: ягоды",
                    "Ты в пышной пещере, Боря голоден, ягоды он уже пробовал: "
                            + "так ставит сцена. Рядом с потолка свисает лоза со "
                            + "светящимися ягодами. Походи рядом, в паре шагов от "
                            + "него.",
                    "Еды у тебя не просит. Идёт к лозе, глядя на ягоды; не "
                            + "спрашивает, что это. Бьёт по лозе рукой, ягода "
                            + "падает, он её поднимает и жуёт, со звуком и "
                            + "крошками. Ты ходишь рядом: ягоды не бросает.",
                    CaveLandmarks::ягоды),

            new Check.CheckStep("Шахта: карстовая пещера впервые",
                    "Ты в настоящей карстовой пещере, Боря рядом. Стой.",
                    "Останавливается и удивляется сосулькам из камня, глядя на "
                            + "них, задрав голову, а не в стену; потом переводит "
                            + "взгляд с одной на другую. Фраза звучит, даже если "
                            + "между вами стена. Один раз за мир.",
                    с -> {
                        // Same shape as the lush-cave setup, but the player is turned to -90f
                        // while Боря gets 90f.
                        встать(с, КАРСТ, -90f)
                                .потом(б -> боря(б, КАРСТ_БОРЯ,
                                        90f));
                        // The same 32.0 as the lush cave, here around КАРСТ.
                        безМобов(с, КАРСТ, 32.0);
                    }),

            new Check.CheckStep("Шахта: сталактиты",
                    "Ты в карстовой пещере у стены, в руке железная кирка. Над "
                            + "местами позади тебя висят сталактиты. Копай стену "
                            + "перед собой.",
                    "Стоит позади или рядом с тобой, но не под сталактитом.",
                    CaveLandmarks::сталактиты),

            new Check.CheckStep("Шахта: просится, ты ушёл",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спустись на 10 блоков ниже входа (на экране F3 "
                            + "высота 48 или меньше) и стой. Когда Боря попросится, "
                            + "не отвечай и уходи от него вглубь пещеры, дальше "
                            + "24 блоков.",
                    "Пока ждёт ответа, стоит на месте и смотрит тебе вслед, за "
                            + "тобой не идёт. Ты ушёл дальше 24 блоков: молча "
                            + "перестаёт проситься и идёт наверх. 5 минут больше "
                            + "не просится.",
                    с -> уВхода(с)
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: руда под ногами",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. В полу в двух блоках от Бори железо. Стой "
                            + "на месте и смотри на Борю.",
                    "Замечает железо, приседает, повёрнутый к нему, и говорит, "
                            + "что оно под ногами («Под ногами железо» или похоже), "
                            + "не «внизу».",
                    с -> рудаВПолу(с,
                            РУДА_ПОД_НОГАМИ)),
            new Check.CheckStep("Шахта: руда на полу",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. В полу в шести блоках от Бори железо. Стой "
                            + "на месте и смотри на Борю.",
                    "Замечает железо, приседает, повёрнутый к нему, и говорит, "
                            + "что оно на полу («На полу железо» или похоже), не "
                            + "«внизу».",
                    с -> рудаВПолу(с, РУДА_НА_ПОЛУ)),
            new Check.CheckStep("Шахта: руда, пока ты идёшь",
                    "Ты у западного края большого зала, свет в потолке, "
                            + "«Иди за мной» включена, Боря рядом. Иди к восточной "
                            + "стене, потом вдоль неё и обратно, не останавливаясь, "
                            + "секунд 15. Пока идёшь, на восточной стене появится "
                            + "железо.",
                    "Заметив железо, встаёт, поворачивается к нему всем телом, "
                            + "приседает и говорит, глядя на него. Не отворачивается, "
                            + "пока не договорит, хоть ты и идёшь. Договорил: бегом "
                            + "догоняет тебя.",
                    CaveLandmarks::рудаНаХоду),

            new Check.CheckStep("Шахта: карстовая впервые, ты уходишь",
                    "Ты в настоящей карстовой пещере, Боря рядом. Как только он "
                            + "заговорит про пещеру, уходи от него дальше 8 блоков.",
                    "Договаривает фразу до конца, глядя на сосульки, и только потом "
                            + "бегом догоняет тебя. Второй раз про эту пещеру «впервые» "
                            + "не говорит.",
                    с -> {
                        // Same setup as the first karst step; only the tester's instructions and
                        // the expectation change.
                        встать(с, КАРСТ, -90f)
                                .потом(б -> боря(б, КАРСТ_БОРЯ,
                                        90f));
                        // The 32.0 around КАРСТ is repeated, so this step starts from the same
                        // surroundings as the first karst check.
                        безМобов(с, КАРСТ, 32.0);
                    }),

            new Check.CheckStep("Шахта: тоннель, просит меч",
                    "Ты в конце тоннеля, Боря между тобой и выходом. Сейчас "
                            + "он попросит меч. Как только заговорит, иди к выходу, "
                            + "прямо на него, и не отвечай.",
                    "Идёт к выходу первым и договаривает про меч на ходу, "
                            + "на тебя только оглядывается. Ты в него не упираешься.",
                    CaveLandmarks::тоннельПросьба),

            new Check.CheckStep("Шахта: крипер, пока бежит к тебе",
                    "Ты у восточной стены большого зала со светом, Боря "
                            + "у западной. Через 3 секунды за Борей появится "
                            + "крипер и пойдёт на него. Стой на месте; когда крипер "
                            + "зашипит, отойди сам.",
                    "Боря бежит к тебе и встаёт за тобой. Крипер подходит и шипит: "
                            + "Боря кричит «Он шипит!» и отбегает от него дальше 6 "
                            + "блоков, хоть и стоял у тебя за спиной. Крипер перестал "
                            + "шипеть: Боря снова идёт к тебе. Боря цел.",
                    CaveLandmarks::криперНаБегу),

            new Check.CheckStep("Шахта: без сознания в воде",
                    "Ты в большом зале, свет в потолке. Боря лежит без "
                            + "сознания перед тобой. Через 3 секунды под ним появится "
                            + "вода. Смотри и слушай 10 секунд, потом набери в чате "
                            + "/боря очнись.",
                    "Пока лежит в воде, не мяукает, лицо не меняется, фраз нет. "
                            + "Очнулся в воде: мяукает и злится на воду, как будто "
                            + "только что в неё упал.",
                    CaveLandmarks::безСознанияВВоде),

            new Check.CheckStep("Шахта: мокрый без сознания",
                    "Ты в большом зале, свет в потолке. Боря стоит в пруду; "
                            + "через 2 секунды он вылезет мокрым и сразу потеряет "
                            + "сознание. Смотри на него 15 секунд.",
                    "Пока лежит, с него не капает. Лицо мокрого не показывает.",
                    CaveLandmarks::мокрыйБезСознания),

            new Check.CheckStep("Шахта: окно H, спавнер за стеной",
                    "Ты в большом зале со светом, Боря рядом. За северной "
                            + "стеной зала, в камне, закрытая комнатка: в ней "
                            + "спавнер и зомби. Открой окно Бори (H) и покрути "
                            + "камеру вокруг него, особенно в сторону северной "
                            + "стены.",
                    "Сквозь вырез у Бори виден только камень: ни комнатки, "
                            + "ни спавнера, ни зомби. Зал, Боря и ты видны "
                            + "как обычно.",
                    CaveLandmarks::спавнерЗаСтеной),

            new Check.CheckStep("Шахта: карстовая, тоннель без сосулек",
                    "Ты в ходе рядом с карстовой пещерой, Боря рядом. "
                            + "Отсюда сосулек не видно. Постой 10 секунд, потом "
                            + "спустись по ходу в большую пещеру с сосульками.",
                    "В ходе про сосульки молчит. Увидел сосульки: "
                            + "останавливается и удивляется им, глядя на них, "
                            + "задрав голову.",
                    с -> {
                        // Called first, with the world and the same point the player is moved to
                        // afterwards. карстНиша and встать both come after it.
                        прогрузить(с.мир, КАРСТ_ТОННЕЛЬ);
                        // Takes only the world, no point, and runs before the player and Боря are
                        // placed.
                        карстНиша(с.мир);
                        // Both are turned to 180f here, unlike the main karst steps, where the
                        // player gets -90f and Боря 90f; Боря's spot is also one block higher than
                        // the player's.
                        встать(с, КАРСТ_ТОННЕЛЬ, 180f)
                                .потом(б -> боря(б,
                                        КАРСТ_ТОННЕЛЬ_БОРЯ, 180f));
                        // Uses 32.0 around КАРСТ_ТОННЕЛЬ, the same value the cave-centre steps use
                        // with their own points, and is called last, after the placements.
                        безМобов(с, КАРСТ_ТОННЕЛЬ, 32.0);
                    }),

            new Check.CheckStep("Шахта: три зомби в темноте",
                    "Ты в большом тёмном зале, Боря рядом. Стой. Каждые 8 "
                            + "секунд у дальней стены зала, за тобой, будет "
                            + "появляться зомби, всего три: тебе их не видно.",
                    "Про первого говорит, что видит в темноте зомби. Про "
                            + "второго и третьего молчит: вздрагивает и смотрит "
                            + "на него.",
                    CaveLandmarks::триЗомби),

            new Check.CheckStep("Шахта: руда в стене ниже ног",
                    "Ты в большом зале со светом. Боря рядом, на каменном "
                            + "уступе в 2 блока высотой. В 7 блоках от него "
                            + "каменный столбик: внизу железо, над ним камень. "
                            + "Стой и смотри на Борю.",
                    "Замечает железо и говорит, что оно на стене («На стене "
                            + "железо» или похоже), не «на полу».",
                    CaveLandmarks::рудаНижеНог),

            new Check.CheckStep("Шахта: не ходи туда",
                    "Ты в большом тёмном зале, Боря рядом. Иди к дальней "
                            + "стене зала, не останавливаясь. Через секунду у "
                            + "тебя за спиной появится паук.",
                    "Говорит, что в темноте кто-то есть, но не «Не ходи туда» "
                            + "и не «Давай туда не пойдём»: ты идёшь от паука.",
                    CaveLandmarks::неХодиТуда),

            new Check.CheckStep("Шахта: просится на ходу",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спускайся в пещеру и иди вглубь, не останавливаясь.",
                    "Когда ты на 10 блоков ниже входа (на экране F3 высота 48), "
                            + "Боря незаметно оказывается у тебя за спиной, в "
                            + "пределах 4 блоков, и просится с тобой.",
                    с -> уВхода(с)
                            .через(1, б -> ПроверкаГолод.сытость(б, 10.0))),

            new Check.CheckStep("Шахта: ягоды высоко",
                    "Ты в большом зале со светом, Боря голоден, ягоды он "
                            + "уже пробовал: так ставит сцена. Под самым потолком "
                            + "висит лоза со светящимися ягодами, с пола до неё не "
                            + "дотянуться. Стой.",
                    "Еды у тебя не просит. Встаёт под лозу и ставит под себя "
                            + "блок: глянул на блок и сразу смотрит на ягоды. Бьёт "
                            + "по лозе рукой, ягода падает, он её поднимает и "
                            + "жуёт. Потом разбирает блок и слезает.",
                    CaveLandmarks::ягодыВысоко),

            new Check.CheckStep("Шахта: окно H под землёй",
                    "Ты и Боря в узкой норе в скале, где однажды упала игра: "
                            + "Боря копал себе столб наверх. В руке железная кирка, "
                            + "чтобы выбраться. Открой окно Бори (H) и покрути "
                            + "камеру вокруг него.",
                    "Игра не падает, окно открывается. В окне вокруг Бори "
                            + "камень и нора, неба нет: из норы Боре его не видно.",
                    CaveLandmarks::окноПодЗемлёй),

            new Check.CheckStep("Шахта: к тебе от зомби пешком",
                    "Ты на уступе у западной стены пещеры с капельником, где "
                            + "Боря однажды завис у зомби. Боря внизу, у столбиков. "
                            + "Через 2 секунды рядом с ним появится зомби и пойдёт "
                            + "на тебя. Стой.",
                    "Боря бежит к тебе пешком, кругом по ступенькам с севера, "
                            + "блоков не ставит и на месте не стоит. Зомби "
                            + "пропадёт сам через 20 секунд.",
                    CaveLandmarks::кТебеОтЗомби),

            new Check.CheckStep("Шахта: окно H, лут у Бори вдали",
                    "Боря в 240 блоках к западу, ждёт на месте. Вокруг него "
                            + "на земле лежит лут: мясо, железо, гнилая плоть, "
                            + "кости. Открой окно на H и посмотри на лут.",
                    "Лут в окне крутится и покачивается вверх-вниз, как вещи "
                            + "рядом с тобой. Не стоит на месте.",
                    CaveLandmarks::лутВдали),

            new Check.CheckStep("Шахта: нора под землёй ночью",
                    "Ты на поле, Боря далеко, в пещере, в большом зале. "
                            + "Ночь: так ставит сцена. Открой окно Бори (H) и "
                            + "смотри на него. Через 2 секунды в него начнёт "
                            + "стрелять скелет, драться Боря не будет. Через 20 "
                            + "секунд скелет пропадёт сам.",
                    "Боря окапывается от скелета. Скелет пропал: секунд через "
                            + "10–15 Боря вылезает из норы, хоть и ночь. Дальше "
                            + "он один в закрытой пещере, к тебе дороги нет: стоит "
                            + "и ждёт, что ты его откроешь. Так и должно быть.",
                    CaveLandmarks::нораНочью),

            new Check.CheckStep("Шахта: нора на мирной",
                    "Ты на поле, Боря рядом. Ночь: так ставит сцена. Через 2 "
                            + "секунды сцена перенесёт Борю в 40 блоков перед "
                            + "тобой, и в него начнёт стрелять скелет, драться Боря "
                            + "не будет. Смотри в окно Бори (H). Когда Боря "
                            + "окопается, закрой окно, набери /difficulty peaceful "
                            + "и снова открой H. После проверки верни: /difficulty "
                            + "normal.",
                    "Боря окапывается от скелета. Ты поставил мирную: секунд "
                            + "через 5–15 Боря вылезает из норы, хоть и ночь.",
                    CaveLandmarks::нораМирная),

            new Check.CheckStep("После смерти: к тебе пешком",
                    "Ты на поле, Боря рядом, «Иди за мной» включена. Точку, "
                            + "где ты появишься, сцена поставила в 240 блоках к "
                            + "западу, тоже на поле. Набери /kill. Появившись, "
                            + "открой окно Бори (H) и смотри минуты две.",
                    "Боря к тебе не переносится: идёт пешком, бегом. Подошёл "
                            + "ближе 60 блоков: дальше как всегда, отстанет — "
                            + "догонит телепортом.",
                    CaveLandmarks::послеСмерти),

            new Check.CheckStep("Шахта: окно H, сломанный блок",
                    "Ты в большом зале со светом, Боря рядом, перед ним "
                            + "столбик из трёх брёвен. Открой окно Бори (H) и "
                            + "смотри на брёвна. Через 10 секунд они начнут "
                            + "пропадать по одному, будто их ломает Боря.",
                    "Бревно пропадает сразу, на его месте пусто. Камнем "
                            + "на секунду не становится.",
                    CaveLandmarks::окноСломанный),

            new Check.CheckStep("Шахта: дерево из-под земли",
                    "Ты и Боря в настоящей пещере под лесом, в 12 блоках под "
                            + "землёй, «Иди за мной» включена. Наверху растут дубы. "
                            + "У Бори каменная кирка, топор и немного земли. "
                            + "Нажми R и «Добудь дерева», потом сразу уходи по "
                            + "пещере вглубь, блоков на 100, и жди там.",
                    "Боря сперва выбирается наверх (идёт или выкапывается), в "
                            + "глубь пещеры не уходит. Наверху идёт к ближнему "
                            + "дубу и рубит, потом несёт брёвна тебе: идёт назад к "
                            + "тебе, а если дороги нет или ты дальше 60, незаметно "
                            + "появляется рядом с тобой и отдаёт.",
                    с -> карман(с,
                            ПОД_ПОЛЕМ, true, false)),

            new Check.CheckStep("Шахта: еда из-под земли",
                    "Ты и Боря в настоящей пещере под лесом, в 12 блоках под "
                            + "землёй, «Иди за мной» включена. Наверху живут свиньи "
                            + "и куры. У Бори каменная кирка и немного земли. "
                            + "Нажми R и «Найди еды», потом сразу уходи по пещере "
                            + "вглубь, блоков на 100, и жди там.",
                    "Боря сперва выбирается наверх (идёт или выкапывается), в "
                            + "глубь пещеры не уходит. Наверху охотится на свинью "
                            + "или курицу и несёт тебе мясо: идёт назад к тебе, а "
                            + "если дороги нет или ты дальше 60, незаметно "
                            + "появляется рядом с тобой и отдаёт.",
                    с -> карман(с,
                            ПОД_ПОЛЕМ, false, false)),

            new Check.CheckStep("Шахта: глубоко в шахте",
                    "Ты и Боря в настоящей пещере, в 37 блоках под землёй, "
                            + "«Иди за мной» включена. Боря голоден, своей еды у "
                            + "него нет. Нажми R.",
                    "«Добудь дерева» и «Найди еды» серые, подпись «Мы глубоко "
                            + "в шахте». Боря наверх за едой не лезет: просит еду "
                            + "у тебя.",
                    с -> карман(с,
                            ГЛУБОКО, false, true)),

            new Check.CheckStep("Шахта: враг в темноте далеко",
                    "Ты в длинном тёмном ходе под залом, Боря рядом. В 22 "
                            + "блоках стоит скелет, в 26 зомби, он подходит к "
                            + "вам.",
                    "Про скелета молчит. Про зомби молчит, пока тот дальше 16 "
                            + "блоков; подошёл ближе — говорит.",
                    CaveLandmarks::врагДалеко),

            new Check.CheckStep("Шахта: крипер в пещере, как у тебя",
                    "Ты в пещере у лавы, где Боря однажды погиб, «Иди за "
                            + "мной» включена. Боря в двадцати блоках, на него "
                            + "идут два крипера.",
                    "Бежит к тебе, у лавы не встаёт; крипер шипит рядом — "
                            + "отбегает от него. Боря цел.",
                    CaveLandmarks::криперКакУТебя),

            new Check.CheckStep("Шахта: тоннель у огня",
                    "Ты у выхода из тоннеля, «Иди за мной» включена, Боря в "
                            + "конце тоннеля. По пути у него в нише сбоку горит "
                            + "огонь.",
                    "Идёт к тебе мимо огня, не встаёт: обход ищет один раз, "
                            + "обхода нет — идёт той же дорогой.",
                    CaveLandmarks::тоннельУОгня),

            new Check.CheckStep("Шахта: руда сломана, пока он говорит",
                    "Ты в большом зале, свет в потолке, Боря рядом. На стене "
                            + "железо. Он заговорит про другое; пока говорит, "
                            + "сломай железо.",
                    "Про железо молчит совсем: руды уже нет.",
                    с -> руда(с, true)),

            new Check.CheckStep("Шахта: слышит зомби, не боится",
                    "Ты в большом зале со светом, Боря рядом, у него "
                            + "каменный меч и бой открыт. За стеной зала заперт "
                            + "зомби. Стой и жди стона.",
                    "Услышав стон, поворачивается на звук, секунду-две "
                            + "прислушивается и говорит уверенно («Зомби где-то "
                            + "там. Я прикрою» или похоже). Лицо серьёзное. "
                            + "Встаёт между тобой и звуком.",
                    с -> слышит(с, true)));

/*
 * Builds underground test scenes for Borya: a tunnel cut into a solid stone block, and a hall
 * reset to a fixed layout with ore, wall niches, a 2×2 pond and an optional light block. Each
 * scene loads the surrounding 5×5 chunks, rewrites blocks, turns exposed ore into stone and
 * removes mobs. It then places itself through встать, which turns the mining skill on and moves to
 * the nearest standable cell if needed. Steps that need Borya run in the builder's потом callback.
 * Mob scenes open niches, spawn AI-less mobs and schedule their sounds with Check.через.
 */
/**
 * Сцены проверок под землёй: тоннель и зал с рудой, нишами и прудом.
 */

    // Комнатка в стене зала; при сборке зала закладывается камнем.
    public static final class_2338 КОМНАТКА = new class_2338(4356, 51, -3120);

    // ===== Тестовая механика =====

    /** Прогрузить чанки 5×5 вокруг места. */
    static void прогрузить(class_3218 мир, class_2338 где) {
        // Block coordinates shift right by 4 to chunk coordinates, and the arithmetic shift floors
        // negatives. For ВХОД, x 4373 gives chunk 273, so chunks 271..275 load. z -3113 gives
        // -195, so chunks -197..-193 load.
        for (int x = (где.method_10263() >> 4) - 2; x <= (где.method_10263() >> 4) + 2; x++)
            for (int z = (где.method_10260() >> 4) - 2; z <= (где.method_10260() >> 4) + 2; z++)
                мир.method_8497(x, z);
    }

    /** Поставить сцену на место, а если оно не годится — на ближайшее годное. */
    static Check.SceneBuilder встать(Check.SceneBuilder с, class_2338 где, float поворот) {
        // без навыка шахты — открыть его
        if (!OpenSkills.шахта()) {
            // Every scene placed through here starts with the mining skill open.
            OpenSkills.открыть("borya", "шахта");
        }
        прогрузить(с.мир, где);
        // Null means neither the requested cell nor any cell within ±3 passed Terrain.standable.
        class_2338 тут = гдеВстать(с.мир, где);
        if (тут == null) {
            // On failure the player and the log are both told, and the builder comes back without
            // наМесте being called.
            McFriend.LOGGER.warn("ПРОВЕРКА | шахта: место {} не годится — под ногами нет земли или клетка занята, и рядом негде", где.method_23854());
            с.ты.method_7353(class_2561.method_43470("Сцена шахты: место " + где.method_23854() + " не годится."), false);
            return с;
        }
        // Only a moved position is logged, so a quiet log means the scene stood exactly where
        // asked.
        if (!тут.equals(где)) {
            McFriend.LOGGER.info("ПРОВЕРКА | шахта: место {} не годится (мир правили), ставлю рядом, {}", где.method_23854(), тут.method_23854());
        }
        return с.наМесте(тут, поворот);
    }

    /** Ближайшая к {@code где} клетка в кубе ±3, где можно встать по {@link Terrain#standable}. */
    private static class_2338 гдеВстать(class_3218 мир, class_2338 где) {
        // The requested cell is tried first, with the same 1.8 argument the search uses, so the
        // 7×7×7 scan runs only when it fails.
        if (Terrain.standable(мир, где, 1.8)) {
            return где;
        }
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        // Scans all 343 cells of the cube and compares squared distances. The strict < keeps the
        // first cell found among equally near ones. The iterated position is mutable, so the
        // winner is copied with method_10062.
        for (class_2338 к : class_2338.method_10097(где.method_10069(-3, -3, -3), где.method_10069(3, 3, 3))) {
            double д = к.method_10262(где);
            if (д < ближе && Terrain.standable(мир, к, 1.8)) {
                ближе = д;
                лучшая = к.method_10062();
            }
        }
        return лучшая;
    }

    /** Выключить навык шахты, если он открыт. */
    private static void безНавыка() {
        // The state is checked first, so the toggle runs only while the skill is open and never
        // turns it back on.
        if (OpenSkills.шахта()) {
            OpenSkills.переключить("borya", "шахта");
        }
    }

    private static Check.SceneBuilder уВхода(Check.SceneBuilder с) {
        // Default entrance: ВХОД, facing yaw 90.
        return уВхода(с, ВХОД, 90f);
    }

    /** Сцена у входа: вход расчищен, предмет в руке, факелов добрано до 64. */
    private static Check.SceneBuilder уВхода(Check.SceneBuilder с, class_2338 вход, float лицом) {
        прогрузить(с.мир, вход);
        // The entrance is repaired before встать so that the standability check sees solid ground
        // and free space.
        входКакБыл(с.мир, вход);
        встать(с, вход, лицом).вРуку(class_1802.field_8403);
        // Tops the player's torch count up to 64. With 20 torches, 44 are added; with 64 or more,
        // none are.
        int факелов = с.ты.method_31548().method_18861(class_1802.field_8810);
        if (факелов < 64) {
            с.ты.method_31548().method_7394(new class_1799(class_1802.field_8810, 64 - факелов));
        }
        return с;
    }

    /** Под входом — твёрдый блок, сам вход и клетка над ним — свободны. */
    private static void входКакБыл(class_3218 мир, class_2338 вход) {
        class_2338 под = вход.method_10074();
        // A block below with an empty collision shape cannot be stood on, so it is replaced with a
        // solid block.
        if (мир.method_8320(под).method_26220(мир, под).method_1110()) {
            мир.method_8501(под, class_2246.field_10219.method_9564());
        }
        // Both the foot cell and the head cell must have empty collision, and anything with a
        // shape is set to air.
        for (class_2338 к : List.of(вход, вход.method_10084())) {
            if (!мир.method_8320(к).method_26220(мир, к).method_1110()) {
                мир.method_8501(к, class_2246.field_10124.method_9564());
            }
        }
    }

    /** Убрать всех мобов, кроме Бори, в радиусе от места. */
    private static void безМобов(Check.SceneBuilder с, class_2338 где, double радиус) {
        // The search box is the block's box grown by радиус on every side, so it is a cube, not a
        // sphere. BoryaEntity is excluded and every other mob is discarded.
        for (class_1308 м : с.мир.method_8390(
                class_1308.class,
                new class_238(где).method_1014(радиус),
                m -> !(m instanceof BoryaEntity))) {
            м.method_31472();
        }
    }

    static void боря(BoryaEntity б, class_2338 где, float поворот) {
        // Centres Borya on the block with +0.5 on x and z and sets pitch to 0. The lines that
        // follow set head and body yaw to the same value so that the whole body faces one way.
        б.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, поворот, 0f);
        б.method_5847(поворот);
        б.field_6283 = поворот;
        ПроверкаГолод.сытость(б, 10);
    }

    static <E extends class_1308> E живой(Check.SceneBuilder с,
                                          class_1299<E> вид, class_2338 где) {
        // The entity factory may return null; callers get that null and must check it.
        E м = вид.method_5883(с.мир);
        if (м == null) return null;
        м.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, 90f, 0f);
        // The mob is positioned and set up before method_8649 adds it to the world.
        м.method_5971();
        с.мир.method_8649(м);
        return м;
    }

    /**
     * Same as живой, except that AI is switched off, so the mob stays in its niche and only makes
     * sounds when asked.
     */
    private static <E extends class_1308> E безУма(Check.SceneBuilder с,
                                                   class_1299<E> вид, class_2338 где) {
        E м = вид.method_5883(с.мир);
        if (м == null) return null;
        м.method_5808(где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, 90f, 0f);
        м.method_5977(true); // без ИИ
        м.method_5971();
        с.мир.method_8649(м);
        return м;
    }

    /** Тоннель в сплошном камне: ход вдоль x от -16 до -1, Боря в конце хода. */
    private static Check.SceneBuilder тоннель(Check.SceneBuilder с) {
        // Fills a stone block 29×9×7 (1827 blocks) with flag 2, then carves the two-high passage
        // along x -16..-1. The east part, x 0..12, stays solid.
        прогрузить(с.мир, ТОННЕЛЬ_ОТ);
        class_2680 камень = class_2246.field_10340.method_9564();
        for (int x = -16; x <= 12; x++)
            for (int z = -4; z <= 4; z++)
                for (int y = -1; y <= 5; y++)
                    с.мир.method_8652(т(x, y, z), камень, 2);
        for (int x = -16; x <= -1; x++) ход(с, x, 0);
        // руду вокруг, открытую воздуху, заменить камнем
        безРуды(с.мир, ТОННЕЛЬ_ОТ, 12);
        безМобов(с, ТОННЕЛЬ_ОТ, 32);
        return встать(с, т(-1, 0, 0), лицом(true));
    }

    /** Проход в два блока высотой в клетке {@code dx, dz}. */
    private static void ход(Check.SceneBuilder с, int dx, int dz) {
        с.мир.method_8652(т(dx, 0, dz), class_2246.field_10124.method_9564(), 2);
        с.мир.method_8652(т(dx, 1, dz), class_2246.field_10124.method_9564(), 2);
    }

    /** Борю — в тоннель на {@code dx}, лицом вглубь. */
    private static void вТоннель(BoryaEntity б, int dx) {
        боря(б, т(dx, 0, 0), лицом(true));
    }

    /** Игрока — в тоннель на {@code dx, dz}, лицом вглубь. */
    private static void тыВТоннель(Check.SceneBuilder с, int dx, int dz) {
        class_2338 где = т(dx, 0, dz);
        с.ты.method_14251(с.мир, где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5, лицом(true), 10f);
    }

    /** Тоннель с поворотом: прямой ход от -8 заложен, обход идёт через z = -3. */
    private static void поворот(Check.SceneBuilder с) {
        // Runs after placement. It refills the straight passage at x -8..-1, then carves x -9 from
        // z 0 to -3 and the row z -3 from x -9 to -1. The route becomes straight to x -9, a turn
        // to z -3, and back to x -1.
        тоннель(с).потом(б -> {
            for (int x = -8; x <= -1; x++) {
                с.мир.method_8652(т(x, 0, 0), class_2246.field_10340.method_9564(), 2);
                с.мир.method_8652(т(x, 1, 0), class_2246.field_10340.method_9564(), 2);
            }
            for (int z = -3; z <= 0; z++) ход(с, -9, z);
            for (int x = -9; x <= -1; x++) ход(с, x, -3);
            тыВТоннель(с, -1, -3);
            боря(б, т(-5, 0, -3), лицом(true));
        });
    }

    /** Тоннель с жидкостью в камне над ходом. */
    private static void капли(Check.SceneBuilder с, class_2680 жидкость) {
        тоннель(с).потом(б -> {
            // The liquid goes at height 3 over x -4, while the passage takes heights 0 and 1, so
            // one layer of stone stays between liquid and passage.
            с.мир.method_8652(т(-4, 3, 0), жидкость, 2);
            вТоннель(б, -6);
        });
    }

    /** Вернуть зал в исходный вид; {@code свет} — светящийся блок в потолке вместо камня. */
    private static void зал(Check.SceneBuilder с, boolean свет) {
        // Order matters: natural blocks go back to stone and exposed ore is stripped first. Then
        // the ore, coal and ceiling cells are reset, and the pond, room, floor, ledge and columns
        // are rebuilt. Mobs are cleared last.
        прогрузить(с.мир, ЗАЛ);
        class_2680 камень = class_2246.field_10340.method_9564();
        for (class_2338 к : ЗАЛ_ПРИРОДНАЯ) {
            с.мир.method_8652(к, камень, 2);
        }
        безРуды(с.мир, ЗАЛ, 20);
        с.мир.method_8652(ЗАЛ_РУДА, камень, 2);
        с.мир.method_8652(ЗАЛ_УГОЛЬ, камень, 2);
        с.мир.method_8652(ЗАЛ_СВЕТ, свет ? class_2246.field_10171.method_9564() : камень, 2);
        // пруд: камень в два слоя под ним, сами клетки пустые
        for (class_2338 к : пруд()) {
            // Each of the four pond cells gets two stone layers below it and is left as air, an
            // empty basin.
            с.мир.method_8652(к.method_10087(2), камень, 2);
            с.мир.method_8652(к.method_10074(), камень, 2);
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        // комнатку заложить камнем
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-1, 0, -1), КОМНАТКА.method_10069(1, 1, 1))) {
            с.мир.method_8652(к, камень, 2);
        }
        // полоса пола зала: воздух на уровне ног, камень под ним
        for (int x = 4354; x <= 4355; x++)
            for (int z = ЛИСТ_ОТ_Z; z <= ЛИСТ_ДО_Z; z++) {
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264(), z), class_2246.field_10124.method_9564(), 2);
                с.мир.method_8652(new class_2338(x, ЗАЛ.method_10264() - 1, z), камень, 2);
            }
        // уступ: воздух 3×2×3 вокруг
        class_2680 воздух = class_2246.field_10124.method_9564();
        // Clears 3×2×3, 18 cells, around УСТУП, which is the same cell as ЗАЛ_БОРЯ, so Borya's
        // spot always has room.
        for (class_2338 к : class_2338.method_10097(УСТУП.method_10069(-1, 0, -1), УСТУП.method_10069(1, 1, 1)))
            с.мир.method_8652(к, воздух, 2);
        for (int i = 0; i < 3; i++) {
            с.мир.method_8652(СТОЛБИК_РУДА.method_10086(i), воздух, 2);
        }
        // Five cells, from y 55 down to y 51.
        for (int i = 0; i <= 4; i++) {
            с.мир.method_8652(ЗАЛ_ЛОЗА.method_10087(i), воздух, 2);
        }
        безМобов(с, ЗАЛ, 32);
    }

    /** Руду, открытую воздуху, заменить камнем (глубинную — глубинным) в кубе вокруг центра. */
    private static void безРуды(class_3218 мир, class_2338 центр, int радиус) {
        // Two mutable positions are reused for every cell and neighbour. Radius 20 scans 41×41×21
        // = 35301 cells; radius 12 scans 13125. The vertical range is always ±10, whatever the
        // radius.
        class_2338.class_2339 к = new class_2338.class_2339();
        class_2338.class_2339 сосед = new class_2338.class_2339();
        for (int dx = -радиус; dx <= радиус; dx++)
            for (int dz = -радиус; dz <= радиус; dz++)
                for (int dy = -10; dy <= 10; dy++) {
                    к.method_10103(центр.method_10263() + dx, центр.method_10264() + dy, центр.method_10260() + dz);
                    class_2680 что = мир.method_8320(к);
                    // A block counts as ore if UndergroundOreFinder.руда recognises it or if it
                    // carries the tag class_3481.field_29195.
                    if (Cave.руда(что) != null
                            || что.method_26164(class_3481.field_29195)) {
                        for (class_2350 сторона : class_2350.values()) {
                            // Ore is replaced only when at least one of its six neighbours is air,
                            // so buried ore stays. The break stops after the first exposed side.
                            if (мир.method_8320(сосед.method_25505(к, сторона)).method_26215()) {
                                // The registry id path decides the replacement: a path starting
                                // with "deepslate" gets deepslate, anything else gets stone.
                                boolean глубинная = class_7923.field_41175.method_10221(
                                        что.method_26204()).method_12832().startsWith("deepslate");
                                мир.method_8652(к, глубинная ? class_2246.field_28888.method_9564()
                                        : class_2246.field_10340.method_9564(), 2);
                                break;
                            }
                        }
                    }
                }
    }

    /** Клетки пруда: 2×2 от {@link #ЗАЛ_ПРУД} на восток и юг. */
    public static List<class_2338> пруд() {
        // East is +x and south is +z, so the cells are 4356/4357 by -3111/-3110, all at y 51.
        return List.of(ЗАЛ_ПРУД, ЗАЛ_ПРУД.method_10078(), ЗАЛ_ПРУД.method_10072(),
                ЗАЛ_ПРУД.method_10078().method_10072());
    }

    /** Открыть нишу в два блока высотой. */
    private static void ниша(Check.SceneBuilder с, class_2338 где) {
        // Opens both the foot cell and the head cell so a mob fits in the niche.
        с.мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
        с.мир.method_8652(где.method_10084(), class_2246.field_10124.method_9564(), 2);
    }

    private static void руда(Check.SceneBuilder с, boolean свет) {
        зал(с, свет);
        // Placed after зал, because зал resets this cell to stone. Borya then moves from the
        // placement spot at ЗАЛ to ЗАЛ_БОРЯ.
        с.мир.method_8652(ЗАЛ_РУДА, class_2246.field_10212.method_9564(), 2);
        // Боря на уступе лицом к руде
        встать(с, ЗАЛ, -90f).потом(б -> боря(б, ЗАЛ_БОРЯ, -90f));
    }

    // ===== Мобы в нишах =====

    /** Зомби без ИИ в нише подаёт голос.
     *  @param небоится — открыть Боре бой и дать оружие; иначе снять с него метку «без драки». */
    private static void слышит(Check.SceneBuilder с, boolean небоится) {
        // Fight progress is reset before the skills open, so the scene starts from a fresh fight
        // state.
        if (небоится) {
            FightProgress.сброс();
            OpenSkills.открыть("borya", "бой");
            OpenSkills.открыть("fight", "м1");
            OpenSkills.открыть("fight", "м2");
        }
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            ниша(с, ЗАЛ_НИШИ.get(0));
            var зомби = безУма(с, class_1299.field_6051, ЗАЛ_НИШИ.get(0));
            боря(б, ЗАЛ_БОРЯ, -90f);
            if (небоится) {
                // With fighting allowed, Borya gets an item in bag slot 0; otherwise the
                // mcfriend.без_драки tag goes on him.
                б.bag().method_5447(0, new class_1799(class_1802.field_8528));
            } else {
                б.method_5780("mcfriend.без_драки");
            }
            // голос из ниши раз в 200 тиков, пока зомби жив
            for (int раз = 0; раз < 6 && зомби != null; раз++) {
                Check.через(60 + раз * 200, кто -> { if (зомби.method_5805()) зомби.method_5966(); });
            }
        });
    }

    /** Зомби без ИИ во всех нишах сразу. */
    private static void многоЗомби(Check.SceneBuilder с) {
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            // The list is filled by the spawn job at tick 50, before the first sound at tick 60.
            // Failed spawns are skipped, so the size check keeps indices in range.
            List<class_1642> зомби = new ArrayList<>();
            for (class_2338 н : ЗАЛ_НИШИ) ниша(с, н);
            Check.через(50, кто -> {
                for (class_2338 н : ЗАЛ_НИШИ) {
                    var з = безУма(с, class_1299.field_6051, н);
                    if (з != null) зомби.add(з);
                }
            });
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.method_5780("mcfriend.без_драки");
            for (int раз = 0; раз < 6; раз++) {
                for (int и = 0; и < ЗАЛ_НИШИ.size(); и++) {
                    int номер = и;
                    // Each niche is offset by 10 ticks. For example, round 1 at niche 3 fires at
                    // 60+200+30 = 290. In total 24 jobs are scheduled.
                    Check.через(60 + раз * 200 + и * 10, кто -> {
                        if (номер < зомби.size() && зомби.get(номер).method_5805()) зомби.get(номер).method_5966();
                    });
                }
            }
        });
    }

    /** Скелет без ИИ в нише. */
    private static void скелет(Check.SceneBuilder с) {
        зал(с, true);
        встать(с, ЗАЛ, -90f).потом(б -> {
            ниша(с, ЗАЛ_НИШИ.get(0));
            var скелет = безУма(с, class_1299.field_6137, ЗАЛ_НИШИ.get(0));
            боря(б, ЗАЛ_БОРЯ, -90f);
            б.method_5780("mcfriend.без_драки");
            // Fifteen sounds, the last at tick 60+14·200 = 2860.
            for (int раз = 0; раз < 15 && скелет != null; раз++) {
                Check.через(60 + раз * 200, кто -> { if (скелет.method_5805()) скелет.method_5966(); });
            }
        });
    }

/*
 * Builds test scenes around fixed points in the mine and keeps those points as constants. Most
 * points come from a base point through `method_10069` offsets, so moving a base point also moves
 * every point built from it. Each scene first writes blocks straight into `с.мир` through
 * `method_8652`. It then calls `встать` to place the player and chains `потом` for the steps that
 * act on Borya `б`. Delayed or conditional spawns are added with `через` and `когда`. Mobs that a
 * scene spawns are removed later, either by `method_31472` after a tick delay or by `безМобов`.
 */
/**
 * Точки шахты и сценарии проверок, которые на них ставятся.
 */

    /**
     * Пруд в зале: аксолотль у берега, по желанию мышь над Борей и зомби,
     * который появляется, пока Боря разглядывает пруд.
     */
    private static void пруд(Check.SceneBuilder с, boolean видел,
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
    private static void лист(Check.SceneBuilder с) {
        зал(с, true);
        // x runs 4354..4355 and z runs -3110..-3106 inclusive, so 2 × 5 = 10 cells. Each cell gets
        // `field_10460` at y 50 and `field_28682` at y 51, which is ЗАЛ's y.
        for (int x = 4354; x <= 4355; x++) {
            for (int z = ЛИСТ_ОТ_Z; z <= ЛИСТ_ДО_Z; z++) {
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
    private static void ягоды(Check.SceneBuilder с) {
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
            ПроверкаГолод.сытость(б, 4.0);
        });
    }

    /** Карстовая пещера со сталактитами под потолком. */
    private static void сталактиты(Check.SceneBuilder с) {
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

    /** Руда в полу зала в заданной точке; обе другие точки руды закрыты камнем. */
    private static void рудаВПолу(Check.SceneBuilder с, class_2338 где) {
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
    private static void триЗомби(Check.SceneBuilder с) {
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
    private static void рудаНижеНог(Check.SceneBuilder с) {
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
    private static void неХодиТуда(Check.SceneBuilder с) {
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
    private static void ягодыВысоко(Check.SceneBuilder с) {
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
            ПроверкаГолод.сытость(б, 4.5);
        });
    }

    /** Нора, игрок с киркой в руке. */
    private static void окноПодЗемлёй(Check.SceneBuilder с) {
        // No blocks or mobs are prepared in this scene; only the player and Borya are placed.
        встать(с, НОРА, 180f).вРуку(class_1802.field_8403)
                        .потом(б -> боря(б, НОРА_БОРЯ, 0f));
    }

    /** Капельниковая пещера: через две секунды рядом появляется зомби и исчезает через 400 тиков. */
    private static void кТебеОтЗомби(Check.SceneBuilder с) {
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
    private static void лутВдали(Check.SceneBuilder с) {
        // Clears the area near the start at (4601, -2876) and the area around (4366, -2888), the
        // destination that `вдаль` is given.
        ПроверкаДвенадцатое.прибрать(с.мир, 4601, -2876);
        ПроверкаДвенадцатое.прибрать(с.мир, 4366, -2888);
        // `подождиМеня` sits between `потом` and `через`. `лутВокруг` is passed as a method
        // reference and runs 40 ticks after that step.
        с.поле(4604, -2876, 6).потом(б ->
                ПроверкаДвенадцатое.вдаль(с.мир, б, 4366, -2888)).подождиМеня()
                .через(40, CaveLandmarks::лутВокруг);
    }

    /** Ночью Боря в зале, рядом появляется скелет; через 440 тиков мобы убираются. */
    private static void нораНочью(Check.SceneBuilder с) {
        // `открыть` is called only when `OpenSkills.шахта()` is false, so repeated runs do not
        // open the skill again.
        if (!OpenSkills.шахта())
            OpenSkills.открыть("borya", "шахта");
        зал(с, true);
        безМобов(с, ЗАЛ, 32);
        ПроверкаДвенадцатое.прибрать(с.мир, 4601, -2876);
        // The scene starts on the field at night and only then moves Borya to the hall. Adding 0.5
        // to x and z centres him in the cell at (4358.5, 51, -3106.5).
        с.поле(4604, -2876, 6).ночью().подождиМеня().потом(б -> {
            // переносим Борю в зал и гасим скорость
            б.method_5859(ЗАЛ_БОРЯ.method_10263() + 0.5,
                    ЗАЛ_БОРЯ.method_10264(), ЗАЛ_БОРЯ.method_10260() + 0.5);
            б.method_18799(class_243.field_1353);
            ПроверкаДвенадцатое.разбудить(с.мир, б);
            б.method_5780("mcfriend.без_драки");
            BoryaScenarios2.блоки(б, 64);
        })
                .через(40, б -> скелетУ(с, б, -8))
                .через(440, б -> безМобов(с, ЗАЛ, 32));
    }

    /** Ночью на поле: Боря уходит вдаль, рядом с ним появляется скелет. */
    private static void нораМирная(Check.SceneBuilder с) {
        // The second cleared area at x 4564 is where `вдаль` later sends Borya.
        ПроверкаДвенадцатое.прибрать(с.мир, 4601, -2876);
        ПроверкаДвенадцатое.прибрать(с.мир, 4564, -2876);
        с.поле(4604, -2876, 3).ночью().подождиМеня().потом(б -> {
            б.method_5780("mcfriend.без_драки");
            BoryaScenarios2.блоки(б, 64);
        })
                .через(40, б -> {
                    // `скелетУ` runs in the same step, right after `вдаль` returns, and reads
                    // Borya's position at that moment.
                    ПроверкаДвенадцатое.вдаль(с.мир, б, 4564, -2876);
                    скелетУ(с, б, -8);
                });
    }

    /**
     * Скелет с луком и шлемом в dx блоках от Бори по оси x, нацеленный на Борю.
     */
    private static void скелетУ(Check.SceneBuilder с, BoryaEntity б, int dx) {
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

/*
 * Stages test scenes at fixed spots in a cave and a few distant places, and converts between world
 * coordinates and the tunnel's frame. Each scene takes a Check.SceneBuilder, rebuilds or clears
 * blocks, places the player with встать, then chains потом and через callbacks that receive Borya
 * (б) and run later, after the given delays. Blocks that a scene places are only written, never
 * restored. The tunnel helpers measure from т(0,0,0) along ВГЛУБЬ and ВБОК. The classes share only
 * the static coordinates.
 */
/** Test scenes staged in the cave: fixed coordinates of the tunnel, the hall and nearby spots. */

    /**
     * Clears two columns and sets с.ты's spawn at (4366, surface, -2888). Later it clears every
     * player's spawn point.
     */
    private static void послеСмерти(Check.SceneBuilder с) {
        ПроверкаДвенадцатое.прибрать(с.мир, 4601,
                -2876);
        ПроверкаДвенадцатое.прибрать(с.мир, 4366,
                -2888);
        // Loads the chunk that holds column (4366, -2888): 4366 >> 4 = 272 and -2888 >> 4 = -181,
        // so the height query on the next line reads a loaded chunk.
        с.мир.method_8497(272, -181);
        int y = с.мир.method_8624(class_2902.class_2903.field_13203, 4366, -2888);
        с.ты.method_26284(class_1937.field_25179, new class_2338(4366, y, -2888), 90.0F, true, false);
        // Later every player's spawn point is reset again.
        с.поле(4604, -2876, 3).заТобой().через(6000, б -> {
            for (class_3222 игрок : с.мир.method_8503().method_3760().method_14571()) {
                игрок.method_26284(class_1937.field_25179, null, 0.0F, false, false);
            }
        });
    }

    /**
     * Builds a three-block column two blocks east of ЗАЛ_БОРЯ, at (4360, 51..53, -3107), then
     * removes it from the top down at ticks 200, 260 and 320.
     */
    private static void окноСломанный(Check.SceneBuilder с) {
        зал(с, true);
        безМобов(с, ЗАЛ, 32.0);
        class_2338 низ = ЗАЛ_БОРЯ.method_10069(2, 0, 0);
        встать(с, ЗАЛ, -90.0F).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, -90.0F);
            б.method_5780("mcfriend.\u0431\u0435\u0437_\u0434\u0440\u0430\u043a\u0438");
            for (int h = 0; h < 3; h++) {
                // Flag 3 lets neighbours react to the new blocks, unlike the flag-2 writes
                // elsewhere in this class.
                с.мир.method_8652(низ.method_10086(h), class_2246.field_10431.method_9564(), 3);
            }
        }).через(200, б -> с.мир.method_22352(низ.method_10086(2), false))
                .через(260, б -> с.мир.method_22352(низ.method_10086(1), false))
                .через(320, б -> с.мир.method_22352(низ, false));
    }

    /** The first spot east along the row where the surface and the ocean-floor heightmaps agree. */
    private static class_2338 полеКармана(class_3218 мир) {
        // Samples 24 columns on z = -2876, every 16 blocks from x = 4668 to 4668 + 23*16 = 5036. A
        // column whose two heights differ is skipped, and so is one at or below the height from
        // method_8615. When none qualifies, the method returns null.
        for (int i = 0; i < 24; i++) {
            int x = 4668 + i * 16;
            int z = -2876;
            int дно = Where.рельеф(мир, x, z, class_2902.class_2903.field_13195);
            int верх = Where.рельеф(мир, x, z, class_2902.class_2903.field_13194);
            if (дно == верх && дно > мир.method_8615()) {
                return new class_2338(x, дно, z);
            }
        }
        return null;
    }

    /**
     * Builds a buried pocket глубина blocks under a dry field. With зал it is a 7x4x7 hall with a
     * sloping exit, otherwise a 3x2x3 cavity. Depending on дерево it plants trees or spawns three
     * mobs, then puts Borya and the player inside.
     */
    private static void карман(Check.SceneBuilder с, int глубина,
            boolean дерево, boolean зал) {
        class_3218 мир = с.мир;
        class_2338 поле = полеКармана(мир);
        // With no field found, the scene only sends a message to с.ты and builds nothing.
        if (поле == null) {
            с.ты.method_7353(class_2561.method_43470("\u0421\u0446\u0435\u043d\u0430 \u043a\u0430\u0440\u043c\u0430\u043d\u0430: \u0441\u0443\u0445\u043e\u0433\u043e \u043f\u043e\u043b\u044f \u043a \u0432\u043e\u0441\u0442\u043e\u043a\u0443 \u043d\u0435 \u043d\u0430\u0448\u043b\u043e\u0441\u044c."),
                    false);
            return;
        }
        // Loads the area before the large block writes below.
        прогрузить(мир, поле);
        int x = поле.method_10263();
        int z = поле.method_10260();
        int g = поле.method_10264();
        // Rebuild the area: stone, then dirt, a grass layer on top and air above.
        for (int dx = -12; dx <= 32; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                for (int y = g - глубина - 14; y < g + 16; y++) {
                    class_2680 что = y < g - 3 ? class_2246.field_10340.method_9564()
                            : y < g - 1 ? class_2246.field_10566.method_9564()
                            : y == g - 1 ? class_2246.field_10219.method_9564() : class_2246.field_10124.method_9564();
                    мир.method_8652(new class_2338(x + dx, y, z + dz), что, 2);
                }
            }
        }
        class_2338 низ = new class_2338(x, g - глубина, z);
        if (зал) {
            // Hollows x and z -3..3 and y 0..3 around низ. The block four above the centre sits in
            // the hall's ceiling.
            for (class_2338 к : class_2338.method_10097(низ.method_10069(-3, 0, -3), низ.method_10069(3, 3, 3))) {
                мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
            }
            мир.method_8652(низ.method_10069(0, 4, 0), class_2246.field_10171.method_9564(), 2);
            // A sloping passage leading away from the hall.
            for (int i = 0; i < 24; i++) {
                for (int dz = 0; dz <= 1; dz++) {
                    for (int dy = 0; dy < 3; dy++) {
                        // The passage starts at x + 4. Its floor drops one block every two steps
                        // because i / 2 is integer division, so at i = 23 it is 11 blocks below
                        // низ. It is two wide (z and z + 1) and three high.
                        мир.method_8652(new class_2338(x + 4 + i, низ.method_10264() - i / 2 + dy, z + dz),
                                class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
        } else {
            for (class_2338 к : class_2338.method_10097(низ.method_10069(-1, 0, -1), низ.method_10069(1, 1, 1))) {
                мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
            }
        }
        // Removes class_1429 and class_1542 entities within 36, 48 and 16 blocks of the field, so
        // things left from an earlier run don't linger.
        for (class_1297 е : мир.method_8390(class_1297.class,
                new class_238(поле).method_1009(36.0, 48.0, 16.0),
                кто -> кто instanceof class_1429 || кто instanceof class_1542)) {
            е.method_31472();
        }
        if (дерево) {
            дубы(мир, поле);
        } else {
            for (int[] к : new int[][]{{6, 0}, {-5, 4}, {2, -7}}) {
                // The mobs stand on the rebuilt grass at height g, not down in the pocket.
                живой(с, class_1299.field_6085, new class_2338(x + к[0], g, z + к[1]));
            }
        }
        // The scene always goes through заТобой(); from 20 blocks down Borya's сытость is also
        // set to 4.0.
        boolean глубоко = глубина >= 20;
        // The player stands at низ + от and Borya at низ - от. In the hall they are 4 blocks
        // apart, in the cavity 2, and both spots are always inside the carved space.
        int от = зал ? 2 : 1;
        Check.SceneBuilder место = встать(с,
                низ.method_10069(от, 0, 0), 90.0F);
        место.заТобой().потом(б -> {
            боря(б, низ.method_10069(-от, 0, 0), -90.0F);
            // Empties every slot of б.bag() before filling slots 0, 1 and, with trees, 2, so items
            // from earlier runs don't stay.
            for (int слот = 0; слот < б.bag().method_5439(); слот++) {
                б.bag().method_5447(слот, class_1799.field_8037);
            }
            б.bag().method_5447(0, new class_1799(class_1802.field_8387));
            б.bag().method_5447(1, new class_1799(class_1802.field_8831, 16));
            if (дерево) {
                б.bag().method_5447(2, new class_1799(class_1802.field_8475));
            }
            if (глубоко) {
                ПроверкаГолод.сытость(б, 4.0);
            }
        });
    }

    /** Tries the fixed spots around the field and stops after three trees grow. */
    static void дубы(class_3218 мир, class_2338 поле) {
        // When the registry has no entry under this key, no trees are placed and nothing is
        // reported.
        Optional<class_6880.class_6883<class_2975<?, ?>>> дуб = мир.method_30349()
                .method_30530(class_7924.field_41239).method_40264(class_6808.field_35905);
        if (дуб.isEmpty()) {
            return;
        }
        int посажено = 0;
        for (int[] к : new int[][]{{6, 2}, {-5, 5}, {3, -7}, {-6, -5}, {8, -3}, {-8, 1}}) {
            class_2338 где = new class_2338(поле.method_10263() + к[0], поле.method_10264(),
                    поле.method_10260() + к[1]);
            // Thanks to short-circuit &&, посажено only grows when generation succeeds. The loop
            // stops at the third success. If fewer than three of the six offsets work, it ends
            // with fewer trees.
            if (дуб.get().comp_349()
                    .method_12862(мир, мир.method_14178().method_12129(), мир.method_8409(), где)
                    && ++посажено >= 3) {
                return;
            }
        }
    }

    /** Drops four stacks in a circle of radius 3 around Borya. */
    private static void лутВокруг(BoryaEntity б) {
        // Only runs in a class_3218 world. Otherwise nothing drops.
        if (б.method_37908() instanceof class_3218 мир) {
            class_1799[] вещи = {new class_1799(class_1802.field_8176, 3), new class_1799(class_1802.field_8620, 2),
                    new class_1799(class_1802.field_8511), new class_1799(class_1802.field_8606, 2)};
            for (int i = 0; i < вещи.length; i++) {
                // The angles are 0, π/2, π and 3π/2. For example, i = 1 gives cos ≈ 0 and sin = 1,
                // so the second stack lands 3 blocks toward +z.
                double угол = i * 3.141592653589793 / 2.0;
                double x = б.method_23317() + 3.0 * Math.cos(угол);
                double z = б.method_23321() + 3.0 * Math.sin(угол);
                int y = мир.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z));
                // Spawned half a block above the surface at that column, with a small upward speed
                // of 0.1.
                class_1542 вещь = new class_1542(мир, x, y + 0.5, z, вещи[i], 0.0, 0.1, 0.0);
                вещь.method_6982(12000);
                мир.method_8649(вещь);
            }
            return;
        }
    }

    /**
     * Encloses a straight corridor from ход(0) to ход(34) in stone, then carves it out. Borya
     * starts near one end and the two mobs near the far end, 22 and 26 blocks from him.
     */
    private static void врагДалеко(Check.SceneBuilder с) {
        прогрузить(с.мир, ход(0));
        прогрузить(с.мир, ход(34));
        class_2680 камень = class_2246.field_10340.method_9564();
        // The stone box is one step longer at each end, one block lower, two higher and one wider
        // on each side than the carved air, so the corridor is sealed.
        for (class_2338 к : class_2338.method_10097(ход(-1).method_10069(0, -1, -2),
                ход(35).method_10069(0, 4, 2))) {
            с.мир.method_8652(к, камень, 2);
        }
        for (class_2338 к : class_2338.method_10097(ход(0).method_10069(0, 0, -1), ход(34).method_10069(0, 2, 1))) {
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        // Clears mobs within 34 blocks of the middle, ход(17), which covers the whole corridor.
        безМобов(с, ход(17), 34.0);
        встать(с, ход(2), -90.0F).потом(б -> {
            боря(б, ход(4), -90.0F);
            б.method_5780("mcfriend.\u0431\u0435\u0437_\u0434\u0440\u0430\u043a\u0438");
            безУма(с, class_1299.field_6137, ход(26));
            живой(с, class_1299.field_6051, ход(30));
        });
    }

    private static void рудаНаХоду(Check.SceneBuilder с) {
        зал(с, true);
        встать(с, ШИРОКО_ТЫ, -90.0F).заТобой()
                .потом(б -> боря(б, ШИРОКО_БОРЯ, -90.0F))
                .через(40, б -> с.мир.method_8652(ЗАЛ_РУДА, class_2246.field_10212.method_9564(), 2));
    }

    private static void тоннельПросьба(Check.SceneBuilder с) {
        // Opens the skill before the tunnel is built, so it is in place when Borya arrives at step
        // -4.
        OpenSkills.открыть("fight", "\u043c1");
        тоннель(с).потом(б -> вТоннель(б, -4));
    }

    private static void криперНаБегу(Check.SceneBuilder с) {
        зал(с, true);
        встать(с, ЛИСТ_ТЫ, 90.0F).потом(б -> боря(б, ЛИСТ_БОРЯ, -90.0F))
                .через(60, б -> {
            // Spawning is skipped when creation returns null.
            class_1548 крипер = class_1299.field_6046.method_5883(с.мир);
            if (крипер == null) {
                return;
            }
            // Spawns four blocks toward +z from ЛИСТ_БОРЯ, at block centre (4349.5, 51, -3103.5)
            // facing yaw 180, and aims it at б.
            крипер.method_5808(ЛИСТ_БОРЯ.method_10263() + 0.5, ЛИСТ_БОРЯ.method_10264(),
                    ЛИСТ_БОРЯ.method_10260() + 4 + 0.5, 180.0F, 0.0F);
            крипер.method_5971();
            с.мир.method_8649(крипер);
            крипер.method_5980(б);
        });
    }

    public static final class_2338 ГИБЕЛЬ_ТЫ = new class_2338(4318, -10, -3014);
    public static final class_2338 ГИБЕЛЬ_БОРЯ = new class_2338(4299, -4, -3029);
    static final List<class_2338> ГИБЕЛЬ_КРИПЕРЫ = List.of(new class_2338(4305, -7, -3035),
            new class_2338(4301, -8, -3033));

    /**
     * If гдеВстать finds no spot, Borya falls back to the raw ГИБЕЛЬ_БОРЯ, but a creeper without a
     * spot is simply not spawned. The player faces yaw 135 and Borya -45, exactly opposite.
     */
    private static void криперКакУТебя(Check.SceneBuilder с) {
        прогрузить(с.мир, ГИБЕЛЬ_БОРЯ);
        безМобов(с, ГИБЕЛЬ_БОРЯ, 40.0);
        class_2338 боряТут = гдеВстать(с.мир, ГИБЕЛЬ_БОРЯ);
        встать(с, ГИБЕЛЬ_ТЫ, 135.0F).заТобой()
                .потом(б -> боря(б, боряТут != null ? боряТут : ГИБЕЛЬ_БОРЯ, -45.0F))
                .через(20, б -> {
            for (class_2338 где : ГИБЕЛЬ_КРИПЕРЫ) {
                class_2338 тут = гдеВстать(с.мир, где);
                class_1548 крипер = class_1299.field_6046.method_5883(с.мир);
                if (тут != null && крипер != null) {
                    крипер.method_5808(тут.method_10263() + 0.5, тут.method_10264(),
                            тут.method_10260() + 0.5, 0.0F, 0.0F);
                    крипер.method_5971();
                    с.мир.method_8649(крипер);
                    крипер.method_5980(б);
                }
            }
        });
    }

    private static void тоннельУОгня(Check.SceneBuilder с) {
        // Unlike тоннельПросьба, this does not chain on тоннель's result. Borya is placed through
        // с.заТобой() after the player is moved to step -15.
        тоннель(с);
        ход(с, -8, 1);
        // Two blocks are stacked at step -8, offset 1 across, after ход(с, -8, 1) prepares that
        // spot.
        с.мир.method_8652(т(-8, -1, 1), class_2246.field_22090.method_9564(), 2);
        с.мир.method_8652(т(-8, 0, 1), class_2246.field_22089.method_9564(), 2);
        тыВТоннель(с, -15, 0);
        с.заТобой().потом(б -> вТоннель(б, -1));
    }

    private static void безСознанияВВоде(Check.SceneBuilder с) {
        зал(с, true);
        встать(с, ЗАЛ, 180.0F).потом(б -> {
            боря(б, ЗАЛ_ПРУД, 0.0F);
            // 1000 damage from this source is applied as soon as Borya is placed. The water comes
            // 60 ticks later.
            б.method_5643(с.мир.method_48963().method_48830(), 1000.0F);
        }).через(60, б -> {
            for (class_2338 к : пруд()) {
                // method_8501 uses the default flags, so the water can update and flow.
                с.мир.method_8501(к.method_10074(), class_2246.field_10382.method_9564());
            }
        });
    }

    private static void мокрыйБезСознания(Check.SceneBuilder с) {
        зал(с, true);
        for (class_2338 к : пруд()) {
            // Unlike безСознанияВВоде, the water is there before Borya arrives. He first stands
            // two blocks under ЗАЛ_ПРУД and is moved and hit after 40 ticks.
            с.мир.method_8501(к.method_10087(2), class_2246.field_10382.method_9564());
            с.мир.method_8501(к.method_10074(), class_2246.field_10382.method_9564());
        }
        встать(с, ЗАЛ, 180.0F).потом(б -> боря(б, ЗАЛ_ПРУД.method_10087(2), 0.0F))
                .через(40, б -> {
            боря(б, ПРУД_БОРЯ, 0.0F);
            б.method_5643(с.мир.method_48963().method_48830(), 1000.0F);
        });
    }

    /** A small stone room with a spawner inside, walled off from the hall. */
    private static void спавнерЗаСтеной(Check.SceneBuilder с) {
        зал(с, true);
        class_2680 камень = class_2246.field_10340.method_9564();
        // The stone shell spans x -3..3, y -1..3 and z -3..4 around КОМНАТКА. The air inside is
        // 3x2x3, and the block placed at its centre replaces the air there.
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-3, -1, -3),
                КОМНАТКА.method_10069(3, 3, 4))) {
            с.мир.method_8652(к, камень, 2);
        }
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-1, 0, -1),
                КОМНАТКА.method_10069(1, 1, 1))) {
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        с.мир.method_8652(КОМНАТКА, class_2246.field_10260.method_9564(), 2);
        // The mob type is only set when the block entity has the expected class. Otherwise the
        // block stays as placed.
        if (с.мир.method_8321(КОМНАТКА) instanceof class_2636 спавнер) {
            спавнер.method_46408(class_1299.field_6051, с.мир.method_8409());
        }
        встать(с, ЗАЛ, 0.0F).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, 180.0F);
            // The extra mob spawns inside the closed room at КОМНАТКА + (-1, 0, 1), cut off from
            // Borya by the wall.
            безУма(с, class_1299.field_6051, КОМНАТКА.method_10069(-1, 0, 1));
        });
    }

    public static class_2338 клетка(int dx, int dy, int dz) {
        return т(dx, dy, dz);
    }

    /** A point in the tunnel's frame: dx along the tunnel, dz across it. */
    public static class_243 точка(double dx, double dz) {
        // For example, with ВГЛУБЬ offsets x = 0, z = -1 and ВБОК x = 1, z = 0, точка(3, 2) is the
        // origin plus (2, 0, -3).
        class_243 о = class_243.method_24955(т(0, 0, 0));
        return о.method_1031(ВГЛУБЬ.method_10148() * dx + ВБОК.method_10148() * dz, 0.0,
                ВГЛУБЬ.method_10165() * dx + ВБОК.method_10165() * dz);
    }

    /** How far the entity is along the tunnel from its origin. */
    public static double вдоль(class_1297 кто) {
        // Dot product with ВГЛУБЬ's unit offset, the inverse of точка: вдоль at точка(dx, dz)
        // gives dx.
        class_243 д = кто.method_19538().method_1020(class_243.method_24955(т(0, 0, 0)));
        return д.field_1352 * ВГЛУБЬ.method_10148() + д.field_1350 * ВГЛУБЬ.method_10165();
    }

    /** How far the entity is across the tunnel from its origin. */
    public static double поперёк(class_1297 кто) {
        class_243 д = кто.method_19538().method_1020(class_243.method_24955(т(0, 0, 0)));
        // Same projection onto ВБОК. At точка(dx, dz) it gives dz.
        return д.field_1352 * ВБОК.method_10148() + д.field_1350 * ВБОК.method_10165();
    }

    public static float лицом(boolean вглубь) {
        // The yaw of ВГЛУБЬ, or of its opposite when вглубь is false.
        return (вглубь ? ВГЛУБЬ : ВГЛУБЬ.method_10153()).method_10144();
    }

    public static float лицомВбок() {
        return ВБОК.method_10144();
    }

    /**
     * These accessors expose the package-level constants to callers in other packages.
     */
    public static class_2338 вход() {
        return ВХОД;
    }

    public static class_2338 уТоннеля() {
        return ТОННЕЛЬ_ОТ;
    }

    public static class_2338 зал() {
        return ЗАЛ;
    }

    public static class_2338 пышная() {
        return ПЫШНАЯ;
    }

    public static class_2338 карст() {
        return КАРСТ;
    }
}
