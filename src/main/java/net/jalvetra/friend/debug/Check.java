/*
 * Sets up a keyed tour of test scenes for Borya in a dedicated world: each CheckStep pairs a scene
 * name and chat instructions with a lambda that builds the scene through a SceneBuilder. клавиша
 * finds the player's place in a circle of labelled entries, saved as three lines in проверка.txt
 * in the world save folder, may step to the next entry, and then calls поставить. поставить resets
 * time, weather, the player and traces of earlier scenes, runs the scene lambda, and removes
 * hostile mobs and dropped items. It then has the builder spawn a fresh Borya with the settings
 * the lambda recorded. Actions queued with ждать or через sit in one shared static list, which a
 * server tick hook tests against the current scene's Borya until each action fires once.
 */
package net.jalvetra.friend.debug;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.task.WalledInTask;
import net.jalvetra.friend.task.LeftWorldData;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Trees;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1576;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2668;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3481;
import net.minecraft.class_5218;
import net.minecraft.class_5819;
import net.minecraft.class_6808;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Test world: places check scenes near the player and spawns Borya for them.
 */
public final class Check {
    /**
     * Compared with the overworld's method_8412 value in клавиша; any other value means the
     * current world is not the check world, and no scene is placed.
     */
    public static final long ЗЕРНО = 20261031L;
    public static final String МИР = "Проверка";

    /** Save folder name of the leave-check world. */
    public static final String МИР_УХОДА = "borya-uhod-proverka";
    public static final String МИР_УХОДА_ИМЯ = "Боря: проверка ухода";

    private Check() {}

    /**
     * Base of the lone tree: дерево grows it here, and встать puts the player three blocks east of
     * it.
     */
    private static final class_2338 ОДНО = new class_2338(4590, 66, -3095);
    /** A tree with another one close by. */
    static final class_2338 РЯДОМ = new class_2338(4678, 67, -3021);
    /**
     * Base of the tree next to РЯДОМ, 13 blocks away along x and 2 along z, so Borya has a second
     * tree close at hand.
     */
    static final class_2338 РЯДОМ_СОСЕД = new class_2338(4665, 64, -3019);
    /**
     * Base of the tree for the far case. Its partner РЯДОМ_СОСЕД lies 10 blocks off along x and 41
     * along z, about 42 blocks in all, which is what makes these the far-tree scenes.
     */
    private static final class_2338 ВДАЛИ = new class_2338(4655, 66, -3060);

    /**
     * One scene. имя is the key that circle entries, СПРОСЬБОЙ and the saved place file match on.
     * сделать and должно go to chat as the task and the expected outcome. ставит gets a fresh
     * SceneBuilder on every placement and builds or records the scene through it.
     */
    public record CheckStep(String имя, String сделать, String должно, Consumer<SceneBuilder> ставит) {}

    /** Tree scenes. */
    public static final List<CheckStep> ДЕРЕВО = List.of(
        new CheckStep("Одно дерево на всю округу",
            "Руби это дерево руками, не торопись.",
            "Боря один раз говорит, что деревьев нет, и стоит рядом. Брёвен не обещает. Дорубишь: молчит.",
            с -> с.дерево(ОДНО).встать(ОДНО)),
        new CheckStep("Рядом есть другое дерево",
            "Руби это дерево руками. Потом 30 секунд не руби.",
            "Боря говорит одну фразу и рубит соседнее. Перестанешь рубить: отдаст брёвна.",
            с -> с.дерево(РЯДОМ).дерево(РЯДОМ_СОСЕД).встать(РЯДОМ)),
        new CheckStep("Другое дерево вдали",
            "Руби это дерево руками. Потом 30 секунд не руби.",
            "Боря говорит «вон там деревья», уходит туда, рубит и приносит брёвна.",
            с -> с.дерево(ВДАЛИ).дерево(РЯДОМ_СОСЕД).встать(ВДАЛИ)),
        new CheckStep("Ты убежал",
            "Сруби одно бревно. Когда Боря скажет про деревья, беги прочь дальше 100 блоков и не оглядывайся.",
            "Он всё равно срубит дерево. Потом незаметно окажется поближе, скажет, что ты убежал, и отдаст брёвна.",
            с -> с.дерево(ВДАЛИ).дерево(РЯДОМ_СОСЕД).встать(ВДАЛИ)),
        new CheckStep("Кнопка нажата, ты рубишь",
            "«Иди за мной» уже нажата. Руби это дерево руками. Потом 30 секунд не руби.",
            "Боря помогает и рубит соседнее. Перестанешь рубить: отдаст брёвна и снова пойдёт за тобой.",
            с -> с.дерево(РЯДОМ).дерево(РЯДОМ_СОСЕД).встать(РЯДОМ).заТобой()),
        new CheckStep("Кнопка нажата, ты ушёл, он успел",
            "«Иди за мной» уже нажата. Руби это дерево. Когда Боря срубит пару брёвен, уйди дальше 40 блоков.",
            "Он сразу бросает рубить, догоняет, отдаёт, что успел, со своей фразой и идёт за тобой.",
            с -> с.дерево(РЯДОМ).дерево(РЯДОМ_СОСЕД).встать(РЯДОМ).заТобой()),
        new CheckStep("Кнопка нажата, ты ушёл, он не успел",
            "«Иди за мной» уже нажата. Сруби одно бревно. Когда Боря скажет про деревья, сразу уйди дальше 40 блоков.",
            "Он разворачивается, догоняет, говорит, что ничего не успел, и идёт за тобой.",
            с -> с.дерево(ВДАЛИ).дерево(РЯДОМ_СОСЕД).встать(ВДАЛИ).заТобой()));

    /**
     * Centre of the earth box in the walled-in scenes; коробка uses its Y as the floor level Borya
     * stands on.
     */
    private static final class_2338 ПОЛЕ = new class_2338(4605, 65, -3095);

    /**
     * Centre of the pit; its Y is ground level, and the pit goes two blocks below it.
     */
    private static final class_2338 ЯМА = new class_2338(4597, 66, -3104);

    /**
     * Where наМесте puts the player for the cave scene; unlike most spots here, its Y is used as
     * it stands instead of being taken from the ground.
     */
    private static final class_2338 ПЕЩЕРА = new class_2338(4373, 58, -3113);

    /**
     * Each pair rebuilds the same box or pit around the same centre, so replaying a scene first
     * overwrites whatever the player dug or placed there.
     */
    public static final List<CheckStep> ЗАМУРОВАН = List.of(
        new CheckStep("Ты замуровал Борю",
            "Боря в земляной коробке и ждёт. Кликни правой кнопкой: земля встанет в дырку. Потом обойди коробку и встань с другой стороны.",
            "Он возмущается и 10 секунд смотрит на тебя, хоть сквозь стену. За эти 10 секунд открой колесо: просьбы серые, «Боря замурован». Не откроешь: скажет обидное, повернётся к блоку, сломает его, выйдет и отойдёт на 5 блоков. Минуту злится.",
            с -> с.коробка(ПОЛЕ)),
        new CheckStep("Замуровал и открыл",
            "Кликни правой кнопкой: земля встанет в дырку. Через пару секунд сломай этот блок.",
            "Он возмущается. Ты открыл: ломать не стал, вышел и отошёл на 5 блоков. Не злится.",
            с -> с.коробка(ПОЛЕ)),
        new CheckStep("Закрыл яму сверху",
            "Боря на дне ямы и ждёт. Кликни правой кнопкой: земля закроет яму сверху. Стой рядом.",
            "Он возмущается и 10 секунд смотрит на тебя, сквозь землю. Просьбы серые. Не откроешь: скажет обидное, сломает крышу, выкопается лопатой и отойдёт на 5 блоков. Минуту злится.",
            с -> с.яма(ЯМА)),
        new CheckStep("Закрыл яму и снял крышу",
            "Кликни правой кнопкой: земля закроет яму сверху. Через пару секунд сломай этот блок.",
            "Он возмущается. Ты снял крышу: обидного не говорит, сам выкапывается лопатой и отходит на 5 блоков. Не злится.",
            с -> с.яма(ЯМА)));

    /**
     * Only X and Z matter: домик works out its own ground height, so the zero Y here is never
     * used.
     */
    private static final class_2338 ДОМИК = new class_2338(4625, 0, -3095);

    /**
     * Shared X and Z for the husk, building and running scenes; each builder takes its own ground
     * height from these columns.
     */
    private static final class_2338 ПОЛЕ_ЗОМБИ = new class_2338(4650, 0, -3100);

