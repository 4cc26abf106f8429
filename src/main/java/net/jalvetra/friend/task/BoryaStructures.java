/*
 * Tracks what one Borya notices underground: spawners, dungeons, abandoned mines, fortresses, the
 * ancient city, trial chambers, geodes, canyons, huge caves, lava, portals and chest carts, and
 * turns these into remarks. The entity calls tick every tick, and tick runs its own steps on every
 * tick, every 10th tick or every 20th tick. The 20-tick step rebuilds the Survey snapshot, and
 * встреча, цели, sayWhatSeen and the geode helpers all read that snapshot. The keys in said,
 * together with geodeSeen, stop a remark from being repeated, and save and load carry them across
 * reloads. The static подключить hooks block, entity and tick events, finds the Borya instances
 * near each event and calls спавнерСломан, чешуйница or портал on them.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Met;
import net.jalvetra.friend.talk.Remark;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1569;
import net.minecraft.class_1589;
import net.minecraft.class_1621;
import net.minecraft.class_1657;
import net.minecraft.class_1693;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2333;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2384;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2636;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3726;
import net.minecraft.class_3773;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7045;
import net.minecraft.class_7058;
import net.minecraft.class_8960;
import net.minecraft.class_8967;
import net.minecraft.class_9197;
import net.minecraft.class_9206;

/**
 * Что Боря замечает в постройках и под землёй: спавнеры, шахты, крепости,
 * древние города, испытательные залы, жеоды, каньоны, лаву и порталы.
 */
public final class BoryaStructures {

    /**
     * The cube bounds and the sphere test in survey both use this radius, so the scan grows with
     * its cube: at 10 the loop visits 21³ = 9261 cells once a second.
     */
    static final int ДАЛЬ = 10; // радиус обзора в блоках

    /** Ключи того, о чём уже сказано (спавнеры, рельсы, полки, рамки, порталы, тележки). */
    private final Set<String> said = new HashSet<>();

    /** Замеченные спавнеры: позиция → id моба ("" если неизвестен). */
    private final Map<Long, String> spawners = new HashMap<>();
    /** Спавнеры зомби, скелетов и пауков вне шахт, крепостей и залов — темницы. */
    private final Set<Long> dungeons = new HashSet<>();

    /**
     * Set only by засчитать when the geode meeting is counted, and saved and loaded with the rest.
     * It stops встреча from offering the geode again and is the precondition for звенеть.
     */
    private boolean geodeSeen;

    /**
     * Tick of the last web remark. The start value is far in the past, so the first interval check
     * passes, but it is far enough from Long.MIN_VALUE that the current tick minus it still fits
     * in a long.
     */
    private long webTime = -4611686018427387904L;

    /**
     * Tick of the last lava remark, set only when the remark was actually said. It starts with the
     * same far-past value as webTime, and забыть restores that value.
     */
    private long lavaTime = -4611686018427387904L;

    /** Где Боря впервые оказался в постройке — по ключу постройки. */
    private final Map<Long, class_2338> entered = new HashMap<>();
    /** Последнее виденное состояние испытательных спавнеров. */
    private final Map<Long, class_8967> trials = new HashMap<>();
    /** Последнее виденное состояние хранилищ. */
    private final Map<Long, class_9206> vaults = new HashMap<>();
    /** Боря в биоме глубокой тьмы. */
    private boolean dark;
    /** Крадётся: в тьме, и цель хода близко. */
    private boolean crouching;
    /** Снимок блоков вокруг; обновляется раз в секунду, пока Боря под землёй. */
    private Survey survey = Survey.ПУСТО;
    /** Есть ли сейчас встреча, о которой Боря хочет сказать. */
    private boolean hasMeeting;
    /** Где игрок стоял и с какого тика. */
    private class_243 playerWas;
    /**
     * Tick at which playerWas was last moved. тыСтоишь measures the standing time from here, and
     * every move beyond ТЫ_СДВИНУЛСЯ restarts it.
     */
    private long playerSince;
    /** Точки вдоль рельсов, по которым Боря ведёт взгляд. */
    private List<class_243> line;
    /**
     * Fractional index into line. guideAlongRails advances it by 0.125 each tick, and sayWhatSeen
     * resets it to 0 whenever a new line is set.
     */
    private double поЛинии;

    /**
     * Cached from the last 20-tick survey step; it is always false while Borya is above ground or
     * there is no player.
     */
    public boolean естьВстреча() { return hasMeeting; }

    /**
     * Written by the static заметил through who.постройки(), so that Warden remarks are at least
     * 200 ticks apart. The start value is far in the past, so the first Warden is always eligible.
     */
    private long wardenTime = -4611686018427387904L;

    /** Вагонетки, которые игрок трогал или бил. */
    private static final Set<UUID> touched = Collections.synchronizedSet(new HashSet<>());

    /** Ближе этого (в блоках) к спавнеру — «у спавнера». */
    public static final double ОТ_СПАВНЕРА = 5.0;
    static final long ПАУТИНА_РАЗ_В = 2400; // тиков между репликами про паутину
    /**
     * watchPlayer samples only every 10 ticks, so the standing time grows in steps of 10 and the
     * 60-tick threshold is reached on the sixth unmoved sample.
     */
    static final int ТЫ_СТОИШЬ = 60; // тиков без движения — игрок стоит
    /**
     * Measured from the anchored position, not from the previous sample. Slow drift therefore adds
     * up: moving 0.1 between samples resets the anchor on the fourth sample.
     */
    static final double ТЫ_СДВИНУЛСЯ = 0.3; // блоков — игрок сдвинулся
    /** Игрок не дальше этого от Бори — можно сказать про лаву. */
    static final double ЛАВА_ТЫ_БЛИЖЕ = 8.0;
    static final long ЛАВА_РАЗ_В = 3600; // тиков между репликами про лаву
    /**
     * дно needs at least this many empty, fluid-free cells in a column before it returns a bottom.
     * It never counts more than 64.
     */
    static final int КАНЬОН_ГЛУБЖЕ = 12; // блоков пустоты до дна
    /**
     * Length of the upward ray that огромная casts first. If the ray hits a block closer than
     * this, the sphere sampling is skipped entirely.
     */
    static final double ОГРОМНАЯ_ВВЕРХ = 10.0; // блоков свободно вверх
    /**
     * Sphere radius for the air sample in огромная. Only every second cell on each axis is read,
     * which keeps the sample small.
     */
    static final int ОГРОМНАЯ_ШАР = 12; // радиус проверки воздуха
    /**
     * Share of sampled cells that must be empty; with 400 samples, for example, at least 180 must
     * be air.
     */
    static final double ОГРОМНАЯ_ВОЗДУХА = 0.45; // доля воздуха в шаре
    /**
     * Used by тыУЖеоды, which measures from each crystal or amethyst block centre to the player's
     * position.
     */
    static final double У_ЖЕОДЫ = 6.0; // блоков от кристалла до игрока

    /**
     * Снимок блоков вокруг в радиусе {@link #ДАЛЬ}, по ролям; в каждом
     * списке точки отсортированы по удалению от глаз Бори.
     */
    record Survey(List<class_2338> спавнеры, List<class_2338> рельсы,
                  List<class_2338> подпорки, List<class_2338> паутина,
                  List<class_2338> полки, List<class_2338> рамки,
                  List<class_2338> крикуны, List<class_2338> испытания,
                  List<class_2338> хранилища, List<class_2338> кристаллы,
                  List<class_2338> аметист, List<class_2338> кости,
                  List<class_2338> обсидиан, List<class_2338> скалк,
                  List<class_2338> мох, List<class_2338> залы) {
        /**
         * The shared empty snapshot, used whenever Borya is not underground or no player is found,
         * so that readers of survey always get lists and never null. Its lists come from List.of
         * and cannot be modified.
         */
        static final Survey ПУСТО = new Survey(List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of());
    }

    /** Постройка данного вида под точкой или null. */
    static class_3449 постройка(class_3218 мир, class_2338 где, class_5321<class_3195> какая) {
        // Looks up the structure start of the given key that covers the position. It returns s
        // only when s.method_16657() holds, so callers can simply test the result for null.
        class_3449 s = мир.method_27056().method_41413(где, h -> h.method_40225(какая));
        return s.method_16657() ? s : null;
    }

    /** Постройка под точкой по тегу или null. */
    static class_3449 постройка(class_3218 мир, class_2338 где, class_6862<class_3195> род) {
        // Same lookup as above, but matches any structure in the tag род. It also returns null
        // unless method_16657 holds.
        class_3449 s = мир.method_27056().method_57560(где, род);
        return s.method_16657() ? s : null;
    }

    /** Кусок постройки, которому принадлежит точка. */
    static class_3443 кусок(class_3449 s, class_2338 где) {
        // Linear search through the structure's pieces. It returns the first piece whose box
        // contains the point, or null when the point lies between pieces.
        for (class_3443 p : s.method_14963()) {
            if (p.method_14935().method_14662(где)) return p;
        }
        return null;
    }

    /** Ключ постройки — по её чанку. */
    static long ключ(class_3449 s) {
        // All pieces of one structure share this chunk-based long, so it serves as the map key in
        // entered and as the suffix of the "m:", "r:", "p:" and "f:" keys in said.
        return s.method_34000().method_8324();
    }

    /** Стоит ли существо в биоме глубокой тьмы. */
    public static boolean вТьме(class_1297 who) {
        // Reads the biome at the entity's block position and compares it with one biome key. tick
        // calls this every 10 ticks to refresh dark.
        return who.method_37908().method_23753(who.method_24515())
                .method_40225(class_1972.field_37543);
    }

