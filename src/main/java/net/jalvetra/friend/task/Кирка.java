/*
 * Holds one companion's pickaxe and mining state: the vein he is working (Жила), the ore he has
 * dug and given away, the ore he left alone and why, the floor cells his own mining knocked out,
 * the grief after the mistress's pickaxe breaks and the wake-up marks Sleep leaves after a night in
 * a mine for AfterSleepTask. Each BoryaEntity owns one instance, reached through кирка(), ticked
 * and saved with it. The static half is shared geometry and skill: the pickaxe stage from the mine
 * skills, whether he may and can mine a block, where to stand, build or dig to reach ore, and what
 * to do with a vein instead of showing it. подключить hooks the player's block breaks, which is
 * how he learns to mine by watching you.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.MineWindowOpenPayload;
import net.jalvetra.friend.skills.OpenSkills;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1301;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Кирка Бори: жила, которую он добывает, своя руда, брошенная руда, грусть о кирке хозяйки,
 * сон в шахте; и общие правила — умеет ли он копать, чем, откуда достать руду.
 */
public final class Кирка {

    /** Досягаемость руки в блоках — как у {@link Добывает#РУКА}. */
    static final double РУКА = Добывает.РУКА;
    /** Руду ближе этого бьёт, не ища места поближе. */
    static final double БЛИЗКО = 2.5;
    /** Ближе стольких клеток к лаве не встаёт. */
    static final int ЛАВА_БЛИЖЕ = 3;
    /** Как далеко от себя (или от {@link #самОт}) ищет руду. */
    static final int ИСКАТЬ = 12;
    /** Новую руду ищет не чаще раза в столько тиков. */
    static final int ИСКАТЬ_КАЖДЫЕ = 20;
    /** Без тебя дальше этого жилу не берёт и не докапывает. */
    static final double ТЫ_ДАЛЬШЕ = 24.0;
    /** Докапывает прежнюю жилу, только если она не дальше этого. */
    static final double ДОКОПАТЬ = 16.0;
    /** Сколько тиков не трогает недостижимую руду и жилу, брошенную в своей шахте. */
    static final long ПОМНИТ = 6000;
    /** Сколько тиков не трогает жилу, брошенную рядом с тобой. */
    static final long БРОШЕНА = 1200;
    /** Отложенную руду — недолго. */
    static final long ОТЛОЖИТЬ = 1200;
    /** Сколько тиков показанная тебе руда остаётся твоей: её он сам не берёт. */
    static final long ПОКАЗ_ТВОЯ = 2400;
    /** Учится копать, пробыв с тобой в шахте столько тиков… */
    static final long ВМЕСТЕ_УЧИТЬСЯ = 3600;
    /** …и посмотрев, как ты копаешь столько разных руд. */
    static final int РУД_УЧИТЬСЯ = 2;
    /** Видит, как ты копаешь, не дальше этого. */
    static final double ВИДИТ_ТЕБЯ = 16.0;

    /** Read once at class load: under a game test the pickaxe stage does not gate his tools. */
    private static final boolean СТЕНД = System.getProperty("fabric-api.gametest") != null;

    /**
     * Pickaxe items from the lowest stage up; the stage a block needs is the first one that can
     * harvest it, and anything none of them takes needs stage 5.
     */
    private static final class_1792[] КИРКИ = {
            class_1802.field_8647, class_1802.field_8387, class_1802.field_8403, class_1802.field_8377};

    /** Что Боря делает с жилой вместо того, чтобы показать её тебе. */
    public enum Decision {
        /** Добудет сам. */
        ДОБУДЕТ,
        /** Промолчит: жила его, он её бросил или копает сам. */
        МОЛЧА,
        /** У жилы видна лава — не трогает и говорит. */
        ЛАВА_У,
        /** У жилы лава за камнем — не трогает и говорит. */
        ЛАВА_ЗА
    }

    /** Жила, которую он добывает: её блоки, какая руда, сколько взял. */
    public static final class Жила {
        /** Блоки жилы на момент, когда он её взял. */
        public final Set<class_2338> блоки;
        public final Cave.OreKind какая;
        /** Состояние первого блока — по нему выбирается кирка. */
        private final class_2680 руда;
        /** Сколько блоков выбил. */
        public int добыто;
        /** Сколько тиков её добывает. */
        public int тиков;
        /** Сколько тиков подряд тебя нет рядом. */
        public int безТебя;

        Жила(Set<class_2338> блоки, Cave.OreKind какая, class_2680 руда) {
            this.блоки = блоки;
            this.какая = какая;
            this.руда = руда;
        }

        public class_2680 руда() {
            return руда;
        }
    }

    /** Почему руду пропускает и до какого тика. */
    private record Пропуск(String почему, long до) {}

    // === грусть, поломка, сон, окно шахты ===

    /** До какого тика грустит о кирке хозяйки; -1 — не грустит. */
    long грустьДо = -1;
    /** Тик последней поломки кирки в руке; -1 — не ломалась. */
    long сломаласьВ = -1;
    /** Несёт тебе кровать после сна в шахте. */
    boolean несётКровать;
    /** Когда проснулся после сна в шахте; -1 — не было. */
    long проснулсяВ = -1;
    /** Кровать, на которой спал в шахте. */
    class_2338 кроватьПослеСна;
    /** Проснулся — а ты рядом. */
    boolean тыБылТут;
    /** Научился копать, а окно шахты ещё не открылось. */
    boolean окноЖдёт;
    /** Про трещащую кирку хозяйки уже сказал. */
    boolean трещалаСказал;

    // === руда ===

    /** Вещь, которую держит в левой руке для показа. */
    class_1792 показано;
    /** Когда ты попросил руду; -1 — не просил. */
    long рудуТебеВ = -1;
    /** Кто попросил руду. */
    UUID рудуТебеКому;
    /** Откуда смотрит руду сам, в своей шахте; null — копает при тебе. */
    class_2338 самОт;
    /** Жила, которую он сейчас добывает. */
    Жила жила;
    /** Клетки пола своего хода, которые выбил, добывая руду. */
    final Set<class_2338> полВыбит = new LinkedHashSet<>();
    /**
     * Set only around the tool choice for a block the mistress's pickaxe cannot take, so that
     * another pickaxe may be picked for that block alone.
     */
    boolean другойКиркой;

