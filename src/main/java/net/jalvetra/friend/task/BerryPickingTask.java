/*
 * Drives the bot through picking berries off a vine underground. claims() decides whether to start
 * and begin() picks the nearest visible vine. tick() then advances a step machine: walking or
 * building a pillar, knocking the berry off, picking it up, chewing it, and dismantling the
 * pillar. After each berry, дальше() either retargets to another vine while the bot is still
 * hungry and time remains, or sets кончил, which claims() and done() both read. Vines the bot
 * failed to reach go into the static НЕ_ДОСТАТЬ map, shared by every instance, so scans skip them
 * until their tick passes. end() undoes what begin() and the chewing steps switched on.
 */
package net.jalvetra.friend.task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_5803;

/**
 * Под землёй, голодным или увидев их впервые, рвёт светящиеся ягоды с лоз:
 * подходит к лозе, если высоко — строит под ней столб, сбивает ягоду,
 * поднимает и съедает её, потом разбирает столб.
 */
public final class BerryPickingTask implements Task {

    static final int RANK = 11;
    static final int ЛОЗА_ДАЛЬ = 8;       // радиус поиска лозы вокруг бота
    static final double ДОТЯНЕТСЯ = 2.6;      // от глаз до ягоды, чтобы сорвать
    /**
     * At 20 ticks per second, 800 ticks is the 40 seconds stated. It is counted from startTick,
     * and moving on to another vine does not reset startTick, so the limit covers all vines of one
     * run.
     */
    static final int ДОЛЬШЕ = 800;            // ~40 с на всю работу
    static final int ПОТОМ_РАЗ_ИЗ = 3;           // позже реплика после еды — раз из трёх
    static final int СТОЛБ_ДО = 6;         // выше столб не строим
    /**
     * Added to the current world time when a vine is refused. The entry is purged by the first
     * scan after that tick passes.
     */
    static final long НЕ_ДОСТАТЬ_ТИКОВ = 1200L; // отказаться от лозы на целую минуту

    /**
     * Server-wide: лозы, до которых бот не дотянулся — чтоб не полез снова
     * к той же лозе. Ключ — позиция лозы, значение — tick, после которого
     * можно снова пытаться.
     */
    private static final Map<class_2338, Long> НЕ_ДОСТАТЬ = new HashMap<>();

    /**
     * The usual flow is ИДЁТ, or СТРОИТ when the berry is high, then ПОДБИРАЕТ, then ЖУЁТ, then
     * back to РВЁТ with съел set, then РАЗБИРАЕТ if a pillar exists. РВЁТ never leads to picking
     * on its own; the reach check runs from any step that falls through.
     */
    private enum Step { ИДЁТ, СТРОИТ, РВЁТ, ПОДБИРАЕТ, ЖУЁТ, РАЗБИРАЕТ }

    private Step шаг = Step.ИДЁТ;
    /**
     * Current target vine. It is null before begin finds one and after end; tick reads it
     * unchecked, which relies on кончил being set whenever it is null.
     */
    private class_2338 лоза;
    /**
     * Player captured at begin. It is read only by the first-time distance check in tick.
     */
    private class_1657 ты;
    private int startTick;
    private final SendThrottle посылка = new SendThrottle();
    /** The trip we last sent; only our own trip is ever stopped. */
    private int trip = -1;
    private boolean впервые;
    private boolean спросил;          // first-time remark already tried
    private boolean засвечусь;        // remark with the «засвечусь» tag was chosen
    private boolean съел;
    /**
     * Once set, claims drops the task, done returns true and tick does nothing.
     */
    private boolean кончил;

    /**
     * Non-null from the moment a pillar is planned until it is fully dismantled. Every finishing
     * path routes through РАЗБИРАЕТ while it is set, and after the timeout done waits for it to
     * become null.
     */
    private Pillar столб;
    private class_2338 низ;         // standable spot below the vine
    private int съедено;
    /**
     * Cleared on timeout and on abandoning, which makes дальше end the task instead of taking
     * another vine.
     */
    private boolean ест;          // came because hungry

