/*
 * Sets up and judges the in-game checks for Borya going to the mine on his own. ПУНКТЫ pairs each
 * check's title, the player's instructions and the expected behaviour with a setup lambda. The
 * lambda builds the house through дома, resets or continues the remembered mine, prepares Borya's
 * skills and bag, and can ask for the trip itself. Some lambdas also arm Check.ждать watchers
 * that wait for a moment in the trip, change the world (zombies, a removed floor, a pit) and then
 * write a verdict into the public volatile ПОЛ_* and ДВА_* fields once per run. Environment
 * variables choose variants by flipping static flags on ShaftTask and ShaftEvasion. The two-zombie
 * checks share one set of static counters, so only one of them can be measured at a time.
 */
package net.jalvetra.friend.debug;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.task.ShaftEvasion;
import net.jalvetra.friend.task.СамВШахту;
import net.jalvetra.friend.task.ShaftLayout;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wheel.WheelPick;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Проверки «Сам в шахту»: каждая ставит домик, готовит Борю и, где
 * нужно, ждёт нужного мгновения похода, чтобы подстроить обстановку
 * и записать, что сделал Боря.
 */
public final class ScenarioChecks2 {
    /**
     * Only static members; never instantiated.
     */
    private ScenarioChecks2() {}

    /** Где стоит домик перед проверками. */
    static final class_2338 ДОМ = new class_2338(3892, 0, -3132);
    /** Домик для сцены с жилой под лестницей. */
    static final class_2338 ДОМ_ЖИЛА = new class_2338(3880, 0, -611);
    /** Размер домика для {@code с.домик}. */
    static final int R = 2;

    /** Что сделать со старой шахтой перед проверкой. */
    enum MineStart {
        /** С нуля: прежнюю шахту засыпать и забыть. */
        ЗАНОВО,
        /** С нуля в новом доме: память о старой шахте очищаем. */
        НОВОЕ_МЕСТО,
        /** Продолжить ту шахту, что осталась с прошлой сцены. */
        ПРЕЖНЯЯ,
        /** Не трогать вообще. */
        НЕ_ТРОГАТЬ
    }