    /** Сколько руды каждого вида он добыл сам и ещё не отдал. */
    private final Map<class_1792, Integer> добыто = new LinkedHashMap<>();
    /** Руда, которую пока не трогает, по упакованной позиции. */
    private final Map<Long, Пропуск> пропуск = new HashMap<>();
    /** Места, откуда до руды не вышло, и до какого тика они плохие. */
    private final Map<Long, Long> плохиеМеста = new HashMap<>();
    /** Руда, показанная тебе, и до какого тика она твоя. */
    private final Map<Long, Long> показаноТебе = new HashMap<>();
    /** Руда у лавы, про которую ещё надо сказать. */
    private class_2338 лаваСказать;
    /** Последний найденный {@link #найти} блок и когда искал. */
    private class_2338 найдено;
    private long искалВ = Long.MIN_VALUE / 2;
    private boolean искалСам;
    /** Тик мира, известный последним; по нему живут пропуски и плохие места. */
    private long часы;
    /** В прошлый тик держал в руке кирку хозяйки. */
    private boolean хозяйкинаВРуке;

    // ====================================================================== навык ===

    /** Подписка на поломку блоков игроком: глядя, как ты копаешь руду, Боря учится. */
    public static void подключить() {
        PlayerBlockBreakEvents.AFTER.register((level, ты, где, что, блок) -> {
            // Only server worlds and players who are not spectators count.
            if (!(level instanceof class_3218 мир) || ты.method_7325()) return;
            Cave.OreKind какая = Cave.руда(что);
            if (какая == null) return;
            for (BoryaEntity боря : мир.method_18467(BoryaEntity.class,
                    ты.method_5829().method_1014(ВИДИТ_ТЕБЯ))) {
                боря.кирка().тыВыкопал(мир, боря, ты, где, какая);
            }
        });
    }

    /** Ты выкопал руду рядом с ним. */
    private void тыВыкопал(class_3218 мир, BoryaEntity who, class_1657 ты, class_2338 где,
                           Cave.OreKind какая) {
        // Ore shown to you and now taken by you is no longer kept back from him.
        показаноТебе.keySet().removeIf(п ->
                class_2338.method_10092(п).method_10262(где) <= Cave.ЖИЛА * Cave.ЖИЛА);
        // While he cannot dig yet, each new kind you dig together in the mine is remembered.
        if (!умеет() && OpenSkills.шахта() && вместе(мир, who, ты)
                && MineProgress.плюсРуда(какая.метка)) {
            McFriend.LOGGER.info("Боря: учёба кирке — смотрел, как ты копаешь {}: руды {}, вместе {} мин",
                    какая.метка, MineProgress.рудыУчёбы(), MineProgress.вместеВШахте() / 1200L);
        }
    }

    /** Ступень кирки по скилам шахты: наибольший открытый к{n} (1..5), 0 — ни одного. */
    public static int ступеньКирки() {
        // The search runs from 5 down, so the highest open stage wins even if a lower one is
        // missing.
        for (int ст = 5; ст >= 1; ст--) {
            if (MineProgress.взят("к" + ст)) return ст;
        }
        return 0;
    }

    /** Кирки по ступени ограничены, как в игре; на стенде — любые. */
    public static boolean какВИгре() {
        return !СТЕНД;
    }

    /** Умеет ли он копать: стартовая кирка шахты открыта. */
    public static boolean умеет() {
        return MineProgress.взят(MineProgress.КИРКА);
    }

    /** Пора учиться: ветка шахты открыта, а он ещё не умеет, но насмотрелся, как ты копаешь. */
    public static boolean пораУчиться() {
        return !умеет() && OpenSkills.шахта()
                && MineProgress.вместеВШахте() >= ВМЕСТЕ_УЧИТЬСЯ
                && MineProgress.рудыУчёбы().size() >= РУД_УЧИТЬСЯ;
    }