    // ticks spent on top of a finished pillar
    private int наВерху;
    /**
     * Ticks allowed on top of a finished pillar without reaching the berry before the vine is
     * refused.
     */
    static final int НА_ВЕРХУ = 15;

    /**
     * Longest wait for the knocked berry to be picked up. When no berry item is seen near the
     * vine, only one eighth of it, 20 ticks, is allowed.
     */
    static final int ПОДНЯТЬ_ТИКОВ = 160;
    static final double ПОДНЯТЬ_ДАЛЬ = 6.0;
    static final String ХОЧУ = "ягоды";
    /**
     * World time of the knock. Pickup records older than this do not count as this berry.
     */
    private long сбилВ = -1;
    /**
     * Start of the current pickup wait. It is reset when the bot climbs down for a berry that fell
     * below the pillar.
     */
    private long поднимаетС = -1;
    private boolean ягодаВнизу; // berry fell below the pillar: pick it up once the pillar is down

    /**
     * The bag stack that Food.eat consumes. The hand only ever holds a copy of it.
     */
    private class_1799 вМешке = class_1799.field_8037;
    /**
     * The one-item copy put in the hand for the eating animation. Later lookups compare it by
     * identity, not by item.
     */
    private class_1799 костюм = class_1799.field_8037;
    private boolean вРуке;
    private int ждал;
    private int пауза;
    private int жевал;
    private int жевать;

    @Override
    public String name() {
        return "рвёт ягоды";
    }

    @Override
    public String doing() {
        // РВЁТ is also the step set after eating, so съел chooses between the two wordings.
        return switch (шаг) {
            case ИДЁТ -> "идёт к ягодам";
            case СТРОИТ -> "строит столб к ягодам";
            case РВЁТ -> съел ? "съел ягоду" : "рвёт";
            case ПОДБИРАЕТ -> "поднимает ягоду";
            case ЖУЁТ -> "жуёт ягоду";
            case РАЗБИРАЕТ -> "разбирает столб";
        };
    }

    @Override
    public int rank() {
        return RANK;
    }

    static boolean впервые(BoryaEntity who) {
        // True while the first-time berry remark has never been met.
        return who.met().встреч(Lines.ШАХТА_ЯГОДЫ_ЧТО) == 0;
    }

    static boolean голоден(BoryaEntity who) {
        // Hungry means fullness under 5 and HungerTask choosing no other food (an empty stack), so
        // berries serve only as a fallback.
        double сыт = HungerTask.сытость(who);
        return сыт < 5.0 && HungerTask.выбрать(who, сыт).method_7960();
    }

    /**
     * Кэш на 10 тиков: поиск лозы рядом — скан 17×12×17 блоков, его не стоит
     * гонять каждый тик.
     */
    private static final Map<BoryaEntity, long[]> РЯДОМ = new WeakHashMap<>();

    /** Действительно ли под землёй, голоден и в 8 блоках есть лоза глоуберри. */
    static boolean голодКЯгодам(BoryaEntity who, class_3218 мир) {
        // The cheap checks run first, so the block scan happens only for a hungry bot underground.
        if (!голоден(who) || !Теснота.подЗемлёй(мир, who.method_24515())) return false;
        long[] было = РЯДОМ.get(who);
        // Reuses the cached scan for 10 ticks. If stored at tick 100, calls at ticks 100–109 reuse
        // it, while tick 110, or any tick below 100, triggers a rescan.
        if (было != null && who.field_6012 - было[0] < 10 && who.field_6012 >= было[0]) {
            return было[1] != 0;
        }
        boolean есть = лоза(мир, who) != null;
        // Stores the tick together with 1 when a vine was found, or 0 when none was.
        РЯДОМ.put(who, new long[] {who.field_6012, есть ? 1 : 0});
        return есть;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // While running, the task keeps its claim until кончил, whatever the conditions below say.
        if (who.tasks().current() == this) return !кончил;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        if (!Теснота.подЗемлёй(мир, who.method_24515())) return false;
        if (!Cave.свободен(who)) return false;
        // в пещеру ШАХТА_ПЫШНАЯ до первой встречи с ней за ягодами не ходим
        if (Lines.ШАХТА_ПЫШНАЯ.equals(Cave.пещера(мир, who.method_24515()))
                && who.met().встреч(Lines.ШАХТА_ПЫШНАЯ) == 0) return false;
        class_1657 ты = Cave.ты(who);
        // впервые — только если игрок не дальше 8 блоков
        boolean попробовать = впервые(who) && ты != null && who.method_5739(ты) <= 8.0;
        if (попробовать || голоден(who)) {
            // Per-instance throttle of the same kind as РЯДОМ. The initial value of −2^30 makes
            // the first call always scan, and a tick below искалВ forces a rescan.
            if (who.field_6012 - искалВ >= 10 || who.field_6012 < искалВ) {
                искалВ = who.field_6012;
                нашёл = лоза(мир, who) != null;
            }
            return нашёл;
        }
        return false;
    }

