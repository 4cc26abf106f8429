/*
 * Gives one BoryaEntity its underground awareness: spotting ore, warning about hostile mobs in the
 * dark, greeting caves and animals, remarking on dripping ceilings and lava, and carrying the
 * player's dropped ore to the surface. Each BoryaEntity owns one instance, reached through
 * подЗемлёй(), while static helpers do the shared geometry, light and ray checks. tick drives most
 * of the work on fixed tick intervals, and the Fabric block callbacks registered by подключить
 * feed in the player's hits and breaks. Results are stored in single slots, the pending ore hint
 * ждёт and the meeting встреча, which other code reads and then takes and clears. Cooldown maps
 * and position sets are kept between calls, and save/load persist the carried ore, interrupted
 * first meetings and per-kind darkness cooldowns.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1308;

/**
 * All mutable state here belongs to one companion; only намёкСейчас and последняяЛаваПод are
 * static and shared by every instance.
 */
public final class Cave {

    /** Следующий намёк «не взять» — без жребия. */
    public static volatile boolean намёкСейчас;
    /**
     * Radius of the ore scan sphere in осмотреть, the longest distance at which видит accepts an
     * ore face, and the box half-size used for gravel events and dropped-item searches.
     */
    static final double ДАЛЬ = 16;
    /**
     * Radius for finding the nearest live player and for the block-break event box; тыСломал also
     * ignores exposed ore farther than this from the eyes, and ТЕМНОТА_БЛИЖЕ reuses it.
     */
    static final double ТЫ_ДАЛЬШЕ = 16;
    /** Одну и ту же руду называет не чаще этого (тики). */
    static final long ВИД_РАЗ_В = 40L * 60;
    /**
     * Coal has its own, longer cooldown: 3600 ticks against the 2400 of ВИД_РАЗ_В.
     */
    static final long УГОЛЬ_РАЗ_В = 60L * 60;
    /**
     * Minimum gap between two «много» hints; многоВ starts at minus this value so the first one is
     * not delayed.
     */
    static final long МНОГО_РАЗ_В = 40L * 60;
    /**
     * Two ore blocks belong to one vein when their squared block distance is at most 9 (3 × 3);
     * the loops scan a cube of ±3 built from Math.ceil(ЖИЛА) and then keep only the sphere.
     */
    static final double ЖИЛА = 3;
    /** Столько жил сразу — «много». */
    static final int ПОЛНО = 3;
    /** Осматривается раз в столько тиков. */
    static final int СМОТРЕТЬ_КАЖДЫЕ = 40;
    /** Свет не выше этого — темно. */
    static final int ТЕМНО = 3;

    /** Руды, которые он различает. */
    public enum OreKind {
        /**
         * цена ranks the kinds; when several veins are visible the higher цена is named, e.g. iron
         * (3) wins over coal (1) and diamond (9) over everything else.
         */
        УГОЛЬ("уголь", 1, "уголь", "обычный", "спокойно"),
        ЖЕЛЕЗО("железо", 3, "железо", "радость", "радость"),
        КРАСНАЯ("красная пыль", 4, "красная руда", "обычный", "спокойно"),
        ЛАЗУРИТ("лазурит", 4, "лазурит", "обычный", "спокойно"),
        ЗОЛОТО("золото", 5, "золото", "радость", "радость"),
        ИЗУМРУД("изумруд", 8, "изумруд", "удивление", "радость"),
        АЛМАЗ("алмаз", 9, "алмазы", "удивление", "радость");

        /** Метка для реплик и журнала. */
        public final String метка;
        /**
         * Compared only with strict greater-than, so between two veins of equal цена the first one
         * checked wins.
         */
        final int цена;
        /** как назовёт в реплике — {руда} */
        public final String название;
        /**
         * взгляд and голос go into a PendingHint only for the dark-ore hint; every other hint
         * passes null for both.
         */
        public final String взгляд;
        public final String голос;

        OreKind(String метка, int цена, String название, String взгляд, String голос) {
            this.метка = метка;
            this.цена = цена;
            this.название = название;
            this.взгляд = взгляд;
            this.голос = голос;
        }

        /** Редкие называет без перерыва по виду. */
        boolean всегда() {
            // Diamond and emerald skip the per-kind cooldown in можноНазвать, but they still obey
            // the check against veins already named.
            return this == АЛМАЗ || this == ИЗУМРУД;
        }
    }

    /** Какая руда в этом блоке, или {@code null}. */
    public static OreKind руда(net.minecraft.class_2680 state) {
        if (state.method_26164(net.minecraft.class_3481.field_29193)) return OreKind.УГОЛЬ;
        if (state.method_26164(net.minecraft.class_3481.field_28988)) return OreKind.ЖЕЛЕЗО;
        if (state.method_26164(net.minecraft.class_3481.field_28990)) return OreKind.КРАСНАЯ;
        if (state.method_26164(net.minecraft.class_3481.field_28991)) return OreKind.ЛАЗУРИТ;
        if (state.method_26164(net.minecraft.class_3481.field_23062)) return OreKind.ЗОЛОТО;
        if (state.method_26164(net.minecraft.class_3481.field_29194)) return OreKind.ИЗУМРУД;
        if (state.method_26164(net.minecraft.class_3481.field_28989)) return OreKind.АЛМАЗ;
        return null;
    }

    /**
     * Tick at which each kind was last named; можноНазвать measures the kind cooldown from here,
     * and a missing entry means the kind was never named.
     */
    private final java.util.Map<OreKind, Long> назвалВ = new java.util.EnumMap<>(OreKind.class);
    /** Что уже называл вслух — тогда «снова». */
    private final java.util.Set<OreKind> называл = java.util.EnumSet.noneOf(OreKind.class);

    /** Руды, которые он уже называл; рядом с ними не повторяет. */
    private final java.util.Set<net.minecraft.class_2338> названные = new java.util.HashSet<>();

    /** Жилы, которые ты начал ломать. */
    private final java.util.Set<net.minecraft.class_2338> тыЛомал = new java.util.HashSet<>();

    /** Жила не дальше этого от первого блока. */
    static final int ЖИЛА_ДАЛЬ = 8;
    /** Больше блоков в жиле не ищет. */
    static final int ЖИЛА_БЛОКОВ = 64;
    /** Про руду у лавы — не чаще этого. */
    static final long ЛАВА_РАЗ_В = 1200L;
    /**
     * Starts at minus the cooldown so the check сейчас − лаваВ ≥ ЛАВА_РАЗ_В already passes at
     * world time 0 (0 − (−1200) = 1200).
     */
    private long лаваВ = -ЛАВА_РАЗ_В;
    private long многоВ = -МНОГО_РАЗ_В;

    /** Отложенный показ руды: где, какой фразой и с какими метками. */
    public record PendingHint(net.minecraft.class_2338 где,
                       net.minecraft.class_243 точка,
                       net.minecraft.class_2960 вид,
                       java.util.Set<String> нужно,
                       java.util.Map<String, String> слова,
                       long когда,
                       String взгляд,
                       String голос,
                       net.minecraft.class_243 откуда) {
    }

    /**
     * One hint at a time. осмотреть and лаваПоказ create nothing while it is set, and it is
     * cleared by взять, by показГоден, by тыЛомаешь on a hit to the same vein, or by tick once it
     * is older than 600 ticks.
     */
    private PendingHint ждёт;
    /**
     * Written by every лаваМетки call from any instance, so it holds the «под» result of the most
     * recent lava hint made anywhere.
     */
    public static volatile boolean последняяЛаваПод;
    /** Ближе к тебе выпавшее подберёшь сам. */
    static final double ОБРОНИЛ = 10.0;
    /** Сколько тиков помнит, где ты выкопал руду. */
    static final long ПОМНИТ_ВЫКОПАЛ = 6000L;

    /**
     * Peeks without clearing; use взять or взятьСейчас to consume the hint.
     */
    public PendingHint ждёт() { return ждёт; }

    /**
     * Take-and-clear, so one hint is delivered at most once even if several callers poll.
     */
    public PendingHint взять() {
        var п = ждёт;
        ждёт = null;
        return п;
    }

    /** Годен ли ещё ждущий показ: руда на месте и он не ушёл дальше {@code отМеста}. */
    public boolean показГоден(BoryaEntity who, double отМеста) {
        // Discards the hint as a side effect whenever it reports false, so a hint that failed once
        // cannot come back.
        var п = ждёт;
        if (п == null) return false;

        // A «много» hint stands for a group of veins, not one block, so only the distance check
        // applies to it.
        boolean много = п.нужно().contains("много");
        if (!много && руда(who.method_37908().method_8320(п.где())) == null) {
            McFriend.LOGGER.info("Боря: под землёй — руды {} уже нет, молчу про неё", п.где().method_23854());
            ждёт = null;
            return false;
        }
        // откуда is where the companion stood when the hint was made; every hint built in this
        // class sets it, and a null one would skip this check.
        if (п.откуда() != null && who.method_19538().method_1022(п.откуда()) > отМеста) {
            McFriend.LOGGER.info("Боря: под землёй — ушёл от места, где заметил руду {}, дальше {} бл, молчу про неё",
                    п.где().method_23854(), (int) отМеста);
            ждёт = null;
            return false;
        }
        return true;
    }

    /** Берёт показ, переведя его на ближний видимый блок той же жилы. */
    public PendingHint взятьСейчас(BoryaEntity who) {
        // Consumes the hint first, so the slot is empty whatever this method returns.
        PendingHint п = взять();
        // «много» hints are returned unchanged because they carry no «где» word to recompute.
        if (п == null || п.нужно().contains("много")) return п;
        var мир = who.method_37908();
        // The ore may have been broken or the companion may have moved since the scan, so the
        // target moves to the nearest block of the same vein that it can now see.
        var где = ближнийВЖиле(мир, who, п.где());

        // Copied into a HashMap because the stored words come from Map.of and cannot be changed;
        // «где» is recomputed only when the original hint used it.
        var слова = new java.util.HashMap<>(п.слова());
        if (слова.containsKey("где")) слова.put("где", где(who, где));
        // Only the position, the point and «где» change; когда and откуда are kept so the
        // staleness and walk-away checks still measure from the original sighting.
        return new PendingHint(где, net.minecraft.class_243.method_24953(где), п.вид(), п.нужно(),
                java.util.Map.copyOf(слова), п.когда(), п.взгляд(), п.голос(), п.откуда());
    }