    /** Множитель громкости: Боря в глубокой тьме втрое тише. */
    public static float тише(class_1297 who) {
        // Only a BoryaEntity gets the one-third factor; any other entity, or a Borya outside the
        // deep dark, gets 1.
        return who instanceof BoryaEntity && вТьме(who) ? 1.0f / 3.0f : 1.0f;
    }

    public boolean тьма() { return dark; }
    /**
     * Recomputed every tick while dark holds, and forced to false as soon as dark is false.
     */
    public boolean присев() { return crouching; }

    public void tick(BoryaEntity who) {
        // Only a server world is handled; on any other world the method returns at once and leaves
        // all state unchanged.
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        long сейчас = мир.method_8510();

        // Every tenth value of who.field_6012. The darkness flag, the player's standing anchor and
        // the structure entries are refreshed here, before the per-tick steps below use dark.
        if (who.field_6012 % 10 == 0) {
            boolean была = dark;
            dark = вТьме(who);
            // Speed is reapplied only when the darkness state flips, so entering or leaving the
            // deep dark changes movement once and logs once.
            if (была != dark) {
                who.applyDefaultSpeed();
                McFriend.LOGGER.info("Боря: {}",
                        dark ? "вошёл в глубокую тьму" : "вышел из глубокой тьмы");
            }
            watchPlayer(who, сейчас);
            markEntry(мир, who);
        }
        if (dark) {
            who.eyes().бой(16);
            // крадётся, пока цель хода близко
            class_2338 цель = who.цельХода();
            // Crouches only while a movement goal exists and lies within ВНУТРИ of Borya. For
            // example, a goal 5 blocks away means crouching; a goal 7 blocks away or no goal at
            // all means none.
            crouching = цель != null && class_243.method_24955(цель)
                    .method_1022(who.method_19538()) <= ВНУТРИ;
        } else {
            crouching = false;
        }
        // Runs every tick so that the gaze moves smoothly along the rail line, 0.125 points per
        // tick.
        guideAlongRails(who);

        // trialsAndVaults here reads the survey from the previous 20-tick step, because the survey
        // is rebuilt only further down.
        if (who.field_6012 % 10 == 0) {
            webRemark(who, сейчас);
            trialsAndVaults(мир, who);
            torchHint(мир, who);
        }
        // Everything below runs once per 20 ticks, that is, once a second.
        if (who.field_6012 % 20 != 0) return;

        // The scan and the remarks need both: Borya underground at his feet and a player returned
        // by UndergroundOreFinder.ты. Otherwise the snapshot is emptied so that stale blocks are
        // not pointed at.
        if (Теснота.подЗемлёй(мир, who.method_24515()) && Cave.ты(who) != null) {
            survey = survey(мир, who);
            // Pruning happens after the new survey, measured from Borya's current block.
            forgetFar(who);
            // Only whether a meeting exists is stored here; the meeting itself is built again by
            // whoever acts on it.
            hasMeeting = встреча(мир, who) != null;
            // Remarks are attempted only when the ore finder reports Borya free and his speech
            // bubble is silent, so this step never interrupts a line that is already playing.
            if (Cave.свободен(who) && !who.bubble().говорит()) {
                sayWhatSeen(мир, who, сейчас);
            }
        } else {
            survey = Survey.ПУСТО;
            hasMeeting = false;
        }
    }

    /** Запоминает, где и с какого тика игрок стоит на месте. */
    private void watchPlayer(BoryaEntity who, long сейчас) {
        // With no player the anchor is cleared, which makes тыСтоишь false until a player is seen
        // again.
        class_1657 ты = Cave.ты(who);
        if (ты == null) {
            playerWas = null;
            return;
        }
        // The anchor moves only on the first sample or after a move of more than 0.3 blocks;
        // otherwise playerSince keeps counting from the older tick.
        if (playerWas == null
                || ты.method_19538().method_1022(playerWas) > ТЫ_СДВИНУЛСЯ) {
            playerWas = ты.method_19538();
            playerSince = сейчас;
        }
    }

    /** Стоит ли игрок на месте не меньше {@link #ТЫ_СТОИШЬ} тиков. */
    public boolean тыСтоишь(BoryaEntity who) {
        // Compares the world's current tick with playerSince, so it works at any time, not only on
        // the 10-tick samples. The result stays true until the next sample sees a move.
        return playerWas != null
                && who.method_37908().method_8510() - playerSince >= ТЫ_СТОИШЬ;
    }

    /** На столько блоков от места входа Боря уже внутри постройки. */
    static final double ВНУТРИ = 6.0;

    /** Отмечает место, где Боря впервые оказался в крепости, городе или залах. */
    private void markEntry(class_3218 мир, BoryaEntity who) {
        // Checks three structure kinds at the feet, the ones the javadoc names as fortress, city
        // and chambers. putIfAbsent keeps the first point seen, and the entry stays until
        // forgetFar drops it beyond 300 blocks.
        class_2338 ноги = who.method_24515();
        for (class_5321<class_3195> какая : List.of(
                class_7058.field_37178, class_7058.field_38428,
                class_7058.field_47411)) {
            class_3449 s = постройка(мир, ноги, какая);
            if (s != null) entered.putIfAbsent(ключ(s), ноги);
        }
    }

    /** Ушёл ли Боря от места входа в постройку хотя бы на {@link #ВНУТРИ}. */
    private boolean isInside(class_3449 s, BoryaEntity who) {
        // False when no entry point was recorded for that structure. Otherwise Borya must be at
        // least ВНУТРИ from it: 6 blocks straight in counts as inside, 5 does not.
        class_2338 вход = entered.get(ключ(s));
        return вход != null && class_243.method_24955(вход)
                .method_1022(who.method_19538()) >= ВНУТРИ;
    }

    /** Забывает далёкие входы, испытатели и хранилища. */
    private void forgetFar(BoryaEntity who) {
        // The comparisons use squared block distances: 90000 is 300 blocks for entry points, and
        // 4096 is 64 blocks for remembered trial spawner and vault states.
        class_2338 я = who.method_24515();
        entered.values().removeIf(где -> где.method_10262(я) > 90000);
        // The map keys are packed positions, so each one is unpacked before its distance is
        // measured. Dropping a trial spawner or vault state means it will count as newly seen when
        // it is next met.
        trials.keySet().removeIf(к -> class_2338.method_10092(к).method_10262(я) > 4096);
        vaults.keySet().removeIf(к -> class_2338.method_10092(к).method_10262(я) > 4096);
    }

    /**
     * Scans a sphere of radius ДАЛЬ around the block at Borya's eyes and puts each non-empty block
     * into at most one role list. It then sorts every list nearest first, so that видные and the
     * other callers take the closest candidates first.
     */
    private Survey survey(class_3218 мир, BoryaEntity who) {
        class_2338 ц = class_2338.method_49638(who.method_33571());
        List<class_2338> спавнеры = new ArrayList<>();
        List<class_2338> рельсы = new ArrayList<>();
        List<class_2338> подпорки = new ArrayList<>();
        List<class_2338> паутина = new ArrayList<>();
        List<class_2338> полки = new ArrayList<>();
        List<class_2338> рамки = new ArrayList<>();
        List<class_2338> крикуны = new ArrayList<>();
        List<class_2338> испытания = new ArrayList<>();
        List<class_2338> хранилища = new ArrayList<>();
        List<class_2338> кристаллы = new ArrayList<>();
        List<class_2338> аметист = new ArrayList<>();
        List<class_2338> кости = new ArrayList<>();
        List<class_2338> обсидиан = new ArrayList<>();
        List<class_2338> скалк = new ArrayList<>();
        List<class_2338> мох = new ArrayList<>();
        List<class_2338> залы = new ArrayList<>();
        class_2338.class_2339 к = new class_2338.class_2339();
        for (int dx = -ДАЛЬ; dx <= ДАЛЬ; dx++)
            for (int dy = -ДАЛЬ; dy <= ДАЛЬ; dy++)
                for (int dz = -ДАЛЬ; dz <= ДАЛЬ; dz++) {
                    // Keeps the scan spherical; the cube corner (10,10,10) gives 300 > 100 and is
                    // skipped.
                    if (dx * dx + dy * dy + dz * dz > ДАЛЬ * ДАЛЬ) continue; // сфера, не куб
                    к.method_10103(ц.method_10263() + dx, ц.method_10264() + dy,
                            ц.method_10260() + dz);
                    class_2680 s = мир.method_8320(к);
                    // Empty cells leave at once, before the long role chain below is evaluated.
                    if (s.method_26215()) continue;
                    // The first matching test decides the role, so a block that matches two tests
                    // lands only in the earlier list. Reordering this chain changes which list
                    // such a block goes to, and a null result drops the block.
                    List<class_2338> куда = s.method_27852(class_2246.field_10260) ? спавнеры
                            : s.method_26164(class_3481.field_15463) ? рельсы
                            : s.method_26164(class_3481.field_17619) ? подпорки
                            : s.method_27852(class_2246.field_10343) ? паутина
                            : s.method_27852(class_2246.field_10504) ? полки
                            : s.method_27852(class_2246.field_10398) ? рамки
                            : s.method_27852(class_2246.field_37571) ? крикуны
                            : s.method_27852(class_2246.field_47336) ? испытания
                            : s.method_27852(class_2246.field_48851) ? хранилища
                            : кристалл(s) ? кристаллы
                            : s.method_27852(class_2246.field_27159)
                                    || s.method_27852(class_2246.field_27160) ? аметист
                            : s.method_27852(class_2246.field_10166) ? кости
                            : s.method_27852(class_2246.field_10540)
                                    || s.method_27852(class_2246.field_22423) ? обсидиан
                            : s.method_27852(class_2246.field_37568)
                                    || s.method_27852(class_2246.field_28108)
                                    || s.method_27852(class_2246.field_37570)
                                    || s.method_27852(class_2246.field_37569) ? скалк
                            : s.method_27852(class_2246.field_9989) ? мох
                            : s.method_27852(class_2246.field_42752)
                                    || s.method_27852(class_2246.field_47076)
                                    || s.method_27852(class_2246.field_47079)
                                    || s.method_27852(class_2246.field_47061)
                                    || s.method_27852(class_2246.field_47034)
                                    || s.method_27852(class_2246.field_47039) ? залы
                            : null;
                    if (куда != null) куда.add(к.method_10062());
                }
        // ближние к глазам — первыми
        class_243 глаза = who.method_33571();
        // Orders by the squared distance from the block centre to the eyes; squares keep the same
        // order as distances, so no root is needed.
        Comparator<class_2338> ближе = Comparator.comparingDouble(
                р -> class_243.method_24953(р).method_1025(глаза));
        for (List<class_2338> список : List.of(спавнеры, рельсы, подпорки,
                паутина, полки, рамки, крикуны, испытания, хранилища, кристаллы, аметист,
                кости, обсидиан, скалк, мох, залы)) список.sort(ближе);
        return new Survey(спавнеры, рельсы, подпорки, паутина, полки, рамки,
                крикуны, испытания, хранилища, кристаллы, аметист, кости,
                обсидиан, скалк, мох, залы);
    }