    private int искалВ = -1073741824;
    private boolean нашёл;

    static class_2338 лоза(class_3218 мир, BoryaEntity who) {
        // протухшие отказы — вон
        long сейчас = мир.method_8510();
        // Purges refusals whose tick has passed, so the map only ever holds live entries.
        НЕ_ДОСТАТЬ.values().removeIf(до -> до <= сейчас);

        class_2338 я = who.method_24515();
        class_243 глаза = who.method_33571();
        class_2338 лучшая = null;
        double ближе = Double.MAX_VALUE;
        // The box runs from 2 blocks below to 9 above the bot and 8 to each side, which gives the
        // 17×12×17 blocks scanned.
        for (class_2338 к : class_2338.method_10097(я.method_10069(-ЛОЗА_ДАЛЬ, -2, -ЛОЗА_ДАЛЬ),
                я.method_10069(ЛОЗА_ДАЛЬ, ЛОЗА_ДАЛЬ + 1, ЛОЗА_ДАЛЬ))) {
            class_2680 что = мир.method_8320(к);
            // Skips blocks that are not the vine, or whose state carries no berry.
            if (!(что.method_26204() instanceof class_5803)
                    || !class_5803.method_33618(что)) continue;
            if (НЕ_ДОСТАТЬ.containsKey(к)) continue; // недавно не дотянулся
            class_243 ягода = class_243.method_24953(к);
            // Squared distance from the eyes to the block centre. Farther candidates are dropped
            // before the costlier ray test.
            double д = ягода.method_1025(глаза);
            if (д >= ближе) continue;
            // ягода должна быть видна от глаз, без блоков между
            if (мир.method_17742(new class_3959(глаза, ягода,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, who))
                    .method_17783() != class_239.class_240.field_1333) continue;
            ближе = д;
            лучшая = к.method_10062();
        }
        return лучшая;
    }

    @Override
    public void begin(BoryaEntity who) {
        лоза = who.method_37908() instanceof class_3218 мир ? лоза(мир, who) : null;
        ты = Cave.ты(who);
        startTick = who.field_6012;
        впервые = впервые(who);
        ест = голоден(who);
        съедено = 0;
        // кЛозе runs even when nothing was found, so the per-vine state is always fresh.
        кончил = лоза == null;
        кЛозе();
        if (кончил) {
            // ничего нет — claims 10 тиков не будет искать заново
            нашёл = false;
            искалВ = who.field_6012;
        }
        if (!кончил) {
            // Both switches are turned off again in end.
            who.строить(true);
            who.копатьЗаБлоками(true);
            McFriend.LOGGER.info("Боря: под землёй {} — рву светящиеся ягоды, {}",
                    впервые ? "впервые вижу" : "голоден", лоза.method_23854());
        }
    }