    /** Ближний к глазам видимый блок той же руды рядом с {@code где}. */
    static net.minecraft.class_2338 ближнийВЖиле(net.minecraft.class_1937 мир, BoryaEntity who,
                                                 net.minecraft.class_2338 где) {
        // If the block is no longer ore, there is no vein to search, and the original position is
        // returned unchanged.
        OreKind какая = руда(мир.method_8320(где));
        if (какая == null) return где;

        var глаза = who.method_33571();
        net.minecraft.class_2338 лучшая = где;
        // The baseline is the original block even if it is not visible, so a neighbour replaces it
        // only when it is both strictly closer to the eyes and visible.
        double ближе = net.minecraft.class_243.method_24953(где).method_1025(глаза);
        int r = (int) Math.ceil(ЖИЛА);
        var к = new net.minecraft.class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    к.method_10103(где.method_10263() + dx, где.method_10264() + dy, где.method_10260() + dz);
                    // Cube corners outside the sphere of radius ЖИЛА are skipped; for example,
                    // (3,3,0) has a squared distance of 18, which is more than 9.
                    if (к.method_10262(где) > ЖИЛА * ЖИЛА) continue;
                    if (руда(мир.method_8320(к)) != какая) continue;
                    double д = net.minecraft.class_243.method_24953(к).method_1025(глаза);
                    if (д < ближе && видит(мир, who, к)) {
                        ближе = д;
                        // к is one mutable position reused for every cell, so the winner is copied
                        // before the loop changes it again.
                        лучшая = к.method_10062();
                    }
                }
        return лучшая;
    }

    /** Подписка на удары и поломку блоков игроком. */
    public static void подключить() {
        // Runs on every block hit; the handler only reads the world, and the hit goes on as usual
        // because the callback always returns the same result.
        net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.register((ты, мир, рука, где, сторона) -> {
            if (мир instanceof net.minecraft.class_3218 сервер && !ты.method_7325()) {
                // Гравий над ударенным блоком — примета.
                if (мир.method_8320(где.method_10084()).method_27852(net.minecraft.class_2246.field_10255)) {
                    for (BoryaEntity боря : сервер.method_18467(BoryaEntity.class,
                            ты.method_5829().method_1014(ДАЛЬ))) {
                        боря.подЗемлёй().гравийНад(боря, где.method_10084());
                    }
                }
                // Бьёшь руду — запомнить всю её жилу.
                OreKind какая = руда(мир.method_8320(где));
                // The vein is flood-filled once and the same set is given to every BoryaEntity in
                // an 18-block box around the hit block, so all of them stop hinting at it.
                if (какая != null) {
                    Set<net.minecraft.class_2338> жила = Cave.жила(мир, где, какая);
                    for (BoryaEntity боря : сервер.method_18467(BoryaEntity.class,
                            new net.minecraft.class_238(где).method_1014(18.0))) {
                        боря.подЗемлёй().тыЛомаешь(боря, где, жила);
                    }
                }
            }
            return net.minecraft.class_1269.field_5811;
        });
        // Runs after a block is actually broken, on the server and not for spectators.
        PlayerBlockBreakEvents.AFTER.register((мир, ты, где, что, блок) -> {
            if (!(мир instanceof net.minecraft.class_3218 сервер) || ты.method_7325()) return;
            for (var боря : сервер.method_18467(BoryaEntity.class,
                    ты.method_5829().method_1014(ТЫ_ДАЛЬШЕ))) {
                // тыСломал looks for ore newly exposed around the broken block, and тыВыкопал
                // remembers the spot if the broken block itself was ore; both run for every
                // BoryaEntity near the player.
                боря.подЗемлёй().тыСломал(боря, ты, где);
                боря.подЗемлёй().тыВыкопал(сервер, где, что);
            }
        });
    }

    /** Ты начал ломать жилу: про неё он больше не скажет. */
    void тыЛомаешь(BoryaEntity who, net.minecraft.class_2338 где, Set<net.minecraft.class_2338> жила) {
        // The whole vein is remembered, not just the hit block, so later scans that reach its far
        // end still skip it.
        тыЛомал.addAll(жила);

        PendingHint п = ждёт;
        if (п != null && !п.нужно().contains("много")) {
            // The pending hint is dropped when any block of the hit vein lies within ЖИЛА of the
            // hinted block, even if the player struck a different block of that vein.
            boolean вЖиле = жила.stream().anyMatch(б -> б.method_10262(п.где()) <= ЖИЛА * ЖИЛА);
            if (вЖиле) {
                ждёт = null;
                McFriend.LOGGER.info("Боря: под землёй — ты начал ломать руду {}, молчу про неё",
                         где.method_23854());
            }
        }
    }

    /** Показ руды у лавы сразу, в обход осмотра. */
    boolean лаваПоказ(net.minecraft.class_3218 мир, BoryaEntity who, net.minecraft.class_2338 где,
                       Кирка.Decision какая) {
        // Fails without side effects when the block is not ore, another hint is waiting, the lava
        // cooldown is running, a named vein is within ЖИЛА, or no player is near. It returns true
        // only when it has stored a new hint.
        long сейчас = мир.method_8510();
        OreKind рл = руда(мир.method_8320(где));
        if (рл == null || ждёт != null || сейчас - лаваВ < ЛАВА_РАЗ_В) return false;
        if (названные.stream().anyMatch(н -> н.method_10262(где) <= ЖИЛА * ЖИЛА)) return false;
        if (ты(who) == null) return false;

        // The line is picked by the Decision: ЛАВА_У uses ШАХТА_ЛАВА_У and any other value uses
        // ШАХТА_ЛАВА_ЗА; the words give the position word and the kind's название.
        ждёт = new PendingHint(где.method_10062(), net.minecraft.class_243.method_24953(где),
                какая == Кирка.Decision.ЛАВА_У ? Lines.ШАХТА_ЛАВА_У : Lines.ШАХТА_ЛАВА_ЗА,
                лаваМетки(мир, какая, где),
                java.util.Map.of("где", где(who, где), "руда", рл.название),
                сейчас, null, null, who.method_19538());
        // Marking the vein as named keeps осмотреть from hinting at the same ore again once this
        // hint has been spoken.
        назвал(сейчас, рл, где);
        лаваВ = сейчас;
        McFriend.LOGGER.info("Боря: под землёй — {} в {}, а у неё лава ({}): не трогаю, говорю сразу",
                 рл.метка, где.method_23854(), какая == Кирка.Decision.ЛАВА_У ? "видна" : "за камнем");
        return true;
    }

    /** Метки лавы: «под», если жила над лавой. */
    static java.util.Set<String> лаваМетки(net.minecraft.class_3218 мир,
                                           Кирка.Decision какая, net.minecraft.class_2338 где) {
        // «под» is possible only when the lava is visible next to the vein (ЛАВА_У) and
        // Кирка.жилаНадЛавой confirms the vein lies above it; ЛАВА_ЗА always gives an empty set.
        boolean под = какая == Кирка.Decision.ЛАВА_У
                && Кирка.жилаНадЛавой(мир, где);
        // The answer is also published in the shared static for code that reads the last lava
        // hint.
        последняяЛаваПод = под;
        McFriend.LOGGER.info("Боря: под землёй — лава у жилы {}: {}",
                где.method_23854(), под ? "под ней" : "сбоку");
        return под ? java.util.Set.of("под") : java.util.Set.of();
    }

    /** Ломал ли ты жилу рядом с этим блоком. */
    boolean тыЛомалЖилу(net.minecraft.class_2338 где) {
        // True when any remembered broken-vein block is within ЖИЛА of the given position.
        return тыЛомал.stream().anyMatch(н -> н.method_10262(где) <= ЖИЛА * ЖИЛА);
    }

    /** Жила: блоки той же руды рядом друг с другом, не больше {@link #ЖИЛА_БЛОКОВ}. */
    static Set<net.minecraft.class_2338> жила(net.minecraft.class_1937 мир, net.minecraft.class_2338 где,
                                                    OreKind какая) {
        // Breadth-first search from the start block. Links may jump gaps of up to ЖИЛА between ore
        // blocks, but every member must stay within ЖИЛА_ДАЛЬ of the start.
        Set<net.minecraft.class_2338> жила = new HashSet<>();
        java.util.ArrayDeque<net.minecraft.class_2338> очередь = new java.util.ArrayDeque<>();
        жила.add(где.method_10062());
        очередь.add(где.method_10062());
        int r = (int) Math.ceil(ЖИЛА);
        // The size cap is tested before each block is expanded, so the result can exceed
        // ЖИЛА_БЛОКОВ by the new neighbours of the last expanded block.
        while (!очередь.isEmpty() && жила.size() < ЖИЛА_БЛОКОВ) {
            var б = очередь.poll();
            for (int dx = -r; dx <= r; dx++)
                for (int dy = -r; dy <= r; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        var к = б.method_10069(dx, dy, dz);
                        // Neighbours are taken within the sphere of radius ЖИЛА around the current
                        // block, not only the six touching faces.
                        if (к.method_10262(б) > ЖИЛА * ЖИЛА) continue;
                        // 8 × 8 = 64: no member may lie farther than ЖИЛА_ДАЛЬ from the first
                        // block, which bounds a long chain of ore.
                        if (к.method_10262(где) > ЖИЛА_ДАЛЬ * ЖИЛА_ДАЛЬ) continue;
                        if (жила.contains(к)) continue;
                        if (руда(мир.method_8320(к)) != какая) continue;
                        жила.add(к);
                        очередь.add(к);
                    }
        }
        return жила;
    }

    /** Ты сломал блок — назвать лучшую руду, что открылась рядом. */
    void тыСломал(BoryaEntity who, net.minecraft.class_1657 ты, net.minecraft.class_2338 где) {
        // Only reacts when the companion is free for remarks and itself stands underground.
        if (!свободен(who) || !Теснота.подЗемлёй(who.method_37908(), who.method_24515())) return;

        var мир = who.method_37908();
        var глаза = who.method_33571();
        net.minecraft.class_2338 лучшая = null;
        OreKind какая = null;
        // Checks only the six blocks touching the broken one, since those are the faces the break
        // could have exposed.
        for (var d : net.minecraft.class_2350.values()) {
            var перед = где.method_10093(d);
            OreKind р = руда(мир.method_8320(перед));
            if (р == null) continue;
            // Only a strictly higher цена replaces the current pick, so on a tie the first
            // direction in enum order wins.
            if (какая != null && какая.цена >= р.цена) continue;
            if (net.minecraft.class_243.method_24953(перед).method_1022(глаза) > ТЫ_ДАЛЬШЕ) continue;
            if (!видит(мир, who, перед)) continue;
            лучшая = перед;
            какая = р;
        }
        // Stays silent when the companion's own pickaxe logic already counts this block as its
        // vein.
        if (лучшая == null || who.кирка().мояЖила(лучшая) || тыЛомалЖилу(лучшая)) return;
        if (!можноНазвать(мир.method_8510(), какая, лучшая)) return;

        java.util.Set<String> нужно = java.util.Set.of(какая.метка);
        // The «снова» tag is offered once the kind has been named before in this session; only the
        // kind's метка is required.
        java.util.Set<String> есть = называл.contains(какая)
                ? java.util.Set.of(какая.метка, "снова") : java.util.Set.of(какая.метка);

        who.смотретьПокаГоворит(net.minecraft.class_243.method_24953(лучшая), this);
        // The vein is recorded and the kind cooldown started only if the remark was actually said,
        // so a failed remark leaves the ore free to be named later.
        if (Remark.сказать(who, Lines.ШАХТА_ВСКРЫЛ, this, есть, нужно)) {
            назвал(мир.method_8510(), какая, лучшая);
            who.кирка().показал(who, лучшая, какая);
            McFriend.LOGGER.info("Боря: под землёй — ты вскрыл руду: {} в {}", какая.метка, лучшая.method_23854());
        }
    }

    /**
     * Schedule by the companion's tick count: every 10 ticks it checks dropped ore, the surface
     * and the player's movement; every 20 ticks it checks meetings and darkness warnings; every 40
     * ticks it checks signs, prunes memory and scans for ore.
     */
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof net.minecraft.class_3218 мир)) return;
        if (who.field_6012 % 10 == 0) {
            искатьОброненное(мир, who);
            следитьНаверху(мир, who);
        }
        if (who.field_6012 % 10 == 0) следитьЗаТобой(who);
        if (who.field_6012 % 20 == 0) {
            живое(мир, who);
            темнотаБлиже(who);
        }
        if (who.field_6012 % СМОТРЕТЬ_КАЖДЫЕ != 0) return;
        приметы(мир, who);
        // A hint that has waited more than 600 ticks since its sighting is dropped unspoken.
        if (ждёт != null && мир.method_8510() - ждёт.когда() > 600) ждёт = null;

        // Что осталось далеко позади — помнить незачем.
        названные.removeIf(к -> к.method_10262(who.method_24515()) > 64 * 64);
        // Both memories are pruned at 64 blocks (squared 4096) from the companion's current block,
        // so returning to an old tunnel can bring a hint back.
        тыЛомал.removeIf(к -> к.method_10262(who.method_24515()) > 64 * 64);

        // Scanning is skipped while anything else is queued: a pending hint, a meeting from this
        // class, or a meeting from the structure tracker.
        if (ждёт != null || встреча != null || who.постройки().естьВстреча()) return;
        if (!свободен(who) || !Теснота.подЗемлёй(мир, who.method_24515())) return;
        // Finds the nearest live player within ТЫ_ДАЛЬШЕ of the companion, and without one there
        // is nobody to show ore to.
        var ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), ТЫ_ДАЛЬШЕ,
                пл -> net.minecraft.class_1301.field_6155.test(пл) && пл.method_5805());
        if (ты == null) return;

        осмотреть(мир, who);
    }

    /** Осматривает видимую руду вокруг и готовит показ. */
    private void осмотреть(net.minecraft.class_3218 мир, BoryaEntity who) {
        var глаза = who.method_33571();
        // The scan sphere is centred on the block holding the eyes, not the feet.
        var центр = net.minecraft.class_2338.method_49638(глаза);
        int r = (int) ДАЛЬ;

        java.util.List<net.minecraft.class_2338> видно = new java.util.ArrayList<>();
        var к = new net.minecraft.class_2338.class_2339();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    // dx² + dy² + dz² ≤ 256 keeps the scan a sphere of radius 16 inside the cube.
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    к.method_10103(центр.method_10263() + dx, центр.method_10264() + dy, центр.method_10260() + dz);
                    if (руда(мир.method_8320(к)) != null && видит(мир, who, к))
                        видно.add(к.method_10062());
                }
        // Nothing visible means no hint and no cooldown change.
        if (видно.isEmpty()) return;

        // Ближние — первыми.
        видно.sort(java.util.Comparator.comparingDouble(
                р -> net.minecraft.class_243.method_24953(р).method_1025(глаза)));

        // Одну на жилу.
        List<net.minecraft.class_2338> жилы = new ArrayList<>();
        // Greedy clustering over the distance-sorted list: each vein is represented by its nearest
        // visible block, and any block within ЖИЛА of a representative already kept is dropped.
        // Example: blocks at 4 and 6 blocks away, 2 apart, keep only the first.
        for (var р : видно) {
            if (жилы.stream().noneMatch(ж -> ж.method_10262(р) <= ЖИЛА * ЖИЛА)) жилы.add(р);
        }
        // Без уже названных.
        жилы.removeIf(ж -> названные.stream().anyMatch(н -> н.method_10262(ж) <= ЖИЛА * ЖИЛА));
        // И без тех, что ты ломал.
        жилы.removeIf(ж -> тыЛомал.stream().anyMatch(н -> н.method_10262(ж) <= ЖИЛА * ЖИЛА));

        // Looked up once with a 64-block radius and passed to every Кирка.вместоПоказа call
        // below.
        net.minecraft.class_1657 тыВШахте = Кирка.ты(мир, who, 64.0);
        java.util.Map<net.minecraft.class_2338, Кирка.Decision> решено = new java.util.HashMap<>();
        // ДОБУДЕТ and МОЛЧА veins leave the list, since the pickaxe logic either mines them or
        // keeps quiet. Every non-null Decision is kept in решено so the lava branches below can
        // find ЛАВА_У and ЛАВА_ЗА.
        жилы.removeIf(ж -> {
            Кирка.Decision р = Кирка.вместоПоказа(мир, who, тыВШахте, ж);
            if (р != null) решено.put(ж, р);
            return р == Кирка.Decision.ДОБУДЕТ || р == Кирка.Decision.МОЛЧА;
        });
        // Every remaining vein was already named, broken by the player, or taken over by the
        // pickaxe logic.
        if (жилы.isEmpty()) return;

        long сейчас = мир.method_8510();
        // While the lava cooldown allows it, a vein next to lava wins over everything else, and
        // among those the nearest to the eyes is picked regardless of цена.
        if (сейчас - лаваВ >= ЛАВА_РАЗ_В) {
            net.minecraft.class_2338 уЛавы = null;
            Кирка.Decision какая = null;
            for (var ж : жилы) {
                Кирка.Decision р = решено.get(ж);
                if (р != Кирка.Decision.ЛАВА_У && р != Кирка.Decision.ЛАВА_ЗА) continue;
                if (уЛавы != null && net.minecraft.class_243.method_24953(ж).method_1025(глаза)
                        >= net.minecraft.class_243.method_24953(уЛавы).method_1025(глаза)) continue;
                уЛавы = ж;
                какая = р;
            }
            // The ore is read again; a null kind skips the lava branch and lets the general rules
            // run.
            OreKind рл = уЛавы == null ? null : руда(мир.method_8320(уЛавы));
            if (рл != null) {
                ждёт = new PendingHint(уЛавы, net.minecraft.class_243.method_24953(уЛавы),
                        какая == Кирка.Decision.ЛАВА_У ? Lines.ШАХТА_ЛАВА_У : Lines.ШАХТА_ЛАВА_ЗА,
                        лаваМетки(мир, какая, уЛавы),
                        java.util.Map.of("где", где(who, уЛавы), "руда", рл.название),
                        сейчас, null, null, who.method_19538());
                назвал(сейчас, рл, уЛавы);
                лаваВ = сейчас;
                McFriend.LOGGER.info("Боря: под землёй — {} в {}, а у неё лава ({}): не трогаю",
                         рл.метка, уЛавы.method_23854(),
                         какая == Кирка.Decision.ЛАВА_У ? "видна" : "за камнем");
                return;
            }
        }

        // Много жил сразу — показ на ближнюю.
        if (жилы.size() >= ПОЛНО && сейчас - многоВ >= МНОГО_РАЗ_В) {
            // At least three fresh veins at once (with the «много» cooldown passed) give one hint
            // aimed at the nearest. All of them go into названные, so none is named on its own
            // afterwards.
            var ближняя = ближняя(жилы, глаза);
            ждёт = new PendingHint(ближняя, net.minecraft.class_243.method_24953(ближняя),
                    Lines.ШАХТА_ЗАМЕТИЛ, java.util.Set.of("много"), java.util.Map.of(),
                    сейчас, null, null, who.method_19538());
            многоВ = сейчас;
            названные.addAll(жилы);
            return;
        }

        // Highest цена wins; the list is sorted by distance, so on a tie the nearer vein is kept.
        net.minecraft.class_2338 лучшая = null;
        OreKind какая = null;
        for (var ж : жилы) {
            OreKind р = руда(мир.method_8320(ж));
            if (р == null) continue;
            if (какая == null || какая.цена < р.цена) {
                лучшая = ж;
                какая = р;
            }
        }
        // Уголь — только если он один и другой руды рядом не видно.
        boolean другаяРядом = видно.stream()
                .anyMatch(р -> руда(мир.method_8320(р)) != OreKind.УГОЛЬ);
        // Coal is named only when it is the single remaining vein and every visible ore block,
        // including already-named ones, is coal. For example, one coal vein seen next to iron
        // named earlier gives no hint.
        if (какая == null || какая == OreKind.УГОЛЬ && (жилы.size() > 1 || другаяРядом)) return;
        // The pickaxe logic claims this vein, so the companion does not announce it.
        if (who.кирка().мояЖила(лучшая)) return;
        if (!можноНазвать(сейчас, какая, лучшая)) return;

        // Lava can still reach this branch when the lava cooldown blocked the branch above; the
        // hint then uses the lava lines but leaves лаваВ unchanged.
        Кирка.Decision решение = решено.get(лучшая);
        if (решение == Кирка.Decision.ЛАВА_У || решение == Кирка.Decision.ЛАВА_ЗА) {
            ждёт = new PendingHint(лучшая, net.minecraft.class_243.method_24953(лучшая),
                    решение == Кирка.Decision.ЛАВА_У ? Lines.ШАХТА_ЛАВА_У : Lines.ШАХТА_ЛАВА_ЗА,
                    лаваМетки(мир, решение, лучшая),
                    java.util.Map.of("где", где(who, лучшая), "руда", какая.название),
                    сейчас, null, null, who.method_19538());
            назвал(сейчас, какая, лучшая);
            McFriend.LOGGER.info("Боря: под землёй — {} в {}, а у неё лава ({}): не трогаю",
                     какая.метка, лучшая.method_23854(),
                     решение == Кирка.Decision.ЛАВА_У ? "видна" : "за камнем");
            return;
        }
        // Была бы у него нужная кирка — иногда говорит об этом.
        net.minecraft.class_2680 какЕсть = мир.method_8320(лучшая);
        // Кирка.былаБы decides whether a better pickaxe would have mattered for this block; if
        // so, the «не взять» line is chosen on a one-in-five roll or whenever намёкСейчас is set.
        if (Кирка.былаБы(who, какЕсть)
                && (намёкСейчас || who.method_59922().method_43048(5) == 0)) {
            намёкСейчас = false;
            ждёт = new PendingHint(лучшая, net.minecraft.class_243.method_24953(лучшая),
                    Lines.ШАХТА_НЕ_ВЗЯТЬ, java.util.Set.of(),
                    java.util.Map.of("где", где(who, лучшая), "руда", какая.название,
                            "кирка", Кирка.какаяНужна(какЕсть)),
                    сейчас, null, null, who.method_19538());
            назвал(сейчас, какая, лучшая);
            McFriend.LOGGER.info("Боря: под землёй — {} в {}: была бы у меня {}",
                     какая.метка, лучшая.method_23854(), Кирка.какаяНужна(какЕсть));
            return;
        }
        // Dark ore gets the «в темноте» tag with the ore's name and the kind's взгляд and голос;
        // lit ore requires the kind's метка and supplies only «где».
        if (темно(мир, лучшая)) {
            ждёт = new PendingHint(лучшая, net.minecraft.class_243.method_24953(лучшая),
                    Lines.ШАХТА_ЗАМЕТИЛ, java.util.Set.of("в темноте"),
                    java.util.Map.of("где", где(who, лучшая), "руда", какая.название),
                    сейчас, какая.взгляд, какая.голос, who.method_19538());
        } else {
            ждёт = new PendingHint(лучшая, net.minecraft.class_243.method_24953(лучшая),
                    Lines.ШАХТА_ЗАМЕТИЛ, java.util.Set.of(какая.метка),
                    java.util.Map.of("где", где(who, лучшая)),
                    сейчас, null, null, who.method_19538());
        }
        // Unlike тыСломал, the vein is marked as soon as the hint is stored, before it is spoken.
        назвал(сейчас, какая, лучшая);
        McFriend.LOGGER.info("Боря: под землёй — заметил руду: {} в {}, жил {}",
                 какая.метка, лучшая.method_23854(), жилы.size());
    }

    /**
     * Example: with coal named at tick 1000, the next coal is allowed from tick 4600 and iron
     * named at 1000 from tick 3400. Diamond and emerald pass at once unless a named vein is within
     * ЖИЛА.
     */
    private boolean можноНазвать(long сейчас, OreKind какая, net.minecraft.class_2338 где) {
        // Эту жилу он уже называл.
        if (названные.stream().anyMatch(н -> н.method_10262(где) <= ЖИЛА * ЖИЛА)) return false;
        if (какая.всегда()) return true;
        Long было = назвалВ.get(какая);
        return было == null || сейчас - было >= (какая == OreKind.УГОЛЬ ? УГОЛЬ_РАЗ_В : ВИД_РАЗ_В);
    }

    /**
     * Updates all three memories together; every path that stores or speaks an ore hint calls
     * this.
     */
    private void назвал(long сейчас, OreKind какая, net.minecraft.class_2338 где) {
        назвалВ.put(какая, сейчас);
        называл.add(какая);
        названные.add(где);
    }

    /** Где и когда ты выкопал руду. */
    private record DugOre(net.minecraft.class_2338 где, long когда) {}

    /**
     * Oldest first: тыВыкопал trims it to 64 entries from the front, and искатьОброненное drops
     * entries older than ПОМНИТ_ВЫКОПАЛ.
     */
    private final java.util.List<DugOre> выкопал = new java.util.ArrayList<>();

    /** Твоя выпавшая руда, которую он видит. */
    private net.minecraft.class_1542 обронил;

    /** Вещи, до которых он не дотянулся; к ним больше не лезет. */
    private final Set<UUID> недостал = new HashSet<>();

    /**
     * Once more than 64 ids are stored, the whole set is cleared at once, so items given up on
     * long ago may be tried again.
     */
    void недостал(net.minecraft.class_1542 e) {
        if (недостал.size() > 64) недостал.clear();
        недостал.add(e.method_5667());
    }

    /** Добыча из руды или сам рудный блок. */
    static boolean рудное(net.minecraft.class_1799 s) {
        // Matches a fixed list of item types, or any block item whose default block state is ore
        // under руда.
        return s.method_31574(net.minecraft.class_1802.field_8713)
                || s.method_31574(net.minecraft.class_1802.field_33400)
                || s.method_31574(net.minecraft.class_1802.field_33402)
                || s.method_31574(net.minecraft.class_1802.field_8725)
                || s.method_31574(net.minecraft.class_1802.field_8759)
                || s.method_31574(net.minecraft.class_1802.field_8687)
                || s.method_31574(net.minecraft.class_1802.field_8477)
                ||    (s.method_7909() instanceof net.minecraft.class_1747 блок
                       && руда(блок.method_7711().method_9564()) != null);
    }

    /** Запомнить, где ты выкопал руду. */
    void тыВыкопал(net.minecraft.class_3218 мир, net.minecraft.class_2338 где,
                   net.minecraft.class_2680 что) {
        // Only broken ore is remembered; other blocks leave the list unchanged.
        if (руда(что) == null) return;
        выкопал.add(new DugOre(где.method_10062(), мир.method_8510()));
        while (выкопал.size() > 64) выкопал.remove(0);
    }

    /** Выпавшая руда, если она ещё лежит. */
    public net.minecraft.class_1542 обронил() {
        // A remembered item that has since been picked up or removed reads as null.
        return обронил != null && обронил.method_5805() ? обронил : null;
    }

    /** Лежит ли вещь у места, где ты выкопал руду. */
    private boolean изВыкопанного(net.minecraft.class_1542 e) {
        // A remembered spot matches when the item lies within 2.5 blocks horizontally of the block
        // centre and between 3 blocks below and 1.5 above its bottom. Example: an item 2 blocks
        // aside and 1 below matches, and one 3 blocks aside does not.
        for (var в : выкопал) {
            double dx = e.method_23317() - (в.где().method_10263() + 0.5);
            double dz = e.method_23321() - (в.где().method_10260() + 0.5);
            double dy = e.method_23318() - в.где().method_10264();
            if (dx * dx + dz * dz <= 2.5 * 2.5 && dy >= -3 && dy <= 1.5) return true;
        }
        return false;
    }

    /** Ищет видимую ему руду, выпавшую из того, что ты выкопал, и лежащую не у тебя под рукой. */
    private void искатьОброненное(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Old dig spots are pruned first, then обронил is reset, so a stale item never survives a
        // run that fails any of the checks below.
        long сейчас = мир.method_8510();
        выкопал.removeIf(в -> сейчас - в.когда() > ПОМНИТ_ВЫКОПАЛ);
        обронил = null;
        if (выкопал.isEmpty() || !свободен(who)) return;
        if (!Теснота.подЗемлёй(мир, who.method_24515())) return;
        var ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), ТЫ_ДАЛЬШЕ,
                пл -> net.minecraft.class_1301.field_6155.test(пл) && пл.method_5805());
        if (ты == null) return;

        net.minecraft.class_1542 лучшая = null;
        for (var e : мир.method_8390(net.minecraft.class_1542.class,
                who.method_5829().method_1014(ДАЛЬ),
                e1 -> e1.method_5805() && e1.method_24921() == null && рудное(e1.method_6983()))) {
            // Items within ОБРОНИЛ of the player are left for the player to pick up.
            if (e.method_5739(ты) < ОБРОНИЛ) continue;
            if (недостал.contains(e.method_5667())) continue;
            // Pickup.лежит has to approve the item before anything else is checked, and the
            // dig-spot match and line of sight come after that.
            if (!Pickup.лежит(e)) continue;
            if (!изВыкопанного(e)) continue;
            if (!видитВещь(мир, who, e)) continue;
            // Of all candidates, the one closest to the companion is kept.
            if (лучшая == null || e.method_5858(who) < лучшая.method_5858(who)) лучшая = e;
        }
        обронил = лучшая;
    }

    /** Виден ли ему предмет напрямую. */
    private static boolean видитВещь(net.minecraft.class_1937 мир, BoryaEntity who,
                                     net.minecraft.class_1542 e) {
        // The ray aims 0.2 above the item's position, so the block it rests on does not stop the
        // ray.
        var вещь = e.method_19538().method_1031(0, 0.2, 0);
        var луч = new net.minecraft.class_3959(who.method_33571(), вещь,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, who);
        // Visible only if the ray hits no block at all.
        return мир.method_17742(луч).method_17783() == net.minecraft.class_239.class_240.field_1333;
    }

    /** Подобранную за тобой руду запоминает, чтобы отдать наверху. */
    public void подобрал(BoryaEntity who, Drops.Taken взял) {
        // Only ore taken while RetrieveDroppedItemTask is the current task, and with no source
        // set, counts as the player's. Counts are summed per item.
        if (взял.from() != null) return;
        if (!рудное(взял.what())) return;
        if (!(who.tasks().current() instanceof RetrieveDroppedItemTask)) return;
        твоя.merge(взял.what().method_7909(), взял.what().method_7947(), Integer::sum);
        McFriend.LOGGER.info("Боря: под землёй — подобрал твою руду: {} ×{}, отдам на выходе",
                 взял.what().method_7964().getString(), взял.what().method_7947());
    }

    /** Твоя руда у него в мешке: вещь → сколько. */
    private final java.util.Map<net.minecraft.class_1792, Integer> твоя = new java.util.LinkedHashMap<>();

    /**
     * −1 means the player is not known to be on the surface; otherwise it holds the tick at which
     * the player was first seen there.
     */
    private long тыНаверхуС = -1;

    /** В каком радиусе ищет тебя, чтобы отдать руду. */
    static final double ОТДАТЬ_ИЩЕТ = 64;

    public int твоей(net.minecraft.class_1792 что) {
        return твоя.getOrDefault(что, 0);
    }

    public boolean естьТвоя() {
        return !твоя.isEmpty();
    }

    /** Кому отдать руду. */
    static net.minecraft.class_1657 тыДляРуды(BoryaEntity who) {
        // Uses its own wider radius, ОТДАТЬ_ИЩЕТ, since the player may have walked out ahead of
        // the companion.
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), ОТДАТЬ_ИЩЕТ,
                пл -> net.minecraft.class_1301.field_6155.test(пл) && пл.method_5805());
    }

    /** Следит, с какого тика ты наверху. */
    private void следитьНаверху(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Tracking stops, and the timer resets, when nothing is carried, no player is in range, or
        // the player is underground or in a mine.
        var ты = твоя.isEmpty() ? null : тыДляРуды(who);
        if (ты == null || Теснота.подЗемлёй(мир, ты.method_24515())
                || Where.вШахте(мир, ты.method_24515())) {
            тыНаверхуС = -1;
            return;
        }
        // Set only when the timer is not running, so it keeps the first tick of the current stay
        // on the surface.
        if (тыНаверхуС < 0) тыНаверхуС = мир.method_8510();
    }

    /** Столько тиков ты должен пробыть наверху. */
    static final long НАВЕРХУ = 40;

    /** Пора ли отдать тебе подобранную руду. */
    public boolean пораОтдать(BoryaEntity who) {
        // Example: with the player surfaced at tick 5000, handing over is due from tick 5040,
        // provided the player is still in range.
        return !твоя.isEmpty() && тыНаверхуС >= 0
                && who.method_37908().method_8510() - тыНаверхуС >= НАВЕРХУ
                && тыДляРуды(who) != null;
    }

    /** Бросает тебе твою руду; возвращает, сколько бросил. */
    int отдать(BoryaEntity who, net.minecraft.class_1657 ты) {
        // Throws at most one stack per Toss.take call and stops an item early when the bag returns
        // nothing. The record is cleared afterwards even if the bag held less than was recorded.
        int бросил = 0;
        for (var е : твоя.entrySet()) {
            int осталось = е.getValue();
            // По стаку за раз.
            while (осталось > 0) {
                var взял = Toss.take(who.bag(),
                        new net.minecraft.class_1799(е.getKey()),
                        Math.min(осталось, е.getKey().method_7882()));
                if (взял.method_7960()) break;
                осталось -= взял.method_7947();
                бросил += взял.method_7947();
                Toss.toss(who, взял, ты.method_19538());
            }
        }
        твоя.clear();
        тыНаверхуС = -1;
        if (бросил > 0) {
            // The handover line is said only when something was actually thrown.
            Remark.сказать(who, Lines.ШАХТА_ОТДАЮ, this);
            McFriend.LOGGER.info("Боря: вышли наверх — отдал тебе руду, что подобрал за тобой: {} шт.", бросил);
        }
        return бросил;
    }

    /**
     * Writes three compounds: carried ore as a list of id/count pairs, interrupted meetings by id,
     * and darkness cooldown ticks by mob kind.
     */
    public void save(net.minecraft.class_2487 tag) {
        var список = new net.minecraft.class_2499();
        for (var е : твоя.entrySet()) {
            var т = new net.minecraft.class_2487();
            т.method_10582("id", net.minecraft.class_7923.field_41178
                    .method_10221(е.getKey()).toString());
            т.method_10569("n", е.getValue());
            список.add(т);
        }
        tag.method_10566("ШахтаТвояРуда", список);
        var вспомнить = new net.minecraft.class_2487();
        for (var е : this.вспомнить.entrySet()) вспомнить.method_10582(е.getKey().toString(), е.getValue());
        tag.method_10566("ШахтаВспомнить", вспомнить);
        var темнота = new net.minecraft.class_2487();
        for (var е : темнотаВид.entrySet()) темнота.method_10544(е.getKey(), е.getValue());
        tag.method_10566("ШахтаТемнота", темнота);
    }

    /**
     * Every map is cleared before reading, so state from before the load is never merged in.
     */
    public void load(net.minecraft.class_2487 tag) {
        темнотаВид.clear();
        var темнота = tag.method_10562("ШахтаТемнота");
        for (String вид : темнота.method_10541()) темнотаВид.put(вид, темнота.method_10537(вид));

        this.вспомнить.clear();
        var вспомнить = tag.method_10562("ШахтаВспомнить");
        for (String ключ : вспомнить.method_10541()) {
            // Keys that do not parse as an id are skipped.
            net.minecraft.class_2960 вид = net.minecraft.class_2960.method_12829(ключ);
            if (вид != null) this.вспомнить.put(вид, вспомнить.method_10558(ключ));
        }
        твоя.clear();
        // The list is read with element type 10, the NBT compound type.
        for (net.minecraft.class_2520 т : tag.method_10554("ШахтаТвояРуда", 10)) {
            var к = (net.minecraft.class_2487) т;
            var id = net.minecraft.class_2960.method_12829(к.method_10558("id"));
            // Items no longer in the registry and non-positive counts are skipped; repeated ids
            // are summed.
            if (id == null || !net.minecraft.class_7923.field_41178.method_10250(id)) continue;
            if (к.method_10550("n") <= 0) continue;
            твоя.merge(net.minecraft.class_7923.field_41178.method_10223(id),
                    к.method_10550("n"), Integer::sum);
        }
    }

    /** Кого и когда уже слушал. */
    private final java.util.Map<java.util.UUID, Long> слушал = new java.util.HashMap<>();
    /**
     * A global gap between two listening events, counted from слушалВ, which слушает sets.
     */
    static final long СЛУШАТЬ_РАЗ_В = 400;
    /**
     * Starts at minus the gap so listening is possible from world time 0.
     */
    private long слушалВ = -СЛУШАТЬ_РАЗ_В;
    /** Ближе этого — «за стеной». */
    static final double ЗА_СТЕНОЙ = 8.0;
    /**
     * слышноНевидных at or above this adds the «много» tag in сказатьПроЗлого.
     */
    static final int МНОГО_ЗЛЫХ = 3;

    /** Кого он слышит, но не видит. */
    private net.minecraft.class_1308 слышен;

    /** Шанс назвать злого по имени. */
    static final double НАЗВАТЬ = 2.0 / 3;

    /**
     * Nearest live player within ТЫ_ДАЛЬШЕ; many checks in this class stop when it is null.
     */
    static net.minecraft.class_1657 ты(BoryaEntity who) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), ТЫ_ДАЛЬШЕ,
                пл -> net.minecraft.class_1301.field_6155.test(пл) && пл.method_5805());
    }

    /** Под землёй и ты рядом. */
    public static boolean слушаетСам(BoryaEntity who) {
        // Requires both the companion underground and a live player near it.
        return Теснота.подЗемлёй(who.method_37908(), who.method_24515())
                && ty(who);
    }

    private static boolean ty(BoryaEntity who) {
        return ты(who) != null;
    }

    /** Злой, которого он слышит, но не видит, или {@code null}. */
    public net.minecraft.class_1308 услышал(BoryaEntity who) {
        // The global listening cooldown is checked first, then that the companion is free,
        // underground with the player, and not already speaking.
        if (!(who.method_37908() instanceof net.minecraft.class_3218 мир)) return null;
        if (мир.method_8510() - слушалВ < СЛУШАТЬ_РАЗ_В) return null;
        if (!свободен(who) || !слушаетСам(who) || who.bubble().говорит()) return null;

        long сейчас = мир.method_8510();
        // Heard mobs are forgotten after 600 ticks, and those warned about in darkness after
        // ТЕМНОТА_ПОМНИТ; the pruning runs only when the checks above pass.
        слушал.values().removeIf(когда -> сейчас - когда > 600);
        темнотаПро.values().removeIf(когда -> сейчас - когда > ТЕМНОТА_ПОМНИТ);

        // A mob already listened to or already warned about in darkness is excluded; the result is
        // stored for взятьУслышанного as well as returned.
        слышен = who.враги().слышуНевидного(who, м -> !слушал.containsKey(м.method_5667())
                && !темнотаПро.containsKey(м.method_5667()));
        return слышен;
    }

    /**
     * Take-and-clear, and a mob that has died since is returned as null.
     */
    class_1308 взятьУслышанного() {
        var м = слышен;
        слышен = null;
        return м != null && м.method_5805() ? м : null;
    }

    /**
     * Records the mob and restarts the global gap, so услышал stays quiet for СЛУШАТЬ_РАЗ_В ticks
     * after this.
     */
    void слушает(BoryaEntity who, net.minecraft.class_1308 м) {
        long сейчас = who.method_37908().method_8510();
        слушал.put(м.method_5667(), сейчас);
        слушалВ = сейчас;
    }

    /** Не боится, если дерётся и осилит его. */
    static boolean небоится(BoryaEntity who, net.minecraft.class_1308 м) {
        // Fighting must be allowed by Fight.всегда or the skill, and the companion must not carry
        // the mcfriend.без_драки tag; only then is FightConfidence asked.
        boolean дерётся = (Fight.всегда || OpenSkills.бой())
                && !who.method_5752().contains("mcfriend.без_драки");
        return дерётся && FightConfidence.осилит(who, м);
    }

    /** Кто это — одним словом, или {@code null}. */
    static String ктоЭто(net.minecraft.class_1308 м) {
        // «утопленник» is checked before the list, so a mob tagged with both it and «зомби» is
        // reported as «утопленник».
        Set<String> про = Enemies.про(м);
        if (про.contains("утопленник")) return "утопленник";
        for (String к : List.of("зомби", "скелет", "паук"))
            if (про.contains(к)) return к;
        return null;
    }

    /** Говорит про злого, которого слышит или видит в темноте. */
    static boolean сказатьПроЗлого(BoryaEntity who, net.minecraft.class_1308 м, Object чья,
                                   boolean вТемноте, boolean небоится) {
        // One entity type is never talked about, and the method returns false for it before
        // building any tags.
        if (м.method_5864() == net.minecraft.class_1299.field_38095) return false;

        java.util.Set<String> есть = new java.util.HashSet<>();
        java.util.Set<String> нужно = new java.util.HashSet<>();

        String кто = ктоЭто(м);
        // «кто-то» is always offered, so a line needs no name to match.
        есть.add("кто-то");

        // In the dark branch «в темноте» is required, and «туда» is added when the player is
        // walking toward the mob according to тыИдёшьК.
        if (вТемноте) {
            есть.add("в темноте");
            нужно.add("в темноте");
            if (who.подЗемлёй().тыИдёшьК(м)) {
                есть.add("туда");
            }
        } else {
            // Away from the dark, «много» becomes required once at least МНОГО_ЗЛЫХ unseen mobs
            // are heard, and «за стеной» is offered within ЗА_СТЕНОЙ blocks.
            if (who.враги().слышноНевидных() >= МНОГО_ЗЛЫХ) {
                есть.add("много");
                нужно.add("много");
            }
            if (м.method_5739(who) <= ЗА_СТЕНОЙ) есть.add("за стеной");
        }

        var вид = небоится ? Lines.ШАХТА_СЛЫШУ_НЕ_БОЮСЬ : Lines.ШАХТА_СЛЫШУ_БОЮСЬ;
        // Иногда называет, кто это, если есть такая фраза.
        if (кто != null && who.method_59922().method_43058() < НАЗВАТЬ) {
            var сНим = new java.util.HashSet<>(нужно);
            сНим.add(кто);
            if (Lines.сМетками(вид, сНим)) {
                есть.add(кто);
                нужно = сНим;
            }
        }
        // The companion looks at the mob's eyes for as long as the remark lasts.
        who.смотретьПокаГоворит(м.method_33571(), чья);
        return Remark.сказать(who, вид, чья, есть, нужно);
    }

    /** Злой стоит в темноте, а он слушает. */
    static boolean вТемноте(BoryaEntity who, net.minecraft.class_1308 м) {
        // The mob counts as in darkness by the light at the block of its eyes, and only while the
        // companion is underground with the player.
        return м != null && слушаетСам(who) && темноВ(who.method_37908(),
                net.minecraft.class_2338.method_49638(м.method_33571()));
    }

    static boolean вТемнотеСказал(BoryaEntity who, net.minecraft.class_1308 м, Object чья) {
        // Both conditions are needed; предупредить still applies its own distance and cooldown
        // rules.
        return вТемноте(who, м) && who.подЗемлёй().предупредить(who, м, чья);
    }

    /** Когда говорил про вид злого в темноте. */
    private final java.util.Map<String, Long> темнотаВид = new java.util.HashMap<>();

    /** Про каких злых уже говорил. */
    private final java.util.Map<java.util.UUID, Long> темнотаПро = new java.util.HashMap<>();
    /**
     * Gap between two darkness warnings about the same mob kind.
     */
    static final long ТЕМНОТА_РАЗ_В = 1800;
    static final double ТЕМНОТА_БЛИЖЕ = ТЫ_ДАЛЬШЕ;
    /**
     * 6000 ticks: how long a warned mob stays in темнотаПро.
     */
    static final long ТЕМНОТА_ПОМНИТ = 5 * 60 * 20;

    public void сказалПро(net.minecraft.class_1308 м) {
        // Lets other code mark a mob as already warned about, measured from the mob's own world
        // time.
        темнотаПро.put(м.method_5667(), м.method_37908().method_8510());
    }

    /** Предупреждает про злого в темноте, если тот близко и про его вид давно не говорил. */
    boolean предупредить(BoryaEntity who, net.minecraft.class_1308 м, Object чья) {
        // Steps in order: forget old mob entries, skip a mob already covered, stay quiet while it
        // is far, hold the per-kind cooldown, then speak. Both memories are updated only after a
        // line was said.
        long сейчас = who.method_37908().method_8510();
        темнотаПро.values().removeIf(когда -> сейчас - когда > ТЕМНОТА_ПОМНИТ);
        if (темнотаПро.containsKey(м.method_5667())) return false;

        double даль = доВас(who, м);
        String вид = видЗлого(м);
        // A far mob is not recorded, so it can be warned about once it comes within ТЕМНОТА_БЛИЖЕ.
        if (даль > ТЕМНОТА_БЛИЖЕ) {
            McFriend.LOGGER.info("Боря: под землёй вижу злого в темноте — {} в {} бл, дальше {}: молчу, подойдёт — скажу",
                    вид, String.format(java.util.Locale.ROOT, "%.1f", даль), (int) ТЕМНОТА_БЛИЖЕ);
            return false;
        }
        Long было = темнотаВид.get(вид);
        // During the kind cooldown the mob itself is recorded, so it is not checked again, but the
        // kind's tick is not refreshed.
        if (было != null && сейчас - было < ТЕМНОТА_РАЗ_В) {
            темнотаПро.put(м.method_5667(), сейчас);
            McFriend.LOGGER.info("Боря: под землёй вижу злого в темноте — {} в {} бл: про {} говорил {} с назад, молчу",
                    вид, String.format(java.util.Locale.ROOT, "%.1f", даль), вид,
                    (сейчас - было) / 20);
            return false;
        }

        // The dark flag is always true here, and only the fear choice varies.
        boolean небоится = небоится(who, м);
        if (!сказатьПроЗлого(who, м, чья, true, небоится)) return false;
        темнотаПро.put(м.method_5667(), сейчас);
        темнотаВид.put(вид, сейчас);
        McFriend.LOGGER.info("Боря: под землёй вижу злого в темноте, тебе не видно — {} в {} бл, {}",
                вид, String.format(java.util.Locale.ROOT, "%.1f", даль),
                небоится ? "не боюсь" : "тревожно");
        return true;
    }

    /** Сколько секунд назад говорил про этот вид, или {@code -1}, если давно. */
    long проВидРано(BoryaEntity who, net.minecraft.class_1308 м) {
        // Example: kind named at tick 1000; at 1400 this returns 20 seconds, and from 2800 on it
        // returns −1.
        Long было = темнотаВид.get(видЗлого(м));
        long сейчас = who.method_37908().method_8510();
        return было != null && сейчас - было < ТЕМНОТА_РАЗ_В
                ? (сейчас - было) / 20 : -1;
    }

    /** Запомнить, что про этот вид сказал. */
    void проВидСказал(BoryaEntity who, net.minecraft.class_1308 м) {
        // Starts the same per-kind cooldown that предупредить checks.
        темнотаВид.put(видЗлого(м), who.method_37908().method_8510());
    }

    /** Расстояние от злого до ближнего из вас. */
    private static double доВас(BoryaEntity who, net.minecraft.class_1308 м) {
        // Without a player only the companion's distance counts, since MAX_VALUE never wins the
        // min.
        var ты = ты(who);
        return Math.min(м.method_5739(who),
                ты == null ? Double.MAX_VALUE : м.method_5739(ты));
    }

    static String видЗлого(net.minecraft.class_1308 м) {
        // Falls back from the one-word name to the Enemies group and then to the path part of the
        // entity type's registry id, so a non-null key always results.
        String кто = ктоЭто(м);
        if (кто != null) return кто;
        String группа = Enemies.группа(м);
        if (группа != null) return группа;
        return net.minecraft.class_7923.field_41177.method_10221(м.method_5864()).method_12832();
    }

    /** Предупреждает про замеченного злого в темноте рядом с вами. */
    private void темнотаБлиже(BoryaEntity who) {
        // Runs every 20 ticks and stops after the first successful warning, so at most one warning
        // is given per pass.
        if (!слушаетСам(who) || who.bubble().говорит() || who.method_6113()
                || who.вОбмороке() || who.погиб()) return;
        var враги = who.враги();
        for (var м : враги.злые()) {
            // Only mobs the enemy tracker has noticed and sees, that are alive, not yet warned
            // about, close to either of you, and standing in darkness.
            if (!м.method_5805() || !враги.замечен(м) || !враги.видит(м)) continue;
            if (темнотаПро.containsKey(м.method_5667())) continue;
            if (доВас(who, м) > ТЕМНОТА_БЛИЖЕ) continue;
            if (!вТемноте(who, м)) continue;
            if (предупредить(who, м, this)) return;
        }
    }

    /** Где ты был на прошлой проверке и куда сдвинулся. */
    private net.minecraft.class_243 тыГде;
    /**
     * The player's horizontal movement over the last 10-tick sample; zero until two samples exist.
     */
    private net.minecraft.class_243 тыШёл = net.minecraft.class_243.field_1353;

    /**
     * Movement shorter than this per sample counts as standing still for тыИдёшьК.
     */
    static final double ИДЁШЬ = 0.4;
    /**
     * Animals are searched in a box of this size and then kept only within this straight distance.
     */
    static final double ЗВЕРЬ_ДАЛЬ = 12;
    /** Столько тиков без злых — спокойно. */
    static final long СПОКОЙНО = 5 * 20;

    /**
     * Rebuilt by живое every 20 ticks, and a meeting there blocks ore scanning in tick.
     */
    private Meeting встреча;

    private void следитьЗаТобой(BoryaEntity who) {
        // Called every 10 ticks; losing the player resets both fields, so the first sample after
        // that gives zero movement.
        var ты = ты(who);
        if (ты == null) {
            тыГде = null;
            тыШёл = net.minecraft.class_243.field_1353;
            return;
        }
        var где = ты.method_19538();
        // Only x and z differ, and the vertical component is always 0.
        тыШёл = тыГде == null ? net.minecraft.class_243.field_1353
                : new net.minecraft.class_243(где.field_1352 - тыГде.field_1352, 0,
                где.field_1350 - тыГде.field_1350);
        тыГде = где;
    }

    /** Идёшь ли ты в сторону злого. */
    boolean тыИдёшьК(net.minecraft.class_1308 м) {
        // The player must have moved at least ИДЁШЬ in the last sample.
        if (тыГде == null || тыШёл.method_1033() < ИДЁШЬ) return false;
        var к = new net.minecraft.class_243(м.method_23317() - тыГде.field_1352, 0,
                м.method_23321() - тыГде.field_1350);
        // Guards the division below when the mob stands almost exactly at the player's last
        // position.
        if (к.method_1033() <= 0.01) return false;
        // Cosine of the angle between movement and the direction to the mob must be at least 0.5,
        // i.e. within 60°. Example: moving (1,0,0) toward a mob at (1,0,1) gives about 0.71, so
        // true.
        return тыШёл.method_1026(к) / (тыШёл.method_1033() * к.method_1033()) >= 0.5;
    }

    // ─── Пещерные звери ─────────────────────────────────────────────────────

    public static boolean первуюОставить(BoryaEntity who, net.minecraft.class_1297 зверь) {
        // True only for a known animal that has never been met, while the companion is
        // underground.
        return зверь != null
                && Теснота.подЗемлёй(who.method_37908(), who.method_24515())
                && Lines.знаем(зверь) && who.met().встреч(Lines.имя(зверь)) == 0;
    }

    /**
     * Tells the meeting's consumer which situation produced it; ВИДАЕТСЯ-style recall is only
     * built from вспомнить in живое.
     */
    public enum MeetKind {
        /** Первая встреча с этим видом. */
        ПЕРВАЯ,
        /** Знакомый, а он стоит с тобой. */
        СТОЯ,
        /** Вспоминает прерванную первую встречу. */
        ВСПОМИНАЕТ
    }

    /** Встреча под землёй: с пещерой, постройкой или зверем. */
    public record Meeting(MeetKind как, net.minecraft.class_2960 вид, String метка,
                          net.minecraft.class_1297 моб,
                          java.util.Set<String> есть, java.util.Set<String> нужно) {
        /**
         * Shorthand for meetings that carry no extra tags; both sets are empty.
         */
        public Meeting(MeetKind как, net.minecraft.class_2960 вид, String метка,
                       net.minecraft.class_1297 моб) {
            this(как, вид, метка, моб, java.util.Set.of(), java.util.Set.of());
        }
    }

    /** Прерванные первые встречи: вид → метка. */
    private final java.util.Map<net.minecraft.class_2960, String> вспомнить = new java.util.LinkedHashMap<>();

    /**
     * Peeks without clearing, the way ждёт() does for ore hints.
     */
    public Meeting встреча() { return встреча; }

    /**
     * Take-and-clear; живое also resets the slot on each of its runs.
     */
    Meeting взятьВстречу() {
        var в = встреча;
        встреча = null;
        return в;
    }

    /** Первую встречу перебили — вспомнит её, когда будет спокойно. */
    void прервана(net.minecraft.class_2960 вид, String метка) {
        // Insertion order is kept, so живое recalls the oldest interruption first; putting the
        // same kind again keeps its old place.
        вспомнить.put(вид, метка);
        McFriend.LOGGER.info("Боря: под землёй — первую встречу ({}) перебили, вспомню, когда будет спокойно",
                вид.method_12832());
    }

    /**
     * Removing the kind means a completed meeting is never recalled.
     */
    void состоялась(net.minecraft.class_2960 вид) { вспомнить.remove(вид); }

    static String меткаВспомнить(net.minecraft.class_2960 вид) {
        // Meeting labels for three animal kinds; any other id, caves included, gets «общее».
        return switch (вид.method_12832()) {
            case "bat" -> "летучая мышь";
            case "glow_squid" -> "спрут";
            case "axolotl" -> "аксолотль";
            default -> "общее";
        };
    }

    /** Особая пещера под ним, или {@code null}. */
    static net.minecraft.class_2960 пещера(net.minecraft.class_1937 мир, net.minecraft.class_2338 где) {
        // Two biome keys at the position map to the two cave kinds, and any other biome gives
        // null.
        var биом = мир.method_23753(где);
        if (биом.method_40225(net.minecraft.class_1972.field_29218)) return Lines.ШАХТА_ПЫШНАЯ;
        if (биом.method_40225(net.minecraft.class_1972.field_28107)) return Lines.ШАХТА_КАРСТОВАЯ;
        return null;
    }

    /** Ближний видимый зверь; незнакомый — в первую очередь. */
    static net.minecraft.class_1297 виденЗверь(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Tracks the nearest animal of any kind and the nearest never-met one, and prefers the
        // never-met one even when it is farther.
        net.minecraft.class_1297 ближний = null, ближнийНовый = null;
        double ближе = Double.MAX_VALUE, ближеНовый = Double.MAX_VALUE;

        for (var м : мир.method_8390(net.minecraft.class_1308.class,
                who.method_5829().method_1014(ЗВЕРЬ_ДАЛЬ),
                м1 -> м1.method_5805() && !(м1 instanceof net.minecraft.class_1569) && Lines.знаем(м1))) {
            double даль = м.method_5858(who);
            if (даль > ЗВЕРЬ_ДАЛЬ * ЗВЕРЬ_ДАЛЬ) continue;
            // Cheap distance check before the ray casts, since a farther mob cannot improve either
            // pick.
            if (даль >= ближе && даль >= ближеНовый) continue;
            if (!видноЕго(мир, who, м)) continue;

            if (who.met().встреч(Lines.имя(м)) == 0) {
                if (даль < ближеНовый) {
                    ближеНовый = даль;
                    ближнийНовый = м;
                }
            }
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }

        return ближнийНовый != null ? ближнийНовый : ближний;
    }

    /** Виден ли ему кто-то: середина, верх или глаза. */
    static boolean видноЕго(net.minecraft.class_1937 мир, BoryaEntity who, net.minecraft.class_1297 кто) {
        // Three rays, to the box centre, just under the box top and to the eyes; any one reaching
        // its point without hitting a block makes the mob visible.
        var глаза = who.method_33571();
        var коробка = кто.method_5829();
        var середина = коробка.method_1005();
        for (var точка : List.of(середина,
                new net.minecraft.class_243(середина.field_1352, коробка.field_1325 - 0.05, середина.field_1350),
                кто.method_33571())) {
            if (мир.method_17742(new net.minecraft.class_3959(глаза, точка,
                    net.minecraft.class_3959.class_3960.field_17558,
                    net.minecraft.class_3959.class_242.field_1348, who))
                    .method_17783() == net.minecraft.class_239.class_240.field_1333) return true;
        }
        return false;
    }

    /** Видно ли ещё то, с чем встреча была прервана. */
    private static boolean видноЕщё(net.minecraft.class_3218 мир, BoryaEntity who, net.minecraft.class_2960 вид) {
        // A cave counts as still visible while the companion stands in that biome; for animals,
        // any live one of that kind within ДАЛЬ that passes видноЕго counts.
        if (Lines.ШАХТА_ПЫШНАЯ.equals(вид) || Lines.ШАХТА_КАРСТОВАЯ.equals(вид)) {
            return вид.equals(пещера(мир, who.method_24515()));
        }
        for (var м : мир.method_8390(net.minecraft.class_1308.class, who.method_5829().method_1014(ДАЛЬ),
                м1 -> м1.method_5805() && вид.equals(Lines.имя(м1)))) {
            if (видноЕго(мир, who, м)) return true;
        }
        return false;
    }

    /**
     * Long.MIN_VALUE / 2 instead of MIN_VALUE keeps сейчас − злойЖдёмВ from overflowing into a
     * negative number, so the first log line is always written.
     */
    private long злойЖдёмВ = Long.MIN_VALUE / 2;
    /**
     * 2400 ticks between two signs with the same tag.
     */
    static final long ПРИМЕТА_РАЗ_В = 2 * 60 * 20;
    static final long ГРАВИЙ_РАЗ_В = 1200;
    /**
     * Half-size of the horizontal area and height searched for dripping ceilings.
     */
    static final int КАПЛИ_ДАЛЬ = 8;
    /**
     * Half-size of the cube searched for lava; those checks also require the lava to lie within 8
     * blocks of the eyes.
     */
    static final int ЛАВА_СЛЫШНО = 8;

    /** Ищет, с чем сейчас встретиться: пещера, постройка, зверь или прерванная встреча. */
    private void живое(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Priority: a hostile mob near blocks everything, then an unmet cave, then the structure
        // tracker's meeting, then an animal, and last a recalled meeting; the first match ends the
        // run.
        встреча = null;
        if (!свободен(who) || !Теснота.подЗемлёй(мир, who.method_24515())) return;
        if (ты(who) == null) return;

        // Злой рядом — встречи подождут.
        {
            net.minecraft.class_1308 злой = who.враги().злойРядом(who, ТЫ_ДАЛЬШЕ);
            if (злой != null) {
                // Only the log line is limited to once per СПОКОЙНО, and the early return happens
                // every time a hostile mob is near.
                if (мир.method_8510() - злойЖдёмВ >= СПОКОЙНО) {
                    злойЖдёмВ = мир.method_8510();
                    McFriend.LOGGER.info("Боря: под землёй злой рядом — «впервые» подождёт ({} в {} бл)",
                             злой.method_5864().method_5897().getString(),
                             String.format(java.util.Locale.ROOT, "%.1f", злой.method_5739(who)));
                }
                return;
            }
        }

        long сейчас = мир.method_8510();

        var пещера = пещера(мир, who.method_24515());
        // A first cave meeting is made only when LookAroundTask finds something in that cave to
        // look at.
        if (пещера != null && who.met().встреч(пещера) == 0
                && !LookAroundTask.целиВПещере(who, пещера).isEmpty()) {
            встреча = new Meeting(MeetKind.ПЕРВАЯ, пещера,
                    Lines.ШАХТА_ПЫШНАЯ.equals(пещера) ? "пышная" : "карстовая", null);
            return;
        }

        var своя = who.постройки().встреча(мир, who);
        if (своя != null) {
            встреча = своя;
            return;
        }

        var зверь = виденЗверь(мир, who);
        if (зверь != null) {
            var вид = Lines.имя(зверь);
            if (who.met().встреч(вид) == 0) {
                встреча = new Meeting(MeetKind.ПЕРВАЯ, вид, меткаВспомнить(вид), зверь);
                return;
            }
            // A known animal needs the said() cooldown for its kind. While walking, the companion
            // speaks in passing; while the current task is Follow but not on the move, it becomes
            // a СТОЯ meeting; otherwise nothing happens.
            if (who.said().можно(вид, сейчас) && !who.bubble().говорит()) {
                if (Follow.наХоду(who)) {
                    сказатьНаХоду(who, зверь, вид);
                    return;
                } else if (who.tasks().current() instanceof Follow) {
                    встреча = new Meeting(MeetKind.СТОЯ, вид, меткаВспомнить(вид), зверь);
                    return;
                }
            }
        }

        // Recall waits until no hostile mob has been seen for СПОКОЙНО ticks, and picks only
        // something no longer in view, so it is told from memory.
        if (!вспомнить.isEmpty() && who.враги().тихо() >= СПОКОЙНО
                && !who.bubble().говорит()) {
            for (var е : вспомнить.entrySet()) {
                if (!видноЕщё(мир, who, е.getKey())) {
                    встреча = new Meeting(MeetKind.ВСПОМИНАЕТ, е.getKey(), е.getValue(), null);
                    return;
                }
            }
        }
    }

    /** Говорит про знакомого зверя, не останавливаясь. */
    private void сказатьНаХоду(BoryaEntity who, net.minecraft.class_1297 зверь,
                               net.minecraft.class_2960 вид) {
        // Without a line for this animal nothing is recorded, and the cooldown and meeting count
        // stay unchanged.
        var фраза = Lines.про(зверь, who.met(), who.method_59922());
        if (фраза.пусто()) return;

        long сейчас = who.method_37908().method_8510();
        // Records the kind cooldown and the meeting before speaking, and the line is shown bound
        // to the current task.
        who.said().сказал(вид, сейчас);
        who.met().встретил(вид);
        who.eyes().глянуть(зверь.method_33571());
        who.bubble().сказатьСЛицом(
                фраза, who.tasks().current(), вид.method_12832());
        McFriend.LOGGER.info("Боря: под землёй на ходу — {}: «{}»", вид.method_12832(), фраза.текст());
    }

    /** Когда говорил про каждую примету. */
    private final java.util.Map<String, Long> приметаВ = new java.util.HashMap<>();
    /** Потолки, про капли с которых уже сказал. */
    private final java.util.Set<net.minecraft.class_2338> капалоГде = new java.util.HashSet<>();

    /** Выше этого — «наверху». */
    static final double НАВЕРХУ_С = 3;
    /** Ниже этого — «внизу». */
    static final double ВНИЗУ_ДО = -2;
    /** Ближе этого вбок — «под ногами». */
    static final double ПОД_НОГАМИ = 4;

    /** Приметы: капли лавы или воды с потолка, лава за стеной. */
    private void приметы(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Runs every 40 ticks, only while the companion is free, silent and underground with the
        // player.
        if (!свободен(who) || who.bubble().говорит()
                || !Теснота.подЗемлёй(мир, who.method_24515())) return;
        if (ты(who) == null) return;

        long сейчас = мир.method_8510();
        капалоГде.removeIf(к -> к.method_10262(who.method_24515()) > 64 * 64);

        // Lava drips are checked before water; each has its own tag cooldown, and the first
        // ceiling found is announced and ends the run.
        for (boolean лава : new boolean[]{true, false}) {
            String метка = лава ? "лава сверху" : "вода сверху";
            // A missing entry counts as minus the cooldown, so each sign is available from world
            // time 0.
            if (сейчас - приметаВ.getOrDefault(метка, -ПРИМЕТА_РАЗ_В) < ПРИМЕТА_РАЗ_В)
                continue;
            // Лаву ты и сам видишь.
            if (лава && лаваТебеВидна(мир, who)) continue;
            var потолок = капли(мир, who, лава);
            if (потолок == null) continue;
            // The ceiling is marked before the remark is tried, so it is never announced twice
            // even if the remark fails.
            капалоГде.add(потолок);
            сказатьПримету(who, метка, new net.minecraft.class_243(
                    потолок.method_10263() + 0.5, потолок.method_10264() - 0.05,
                    потолок.method_10260() + 0.5));
            return;
        }

        // Lava heard behind a wall is only mentioned when none is visible to the player; the
        // companion first looks about 4 blocks behind itself.
        if (сейчас - приметаВ.getOrDefault("лава звук", -ПРИМЕТА_РАЗ_В)
                >= ПРИМЕТА_РАЗ_В && лаваЗаСтеной(мир, who) && !лаваТебеВидна(мир, who)) {
            who.eyes().оглянуться(who.method_33571().method_1019(
                    who.method_5720().method_1021(-4)), 30);
            сказатьПримету(who, "лава звук", null);
        }
    }

    /** Ближний видимый потолок, с которого капает лава или вода. */
    private net.minecraft.class_2338 капли(net.minecraft.class_3218 мир, BoryaEntity who, boolean лава) {
        // Searches up to КАПЛИ_ДАЛЬ above and to the sides. The ceiling block must be solid and
        // dry, with the wanted fluid directly above and a dry, open block below for drops to fall
        // through.
        var я = who.method_24515();
        var глаза = who.method_33571();
        net.minecraft.class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        for (int dx = -КАПЛИ_ДАЛЬ; dx <= КАПЛИ_ДАЛЬ; dx++)
            for (int dz = -КАПЛИ_ДАЛЬ; dz <= КАПЛИ_ДАЛЬ; dz++)
                for (int dy = 1; dy <= КАПЛИ_ДАЛЬ; dy++) {
                    var потолок = я.method_10069(dx, dy, dz);
                    if (капалоГде.contains(потолок)) continue;
                    var что = мир.method_8320(потолок);
                    if (что.method_26215() || !что.method_26227().method_15769()
                            || что.method_26164(net.minecraft.class_3481.field_15490)
                            || !что.method_26234(мир, потолок)) continue;
                    var жидкость = мир.method_8316(потолок.method_10084());
                    if (жидкость.method_15769()) continue;
                    if (лава ? !жидкость.method_15767(net.minecraft.class_3486.field_15518)
                    : !жидкость.method_15767(net.minecraft.class_3486.field_15517)) continue;
                    var под = мир.method_8320(потолок.method_10074());
                    if (!под.method_26227().method_15769()
                            || под.method_26234(мир, потолок.method_10074())) continue;

                    // Drops are aimed 0.05 below the ceiling's centre, and the nearest one visible
                    // from the eyes wins.
                    var капля = new net.minecraft.class_243(потолок.method_10263() + 0.5,
                            потолок.method_10264() - 0.05, потолок.method_10260() + 0.5);
                    double даль = капля.method_1025(глаза);
                    // Farther candidates are skipped before the ray is cast.
                    if (даль >= ближе || мир.method_17742(new net.minecraft.class_3959(глаза,
                            капля, net.minecraft.class_3959.class_3960.field_17558,
                            net.minecraft.class_3959.class_242.field_1348, who))
                            .method_17783() != net.minecraft.class_239.class_240.field_1333) continue;
                    ближе = даль;
                    лучший = потолок;
                }
        return лучший;
    }

    /** Рядом есть лава, которой ему не видно. */
    private static boolean лаваЗаСтеной(net.minecraft.class_3218 мир, BoryaEntity who) {
        // Lava with air above, within 8 blocks of the eyes, whose air block above is hidden from
        // the eyes, counts as behind a wall.
        var я = who.method_24515();
        var глаза = who.method_33571();
        for (var к : net.minecraft.class_2338.method_10097(
                я.method_10069(-ЛАВА_СЛЫШНО, -ЛАВА_СЛЫШНО, -ЛАВА_СЛЫШНО),
                я.method_10069(ЛАВА_СЛЫШНО, ЛАВА_СЛЫШНО, ЛАВА_СЛЫШНО))) {
            if (!мир.method_8316(к).method_15767(net.minecraft.class_3486.field_15518)) continue;
            if (!мир.method_8320(к.method_10084()).method_26215()) continue;
            if (net.minecraft.class_243.method_24953(к).method_1022(глаза) > 8) continue;
            var над = net.minecraft.class_243.method_24953(к.method_10084());
            if (мир.method_17742(new net.minecraft.class_3959(глаза, над,
                    net.minecraft.class_3959.class_3960.field_17558,
                    net.minecraft.class_3959.class_242.field_1348, who))
                    .method_17783() == net.minecraft.class_239.class_240.field_1333) continue;
            return true;
        }
        return false;
    }

    /** Видна ли тебе лава рядом с ним. */
    private static boolean лаваТебеВидна(net.minecraft.class_3218 мир, BoryaEntity who) {
        var ты = ты(who);
        // Needs the player in the same world; the lava is searched around the companion but seen
        // from the player's eyes.
        if (ты == null || ты.method_37908() != мир) return false;

        var я = who.method_24515();
        var егоГлаза = who.method_33571();
        var твоиГлаза = ты.method_33571();
        for (var к : net.minecraft.class_2338.method_10097(
                я.method_10069(-ЛАВА_СЛЫШНО, -ЛАВА_СЛЫШНО, -ЛАВА_СЛЫШНО),
                я.method_10069(ЛАВА_СЛЫШНО, ЛАВА_СЛЫШНО, ЛАВА_СЛЫШНО))) {
            if (!мир.method_8316(к).method_15767(net.minecraft.class_3486.field_15518)) continue;
            if (!мир.method_8320(к.method_10084()).method_26215()) continue;
            if (net.minecraft.class_243.method_24953(к).method_1022(егоГлаза) > 8) continue;
            // Луч к поверхности лавы.
            var верх = new net.minecraft.class_243(к.method_10263() + 0.5, к.method_10264() + 0.95,
                    к.method_10260() + 0.5);
            var луч = new net.minecraft.class_3959(твоиГлаза, верх,
                    net.minecraft.class_3959.class_3960.field_17558,
                    net.minecraft.class_3959.class_242.field_1348, ты);
            if (мир.method_17742(луч).method_17783() == net.minecraft.class_239.class_240.field_1333) return true;
        }
        return false;
    }

    /** Ты бьёшь блок под гравием — сказать про него. */
    void гравийНад(BoryaEntity who, net.minecraft.class_2338 гравий) {
        // The gravel cooldown is checked before anything else, and it starts only when the remark
        // is said.
        long сейчас = who.method_37908().method_8510();
        if (сейчас - приметаВ.getOrDefault("гравий", -ГРАВИЙ_РАЗ_В) < ГРАВИЙ_РАЗ_В) return;
        if (!свободен(who) || who.bubble().говорит() || !Теснота.подЗемлёй(who.method_37908(), who.method_24515())) return;
        if (ты(who) == null) return;

        сказатьПримету(who, "гравий", net.minecraft.class_243.method_24953(гравий));
    }

    /**
     * The cooldown tick is stored only when the remark was said, so a failed attempt can be
     * retried on the next pass.
     */
    private void сказатьПримету(BoryaEntity who, String метка, net.minecraft.class_243 куда) {
        if (куда != null) who.смотретьПокаГоворит(куда, this);
        if (Remark.сказать(who, Lines.ШАХТА_ПРИМЕТА, this, Set.of(метка), Set.of(метка))) {
            приметаВ.put(метка, who.method_37908().method_8510());
            McFriend.LOGGER.info("Боря: под землёй примета — {}", метка);
        }
    }

    public static boolean камень(net.minecraft.class_1799 s) {
        // A fixed list of item types counted as stone.
        return s.method_31574(net.minecraft.class_1802.field_20412)
                || s.method_31574(net.minecraft.class_1802.field_20391)
                || s.method_31574(net.minecraft.class_1802.field_20401)
                || s.method_31574(net.minecraft.class_1802.field_20407)
                || s.method_31574(net.minecraft.class_1802.field_20394)
                || s.method_31574(net.minecraft.class_1802.field_27021)
                || s.method_31574(net.minecraft.class_1802.field_29025)
                || s.method_31574(net.minecraft.class_1802.field_28866)
                || s.method_31574(net.minecraft.class_1802.field_8110)
                || s.method_31574(net.minecraft.class_1802.field_8831);
    }

    /** Камень, лежащий под землёй. */
    public static boolean судитьКамень(net.minecraft.class_1542 e) {
        if (!камень(e.method_6983())) return false;
        return Теснота.подЗемлёй(e.method_37908(), e.method_24515());
    }

    /** Камень под землёй, когда блоков у него и так хватает. */
    public static boolean лишнийКамень(BoryaEntity who, net.minecraft.class_1542 e) {
        // Stone under ground is surplus only once BlockStock.всего for the companion reaches
        // 128.
        return судитьКамень(e) && BlockStock.всего(who) >= 128;
    }

    /**
     * Busy when sleeping, fainted, under orders, or not up to talking. Otherwise only idle,
     * NothingToDo, Follow and BlocksTask leave it free.
     */
    static boolean свободен(BoryaEntity who) {
        if (who.method_6113() || who.вОбмороке() || who.ordered()
                || who.неДоРазговоров()) return false;
        Task дело = who.tasks().current();
        return дело == null || дело instanceof NothingToDo
                || дело instanceof Follow
                || дело instanceof BlocksTask;
    }

    /** Видна ли ему хоть одна открытая грань руды. */
    static boolean видит(net.minecraft.class_1937 мир, BoryaEntity who, net.minecraft.class_2338 руда) {
        // One face is enough. It must border air or water, face the eyes (positive dot product),
        // lie within ДАЛЬ, and be reachable by a ray that hits no block and crosses no lava.
        var глаза = who.method_33571();
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) {
            net.minecraft.class_2338 перед = руда.method_10093(d);
            net.minecraft.class_2680 что = мир.method_8320(перед);
            // Грань открыта воздуху или воде.
            if (!что.method_26215() && !что.method_26227().method_15767(net.minecraft.class_3486.field_15517))
                continue;
            net.minecraft.class_243 грань = net.minecraft.class_243.method_24953(руда)
                    .method_1031(d.method_10148() * 0.5, d.method_10164() * 0.5, d.method_10165() * 0.5);
            net.minecraft.class_243 кГлазам = глаза.method_1020(грань);
            // Грань смотрит от него.
            if (кГлазам.method_1026(new net.minecraft.class_243(d.method_10148(), d.method_10164(), d.method_10165())) <= 0) continue;

            if (кГлазам.method_1033() > ДАЛЬ) continue;

            // The ray stops 0.05 outside the face, inside the open neighbour, so it cannot hit the
            // ore block itself.
            net.minecraft.class_243 чутьДо = грань.method_1019(new net.minecraft.class_243(d.method_10148(), d.method_10164(), d.method_10165()).method_1021(0.05));
            var луч = new net.minecraft.class_3959(глаза, чутьДо,
                    net.minecraft.class_3959.class_3960.field_17558,
                    net.minecraft.class_3959.class_242.field_1348, who);
            if (мир.method_17742(луч).method_17783() == net.minecraft.class_239.class_240.field_1333
                    && !лаваНаЛуче(мир, глаза, чутьДо)) {
                return true;
            }
        }
        return false;
    }

    /** Есть ли лава на отрезке: сквозь неё руду не видно. */
    static boolean лаваНаЛуче(net.minecraft.class_1937 мир, net.minecraft.class_243 от, net.minecraft.class_243 до) {
        // Samples the segment in steps of at most 0.2, from the first step up to the end point.
        // Example: a length of 3 gives 15 samples, and any lava fluid at a sample hides the ore.
        double длина = от.method_1022(до);
        int шагов = Math.max(1, (int) Math.ceil(длина / 0.2));
        var к = new net.minecraft.class_2338.class_2339();
        for (int i = 1; i <= шагов; i++) {
            net.minecraft.class_243 т = от.method_35590(до, (double) i / шагов);
            к.method_10103(net.minecraft.class_3532.method_15357(т.field_1352),
                    net.minecraft.class_3532.method_15357(т.field_1351),
                    net.minecraft.class_3532.method_15357(т.field_1350));
            if (мир.method_8316(к).method_15767(net.minecraft.class_3486.field_15518)) return true;
        }
        return false;
    }

    /** Темно ли в этом блоке. */
    static boolean темноВ(net.minecraft.class_1937 мир, net.minecraft.class_2338 где) {
        // The brighter of the two light values at the block must be at most ТЕМНО.
        return Math.max(мир.method_8314(net.minecraft.class_1944.field_9282, где),
                мир.method_8314(net.minecraft.class_1944.field_9284, где)) <= ТЕМНО;
    }

    /** Темно ли у всех открытых граней руды. */
    static boolean темно(net.minecraft.class_1937 мир, net.minecraft.class_2338 руда) {
        // Takes the brightest light among the air neighbours; an ore with no air neighbour keeps 0
        // and counts as dark.
        int свет = 0;
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) {
            net.minecraft.class_2338 перед = руда.method_10093(d);
            if (мир.method_8320(перед).method_26215()) {
                свет = Math.max(свет, Math.max(
                        мир.method_8314(net.minecraft.class_1944.field_9282, перед),
                        мир.method_8314(net.minecraft.class_1944.field_9284, перед)));
            }
        }
        return свет <= ТЕМНО;
    }

    /** Где руда относительно него — слово для реплики. */
    static String где(BoryaEntity who, net.minecraft.class_2338 руда) {
        // Measured from the companion's feet to the ore's centre height. Example: feet at y 64
        // with ore at 67 gives 3.5, «наверху»; ore at 61 gives −2.5, «внизу»; ore at 63 gives
        // −0.5, and with an open top it is «под ногами» within 4 blocks sideways, otherwise «на
        // полу».
        double выше = руда.method_10264() + 0.5 - who.method_23318();
        double вбок = Math.hypot(руда.method_10263() + 0.5 - who.method_23317(),
                руда.method_10260() + 0.5 - who.method_23321());
        if (выше >= НАВЕРХУ_С) return "наверху";
        if (выше <= ВНИЗУ_ДО) return "внизу";
        if (выше <= -0.5 && верхОткрыт(who.method_37908(), руда))
            return вбок <= ПОД_НОГАМИ ? "под ногами" : "на полу";
        return "на стене";
    }

    /** Над рудой нет твёрдого блока. */
    static boolean верхОткрыт(net.minecraft.class_1937 мир, net.minecraft.class_2338 руда) {
        // Open when the block above has an empty collision shape.
        var над = руда.method_10084();
        return мир.method_8320(над).method_26220(мир, над).method_1110();
    }

    private static net.minecraft.class_2338 ближняя(java.util.List<net.minecraft.class_2338> что,
                                        net.minecraft.class_243 к) {
        // Assumes a non-empty list; on equal distance the earlier entry stays.
        var лучшая = что.get(0);
        for (var р : что)
            if (net.minecraft.class_243.method_24953(р).method_1025(к)
                    < net.minecraft.class_243.method_24953(лучшая).method_1025(к)) лучшая = р;
        return лучшая;
    }

}