    /** Аметистовые кристаллы и почки. */
    public static boolean кристалл(class_2680 s) {
        // Four block kinds. survey's кристаллы list and блокЖеоды both rely on this test.
        return s.method_27852(class_2246.field_27161)
                || s.method_27852(class_2246.field_27162)
                || s.method_27852(class_2246.field_27163)
                || s.method_27852(class_2246.field_27164);
    }

    /** Первые до {@code n} точек списка, видимых глазу (луч не упёрся в другой блок). */
    static List<class_2338> видные(
            class_3218 мир, BoryaEntity who, List<class_2338> что, int n) {
        // Walks the list in order, nearest first, and casts a ray for each point until n visible
        // points are found. On a long list with few visible points this can cost one ray per
        // point.
        List<class_2338> видно = new ArrayList<>();
        class_243 глаза = who.method_33571();
        for (class_2338 р : что) {
            if (!видно(мир, who, глаза, р)) continue;
            видно.add(р);
            if (видно.size() >= n) break;
        }
        return видно;
    }

    static boolean видно(class_1937 мир, class_1297 who,
                         class_243 глаза, class_2338 к) {
        // The ray runs from the eyes to the block centre. A point counts as visible when the ray
        // hits nothing at all, or when its first hit is exactly that block, so anything in between
        // hides it.
        class_3965 удар = мир.method_17742(new class_3959(глаза, class_243.method_24953(к),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, who));
        return удар.method_17783() == class_239.class_240.field_1333
                || удар.method_17777().equals(к);
    }

    /** Первая встреча с постройкой или местом, о которой Боря хочет сказать; null — нет такой. */
    Cave.Meeting встреча(class_3218 мир, BoryaEntity who) {
        // Tries the meetings in a fixed priority and returns the first one that applies. Every
        // meeting except the cart needs a met count of 0 for its line, so each of them happens at
        // most once until the count is reset.
        class_2338 ноги = who.method_24515();
        Met met = who.met();
        class_3449 город = постройка(мир, ноги, class_7058.field_38428);
        if (город != null && met.встреч(Lines.ШАХТА_ГОРОД) == 0 && isInside(город, who)) {
            return firstMeeting(Lines.ШАХТА_ГОРОД);
        }
        // The deep dark meeting is offered only where no ancient city covers the feet; inside the
        // city the city line takes precedence, and засчитать then marks the dark as met too.
        if (город == null && dark && met.встреч(Lines.ШАХТА_ТЬМА) == 0) {
            return firstMeeting(Lines.ШАХТА_ТЬМА);
        }
        class_3449 крепость = постройка(мир, ноги, class_7058.field_37178);
        if (крепость != null && met.встреч(Lines.ШАХТА_КРЕПОСТЬ) == 0
                && isInside(крепость, who)) {
            return firstMeeting(Lines.ШАХТА_КРЕПОСТЬ);
        }
        class_3449 залы = постройка(мир, ноги, class_7058.field_47411);
        if (залы != null && met.встреч(Lines.ШАХТА_ЗАЛЫ) == 0 && isInside(залы, who)) {
            return firstMeeting(Lines.ШАХТА_ЗАЛЫ);
        }
        class_3449 шахта = постройка(мир, ноги, class_7045.field_37046);
        // The abandoned mine needs at least one visible rail, prop or web, since цели would
        // otherwise leave Borya nothing to point at.
        if (шахта != null && met.встреч(Lines.ШАХТА_ЗАБРОШЕННАЯ) == 0
                && !цели(мир, who, Lines.ШАХТА_ЗАБРОШЕННАЯ).isEmpty()) {
            return firstMeeting(Lines.ШАХТА_ЗАБРОШЕННАЯ);
        }
        // Relies on the dungeons set that sayWhatSeen and спавнерСломан fill; cleanDungeon adds
        // that the spawner is gone and no hostile mob is near.
        if (met.встреч(Lines.ШАХТА_ТЕМНИЦА) == 0 && cleanDungeon(мир, who) != null) {
            return firstMeeting(Lines.ШАХТА_ТЕМНИЦА);
        }
        // жеода: внутри и видно не меньше четырёх кристаллов или блоков аметиста
        if (!geodeSeen && met.встреч(Lines.ШАХТА_ЖЕОДА) == 0 && вЖеоде(мир, who)
                && видные(мир, who, concat(survey.кристаллы(), survey.аметист()), 4).size() >= 4) {
            // Unlike firstMeeting, the geode meeting carries two extra tag sets with the same
            // single tag.
            return new Cave.Meeting(Cave.MeetKind.ПЕРВАЯ,
                    Lines.ШАХТА_ЖЕОДА, "общее", null, Set.of("первый взгляд"),
                    Set.of("первый взгляд"));
        }
        if (met.встреч(Lines.ШАХТА_КОСТИ) == 0
                && видные(мир, who, survey.кости(), 2).size() >= 2) {
            return firstMeeting(Lines.ШАХТА_КОСТИ);
        }
        if (met.встреч(Lines.ШАХТА_КАНЬОН) == 0 && каньон(мир, who) != null) {
            return firstMeeting(Lines.ШАХТА_КАНЬОН);
        }
        // A huge cave is not reported inside the city, the dark, a fortress or the chambers, so
        // those more specific lines are not crowded out.
        if (met.встреч(Lines.ШАХТА_ОГРОМНАЯ) == 0 && город == null && !dark
                && крепость == null && залы == null && огромная(мир, who)) {
            return firstMeeting(Lines.ШАХТА_ОГРОМНАЯ);
        }
        // The cart meeting comes last and is of kind СТОЯ, not ПЕРВАЯ. Whether it repeats is
        // governed by the "c:" keys in said, not by met.
        class_1297 тележка = findCart(мир, who);
        if (тележка != null) {
            // в этой шахте о тележке уже говорили — «снова»
            class_3449 её = постройка(мир, тележка.method_24515(), class_7045.field_37046);
            // Carries the tag "снова" when начато has already stored an "m:" key for the mine the
            // cart stands in.
            boolean снова = её != null && said.contains("m:" + ключ(её));
            return new Cave.Meeting(Cave.MeetKind.СТОЯ,
                    Lines.ШАХТА_ТЕЛЕЖКА, "общее", тележка,
                    снова ? Set.of("снова") : Set.of(), Set.of());
        }
        return null;
    }

    /**
     * Shared builder for a ПЕРВАЯ meeting with the "общее" group and no mob.
     */
    private static Cave.Meeting firstMeeting(class_2960 вид) {
        return new Cave.Meeting(Cave.MeetKind.ПЕРВАЯ,
                вид, "общее", null);
    }

    /**
     * Keeps all of а before б. Sorting is per list, so видные on the result prefers every visible
     * crystal to any amethyst block, even a closer one.
     */
    private static List<class_2338> concat(
            List<class_2338> а, List<class_2338> б) {
        List<class_2338> всё = new ArrayList<>(а);
        всё.addAll(б);
        return всё;
    }

    /** Встреча началась: запоминает тележку и её шахту. */
    void начато(BoryaEntity who, Cave.Meeting в) {
        // Acts only for the cart line with a mob set, on a server world. The "c:" key makes
        // findCart skip this cart from now on, and the "m:" key makes later carts in the same mine
        // carry "снова".
        if (Lines.ШАХТА_ТЕЛЕЖКА.equals(в.вид()) && в.моб() != null
                && who.method_37908() instanceof class_3218 мир) {
            said.add("c:" + в.моб().method_5667());
            class_3449 её = постройка(мир, в.моб().method_24515(), class_7045.field_37046);
            if (её != null) said.add("m:" + ключ(её));
        }
    }