    /** Fresh approach to the current berry vine. */
    private void кЛозе() {
        шаг = Step.ИДЁТ;
        посылка.сброс();
        trip = -1;
        спросил = false;
        засвечусь = false;
        съел = false;
        низ = null;
        наВерху = 0;
        сбилВ = -1;
        поднимаетС = -1;
        ягодаВнизу = false;
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил) return;
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Timeout check, skipped while dismantling so a pillar is always taken down. For example,
        // a run started at tick 1000 stops eating at tick 1801 and goes to РАЗБИРАЕТ, or ends at
        // once if there is no pillar.
        if (who.field_6012 - startTick > ДОЛЬШЕ && шаг != Step.РАЗБИРАЕТ) {
            // время вышло — больше не едим; разбираем столб или кончаем
            ест = false;
            if (столб != null) {
                шаг = Step.РАЗБИРАЕТ;
            } else {
                кончил = true;
            }
            return;
        }
        if (шаг == Step.РАЗБИРАЕТ) {
            // разобрать is called every tick until it reports completion; a null pillar counts as
            // already done.
            if (столб == null || столб.разобрать(who, мир)) {
                столб = null;
                // A berry that fell past the pillar is chased only now, with a fresh pickup wait.
                if (ягодаВнизу) {
                    ягодаВнизу = false;
                    шаг = Step.ПОДБИРАЕТ;
                    поднимаетС = мир.method_8510();
                } else {
                    дальше(who, мир);
                }
            }
            return;
        }
        if (съел) {
            // The bot stays in place until its own remark bubble is gone.
            if (who.bubble().моя(this)) return; // ждём, пока договорит своё
            слезтьИли(who, мир);
            return;
        }
        // ягода сбита — сначала её поднять
        if (шаг == Step.ПОДБИРАЕТ) {
            подбирать(who, мир);
            return;
        }
        if (шаг == Step.ЖУЁТ) {
            жевать(who, мир);
            return;
        }

        if (впервые && ты != null && who.method_5739(ты) > 8.0
                && !who.bubble().моя(this)) {
            // впервые, а игрок ушёл дальше 8 блоков — бросаем
            McFriend.LOGGER.info("Боря: ягоды впервые — ты в {} бл, бросаю, иду к тебе",
                    String.format(Locale.ROOT, "%.0f", who.method_5739(ты)));
            бросить(who, мир);
            return;
        }

        class_2338 лоза = this.лоза;
        class_2680 что = мир.method_8320(лоза);
        // The berry can vanish by other means. Losing it is treated like finishing this vine.
        if (!(что.method_26204() instanceof class_5803)
                || !class_5803.method_33618(что)) {
            // ягоды на лозе больше нет — слезаем или берём следующую
            слезтьИли(who, мир);
            return;
        }

        class_243 ягода = class_243.method_24953(лоза);
        Gaze.глазами(who, ягода);
        // close enough, and while building only with solid footing
        if (who.method_33571().method_1022(ягода) <= ДОТЯНЕТСЯ
                && (шаг != Step.СТРОИТ || who.method_24828())) {
            рвать(who, мир, что);
            return;
        }

        if (шаг == Step.СТРОИТ) {
            if (столб.готов()) {
                столб.держать(who);
                // столб готов, а не дотянуться — не стоять наверху вечно
                if (++наВерху > НА_ВЕРХУ) {
                    недостать(who, мир, "достроил столб, а не дотянуться");
                }
                return;
            }
            // строить returning false means the pillar cannot grow, so the vine is refused.
            if (столб.строить(who, мир)) return;
            недостать(who, мир, "столб не строится");
            return;
        }

