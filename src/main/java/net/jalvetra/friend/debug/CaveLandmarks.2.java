/*
 * Holds fixed cave positions and the ordered list ПУНКТЫ of BoryaCheck.CheckStep entries that
 * script the mining checks for Боря. Each entry carries four things: a title, what the tester
 * should do, what Боря should do in reply, and a setup lambda that receives the scene context с.
 * The setup lambdas build each scene through helpers such as уВхода, тоннель, зал and встать. They
 * chain those calls, and потом or через take lambdas that receive б, so every call that touches б
 * sits inside those callbacks. The class-level points are shared by several entries, so moving one
 * point changes every scene that names it.
 */
package net.jalvetra.friend.debug;

import java.util.List;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

/**
 * Проверки Бори в шахте: точки сцен и список пунктов проверки.
 */
public final class CaveLandmarks {

    // Вход в пещеру.
    static final class_2338 ВХОД_Ш1 = new class_2338(3893, 69, -3447);

    // Большой зал: ты, Боря, руда, уголь и зомби.
    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    /**
     * Боря's spot in the big hall. It is two blocks from ЗАЛ along the first coordinate (4358 -
     * 4356 = 2) and one along the third (-3107 against -3108), on the same level 51, so the scenes
     * using both start him right beside the player.
     */
    static final class_2338 ЗАЛ_БОРЯ = new class_2338(4358, 51, -3107);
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
     * Five blocks from ЗАЛ along the first coordinate, on the floor level 51, which is the "В 5
     * блоках перед тобой" distance in the dark-zombie step. On that axis it lies between ЗАЛ_БОРЯ
     * (4358) and ЗАЛ_РУДА (4363).
     */
    static final class_2338 ЗАЛ_ЗОМБИ = new class_2338(4361, 51, -3108);

    // Сцена «широкий зал».
    public static final class_2338 ШИРОКО_БОРЯ = new class_2338(4349, 51, -3108);
    /**
     * The player stands two blocks ahead of Боря here: 4351 against ШИРОКО_БОРЯ at 4349, with the
     * same level and third coordinate. The wide-hall step gives both of them -90f, which is how
     * its text gets «Боря в 2 блоках за тобой».
     */
    static final class_2338 ШИРОКО_ТЫ = new class_2338(4351, 51, -3108);

    // Пышная пещера.
    static final class_2338 ПЫШНАЯ = new class_2338(4778, -10, -3599);
    /**
     * Two blocks along the first coordinate from ПЫШНАЯ, at the same level -10. The lush-cave step
     * turns the player to 180f and Боря to 90f, so they do not start out facing the same way.
     */
    static final class_2338 ПЫШНАЯ_БОРЯ = new class_2338(4780, -10, -3599);

    // Карстовая пещера и ход рядом с ней.
    static final class_2338 КАРСТ = new class_2338(4311, 24, -3116);
    /**
     * Two along the first coordinate and one along the third from КАРСТ, the same offset ЗАЛ_БОРЯ
     * has from ЗАЛ.
     */
    static final class_2338 КАРСТ_БОРЯ = new class_2338(4313, 24, -3115);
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

    // Руда в полу зала: рядом с Борей и в шести блоках от него.
    public static final class_2338 РУДА_ПОД_НОГАМИ = new class_2338(4360, 50, -3107);
    /**
     * Both floor ores sit at level 50, one below the hall floor at 51. Measured from ЗАЛ_БОРЯ,
     * РУДА_ПОД_НОГАМИ is two along the first coordinate (4360 - 4358) with the same third
     * coordinate. РУДА_НА_ПОЛУ is six back along the first coordinate (4352 against 4358) and one
     * along the third. These match the two- and six-block distances in the two floor-ore steps.
     */
    public static final class_2338 РУДА_НА_ПОЛУ = new class_2338(4352, 50, -3108);