    /**
     * Order here is the order the checks are listed in. Most steps call the short дома(c, start,
     * кирки, попросить, сам): the first step passes ЗАНОВО, true, false, true, so the old mine is
     * filled in, Borya gets pickaxes and the «сам» skill, and the player has to make the request.
     * Steps that pass попросить=true have the scene pick «в_шахту» for the player 40 ticks after
     * Borya is placed.
     */
    public static final List<Check.CheckStep> ПУНКТЫ = List.of(
            new Check.CheckStep(
                    "Сам в шахту: первый поход",
                    "Ты у домика, Боря рядом, у него железные кирки. "
                            + "У тебя факелы и кирка. Нажми R, выбери «Попросить…», "
                            + "потом «Сходи в шахту». Иди за Борей и держись рядом: "
                            + "уйдёшь от него наверх, он бросит поход и пойдёт за тобой.",
                    "Боря отходит от домика дальше 32 блоков, копает вход и "
                            + "лестницу вниз. Руду, что видит в стенах, выкапывает "
                            + "всю. По пути заглядывает в пещеры и возвращается в "
                            + "свой ход. Руды мало: копает коридор с ветками. "
                            + "Набрал руду или прошло 20 минут: поднимается и "
                            + "отдаёт её тебе.",
                    c -> дома(c, MineStart.ЗАНОВО, true, false, true)),
            new Check.CheckStep(
                    "Сам в шахту: зовёшь посреди похода",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две минуты, подойди к входу и нажми R, потом «Иди за мной».",
                    "Боря отвечает и сам поднимается из шахты. Отдаёт тебе руду, "
                            + "что успел накопать, и идёт за тобой.",
                    c -> дома(c, MineStart.ЗАНОВО, true, true, true)),
            new Check.CheckStep(
                    "Сам в шахту: под ступенью провалился пол",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две минуты, подойди к входу и нажми R, потом «Иди за мной». "
                            + "Боря пойдёт наверх по своей лестнице. Под ступенью, на которую он встанет, "
                            + "и под ступенью ниже пропадёт пол: он провалится в ямку.",
                    "Боря чинит ступени или, если за полминуты не выходит, выкапывается наверх сам. "
                            + "К тебе приходит не позже чем через полторы минуты.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, true, true); полПровалится(c); }),
            new Check.CheckStep(
                    "Сам в шахту: на краю ступени",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две минуты, подойди к входу и нажми R, потом «Иди за мной». "
                            + "Боря пойдёт наверх по своей лестнице. Перед ним в лестнице появится дырка, "
                            + "а сам он окажется на самом краю своей ступени.",
                    "Боря отступает от края на свою ступень, закладывает дырку блоком и поднимается дальше. "
                            + "На месте не стоит.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, true, true); наКраюСтупени(c); }),
            new Check.CheckStep(
                    "Сам в шахту: ты пришёл и уходишь",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две минуты, спустись к нему по его лестнице и постой рядом. "
                            + "Потом поднимись наверх и отойди от входа.",
                    "Ты подошёл: Боря радуется, говорит и копает дальше. "
                            + "Ты ушёл наверх: Боря говорит, поднимается за тобой, "
                            + "отдаёт руду и ходит за тобой.",
                    c -> дома(c, MineStart.ЗАНОВО, true, true, true)),
            new Check.CheckStep(
                    "Сам в шахту: второй поход",
                    "Сначала пройди сцену первого похода. Ты у домика, "
                            + "шахта Бори уже выкопана. Нажми R, выбери «Попросить…», "
                            + "потом «Сходи в шахту». Иди за Борей.",
                    "Боря идёт к старому входу и спускается по готовой лестнице. "
                            + "Новую лестницу не копает. Копает дальше на этажах, "
                            + "с того места, где бросил.",
                    c -> дома(c, MineStart.ПРЕЖНЯЯ, true, false, true)),
            new Check.CheckStep(
                    "Сам в шахту: тебя нет рядом",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Уйди от домика дальше 100 блоков. Вернись через 15 минут и открой сундук в домике.",
                    "В сундуке руда. Боря у домика.",
                    c -> дома(c, MineStart.ЗАНОВО, true, true, true)),
            new Check.CheckStep(
                    "Сам в шахту: вышел из мира посреди похода",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две минуты, выйди из мира и зайди снова. Иди к входу в шахту.",
                    "Боря продолжает поход с того же места: копает дальше, руду не потерял. "
                            + "Потом поднимается и отдаёт её тебе.",
                    c -> дома(c, MineStart.ЗАНОВО, true, true, true)),
            new Check.CheckStep(
                    "Сам в шахту: дождь",
                    "Ты у домика, идёт дождь. Нажми R, выбери «Попросить…», "
                            + "потом «Сходи в шахту». Открой «Попросить…» ещё раз. "
                            + "Подожди минуту: дождь кончится.",
                    "Боря говорит, что сходит после дождя, и в шахту не идёт. "
                            + "Кнопка «Сходи в шахту» стала серая: «Пойдёт после дождя». "
                            + "Дождь кончился: Боря сам идёт в шахту.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, false, true);
                            // Rain starts as soon as the house is ready, before the player opens
                            // the wheel, so the button is already greyed out.
                            погода(c.мир.method_8503(), true);
                            // 20 * 60 = 1200 ticks, one minute at 20 ticks per second, matching
                            // the "wait a minute" instruction; clearing the weather should send
                            // Borya into the mine by himself.
                            c.через(20 * 60, б -> погода(c.мир.method_8503(), false)); }),
            new Check.CheckStep(
                    "Сам в шахту: ночью",
                    "Ты у домика, ночь. Нажми R, выбери «Попросить…», потом «Сходи в шахту».",
                    "Боря идёт в шахту, а не в кровать: под землёй ночь не важна. "
                            + "Спать ляжет, когда вернётся.",
                    c -> дома(c.ночью(), MineStart.ЗАНОВО, true, false, true)),
            new Check.CheckStep(
                    "Сам в шахту: зомби в шахте",
                    "Ты у домика. Боря уже идёт в шахту: сцена попросила за тебя. "
                            + "Подожди две с половиной минуты и спустись по его лестнице: "
                            + "на ней появится зомби и пойдёт на Борю.",
                    "Боря бросает копать и разбирается с зомби, как обычно. "
                            + "Потом возвращается в шахту и копает дальше. Здоровья осталось мало: идёт домой.",
                    c -> дома(c, MineStart.ЗАНОВО, true, true, true)
                            .через(60 * 50, б -> зомби(c, б))),
            new Check.CheckStep(
                    "Сам в шахту: зомби, тебя нет рядом",
                    "Ты наблюдатель, висишь у домика. Боря уже идёт в шахту: сцена "
                            + "попросила за тебя. Лети за ним, сквозь камень тоже можно. "
                            + "Через минуту, когда Боря спустится ступеней на двенадцать, "
                            + "на его лестнице в восьми ступенях выше него появится зомби.",
                    "Боря не дерётся, не бежит домой и в коробку не садится. "
                            + "Он ставит между собой и зомби стену в 2–4 блока. "
                            + "Зомби остался между ним и выходом: Боря выкапывается "
                            + "наверх новой дорогой и идёт к домику. Руду, если успел накопать, "
                            + "кладёт в сундук.",
                    c -> { class_2338 ровное = домСтенда();
                            // Without SAM_DOM the default house and a full reset are used. With
                            // it, the house goes to the listed spot, the mine memory is cleared
                            // and Borya gets exactly what the short дома overload gives with all
                            // flags on.
                            if (ровное == null) дома(c, MineStart.ЗАНОВО, true, true, true);
                            else дома(c, ровное, MineStart.НОВОЕ_МЕСТО, true, б -> { навыки(true); мешок(б, true); });
                            // Armed before the trip starts; it only fires once Borya is deep
                            // enough on his ladder and the tunnel around him is closed.
                            зомбиНаЛестнице(c);
                            // 60 ticks after setup the player's game mode becomes field_9219, the
                            // mode the instructions call observer, so the player can fly through
                            // stone.
                            c.через(60, б -> c.ты.method_7336(class_1934.field_9219)); }),
            new Check.CheckStep(
                    "Сам в шахту: зомби у пещеры, тебя нет рядом",
                    "Ты наблюдатель, висишь у домика. Боря уже идёт в шахту: сцена "
                            + "попросила за тебя. Лети за ним. Когда он уйдёт из своего хода "
                            + "осматривать пещеру, в проходе из его хода в пещеру появится зомби: "
                            + "между Борей и его ходом.",
                    "Отступить в свой ход Боря не может: там зомби. Он ставит вокруг себя коробку. "
                            + "Зомби не уходит: через полминуты Боря выкапывается из коробки наверх, "
                            + "до самой поверхности, и идёт к домику. Зомби полез за ним: "
                            + "Боря закладывает свой лаз. В коробке до конца похода не сидит.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, true, true);
                            // Same game-mode switch as the other "тебя нет рядом" checks.
                            c.через(60, б -> c.ты.method_7336(class_1934.field_9219));
                            // Waits until Borya has walked more than 6 blocks from his window into
                            // a cave before the zombie appears there.
                            зомбиУОкна(c); }),
            new Check.CheckStep(
                    "Сам в шахту: два зомби в пещере, тебя нет рядом",
                    "Ты наблюдатель, висишь у домика. Боря уже идёт в шахту: сцена "
                            + "попросила за тебя. Лети за ним. Когда он выглянет "
                            + "из своего хода в пещеру, в этой пещере, в 11–14 блоках "
                            + "от него, за углом, застонут два зомби. Его они ещё не видят.",
                    "Боря в пещеру не выходит: закладывает ход между собой и зомби "
                            + "(тут же или отойдя на несколько ступеней) и копает "
                            + "лестницу в сторону. Руду в этой пещере не берёт. "
                            + "Зомби до него не достают.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, true, true);
                            // Same game-mode switch, 60 ticks after setup.
                            c.через(60, б -> c.ты.method_7336(class_1934.field_9219));
                            // Picks this run's variant, resets the shared two-zombie state and
                            // arms the cave watcher.
                            дваЗомби(c); }),
            new Check.CheckStep(
                    "Сам в шахту: два зомби в яме под лестницей, тебя нет рядом",
                    "Ты наблюдатель, висишь у домика. Боря уже идёт в шахту: сцена "
                            + "попросила за тебя. Лети за ним. Когда он прокопает десять "
                            + "ступеней, сбоку от его лестницы появятся дверь, отвесный "
                            + "колодец и яма с двумя зомби. Зомби стонут, вылезти не могут.",
                    "Боря оборачивается на стон и копает лестницу дальше. Ход не "
                            + "закладывает, домой не уходит.",
                    c -> { дома(c, MineStart.ЗАНОВО, true, true, true);
                            // Same game-mode switch, 60 ticks after setup.
                            c.через(60, б -> c.ты.method_7336(class_1934.field_9219));
                            // Picks this run's variant and arms the pit watcher; shares its state
                            // with the cave check.
                            дваВЯме(c); }),
            new Check.CheckStep(
                    "Сам в шахту: нет кирки",
                    "Ты у домика. Кирок у Бори нет. Нажми R и открой «Попросить…».",
                    "«Сходи в шахту» серая, подпись «У Бори нет кирки».",
                    c -> дома(c, MineStart.НЕ_ТРОГАТЬ, false, false, true)),
            new Check.CheckStep(
                    "Сам в шахту: навыка нет",
                    "Ты у домика. «Сам ходит в шахту» в окне шахты не взят. Нажми R и открой «Попросить…».",
                    "Кнопки «Сходи в шахту» нет.",
                    c -> дома(c, MineStart.НЕ_ТРОГАТЬ, true, false, false)),
            new Check.CheckStep(
                    "Сам в шахту: жила под лестницей",
                    "Ты у домика на новом месте, далеко от прежних сцен. Боря уже идёт "
                            + "в шахту: сцена попросила за тебя. Иди за ним по его лестнице. "
                            + "Минуты через четыре, на 65-й ступени, под самой лестницей будет "
                            + "большая жила угля.",
                    "Сейчас тут сбой, его и смотрим. Боря выкапывает всю жилу под лестницей, "
                            + "22 блока. При этом подкапывает три свои нижние ступени и ставит "
                            + "блок прямо в ступень. Починить лестницу не может: шесть раз "
                            + "сходит с неё и уходит домой с 6 рудами вместо 16.",
                    c -> дома(c, ДОМ_ЖИЛА, MineStart.НОВОЕ_МЕСТО, true, b -> { навыки(true); мешок(b, true); })));

    /** Название сцены с провалившимся полом. */
    public static final String ПОЛ = "Сам в шахту: под ступенью провалился пол";
    /** Результат последней проверки под ступенью: годно или нет, и почему. */
    public static volatile boolean ПОЛ_ГОДНО;
    /**
     * Written by both the floor check and the edge check; each run first overwrites it with a
     * "nothing happened" text, so an untriggered run still leaves a readable result.
     */
    public static volatile String ПОЛ_ИТОГ = "";
    /**
     * One counter for both полПровалится and наКраюСтупени, so the SAM_POL variants rotate across
     * both scenes together, not per scene.
     */
    private static int полНомер;
    /**
     * Must match the title of the edge step in ПУНКТЫ word for word; the same holds for ПОЛ,
     * ДВА_ЗОМБИ and ДВА_В_ЯМЕ.
     */
    public static final String КРАЙ = "Сам в шахту: на краю ступени";
    public static final String ДВА_ЗОМБИ =
            "Сам в шахту: два зомби в пещере, тебя нет рядом";
    public static final String ДВА_В_ЯМЕ =
            "Сам в шахту: два зомби в яме под лестницей, тебя нет рядом";
    /** Результат последней проверки с двумя зомби: годно или нет, и почему. */
    public static volatile boolean ДВА_ГОДНО;

    /** Память сцены: шахта Бори, чтобы следующая сцена могла её продолжить или засыпать. */
    public static final class SceneMemory extends class_18 {
        /**
         * Constructor for a fresh record, прочитать for a saved one; the third argument is null.
         */
        private static final class_18.class_8645<SceneMemory> FACTORY =
                new class_18.class_8645<>(SceneMemory::new, SceneMemory::прочитать, null);

        /**
         * Saved form of the remembered mine. An empty tag means no mine is remembered, and дома
         * checks for that through method_33133.
         */
        private class_2487 шахта = new class_2487();

        /**
         * Rebuilds the record from the saved tag; реестры is not needed because only the "mine"
         * compound is read.
         */
        private static SceneMemory прочитать(class_2487 тег,
                                             class_7225.class_7874 реестры) {
            SceneMemory память = new SceneMemory();
            // Takes the compound under the same "mine" key that method_75 writes.
            память.шахта = тег.method_10562("mine");
            return память;
        }

        /**
         * Writes the mine under "mine"; the key must stay in step with прочитать.
         */
        public class_2487 method_75(class_2487 тег,
                                    class_7225.class_7874 реестры) {
            тег.method_10566("mine", шахта);
            return тег;
        }
    }

    /**
     * Always goes through method_30002's persistent-state storage under one name, so every caller,
     * whatever world it holds, reads and writes the same record.
     */
    private static SceneMemory память(MinecraftServer сервер) {
        return сервер.method_30002().method_17983()
                .method_17924(SceneMemory.FACTORY, "mcfriend_scene_mine");
    }

    /**
     * Replaces the remembered mine and marks the record changed with method_80; without that mark
     * the new value may not reach disk.
     */
    private static void запомнить(class_3218 мир, class_2487 шахта) {
        SceneMemory память = память(мир.method_8503());
        память.шахта = шахта;
        память.method_80();
    }

    /**
     * Takes a snapshot first, so a mine dug since the last 100-tick sweep is included, then hands
     * back method_10553 of the stored tag.
     */
    private static class_2487 прежняяШахта(class_3218 мир) {
        снять(мир.method_8503());
        return память(мир.method_8503()).шахта.method_10553();
    }

    /** Записать шахты всех Борь в память; пишет, только если что-то изменилось. */
    private static void снять(MinecraftServer сервер) {
        // Goes through every loaded world and every Borya in it. Each Borya with a mine overwrites
        // the record, so with several of them the last one visited wins.
        for (class_3218 уровень : сервер.method_3738()) {
            for (BoryaEntity боря : уровень.method_18198(ModEntities.BORYA, кто -> true)) {
                if (боря.свояШахта().есть()) {
                    class_2487 шахта = new class_2487();
                    боря.свояШахта().save(шахта);
                    SceneMemory память = память(сервер);
                    // Compares before writing so an unchanged mine does not mark the record
                    // changed on every sweep.
                    if (!шахта.equals(память.шахта)) {
                        память.шахта = шахта;
                        память.method_80();
                    }
                }
            }
        }
    }

    /** Снимать шахты раз в 100 тиков, пока работает сервер. */
    private static void следить(MinecraftServer сервер) {
        // Registers the tick listener only once per process. Nothing here resets слежу, so later
        // scenes reuse the same listener instead of stacking new ones.
        if (слежу) return;
        слежу = true;
        ServerTickEvents.END_SERVER_TICK.register(идёт -> {
            // method_3780 is the server's tick counter; taking it modulo 100 gives one sweep every
            // 100 ticks, about five seconds.
            if (идёт.method_3780() % 100 == 0) снять(идёт);
        });
    }

    /**
     * Verdict text for whichever two-zombie check ran last, cave or pit; written once per run when
     * the minute ends or Borya dies.
     */
    public static volatile String ДВА_ИТОГ = "";
    /**
     * Run counter that picks the next SAM_MNOGO variant; shared by the cave and pit checks.
     */
    private static int дваНомер;
    /**
     * World time when the zombies appeared; every tick measures t from it.
     */
    private static long дваС;
    /**
     * Tick, counted from дваС, when Borya's wall list first grew; -1 until then.
     */
    private static long дваСтенаНа;
    /**
     * Tick when any spawned zombie first made Borya its target; -1 until then.
     */
    private static long дваНаНегоНа;
    /**
     * Wall and step counts at spawn time; later growth is measured against them.
     */
    private static int дваСтенБыло;
    private static int дваСтупенейБыло;
    /**
     * Borya's distance from his window at spawn; дваДальше starts equal to it, so the depth into
     * the cave starts at zero.
     */
    private static double дваОтОкна;
    private static double дваДальше;
    /**
     * Closest distance to a living zombie over the run; Double.MAX_VALUE means none was measured,
     * which the verdict prints as -1.
     */
    private static double дваБлиже;
    /**
     * Distance to the nearest zombie at the tick the wall appeared; -1 until then.
     */
    private static double дваДоЗлогоПриСтене;
    /**
     * Health at spawn and the lowest health seen since; comparing the two tells whether he was
     * hurt.
     */
    private static float дваЗдоровьеБыло;
    private static float дваЗдоровье;
    /**
     * Ensures the verdict is written once even though the tick watcher keeps running.
     */
    private static boolean дваСказан;
    /**
     * The zombies spawned for this run; cleared by дваВид so a new run never measures old zombies.
     */
    private static final List<class_1308> ДВА = new ArrayList<>();
    private static final int ЯМА_КОЛОДЕЦ = 7;
    /** Сколько тиков зомби помнит Борю, не видя его. */
    private static final int ПОМНИТ_НЕ_ВИДЯ = 60;
    /**
     * Rotates through the SAM_DOM entries, one per call.
     */
    private static int домСтендаНомер;
    private static boolean слежу;

    /** Вид очередного круга из {@code SAM_MNOGO} (через ';'), по умолчанию «после». */
    private static String дваВид() {
        // Example: SAM_MNOGO="до;после" gives "до" on the first run, "после" on the second and
        // "до" again on the third. floorMod keeps the index non-negative even if the counter
        // wraps.
        String все = System.getenv("SAM_MNOGO");
        String[] слова = все != null && !все.isBlank() ? все.split(";") : new String[] {"после"};
        String вид = слова[Math.floorMod(дваНомер++, слова.length)].trim();
        // Only the exact words "до" and "воздух" switch these flags on; any other word, including
        // the default "после", switches both off.
        СамВШахту.БЕЗ_МНОГО_ЗЛЫХ = "до".equals(вид);
        ShaftEvasion.ПО_ВОЗДУХУ = "воздух".equals(вид);
        // Resets the verdict, the zombie list and the once-only flag, so this must run before the
        // watchers are armed.
        ДВА_ГОДНО = false;
        ДВА.clear();
        дваСказан = false;
        return вид;
    }

    /**
     * Spawns a zombie centred on the block at its feet and records it in ДВА, so the tick
     * functions can measure distances to it and see whether it targets Borya.
     */
    private static void дваЗомбиВ(class_3218 мир, class_2338 к) {
        class_1642 зомби = class_1299.field_6051.method_5883(мир);
        зомби.method_5808(к.method_10263() + 0.5, к.method_10264(),
                к.method_10260() + 0.5, 0f, 0f);
        зомби.method_5971();
        мир.method_8649(зомби);
        зомби.method_5966();
        ДВА.add(зомби);
    }

    /** Засечь исходное состояние перед проверкой с двумя зомби. */
    private static void дваНачать(class_3218 мир, BoryaEntity б,
                                  class_2338 окно) {
        // Baseline for the two-zombie verdicts, taken right after the zombies appear. Health is
        // read twice so the minimum starts from the current value.
        дваС = мир.method_8510();
        дваСтенаНа = -1;
        дваНаНегоНа = -1;
        дваСтенБыло = б.свояШахта().стены().size();
        дваСтупенейБыло = б.свояШахта().ступени().size();
        дваОтОкна = Math.sqrt(б.method_24515().method_10262(окно));
        дваДальше = дваОтОкна;
        // MAX_VALUE so the first measured distance always replaces it.
        дваБлиже = Double.MAX_VALUE;
        дваДоЗлогоПриСтене = -1;
        дваЗдоровьеБыло = б.method_6032();
        дваЗдоровье = б.method_6032();
    }

    /** Когда Боря выглянет из хода в пещеру, ставит в ней двух зомби, по возможности за углом. */
    private static void дваЗомби(Check.SceneBuilder с) {
        // Sets the variant before anything else so the ShaftTask and ShaftEvasion flags are
        // already in force when Borya reacts.
        String вид = дваВид();
        // Default verdict; it stays if Borya never looks into a cave during the run.
        ДВА_ИТОГ = "два зомби в пещере, вид «" + вид + "»: в пещеру он не выглянул, зомби не появились";
        // One-element arrays and an AtomicReference let the lambdas below change values they
        // capture.
        int[] счёт = {0};
        boolean[] заУглом = {false};
        AtomicReference<List<class_2338>> места = new AtomicReference<>();
        McFriend.LOGGER.info("ПРОВЕРКА | два зомби в пещере: вид «{}»", вид);
        Check.ждать(б -> {
            ShaftLayout ш = б.свояШахта();
            // Checks only while the trip is on and Borya stands at a window. Because of
            // short-circuiting the counter advances only then, and the costly search runs on every
            // tenth such call.
            if (!ш.вПоходе() || ш.окно() == null || счёт[0]++ % 10 != 0) return false;
            // Asks for two spots in the 11–14 block ring; fewer than two means keep waiting.
            List<class_2338> где = злымВПещере(с.мир, б, 2, заУглом);
            if (где.size() < 2) return false;
            места.set(где);
            return true;
        }, б -> {
            class_2338 окно = б.свояШахта().окно();
            // Falls back to Borya's own block if the window is already gone when the action runs.
            class_2338 окноБыло = окно == null ? б.method_24515() : окно.method_10062();
            // Recording starts before the zombies appear, so the moment of their arrival is
            // captured.
            ЗаписьСцены.начать(с.мир, б);
            for (class_2338 к : места.get()) дваЗомбиВ(с.мир, к);
            // Baseline after spawning, so it matches the moment the zombies exist.
            дваНачать(с.мир, б, окноБыло);
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби в пещере: вид «{}», появились в {} и {} ({}); "
                            + "Боря {}, окно {}, от окна {} бл, здоровье {}",
                    вид, места.get().get(0).method_23854(), места.get().get(1).method_23854(),
                    заУглом[0] ? "за углом, его не видят" : "его видят: за углом места не нашлось",
                    б.method_24515().method_23854(), окноБыло.method_23854(),
                    String.format(Locale.ROOT, "%.1f", дваОтОкна), (int) б.method_6032());
            // The condition always returns false, so this watcher never completes; it runs дваТик
            // on every call and writes the verdict once.
            Check.ждать(кто -> { дваТик(с.мир, кто, окноБыло, вид); return false; }, кто -> {});
        });
    }

    /** Тик проверки с двумя зомби в пещере: засечки и итог через минуту. */
    private static void дваТик(class_3218 мир, BoryaEntity б, class_2338 окно,
                               String вид) {
        // t is ticks since the zombies appeared; t / 20 in the logs is seconds.
        long t = мир.method_8510() - дваС;
        class_2338 я = б.method_24515();
        double отОкна = Math.sqrt(я.method_10262(окно));
        дваЗдоровье = Math.min(дваЗдоровье, б.method_6032());
        // Depth into the cave grows only before any wall is laid and only while neither Borya's
        // block nor the one below is a cell of his own shaft, so it measures how far he stepped
        // out of his tunnel.
        if (дваСтенаНа < 0 && !б.свояШахта().место(я)
                && !б.свояШахта().место(я.method_10074()))
            дваДальше = Math.max(дваДальше, отОкна);
        double доЗлого = Double.MAX_VALUE;
        // Dead zombies are skipped; if both are dead доЗлого stays MAX_VALUE and the log shows
        // "—".
        for (class_1308 м : ДВА)
            if (м.method_5805()) {
                доЗлого = Math.min(доЗлого, м.method_5739(б));
                // Logs only the first tick a zombie targets Borya, including whether the wall was
                // already there.
                if (дваНаНегоНа < 0 && м.method_5968() == б) {
                    дваНаНегоНа = t;
                    McFriend.LOGGER.info("ПРОВЕРКА | два зомби: на {}-й секунде зомби пошёл на него, "
                                    + "до него {} бл, Боря {}, ход {}", t / 20,
                            String.format(Locale.ROOT, "%.1f", м.method_5739(б)),
                            я.method_23854(), дваСтенаНа < 0 ? "ещё не заложен" : "уже заложен");
                }
            }
        дваБлиже = Math.min(дваБлиже, доЗлого);
        // A wall counts as laid once Borya's wall list is longer than at spawn; the distance to
        // the nearest zombie at that tick is kept for the verdict.
        if (дваСтенаНа < 0 && б.свояШахта().стены().size() > дваСтенБыло) {
            дваСтенаНа = t;
            дваДоЗлогоПриСтене = доЗлого;
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби: на {}-й секунде заложил ход, до "
                            + "ближнего зомби {} бл, Боря {}", t / 20,
                    String.format(Locale.ROOT, "%.1f", доЗлого), я.method_23854());
        }
        // Progress log every 100 ticks, five seconds.
        if (t % 100 == 0)
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби: {} с, Боря {}, на своём ходу {}, "
                            + "от окна {} бл, до ближнего зомби {} бл, в счёте правила {}, "
                            + "здоровье {}, дело «{}»", t / 20, я.method_23854(),
                    б.свояШахта().место(я), String.format(Locale.ROOT, "%.1f", отОкна),
                    доЗлого == Double.MAX_VALUE ? "—" : String.format(Locale.ROOT, "%.1f", доЗлого),
                    ShaftEvasion.злыхРядом(б), (int) б.method_6032(),
                    б.tasks().now());
        // Verdict after 1200 ticks, one minute, or earlier if Borya dies.
        if (!дваСказан && (t >= 20 * 60 || !б.method_5805() || б.погиб())) {
            дваСказан = true;
            // Example: 3.0 blocks from the window at spawn and 5.5 at most afterwards gives вглубь
            // = 2.5; never negative.
            double вглубь = Math.max(0, дваДальше - дваОтОкна);
            boolean жив = б.method_5805() && !б.погиб();
            // The 0.01 tolerance keeps float noise from counting as damage.
            boolean безУрона = дваЗдоровье >= дваЗдоровьеБыло - 0.01f;
            // Passes only if a wall exists and came no later than the first targeting. Example:
            // wall at tick 140, targeting at 200 passes; targeting at 100 fails; no targeting at
            // all with a wall passes.
            boolean раньше = дваСтенаНа >= 0 && (дваНаНегоНа < 0 || дваСтенаНа <= дваНаНегоНа);
            ДВА_ГОДНО = жив && безУрона && раньше;
            ДВА_ИТОГ = String.format(Locale.ROOT,
                    "два зомби в пещере, вид «%s»: %s; ход %s; зомби %s; здоровье было %.0f, не ниже %.0f; "
                            + "до стены ушёл в пещеру от окна ещё на %.1f бл; ближе всего зомби был в %.1f бл; "
                            + "в конце в %s, дело «%s»", вид, жив ? "жив" : "погиб",
                    дваСтенаНа < 0 ? "не заложил" : "заложил на " + дваСтенаНа / 20 + "-й секунде ("
                            + дваСтенаНа + "-й тик), до ближнего зомби было "
                            + String.format(Locale.ROOT, "%.1f", дваДоЗлогоПриСтене) + " бл",
                    дваНаНегоНа < 0 ? "на него не пошёл" : "пошёл на него на " + дваНаНегоНа / 20
                            + "-й секунде (" + дваНаНегоНа + "-й тик)", дваЗдоровьеБыло, дваЗдоровье, вглубь,
                    дваБлиже == Double.MAX_VALUE ? -1.0 : дваБлиже, я.method_23854(), б.tasks().now());
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби итог: {} — {}", ДВА_ГОДНО ? "годно" : "ПЛОХО", ДВА_ИТОГ);
        }
    }

    /** Места в 11–14 блоках от Бори, куда зомби может встать и дойти пешком;
     *  сначала те, откуда Борю не видно, не ближе 3 блоков друг к другу. */
    private static List<class_2338> злымВПещере(class_3218 мир, BoryaEntity б, int сколько,
                                               boolean[] заУглом) {
        // Breadth-first walk over standable blocks starting at Borya's feet, sorting spots in the
        // 11–14 block ring into those that see him and those that don't.
        ShaftLayout ш = б.свояШахта();
        class_2338 я = б.method_24515();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        Map<class_2338, Integer> шаги = new HashMap<>();
        List<class_2338> видно = new ArrayList<>();
        List<class_2338> неВидно = new ArrayList<>();
        очередь.add(я);
        шаги.put(я, 0);
        // Stops after 6000 visited blocks, which bounds the cost of one search.
        while (!очередь.isEmpty() && шаги.size() < 6000) {
            class_2338 к = очередь.poll();
            int шаг = шаги.get(к);
            double даль = Math.sqrt(к.method_10262(я));
            // Spots on Borya's own shaft cells are never offered, so the zombies appear in the
            // cave, not in his tunnel.
            if (даль >= 11.0 && даль <= 14.0 && !ш.место(к)) {
                // The ray starts 1.74 above the spot's feet, roughly a zombie's eye height, and
                // ends at Borya's eye point. A result of type field_1333 means nothing blocked it,
                // so the spot sees him.
                class_243 глаза = new class_243(к.method_10263() + 0.5, к.method_10264() + 1.74,
                        к.method_10260() + 0.5);
                boolean вид = мир.method_17742(new class_3959(глаза, б.method_33571(),
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, б)).method_17783()
                        == class_239.class_240.field_1333;
                (вид ? видно : неВидно).add(к);
            }
            // Expands only within 16 blocks and 30 steps. For each horizontal direction it tries
            // one up, level, then one down, and takes the first unvisited standable block, so a
            // step up is preferred.
            if (!(даль > 16.0) && шаг < 30)
                for (class_2350 d : class_2350.class_2353.field_11062)
                    for (int dy = 1; dy >= -1; dy--) {
                        class_2338 н = к.method_10093(d).method_10086(dy);
                        if (!шаги.containsKey(н) && зломуВстать(мир, н)) {
                            шаги.put(н, шаг + 1);
                            очередь.add(н);
                            break;
                        }
                    }
        }
        // Unseen spots are taken first, then seen ones, skipping any within 3 blocks of a spot
        // already chosen.
        List<class_2338> итог = new ArrayList<>();
        заУглом[0] = true;
        for (List<class_2338> откуда : List.of(неВидно, видно))
            for (class_2338 к : откуда) {
                boolean врозь = true;
                for (class_2338 у : итог) врозь &= !у.method_19771(к, 3.0);
                if (врозь && итог.size() < сколько) {
                    итог.add(к);
                    // заУглом stays true only while every chosen spot is unseen. Example: one
                    // unseen spot plus one seen spot gives two spots and заУглом = false. With no
                    // spots at all it stays true, but the caller rejects a short list.
                    заУглом[0] &= откуда == неВидно;
                }
            }
        return итог;
    }

    /** Два блока воздуха без жидкости и твёрдый сухой пол под ними. */
    private static boolean зломуВстать(class_3218 мир, class_2338 к) {
        // Feet and head blocks need an empty collision shape and no fluid; the block below needs a
        // non-empty collision shape and no fluid.
        class_2338 под = к.method_10074();
        return мир.method_8320(к).method_26220(мир, к).method_1110() && мир.method_8316(к).method_15769()
                && мир.method_8320(к.method_10084()).method_26220(мир, к.method_10084()).method_1110()
                && мир.method_8316(к.method_10084()).method_15769()
                && !мир.method_8320(под).method_26220(мир, под).method_1110()
                && мир.method_8316(под).method_15769();
    }

    /**
     * The two branches swap the two durations and the rain flag; 24000 ticks is a full day.
     * Check.погодаТебе passes the weather on to the player as well.
     */
    static void погода(MinecraftServer сервер, boolean дождь) {
        if (дождь) сервер.method_30002().method_27910(0, 24000, true, false);
        else сервер.method_30002().method_27910(24000, 0, false, false);
        Check.погодаТебе(сервер, дождь);
    }

    /**
     * Default for the zombie-in-mine check: five steps above Borya.
     */
    private static void зомби(Check.SceneBuilder с, BoryaEntity б) {
        зомби(с, б, 5);
    }

    /** Зомби встаёт на лестницу на {@code выше} ступеней над Борей и идёт на него. */
    private static void зомби(Check.SceneBuilder с, BoryaEntity б, int выше) {
        // ближняя is the index of the step nearest Borya; larger index means deeper.
        List<class_2338> ступени = б.свояШахта().ступени();
        int ближняя = б.свояШахта().ближняя(б);
        // Needs at least выше + 1 steps above him. Example: выше = 5 and ближняя = 5 skips;
        // ближняя = 6 puts the zombie on step 1.
        if (ближняя < выше + 1) {
            McFriend.LOGGER.info("ПРОВЕРКА | сам в шахту: Боря ещё не в шахте (ступень {}), зомби не ставлю",
                    ближняя);
            return;
        }
        // Steps above Borya have smaller indices, so ближняя - выше is выше steps up his ladder.
        class_2338 к = ступени.get(ближняя - выше);
        ЗаписьСцены.начать(с.мир, б);
        class_1642 зомби = class_1299.field_6051.method_5883(с.мир);
        зомби.method_5808(к.method_10263() + 0.5, к.method_10264(),
                к.method_10260() + 0.5, 0f, 0f);
        зомби.method_5971();
        // Target is set before the zombie enters the world, so it heads for Borya from the first
        // tick.
        зомби.method_5980(б);
        с.мир.method_8649(зомби);
        // Lets the zombie drop Borya if it loses sight of him for too long, as the doc comment of
        // забывает describes.
        забывает(зомби);
        McFriend.LOGGER.info("ПРОВЕРКА | сам в шахту: зомби на ступени {}, Боря {}",
                к.method_23854(), б.method_24515().method_23854());
    }

    /** Злой, который долго не видит Борю, сбрасывает цель. */
    static void забывает(class_1308 злой) {
        // Counts consecutive calls where the zombie targets Borya but method_5985().method_6369
        // says it can't see him. Example: 61 such calls in a row exceed ПОМНИТ_НЕ_ВИДЯ = 60 and
        // clear the target. A target other than Borya resets the count.
        int[] неВидит = {0};
        Check.ждать(б -> {
            // Ends the watch once the zombie is dead or removed.
            if (!злой.method_5805() || злой.method_31481()) return true;
            if (злой.method_5968() != б) { неВидит[0] = 0; return false; }
            неВидит[0] = злой.method_5985().method_6369(б) ? 0 : неВидит[0] + 1;
            if (неВидит[0] > ПОМНИТ_НЕ_ВИДЯ) {
                злой.method_5980(null); неВидит[0] = 0;
                McFriend.LOGGER.info("ПРОВЕРКА | сам в шахту: зомби не видит Борю {} тиков — "
                        + "забыл его, как в игре; зомби {}, Боря {}", ПОМНИТ_НЕ_ВИДЯ,
                        злой.method_24515().method_23854(), б.method_24515().method_23854());
            }
            // While the zombie lives this never completes, so it can forget Borya, be given him
            // again and forget him again.
            return false;
        }, б -> {});
    }

    /** Когда Боря спустится не ниже нужной ступени и ход вокруг закрыт,
     *  зомби встаёт на восемь ступеней выше него. */
    private static void зомбиНаЛестнице(Check.SceneBuilder с) {
        // Read once when the watcher is armed, so changing SAM_ZOMBI_STUPEN mid-scene has no
        // effect on this run.
        int неВыше = ступеньСтенда();
        Check.ждать(б -> {
            ShaftLayout ш = б.свояШахта();
            // Step index only while on the trip and not at a window; otherwise -1, which never
            // passes the depth test.
            int я = ш.вПоходе() && ш.окно() == null ? ш.гдеЯ(б) : -1;
            // Example with the default 12: at step 12 it checks steps 4 to 12 for openings, and
            // the zombie goes on step 4.
            return я >= неВыше && закрытыйХод(с.мир, ш.ступени(), я - 8, я);
        }, б -> зомби(с, б, 8));
    }

    /** Ступень, с которой ставится зомби (SAM_ZOMBI_STUPEN), не меньше 12. */
    private static int ступеньСтенда() {
        // Examples: "20" gives 20, "5" is raised to 12, "abc" or unset gives 12.
        String с = System.getenv("SAM_ZOMBI_STUPEN");
        try {
            return с != null && !с.isBlank()
                    ? Math.max(12, Integer.parseInt(с.trim())) : 12;
        } catch (NumberFormatException e) {
            return 12;
        }
    }

    /** Из хода на ступенях от {@code от} до {@code до} нет выходов в воздух
     *  мимо самой лестницы. */
    private static boolean закрытыйХод(class_3218 мир,
                                       List<class_2338> ступени,
                                       int от, int до) {
        // Builds the tunnel's own space: each step from от - 2 to до + 2 plus three blocks above
        // it. Openings into these blocks don't count.
        Set<class_2338> ход = new HashSet<>();
        for (int i = Math.max(0, от - 2); i <= Math.min(ступени.size() - 1, до + 2); i++)
            for (int dy = 0; dy <= 3; dy++) ход.add(ступени.get(i).method_10086(dy));
        // For every passable block up to two above each step in the range, any passable horizontal
        // neighbour outside the tunnel space is an opening and makes the answer false.
        for (int i = Math.max(0, от); i <= Math.min(ступени.size() - 1, до); i++)
            for (int dy = 0; dy <= 2; dy++) {
                class_2338 к = ступени.get(i).method_10086(dy);
                // Solid blocks are skipped; only blocks with an empty collision shape can lead
                // anywhere.
                if (!мир.method_8320(к).method_26220(мир, к).method_1110()) continue;
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    class_2338 рядом = к.method_10093(d);
                    if (!ход.contains(рядом)
                            && мир.method_8320(рядом).method_26220(мир, рядом).method_1110())
                        return false;
                }
            }
        // Also true for a range with no steps, since nothing was found open.
        return true;
    }

    /** Когда Боря отойдёт от окна в пещеру дальше 6 блоков, зомби встаёт в окне. */
    private static void зомбиУОкна(Check.SceneBuilder с) {
        // Fires once Borya is more than 6 blocks from a window during a trip, so the zombie stands
        // between him and his tunnel.
        Check.ждать(б -> {
            class_2338 окно = б.свояШахта().вПоходе()
                    ? б.свояШахта().окно() : null;
            // A null window, or one within 6 blocks, keeps waiting.
            return окно != null && !окно.method_19771(б.method_24515(), 6.0);
        }, б -> {
            class_2338 окно = б.свояШахта().окно();
            ЗаписьСцены.начать(с.мир, б);
            class_1642 зомби = class_1299.field_6051.method_5883(с.мир);
            зомби.method_5808(окно.method_10263() + 0.5, окно.method_10264(),
                    окно.method_10260() + 0.5, 0f, 0f);
            зомби.method_5971();
            // The zombie already targets Borya when it appears, so it comes at him at once.
            зомби.method_5980(б);
            с.мир.method_8649(зомби);
            McFriend.LOGGER.info("ПРОВЕРКА | сам в шахту: зомби в окне {}, Боря в пещере {}, до окна {} бл",
                    окно.method_23854(), б.method_24515().method_23854(),
                    String.format(Locale.ROOT, "%.1f",
                            Math.sqrt(окно.method_10262(б.method_24515()))));
        });
    }

    /** Место домика из SAM_DOM («x,z;…»), по очереди; без неё — null. */
    private static class_2338 домСтенда() {
        // Example: SAM_DOM="100,200;300,-50" gives (100, 0, 200), then (300, 0, -50), then the
        // first again. The y of 0 is replaced later by the ground height.
        String где = System.getenv("SAM_DOM");
        if (где == null || где.isBlank()) return null;
        String[] места = где.trim().split(";");
        // Uses % rather than floorMod, so the index stays valid only while the counter is
        // non-negative.
        String[] ч = места[домСтендаНомер++ % места.length].trim().split(",");
        try {
            // Anything other than two comma-separated integers gives null, and the caller then
            // uses the default house.
            return ч.length == 2
                    ? new class_2338(Integer.parseInt(ч[0].trim()), 0,
                    Integer.parseInt(ч[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * House height comes from the chunk generator reached through method_14178().method_12129();
     * the spots for the player and Borya use земля, which reads the loaded chunk instead.
     */
    private static int рельеф(class_3218 мир, int x, int z) {
        return мир.method_14178().method_12129().method_16397(x, z, class_2902.class_2903.field_13195, мир,
                мир.method_14178().method_41248());
    }

    /** Высота земли в загруженном чанке. */
    private static int земля(class_3218 мир, int x, int z) {
        // Loads the chunk first so the heightmap is read from real blocks. Example: z = -3132 >> 4
        // = -196, because the shift rounds toward negative infinity.
        мир.method_8497(x >> 4, z >> 4);
        return мир.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    /** Ближайшее сухое место, где можно встать: твёрдый пол, два блока воздуха. */
    private static class_2338 встать(class_3218 мир, int x, int z,
                                     class_2338 кроме) {
        // Searches square rings of radius 0 to 6 around (x, z), nearest ring first.
        for (int r = 0; r <= 6; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Only the ring's border is tested, and at most 2 blocks toward -z. The spots
                    // lie 6 blocks +z of the house, so the search never reaches into it.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r || dz < -2) continue;
                    class_2338 ноги = new class_2338(x + dx,
                            земля(мир, x + dx, z + dz), z + dz);
                    class_2338 под = ноги.method_10074();
                    class_2680 пол = мир.method_8320(под);
                    // Rejected when: the block is кроме, there is fluid in the floor or at the
                    // feet, the floor has tag field_15475 or field_15503, the floor's top face is
                    // not sturdy, or the feet or head block is not passable.
                    if (ноги.equals(кроме) || !пол.method_26227().method_15769()
                            || !мир.method_8316(ноги).method_15769()
                            || пол.method_26164(class_3481.field_15475)
                            || пол.method_26164(class_3481.field_15503)
                            || !пол.method_26206(мир, под, class_2350.field_11036)
                            || !мир.method_8320(ноги).method_26220(мир, ноги).method_1110()
                            || !мир.method_8320(ноги.method_10084()).method_26220(мир, ноги.method_10084()).method_1110())
                        continue;
                    return ноги;
                }
        // If nothing fits within 6 blocks, the surface at the centre is used as it is.
        return new class_2338(x, земля(мир, x, z), z);
    }

    /** Домик у ДОМ, навыки и мешок Бори по флагам. */
    private static Check.SceneBuilder дома(Check.SceneBuilder с, MineStart шахта, boolean кирки,
                                                boolean попросить, boolean сам) {
        // Maps the flags: кирки goes to мешок, сам goes to навыки, попросить is passed on
        // unchanged.
        return дома(с, ДОМ, шахта, попросить, б -> { навыки(сам); мешок(б, кирки); });
    }

    /** Домик с кроватью и сундуком, ты и Боря перед ним; {@code настроить}
     *  готовит Борю, {@code попросить} — сцена сама просит его сходить в шахту. */
    static Check.SceneBuilder дома(Check.SceneBuilder с, class_2338 дом,
                                        MineStart шахта, boolean попросить,
                                        Consumer<BoryaEntity> настроить) {
        // Order matters: the old mine is handled before the house is built, and Borya is prepared
        // in потом, once he exists.
        class_3218 мир = с.мир;
        // Any value, even an empty one, switches the flag on. It is set again on every scene, so
        // removing the variable switches it off next time.
        СамВШахту.НАВЕРХУ_ПО_СТАРОМУ =
                System.getenv("SAM_STARO") != null;
        int x = дом.method_10263(), z = дом.method_10260();
        int y = рельеф(мир, x, z);
        // Chest at (x+1, z-1), bed head at (x-1, z-1), both on the height from рельеф.
        class_2338 сундук = new class_2338(x + 1, y, z - 1);
        class_2338 изголовье = new class_2338(x - 1, y, z - 1);

        // Read before any reset, so ПРЕЖНЯЯ can still load it in потом.
        class_2487 прежняя = прежняяШахта(мир);
        // ЗАНОВО with a remembered mine loads it into a throwaway Shaft only so its tunnels can be
        // filled in, then empties the memory.
        if (шахта == MineStart.ЗАНОВО && !прежняя.method_33133()) {
            ShaftLayout старая = new ShaftLayout();
            старая.load(прежняя, мир.method_8510());
            McFriend.LOGGER.info("ПРОВЕРКА | сам в шахту: прежнюю шахту засыпаю (ступеней {})",
                    старая.ступени().size());
            старая.засыпатьИЗабыть(мир);
            запомнить(мир, new class_2487());
        }
        // НОВОЕ_МЕСТО empties the memory but fills nothing in, so old tunnels stay in the world.
        // НЕ_ТРОГАТЬ and ПРЕЖНЯЯ leave the memory as it is.
        if (шахта == MineStart.НОВОЕ_МЕСТО) запомнить(мир, new class_2487());

        // Building is bracketed by ставитНачал and ставитКончил; the finally makes sure the
        // closing call runs even if a placement throws.
        Placed.ставитНачал();
        try {
            с.домик(дом, R, false);
            class_2680 кровать = class_2246.field_10069.method_9564()
                    .method_11657(class_2244.field_11177, class_2350.field_11043);
            // The foot half goes on the neighbour from method_10072 and the head half on
            // изголовье, both facing field_11043, written with flag 2.
            мир.method_8652(изголовье.method_10072(),
                    кровать.method_11657(class_2244.field_9967, class_2742.field_12557), 2);
            мир.method_8652(изголовье,
                    кровать.method_11657(class_2244.field_9967, class_2742.field_12560), 2);
            мир.method_8652(сундук, class_2246.field_10034.method_9564(), 2);
        } finally {
            Placed.ставитКончил();
        }
        // Clears the chest so any ore found in it later came from this run; if Box.at returns
        // null, clearing is skipped.
        class_1263 ящик = Box.at(мир, сундук);
        if (ящик != null) ящик.method_5448();

        // Example: for ДОМ, тыZ = -3132 + 2 + 4 = -3126. The player stands near x+1 and Borya near
        // x-1 on that row, and Borya may not take the player's block.
        int тыZ = z + R + 4;
        class_2338 тыГде = встать(мир, x + 1, тыZ, null);
        с.наМесте(тыГде, 180f);
        // Starts the 100-tick mine sweeps if they aren't running yet, so the next scene can
        // continue or fill in this mine.
        следить(мир.method_8503());
        return с.потом(б -> {
            // ПРЕЖНЯЯ with no saved mine only tells the player to run the first-trip check; Borya
            // then starts with no loaded mine.
            if (шахта == MineStart.ПРЕЖНЯЯ) {
                if (прежняя.method_33133())
                    с.ты.method_7353(class_2561.method_43470(
                            "Шахты ещё нет: сначала пройди сцену «Сам в шахту: первый поход»."), false);
                else {
                    б.свояШахта().load(прежняя, мир.method_8510());
                    // кончить(false) is called right after loading, before the player asks for a
                    // new trip.
                    б.свояШахта().кончить(false);
                }
            }
            // Runs after the mine is loaded; навыки and мешок give skills, pickaxes, energy and
            // satiety.
            настроить.accept(б);
            // The player gets the instructions' torches and pickaxe.
            с.ты.method_31548().method_7394(
                    new class_1799(class_1802.field_8810, 64));
            с.ты.method_31548().method_7394(new class_1799(class_1802.field_8403));
            // Turns off following, so Borya stays by the house until asked.
            б.flip("ходить за мной", false);
            class_2338 боряГде = встать(мир, x - 1, тыZ, тыГде);
            б.method_5859(боряГде.method_10263() + 0.5, боряГде.method_10264(),
                    боряГде.method_10260() + 0.5);
            // Gives Borya the bed just placed, so "sleeps when he returns" has a bed to go to.
            б.кровать().назначить(б, изголовье);
            // 40 ticks later the scene picks «в_шахту» for the player, as if chosen on the wheel,
            // with Long.MIN_VALUE as the second argument.
            if (попросить) Check.через(40, кто -> Wheel.выбрал(с.ты,
                    new WheelPick("в_шахту", Long.MIN_VALUE)));
        });
    }

    /** Навыки шахты: уровень, «к2», «к3» и, если {@code сам}, «сам». */
    static void навыки(boolean сам) {
        // Skills are kept in MineProgress, not on one Borya. Three level-ups, then «к2», «к3» and,
        // if asked, «сам», taken in that order.
        BoryaScenarios3.шахтаУБори(true);
        BoryaScenarios3.умеет(true);
        for (int i = 0; i < 3; i++) MineProgress.плюсУровень();
        MineProgress.взять("к2");
        MineProgress.взять("к3");
        if (сам) MineProgress.взять("сам");
    }

    /** Мешок Бори с нуля: кирки по флагу, факелы, еда; энергия и сытость полные. */
    static void мешок(BoryaEntity б, boolean кирки) {
        // Empties every bag slot and the main hand, so only the items below remain.
        for (int i = 0; i < б.bag().method_5439(); i++) б.bag().method_5447(i, class_1799.field_8037);
        б.method_6122(class_1268.field_5808, class_1799.field_8037);
        if (кирки) {
            // Pickaxes go in slots 27 and 0 only when кирки is true; without them the trip button
            // reads «У Бори нет кирки».
            б.bag().method_5447(27, new class_1799(class_1802.field_8403));
            б.bag().method_5447(0, new class_1799(class_1802.field_8403));
        }
        // Slots 1 and 35 get the other two stacks the doc comment names.
        б.bag().method_5447(1, new class_1799(class_1802.field_8176, 8));
        б.bag().method_5447(35, new class_1799(class_1802.field_20412, 64));
        // Energy and satiety at 10.0 keep tiredness and hunger from cutting the trip short.
        б.meters().set("энергия", 10.0);
        ПроверкаГолод.сытость(б, 10.0);
    }

    /** Когда Боря поднимается по прямому участку лестницы, убирает пол под его
     *  ступенью и под ступенью ниже, потом полторы минуты смотрит, выбрался ли он.
     *  Вид берётся по очереди из {@code SAM_POL} (через ';'). */
    private static void полПровалится(Check.SceneBuilder с) {
        // Unset or blank SAM_POL means the single variant "после".
        String все = System.getenv("SAM_POL");
        String[] слова = все != null && !все.isBlank()
                ? все.split(";") : new String[] {"после"};
        String вид = слова[Math.floorMod(полНомер++, слова.length)].trim();
        // Only the word "до" switches this flag on.
        СамВШахту.БЕЗ_СТОРОЖА_ПОДЪЁМА = "до".equals(вид);
        ПОЛ_ГОДНО = false;
        // Stays as the result if the floor is never removed.
        ПОЛ_ИТОГ = "провалился пол, вид «" + вид + "»: он не пошёл наверх по лестнице, пол не убирали";
        int[] ступень = {-1};
        McFriend.LOGGER.info("ПРОВЕРКА | провалился пол: вид «{}»", вид);
        Check.ждать(б -> {
            ShaftLayout ш = б.свояШахта();
            // Fires only while Borya's current task mentions climbing out of the mine.
            if (!ш.вПоходе() || !б.tasks().now().contains("поднимается из шахты")) return false;
            int k = ш.гдеЯ(б);
            // Keeps k - 1 and k + 1 inside the list and the spot at least six steps from the top
            // and four from the bottom end.
            if (k < 6 || k > ш.ступени().size() - 5) return false;
            // Borya must stand exactly on step k and be on the ground.
            if (!б.method_24515().equals(ш.ступени().get(k)) || !б.method_24828()) return false;
            class_2338 выше = ш.ступени().get(k - 1);
            class_2338 ниже = ш.ступени().get(k + 1);
            class_2338 тут = ш.ступени().get(k);
            /* Все три ступеньки — на одной прямой лестнице. */
            if (выше.method_10263() - тут.method_10263() != тут.method_10263() - ниже.method_10263()
                    || выше.method_10260() - тут.method_10260() != тут.method_10260() - ниже.method_10260()
                    || выше.method_10264() != тут.method_10264() + 1
                    || ниже.method_10264() != тут.method_10264() - 1) return false;
            // Swapping the axes of the forward offset gives the sideways axis. Example: forward x
            // offset -1, z 0 gives вбокX 0, вбокZ -1, so both sides are checked along z.
            int вбокX = выше.method_10260() - тут.method_10260();
            int вбокZ = выше.method_10263() - тут.method_10263();
            /* По бокам ступенек и под полом — только сплошные блоки. */
            for (class_2338 ступенька : new class_2338[] {тут, ниже, выше})
                for (int знак = -1; знак <= 1; знак += 2)
                    for (int dy = -2; dy <= 2; dy++) {
                        class_2338 бок = ступенька.method_10069(вбокX * знак, dy, вбокZ * знак);
                        if (с.мир.method_8320(бок).method_26220(с.мир, бок).method_1110()) return false;
                    }
            // The floor under Borya and the two blocks below it must be solid, so removing only
            // the top one leaves a pit one block deep.
            class_2338 пол = б.method_24515().method_10074();
            for (int dy = 0; dy <= 2; dy++)
                if (с.мир.method_8320(пол.method_10087(dy)).method_26220(с.мир, пол.method_10087(dy)).method_1110()) return false;
            ступень[0] = k;
            return true;
        }, б -> {
            class_2338 пол = б.method_24515().method_10074();
            ЗаписьСцены.начать(с.мир, б);
            class_2338 нижняя = б.свояШахта().ступени().get(ступень[0] + 1);
            // Removes the floor under Borya and the floor under the next step down, with flag 3.
            с.мир.method_8652(пол, class_2246.field_10124.method_9564(), 3);
            с.мир.method_8652(нижняя.method_10074(), class_2246.field_10124.method_9564(), 3);
            long с0 = с.мир.method_8510();
            int k = ступень[0];
            // лучшая holds the highest step reached; a smaller index is higher up the ladder.
            int[] лучшая = {k};
            boolean[] сказан = {false};
            McFriend.LOGGER.info("ПРОВЕРКА | провалился пол: вид «{}», убран пол {} под ступенью {} из {}; Боря {}",
                    вид, пол.method_23854(), k, б.свояШахта().ступени().size(), б.method_24515().method_23854());
            Check.ждать(кто -> {
                long t = с.мир.method_8510() - с0;
                int я = кто.свояШахта().гдеЯ(кто);
                boolean наверху = !Where.подЗемлёй(с.мир, кто.method_24515());
                // Counts a step only while Borya stands exactly on its block, so mid-air positions
                // don't raise the best.
                if (я >= 0 && я < кто.свояШахта().ступени().size()
                        && кто.method_24515().equals(кто.свояШахта().ступени().get(я)))
                    лучшая[0] = Math.min(лучшая[0], я);
                if (t % 100 == 0) McFriend.LOGGER.info("ПРОВЕРКА | провалился пол: {} с, Боря {}, на ступени {}, "
                                + "лучшая {}, наверху {}, дело «{}»", t / 20, кто.method_24515().method_23854(), я, лучшая[0], наверху,
                        кто.tasks().now());
                // Verdict at 1800 ticks (90 seconds), on reaching the surface, or once five steps
                // above the fall. Example: fell at step 20, reaching step 15 passes.
                if (!сказан[0] && (t >= 20 * 90 || наверху || лучшая[0] <= k - 5)) {
                    сказан[0] = true;
                    // At the 90-second mark the check passes only if one of the two success
                    // conditions already holds.
                    ПОЛ_ГОДНО = наверху || лучшая[0] <= k - 5;
                    ПОЛ_ИТОГ = String.format(Locale.ROOT, "провалился пол, вид «%s»: провалился под ступенью %d; "
                            + "за %d с поднялся до ступени %d%s; в конце в %s, дело «%s»", вид, k, t / 20, лучшая[0],
                            наверху ? ", вышел наверх" : "", кто.method_24515().method_23854(), кто.tasks().now());
                    McFriend.LOGGER.info("ПРОВЕРКА | провалился пол итог: {} — {}", ПОЛ_ГОДНО ? "годно" : "ПЛОХО", ПОЛ_ИТОГ);
                }
                // Never completes; the once-only flag stops repeated verdicts.
                return false;
            }, кто -> {});
        });
    }

    /** Когда Боря поднимается по прямому участку лестницы, убирает пол
     *  ступени над ним и ставит его на самый край своей ступени, потом
     *  полторы минуты смотрит, выбрался ли он. Вид — из {@code SAM_POL}. */
    private static void наКраюСтупени(Check.SceneBuilder с) {
        // Shares SAM_POL, полНомер, ПОЛ_ГОДНО and ПОЛ_ИТОГ with the floor check, so the last of
        // the two to run sets the result.
        String все = System.getenv("SAM_POL");
        String[] слова = все != null && !все.isBlank()
                ? все.split(";") : new String[] {"после"};
        String вид = слова[Math.floorMod(полНомер++, слова.length)].trim();
        СамВШахту.БЕЗ_СТОРОЖА_ПОДЪЁМА = "до".equals(вид);
        ПОЛ_ГОДНО = false;
        ПОЛ_ИТОГ = "на краю ступени, вид «" + вид + "»: он не пошёл наверх по лестнице, на край не ставили";
        int[] ступень = {-1};
        McFriend.LOGGER.info("ПРОВЕРКА | на краю ступени: вид «{}»", вид);
        Check.ждать(б -> {
            ShaftLayout ш = б.свояШахта();
            if (!ш.вПоходе() || !б.tasks().now().contains("поднимается из шахты")) return false;
            int k = ш.гдеЯ(б);
            // k ≥ 8 keeps k - 3 within the list; the upper bound keeps k + 1 within it as well.
            if (k < 8 || k > ш.ступени().size() - 5) return false;
            if (!б.method_24515().equals(ш.ступени().get(k)) || !б.method_24828()) return false;
            // Steps k - 3 to k + 1 must each be one block lower than the previous one and have the
            // same horizontal offset as the pair k - 1 → k, making one straight run of five steps.
            for (int i = k - 3; i <= k; i++) {
                class_2338 а = ш.ступени().get(i), в = ш.ступени().get(i + 1);
                if (а.method_10264() != в.method_10264() + 1
                        || а.method_10263() - в.method_10263()
                        != ш.ступени().get(k - 1).method_10263() - ш.ступени().get(k).method_10263()
                        || а.method_10260() - в.method_10260()
                        != ш.ступени().get(k - 1).method_10260() - ш.ступени().get(k).method_10260())
                    return false;
            }
            // Sideways axis from the same axis swap as in the floor check.
            int вбокX = ш.ступени().get(k - 1).method_10260() - ш.ступени().get(k).method_10260();
            int вбокZ = ш.ступени().get(k - 1).method_10263() - ш.ступени().get(k).method_10263();
            // Sides of steps k - 3 to k, from the step up to two above, must be solid, so the new
            // hole opens only into the ladder.
            for (int i = k - 3; i <= k; i++)
                for (int знак = -1; знак <= 1; знак += 2)
                    for (int dy = 0; dy <= 2; dy++) {
                        class_2338 бок = ш.ступени().get(i).method_10069(
                                вбокX * знак, dy, вбокZ * знак);
                        if (с.мир.method_8320(бок).method_26220(с.мир, бок).method_1110()) return false;
                    }
            // The floor under step k - 1 and two blocks below it must be solid.
            class_2338 пол = ш.ступени().get(k - 1).method_10074();
            for (int dy = 0; dy <= 2; dy++)
                if (с.мир.method_8320(пол.method_10087(dy)).method_26220(с.мир, пол.method_10087(dy)).method_1110()) return false;
            ступень[0] = k;
            return true;
        }, б -> {
            int k = ступень[0];
            class_2338 тут = б.свояШахта().ступени().get(k);
            class_2338 пол = б.свояШахта().ступени().get(k - 1).method_10074();
            ЗаписьСцены.начать(с.мир, б);
            // Removes the floor of the step above Borya and the block under it, making a hole two
            // blocks deep right in front of him.
            с.мир.method_8652(пол, class_2246.field_10124.method_9564(), 3);
            с.мир.method_8652(пол.method_10074(), class_2246.field_10124.method_9564(), 3);
            /* Сдвинуть Борю к дырке на 0.6 блока от середины его ступени. */
            double x = тут.method_10263() + 0.5 + (пол.method_10263() - тут.method_10263()) * 0.6;
            double z = тут.method_10260() + 0.5 + (пол.method_10260() - тут.method_10260()) * 0.6;
            // Borya is stopped and his motion reset before the move, so he doesn't carry earlier
            // movement onto the new spot; facing is kept.
            б.stop();
            б.method_18799(class_243.field_1353);
            б.method_5808(x, тут.method_10264(), z, б.method_36454(), б.method_36455());
            long с0 = с.мир.method_8510();
            int[] лучшая = {k};
            boolean[] сказан = {false};
            McFriend.LOGGER.info("ПРОВЕРКА | на краю ступени: вид «{}», убраны {} и блок под ним; Боря со ступени {} из {} ({}) "
                            + "поставлен на край: {} {} {}, клетка {}",
                    вид, пол.method_23854(), k, б.свояШахта().ступени().size(), тут.method_23854(),
                    String.format(Locale.ROOT, "%.2f", б.method_23317()),
                    String.format(Locale.ROOT, "%.2f", б.method_23318()),
                    String.format(Locale.ROOT, "%.2f", б.method_23321()),
                    б.method_24515().method_23854());
            Check.ждать(кто -> {
                long t = с.мир.method_8510() - с0;
                int я = кто.свояШахта().гдеЯ(кто);
                boolean наверху = !Where.подЗемлёй(с.мир, кто.method_24515());
                if (я >= 0 && я < кто.свояШахта().ступени().size()
                        && кто.method_24515().equals(кто.свояШахта().ступени().get(я)))
                    лучшая[0] = Math.min(лучшая[0], я);
                // Extra logs at ticks 2 and 10 show his first reaction to standing on the edge.
                if (t % 100 == 0 || t == 2 || t == 10)
                    McFriend.LOGGER.info("ПРОВЕРКА | на краю ступени: {} с ({} тик), Боря {} {} {}, "
                                    + "клетка {}, ходок считает от {}, на земле {}, на ступени {}, лучшая {}, наверху {}, дело «{}»",
                            t / 20, t, String.format(Locale.ROOT, "%.2f", кто.method_23317()),
                            String.format(Locale.ROOT, "%.2f", кто.method_23318()),
                            String.format(Locale.ROOT, "%.2f", кто.method_23321()),
                            кто.method_24515().method_23854(), кто.гдеСтоит().method_23854(),
                            кто.method_24828(), я, лучшая[0], наверху, кто.tasks().now());
                // Same verdict rule as the floor check: 90 seconds, the surface, or five steps
                // above step k.
                if (!сказан[0] && (t >= 20 * 90 || наверху || лучшая[0] <= k - 5)) {
                    сказан[0] = true;
                    ПОЛ_ГОДНО = наверху || лучшая[0] <= k - 5;
                    ПОЛ_ИТОГ = String.format(Locale.ROOT, "на краю ступени, вид «%s»: стоял на краю ступени %d; "
                            + "за %d с поднялся до ступени %d%s; в конце в %s, дело «%s»", вид, k, t / 20,
                            лучшая[0], наверху ? ", вышел наверх" : "", кто.method_24515().method_23854(),
                            кто.tasks().now());
                    McFriend.LOGGER.info("ПРОВЕРКА | на краю ступени итог: {} — {}", ПОЛ_ГОДНО ? "годно" : "ПЛОХО", ПОЛ_ИТОГ);
                }
                return false;
            }, кто -> {});
        });
    }

    /** Дверь и колодец сбоку от ступени {@code k}, если под ямой и вокруг
     *  колодца всё сплошное и сухое; иначе null. */
    private static class_2338[] ямаУ(class_3218 мир,
                                     ShaftLayout ш, int k) {
        // Needs a step above k to know the ladder's direction.
        if (k < 1 || k >= ш.ступени().size()) return null;
        class_2338 ступень = ш.ступени().get(k), выше = ш.ступени().get(k - 1);
        // Forward comes from the signs of the offset from the step above; method_50026 gives null
        // when that is not a single axis direction, and then no pit is made.
        class_2350 вперёд = class_2350.method_50026(
                Integer.signum(ступень.method_10263() - выше.method_10263()), 0,
                Integer.signum(ступень.method_10260() - выше.method_10260()));
        if (вперёд == null) return null;
        // Tries both sides of the ladder and takes the first one where the whole block is solid
        // and dry.
        for (class_2350 вбок : new class_2350[] {вперёд.method_10170(), вперёд.method_10160()}) {
            class_2338 дверь = ступень.method_10093(вбок);
            // Door next to the step, well two blocks out, chamber floor nine blocks below the
            // well.
            class_2338 колодец = ступень.method_10079(вбок, 2);
            class_2338 пол = колодец.method_10087(9);
            boolean чисто = true;
            // Checks a block 4 wide along the side (from the door column out), 5 long along the
            // ladder and 13 high, from one below the chamber floor to two above the well, 260
            // blocks in all; any passable or wet block rejects that side.
            for (int a = -1; чисто && a <= 2; a++)
                for (int b = -2; чисто && b <= 2; b++)
                    for (int y = пол.method_10264() - 1; чисто && y <= колодец.method_10264() + 2; y++) {
                        class_2338 к = new class_2338(
                                колодец.method_10263() + вбок.method_10148() * a + вперёд.method_10148() * b, y,
                                колодец.method_10260() + вбок.method_10165() * a + вперёд.method_10165() * b);
                        if (мир.method_8320(к).method_26220(мир, к).method_1110() || !мир.method_8316(к).method_15769()) чисто = false;
                    }
            if (чисто) return new class_2338[] {дверь, колодец};
        }
        return null;
    }

    /** Когда Боря прокопает десять ступеней, сбоку от лестницы открывает дверь,
     *  колодец и яму с двумя зомби. */
    private static void дваВЯме(Check.SceneBuilder с) {
        // Resets the shared two-zombie state before the watcher is armed.
        String вид = дваВид();
        ДВА_ИТОГ = "два зомби в яме, вид «" + вид + "»: яму выкопать было негде, зомби не появились";
        int[] счёт = {0};
        AtomicReference<class_2338[]> место = new AtomicReference<>();
        McFriend.LOGGER.info("ПРОВЕРКА | два зомби в яме: вид «{}»", вид);
        Check.ждать(б -> {
            ShaftLayout ш = б.свояШахта();
            // Only during a trip and while not at a window; the counter limits the search to every
            // tenth such call.
            if (!ш.вПоходе() || ш.окно() != null || счёт[0]++ % 10 != 0) return false;
            int k = ш.гдеЯ(б);
            // Waits for at least ten steps dug and Borya under ground.
            if (k < 10 || !Where.подЗемлёй(с.мир, б.method_24515())) return false;
            // The pit goes beside step k - 3, three steps above Borya, so he passes it but isn't
            // at its door.
            class_2338[] яма = ямаУ(с.мир, ш, k - 3);
            if (яма == null) return false;
            место.set(яма);
            return true;
        }, б -> {
            class_2338 дверь = место.get()[0], колодец = место.get()[1];
            ЗаписьСцены.начать(с.мир, б);
            class_2680 пусто = class_2246.field_10124.method_9564();
            // Opens a two-high door, then the well from one above its top block down to seven
            // below.
            с.мир.method_8652(дверь, пусто, 3);
            с.мир.method_8652(дверь.method_10084(), пусто, 3);
            for (int dy = 1; dy >= -ЯМА_КОЛОДЕЦ; dy--)
                с.мир.method_8652(колодец.method_10086(dy), пусто, 3);
            // The chamber is 3×3 and two high at nine and eight below the well's top block, joined
            // to the well's lowest opened block.
            class_2338 пол = колодец.method_10087(9);
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    с.мир.method_8652(пол.method_10069(dx, 0, dz), пусто, 3);
                    с.мир.method_8652(пол.method_10069(dx, 1, dz), пусто, 3);
                }
            // One zombie at each end of the chamber's middle row.
            дваЗомбиВ(с.мир, пол.method_10069(-1, 0, 0));
            дваЗомбиВ(с.мир, пол.method_10069(1, 0, 0));
            // The window argument is Borya's own block, so the window distance starts at zero; the
            // pit check does not use it.
            дваНачать(с.мир, б, б.method_24515());
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби в яме: вид «{}», дверь {}, колодец {}, пол камеры {}; "
                            + "Боря {}, на ступени {} из {}, здоровье {}", вид, дверь.method_23854(), колодец.method_23854(),
                    пол.method_23854(), б.method_24515().method_23854(), б.свояШахта().гдеЯ(б),
                    б.свояШахта().ступени().size(), (int) б.method_6032());
            // Never completes; runs дваЯмаТик on every call and writes the verdict once.
            Check.ждать(кто -> { дваЯмаТик(с.мир, кто, вид); return false; }, кто -> {});
        });
    }

    /** Тик проверки с ямой: засечки и итог через минуту. */
    private static void дваЯмаТик(class_3218 мир, BoryaEntity б, String вид) {
        long t = мир.method_8510() - дваС;
        class_2338 я = б.method_24515();
        // Lowest health seen so far, for the no-damage test.
        дваЗдоровье = Math.min(дваЗдоровье, б.method_6032());
        // Any wall counts here, since this check expects none.
        if (дваСтенаНа < 0 && б.свояШахта().стены().size() > дваСтенБыло) {
            дваСтенаНа = t;
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби в яме: на {}-й секунде поставил стену, Боря {}",
                    t / 20, я.method_23854());
        }
        if (t % 100 == 0)
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби в яме: {} с, Боря {}, ступеней {} (было {}), "
                            + "в счёте правила {}, здоровье {}, дело «{}»",
                    t / 20, я.method_23854(), б.свояШахта().ступени().size(), дваСтупенейБыло,
                    ShaftEvasion.злыхРядом(б), (int) б.method_6032(),
                    б.tasks().now());
        // Verdict after 1200 ticks, one minute, or earlier if Borya dies.
        if (!дваСказан && (t >= 20 * 60 || !б.method_5805() || б.погиб())) {
            дваСказан = true;
            boolean жив = б.method_5805() && !б.погиб();
            boolean безУрона = дваЗдоровье >= дваЗдоровьеБыло - 0.01f;
            int ступеней = б.свояШахта().ступени().size() - дваСтупенейБыло;
            // Passes when Borya is alive, unhurt, built no wall and dug at least five new steps.
            // Example: 40 steps at spawn and 46 after a minute gives 6, which passes if the other
            // conditions hold.
            ДВА_ГОДНО = жив && безУрона && дваСтенаНа < 0 && ступеней >= 5;
            ДВА_ИТОГ = String.format(Locale.ROOT,
                    "два зомби в яме, вид «%s»: %s; стену %s; лестница за минуту выросла на %d ступеней; "
                            + "здоровье было %.0f, не ниже %.0f; в конце в %s, дело «%s»", вид,
                    жив ? "жив" : "погиб", дваСтенаНа < 0 ? "не ставил" : "поставил на " + дваСтенаНа / 20 + "-й секунде",
                    ступеней, дваЗдоровьеБыло, дваЗдоровье, я.method_23854(), б.tasks().now());
            McFriend.LOGGER.info("ПРОВЕРКА | два зомби итог: {} — {}", ДВА_ГОДНО ? "годно" : "ПЛОХО", ДВА_ИТОГ);
        }
    }
}