        if (!посылка.пора(who, ягода, 1.5)) return; // не слать слишком часто
        посылка.отметить(who);
        // пока не выбрали точку под лозой — ищем место рядом, откуда дотянуться
        class_2338 к = низ == null ? гдеВстать(мир, who) : null;
        if (к == null || !who.sendTo(к)) {
            if (низ == null) {
                // ищем, где встать прямо под лозой
                низ = подЛозой(мир, who);
                if (низ == null) {
                    недостать(who, мир, "под лозой встать негде");
                    return;
                }
            }
            // стоим под лозой, а не дотянуться — строим столб
            if (who.method_24515().equals(низ) && who.method_24828()) {
                // сколько блоков подняться, чтобы ягода оказалась в досягаемости
                double разрыв = лоза.method_10264() + 0.5 - (ДОТЯНЕТСЯ - 0.3) - (низ.method_10264() + who.method_5751());
                int высота = class_3532.method_15384(разрыв);
                // A gap of 6.2 ceils to 7, above СТОЛБ_ДО, so nothing is built. A gap at or below
                // zero still builds 1 block through Math.max.
                столб = высота > СТОЛБ_ДО ? null : Pillar.вверх(who, мир, Math.max(1, высота));
                if (столб == null) {
                    недостать(who, мир, высота > СТОЛБ_ДО
                            ? "высоко, столб в " + высота : "столб не поставить");
                    return;
                }
                // Walking stops before building starts on the spot.
                who.stop();
                шаг = Step.СТРОИТ;
                McFriend.LOGGER.info("Боря: ягоды высоко — строю столб в {} под лозой, {}",
                        высота, низ.method_23854());
                return;
            }
            if (!who.sendTo(низ)) {
                недостать(who, мир, "под лозу не дойти");
                return;
            }
            // Records the trip, so end and chewing stop only this trip and never one sent by other
            // code.
            trip = who.trip();
            посылка.послал(who, ягода);
            return;
        }
        // пошли к точке рядом с лозой
        trip = who.trip();
        посылка.послал(who, ягода);
    }

    private void рвать(BoryaEntity who, class_3218 мир, class_2680 что) {
        // держимся на столбе или останавливаемся, потом сбиваем ягоду
        if (шаг == Step.СТРОИТ && столб != null) столб.держать(who); else who.stop();
        if (!спросил) {
            спросил = true;
            if (впервые(who)) {
                // в одном случае из шести — реплика с меткой «засвечусь»
                засвечусь = who.method_59922().method_43048(6) == 0;
                var метки = Set.<String>of();
                if (засвечусь) {
                    метки = Set.of("засвечусь");
                }
                // A spoken remark delays the knock. спросил is already true, so the next tick goes
                // straight to the bubble wait.
                if (Remark.сказать(who, Lines.ШАХТА_ЯГОДЫ_ЧТО, this, метки, метки)) return;
                // реплика не прозвучала — метка не в силе
                засвечусь = false;
            }
        }
        if (who.bubble().моя(this)) return; // ждём, пока договорит
        сбить(мир, who, что);
    }

    // есть столб — разбираем, иначе берём следующую лозу или заканчиваем
    private void слезтьИли(BoryaEntity who, class_3218 мир) {
        // A pillar must come down first. РАЗБИРАЕТ then calls дальше itself.
        if (столб != null) {
            шаг = Step.РАЗБИРАЕТ;
            return;
        }
        дальше(who, мир);
    }

    // идём дальше: если ещё голодны, другой еды нет и время есть — берём следующую лозу, иначе кончаем
    private void дальше(BoryaEntity who, class_3218 мир) {
        double сыт = HungerTask.сытость(who);
        // Continuing needs fullness under 7, above the threshold of 5 for starting. For example,
        // fullness 6 after one berry, with no other food and time left, takes the next vine.
        boolean ещё = ест && сыт < 7.0
                && HungerTask.выбрать(who, сыт).method_7960()
                && who.field_6012 - startTick < ДОЛЬШЕ;
        class_2338 следующая = ещё ? лоза(мир, who) : null;
        if (следующая == null) {
            кончил = true;
        } else {
            лоза = следующая;
            // Later vines never count as first-time, so the player-distance check and the
            // first-time remark do not recur.
            впервые = false;
            кЛозе();
        }
    }

    // бросаем: разбираем столб, если есть, иначе кончаем
    private void бросить(BoryaEntity who, class_3218 мир) {
        // Clearing both flags makes the dismantle path end the task instead of retargeting.
        впервые = false;
        ест = false;
        if (столб != null) {
            шаг = Step.РАЗБИРАЕТ;
            return;
        }
        кончил = true;
    }

    /**
     * Дотянуться не вышло — запомнить отказ на НЕ_ДОСТАТЬ_ТИКОВ, разобрать,
     * что построили, и искать дальше.
     */
    private void недостать(BoryaEntity who, class_3218 мир, String почему) {
        // Refuses this vine for everyone for 1200 ticks, counted from now.
        НЕ_ДОСТАТЬ.put(лоза, мир.method_8510() + НЕ_ДОСТАТЬ_ТИКОВ);
        McFriend.LOGGER.info("Боря: до ягод в {} не достать — {}", лоза.method_23854(), почему);
        // A pillar with no placed blocks has nothing to dismantle, so it is dropped and the task
        // moves on directly.
        if (столб == null || столб.блоки.isEmpty()) {
            столб = null;
            дальше(who, мир);
        } else {
            шаг = Step.РАЗБИРАЕТ;
        }
    }

    /** The standable spot nearest to the bot from which the eyes are within 2.4 of the berry. */
    private class_2338 гдеВстать(class_3218 мир, BoryaEntity who) {
        class_2338 лучшая = null;
        // Candidate spots form a 5×5 column from 4 blocks below the vine up to the vine's own
        // level.
        for (class_2338 к : class_2338.method_10097(лоза.method_10069(-2, -4, -2), лоза.method_10069(2, 0, 2))) {
            if (!Terrain.standable(мир, к, who.method_17682())) continue;
            // The eyes, standing on the spot's bottom centre, must be within 2.4 of the berry.
            // That leaves a 0.2 margin under ДОТЯНЕТСЯ for standing slightly off-centre.
            if (class_243.method_24955(к)
                    .method_1031(0, who.method_5751(), 0)
                    .method_1022(class_243.method_24953(лоза)) > 2.4) continue;
            // The spot nearest the bot, by squared block distance, wins.
            if (лучшая == null || к.method_10262(who.method_24515()) < лучшая.method_10262(who.method_24515())) {
                лучшая = к.method_10062();
            }
        }
        return лучшая;
    }

    /** A standable spot under the vine, scanning straight down through empty blocks. */
    private class_2338 подЛозой(class_3218 мир, BoryaEntity who) {
        for (int dy = 1; dy <= 12; dy++) {
            class_2338 к = лоза.method_10087(dy);
            if (Terrain.standable(мир, к, who.method_17682())) return к.method_10062();
            // The downward scan stops at the first block with a collision shape that is not
            // standable. Ground below such a block is out of reach, so none is returned.
            if (!мир.method_8320(к).method_26220(мир, к).method_1110()) return null;
        }
        return null;
    }

    /** Сбить ягоду с лозы и ждать, пока её поднимут. */
    private void сбить(class_3218 мир, BoryaEntity who, class_2680 что) {
        who.method_6104(class_1268.field_5808);
        // Swings first, then harvests the vine at its position.
        class_5803.method_33619(who, что, мир, лоза);
        сбилВ = мир.method_8510();
        // The pickup wait starts at the knock.
        поднимаетС = сбилВ;
        ягодаВнизу = false;
        шаг = Step.ПОДБИРАЕТ;
        // подбирать только ягоды, упавшие у этой лозы
        class_243 откуда = class_243.method_24953(лоза);
        // Registers a pickup wish limited to berries lying within 6 of this vine, expiring ДОЛЬШЕ
        // ticks after the knock. It is withdrawn when the berry is picked up, on giving up and in
        // end.
        who.хочу(ХОЧУ,
                лежит -> лежит.method_6983().method_31574(class_1802.field_28659)
                        && лежит.method_19538().method_1022(откуда) <= ПОДНЯТЬ_ДАЛЬ,
                сбилВ + ДОЛЬШЕ);
        McFriend.LOGGER.info("Боря: сбил светящуюся ягоду с лозы {} — подниму и съем", лоза.method_23854());
    }

    private class_1542 упавшая(class_3218 мир, BoryaEntity who) {
        class_243 откуда = class_243.method_24953(лоза);
        class_1542 лучшая = null;
        // The box query is coarse. The filter keeps only live berry items within 6 of the vine
        // centre, and the loop picks the one nearest the bot.
        for (var лежит : мир.method_8390(class_1542.class,
                new class_238(лоза).method_1014(ПОДНЯТЬ_ДАЛЬ),
                л -> л.method_5805()
                        && л.method_6983().method_31574(class_1802.field_28659)
                        && л.method_19538().method_1022(откуда) <= ПОДНЯТЬ_ДАЛЬ)) {
            if (лучшая == null || лежит.method_5858(who) < лучшая.method_5858(who)) лучшая = лежит;
        }
        return лучшая;
    }

    /** Ждём, пока ягода окажется в мешке, или идём к лежащей рядом с лозой. */
    private void подбирать(BoryaEntity who, class_3218 мир) {
        if (столб != null) столб.держать(who);
        var п = who.подобрал();
        // Only a berry picked up at or after the knock counts, so an earlier pickup cannot end the
        // wait.
        if (п != null && п.что().method_31574(class_1802.field_28659)
                && п.когда() >= сбилВ) {
            who.неХочу(ХОЧУ);
            начатьЖевать(who, мир);
            return;
        }
        var лежит = упавшая(мир, who);
        long ждёт = мир.method_8510() - поднимаетС;
        // не видно ягоды — ждём секунду, видно — не дольше ПОДНЯТЬ_ТИКОВ
        if (лежит == null && ждёт > ПОДНЯТЬ_ТИКОВ / 8 || ждёт > ПОДНЯТЬ_ТИКОВ) {
            who.неХочу(ХОЧУ);
            McFriend.LOGGER.info("Боря: сбитую ягоду не поднял — {}",
                    лежит == null ? "её нет" : "не достать, в " + лежит.method_24515().method_23854());
            слезтьИли(who, мир);
            return;
        }
        if (лежит == null) return;
        Gaze.глазами(who, лежит);
        // The bot does not act on an item that is still falling.
        if (!лежит.method_24828()) return; // ещё падает
        // упала ниже столба — разбираем столб, потом поднимаем
        if (столб != null) {
            // More than 0.6 below the bot's feet means the berry landed past the pillar, so the
            // bot climbs down first. Otherwise it waits on top for the pickup.
            if (лежит.method_23318() < who.method_23318() - 0.6) {
                McFriend.LOGGER.info("Боря: ягода упала мимо столба — слезаю за ней");
                ягодаВнизу = true;
                шаг = Step.РАЗБИРАЕТ;
            }
            return;
        }
        // The bot walks only when farther than 1.2 from the berry and the throttle allows.
        if (who.method_5739(лежит) > 1.2 && посылка.пора(who, лежит.method_19538(), 1.5)) {
            посылка.отметить(who);
            if (who.sendTo(лежит.method_24515())) {
                trip = who.trip();
                посылка.послал(who, лежит.method_19538());
            }
        }
    }

    /**
     * Найти поднятую ягоду в мешке, взять её копию в руку (если то, что было
     * в руке, влезло в мешок) и начать жевать.
     */
    private void начатьЖевать(BoryaEntity who, class_3218 мир) {
        // ищем поднятую ягоду в мешке
        вМешке = class_1799.field_8037;
        class_1263 м = who.bag();
        // Takes the first berry stack in the bag. Food.eat later consumes from that stack.
        for (int i = 0; i < м.method_5439(); i++) {
            if (м.method_5438(i).method_31574(class_1802.field_28659)) {
                вМешке = м.method_5438(i);
                break;
            }
        }
        if (вМешке.method_7960()) {
            McFriend.LOGGER.info("Боря: поднятой ягоды в мешке нет — без неё");
            слезтьИли(who, мир);
            return;
        }
        // Stops movement only if the last trip is still this task's.
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
            trip = -1;
        }
        шаг = Step.ЖУЁТ;
        вРуке = false;
        костюм = class_1799.field_8037;
        class_1799 держал = who.method_6047();
        // The held item is stowed; неВлезло is whatever did not fit in the bag.
        class_1799 неВлезло = держал.method_7960() ? class_1799.field_8037 : who.stow(держал);
        if (неВлезло.method_7960()) {
            // The hand shows only a one-item copy, with the main-hand slot setting at 0 while it
            // is held.
            костюм = вМешке.method_46651(1);
            who.method_6122(class_1268.field_5808, костюм);
            who.method_5946(class_1304.field_6173, 0f);
            вРуке = true;
        } else {
            // Whatever did not fit goes back into the hand. вРуке stays false, so the berry is
            // eaten from the bag with no animation.
            who.method_6122(class_1268.field_5808, неВлезло);
        }
        пауза = Settings.get().eatPause();
        ждал = 0;
        жевал = 0;
        // Example: 32 chew ticks give 31 here. A value of 1 or less gives 1.
        жевать = Math.max(1, Food.chewTicks(вМешке) - 1);
        McFriend.LOGGER.info("Боря: поднял светящуюся ягоду — жую");
    }

    /** Пауза, потом жуём и съедаем ягоду из мешка. */
    private void жевать(BoryaEntity who, class_3218 мир) {
        if (столб != null) столб.держать(who); // держимся на столбе
        if (ждал < пауза) {
            ждал++;
            // Hand use starts exactly at the end of the pause, and only if the copy is in the
            // hand.
            if (ждал == пауза && вРуке) who.method_6019(class_1268.field_5808);
            return;
        }
        if (++жевал < жевать) return;
        // If hand use never started, the berry is not eaten. съел is still set, so the normal
        // climb-down and next-vine flow goes on.
        if (вРуке && !who.method_6115()) {
            // еда в руке так и не началась — без неё
            снятьКостюм(who);
            съел = true;
            шаг = Step.РВЁТ;
            return;
        }
        if (вРуке) who.method_6021();
        // Eats from the bag stack, not the hand copy, and adds what it returns to the «сытость»
        // meter if the bot has one.
        double даёт = Food.eat(who.bag(), вМешке);
        Meter сытость = who.meters().get("сытость");
        if (сытость != null) сытость.add(даёт);
        who.усталость().поел(who);
        мир.method_43128(null, who.method_23317(), who.method_23318(), who.method_23321(),
                class_3417.field_19149, class_3419.field_15254, 0.4f, 1.0f);
        снятьКостюм(who);

        съел = true;
        съедено++;
        шаг = Step.РВЁТ;
        McFriend.LOGGER.info("Боря: съел светящуюся ягоду — сытости прибыло {}, стало {}",
                String.format(Locale.ROOT, "%.1f", даёт),
                String.format(Locale.ROOT, "%.1f", HungerTask.сытость(who)));
        // The eaten remark always follows the very first eaten berry or a «засвечусь» question.
        // Otherwise it comes one time in ПОТОМ_РАЗ_ИЗ.
        boolean послеВопроса = who.met().встреч(Lines.ШАХТА_ЯГОДЫ_СЪЕЛ) == 0
                || засвечусь;
        if (послеВопроса || who.method_59922().method_43048(ПОТОМ_РАЗ_ИЗ) == 0) {
            var метки = Set.<String>of();
            if (засвечусь) {
                метки = Set.of("засвечусь");
            }
            Remark.сказать(who, Lines.ШАХТА_ЯГОДЫ_СЪЕЛ, this, метки, метки);
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        // время вышло — готово, только когда столба больше нет
        return кончил || (who.field_6012 - startTick > ДОЛЬШЕ && столб == null);
    }

    /** Убрать из руки (или из мешка) копию ягоды, взятую для еды. */
    private void снятьКостюм(BoryaEntity who) {
        вМешке = class_1799.field_8037;
        if (!вРуке) return;
        вРуке = false;
        if (who.method_6115()) who.method_6021();
        // The copy may have moved into the bag, so it is found there by identity and only that
        // exact stack is removed. If it is still in the hand, the hand is cleared and the slot
        // setting goes back to 2.
        if (who.method_6047() != костюм) {
            class_1263 м = who.bag();
            for (int i = 0; i < м.method_5439(); i++) {
                if (м.method_5438(i) == костюм) {
                    м.method_5447(i, class_1799.field_8037);
                    break;
                }
            }
        } else {
            who.method_6122(class_1268.field_5808, class_1799.field_8037);
            who.method_5946(class_1304.field_6173, 2f);
        }
        костюм = class_1799.field_8037;
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops only this task's own trip, as recorded in trip.
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        who.неХочу(ХОЧУ);
        снятьКостюм(who);
        // Undoes the build and dig switches turned on in begin, and releases the gaze held on the
        // berry.
        who.строить(false);
        who.копатьЗаБлоками(false);
        if (лоза != null) Gaze.отпустить(who, class_243.method_24953(лоза));
        лоза = null;
        ты = null;
        trip = -1;
        столб = null;
        низ = null;
    }
}