    /**
     * Built with List.of, so the list cannot be changed at run time and may hold no null entry; a
     * new check has to be added here as another CheckStep. Each CheckStep takes, in order, a
     * title, the tester's instructions, the expected behaviour and a setup lambda over с. Several
     * entries have identical setups and differ only in their texts, so a change to a shared helper
     * reaches all of them. Entry order here is the order the checks sit in the list.
     */
    public static final List<BoryaCheck.CheckStep> ПУНКТЫ = List.of(
            new BoryaCheck.CheckStep("Шахта: позвал и пошёл в пещеру",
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
                    с -> уВхода(с, ВХОД_Ш1, -63f)
                            .заТобой()
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: без навыка не идёт и с кнопкой",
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
                                .через(1, б -> HungerScenarios.сытость(б, 10.0));
                        // Called after the chain has been built, not inside a callback. It is the
                        // only setup difference from the next step, which calls OpenSkills.открыть
                        // instead, so the pair runs the same descent without and with the skill.
                        безНавыка();
                    }),

            new BoryaCheck.CheckStep("Шахта: с навыком, копаешь вниз",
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
                                .через(1, б -> HungerScenarios.сытость(б, 10.0));
                        // Passes "borya" and "шахта" to OpenSkills.открыть; this is the setup side
                        // of the text's open-skill condition. It runs after the chain, outside the
                        // через callback, so it does not need б.
                        OpenSkills.открыть("borya", "шахта");
                    }),

            new BoryaCheck.CheckStep("Шахта: кнопку не выключить",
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
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: просится, «Пошли»",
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
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: просится, «Нет»",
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
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: просится, не ответил",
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
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: без навыка под землю не идёт",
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
                                .через(1, б -> HungerScenarios.сытость(б, 10.0));
                        // Ends with the same безНавыка() as the first no-skill step, again after
                        // the chain and outside the callback.
                        безНавыка();
                    }),

            new BoryaCheck.CheckStep("Шахта: позвал снизу",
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
                        HungerScenarios.сытость(б, 10.0);
                        // Uses б twice: б.шахта() gives the object to call on, and б is passed
                        // again as the argument. This stands for the text's precondition that Боря
                        // has just asked and been told «Нет», the five minutes during which he
                        // does not ask.
                        б.шахта().недавноОтказал(б);
                    })),

            new BoryaCheck.CheckStep("Шахта: широкий зал",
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

            new BoryaCheck.CheckStep("Шахта: тоннель, Боря за спиной",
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

            new BoryaCheck.CheckStep("Шахта: тоннель, назад к выходу",
                    "Ты в конце тоннеля, Боря позади. Повернись и иди к выходу, "
                            + "прямо на него. На полпути остановись.",
                    "Разворачивается и идёт к выходу первым, впереди тебя, "
                            + "не мешает. Ты встал, и он встал.",
                    с -> тоннель(с).потом(б -> вТоннель(б, -6))),

            new BoryaCheck.CheckStep("Шахта: тоннель с поворотом",
                    "Ты в конце тоннеля с поворотом, Боря позади. Иди к выходу, "
                            + "прямо на него, через поворот.",
                    "Идёт к выходу первым, впереди тебя, и за поворотом тоже. "
                            + "На повороте ты не проходишь сквозь него.",
                    CaveLandmarks::поворот),

            new BoryaCheck.CheckStep("Шахта: ниша в тоннеле",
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

            new BoryaCheck.CheckStep("Шахта: ты вскрыл руду",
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

            new BoryaCheck.CheckStep("Шахта: обронил руду",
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

            new BoryaCheck.CheckStep("Шахта: капли лавы с потолка",
                    "Ты в конце тоннеля, Боря позади. Над потолком тоннеля, "
                            + "между вами, лава: с потолка капает. Стой и смотри "
                            + "на Борю.",
                    "Смотрит туда, откуда капает, и предупреждает, что сверху "
                            + "лава.",
                    с -> капли(с, class_2246.field_10164
                            .method_9564())),

            new BoryaCheck.CheckStep("Шахта: капли воды с потолка",
                    "То же, но над потолком вода.",
                    "Смотрит туда, откуда капает, и говорит, что сверху вода.",
                    с -> капли(с, class_2246.field_10382
                            .method_9564())),

            new BoryaCheck.CheckStep("Шахта: лава за стеной",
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

            new BoryaCheck.CheckStep("Шахта: гравий над блоком",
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

            new BoryaCheck.CheckStep("Шахта: летучая мышь на ходу",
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

            new BoryaCheck.CheckStep("Шахта: выкинутый камень",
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

            new BoryaCheck.CheckStep("Шахта: заметил руду",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. На стене перед тобой железо. Стой на месте "
                            + "и смотри на Борю.",
                    "Замечает железо: приседает, повёрнутый к руде, и говорит, "
                            + "глядя на неё, где оно («на стене»), с радостным "
                            + "лицом; фразы про железо новые, их 14. Ты стоишь: "
                            + "подходит к руде вплотную, приседает и смотрит то на "
                            + "руду, то на тебя. Пошёл: бросает и идёт за тобой.",
                    с -> руда(с, true)),

            new BoryaCheck.CheckStep("Шахта: руда в темноте",
                    "То же, но в зале темно, света нет. Стой на месте и смотри "
                            + "на Борю.",
                    "Говорит, что в темноте железо, и называет его словом "
                            + "«железо», с радостным лицом, как у железа (например "
                            + "«На стене в темноте железо. Тебе не видно, а мне "
                            + "видно.»). Показывает так же: присел, повёрнут к руде.",
                    с -> руда(с, false)),

            new BoryaCheck.CheckStep("Шахта: уголь рядом с алмазами",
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

            new BoryaCheck.CheckStep("Шахта: слышит зомби, боится",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стеной зала заперт зомби, его не видно. Стой и жди: "
                            + "зомби застонет через несколько секунд.",
                    "Услышав стон, замирает, поворачивается на звук, секунду-две "
                            + "прислушивается и говорит тревожно («Слышишь? Зомби "
                            + "стонет» или похоже). Лицо тревожное. Встаёт рядом с "
                            + "тобой, с другой стороны от звука.",
                    с -> слышит(с, false)),

            new BoryaCheck.CheckStep("Шахта: много зомби за стеной",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стенами зала заперты четыре зомби, их не видно. Стой "
                            + "и жди: через несколько секунд они застонут один за "
                            + "другим.",
                    "Услышав первый стон, замирает и секунду-две прислушивается, "
                            + "только потом говорит, что их там много («Там их "
                            + "несколько. Слышу.» или похоже). Не про одного зомби.",
                    CaveLandmarks::многоЗомби),

            new BoryaCheck.CheckStep("Шахта: скелет за стеной",
                    "Ты в большом зале со светом, Боря рядом. За "
                            + "стеной заперт скелет, его не видно, он стучит "
                            + "костями раз в 10 секунд. Стой две минуты.",
                    "Раз в полминуты говорит про звук. Чаще называет скелета прямо "
                            + "(«Кости стучат. Там скелет.» или похоже), реже общее "
                            + "«Тихо! Там кто-то есть»: две фразы из трёх про "
                            + "скелета.",
                    CaveLandmarks::скелет),

            new BoryaCheck.CheckStep("Шахта: зомби в темноте",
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

            new BoryaCheck.CheckStep("Шахта: разглядывает аксолотля",
                    "Ты в большом зале со светом, перед тобой пруд, "
                            + "в нём аксолотль. Аксолотлей Боря уже видел. Стой на "
                            + "месте.",
                    "Подходит к пруду, приседает, разглядывает аксолотля и "
                            + "говорит про него. Ты пошёл: сразу бросает и идёт за "
                            + "тобой.",
                    с -> пруд(с, true, false, false)),

            new BoryaCheck.CheckStep("Шахта: аксолотль впервые",
                    "Ты в большом зале со светом, перед тобой пруд, "
                            + "в нём аксолотль. Боря видит их впервые. Постой секунды "
                            + "три, повернись спиной к пруду и уйди к стене зала, "
                            + "шагов на семь.",
                    "Подходит к пруду, приседает рядом и разглядывает "
                            + "аксолотля, говорит фразу первой встречи. Ты отошёл: "
                            + "досматривает, потом догоняет.",
                    с -> пруд(с, false, false, false)),

            new BoryaCheck.CheckStep("Шахта: встречу перебил зомби",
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

            new BoryaCheck.CheckStep("Шахта: две новые твари",
                    "Ты в большом зале со светом, перед тобой пруд "
                            + "с аксолотлем, рядом с Борей висит летучая мышь. Обоих "
                            + "Боря видит впервые. Стой.",
                    "Разглядывает одну тварь, потом и вторую: у каждой своя фраза "
                            + "первой встречи. Вторую не пропускает, хоть первая и "
                            + "ближе.",
                    с -> пруд(с, false, false, true)),

            new BoryaCheck.CheckStep("Шахта: большой лист",
                    "Ты в большом зале со светом, у одного края, "
                            + "Боря у другого, перед тобой. Посередине, между вами, "
                            + "поперёк растут большие листья, обойти можно по краю. "
                            + "Стой.",
                    "Идёт к тебе в обход, по краю, пока не будет блоках в 7 от "
                            + "тебя. На большие листья не встаёт.",
                    CaveLandmarks::лист),

            new BoryaCheck.CheckStep("Шахта: пышная пещера впервые",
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

            new BoryaCheck.CheckStep("Шахта: ягоды",
                    "Ты в пышной пещере, Боря голоден, ягоды он уже пробовал: "
                            + "так ставит сцена. Рядом с потолка свисает лоза со "
                            + "светящимися ягодами. Походи рядом, в паре шагов от "
                            + "него.",
                    "Еды у тебя не просит. Идёт к лозе, глядя на ягоды; не "
                            + "спрашивает, что это. Бьёт по лозе рукой, ягода "
                            + "падает, он её поднимает и жуёт, со звуком и "
                            + "крошками. Ты ходишь рядом: ягоды не бросает.",
                    CaveLandmarks::ягоды),

            new BoryaCheck.CheckStep("Шахта: карстовая пещера впервые",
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

            new BoryaCheck.CheckStep("Шахта: сталактиты",
                    "Ты в карстовой пещере у стены, в руке железная кирка. Над "
                            + "местами позади тебя висят сталактиты. Копай стену "
                            + "перед собой.",
                    "Стоит позади или рядом с тобой, но не под сталактитом.",
                    CaveLandmarks::сталактиты),

            new BoryaCheck.CheckStep("Шахта: просится, ты ушёл",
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
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: руда под ногами",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. В полу в двух блоках от Бори железо. Стой "
                            + "на месте и смотри на Борю.",
                    "Замечает железо, приседает, повёрнутый к нему, и говорит, "
                            + "что оно под ногами («Под ногами железо» или похоже), "
                            + "не «внизу».",
                    с -> рудаВПолу(с,
                            РУДА_ПОД_НОГАМИ)),
            new BoryaCheck.CheckStep("Шахта: руда на полу",
                    "Ты в большом зале пещеры, в потолке над тобой свет, Боря "
                            + "рядом. В полу в шести блоках от Бори железо. Стой "
                            + "на месте и смотри на Борю.",
                    "Замечает железо, приседает, повёрнутый к нему, и говорит, "
                            + "что оно на полу («На полу железо» или похоже), не "
                            + "«внизу».",
                    с -> рудаВПолу(с, РУДА_НА_ПОЛУ)),
            new BoryaCheck.CheckStep("Шахта: руда, пока ты идёшь",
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

            new BoryaCheck.CheckStep("Шахта: карстовая впервые, ты уходишь",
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

            new BoryaCheck.CheckStep("Шахта: тоннель, просит меч",
                    "Ты в конце тоннеля, Боря между тобой и выходом. Сейчас "
                            + "он попросит меч. Как только заговорит, иди к выходу, "
                            + "прямо на него, и не отвечай.",
                    "Идёт к выходу первым и договаривает про меч на ходу, "
                            + "на тебя только оглядывается. Ты в него не упираешься.",
                    CaveLandmarks::тоннельПросьба),

            new BoryaCheck.CheckStep("Шахта: крипер, пока бежит к тебе",
                    "Ты у восточной стены большого зала со светом, Боря "
                            + "у западной. Через 3 секунды за Борей появится "
                            + "крипер и пойдёт на него. Стой на месте; когда крипер "
                            + "зашипит, отойди сам.",
                    "Боря бежит к тебе и встаёт за тобой. Крипер подходит и шипит: "
                            + "Боря кричит «Он шипит!» и отбегает от него дальше 6 "
                            + "блоков, хоть и стоял у тебя за спиной. Крипер перестал "
                            + "шипеть: Боря снова идёт к тебе. Боря цел.",
                    CaveLandmarks::криперНаБегу),

            new BoryaCheck.CheckStep("Шахта: без сознания в воде",
                    "Ты в большом зале, свет в потолке. Боря лежит без "
                            + "сознания перед тобой. Через 3 секунды под ним появится "
                            + "вода. Смотри и слушай 10 секунд, потом набери в чате "
                            + "/боря очнись.",
                    "Пока лежит в воде, не мяукает, лицо не меняется, фраз нет. "
                            + "Очнулся в воде: мяукает и злится на воду, как будто "
                            + "только что в неё упал.",
                    CaveLandmarks::безСознанияВВоде),

            new BoryaCheck.CheckStep("Шахта: мокрый без сознания",
                    "Ты в большом зале, свет в потолке. Боря стоит в пруду; "
                            + "через 2 секунды он вылезет мокрым и сразу потеряет "
                            + "сознание. Смотри на него 15 секунд.",
                    "Пока лежит, с него не капает. Лицо мокрого не показывает.",
                    CaveLandmarks::мокрыйБезСознания),

            new BoryaCheck.CheckStep("Шахта: окно H, спавнер за стеной",
                    "Ты в большом зале со светом, Боря рядом. За северной "
                            + "стеной зала, в камне, закрытая комнатка: в ней "
                            + "спавнер и зомби. Открой окно Бори (H) и покрути "
                            + "камеру вокруг него, особенно в сторону северной "
                            + "стены.",
                    "Сквозь вырез у Бори виден только камень: ни комнатки, "
                            + "ни спавнера, ни зомби. Зал, Боря и ты видны "
                            + "как обычно.",
                    CaveLandmarks::спавнерЗаСтеной),

            new BoryaCheck.CheckStep("Шахта: карстовая, тоннель без сосулек",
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

            new BoryaCheck.CheckStep("Шахта: три зомби в темноте",
                    "Ты в большом тёмном зале, Боря рядом. Стой. Каждые 8 "
                            + "секунд у дальней стены зала, за тобой, будет "
                            + "появляться зомби, всего три: тебе их не видно.",
                    "Про первого говорит, что видит в темноте зомби. Про "
                            + "второго и третьего молчит: вздрагивает и смотрит "
                            + "на него.",
                    CaveLandmarks::триЗомби),

            new BoryaCheck.CheckStep("Шахта: руда в стене ниже ног",
                    "Ты в большом зале со светом. Боря рядом, на каменном "
                            + "уступе в 2 блока высотой. В 7 блоках от него "
                            + "каменный столбик: внизу железо, над ним камень. "
                            + "Стой и смотри на Борю.",
                    "Замечает железо и говорит, что оно на стене («На стене "
                            + "железо» или похоже), не «на полу».",
                    CaveLandmarks::рудаНижеНог),

            new BoryaCheck.CheckStep("Шахта: не ходи туда",
                    "Ты в большом тёмном зале, Боря рядом. Иди к дальней "
                            + "стене зала, не останавливаясь. Через секунду у "
                            + "тебя за спиной появится паук.",
                    "Говорит, что в темноте кто-то есть, но не «Не ходи туда» "
                            + "и не «Давай туда не пойдём»: ты идёшь от паука.",
                    CaveLandmarks::неХодиТуда),

            new BoryaCheck.CheckStep("Шахта: просится на ходу",
                    "У Бори открыт навык «Шахта». Ты у самого входа в пещеру, "
                            + "пещера прямо перед тобой, «Иди за мной» выключена. "
                            + "Спускайся в пещеру и иди вглубь, не останавливаясь.",
                    "Когда ты на 10 блоков ниже входа (на экране F3 высота 48), "
                            + "Боря незаметно оказывается у тебя за спиной, в "
                            + "пределах 4 блоков, и просится с тобой.",
                    с -> уВхода(с)
                            .через(1, б -> HungerScenarios.сытость(б, 10.0))),

            new BoryaCheck.CheckStep("Шахта: ягоды высоко",
                    "Ты в большом зале со светом, Боря голоден, ягоды он "
                            + "уже пробовал: так ставит сцена. Под самым потолком "
                            + "висит лоза со светящимися ягодами, с пола до неё не "
                            + "дотянуться. Стой.",
                    "Еды у тебя не просит. Встаёт под лозу и ставит под себя "
                            + "блок: глянул на блок и сразу смотрит на ягоды. Бьёт "
                            + "по лозе рукой, ягода падает, он её поднимает и "
                            + "жуёт. Потом разбирает блок и слезает.",
                    CaveLandmarks::ягодыВысоко),

            new BoryaCheck.CheckStep("Шахта: окно H под землёй",
                    "Ты и Боря в узкой норе в скале, где однажды упала игра: "
                            + "Боря копал себе столб наверх. В руке железная кирка, "
                            + "чтобы выбраться. Открой окно Бори (H) и покрути "
                            + "камеру вокруг него.",
                    "Игра не падает, окно открывается. В окне вокруг Бори "
                            + "камень и нора, неба нет: из норы Боре его не видно.",
                    CaveLandmarks::окноПодЗемлёй),

            new BoryaCheck.CheckStep("Шахта: к тебе от зомби пешком",
                    "Ты на уступе у западной стены пещеры с капельником, где "
                            + "Боря однажды завис у зомби. Боря внизу, у столбиков. "
                            + "Через 2 секунды рядом с ним появится зомби и пойдёт "
                            + "на тебя. Стой.",
                    "Боря бежит к тебе пешком, кругом по ступенькам с севера, "
                            + "блоков не ставит и на месте не стоит. Зомби "
                            + "пропадёт сам через 20 секунд.",
                    CaveLandmarks::кТебеОтЗомби),

            new BoryaCheck.CheckStep("Шахта: окно H, лут у Бори вдали",
                    "Боря в 240 блоках к западу, ждёт на месте. Вокруг него "
                            + "на земле лежит лут: мясо, железо, гнилая плоть, "
                            + "кости. Открой окно на H и посмотри на лут.",
                    "Лут в окне крутится и покачивается вверх-вниз, как вещи "
                            + "рядом с тобой. Не стоит на месте.",
                    CaveLandmarks::лутВдали),

            new BoryaCheck.CheckStep("Шахта: нора под землёй ночью",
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

            new BoryaCheck.CheckStep("Шахта: нора на мирной",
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

            new BoryaCheck.CheckStep("После смерти: к тебе пешком",
                    "Ты на поле, Боря рядом, «Иди за мной» включена. Точку, "
                            + "где ты появишься, сцена поставила в 240 блоках к "
                            + "западу, тоже на поле. Набери /kill. Появившись, "
                            + "открой окно Бори (H) и смотри минуты две.",
                    "Боря к тебе не переносится: идёт пешком, бегом. Подошёл "
                            + "ближе 60 блоков: дальше как всегда, отстанет — "
                            + "догонит телепортом.",
                    CaveLandmarks::послеСмерти),

            new BoryaCheck.CheckStep("Шахта: окно H, сломанный блок",
                    "Ты в большом зале со светом, Боря рядом, перед ним "
                            + "столбик из трёх брёвен. Открой окно Бори (H) и "
                            + "смотри на брёвна. Через 10 секунд они начнут "
                            + "пропадать по одному, будто их ломает Боря.",
                    "Бревно пропадает сразу, на его месте пусто. Камнем "
                            + "на секунду не становится.",
                    CaveLandmarks::окноСломанный),

            new BoryaCheck.CheckStep("Шахта: дерево из-под земли",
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
                    с -> StructurePlacer.пещера(с,
                            StructurePlacer.ПОД_ПОЛЕМ, true, false)),

            new BoryaCheck.CheckStep("Шахта: еда из-под земли",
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
                    с -> StructurePlacer.пещера(с,
                            StructurePlacer.ПОД_ПОЛЕМ, false, false)),

            new BoryaCheck.CheckStep("Шахта: глубоко в шахте",
                    "Ты и Боря в настоящей пещере, в 37 блоках под землёй, "
                            + "«Иди за мной» включена. Боря голоден, своей еды у "
                            + "него нет. Нажми R.",
                    "«Добудь дерева» и «Найди еды» серые, подпись «Мы глубоко "
                            + "в шахте». Боря наверх за едой не лезет: просит еду "
                            + "у тебя.",
                    с -> StructurePlacer.пещера(с,
                            StructurePlacer.ГЛУБОКО, false, true)),

            new BoryaCheck.CheckStep("Шахта: враг в темноте далеко",
                    "Ты в длинном тёмном ходе под залом, Боря рядом. В 22 "
                            + "блоках стоит скелет, в 26 зомби, он подходит к "
                            + "вам.",
                    "Про скелета молчит. Про зомби молчит, пока тот дальше 16 "
                            + "блоков; подошёл ближе — говорит.",
                    CaveLandmarks::врагДалеко),

            new BoryaCheck.CheckStep("Шахта: крипер в пещере, как у тебя",
                    "Ты в пещере у лавы, где Боря однажды погиб, «Иди за "
                            + "мной» включена. Боря в двадцати блоках, на него "
                            + "идут два крипера.",
                    "Бежит к тебе, у лавы не встаёт; крипер шипит рядом — "
                            + "отбегает от него. Боря цел.",
                    CaveLandmarks::криперКакУТебя),

            new BoryaCheck.CheckStep("Шахта: тоннель у огня",
                    "Ты у выхода из тоннеля, «Иди за мной» включена, Боря в "
                            + "конце тоннеля. По пути у него в нише сбоку горит "
                            + "огонь.",
                    "Идёт к тебе мимо огня, не встаёт: обход ищет один раз, "
                            + "обхода нет — идёт той же дорогой.",
                    CaveLandmarks::тоннельУОгня),

            new BoryaCheck.CheckStep("Шахта: руда сломана, пока он говорит",
                    "Ты в большом зале, свет в потолке, Боря рядом. На стене "
                            + "железо. Он заговорит про другое; пока говорит, "
                            + "сломай железо.",
                    "Про железо молчит совсем: руды уже нет.",
                    с -> руда(с, true)),

            new BoryaCheck.CheckStep("Шахта: слышит зомби, не боится",
                    "Ты в большом зале со светом, Боря рядом, у него "
                            + "каменный меч и бой открыт. За стеной зала заперт "
                            + "зомби. Стой и жди стона.",
                    "Услышав стон, поворачивается на звук, секунду-две "
                            + "прислушивается и говорит уверенно («Зомби где-то "
                            + "там. Я прикрою» или похоже). Лицо серьёзное. "
                            + "Встаёт между тобой и звуком.",
                    с -> слышит(с, true)));

}