    /** Ближайший живой игрок не дальше {@code радиус}, кроме наблюдателей. */
    static class_1657 ты(class_3218 мир, BoryaEntity who, double радиус) {
        return мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), радиус,
                пл -> class_1301.field_6155.test(пл) && пл.method_5805());
    }

    /** Вы вместе в шахте: ты рядом, он тебя видит, и оба под землёй. */
    static boolean вместе(class_3218 мир, BoryaEntity who, class_1657 ты) {
        return ты != null && who.method_5739(ты) <= ВИДИТ_ТЕБЯ && who.method_6057(ты)
                && Where.вШахте(мир, who.method_24515()) && Where.вШахте(мир, ты.method_24515());
    }

    /** Какая ступень кирки нужна на этот блок: 1 — деревянная, … 5 — никакая из обычных. */
    private static int нужнаСтупень(class_2680 state) {
        for (int i = 0; i < КИРКИ.length; i++) {
            if (new class_1799(КИРКИ[i]).method_7951(state)) return i + 1;
        }
        return 5;
    }

    /** Позволяет ли навык кирки добыть этот блок. */
    static boolean поНавыку(class_2680 state) {
        return !какВИгре() || нужнаСтупень(state) <= ступеньКирки();
    }

    /** Название кирки, которая нужна на этот блок. */
    static String какаяНужна(class_2680 state) {
        return switch (нужнаСтупень(state)) {
            case 1 -> ToolPlanner.ToolKind.КИРКА.имя;
            case 2 -> ToolPlanner.ToolKind.КИРКА.имяКаменной;
            case 3 -> ToolPlanner.ToolKind.КИРКА.имяЖелезной;
            case 4 -> "алмазная кирка";
            default -> "незеритовая кирка";
        };
    }

    /** Есть ли у него кирка, которой можно и разрешено добыть этот блок. */
    static boolean естьЧем(BoryaEntity who, class_2680 state) {
        if (годится(who.method_6047(), state) || годится(who.method_6079(), state)) return true;
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            if (годится(мешок.method_5438(i), state)) return true;
        }
        return false;
    }

    private static boolean годится(class_1799 s, class_2680 state) {
        // A hidden mistress's pickaxe and pickaxes above his stage do not count.
        return !s.method_7960() && s.method_31573(class_3489.field_42614) && s.method_7951(state)
                && ToolInventory.поСилам(s) && !КиркаХозяйки.спрятана(s);
    }

    /** Была бы нужная кирка — взял бы: умеет и навыка хватает, а кирки такой нет. */
    static boolean былаБы(BoryaEntity who, class_2680 state) {
        return умеет() && поНавыку(state) && !естьЧем(who, state);
    }

    /** Кирка хозяйки у него — в руке или в мешке — и не спрятана. */
    private static class_1799 хозяйкина(BoryaEntity who) {
        if (КиркаХозяйки.она(who.method_6047()) && !КиркаХозяйки.спрятана(who.method_6047())) {
            return who.method_6047();
        }
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (КиркаХозяйки.она(s) && !КиркаХозяйки.спрятана(s)) return s;
        }
        return null;
    }

    /** Пока кирка хозяйки при нём, другими кирками он не копает. */
    public static boolean хозяйкинаВДеле(BoryaEntity боря) {
        return !боря.кирка().другойКиркой && хозяйкина(боря) != null;
    }

    /** Кирка хозяйки при нём, но этот блок ей не взять. */
    static boolean хозяйкинаНеБерёт(BoryaEntity who, class_2680 state) {
        class_1799 s = хозяйкина(who);
        return s != null && !s.method_7951(state);
    }

    // ===================================================================== тик ===

    /** Каждый тик: окно шахты, лава; раз в секунду — учёба, что забыть, своя руда. */
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        часы = мир.method_8510();
        // Read every tick, so сломалась knows whether the item that just broke was hers.
        хозяйкинаВРуке = КиркаХозяйки.она(who.method_6047());
        if (окноЖдёт) окно(мир, who);
        if (лаваСказать != null) {
            // Said only when he mines beside you; on his own he just leaves the ore.
            if (!сам()) {
                Decision какая = лава(мир, who, Set.of(лаваСказать));
                who.подЗемлёй().лаваПоказ(мир, who, лаваСказать,
                        какая != null ? какая : Decision.ЛАВА_ЗА);
            }
            лаваСказать = null;
        }
        if (who.field_6012 % 20 != 0) return;
        // Time together in the mine counts only while he still has to learn.
        if (!умеет() && OpenSkills.шахта() && вместе(мир, who, ты(мир, who, ВИДИТ_ТЕБЯ))) {
            MineProgress.плюсВместе(20);
        }
        пропуск.values().removeIf(п -> часы >= п.до());
        плохиеМеста.values().removeIf(до -> часы >= до);
        показаноТебе.values().removeIf(до -> часы >= до);
        // His own ore can never be more than he carries: smelted or dropped ore is forgotten.
        Map<class_1792, Integer> есть = рудноеУНего(who);
        добыто.replaceAll((что, n) -> Math.min(n, есть.getOrDefault(что, 0)));
        добыто.values().removeIf(n -> n <= 0);
    }

    /** Окно шахты, которое не открылось после учёбы, — как только его можно послать. */
    private void окно(class_3218 мир, BoryaEntity who) {
        class_1657 ты = ты(мир, who, 64.0);
        if (ты instanceof class_3222 игрок
                && ServerPlayNetworking.canSend(игрок, MineWindowOpenPayload.TYPE)) {
            окноЖдёт = false;
            LearnMiningTask.послатьОкно(игрок);
        }
    }

    /** Сломалась вещь в руке: кирка — запомнить когда; кирка хозяйки — погрустить. */
    public void сломалась(BoryaEntity who, class_1792 что) {
        if (!((Object) что instanceof class_1810)) return;
        long сейчас = who.method_37908().method_8510();
        сломаласьВ = сейчас;
        // The mistress's pickaxe is a wooden one; it was hers if she was in the hand a tick ago.
        if (хозяйкинаВРуке && что == class_1802.field_8647) {
            хозяйкинаВРуке = false;
            грустьДо = сейчас + PickaxeGriefTask.НЕ_МЕНЬШЕ;
            трещалаСказал = false;
            McFriend.LOGGER.info("Боря: кирка хозяйки сломалась");
        } else {
            McFriend.LOGGER.info("Боря: кирка сломалась — {}", что);
        }
    }

    // ============================================================ своя руда ===

    /** Рудное в мешке: вещь и сколько штук. */
    static Map<class_1792, Integer> рудноеУНего(BoryaEntity who) {
        Map<class_1792, Integer> есть = new LinkedHashMap<>();
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (!s.method_7960() && Cave.рудное(s)) есть.merge(s.method_7909(), s.method_7947(), Integer::sum);
        }
        return есть;
    }

    /** Своя руда: что добыл сам и ещё не отдал, но не больше, чем в мешке. */
    public Map<class_1792, Integer> своя(BoryaEntity who) {
        Map<class_1792, Integer> своя = new LinkedHashMap<>();
        for (var е : рудноеУНего(who).entrySet()) {
            int моё = Math.min(е.getValue(), добыто.getOrDefault(е.getKey(), 0));
            if (моё > 0) своя.put(е.getKey(), моё);
        }
        return своя;
    }

    /** Добыл сам. */
    void добыл(class_1792 что, int сколько) {
        добыто.merge(что, сколько, Integer::sum);
    }

    /** Отдал или убрал в сундук. */
    void отдал(class_1792 что, int сколько) {
        int стало = добыто.getOrDefault(что, 0) - сколько;
        if (стало > 0) добыто.put(что, стало);
        else добыто.remove(что);
    }

    /** Кто попросил руду, если он ещё здесь. */
    class_1657 рудуТебе(BoryaEntity who) {
        if (рудуТебеКому == null) return null;
        class_1657 ты = who.method_37908().method_18470(рудуТебеКому);
        return ты != null && ты.method_5805() && !ты.method_7325() ? ты : null;
    }

    /** Показал тебе руду: она твоя, сам её пока не берёт. */
    void показал(BoryaEntity who, class_2338 где, Cave.OreKind какая) {
        if (где == null) return;
        показаноТебе.put(где.method_10063(), who.method_37908().method_8510() + ПОКАЗ_ТВОЯ);
        McFriend.LOGGER.info("Боря: кирка — показал тебе {} в {}: её не трогаю",
                какая == null ? "руду" : какая.метка, где.method_23854());
    }

    private boolean показанаТебе(class_2338 где) {
        for (var е : показаноТебе.entrySet()) {
            if (часы < е.getValue()
                    && class_2338.method_10092(е.getKey()).method_10262(где) <= Cave.ЖИЛА * Cave.ЖИЛА) {
                return true;
            }
        }
        return false;
    }

    // ================================================================= жила ===

    /** Этот блок — его жила (или рядом с ней). */
    boolean мояЖила(class_2338 где) {
        return жила != null && жила.блоки.stream()
                .anyMatch(б -> б.method_10262(где) <= Cave.ЖИЛА * Cave.ЖИЛА);
    }

    /** Копает сам, в своей шахте. */
    boolean сам() {
        return самОт != null;
    }

    /** Та ли это руда. */
    static boolean рудаЛи(class_3218 мир, class_2338 где, Cave.OreKind какая) {
        return какая != null && Cave.руда(мир.method_8320(где)) == какая;
    }

    /**
     * Блок руды, с которого начать новую жилу, — или null. Ищет вокруг себя (при тебе) или вокруг
     * {@link #самОт}; руду видит, навыка и кирки хватает, её не бросал и не показывал тебе.
     */
    class_2338 найти(class_3218 мир, BoryaEntity who) {
        часы = мир.method_8510();
        // Between searches the last find is only rechecked, so claims can ask every tick.
        if (часы - искалВ < ИСКАТЬ_КАЖДЫЕ && искалСам == сам()) {
            return найдено != null && годна(мир, who, найдено, ты(мир, who, ТЫ_ДАЛЬШЕ)) ? найдено : null;
        }
        искалВ = часы;
        искалСам = сам();
        найдено = null;
        if (!умеет() || !who.естьКирка()) return null;
        class_1657 ты = ты(мир, who, ТЫ_ДАЛЬШЕ);
        // Beside you he mines only while you are near; on his own he needs no one.
        if (!сам() && ты == null) return null;
        class_2338 от = сам() ? самОт : who.method_24515();
        class_243 глаза = who.method_33571();

        // Cheap checks over the sphere first, then the costly sight and lava checks nearest first.
        List<class_2338> руда = new ArrayList<>();
        for (class_2338 п : class_2338.method_10097(от.method_10069(-ИСКАТЬ, -ИСКАТЬ, -ИСКАТЬ),
                от.method_10069(ИСКАТЬ, ИСКАТЬ, ИСКАТЬ))) {
            if (п.method_10262(от) > ИСКАТЬ * ИСКАТЬ) continue;
            class_2680 s = мир.method_8320(п);
            if (Cave.руда(s) == null || пропущен(п) || !поНавыку(s) || !естьЧем(who, s)) continue;
            руда.add(п.method_10062());
        }
        руда.sort(java.util.Comparator.comparingDouble(п -> class_243.method_24953(п).method_1025(глаза)));
        for (class_2338 п : руда) {
            if (!годна(мир, who, п, ты)) continue;
            Cave.OreKind какая = Cave.руда(мир.method_8320(п));
            Set<class_2338> блоки = Cave.жила(мир, п, какая);
            Decision лава = лава(мир, who, блоки);
            if (лава != null) {
                // Ore at lava is left alone; beside you he says so at once.
                for (class_2338 б : блоки) пропустить(б, "у лавы", ПОМНИТ);
                if (!сам()) who.подЗемлёй().лаваПоказ(мир, who, п, лава);
                continue;
            }
            найдено = п;
            return п;
        }
        return null;
    }

    /** Годится ли блок начать жилу: руда, видна ему, не твоя и не под тобой. */
    private boolean годна(class_3218 мир, BoryaEntity who, class_2338 п, class_1657 ты) {
        class_2680 s = мир.method_8320(п);
        return Cave.руда(s) != null && !пропущен(п) && поНавыку(s) && естьЧем(who, s)
                && !показанаТебе(п)
                && !who.подЗемлёй().тыЛомалЖилу(п)
                && !подТобой(ты, п)
                && Cave.видит(мир, who, п);
    }

    /** Взять жилу, начиная с этого блока. */
    boolean начать(class_3218 мир, BoryaEntity who, class_2338 начало) {
        часы = мир.method_8510();
        class_2680 s = мир.method_8320(начало);
        Cave.OreKind какая = Cave.руда(s);
        if (какая == null) return false;
        жила = new Жила(Cave.жила(мир, начало, какая), какая, s);
        найдено = null;
        McFriend.LOGGER.info("Боря: добыча — беру жилу: {} в {}, блоков {}{}", какая.метка,
                начало.method_23854(), жила.блоки.size(),
                сам() ? ", сам от " + самОт.method_23854() : "");
        return true;
    }

    /** Следующий блок жилы: открытые раньше закрытых, ближние раньше дальних. */
    class_2338 следующий(class_3218 мир, BoryaEntity who, class_2338 цель) {
        if (жила == null) return null;
        часы = мир.method_8510();
        class_243 глаза = who.method_33571();
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        for (class_2338 б : жила.блоки) {
            if (!рудаЛи(мир, б, жила.какая) || пропущен(б)) continue;
            double д = class_243.method_24953(б).method_1025(глаза);
            // A closed block must be dug out first, so it waits behind any open one within 8.
            if (!открыт(мир, б)) д += 64;
            // Staying next to the previous target keeps the work in order along the vein.
            if (цель != null && б.method_10262(цель) <= 2) д -= 1;
            if (д < ближе) {
                ближе = д;
                лучший = б;
            }
        }
        return лучший;
    }

    /** Сколько блоков жилы ещё осталось. */
    int осталось(class_3218 мир) {
        if (жила == null) return 0;
        int n = 0;
        for (class_2338 б : жила.блоки) if (рудаЛи(мир, б, жила.какая)) n++;
        return n;
    }

    /** Можно ли докопать прежнюю жилу: в ней есть руда, кирка есть, ты её не ломал, и она близко. */
    boolean докопать(class_3218 мир, BoryaEntity who) {
        if (жила == null || !умеет() || !естьЧем(who, жила.руда())) return false;
        if (!сам() && ты(мир, who, ТЫ_ДАЛЬШЕ) == null) return false;
        часы = мир.method_8510();
        class_2338 от = сам() ? самОт : who.method_24515();
        boolean есть = false;
        for (class_2338 б : жила.блоки) {
            if (who.подЗемлёй().тыЛомалЖилу(б)) return false;
            if (рудаЛи(мир, б, жила.какая) && !пропущен(б) && б.method_10262(от) <= ДОКОПАТЬ * ДОКОПАТЬ) {
                есть = true;
            }
        }
        return есть;
    }

    /** Жила кончилась. */
    void докопал(class_3218 мир) {
        if (жила != null) {
            McFriend.LOGGER.info("Боря: добыча — с жилой всё: {}, взял {} из {}", жила.какая.метка,
                    жила.добыто, жила.блоки.size());
        }
        жила = null;
        найдено = null;
    }

    /**
     * Бросить жилу: что от неё осталось, он пока не трогает — в своей шахте дольше, при тебе
     * недолго.
     */
    void бросить(class_3218 мир, String почему) {
        if (жила == null) return;
        часы = мир.method_8510();
        int осталось = 0;
        for (class_2338 б : жила.блоки) {
            if (!рудаЛи(мир, б, жила.какая)) continue;
            пропустить(б, почему, сам() ? ПОМНИТ : БРОШЕНА);
            осталось++;
        }
        McFriend.LOGGER.info("Боря: добыча — бросаю жилу {} ({}): взял {}, осталось {}{}",
                жила.какая.метка, почему, жила.добыто, осталось,
                сам() ? ", ухожу от " + самОт.method_23854() : "");
        жила = null;
        найдено = null;
    }

    /** Этот блок не достать — пока не трогать. */
    void недостать(class_3218 мир, class_2338 где) {
        часы = мир.method_8510();
        пропустить(где, "не достать", ПОМНИТ);
    }

    /** Отложить блок: ни встать, ни построить к нему. */
    void отложить(class_2338 где) {
        пропустить(где, "отложена", ОТЛОЖИТЬ);
    }

    /** Встать возле руды можно только у лавы — не брать, а сказать тебе. */
    void уЛавы(class_3218 мир, class_2338 где) {
        часы = мир.method_8510();
        пропустить(где, "у лавы", ПОМНИТ);
        лаваСказать = где.method_10062();
    }

    /** С этого места руду не достать — больше туда не встаёт. */
    void плохоеМесто(class_2338 где) {
        плохиеМеста.put(где.method_10063(), часы + ПОМНИТ);
    }

    private boolean плохое(class_2338 где) {
        Long до = плохиеМеста.get(где.method_10063());
        return до != null && часы < до;
    }

    private void пропустить(class_2338 где, String почему, long тиков) {
        пропуск.put(где.method_10063(), new Пропуск(почему, часы + тиков));
    }

    private boolean пропущен(class_2338 где) {
        Пропуск п = пропуск.get(где.method_10063());
        return п != null && часы < п.до();
    }

    /** Сколько в жиле осталось: всего, открытых и из них у лавы или воды. */
    static int[] осталосьОткрыто(class_3218 мир, BoryaEntity who, Жила жила) {
        int[] счёт = new int[3];
        for (class_2338 б : жила.блоки) {
            if (!рудаЛи(мир, б, жила.какая)) continue;
            счёт[0]++;
            if (!открыт(мир, б)) continue;
            счёт[1]++;
            if (уЖидкости(мир, б)) счёт[2]++;
        }
        return счёт;
    }

    /** Хоть одна грань блока открыта воздуху или жидкости. */
    static boolean открыт(class_3218 мир, class_2338 где) {
        for (class_2350 d : class_2350.values()) {
            class_2338 п = где.method_10093(d);
            class_2680 s = мир.method_8320(п);
            if (s.method_26220(мир, п).method_1110() || !s.method_26227().method_15769()) return true;
        }
        return false;
    }

    /** Почему блок жилы остался невыбитым — для журнала. */
    static String почемуОстался(class_3218 мир, BoryaEntity who, class_2338 где) {
        Кирка к = who.кирка();
        Пропуск п = к.пропуск.get(где.method_10063());
        if (п != null && к.часы < п.до()) return п.почему();
        if (лаваБлиже(мир, где, ЛАВА_БЛИЖЕ)) return "у лавы";
        if (уЖидкости(мир, где)) return "у воды";
        if (!Cave.видит(мир, who, где)) return "не видно";
        if (!дотянется(мир, who, who.method_33571(), где)) return "не дотянуться";
        return "не успел";
    }

    // ============================================================ как достать ===

    /** Клетка, с которой он сейчас считает путь. */
    static class_2338 гдеСтоит(class_3218 мир, BoryaEntity who) {
        return who.гдеСтоит();
    }

    /** Где будут глаза, если встать в эту клетку. */
    static class_243 глазаВ(BoryaEntity who, class_2338 где) {
        return new class_243(где.method_10263() + 0.5,
                Terrain.footHeight(who.method_37908(), где) + who.method_5751(),
                где.method_10260() + 0.5);
    }

    /** Достанет ли рукой ({@link #РУКА}) из этих глаз, и видно ли блок. */
    static boolean дотянется(class_3218 мир, BoryaEntity who, class_243 глаза, class_2338 где) {
        return дотянется(мир, who, глаза, где, РУКА);
    }

    static boolean дотянется(class_3218 мир, BoryaEntity who, class_243 глаза, class_2338 где,
                             double рука) {
        // Reach is measured from the eyes to the nearest point of the block.
        if (new class_238(где).method_49271(глаза) > рука * рука) return false;
        return видно(мир, who, глаза, где);
    }

    /** Луч из глаз к серединам рёбер блока: хоть один доходит до него самого. */
    private static boolean видно(class_3218 мир, BoryaEntity who, class_243 глаза, class_2338 где) {
        double[] доли = {0.05, 0.5, 0.95};
        for (double x : доли) for (double y : доли) for (double z : доли) {
            // Edge midpoints only: exactly two of the three fractions lie at an edge.
            if ((x == 0.5 ? 0 : 1) + (y == 0.5 ? 0 : 1) + (z == 0.5 ? 0 : 1) != 2) continue;
            class_243 точка = new class_243(где.method_10263() + x, где.method_10264() + y,
                    где.method_10260() + z);
            class_3965 луч = мир.method_17742(new class_3959(глаза, точка,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, who));
            if (луч.method_17783() == class_239.class_240.field_1333 || луч.method_17777().equals(где)) {
                return true;
            }
        }
        return false;
    }

    /** Встав туда, окажется ли руда ближе {@link #БЛИЗКО}. */
    static boolean близко(BoryaEntity who, class_2338 место, class_2338 где) {
        return new class_238(где).method_49271(глазаВ(who, место)) <= БЛИЗКО * БЛИЗКО;
    }

    /** Место, откуда руда видна и достаётся рукой, не у лавы, — ближнее к нему и к руде. */
    static class_2338 гдеВстать(class_3218 мир, BoryaEntity who, class_2338 где) {
        return место(мир, who, где, true, false);
    }

    /** Место, откуда руда достаётся рукой, но не видна: помехи он выкопает. */
    static class_2338 гдеВстатьБезЛуча(class_3218 мир, BoryaEntity who, class_2338 где) {
        return место(мир, who, где, false, false);
    }

    /** Места, откуда руду достать, есть — но только ближе {@link #ЛАВА_БЛИЖЕ} к лаве. */
    static boolean местоУЛавы(class_3218 мир, BoryaEntity who, class_2338 где) {
        return место(мир, who, где, true, true) != null;
    }

    /**
     * Перебирает клетки 9×9 вокруг руды, от 5 ниже до 2 выше: стоять можно, сухо, не плохое место,
     * руда в досягаемости (и видна, если {@code луч}); лава рядом — только если {@code уЛавы}.
     */
    private static class_2338 место(class_3218 мир, BoryaEntity who, class_2338 где, boolean луч,
                                    boolean уЛавы) {
        Кирка к = who.кирка();
        List<class_2338> лава = лава(мир, где.method_10069(-4 - ЛАВА_БЛИЖЕ, -5 - ЛАВА_БЛИЖЕ, -4 - ЛАВА_БЛИЖЕ),
                где.method_10069(4 + ЛАВА_БЛИЖЕ, 2 + ЛАВА_БЛИЖЕ, 4 + ЛАВА_БЛИЖЕ));
        double рост = who.method_17682();
        class_243 я = who.method_19538();
        class_238 руда = new class_238(где);
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        for (class_2338 м : class_2338.method_10097(где.method_10069(-4, -5, -4), где.method_10069(4, 2, 4))) {
            if (м.equals(где) || !мир.method_22340(м) || к.плохое(м)) continue;
            if (Terrain.wet(мир, м) || !Terrain.standable(мир, м, рост)) continue;
            // Standing on the ore itself is fine only while there is support under it.
            if (м.method_10074().equals(где) && !можноПодСобой(мир, где)) continue;
            class_243 глаза = глазаВ(who, м);
            double доРуды = руда.method_49271(глаза);
            if (доРуды > РУКА * РУКА) continue;
            if (луч && !видно(мир, who, глаза, где)) continue;
            if (лаваБлиже(лава, м, ЛАВА_БЛИЖЕ) != уЛавы) continue;
            // Near to him and near to the ore both count, so a spot right beside the ore wins
            // over one just as near to him but at the edge of reach.
            double д = Math.sqrt(я.method_1025(class_243.method_24955(м))) + Math.sqrt(доРуды);
            if (д < лучше) {
                лучше = д;
                лучшее = м.method_10062();
            }
        }
        return лучшее;
    }

    /**
     * Место в воздухе, куда можно достроиться: тело там помещается, опоры нет, под ним можно
     * поставить блок, а до земли не больше трёх клеток; руда оттуда видна и достаётся рукой.
     */
    static class_2338 гдеСтроить(class_3218 мир, BoryaEntity who, class_2338 где) {
        if (!who.естьЧемСтроить()) return null;
        Кирка к = who.кирка();
        List<class_2338> лава = лава(мир, где.method_10069(-4 - ЛАВА_БЛИЖЕ, -5 - ЛАВА_БЛИЖЕ, -4 - ЛАВА_БЛИЖЕ),
                где.method_10069(4 + ЛАВА_БЛИЖЕ, 2 + ЛАВА_БЛИЖЕ, 4 + ЛАВА_БЛИЖЕ));
        double рост = who.method_17682();
        class_243 я = who.method_19538();
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        for (class_2338 м : class_2338.method_10097(где.method_10069(-4, -5, -4), где.method_10069(4, 2, 4))) {
            if (м.equals(где) || !мир.method_22340(м) || к.плохое(м)) continue;
            if (Terrain.wet(мир, м) || !Terrain.fits(мир, м, рост) || Terrain.supported(мир, м)) continue;
            class_2338 под = м.method_10074();
            class_2680 s = мир.method_8320(под);
            if (!s.method_45474() || !s.method_26227().method_15769()) continue;
            if (!опораНиже(мир, под)) continue;
            class_243 глаза = глазаВ(who, м);
            if (new class_238(где).method_49271(глаза) > РУКА * РУКА || !видно(мир, who, глаза, где)) continue;
            if (лаваБлиже(лава, м, ЛАВА_БЛИЖЕ)) continue;
            double д = я.method_1025(class_243.method_24955(м));
            if (д < лучше) {
                лучше = д;
                лучшее = м.method_10062();
            }
        }
        return лучшее;
    }

    /** Под клеткой на одну-три ниже есть твёрдое. */
    private static boolean опораНиже(class_3218 мир, class_2338 под) {
        for (int dy = 1; dy <= 3; dy++) {
            class_2338 п = под.method_10087(dy);
            if (!мир.method_8320(п).method_26220(мир, п).method_1110()) return true;
        }
        return false;
    }

    /**
     * Блок, что с его стороны закрывает руду: первый на луче из глаз к руде, в досягаемости и
     * такой, что его можно выбить.
     */
    static class_2338 заслон(class_3218 мир, BoryaEntity who, class_2338 где) {
        class_2338 п = первыйНаЛуче(мир, who, где);
        return п != null && можноВыбить(мир, who, п) ? п : null;
    }

    /**
     * Помеха между ним и рудой, до которой не дотянуться: первый блок на луче к руде, если он в
     * досягаемости, его можно выбить, а руда за ним не дальше {@link Добывает#ПОМЕХ} блоков
     * сверх руки.
     */
    static class_2338 помеха(class_3218 мир, BoryaEntity who, class_2338 где) {
        double даль = РУКА + Добывает.ПОМЕХ;
        if (new class_238(где).method_49271(who.method_33571()) > даль * даль) return null;
        class_2338 п = первыйНаЛуче(мир, who, где);
        return п != null && можноВыбить(мир, who, п) ? п : null;
    }

    /** Первый блок на луче из глаз к середине руды, кроме неё самой, — в досягаемости руки. */
    private static class_2338 первыйНаЛуче(class_3218 мир, BoryaEntity who, class_2338 где) {
        class_243 глаза = who.method_33571();
        class_3965 луч = мир.method_17742(new class_3959(глаза, class_243.method_24953(где),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, who));
        if (луч.method_17783() == class_239.class_240.field_1333) return null;
        class_2338 п = луч.method_17777();
        if (п.equals(где) || new class_238(п).method_49271(глаза) > РУКА * РУКА) return null;
        return п.method_10062();
    }

    /** Можно ли выбить блок по пути к руде: не опора под ним, не пускает жидкость и не у лавы. */
    private static boolean можноВыбить(class_3218 мир, BoryaEntity who, class_2338 п) {
        class_2680 s = мир.method_8320(п);
        return Breaking.breakable(мир, п, s) && s.method_26227().method_15769()
                && !п.equals(who.method_24515().method_10074())
                && !Terrain.leaky(мир, п, s)
                && !лаваБлиже(мир, п, 1);
    }

    /** Руду под ногами бить можно, если под ней твёрдое, сухое и не у лавы. */
    static boolean можноПодСобой(class_3218 мир, class_2338 где) {
        class_2338 под = где.method_10074();
        class_2680 s = мир.method_8320(под);
        return s.method_26227().method_15769() && !s.method_26220(мир, под).method_1110()
                && !лаваБлиже(мир, под, 1);
    }

    /** Ты стоишь на этом блоке. */
    static boolean подТобой(class_1657 ты, class_2338 где) {
        return ты != null && (ты.method_24515().method_10074().equals(где)
                || ты.method_5829().method_994(new class_238(где.method_10084())));
    }

    /** Убрать из левой руки вещь, которую показывал. */
    static void убратьПоказ(BoryaEntity who) {
        Кирка к = who.кирка();
        if (к.показано != null && who.method_6079().method_31574(к.показано)) {
            who.method_5673(class_1304.field_6171, class_1799.field_8037);
            // Same 0.085 drop chance as ВЫПАДЕТ in ReceivedItemTask.
            who.method_5946(class_1304.field_6171, 0.085F);
        }
        who.показывать(false);
        к.показано = null;
    }

    // ================================================================ лава ===

    /** Лава в коробке между двумя углами. */
    private static List<class_2338> лава(class_3218 мир, class_2338 от, class_2338 до) {
        List<class_2338> лава = new ArrayList<>();
        for (class_2338 п : class_2338.method_10097(от, до)) {
            if (мир.method_8316(п).method_15767(class_3486.field_15518)) лава.add(п.method_10062());
        }
        return лава;
    }

    private static boolean лаваБлиже(List<class_2338> лава, class_2338 где, int клеток) {
        for (class_2338 л : лава) {
            if (Math.abs(л.method_10263() - где.method_10263()) <= клеток
                    && Math.abs(л.method_10264() - где.method_10264()) <= клеток
                    && Math.abs(л.method_10260() - где.method_10260()) <= клеток) return true;
        }
        return false;
    }

    /** Лава не дальше {@code клеток} по каждой оси. */
    private static boolean лаваБлиже(class_3218 мир, class_2338 где, int клеток) {
        return !лава(мир, где.method_10069(-клеток, -клеток, -клеток),
                где.method_10069(клеток, клеток, клеток)).isEmpty();
    }

    /** Жидкость у одной из граней блока. */
    private static boolean уЖидкости(class_3218 мир, class_2338 где) {
        for (class_2350 d : class_2350.values()) {
            if (!мир.method_8316(где.method_10093(d)).method_15769()) return true;
        }
        return false;
    }

    /**
     * Лава у жилы (не дальше двух клеток от её блоков): видна ему — {@link Decision#ЛАВА_У},
     * за камнем — {@link Decision#ЛАВА_ЗА}; лавы нет — null.
     */
    private static Decision лава(class_3218 мир, BoryaEntity who, Set<class_2338> блоки) {
        if (блоки.isEmpty()) return null;
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (class_2338 б : блоки) {
            x0 = Math.min(x0, б.method_10263()); x1 = Math.max(x1, б.method_10263());
            y0 = Math.min(y0, б.method_10264()); y1 = Math.max(y1, б.method_10264());
            z0 = Math.min(z0, б.method_10260()); z1 = Math.max(z1, б.method_10260());
        }
        List<class_2338> лава = лава(мир, new class_2338(x0 - 2, y0 - 2, z0 - 2),
                new class_2338(x1 + 2, y1 + 2, z1 + 2));
        boolean есть = false;
        class_243 глаза = who.method_33571();
        for (class_2338 л : лава) {
            boolean уЖилы = false;
            for (class_2338 б : блоки) {
                if (лаваБлиже(List.of(л), б, 2)) {
                    уЖилы = true;
                    break;
                }
            }
            if (!уЖилы) continue;
            есть = true;
            // Visible lava: a ray from the eyes to its surface passes no block.
            class_243 верх = new class_243(л.method_10263() + 0.5, л.method_10264() + 0.9, л.method_10260() + 0.5);
            if (мир.method_17742(new class_3959(глаза, верх, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, who)).method_17783() == class_239.class_240.field_1333) {
                return Decision.ЛАВА_У;
            }
        }
        return есть ? Decision.ЛАВА_ЗА : null;
    }

    /** Жила этой руды лежит над лавой: под одним из её блоков лава не глубже трёх клеток. */
    static boolean жилаНадЛавой(class_3218 мир, class_2338 где) {
        Cave.OreKind какая = Cave.руда(мир.method_8320(где));
        if (какая == null) return false;
        for (class_2338 б : Cave.жила(мир, где, какая)) {
            for (int dy = 1; dy <= 3; dy++) {
                if (мир.method_8316(б.method_10087(dy)).method_15767(class_3486.field_15518)) return true;
            }
        }
        return false;
    }

    /**
     * Что делать с жилой вместо показа: своя или брошенная — молчать; у лавы — сказать про лаву;
     * навыка и кирки хватает — добыть самому; иначе null, и показ идёт как обычно.
     */
    static Decision вместоПоказа(class_3218 мир, BoryaEntity who, class_1657 ты, class_2338 где) {
        Кирка к = who.кирка();
        к.часы = мир.method_8510();
        if (к.сам() || к.мояЖила(где)) return Decision.МОЛЧА;
        if (!умеет()) return null;
        class_2680 s = мир.method_8320(где);
        Cave.OreKind какая = Cave.руда(s);
        if (какая == null) return null;
        Set<class_2338> блоки = Cave.жила(мир, где, какая);
        Decision лава = лава(мир, who, блоки);
        if (лава != null) return лава;
        // Ore he already gave up on, or showed you, he does not bring up again.
        for (class_2338 б : блоки) {
            if (к.пропущен(б) || к.показанаТебе(б)) return Decision.МОЛЧА;
        }
        if (поНавыку(s) && естьЧем(who, s) && !подТобой(ты, где)) return Decision.ДОБУДЕТ;
        return null;
    }

    // ============================================================= запись ===

    public void save(class_2487 tag) {
        tag.method_10544("КиркаГрустьДо", грустьДо);
        tag.method_10544("КиркаСломаласьВ", сломаласьВ);
        tag.method_10556("КиркаНесётКровать", несётКровать);
        tag.method_10544("КиркаПроснулсяВ", проснулсяВ);
        // The bed is written only when known; load reads a missing key as null.
        if (кроватьПослеСна != null) tag.method_10544("КиркаКровать", кроватьПослеСна.method_10063());
        tag.method_10556("КиркаТыБылТут", тыБылТут);
        tag.method_10556("КиркаОкноЖдёт", окноЖдёт);
        tag.method_10556("КиркаТрещала", трещалаСказал);
        // His own ore is keyed by the item's registry id.
        class_2487 моё = new class_2487();
        for (var е : добыто.entrySet()) {
            моё.method_10569(class_7923.field_41178.method_10221(е.getKey()).toString(), е.getValue());
        }
        tag.method_10566("КиркаДобыто", моё);
        tag.method_10564("КиркаПолВыбит", полВыбит.stream().mapToLong(class_2338::method_10063).toArray());
    }

    public void load(class_2487 tag) {
        // Missing keys give -1 for the times, so an old save carries no grief, break or wake-up.
        грустьДо = tag.method_10545("КиркаГрустьДо") ? tag.method_10537("КиркаГрустьДо") : -1;
        сломаласьВ = tag.method_10545("КиркаСломаласьВ") ? tag.method_10537("КиркаСломаласьВ") : -1;
        несётКровать = tag.method_10577("КиркаНесётКровать");
        проснулсяВ = tag.method_10545("КиркаПроснулсяВ") ? tag.method_10537("КиркаПроснулсяВ") : -1;
        кроватьПослеСна = tag.method_10545("КиркаКровать")
                ? class_2338.method_10092(tag.method_10537("КиркаКровать")) : null;
        тыБылТут = tag.method_10577("КиркаТыБылТут");
        окноЖдёт = tag.method_10577("КиркаОкноЖдёт");
        трещалаСказал = tag.method_10577("КиркаТрещала");
        добыто.clear();
        class_2487 моё = tag.method_10562("КиркаДобыто");
        for (String ключ : моё.method_10541()) {
            class_2960 id = class_2960.method_12829(ключ);
            if (id == null) continue;
            int n = моё.method_10550(ключ);
            // Items no longer in the registry are dropped.
            class_7923.field_41178.method_17966(id).ifPresent(вещь -> {
                if (n > 0) добыто.put(вещь, n);
            });
        }
        полВыбит.clear();
        for (long п : tag.method_10565("КиркаПолВыбит")) полВыбит.add(class_2338.method_10092(п));
    }
}