    /**
     * Учёт сказанной встречи. {@code true} — учтено здесь (жеода);
     * после древнего города тьма тоже считается встреченной.
     */
    boolean засчитать(BoryaEntity who, class_2960 вид) {
        // The geode is counted here and true tells the caller so. The city also marks the deep
        // dark line as met but returns false, leaving the caller to count the city itself.
        if (Lines.ШАХТА_ЖЕОДА.equals(вид)) {
            geodeSeen = true;
            return true;
        }
        if (Lines.ШАХТА_ГОРОД.equals(вид)) {
            who.met().встретил(Lines.ШАХТА_ТЬМА);
        }
        return false;
    }

    /** Точки, на которые Боря указывает при встрече данного вида; пусто — не на что. */
    List<class_243> цели(class_3218 мир, BoryaEntity who, class_2960 вид) {
        // Builds the pointing targets from the current survey. Only visible blocks are used, and a
        // line with no matching branch gets an empty list.
        List<class_2338> что;
        if (Lines.ШАХТА_ЗАБРОШЕННАЯ.equals(вид)) {
            // по очереди рельс, подпорка, паутина
            List<class_2338> р = видные(мир, who, survey.рельсы(), 2);
            List<class_2338> п = видные(мир, who, survey.подпорки(), 2);
            List<class_2338> в = видные(мир, who, survey.паутина(), 2);
            что = new ArrayList<>();
            // Interleaves the three lists in the order rail, prop, web. For example, two rails,
            // one prop and no web give r0, p0, r1.
            for (int i = 0; i < 2; i++) {
                for (List<class_2338> из : List.of(р, п, в)) {
                    if (i < из.size()) что.add(из.get(i));
                }
            }
        } else if (Lines.ШАХТА_ЖЕОДА.equals(вид)) {
            что = видные(мир, who, concat(survey.кристаллы(), survey.аметист()), 4);
        } else if (Lines.ШАХТА_КОСТИ.equals(вид)) {
            что = видные(мир, who, survey.кости(), 4);
        } else if (Lines.ШАХТА_ТЕМНИЦА.equals(вид)) {
            что = видные(мир, who, survey.мох(), 4);
        } else if (Lines.ШАХТА_ЗАЛЫ.equals(вид)) {
            что = видные(мир, who, concat(survey.залы(), survey.испытания()), 4);
        } else if (Lines.ШАХТА_ГОРОД.equals(вид) || Lines.ШАХТА_ТЬМА.equals(вид)) {
            что = видные(мир, who, concat(survey.скалк(), survey.крикуны()), 4);
        } else if (Lines.ШАХТА_КАНЬОН.equals(вид)) {
            // The canyon is a single point: the bottom found by каньон for Borya's current
            // position, or nothing when he is not on the ground there.
            class_2338 дно = каньон(мир, who);
            return дно == null ? List.of()
                    : List.of(class_243.method_24953(дно));
        } else {
            return List.of();
        }
        List<class_243> точки = new ArrayList<>();
        for (class_2338 р : что) точки.add(class_243.method_24953(р));
        // Returns an unmodifiable copy, so callers cannot change the list.
        return List.copyOf(точки);
    }

    /** До трёх видимых рельсов — точки чуть выше их низа. */
    List<class_243> рельсы(class_3218 мир, BoryaEntity who) {
        // Each point starts from the rail's block position and is raised by 0.1 on the y axis.
        List<class_243> точки = new ArrayList<>();
        for (class_2338 р : видные(мир, who, survey.рельсы(), 3)) {
            точки.add(class_243.method_24955(р).method_1031(0, 0.1, 0));
        }
        return точки;
    }

    /** Ближайшая видимая вагонетка с сундуком и таблицей добычи, которую игрок не трогал и о которой не говорили. */
    private class_1297 findCart(class_3218 мир, BoryaEntity who) {
        // Keeps the nearest cart that passes every filter. Candidates come from Borya's box grown
        // by 12, filtered to living entities of one entity type.
        class_1297 ближняя = null;
        double ближе = Double.MAX_VALUE;
        for (class_1693 т : мир.method_8390(class_1693.class,
                who.method_5829().method_1014(12), т1 ->
                        т1.method_5805() && т1.method_5864() == class_1299.field_6126)) {
            double даль = т.method_5858(who);
            // Squared distance: anything farther than the current best is skipped before the more
            // costly checks, and anything beyond 12 blocks (144) is dropped, since the box corners
            // reach farther than that.
            if (даль >= ближе || даль > 12 * 12) continue;
            // Carts whose method_42276 is null are skipped; the javadoc ties this to the loot
            // table.
            if (т.method_42276() == null) continue;
            if (touched.contains(т.method_5667())) continue;
            if (said.contains("c:" + т.method_5667())) continue;
            if (!Cave.видноЕго(мир, who, т)) continue;
            ближняя = т;
            ближе = даль;
        }
        return ближняя;
    }

    /** Видимая рядом темница, где спавнер уже сломан и враждебных мобов нет. */
    private class_2338 cleanDungeon(class_3218 мир, BoryaEntity who) {
        // Returns the first matching dungeon in hash-set iteration order, not the nearest one.
        // Each candidate must be within 10 blocks (squared 100), have no spawner block left, be
        // visible, and have no living hostile mob in its box grown by 10.
        for (long l : dungeons) {
            class_2338 к = class_2338.method_10092(l);
            if (к.method_10262(who.method_24515()) > 100) continue;
            if (мир.method_8320(к).method_27852(class_2246.field_10260)) continue; // спавнер ещё цел
            if (!видно(мир, who, who.method_33571(), к)) continue;
            if (!мир.method_8390(class_1308.class,
                    new class_238(к).method_1014(10),
                    м -> м.method_5805() && (м instanceof class_1569)).isEmpty()) continue;
            return к;
        }
        return null;
    }

    /** Каньон рядом с Борей — только когда он стоит на земле. */
    static class_2338 каньон(class_3218 мир, BoryaEntity who) {
        // Only on the ground, so a jump or a fall over a gap is not taken for standing at a canyon
        // edge.
        return who.method_24828() ? каньон(мир, who.method_24515()) : null;
    }

    /**
     * Каньон у ног: рядом обрыв, а глубокие провалы вокруг лежат вытянутой
     * полосой (по собственным числам ковариации их точек). Возвращает дно
     * ближнего обрыва или null.
     */
    public static class_2338 каньон(class_3218 мир, class_2338 ноги) {
        // Needs a drop right at the feet first, then collects every deep column in a 12-block disc
        // and checks that their offsets form a long, narrow band. A straight 3-wide trench along x
        // gives n = 71, a ≈ 46.8, c ≈ 0.65 and b = 0, so it passes; a round pit gives l1 ≈ l2 and
        // fails the ratio test.
        class_2338 ближнееДно = обрыв(мир, ноги);
        if (ближнееДно == null) return null;
        double sx = 0, sz = 0, sxx = 0, szz = 0, sxz = 0;
        int n = 0;
        for (int dx = -12; dx <= 12; dx++)
            for (int dz = -12; dz <= 12; dz++) {
                if (dx * dx + dz * dz > 144) continue;
                if (дно(мир, ноги.method_10263() + dx, ноги.method_10264(),
                        ноги.method_10260() + dz) == null) continue;
                // Accumulates the sums of the offsets, their squares and their cross product for
                // the mean and covariance below.
                n++; sx += dx; sz += dz; sxx += dx * dx; szz += dz * dz; sxz += dx * dz;
            }
        // Fewer than 12 deep columns in the disc is too little to judge a shape.
        if (n < 12) return null;
        double mx = sx / n, mz = sz / n;
        double a = sxx / n - mx * mx; // ковариация
        double c = szz / n - mz * mz;
        double b = sxz / n - mx * mz;
        double след = a + c;
        // The two eigenvalues of the symmetric 2×2 matrix [[a,b],[b,c]] are trace/2 ± this root.
        // Math.max(0, …) keeps a tiny negative value from rounding out of sqrt.
        double корень = Math.sqrt(Math.max(0, (a - c) * (a - c) / 4 + b * b));
        double l1 = след / 2 + корень; // большое собственное
        double l2 = след / 2 - корень; // малое собственное
        // l2 > 9 means a spread of more than 3 blocks across the band, which is too wide. The band
        // must also be at least four times longer in variance than it is wide, with a floor of
        // 0.25 so that a perfectly thin line still needs l1 ≥ 1.
        if (l2 > 9 || l1 < 4 * Math.max(l2, 0.25)) return null; // слишком широко или не вытянуто
        return ближнееДно;
    }