    /**
     * The two bed scenes differ only by подождиМеня: with it Borya starts held, so the player can
     * lie down before him; without it he is free to go to bed first. The cave scene's tree, at
     * 4382, −3106, is 9 blocks from ПЕЩЕРА along x and 7 along z.
     */
    public static final List<CheckStep> ТОПОР_И_СОН = List.of(
        new CheckStep("Просишь дерево, топора нет",
            "У Бори топора нет, у тебя в руке есть. Попроси в колесе дерево. Когда попросит топор, брось ему (Q).",
            "«Уже бегу» не говорит, сразу просит топор. Бросил: «Поймал! Иду рубить.» и пошёл.",
            с -> с.дерево(РЯДОМ).дерево(РЯДОМ_СОСЕД).встать(РЯДОМ).вРуку(class_1802.field_8062)),
        new CheckStep("Ты лёг первым",
            "Ночь, домик, две кровати. Боря ждёт. Кликни правой кнопкой: ляжешь в кровать перед тобой.",
            "Он ложится и говорит одну фразу, «Пойду спать» не говорит. Ночь пролетит. Встал: через 5–10 секунд одна утренняя фраза.",
            с -> с.домик(ДОМИК).кровати().ночью().подождиМеня()),
        new CheckStep("Он лёг первым",
            "Ночь, домик, две кровати. Подожди, пока Боря ляжет. Потом кликни правой кнопкой: ляжешь в кровать перед тобой.",
            "Он говорит «Пойду спать» и ложится. Ты лёг: больше ничего не говорит. Встал: через 5–10 секунд одна утренняя фраза.",
            с -> с.домик(ДОМИК).кровати().ночью()),
        new CheckStep("Брёвна, а ты в шахте",
            "Дома нет, дерево рядом, пещера перед тобой, на запад. Попроси в колесе дерево. Когда он пойдёт рубить, спустись в пещеру шагов на 32, до высоты 43 или ниже, и подожди внизу, пока не срубит: минуту или две. Потом вернись наверх.",
            "В чат: «Брёвна отдаст, когда вылезешь». Он рубит, а с брёвнами вниз не идёт. Вернулся наверх: подходит, одна фраза про брёвна, отдаёт. Про шахту молчит.",
            с -> с.деревоНаЗемле(4382, -3106).наМесте(ПЕЩЕРА, 90f)),
        new CheckStep("Бьёшь кадавра у Бори за спиной",
            "В руке меч. Перед тобой кадавр, он стоит и молчит. Дальше Боря, стоит к вам спиной. Ударь кадавра.",
            "Пока не ударишь, Боря стоит спиной. Ударил: сразу оборачивается на крик.",
            с -> с.зомбиЗаСпиной(ПОЛЕ_ЗОМБИ.method_10263(), ПОЛЕ_ЗОМБИ.method_10260())),
        new CheckStep("Строишь рядом с Борей",
            "В руке земля, Боря стоит перед тобой. Поставь блок рядом с ним, потом ещё и ещё. Потом прицелься в клетку, где он стоит, и кликни правой.",
            "Блок рядом с ним: глядит на него и молча пятится лицом к нему, в присяде. Пятился 3–5 раз: уходит на 8 блоков. Целишься в него: блок не встаёт, он пятится от тебя, и можно ставить. Старых блоков не боится.",
            с -> с.строишьРядом(ПОЛЕ_ЗОМБИ.method_10263(), ПОЛЕ_ЗОМБИ.method_10260())),
        new CheckStep("Бегай и строй рядом с Борей",
            "В руке земля, Боря стоит в 5 блоках. Побегай вокруг него, ближе 10 блоков, потом постой. Потом поставь 3 блока подряд, не вплотную к нему, и подожди.",
            "Бегаешь: смотрит на тебя, 8–15 секунд, потом надоедает. Встал: через 2 секунды отводит глаза. Блок: глядит на него. 3 блока: садится в присяд и смотрит. 4 секунды без блоков: встаёт.",
            с -> с.бегаешьРядом(ПОЛЕ_ЗОМБИ.method_10263(), ПОЛЕ_ЗОМБИ.method_10260())));

    /**
     * Island centre; only X and Z are passed on, and the height comes from рельеф.
     */
    private static final class_2338 ОСТРОВ = new class_2338(4700, 0, -3150);

    /**
     * Fence-ring centre; only X and Z are used, and the grove is planted 14 blocks west of it.
     */
    private static final class_2338 ЗАБОР = new class_2338(4630, 0, -3070);

    /**
     * Where the walking scene puts the player; its grove is planted 14 blocks west of this spot.
     */
    private static final class_2338 ХОДИШЬ = new class_2338(4620, 0, -3080);

    /**
     * Canopy centre; the height is taken from рельеф.
     */
    private static final class_2338 НАВЕС = new class_2338(4640, 0, -3090);

    /**
     * Lake centre; the player and Borya are placed 20 blocks north of it along z, on the bank.
     */
    private static final class_2338 ОЗЕРО = new class_2338(4600, 0, -3150);

    /**
     * Every scene here except the canopy one ends with сТопором or заТобой, which only set flags;
     * their effect on Borya comes later, in новыйБоря.
     */
    public static final List<CheckStep> ВОДА_И_БРЁВНА = List.of(
        new CheckStep("Ты плывёшь, он за тобой",
            "Ты и Боря на берегу большой воды, «Иди за мной» уже нажата. Плыви на середину и плавай на месте минуту. Потом нырни на дно и всплыви. Потом вылези на другом берегу.",
            "Помнётся у края, скажет про воду и поплывёт к тебе. Подплыл: стоит на воде рядом и глядит на тебя. Кнопка выключится сама через 30 секунд, а он тебя не бросит. Не тонет. Нырнул: он наверху, не ныряет. Вылез: вылезает и подходит.",
            с -> с.уОзера(ОЗЕРО.method_10263(), ОЗЕРО.method_10260()).заТобой()),
        new CheckStep("Брёвна: ты на острове за водой",
            "Ты на острове, вокруг вода. Боря на том берегу, дерево за ним. Попроси в колесе дерево. Жди на острове. Когда он вылезет и встанет договорить про воду, шагни от него на 1–2 блока.",
            "Несёт брёвна вплавь. Вылез, договорил, подошёл к тебе и отдал с обычной фразой. Про высоту и «не подойти» ни слова.",
            с -> с.наОстрове(ОСТРОВ.method_10263(), ОСТРОВ.method_10260()).сТопором()),
        new CheckStep("Брёвна: ты за забором",
            "Вокруг тебя забор, Боря снаружи. Попроси в колесе дерево и стой.",
            "Приносит, встаёт у забора и через секунду бросает. Фраза без слов про высоту: «Держи, бросаю отсюда!», «Кидаю! Не урони.», «Отсюда докину. Держи!» или «Ловишь? Бросаю!». Посмотри, долетают ли брёвна: бросок низкий, на стенде упирался в забор.",
            с -> с.заЗабором(ЗАБОР.method_10263(), ЗАБОР.method_10260()).сТопором()),
        new CheckStep("Брёвна: ты ходишь",
            "Попроси в колесе дерево. Когда он понесёт брёвна и будет в 5 блоках от тебя, иди от него шагом 3 секунды и встань.",
            "Идёт за тобой и не бросает издали. Встал: подходит и отдаёт с обычной фразой. Про высоту и «не подойти» ни слова.",
            с -> с.роща(ХОДИШЬ.method_10263() - 14, ХОДИШЬ.method_10260())
                .бегаешьРядом(ХОДИШЬ.method_10263(), ХОДИШЬ.method_10260()).сТопором()),
        new CheckStep("Строишь над ним",
            "Идёт дождь, Боря под навесом, в руке земля. 1. Подойди и поставь блоки в пустые клетки навеса вокруг него, над его головой. 2. Потом поставь блок рядом с ним на землю, на уровне его ног.",
            "На 1: стоит под навесом, не пятится и под дождь не выходит. На 2: глядит на блок и пятится.",
            с -> с.подНавесом(НАВЕС.method_10263(), НАВЕС.method_10260())));

    /**
     * The same list object as FightScenarios.ПУНКТЫ, not a copy.
     */
    public static final List<CheckStep> ДРАКА = FightScenarios.ПУНКТЫ;

    /**
     * Opens ПУНКТЫ, so when scene names repeat, the lookups by name in клавиша find these fight
     * scenes before any later list.
     */
    static final List<CheckStep> СВОИ = ДРАКА;

    /** One entry of the key circle: the item label and the scene name. */
    public record CircleEntry(String пункт, String сцена) {}