    /** Дно первого глубокого провала в квадрате 5×5 вокруг ног или null. */
    public static class_2338 обрыв(class_3218 мир, class_2338 ноги) {
        // The scan starts at the (-2,-2) corner, x outer and z inner, and returns the first deep
        // column in that order, not the nearest one.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 дно = дно(мир, ноги.method_10263() + dx,
                        ноги.method_10264(), ноги.method_10260() + dz);
                if (дно != null) return дно;
            }
        return null;
    }

    /**
     * Спускается от {@code y - 1}, пока блоки пустые и без жидкости (не больше 64).
     * Возвращает первый непустой блок, если пустоты было не меньше
     * {@link #КАНЬОН_ГЛУБЖЕ}, иначе null.
     */
    static class_2338 дно(class_3218 мир, int x, int y, int z) {
        // Starts one block below y. A cell counts as empty when its collision shape is empty and
        // it holds no fluid. For example, with y = 70, empty cells 69 to 55 and stone at 54, 15
        // empty cells give (x,54,z); stone at 60 gives only 9, so the result is null.
        class_2338.class_2339 к = new class_2338.class_2339(x, y - 1, z);
        int пусто = 0;
        // Stops after 64 empty cells or at the world's bottom y. In either case the returned
        // position is the last cell reached, which then need not be solid.
        while (пусто < 64 && к.method_10264() > мир.method_31607()) {
            class_2680 s = мир.method_8320(к);
            // Fluid stops the descent too, so a lava bottom becomes the returned cell;
            // findLavaBelow relies on this.
            if (!s.method_26220(мир, к).method_1110()
                    || !s.method_26227().method_15769()) break; // твёрдый блок или жидкость
            пусто++; к.method_10100(0, -1, 0);
        }
        return пусто >= КАНЬОН_ГЛУБЖЕ ? к.method_10062() : null;
    }

    private static class_2338 findLavaBelowWho(class_3218 мир, BoryaEntity who) {
        // Uses Borya's own feet, eyes and collision context for the search.
        return findLavaBelow(мир, who.method_24515(), who.method_33571(), who);
    }

    /** Видимая лава на дне провала в квадрате 13×13 вокруг {@code ноги} или null. */
    private static class_2338 findLavaBelow(class_3218 мир, class_2338 ноги,
                                            class_243 глаза, class_1297 кто) {
        // Tries each column in a 13×13 square whose deep drop ends in lava. The ray from the eyes
        // to 0.6 above the lava's centre must hit nothing at all, which is stricter than видно,
        // where hitting the target block also counts.
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++) {
                class_2338 дно = дно(мир, ноги.method_10263() + dx,
                        ноги.method_10264(), ноги.method_10260() + dz);
                if (дно == null || !мир.method_8316(дно).method_15767(class_3486.field_15518))
                    continue;
                class_243 верх = class_243.method_24953(дно).method_1031(0, 0.6, 0);
                if (мир.method_17742(new class_3959(глаза, верх,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                        кто)).method_17783() != class_239.class_240.field_1333) continue;
                return дно;
            }
        return null;
    }

    static boolean огромная(class_3218 мир, BoryaEntity who) {
        // Measures from Borya's eye position.
        return огромная(мир, who.method_33571(), who);
    }

    /**
     * Огромная пещера: вверх свободно не меньше {@link #ОГРОМНАЯ_ВВЕРХ}, а в
     * шаре радиуса {@link #ОГРОМНАЯ_ШАР} (через блок) воздуха не меньше
     * {@link #ОГРОМНАЯ_ВОЗДУХА}.
     */
    public static boolean огромная(class_3218 мир, class_243 глаза, class_1297 who) {
        // The cheap upward ray runs first, so a low ceiling rejects the cave before about a
        // thousand cells are sampled.
        if (rayLength(мир, who, глаза, new class_243(0, 1, 0), 40)
                < ОГРОМНАЯ_ВВЕРХ) return false;
        class_2338 ц = class_2338.method_49638(глаза);
        class_2338.class_2339 к = new class_2338.class_2339();
        int всего = 0, воздуха = 0;
        int r = ОГРОМНАЯ_ШАР;
        // Samples every second cell inside the sphere; всего counts the sampled cells, воздуха the
        // empty ones.
        for (int dx = -r; dx <= r; dx += 2)
            for (int dy = -r; dy <= r; dy += 2)
                for (int dz = -r; dz <= r; dz += 2) {
                    if (dx * dx + dy * dy + dz * dz > r * r) continue; // сфера, не куб
                    всего++;
                    к.method_10103(ц.method_10263() + dx, ц.method_10264() + dy,
                            ц.method_10260() + dz);
                    if (мир.method_8320(к).method_26215()) воздуха++;
                }
        return воздуха >= всего * ОГРОМНАЯ_ВОЗДУХА;
    }

    /** Длина луча до первого блока; не упёрся — {@code максДо}. */
    private static double rayLength(class_3218 мир, class_1297 who,
                                    class_243 от, class_243 куда, double максДо) {
        // The ray runs from от to от + куда·максДо, so куда must be a unit vector for the result
        // to be in blocks. With who null, the ray uses the context from method_16194 instead of
        // one tied to an entity.
        class_3965 удар = мир.method_17742(new class_3959(от, от.method_1019(куда.method_1021(максДо)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                who == null ? class_3726.method_16194() : class_3726.method_16195(who)));
        // A miss returns максДо itself, so with the upward ray a clear 40 blocks counts as 40.
        return удар.method_17783() == class_239.class_240.field_1333 ? максДо
                : удар.method_17784().method_1022(от);
    }

    /** Раз в секунду под землёй: говорит о первом замеченном, не больше одной реплики. */
    private void sayWhatSeen(class_3218 мир, BoryaEntity who, long сейчас) {
        // спавнеры: запоминает каждый, темничные вне построек — как темницы
        for (class_2338 где : видные(мир, who, survey.спавнеры(), 3)) {
            // Up to three visible spawners. Each one is remembered with its mob id, "" when none
            // is found, before any remark is attempted, so уСпавнера and spawnerEmerging know it
            // even if Borya stays silent.
            String чей = чейСпавнер(мир, где);
            spawners.putIfAbsent(где.method_10063(), чей == null ? "" : чей);
            // Zombie, skeleton or spider spawners outside mines, fortresses and trial chambers are
            // recorded as dungeons for cleanDungeon.
            if (темничный(чей) && постройка(мир, где, class_7045.field_37046) == null
                    && постройка(мир, где, class_7058.field_37178) == null
                    && постройка(мир, где, class_7058.field_47411) == null) dungeons.add(где.method_10063());
            // The "s:" key is added before the attempt to speak, so a spawner whose mob has no
            // phrase is never tried again.
            if (!said.add("s:" + где.method_10063())) continue;
            // Every successful remark returns at once, which keeps this method to one line per
            // second.
            if (saySpawner(who, где, чей)) return;
        }
        // рельсы заброшенной шахты — Боря ведёт взгляд вдоль них
        class_3449 шахта = постройка(мир, who.method_24515(), class_7045.field_37046);
        // Rails are described only after the abandoned mine meeting has happened, and once per
        // mine through the "r:" key.
        if (шахта != null && who.met().встреч(Lines.ШАХТА_ЗАБРОШЕННАЯ) > 0
                && !said.contains("r:" + ключ(шахта))) {
            List<class_243> линия = railLine(мир, who);
            if (линия.size() >= 4) {
                // line is set before the remark starts, so guideAlongRails can pick it up while
                // the line plays. It is cleared again below when nothing is said.
                line = линия;
                поЛинии = 0;
                who.смотретьПокаГоворит(линия.get(0), this);
                if (Remark.сказать(who, Lines.ШАХТА_РЕЛЬСЫ, this)) {
                    said.add("r:" + ключ(шахта));
                    McFriend.LOGGER.info("Боря: рельсы — гляжу вдоль, {} точек, от {}",
                            линия.size(), class_2338.method_49638(линия.get(0)).method_23854());
                    return;
                }
                line = null;
            }
        }
        // книжные полки в библиотеке крепости
        class_3449 крепость = постройка(мир, who.method_24515(), class_7058.field_37178);
        if (крепость != null) {
            // The library remark needs the piece under Borya's feet to be of type
            // class_3773.field_16959. The key uses a position taken from that piece's box, so each
            // library room is described once.
            class_3443 кусок = кусок(крепость, who.method_24515());
            if (кусок != null
                    && кусок.method_16653() == class_3773.field_16959) {
                String ключ = "l:" + кусок.method_14935().method_22874().method_10063();
                // At least five visible shelves are required; the gaze goes to the nearest one.
                List<class_2338> полки = видные(мир, who, survey.полки(), 5);
                if (полки.size() >= 5 && !said.contains(ключ)) {
                    who.смотретьПокаГоворит(class_243.method_24953(полки.get(0)), this);
                    if (Remark.сказать(who, Lines.ШАХТА_БИБЛИОТЕКА, this)) {
                        said.add(ключ);
                        return;
                    }
                }
            }
        }
        // рамки портала в Край — ключ по крепости или по первой рамке
        List<class_2338> рамки = видные(мир, who, survey.рамки(), 12);
        if (рамки.size() >= 2) {
            class_2338 первая = рамки.get(0);
            class_3449 её = постройка(мир, первая, class_7058.field_37178);
            String ключ = "f:" + (её != null ? ключ(её) : первая.method_10063());
            if (!said.contains(ключ)) {
                who.смотретьПокаГоворит(midpoint(рамки), this);
                if (Remark.сказать(who, Lines.ШАХТА_РАМКА, this)) {
                    said.add(ключ);
                    return;
                }
            }
        }
        // первый крикун
        if (who.met().встреч(Lines.ШАХТА_КРИКУН) == 0) {
            // The first shrieker is recorded in met, not in said, so it is said once in all.
            List<class_2338> крикун = видные(мир, who, survey.крикуны(), 1);
            if (!крикун.isEmpty()) {
                who.смотретьПокаГоворит(class_243.method_24953(крикун.get(0)), this);
                if (Remark.сказать(who, Lines.ШАХТА_КРИКУН, this)) {
                    who.met().встретил(Lines.ШАХТА_КРИКУН);
                    return;
                }
            }
        }
        // разрушенный портал — по обсидиану в постройке
        for (class_2338 камень : видные(мир, who, survey.обсидиан(), 3)) {
            class_3449 портал = постройка(мир, камень, class_7045.field_37048);
            if (портал != null && !said.contains("p:" + ключ(портал))) {
                who.смотретьПокаГоворит(class_243.method_24953(камень), this);
                if (Remark.сказать(who, Lines.ШАХТА_РАЗРУШЕННЫЙ_ПОРТАЛ, this)) {
                    said.add("p:" + ключ(портал));
                    return;
                }
            }
        }
        // лава внизу, когда игрок рядом стоит у обрыва
        if (сейчас - lavaTime < ЛАВА_РАЗ_В) return;
        class_1657 ты = Cave.ты(who);
        if (ты == null || ты.method_5739(who) > ЛАВА_ТЫ_БЛИЖЕ) return;
        if (!ты.method_24828()) return;
        if (обрыв(мир, ты.method_24515()) == null) return;
        class_2338 лава = findLavaBelow(мир, ты.method_24515(), ты.method_33571(), ты);
        if (лава == null) лава = findLavaBelowWho(мир, who);
        if (лава != null) {
            who.смотретьПокаГоворит(class_243.method_24953(лава), this);
            // lavaTime changes only when the line was said, so a failed attempt is retried on the
            // next second.
            if (Remark.сказать(who, Lines.ШАХТА_КАНЬОН_ЛАВА, this)) lavaTime = сейчас;
        }
    }

    /**
     * Averages the block centres. Callers pass at least two points, so the divisor is never zero.
     */
    private static class_243 midpoint(List<class_2338> что) {
        double x = 0, y = 0, z = 0;
        for (class_2338 р : что) {
            x += р.method_10263() + 0.5;
            y += р.method_10264() + 0.5;
            z += р.method_10260() + 0.5;
        }
        return new class_243(x / что.size(), y / что.size(), z / что.size());
    }

    /** id моба в спавнере; null — не спавнер или моб не задан. */
    public static String чейСпавнер(class_1937 мир, class_2338 где) {
        // Returns null when the block entity at that position is not a class_2636.
        if (!(мир.method_8321(где) instanceof class_2636 с)) return null;
        return чей(с);
    }

    /** id моба в спавнере из его nbt; null — не задан. */
    static String чей(class_2636 с) {
        // Reads SpawnData, then entity, then id from the spawner's saved data; an empty id is
        // turned into null.
        class_2487 т = с.method_11390().method_8272(new class_2487());
        String id = т.method_10562("SpawnData").method_10562("entity").method_10558("id");
        return id.isEmpty() ? null : id;
    }

    /**
     * Zombie, skeleton and spider spawners are the ones treated as dungeon candidates; null or any
     * other id gives false.
     */
    static boolean темничный(String чей) {
        return "minecraft:zombie".equals(чей) || "minecraft:skeleton".equals(чей)
                || "minecraft:spider".equals(чей);
    }

    /** Реплика про видимый спавнер; {@code true} — сказал. */
    private boolean saySpawner(BoryaEntity who, class_2338 где, String чей) {
        // Only the three dungeon mobs get a label; the cave spider has its own line. Any other
        // mob, or null, is not mentioned and counts as not said, though the spawner is still
        // looked at and logged.
        String метка = чей == null ? null : switch (чей) {
            case "minecraft:zombie" -> "зомби";
            case "minecraft:skeleton" -> "скелет";
            case "minecraft:spider" -> "паук";
            default -> null;
        };
        who.смотретьПокаГоворит(class_243.method_24953(где), this);
        boolean сказал;
        if ("minecraft:cave_spider".equals(чей)) {
            сказал = Remark.сказать(who, Lines.ШАХТА_СПАВНЕР_ПАУКОВ, this);
        } else if (метка != null) {
            сказал = Remark.сказать(who, Lines.ШАХТА_СПАВНЕР, this,
                    Set.of(метка), Set.of(метка));
        } else {
            сказал = false;
        }
        McFriend.LOGGER.info("Боря: спавнер {} ({}) — {}", где.method_23854(), чей,
                сказал ? "сказал" : "фраз нет, молчу");
        return сказал;
    }

    /** Один раз: из знакомого спавнера только что вылезли мобы — про факел. */
    private void torchHint(class_3218 мир, BoryaEntity who) {
        // Recorded in met, so the torch hint is given once in all. It also needs a player and a
        // spawner that mobs are coming out of right now.
        if (who.met().встреч(Lines.ШАХТА_ФАКЕЛ) > 0) return;
        if (Cave.ты(who) == null) return;
        class_2338 лезут = spawnerEmerging(мир, who);
        if (лезут == null) return;
        who.смотретьПокаГоворит(class_243.method_24953(лезут), this);
        if (Remark.сказать(who, Lines.ШАХТА_ФАКЕЛ, this)) {
            who.met().встретил(Lines.ШАХТА_ФАКЕЛ);
            McFriend.LOGGER.info("Боря: из спавнера {} лезут — про факел", лезут.method_23854());
        }
    }

    /** Целый спавнер в 16 блоках, у которого есть враждебный моб моложе 60 тиков. */
    private class_2338 spawnerEmerging(class_3218 мир, BoryaEntity who) {
        // The spawner must be within 16 blocks (squared 256) and still present, and a living
        // hostile mob younger than 60 ticks must stand in its box grown by 4.
        for (Map.Entry<Long, String> е : spawners.entrySet()) {
            class_2338 где = class_2338.method_10092(е.getKey());
            if (где.method_10262(who.method_24515()) > 256) continue;
            if (!мир.method_8320(где).method_27852(class_2246.field_10260)) continue; // сломан
            if (мир.method_8390(class_1308.class, new class_238(где).method_1014(4),
                    м -> м.method_5805() && м instanceof class_1569 && м.field_6012 < 60).isEmpty()) continue;
            return где;
        }
        return null;
    }

    /**
     * Линия рельсов: от ближнего видимого рельса жадно к соседнему видимому,
     * самому дальнему от глаз, до 16 рельсов.
     */
    private List<class_243> railLine(class_3218 мир, BoryaEntity who) {
        // Starts at the nearest visible rail. Each step tries the directions in
        // class_2350.class_2353.field_11062 at the same level, one up and one down, and takes the
        // unvisited visible rail farthest from the eyes, so the line runs away from the viewer. It
        // stops at 16 rails or when no step is possible.
        List<class_2338> видно = видные(мир, who, survey.рельсы(), 1);
        if (видно.isEmpty()) return List.of();
        List<class_2338> путь = new ArrayList<>();
        Set<class_2338> было = new HashSet<>();
        class_2338 сейчас = видно.get(0);
        class_243 глаза = who.method_33571();
        while (сейчас != null && путь.size() < 16) {
            путь.add(сейчас);
            было.add(сейчас);
            class_2338 дальше = null;
            double дальшеОт = -1;
            for (class_2350 d : class_2350.class_2353.field_11062) {
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 р = сейчас.method_10093(d).method_10086(dy);
                    if (было.contains(р)) continue;
                    if (!мир.method_8320(р).method_26164(class_3481.field_15463)) continue;
                    if (!видно(мир, who, глаза, р)) continue;
                    double от = class_243.method_24953(р).method_1025(глаза);
                    if (от > дальшеОт) { дальшеОт = от; дальше = р; }
                }
            }
            сейчас = дальше;
        }
        List<class_243> точки = new ArrayList<>();
        // Turns the path into points raised 0.1 above the rail's block position, as рельсы does.
        for (class_2338 р : путь) точки.add(class_243.method_24955(р).method_1031(0, 0.1, 0));
        return точки;
    }

    /** Ведёт взгляд вдоль линии рельсов туда и обратно, пока звучит реплика. */
    private void guideAlongRails(BoryaEntity who) {
        // Nothing to follow until sayWhatSeen sets a line.
        if (line == null) return;
        // The line is dropped once the bubble is neither owned by this object nor speaking for it.
        // While it is owned but not yet speaking, the gaze waits without advancing.
        if (!who.bubble().моя(this) && who.bubble().чья() != this) { line = null; return; }
        if (who.bubble().чья() != this) return;
        поЛинии += 0.125; // точек линии за тик
        int n = line.size();
        // Moves back and forth. With n = 5 the cycle length is 8: поЛинии = 5 gives т = 5 and где
        // = 3, so the gaze sits at point 3 heading back. A full cycle takes 8 / 0.125 = 64 ticks.
        double круг = 2.0 * (n - 1); // туда и обратно
        double т = поЛинии % круг;
        double где = т <= n - 1 ? т : круг - т;
        int i = (int) Math.floor(где);
        class_243 а = line.get(Math.min(i, n - 1));
        class_243 б = line.get(Math.min(i + 1, n - 1));
        // Interpolates between neighbouring points by the fractional part of где; the index is
        // capped at n − 1 so the last point is never overrun.
        who.смотретьДальше(а.method_35590(б, где - i), this);
    }

    /** Застрял в паутине — не чаще раза в {@link #ПАУТИНА_РАЗ_В} тиков. */
    private void webRemark(BoryaEntity who, long сейчас) {
        // Checked every 10 ticks. webTime changes only when the line was said, so a failed attempt
        // is retried ten ticks later.
        if (сейчас - webTime < ПАУТИНА_РАЗ_В) return;
        if (Cave.ты(who) == null) return;
        class_2338 ноги = who.method_24515();
        // Web at the feet block or the block above it both count as stuck.
        if (!who.method_37908().method_8320(ноги).method_27852(class_2246.field_10343)
                && !who.method_37908().method_8320(ноги.method_10084())
                .method_27852(class_2246.field_10343)) return;
        if (Remark.сказать(who, Lines.ШАХТА_ПАУТИНА, this)) {
            webTime = сейчас;
            McFriend.LOGGER.info("Боря: застрял в паутине");
        }
    }

    /** Испытательный спавнер перешёл в отслеживаемое состояние или хранилище открылось — реплика. */
    private void trialsAndVaults(class_3218 мир, BoryaEntity who) {
        // Without a player nothing is checked. Previous states are not stored either, so a change
        // that happens meanwhile is seen as new later.
        if (Cave.ты(who) == null) return;
        for (class_2338 где : survey.испытания()) {
            class_2680 s = мир.method_8320(где);
            if (!s.method_27852(class_2246.field_47336)) continue;
            class_8967 стало = s.method_11654(class_8960.field_47349);
            // put returns the previous state, which is null on the first sighting. A trial spawner
            // first seen already in state field_47385 therefore also triggers the remark.
            class_8967 было = trials.put(где.method_10063(), стало);
            if (было != стало && стало == class_8967.field_47385) {
                who.смотретьПокаГоворит(class_243.method_24953(где), this);
                // The method returns whether or not the line was said, so at most one trial
                // spawner or vault is handled per call.
                Remark.сказать(who, Lines.ШАХТА_ИСПЫТАНИЕ, this);
                McFriend.LOGGER.info("Боря: испытательный спавнер {} ожил", где.method_23854());
                return; // одно слово за раз
            }
        }
        for (class_2338 где : survey.хранилища()) {
            class_2680 s = мир.method_8320(где);
            if (!s.method_27852(class_2246.field_48851)) continue;
            class_9206 стало = s.method_11654(class_9197.field_48857);
            class_9206 было = vaults.put(где.method_10063(), стало);
            // A vault remark needs a known earlier state, so a vault first seen already open stays
            // silent.
            if (было != null && было != стало
                    && стало == class_9206.field_48901) {
                who.смотретьПокаГоворит(class_243.method_24953(где), this);
                Remark.сказать(who, Lines.ШАХТА_ХРАНИЛИЩЕ, this);
                McFriend.LOGGER.info("Боря: хранилище {} открылось ключом", где.method_23854());
                return;
            }
        }
    }

    /** Жеода замечена, но встреча ещё не сказана, а Боря стоит на аметисте. */
    public boolean звенеть(BoryaEntity who) {
        // Only when the geode has been noticed but its line has not been met, and Borya stands on
        // the ground on one of the two amethyst block kinds that survey files as аметист.
        if (!geodeSeen || who.met().встреч(Lines.ШАХТА_ЖЕОДА) > 0 || !who.method_24828()) return false;
        class_2680 под = who.method_37908().method_8320(who.method_24515().method_10074());
        return под.method_27852(class_2246.field_27159)
                || под.method_27852(class_2246.field_27160);
    }

    /** Жеода уже встречена, игрок у кристаллов и хотя бы один кристалл виден. */
    public boolean играть(BoryaEntity who) {
        // Only after the geode line is met, with the player near a crystal or amethyst block, and
        // with at least one crystal in view.
        return who.met().встреч(Lines.ШАХТА_ЖЕОДА) > 0 && тыУЖеоды(who)
                && !survey.кристаллы().isEmpty()
                && who.method_37908() instanceof class_3218 мир
                && !видные(мир, who, survey.кристаллы(), 1).isEmpty();
    }

    /** Игрок не дальше {@link #У_ЖЕОДЫ} от кристалла или блока аметиста из обзора. */
    public boolean тыУЖеоды(BoryaEntity who) {
        // Measures from each block centre in the current survey to the player's position, crystals
        // first, then amethyst blocks.
        class_1657 ты = Cave.ты(who);
        if (ты == null) return false;
        for (List<class_2338> что : List.of(survey.кристаллы(), survey.аметист()))
            for (class_2338 к : что)
                if (class_243.method_24953(к).method_1022(ты.method_19538()) <= У_ЖЕОДЫ)
                    return true;
        return false;
    }

    /**
     * Боря в жеоде: стоит на блоке жеоды или в нём, либо не меньше чем в
     * четырёх из шести направлений от головы первый блок в пяти — блок жеоды.
     */
    static boolean вЖеоде(class_3218 мир, BoryaEntity who) {
        // Geode blocks at the feet or directly below settle it at once. Otherwise it counts the
        // directions from the head block whose first non-empty block within 5 is a geode block;
        // air is skipped and anything else ends that direction.
        class_2338 ноги = who.method_24515();
        if (блокЖеоды(мир.method_8320(ноги.method_10074()))
                || блокЖеоды(мир.method_8320(ноги)))
            return true;
        class_2338 голова = ноги.method_10084();
        int стен = 0;
        // All six directions are used, so a ceiling and a floor count along with the walls.
        for (class_2350 d : class_2350.values()) {
            for (int i = 1; i <= 5; i++) {
                class_2680 s = мир.method_8320(голова.method_10079(d, i));
                if (s.method_26215()) continue;
                if (блокЖеоды(s)) стен++;
                break; // считается только первый непустой блок
            }
        }
        return стен >= 4;
    }

    /**
     * The two amethyst kinds from survey's аметист role, two more block kinds and any кристалл.
     */
    static boolean блокЖеоды(class_2680 s) {
        return s.method_27852(class_2246.field_27159)
                || s.method_27852(class_2246.field_27160) || s.method_27852(class_2246.field_27114)
                || s.method_27852(class_2246.field_29032)
                || кристалл(s);
    }

    /** До шести видимых кристаллов. */
    public List<class_2338> кристаллы(BoryaEntity who) {
        // Up to six visible crystals, nearest first, or an empty list outside a server world.
        return who.method_37908() instanceof class_3218 мир
                ? видные(мир, who, survey.кристаллы(), 6) : List.of();
    }

    /** Блоки аметиста из обзора. */
    public List<class_2338> аметист() {
        // Returns the survey's own list, nearest first. It is empty whenever the survey is ПУСТО.
        return survey.аметист();
    }

    /**
     * Реплика про замеченного моба: слизень, бриз — впервые; Варден — не
     * чаще раза в 200 тиков. {@code true} — моб учтён.
     */
    public static boolean заметил(BoryaEntity who, class_1308 м, Object чья) {
        // A class_1621 that is not a class_1589 gives the slime line; two entity types give the
        // breeze and Warden lines. Any other mob returns false.
        class_2960 вид = м instanceof class_1621 && !(м instanceof class_1589)
                ? Lines.ШАХТА_СЛИЗЕНЬ
                : м.method_5864() == class_1299.field_47244 ? Lines.ШАХТА_БРИЗ
                : м.method_5864() == class_1299.field_38095 ? Lines.ШАХТА_ВАРДЕН : null;
        if (вид == null) return false;
        long сейчас = who.method_37908().method_8510();
        // A Warden always counts as handled and is passed to сказалПро even while the 200-tick gap
        // blocks the line; wardenTime moves only when it was said.
        if (Lines.ШАХТА_ВАРДЕН.equals(вид)) {
            if (сейчас - who.постройки().wardenTime >= 200
                    && Remark.сказать(who, вид, чья)) {
                who.постройки().wardenTime = сейчас;
                McFriend.LOGGER.info("Боря: Варден — «уходим»");
            }
            who.подЗемлёй().сказалПро(м);
            return true;
        }
        // The slime and the breeze are remarked once each through met, and they count as handled
        // only when the line was actually said.
        if (who.met().встреч(вид) > 0) return false;
        if (Remark.сказать(who, вид, null)) {
            who.met().встретил(вид);
            who.подЗемлёй().сказалПро(м);
            McFriend.LOGGER.info("Боря: {} впервые", вид.method_12832());
            return true;
        }
        return false;
    }

    /** Игрок сломал спавнер: забыть его, темничный вне шахты и крепости — запомнить темницу. */
    void спавнерСломан(BoryaEntity who, class_2338 где, String чей) {
        // The spawner is forgotten even when it is not a dungeon, so spawnerEmerging and уСпавнера
        // stop considering it.
        spawners.remove(где.method_10063());
        // Unlike sayWhatSeen, this check leaves out trial chambers: any dungeon-mob spawner broken
        // outside a mine or fortress becomes a dungeon.
        if (who.method_37908() instanceof class_3218 мир
                && isDungeonSpawner(мир, где, чей))
            dungeons.add(где.method_10063());
        // The remark is attempted on every break; there is no once-only guard here.
        if (Cave.ты(who) != null
                && Remark.сказать(who, Lines.ШАХТА_СПАВНЕР_СЛОМАН, this))
            McFriend.LOGGER.info("Боря: ты сломал спавнер {} ({}) — рад", где.method_23854(), чей);
    }

    private static boolean isDungeonSpawner(class_3218 мир, class_2338 где, String чей) {
        return темничный(чей)
                && постройка(мир, где, class_7045.field_37046) == null
                && постройка(мир, где, class_7058.field_37178) == null;
    }

    /** Один раз: в крепости сломан блок с чешуйницей. */
    void чешуйница(BoryaEntity who) {
        // Once in all, through met, and only with a player present.
        if (who.met().встреч(Lines.ШАХТА_ЧЕШУЙНИЦА) != 0) return;
        if (Cave.ты(who) == null) return;
        if (Remark.сказать(who, Lines.ШАХТА_ЧЕШУЙНИЦА, this)) {
            who.met().встретил(Lines.ШАХТА_ЧЕШУЙНИЦА);
            McFriend.LOGGER.info("Боря: чешуйница из камня в крепости");
        }
    }

    /** Открылся портал: в Край ({@code край}) или в ад. */
    void портал(BoryaEntity who, boolean край, class_2338 где) {
        // The gaze is set before either line. The End line gets the "дом" tag when who.дом().дом()
        // is not null.
        if (Cave.ты(who) == null) return;
        who.смотретьПокаГоворит(class_243.method_24953(где), this);
        boolean дом = who.дом().дом() != null;
        boolean сказал = край
                ? Remark.сказать(who, Lines.ШАХТА_ПОРТАЛ_КРАЙ, this,
                дом ? Set.of("дом") : Set.of())
                : Remark.сказать(who, Lines.ШАХТА_ПОРТАЛ_АД, this);
        McFriend.LOGGER.info("Боря: портал {} открылся у {} — {}", край ? "в Край" : "в ад",
                где.method_23854(), сказал ? "сказал" : "не сказал");
    }

    /** Ожидаемый портал: где проверять и до какого тика ждать. */
    private record PendingPortal(class_3218 мир, class_2338 где, boolean край, long до) {}

    /**
     * Shared by every Borya. The block-use callback adds to it and the end-of-tick callback drains
     * it.
     */
    private static final List<PendingPortal> pending = new ArrayList<>();

    /**
     * Registers the five event callbacks; each call registers another set, so it should run once.
     */
    public static void подключить() {
        PlayerBlockBreakEvents.AFTER.register((PlayerBlockBreakEvents.After) (мир, ты, где, что, блок) -> {
            // Only server worlds, and never when ты.method_7325() is true.
            if (!(мир instanceof class_3218 сервер) || ты.method_7325()) return;
            // A broken spawner notifies every Borya in the block's box grown by 24, passing the
            // mob id read from the block entity that is handed to the callback.
            if (что.method_27852(class_2246.field_10260)) {
                String чей = блок instanceof class_2636 с ? чей(с) : null;
                for (BoryaEntity боря : сервер.method_18467(BoryaEntity.class,
                        new class_238(где).method_1014(24)))
                    боря.постройки().спавнерСломан(боря, где, чей);
            }
            // A class_2384 block broken inside a fortress notifies every Borya within 16;
            // чешуйница itself makes this a once-only line.
            if (что.method_26204() instanceof class_2384
                    && постройка(сервер, где, class_7058.field_37178) != null)
                for (BoryaEntity боря : сервер.method_18467(BoryaEntity.class,
                        new class_238(где).method_1014(16)))
                    боря.постройки().чешуйница(боря);
        });
        // глаз в рамку или огонь — портал появится через тик-другой
        UseBlockCallback.EVENT.register((UseBlockCallback) (ты, мир, рука, удар) -> {
            // Client calls and non-server worlds return the same pass-through result as every
            // other branch.
            if (мир.field_9236 || !(мир instanceof class_3218 сервер) || ты.method_7325())
                return class_1269.field_5811;
            class_1799 вРуке = ты.method_5998(рука);
            class_2338 где = удар.method_17777();
            class_2680 s = мир.method_8320(где);
            // An eye item used on a frame whose class_2333.field_10958 property is false queues a
            // check for an End portal, due within 5 ticks.
            if (s.method_27852(class_2246.field_10398)
                    && вРуке.method_31574(class_1802.field_8449)
                    && !s.method_11654(class_2333.field_10958)) {
                pending.add(new PendingPortal(сервер, где, true, сервер.method_8510() + 5));
            } else if (вРуке.method_31574(class_1802.field_8884)
                    || вРуке.method_31574(class_1802.field_8814)) {
                // Either of two items used on any block queues a check for a nether portal at the
                // block on the clicked face.
                pending.add(new PendingPortal(сервер, где.method_10093(удар.method_17780()), false,
                        сервер.method_8510() + 5));
            }
            return class_1269.field_5811;
        });
        // вагонетки, которые трогал игрок, Боря не обсуждает
        UseEntityCallback.EVENT.register((UseEntityCallback) (ты, мир, рука, кто, удар) -> {
            // Marks the cart only on the server; touched is static and never cleared, so such a
            // cart is never discussed again while the game runs.
            if (!мир.field_9236 && кто.method_5864() == class_1299.field_6126)
                touched.add(кто.method_5667());
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((AttackEntityCallback) (ты, мир, рука, кто, удар) -> {
            if (!мир.field_9236 && кто.method_5864() == class_1299.field_6126)
                touched.add(кто.method_5667());
            return class_1269.field_5811;
        });
        ServerTickEvents.END_SERVER_TICK.register((ServerTickEvents.EndTick) сервер -> {
            if (pending.isEmpty()) return;
            // Iterates over a copy so entries can be removed from pending inside the loop.
            for (PendingPortal ж : List.copyOf(pending)) {
                class_2338 портал = findPortal(ж.мир(), ж.где(), ж.край());
                if (портал != null) {
                    // The portal is announced once: the entry is removed, and every Borya within
                    // 32 blocks of the found portal block is told.
                    pending.remove(ж);
                    for (BoryaEntity боря : ж.мир().method_18467(BoryaEntity.class,
                            new class_238(портал).method_1014(32)))
                        боря.постройки().портал(боря, ж.край(), портал);
                } else if (ж.мир().method_8510() > ж.до())
                    pending.remove(ж); // портал так и не появился
            }
        });
    }

    /** Блок портала рядом с точкой или null. */
    private static class_2338 findPortal(class_3218 мир, class_2338 где, boolean край) {
        // Searches a cube of radius 3 for End portals (343 cells) or radius 2 for nether portals
        // (125 cells), and returns the first matching block.
        int r = край ? 3 : 2;
        for (class_2338 р : class_2338.method_10097(где.method_10069(-r, -r, -r),
                где.method_10069(r, r, r))) {
            class_2680 s = мир.method_8320(р);
            if (край ? s.method_27852(class_2246.field_10027)
                    : s.method_27852(class_2246.field_10316))
                return р.method_10062();
        }
        return null;
    }

    /** Есть ли у места целый спавнер из запомненных ближе {@link #ОТ_СПАВНЕРА}. */
    public static boolean уСпавнера(BoryaEntity who, class_2338 место) {
        // Static, reading who's own spawner map. The place is near a spawner when a remembered
        // block lies closer than 5 from its centre and is still a spawner.
        for (long l : who.постройки().spawners.keySet()) {
            class_2338 где = class_2338.method_10092(l);
            if (class_243.method_24953(где).method_1022(class_243.method_24955(место)) < ОТ_СПАВНЕРА
                    && who.method_37908().method_8320(где)
                    .method_27852(class_2246.field_10260)) return true;
        }
        return false;
    }

    /**
     * Saves said, the spawners with their mob ids, the dungeons and geodeSeen. entered, the trial
     * and vault states, the timers, the survey and the rail line are not saved, so they start over
     * after a load.
     */
    public void save(class_2487 tag) {
        class_2487 тэг = new class_2487();
        class_2499 сказано = new class_2499();
        for (String с : said) сказано.add(class_2519.method_23256(с));
        тэг.method_10566("сказано", сказано);
        class_2499 спавнеры = new class_2499();
        for (Map.Entry<Long, String> е : spawners.entrySet()) {
            class_2487 с = new class_2487();
            с.method_10544("где", е.getKey());
            с.method_10582("чей", е.getValue());
            спавнеры.add(с);
        }
        тэг.method_10566("спавнеры", спавнеры);
        тэг.method_10564("темницы", dungeons.stream().mapToLong(Long::longValue).toArray());
        тэг.method_10556("жеодуВидел", geodeSeen);
        tag.method_10566("mcfriend_постройки", тэг);
    }

    public void load(class_2487 tag) {
        // Missing data leaves the current state as it is, so a fresh entity keeps its empty sets.
        if (!tag.method_10545("mcfriend_постройки")) return;
        class_2487 m = tag.method_10562("mcfriend_постройки");
        said.clear();
        // The tag-kind numbers 8 and 10 must match the kinds save writes for these two lists.
        for (class_2520 с : m.method_10554("сказано", 8))
            said.add(с.method_10714());
        spawners.clear();
        for (class_2520 т : m.method_10554("спавнеры", 10)) {
            class_2487 с = (class_2487) т;
            spawners.put(с.method_10537("где"), с.method_10558("чей"));
        }
        dungeons.clear();
        for (long l : m.method_10565("темницы")) dungeons.add(l);
        // geodeSeen is restored along with the rest; the timers keep their in-memory values.
        geodeSeen = m.method_10577("жеодуВидел");
    }

    /**
     * Clears the saved memory, the entry points and the three timers. The survey, the trial and
     * vault states, the rail line and the static touched and pending collections stay as they are.
     */
    public void забыть() {
        said.clear();
        spawners.clear();
        dungeons.clear();
        geodeSeen = false;
        entered.clear();
        webTime = -4611686018427387904L;
        lavaTime = -4611686018427387904L;
        wardenTime = -4611686018427387904L;
    }

    /** Сводка обзора одной строкой. */
    public String обзорСтрокой() {
        // Reads the field once, so all counts come from the same snapshot. Trial spawners, vaults
        // and trial chamber blocks are left out of the summary.
        Survey о = survey;
        return "спавнеров " + о.спавнеры().size() + ", рельсов " + о.рельсы().size()
                + ", подпорок " + о.подпорки().size() + ", паутины " + о.паутина().size()
                + ", полок " + о.полки().size() + ", рамок " + о.рамки().size()
                + ", крикунов " + о.крикуны().size() + ", кристаллов " + о.кристаллы().size()
                + ", аметиста " + о.аметист().size() + ", костей " + о.кости().size()
                + ", обсидиана " + о.обсидиан().size() + ", скалка " + о.скалк().size()
                + (dark ? ", тьма" : "");
    }
}