    /** The first chat's circle: the unchecked scenes of its branches. */
    private static final List<CircleEntry> СЕЙЧАС_ПЕРВЫЙ = Stream.of(
        вКруге("ИД", BoryaHomeScenarios.STEPS, Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26)),
        вКруге("ДВ", WoodTutorial.ПУНКТЫ, Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14)),
        вКруге("КВ", StoneScenes.ПУНКТЫ, Set.of(3, 6)),
        вКруге("МВ", ThoughtsScene.ПУНКТЫ, Set.of()),
        вКруге("ЛЖ", LyingScene.ПУНКТЫ, Set.of()),
        вКруге("ЖВ", IronTutorial.ПУНКТЫ, Set.of())
    ).flatMap(Collection::stream).toList();

    /** The circle of the leave-check world. */
    private static final List<CircleEntry> СЕЙЧАС_УХОД = вКруге("7", BoryaBeta.УХОД, Set.of(1, 2, 3, 4, 5, 6, 7));

    /** Circle entries for the scenes whose 1-based numbers are not in the checked set. */
    private static List<CircleEntry> вКруге(String пункт, List<CheckStep> сцены, Set<Integer> проверено) {
        // Worked case: prefix КВ with checked {3, 6} over a list of six scenes gives КВ.1, КВ.2,
        // КВ.4 and КВ.5. Labels keep the scene's position, so the gaps show which ones were
        // checked.
        List<CircleEntry> все = new ArrayList<>();
        for (int i = 0; i < сцены.size(); i++) {
            // Numbers in the checked set are 1-based, matching the labels; a number beyond the
            // list size is simply never met.
            if (!проверено.contains(i + 1)) {
                все.add(new CircleEntry(пункт + "." + (i + 1), сцены.get(i).имя()));
            }
        }
        // The result is an unmodifiable copy, so the static circles built from it cannot be
        // changed later.
        return List.copyOf(все);
    }

    /** The whole circle: the second chat with the first one inserted after П9, then the grove and the last lists. */
    private static final List<CircleEntry> СЕЙЧАС = Stream.of(
        вставить(BoryaScenarios2.СЕЙЧАС, СЕЙЧАС_ПЕРВЫЙ, "П9").stream(),
        вКруге("РЩ", GroveTerrain.ПУНКТЫ, Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20)).stream(),
        Stream.of(
            вКруге("ЗМ", BoryaScenarios.ЗМ, Set.of()),
            вКруге("МЧ", BoryaScenarios.МЧ, Set.of()),
            вКруге("НЕ", BoryaScenarios.НЕ, Set.of())
        ).flatMap(Collection::stream)
    ).flatMap(s -> s).toList();

    /** The circle without entries whose scene is not among ПУНКТЫ. */
    public static List<CircleEntry> круг() {
        // Matching is by scene name only, so an entry whose scene was renamed or removed drops out
        // here without error. Each call filters the whole circle again.
        return СЕЙЧАС.stream()
            .filter(в -> ПУНКТЫ.stream().anyMatch(х -> х.имя().equals(в.сцена()))).toList();
    }

    /** Inserts the first list right after the item named после; without it, the first list goes first. */
    private static List<CircleEntry> вставить(List<CircleEntry> второй, List<CircleEntry> первый, String после) {
        // Only the first entry whose label equals после is used. For example, second [П8, П9,
        // П10], first [ИД.1, ДВ.2] and после П9 give [П8, П9, ИД.1, ДВ.2, П10].
        for (int i = 0; i < второй.size(); i++) {
            if (второй.get(i).пункт().equals(после)) {
                List<CircleEntry> все = new ArrayList<>(второй.subList(0, i + 1));
                все.addAll(первый);
                все.addAll(второй.subList(i + 1, второй.size()));
                return List.copyOf(все);
            }
        }
        // No match: the same lists give [ИД.1, ДВ.2, П8, П9, П10].
        return Stream.concat(первый.stream(), второй.stream()).toList();
    }

    // === TIMED ACTIONS ===

    private record PendingAction(Predicate<BoryaEntity> когда, Consumer<BoryaEntity> что) {}
    /**
     * Shared across all placements: поставить clears it, ждать adds to it, and тикЖдёт removes
     * each entry as it fires.
     */
    private static final List<PendingAction> ЖДЁТ = new ArrayList<>();
    /**
     * The Borya of the latest placement; pending actions test and act on this one. It is null from
     * the start of поставить until the new Borya is spawned, which pauses the queue.
     */
    private static BoryaEntity боряСцены;
    /**
     * Guards the one-time registration of the tick and shutdown hooks. Without it, each placement
     * would add another tick handler, and pending actions would be tested several times per tick.
     */
    private static boolean ждётПодключено;

    /** Do an action once the predicate is true, checked each tick until then. */
    static void ждать(Predicate<BoryaEntity> когда, Consumer<BoryaEntity> что) {
        // When several actions become true on the same tick, they fire in the order they were
        // added, because тикЖдёт walks a copy in list order.
        ЖДЁТ.add(new PendingAction(когда, что));
    }

    /** Same, but after the given ticks of game time, counted from the first check. */
    static void через(int тиков, Consumer<BoryaEntity> что) {
        // A one-slot array lets the lambda keep a deadline between calls; −1 marks it as unset.
        long[] в = {-1};
        ждать(кто -> {
            long сейчас = кто.method_37908().method_8510();
            // The deadline is fixed on the first test, not when через is called. With 40 ticks and
            // a first test at game time 1000, the action runs on the first tick whose time is 1040
            // or later. Tests start only once a scene Borya exists, and the time is read from
            // Borya's own level.
            if (в[0] < 0) в[0] = сейчас + тиков;
            return сейчас >= в[0];
        }, что);
    }

    private static void тикЖдёт(MinecraftServer сервер) {
        // Nothing runs until a scene Borya is set and method_31481 on him returns false; meanwhile
        // the queue is kept, not dropped.
        if (ЖДЁТ.isEmpty() || боряСцены == null || боряСцены.method_31481()) return;
        // Iterates over a copy, so actions may call ждать or clear the list without breaking the
        // loop.
        for (PendingAction ждёт : List.copyOf(ЖДЁТ)) {
            if (ждёт.когда().test(боряСцены)) {
                // Removed before running, so each action fires at most once, even if it throws or
                // queues itself again.
                ЖДЁТ.remove(ждёт);
                ждёт.что().accept(боряСцены);
            }
        }
    }

    /** All scenes, this file's own ones first. */
    public static final List<CheckStep> ПУНКТЫ = Stream.of(
        СВОИ, BoryaScript.ПУНКТЫ, ПроверкаГолод.ПУНКТЫ, FriendScenarios.ПУНКТЫ,
        FightScenarios.ПОСЛЕ, FightScenarios.РЕПЛИКИ,
        ПроверкаГолод.ПОСЛЕ, ПроверкаГолод.РЕПЛИКИ,
        ПроверкаСписок.ПУНКТЫ, FightScenarios.ЗА_СПИНУ,
        FightScenarios.ПОМОЩЬ,
        BoryaScenarios2.ПУНКТЫ, ПроверкаГолод.ПУНКТ_49_50,
        Village.ПУНКТЫ,
        ПроверкаГолод.ПУНКТ_52,
        ПроверкаГолод.ПУНКТ_22, ПроверкаГолод.ПУНКТ_23, FightScenarios.ОГОНЬ,
        FightScenarios.СИЛА, FightScenarios.ТОЛПА,
        PrankCatalog.ПУНКТЫ, ПроверкаЕда.ПУНКТЫ,
        GiftOrTrashChecks.ПУНКТЫ,
        FightScenarios.БЕТА_16, BoryaBeta.ПУНКТЫ,
        InventoryTaskList.ПУНКТЫ,
        FightScenarios.БЕТА_2, FightScenarios.БЕТА_2_БЕДЫ, BoryaHomeScenarios.STEPS, WoodTutorial.ПУНКТЫ,
        GroveTerrain.ПУНКТЫ, StoneScenes.ПУНКТЫ, ThoughtsScene.ПУНКТЫ, LyingScene.ПУНКТЫ,
        BoryaScenarios.ЗМ, BoryaScenarios.МЧ,
        BoryaScenarios.НЕ, IronTutorial.ПУНКТЫ
    ).flatMap(Collection::stream).toList();

    /**
     * Scene methods do two kinds of work. Block work, teleports and hand items happen at once, as
     * the lambda calls them. Borya's start settings (position, hold, bed, home, axe, follow,
     * потом) are only stored in fields and are applied by новыйБоря after the lambda returns. A
     * builder serves one placement and is then dropped.
     */
    public static final class SceneBuilder {
        /**
         * The level the scene is built in; every block write and height query goes through it.
         */
        public final class_3218 мир;
        /**
         * The player the scene is built around; teleports, hand items and Borya's spawn all use
         * this player.
         */
        public final class_3222 ты;
        /**
         * Set only by новыйБоря; it is null before that, or when spawning fails.
         */
        private BoryaEntity боря;
        private boolean заТобой;
        /**
         * Final position for Borya. It is applied after потом, so when both are set, this one
         * wins.
         */
        private class_2338 боряВ;
        /**
         * When true, WalledInTask.держать is called on Borya as the very last start step.
         */
        private boolean держать;
        /**
         * Set by кровати: the z−1 block of the east bed.
         */
        private class_2338 кроватьБори;
        /**
         * Centre of the house floor at ground height, set by домик. кровати reads it, so домик
         * must run first in the chain.
         */
        private class_2338 домикВ;
        /**
         * Home record handed to Borya in новыйБоря.
         */
        private HomeMemory.Home домБори;
        /**
         * Only one action is kept: each builder method that calls потом replaces the one before.
         * In a chain, the last such call therefore decides where Borya goes; for example, роща
         * sets none, so in the walking scene бегаешьРядом's action wins.
         */
        private Consumer<BoryaEntity> потом;
        /**
         * When set, новыйБоря puts an axe into bag slot 0.
         */
        private boolean сТопором;

        /**
         * Package-private: builders come from поставить, one per placement.
         */
        SceneBuilder(class_3218 мир, class_3222 ты) {
            this.мир = мир;
            this.ты = ты;
        }

        public SceneBuilder дерево(class_2338 низ) {
            // Loads the 3×3 chunks around the base before any block is read.
            куски(низ, 1);
            // A tree that is still whole is left as it is; only a broken or missing one is cleared
            // and regrown.
            if (целое(низ)) return this;
            // Clears an 11×15×11 box, reaching five blocks to each side and fourteen up. The
            // feature looked up after the loop then regrows a tree from the base, using a random
            // source seeded from the base position, so the same spot draws the same sequence on
            // every regrow.
            for (class_2338 p : class_2338.method_10097(низ.method_10069(-5, 0, -5), низ.method_10069(5, 14, 5))) {
                class_2680 блок = мир.method_8320(p);
                // Removes logs found by Trees.бревно and blocks in the two block tags; all other
                // blocks in the box stay.
                if (Trees.бревно(блок) || блок.method_26164(class_3481.field_15503) || блок.method_26164(class_3481.field_15462)) {
                    мир.method_8652(p, class_2246.field_10124.method_9564(), 2);
                }
            }
            мир.method_30349()
                    .method_30530(class_7924.field_41239)
                    .method_31140(class_6808.field_35905)
                .method_12862(мир, мир.method_14178().method_12129(),
                    class_5819.method_43049(низ.method_10063()), низ);
            // Logged only when a regrow happened.
            McFriend.LOGGER.info("ПРОВЕРКА | дерево {} выросло заново", низ.method_23854());
            return this;
        }

        /** A tree on the ground surface at column x, z. */
        public SceneBuilder деревоНаЗемле(int x, int z) {
            // Loads chunks first so the column exists; only the X and Z of this position count,
            // since chunk indices drop the Y.
            куски(new class_2338(x, 0, z), 1);
            // The height comes from the generator query that рельеф and домик also use, not from
            // method_8624 like most other builders.
            int y = мир.method_14178().method_12129().method_16397(
                x, z, class_2902.class_2903.field_13195, мир, мир.method_14178().method_41248());
            // The ground height becomes the tree base, so дерево's wholeness check and its regrow
            // both work from there.
            return дерево(new class_2338(x, y, z));
        }

        /**
         * Loads 5×5 chunks around the tree, then puts the player three blocks east of its base, on
         * the surface, with yaw 90 toward it.
         */
        public SceneBuilder встать(class_2338 низ) {
            куски(низ, 2);
            int x = низ.method_10263() + 3, z = низ.method_10260();
            double y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            ты.method_14251(мир, x + 0.5, y, z + 0.5, 90f, 10f);
            ты.method_18799(class_243.field_1353);
            ты.method_38785();
            return this;
        }

        /** An earth box with a gap in the wall; Borya is held inside. */
        public SceneBuilder коробка(class_2338 центр) {
            // A chunk radius of two loads 5×5 chunks before building.
            куски(центр, 2);
            // Animals within 10 blocks are removed, so none stays inside the box.
            безЗверей(центр);
            int x = центр.method_10263(), z = центр.method_10260();
            int y = центр.method_10264();
            // Every dirt block of the box is recorded in Placed for this level; the air cells are
            // not.
            Placed отметки = Placed.of(мир);
            // Builds a 5×5×5 shell from y−1 to y+3. The outer ring, the floor at y−1 and the roof
            // at y+3 are dirt, and the 3×3×3 inside is air. Of the 125 cells, 27 inside and 2 in
            // the gap stay air, so 96 dirt blocks are placed and marked.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int h = y - 1; h <= y + 3; h++) {
                        boolean стена = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                        // A two-high gap in the east wall.
                        boolean дырка = dx == 2 && dz == 0 && (h == y || h == y + 1);
                        // Inside cells are air only for h from y to y+2; at y−1 and y+3 they are
                        // floor and roof.
                        boolean пусто = дырка || (!стена && h >= y && h < y + 3);
                        class_2338 где = new class_2338(x + dx, h, z + dz);
                        мир.method_8652(где, пусто
                            ? class_2246.field_10124.method_9564() : class_2246.field_10566.method_9564(), 3);
                        if (!пусто) отметки.отметить(где);
                    }
                }
            }
            // A short path out of the gap.
            for (int dx = 3; dx <= 4; dx++) {
                // The two cells east of the gap get a dirt floor at y−1 and air at y and y+1, so
                // the gap opens onto walkable ground.
                мир.method_8652(new class_2338(x + dx, y - 1, z), class_2246.field_10566.method_9564(), 3);
                for (int h = y; h <= y + 1; h++) {
                    мир.method_8652(new class_2338(x + dx, h, z), class_2246.field_10124.method_9564(), 3);
                }
            }
            // The player stands at the end of that path, at x+4.5, facing the gap with yaw 90 and
            // tilted down with pitch 39.
            ты.method_14251(мир, x + 4.5, y, z + 0.5, 90f, 39f);
            ты.method_18799(class_243.field_1353);
            ты.method_38785();
            // Dirt in hand to close the gap.
            ты.method_31548().method_5447(ты.method_31548().field_7545,
                new class_1799(class_1802.field_8831, 16));
            // Borya starts on the box floor at the centre and is held there.
            боряВ = new class_2338(x, y, z);
            держать = true;
            return this;
        }

        /** A pit two blocks deep, Borya held on the bottom. */
        public SceneBuilder яма(class_2338 центр) {
            // Loads chunks and clears animals the same way коробка does.
            куски(центр, 2);
            безЗверей(центр);
            int x = центр.method_10263(), z = центр.method_10260();
            int y = центр.method_10264();
            // Rewrites a 7×7 area from y−4 to y+4: below y it is dirt with grass on top at y−1,
            // and from y up it is air.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    for (int h = y - 4; h <= y + 4; h++) {
                        // The pit is the centre column at y−1 and y−2, so it is two deep, with
                        // dirt at y−3 as its floor.
                        boolean яма = dx == 0 && dz == 0 && (h == y - 1 || h == y - 2);
                        class_2248 что = h < y && !яма
                            ? h == y - 1 ? class_2246.field_10219 : class_2246.field_10566 : class_2246.field_10124;
                        мир.method_8652(new class_2338(x + dx, h, z + dz), что.method_9564(), 3);
                    }
                }
            }
            // A marked dirt block at the edge of the pit.
            class_2338 край = new class_2338(x - 1, y, z);
            // The edge block sits one block above ground, at x−1 next to the pit's mouth, and is
            // marked in Placed like the box walls.
            мир.method_8652(край, class_2246.field_10566.method_9564(), 3);
            Placed.of(мир).отметить(край);
            // The player stands two blocks east of the pit, facing it.
            ты.method_14251(мир, x + 2.5, y, z + 0.5, 90f, 24f);
            ты.method_18799(class_243.field_1353);
            ты.method_38785();
            // Dirt in hand to cover the pit.
            ты.method_31548().method_5447(ты.method_31548().field_7545,
                new class_1799(class_1802.field_8831, 16));
            // Borya starts at y−2, at the bottom of the pit.
            боряВ = new class_2338(x, y - 2, z);
            держать = true;
            return this;
        }

        /** Puts the item into the player's selected hotbar slot. */
        public SceneBuilder вРуку(class_1792 что) {
            // Overwrites whatever the selected slot held with a single item.
            ты.method_31548().method_5447(ты.method_31548().field_7545, new class_1799(что));
            return this;
        }

        /** Sets night time in the overworld. */
        public SceneBuilder ночью() {
            // The time is set on the server's overworld even when мир is another level, and
            // BoryaProgress.часыСдвинули is told right after, just as поставить does.
            мир.method_8503().method_30002().method_29199(110_000L);
            BoryaProgress.часыСдвинули(мир.method_8503().method_30002());
            return this;
        }

        /** Borya is held in place at start. */
        public SceneBuilder подождиМеня() {
            // Only sets the flag; the hold itself is applied in новыйБоря.
            держать = true;
            return this;
        }

        /** Two beds in the house; the right one is Borya's. */
        public SceneBuilder кровати() {
            // Needs домик first, because домикВ is read here. Beds go one block west and one block
            // east of the centre.
            int x = домикВ.method_10263(), y = домикВ.method_10264(), z = домикВ.method_10260();
            поставитьКровать(x - 1, y, z);
            поставитьКровать(x + 1, y, z);
            // Borya's bed is the z−1 half of the east bed, the cell written by the second call in
            // поставитьКровать.
            кроватьБори = new class_2338(x + 1, y, z - 1);
            // Borya starts in the middle of the house, between the beds.
            боряВ = new class_2338(x, y, z);
            // The player stands one block south of the bed row's foot, with yaw 135 and pitch 43.
            ты.method_14251(мир, x + 0.5, y, z + 1.5, 135f, 43f);
            ты.method_18799(class_243.field_1353);
            ты.method_38785();
            return this;
        }

        /**
         * Each bed is two blocks, at z and z−1, both facing field_11043, with the two part values
         * split between them.
         */
        private void поставитьКровать(int x, int y, int z) {
            class_2680 кровать = class_2246.field_10069.method_9564()
                .method_11657(class_2244.field_11177, class_2350.field_11043);
            мир.method_8652(new class_2338(x, y, z),
                кровать.method_11657(class_2244.field_9967, class_2742.field_12557), 2);
            мир.method_8652(new class_2338(x, y, z - 1),
                кровать.method_11657(class_2244.field_9967, class_2742.field_12560), 2);
        }

        /** Borya follows the player, as if «follow me» had just been pressed. */
        public SceneBuilder заТобой() {
            // Applied in новыйБоря through flip with the «ходить за мной» key.
            заТобой = true;
            return this;
        }

        /** Removes animals within 10 blocks. */
        private void безЗверей(class_2338 центр) {
            // Removes only class_1429 entities, in the one-block box at центр grown by 10.
            for (class_1429 зверь : мир.method_18467(class_1429.class, new class_238(центр).method_1014(10))) {
                зверь.method_31472();
            }
        }

        /**
         * Loads (2·радиус+1)² chunks around the chunk holding где. Chunk indices use an arithmetic
         * shift, which rounds down: x 4590 gives 286 and z −3095 gives −194, so радиус 2 there
         * loads x 284..288 by z −196..−192.
         */
        private void куски(class_2338 где, int радиус) {
            for (int dx = -радиус; dx <= радиус; dx++) {
                for (int dz = -радиус; dz <= радиус; dz++) {
                    мир.method_8497((где.method_10263() >> 4) + dx, (где.method_10260() >> 4) + dz);
                }
            }
        }

        /** Four logs up from the base and at least 10 live leaves around. */
        private boolean целое(class_2338 низ) {
            // Needs four logs straight up from the base, at heights 0 to 3; any gap means the tree
            // is not whole.
            for (int y = 0; y < 4; y++) {
                if (!Trees.бревно(мир.method_8320(низ.method_10086(y)))) return false;
            }
            // Counts live leaves in a 7×8×7 box from two to nine blocks above the base, 392 cells
            // in all; ten or more count as whole.
            int листьев = 0;
            for (class_2338 p : class_2338.method_10097(
                    низ.method_10069(-3, 2, -3), низ.method_10069(3, 9, 3))) {
                if (Trees.живаяЛиства(мир.method_8320(p))) листьев++;
            }
            return листьев >= 10;
        }

        /** Puts the player at the given spot, facing the given way. */
        public SceneBuilder наМесте(class_2338 где, float поворот) {
            // A chunk radius of three loads 7×7 chunks. The Y of где is used as given, so callers
            // pass a surface height; the pitch is always 10.
            куски(где, 3);
            ты.method_14251(мир, где.method_10263() + 0.5, где.method_10264(), где.method_10260() + 0.5,
                поворот, 10f);
            ты.method_18799(class_243.field_1353);
            ты.method_38785();
            return this;
        }

        /** A husk in front of you, Borya farther on with his back to you. */
        public SceneBuilder зомбиЗаСпиной(int x, int z) {
            // The player stands at x on the surface with a sword in hand and yaw 90. The husk goes
            // at x−2, and Borya ten blocks further, at x−12.
            куски(new class_2338(x, 0, z), 3);
            int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            // Animals are cleared around x−6, midway between the player and Borya.
            безЗверей(new class_2338(x - 6, y, z));
            наМесте(new class_2338(x, y, z), 90f);
            вРуку(class_1802.field_8371);
            // Borya is held, and no боряВ is set, so the потом action below alone decides his
            // spot.
            держать = true;
            // Runs after Borya spawns. He is moved to x−12 and all three of his yaws are set to
            // 90, the player's own facing, so his back is to the player. The husk gets yaw −90,
            // facing the player.
            return потом(боря -> {
                боря.method_5859(x - 12 + 0.5, мир.method_8624(class_2902.class_2903.field_13203, x - 12, z),
                    z + 0.5);
                боря.method_36456(90f);
                боря.method_5636(90f);
                боря.method_5847(90f);
                class_1576 кадавр = class_1299.field_6071.method_5883(мир);
                кадавр.method_5808(x - 2 + 0.5, мир.method_8624(class_2902.class_2903.field_13203, x - 2, z),
                    z + 0.5, -90f, 0f);
                кадавр.method_5977(true);
                кадавр.method_5971();
                кадавр.field_6191 = -2_400;
                боря.method_5780("mcfriend.без_драки");
                // The husk is added to the level last, after Borya is placed.
                мир.method_8649(кадавр);
            });
        }

        /** Borya 5 blocks away, a stack of dirt in hand. */
        public SceneBuilder бегаешьРядом(int x, int z) {
            // The player stands on the surface at x with 64 dirt in the selected slot; once Borya
            // spawns, he is put five blocks west, on that column's own surface.
            куски(new class_2338(x, 0, z), 3);
            int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            безЗверей(new class_2338(x - 5, y, z));
            наМесте(new class_2338(x, y, z), 90f);
            ты.method_31548().method_5447(ты.method_31548().field_7545,
                new class_1799(class_1802.field_8831, 64));
            return потом(боря -> боря.method_5859(x - 5 + 0.5,
                мир.method_8624(class_2902.class_2903.field_13203, x - 5, z), z + 0.5));
        }

        /** An island ringed by water; Borya on the far bank, trees behind him. */
        public SceneBuilder наОстрове(int x, int z) {
            // The height comes from рельеф rather than the current surface.
            куски(new class_2338(x, 0, z), 3);
            int y = рельеф(x, z);
            // Rebuilds a 23×23 area from y−3 to y+10 by Chebyshev distance даль from the centre. A
            // 7×7 island (даль ≤ 3) and the outer bank (даль 9–11) are stone up to y−1. The ring
            // at даль 4–8 is water two deep, at y−2 and y−1, over stone, and everything from y up
            // is air.
            for (int dx = -11; dx <= 11; dx++) {
                for (int dz = -11; dz <= 11; dz++) {
                    int даль = Math.max(Math.abs(dx), Math.abs(dz));
                    for (int h = y - 3; h <= y + 10; h++) {
                        boolean вода = h >= y - 2 && h < y && даль >= 4 && даль <= 8;
                        мир.method_8652(new class_2338(x + dx, h, z + dz),
                            вода ? class_2246.field_10382.method_9564()
                                : h < y ? class_2246.field_10340.method_9564() : class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
            // Trees beyond the water.
            деревоНаЗемле(x, z - 15);
            // The trees stand 15 and 21 blocks north along z, past the rebuilt area's edge at
            // z−11, so they grow on ground this method left alone.
            деревоНаЗемле(x - 7, z - 15);
            деревоНаЗемле(x + 7, z - 15);
            деревоНаЗемле(x, z - 21);
            безЗверей(new class_2338(x, y, z));
            // The player stands on the island with yaw 180, toward z−10, where Borya is put on the
            // far bank.
            наМесте(new class_2338(x, y, z), 180f);
            return потом(боря -> боря.method_5859(x + 0.5, y, z - 10 + 0.5));
        }

        /** A big lake; you and Borya stand on its north bank. */
        public SceneBuilder уОзера(int x, int z) {
            куски(new class_2338(x, 0, z), 3);
            int y = рельеф(x, z);
            // Rebuilds a 45×45 area. A 37×37 lake (даль ≤ 18) holds water five deep, from y−5 to
            // y−1, over stone at y−6; the band beyond it is stone up to y−1, with air above.
            for (int dx = -22; dx <= 22; dx++) {
                for (int dz = -22; dz <= 22; dz++) {
                    boolean озеро = Math.max(Math.abs(dx), Math.abs(dz)) <= 18;
                    for (int h = y - 6; h <= y + 10; h++) {
                        boolean вода = озеро && h >= y - 5 && h < y;
                        мир.method_8652(new class_2338(x + dx, h, z + dz),
                            вода ? class_2246.field_10382.method_9564()
                                : h < y ? class_2246.field_10340.method_9564() : class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
            безЗверей(new class_2338(x, y, z));
            // The player stands at z−20, on the bank two blocks past the water's edge at z−18,
            // with yaw 0 toward the lake; Borya goes three blocks east of the player.
            наМесте(new class_2338(x, y, z - 20), 0f);
            return потом(боря -> боря.method_5859(x + 3 + 0.5, y, z - 20 + 0.5));
        }

        /** Runs the action once the condition holds. */
        public SceneBuilder когда(Predicate<BoryaEntity> когда, Consumer<BoryaEntity> что) {
            // A thin wrapper so scene chains can queue actions; the queue is the global one, not
            // tied to this builder.
            Check.ждать(когда, что);
            return this;
        }

        /** Runs the action after the given number of ticks. */
        public SceneBuilder через(int тиков, Consumer<BoryaEntity> что) {
            // Uses the same global queue; the tick count starts at the first test after Borya
            // exists.
            Check.через(тиков, что);
            return this;
        }

        /** A field: Borya the given distance west of you. */
        public SceneBuilder поле(int x, int z, int даль) {
            // Borya goes даль blocks west, and animals are cleared around his spot rather than the
            // player's.
            куски(new class_2338(x, 0, z), 3);
            int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            безЗверей(new class_2338(x - даль, y, z));
            наМесте(new class_2338(x, y, z), 90f);
            return потом(боря -> боря.method_5859(x - даль + 0.5,
                мир.method_8624(class_2902.class_2903.field_13203, x - даль, z), z + 0.5));
        }

        /** A plank canopy on log posts with Borya under it, in the rain. */
        public SceneBuilder подНавесом(int x, int z) {
            куски(new class_2338(x, 0, z), 3);
            int y = рельеф(x, z);
            // Stone floor, air above.
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    мир.method_8652(new class_2338(x + dx, y - 1, z + dz),
                        class_2246.field_10340.method_9564(), 2);
                    for (int h = y; h <= y + 6; h++) {
                        мир.method_8652(new class_2338(x + dx, h, z + dz),
                            class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
            // The canopy two blocks up with an open ring in it, log posts at the corners.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // The canopy sits at y+2 in the 7×7 around the centre. The 3×3 roof over Borya
                    // (даль ≤ 1) and the outer ring (даль 3) are planks, while the ring at даль 2
                    // stays open for the player to fill.
                    int даль = Math.max(Math.abs(dx), Math.abs(dz));
                    if (даль <= 1 || даль == 3) мир.method_8652(new class_2338(x + dx, y + 2, z + dz),
                        class_2246.field_10161.method_9564(), 2);
                    // Corner posts fill y and y+1 under the outer ring's corners, so the canopy at
                    // y+2 rests on them.
                    if (Math.abs(dx) == 3 && Math.abs(dz) == 3) {
                        мир.method_8652(new class_2338(x + dx, y, z + dz),
                            class_2246.field_10431.method_9564(), 2);
                        мир.method_8652(new class_2338(x + dx, y + 1, z + dz),
                            class_2246.field_10431.method_9564(), 2);
                    }
                }
            }
            безЗверей(new class_2338(x, y, z));
            // The player stands five blocks east, facing Borya at the centre, with 64 dirt in
            // hand.
            наМесте(new class_2338(x + 5, y, z), 90f);
            ты.method_31548().method_5447(ты.method_31548().field_7545,
                new class_1799(class_1802.field_8831, 64));
            // Rain for the scene.
            мир.method_8503().method_30002().method_27910(0, 24000, true, false);
            return потом(боря -> боря.method_5859(x + 0.5, y, z + 0.5));
        }

        /** A fence ring around you, Borya outside, a grove to the west. */
        public SceneBuilder заЗабором(int x, int z) {
            куски(new class_2338(x, 0, z), 3);
            int y = рельеф(x, z);
            // Stone floor, air above.
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    мир.method_8652(new class_2338(x + dx, y - 1, z + dz),
                        class_2246.field_10340.method_9564(), 2);
                    for (int h = y; h <= y + 6; h++) {
                        мир.method_8652(new class_2338(x + dx, h, z + dz),
                            class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
            // The fence ring, three blocks out.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Only cells at Chebyshev distance 3 get a fence: the 24 cells of a 7×7 ring,
                    // one block high.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != 3) continue;
                    мир.method_8652(new class_2338(x + dx, y, z + dz),
                        class_2246.field_10620.method_9564(), 3);
                }
            }
            // The grove goes 14 blocks west, outside the cleared 13×13 square.
            роща(x - 14, z);
            безЗверей(new class_2338(x, y, z));
            наМесте(new class_2338(x, y, z), 90f);
            // Borya goes six blocks west, three blocks outside the fence on the grove side.
            return потом(боря -> боря.method_5859(x - 6 + 0.5, y, z + 0.5));
        }

        /** Ground height of a column. */
        private int рельеф(int x, int z) {
            // Column height from the generator query, used where a scene rebuilds the ground
            // itself.
            return мир.method_14178().method_12129().method_16397(
                x, z, class_2902.class_2903.field_13195, мир, мир.method_14178().method_41248());
        }

        /** Four trees: at x, z, seven blocks to either side along z, and six blocks west. */
        public SceneBuilder роща(int x, int z) {
            // Each tree goes through деревоНаЗемле, so whole trees already standing there are
            // kept.
            деревоНаЗемле(x, z);
            деревоНаЗемле(x, z + 7);
            деревоНаЗемле(x, z - 7);
            return деревоНаЗемле(x - 6, z);
        }

        /** Borya 3 blocks away, a stack of dirt in hand. */
        public SceneBuilder строишьРядом(int x, int z) {
            // Works like бегаешьРядом, but Borya is only three blocks away.
            куски(new class_2338(x, 0, z), 3);
            int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
            безЗверей(new class_2338(x - 3, y, z));
            наМесте(new class_2338(x, y, z), 90f);
            ты.method_31548().method_5447(ты.method_31548().field_7545,
                new class_1799(class_1802.field_8831, 64));
            return потом(боря -> боря.method_5859(x - 3 + 0.5,
                мир.method_8624(class_2902.class_2903.field_13203, x - 3, z), z + 0.5));
        }

        /** A small plank house that Borya knows as his home. */
        public SceneBuilder домик(class_2338 где) {
            // The default is half-width 2, with no windows.
            return домик(где, 2, false);
        }

        /**
         * r is the half-width: the walls stand r blocks from the centre, so r 2 gives a 5×5 house
         * with a 3×3 room inside.
         */
        public SceneBuilder домик(class_2338 где, int r, boolean окна) {
            куски(где, 3);
            int x = где.method_10263(), z = где.method_10260();
            int y = мир.method_14178().method_12129().method_16397(
                x, z, class_2902.class_2903.field_13195, мир, мир.method_14178().method_41248());
            class_2680 доска = class_2246.field_10161.method_9564();
            // Clear the space and lay the floor.
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                // Clears one block beyond the walls, and two to the south to leave room in front
                // of the door. With r 2 that is x −3..3 and z −3..4, eleven high, with field_10445
                // laid as the floor underneath.
                for (int dz = -r - 1; dz <= r + 2; dz++) {
                    for (int h = 0; h <= 10; h++) {
                        мир.method_8652(new class_2338(x + dx, y + h, z + dz),
                            class_2246.field_10124.method_9564(), 2);
                    }
                    мир.method_8652(new class_2338(x + dx, y - 1, z + dz),
                        class_2246.field_10445.method_9564(), 2);
                }
            }
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The roof at y+4 covers the full (2r+1)² square.
                    мир.method_8652(new class_2338(x + dx, y + 4, z + dz), доска, 2);
                    for (int h = 0; h < 4; h++) {
                        // Walls fill only the edge ring, at heights 0 to 3.
                        boolean край = Math.abs(dx) == r || Math.abs(dz) == r;
                        if (!край) continue;
                        // With windows, the middle two wall rows become glass everywhere except
                        // the four corner columns, where both |dx| and |dz| equal r.
                        boolean стекло = окна && (h == 1 || h == 2) && Math.abs(dx) != r || окна && (h == 1 || h == 2) && Math.abs(dz) != r;
                        мир.method_8652(new class_2338(x + dx, y + h, z + dz),
                            стекло ? class_2246.field_10033.method_9564() : доска, 2);
                    }
                }
            }
            // A door on the south side.
            class_2680 дверь = class_2246.field_10149.method_9564()
                .method_11657(class_2323.field_10938, class_2350.field_11035);
            // The door replaces the wall at the south centre, both halves, including any glass
            // there.
            мир.method_8652(new class_2338(x, y, z + r),
                дверь.method_11657(class_2323.field_10946, class_2756.field_12607), 2);
            мир.method_8652(new class_2338(x, y + 1, z + r),
                дверь.method_11657(class_2323.field_10946, class_2756.field_12609), 2);
            // The house Borya will know as his home.
            домБори = new HomeMemory.Home(x + 0.5, z + 0.5, y, y + 4,
                new float[] {x - r, x + r + 1, x + r + 1, x - r},
                new float[] {z - r, z - r, z + r + 1, z + r + 1},
                HomeGuess.HomeStage.ДОМ, 0.9, false, 0L, ты.method_5667());
            // The home record just built gives its footprint in block edges, from x−r to x+r+1 and
            // z−r to z+r+1, so it covers the whole house; its owner is the player's UUID.
            домикВ = new class_2338(x, y, z);
            return this;
        }

        /** Runs on Borya right after he appears. */
        public SceneBuilder потом(Consumer<BoryaEntity> что) {
            // Replaces any earlier action; see the field.
            потом = что;
            return this;
        }

        /** Borya gets an axe in his bag. */
        public SceneBuilder сТопором() {
            сТопором = true;
            return this;
        }

        /**
         * Every existing Borya in every level from method_3738 is removed first, so a placement
         * never leaves two.
         */
        private BoryaEntity новыйБоря() {
            for (class_3218 уровень : мир.method_8503().method_3738()) {
                for (BoryaEntity старый : уровень.method_18198(ModEntities.BORYA, кто -> true)) {
                    старый.method_31472();
                }
            }
            // When появиться returns null, every later step is skipped and null is returned.
            боря = FirstVisitData.появиться(ты);
            // The order matters: home, потом, axe, bed and follow come first, then the fixed
            // position and finally the hold. Because потом runs before the боряВ move, a scene
            // that sets both ends with Borya at боряВ.
            if (боря != null && домБори != null) боря.дом().поставить(домБори);
            if (боря != null && потом != null) потом.accept(боря);
            if (боря != null && сТопором) боря.bag().method_5447(0, new class_1799(class_1802.field_8406));
            if (боря != null && кроватьБори != null) боря.кровать().назначить(боря, кроватьБори);
            if (боря != null && заТобой) боря.flip("ходить за мной", true);
            if (боря != null && боряВ != null) боря.method_5859(боряВ.method_10263() + 0.5, боряВ.method_10264(), боряВ.method_10260() + 0.5);
            if (боря != null && держать) WalledInTask.держать(боря);
            return боря;
        }
    }

    /**
     * Resets everything before building, so a scene starts the same way however often it is
     * placed.
     */
    public static BoryaEntity поставить(class_3218 мир, class_3222 ты, CheckStep пункт) {
        SceneBuilder сцена = new SceneBuilder(мир, ты);
        MinecraftServer сервер = мир.method_8503();
        // The previous scene's pending actions are dropped and боряСцены is cleared before
        // anything else, so nothing queued earlier can fire on the new Borya.
        ЖДЁТ.clear();
        боряСцены = null;
        // Also called on server stop, through the hook registered below.
        ПроверкаСписок.вернуть();
        // The tick and stop hooks are registered on the first placement only.
        if (!ждётПодключено) {
            ждётПодключено = true;
            ServerTickEvents.END_SERVER_TICK.register(Check::тикЖдёт);
            ServerLifecycleEvents.SERVER_STOPPING.register(вышел -> ПроверкаСписок.вернуть());
        }
        сервер.method_30002().method_29199(97_000L);
        // BoryaProgress.часыСдвинули is told about the jump right after the time is set.
        BoryaProgress.часыСдвинули(сервер.method_30002());
        // Clear weather for the scene.
        сервер.method_30002().method_27910(24_000, 0, false, false);
        // The same two values are zeroed on the overworld and on мир, which may be the same level.
        сервер.method_30002().method_8519(0f);
        сервер.method_30002().method_8496(0f);
        мир.method_8519(0f);
        мир.method_8496(0f);
        // Players also get the no-rain state sent to them directly.
        погодаТебе(сервер, false);
        // The player starts fresh: game mode, empty inventory, full health and food.
        ты.method_7336(class_1934.field_9215);
        ты.method_31548().method_5448();
        ты.method_6033(ты.method_6063());
        ты.method_7344().method_7580(20);
        // Chops.забыть is keyed by the player's UUID.
        Chops.забыть(ты.method_5667());
        // Traces of earlier scenes are cleared.
        ПроверкаГолод.безПрудов(мир);
        BoryaHomeScenarios.clearTracks(мир);
        WoodTutorial.безСледов(мир);
        GroveTerrain.безСледов(мир);
        StoneScenes.безСледов(мир);
        IronTutorial.безСледов(мир);
        // The scene lambda runs here. It may move the player, so the cleanup box below is taken
        // after it.
        пункт.ставит().accept(сцена);
        // The player's method_5829 box is grown by 128 on every side; class_1588 and class_1542
        // entities inside it are removed.
        class_238 вокруг = ты.method_5829().method_1014(128);
        for (class_1588 злой : мир.method_18467(class_1588.class, вокруг)) злой.method_31472();
        for (class_1542 вещь : мир.method_18467(class_1542.class, вокруг)) вещь.method_31472();
        // Borya spawns only after the cleanup, so he is not caught by it.
        BoryaEntity боря = сцена.новыйБоря();
        // From here on, тикЖдёт tests pending actions against this Borya.
        боряСцены = боря;
        // Every scene except the four named in СПРОСЬБОЙ calls снаряжение().ужеПросил() on the new
        // Borya.
        if (боря != null && !СПРОСЬБОЙ.contains(пункт.имя())) боря.снаряжение().ужеПросил();
        if (боря != null) {
            // жребий and жребийНочи are both called with false on every placement.
            боря.шахта().сам().жребий(боря, false);
            боря.шахта().сам().жребийНочи(боря, false);
        }
        McFriend.LOGGER.info("ПРОВЕРКА | поставил «{}», ты {}, Боря {}",
            пункт.имя(), ты.method_24515().method_23854(),
            боря == null ? "не появился" : боря.method_24515().method_23854());
        return боря;
    }

    /** Scenes where Borya has not asked for his gear yet. */
    static final Set<String> СПРОСЬБОЙ = Set.of(
        "Драка: просит меч", "Драка: меч", "Не просит через стену", "Шахта: тоннель, просит меч");

    /** Sends the weather state to all players. */
    public static void погодаТебе(MinecraftServer сервер, boolean дождь) {
        // Sends three class_2668 messages to every player: the rain start or stop event, a rain
        // level of 1 or 0, and field_25653 with 0.
        class_3324 все = сервер.method_3760();
        все.method_14581(new class_2668(дождь ? class_2668.field_25646 : class_2668.field_25647, 0f));
        все.method_14581(new class_2668(class_2668.field_25652, дождь ? 1f : 0f));
        все.method_14581(new class_2668(class_2668.field_25653, 0f));
    }

    /** Places the saved scene of the circle again, or with дальше the next one. */
    public static void клавиша(MinecraftServer сервер, boolean дальше) {
        // Acts on the first player in the list only; with nobody online, the key does nothing.
        class_3222 ты = сервер.method_3760().method_14571().stream().findFirst().orElse(null);
        if (ты == null) return;
        class_3218 мир = сервер.method_30002();
        // Only in the check world.
        if (мир.method_8412() != ЗЕРНО) {
            ты.method_7353(class_2561.method_43470(
                "Это не мир проверки. Выйди в главное меню и нажми клавишу там.")
                .method_27692(class_124.field_1054), false);
            return;
        }
        // In the leave-check world, Borya having left does not block scenes; in any other check
        // world it does.
        boolean мусорный = мусорный(сервер);
        if (!мусорный && LeftWorldData.ушёл(мир)) {
            ты.method_7353(class_2561.method_43470(
                "Боря ушёл из этого мира навсегда: сцены его тут больше не ставят.")
                .method_27692(class_124.field_1054), false);
            return;
        }
        // The leave-check world has its own scenes and circle.
        List<CheckStep> сцены = мусорный ? BoryaBeta.УХОД : ПУНКТЫ;
        // Both the scene list and the circle switch for the leave-check world. Entries whose scene
        // name is not in the chosen list are dropped, as in круг.
        List<CircleEntry> круг = (мусорный ? СЕЙЧАС_УХОД : СЕЙЧАС).stream()
            .filter(в -> сцены.stream().anyMatch(х -> х.имя().equals(в.сцена()))).toList();
        if (круг.isEmpty()) {
            ты.method_7353(class_2561.method_43470(
                "Проверять клавишей пока нечего: в тест-листе нет сцен для неё.")
                .method_27692(class_124.field_1054), false);
            return;
        }
        // The place file sits in the world save folder, so each world keeps its own place.
        Path файл = сервер.method_27050(class_5218.field_24188).resolve("проверка.txt");
        // A missing or unreadable file gives an empty list, which место turns into 0, the first
        // entry.
        int номер = место(круг, прочитать(файл));
        // Shift moves one entry on and wraps: with 5 entries, place 4 becomes 0.
        if (дальше) номер = (номер + 1) % круг.size();
        // The place is saved before the scene is built, so the file already points at the new
        // entry while it is being placed.
        записать(файл, круг, номер);
        CircleEntry в = круг.get(номер);
        // Takes the first scene with this name in the list; orElseThrow cannot fire, because the
        // circle was filtered to names in that list.
        CheckStep пункт = сцены.stream().filter(х -> х.имя().equals(в.сцена())).findFirst().orElseThrow();
        // In the leave-check world, the left-for-good state is forgotten before each placement.
        if (мусорный) LeftWorldData.забытьДляПроверки(мир);
        поставить(мир, ты, пункт);
        // Shows the label, the scene name and its 1-based position, for example «(3 из 12)».
        ты.method_7353(class_2561.method_43470(
            "Пункт " + в.пункт() + ": " + пункт.имя() + " (" + (номер + 1) + " из " + круг.size() + ")")
            .method_27692(class_124.field_1065), false);
        ты.method_7353(class_2561.method_43470("Сделай: " + пункт.сделать()), false);
        ты.method_7353(class_2561.method_43470("Должно быть: " + пункт.должно()), false);
        ты.method_7353(class_2561.method_43470("Клавиша: ещё раз. Shift и клавиша: следующая.")
            .method_27692(class_124.field_1080), false);
    }

    /** True in the leave-check world, judged by its save folder name. */
    public static boolean мусорный(MinecraftServer сервер) {
        // Uses the last part of the normalised absolute save path; a root path has no file name
        // and gives false.
        Path папка = сервер.method_27050(
            class_5218.field_24188).toAbsolutePath().normalize().getFileName();
        return папка != null && МИР_УХОДА.equals(папка.toString());
    }

    /** The old numbered circle, for place files that hold only a number. */
    private static final List<String> КРУГ_ДО = старыйКруг();

    /**
     * Labels of the old numbered circle, 73 in all: Ш35–Ш39, П1–П9, 25 dotted labels, then Ш1–Ш34.
     * Index n in an old file maps to entry n.
     */
    private static List<String> старыйКруг() {
        List<String> к = new ArrayList<>();
        for (int i = 35; i <= 39; i++) к.add("Ш" + i);
        for (int i = 1; i <= 9; i++) к.add("П" + i);
        for (String п : "3.1 3.2 4.1 5.1 5.2 6.1 8.1 8.2 8.3 8.4 8.5 9.1 9.2 9.3 9.4 10.1 10.2 10.3 10.4 11.1 11.2 11.3 11.4 14.1 16.1".split(" ")) к.add(п);
        for (int i = 1; i <= 34; i++) к.add("Ш" + i);
        return List.copyOf(к);
    }

    /** Finds the saved place in the circle: by scene name, then by the saved order from the saved item on. */
    public static int место(List<CircleEntry> круг, List<String> файл) {
        String сцена = null, пункт = null;
        List<String> порядок = List.of();
        // An old-format file is a single line of digits.
        if (файл.size() == 1 && файл.get(0).trim().matches("\\d+")) {
            // An old number file: start from the first scene of the first chat.
            int n = Integer.parseInt(файл.get(0).trim());
            String было = n >= 0 && n < КРУГ_ДО.size() ? КРУГ_ДО.get(n) : "?";
            // The emptiness test guards the get(0) below.
            for (int i = 0; !СЕЙЧАС_ПЕРВЫЙ.isEmpty() && i < круг.size(); i++) {
                if (круг.get(i).сцена().equals(СЕЙЧАС_ПЕРВЫЙ.get(0).сцена())) {
                    McFriend.LOGGER.info("ПРОВЕРКА | старое место {} (было {}) — с первой сцены первого чата: {}",
                        n, было, круг.get(i).пункт());
                    return i;
                }
            }
            return 0;
        }
        // Reads the three prefixed lines in any order; a later duplicate overrides an earlier one,
        // and other lines are ignored.
        for (String с : файл) {
            // The prefixes «сцена: » and «пункт: » are 7 characters long, and «круг: » is 6.
            if (с.startsWith("сцена: ")) сцена = с.substring(7).trim();
            else if (с.startsWith("пункт: ")) пункт = с.substring(7).trim();
            else if (с.startsWith("круг: ")) порядок = List.of(с.substring(6).trim().split(";"));
        }
        // First choice: the saved scene name, wherever it now sits in the circle.
        for (int i = 0; сцена != null && i < круг.size(); i++) {
            if (круг.get(i).сцена().equals(сцена)) return i;
        }
        // The saved scene is gone: the next saved item that is still in the circle.
        int откуда = пункт == null ? -1 : порядок.indexOf(пункт);
        // Walks the saved order from the saved item, wrapping round. With order [П8, П9, ИД.1,
        // П10] and ИД.1 gone from the circle, step 0 misses and step 1 finds П10, the next entry.
        // Step 0 also catches an item whose label stayed the same while its scene name changed.
        for (int шаг = 0; откуда >= 0 && шаг < порядок.size(); шаг++) {
            String п = порядок.get((откуда + шаг) % порядок.size());
            for (int i = 0; i < круг.size(); i++) if (круг.get(i).пункт().equals(п)) return i;
        }
        // Nothing from the saved order is left, so the first entry is used.
        return 0;
    }

    private static List<String> прочитать(Path файл) {
        try {
            // A file that does not exist reads as empty, the same as one that fails to read.
            return Files.exists(файл) ? Files.readAllLines(файл, StandardCharsets.UTF_8) : List.of();
        } catch (IOException беда) {
            return List.of();
        }
    }

    private static void записать(Path файл, List<CircleEntry> круг, int номер) {
        StringBuilder порядок = new StringBuilder();
        // Labels are joined by ';', for example «П8;П9;ИД.1», and место splits on the same
        // character.
        for (CircleEntry в : круг) порядок.append(порядок.length() == 0 ? "" : ";").append(в.пункт());
        try {
            // The whole file is rewritten each time, with the current scene, its label and the
            // full circle order.
            Files.writeString(файл,
                "сцена: " + круг.get(номер).сцена()
                    + "\nпункт: " + круг.get(номер).пункт()
                    + "\nкруг: " + порядок + "\n", StandardCharsets.UTF_8);
        } catch (IOException беда) {
            // A failed write is only logged, so the next press reads whatever the file held
            // before.
            McFriend.LOGGER.warn("ПРОВЕРКА | не записал место в круге: {}", беда.toString());
        }
    }
}
