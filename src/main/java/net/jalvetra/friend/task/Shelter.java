/*
 * Finds a dry cell where the entity can stand out the rain. The search is a small state machine
 * that runs across ticks. `искать` resets the state and tries the home spot first, then the
 * entity's own cell, and otherwise starts scanning square rings of columns around the start cell.
 * `tick` decides whether shelter is needed at all, restarts stale results, and advances either the
 * ring scan or the pending path. Candidates go through `следующий`, which drops cells near
 * failures or with no way out to open sky, then starts an asynchronous path. `ждатьДорогу` turns
 * that path's answer into a found spot or moves on to the next candidate.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Zones;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.move.Thinker;
import net.jalvetra.friend.perception.Weather;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2902;

/**
 * Ищет укрытие от дождя. Сначала дом, если он рядом, потом сухие клетки
 * кольцами всё шире вокруг; до каждого кандидата проверяет путь.
 *
 * {@link #tick} делает за раз не больше {@link #ЗА_ТИК} столбов, остальное
 * доделывает в следующие тики.
 */
public final class Shelter {

    /** Дальше этого от дома дом не пробуем. */
    public static final double ДОМ = 24.0;
    /** Радиус поиска кольцами, в блоках. */
    public static final int ДАЛЬ = 100;

    /** Столбов за один тик. */
    static final int ЗА_ТИК = 400;
    /** На сколько ниже верха столба ещё смотреть. */
    static final int ВНИЗ = 12;
    /** На сколько выше и ниже начала поиска смотреть в столбе. */
    static final int ПО_ВЫСОТЕ = 24;
    /** Сколько путей пробовать, прежде чем сдаться. */
    static final int ПУТЕЙ = 8;
    /** Сколько шагов искать выход под открытое небо. */
    static final int ВЫХОД = 24;
    /** Сколько клеток перебирать, ища выход. */
    static final int ВЫХОД_КЛЕТОК = 1500;
    /**
     * A candidate whose `method_19455` distance to any cell in `неудачи` is at most this is
     * skipped.
     */
    static final int РЯДОМ_С_НЕУДАЧЕЙ = 3;
    /**
     * If the entity is more than this many blocks from `откуда`, a finished result (НАШЁЛ or НЕТ)
     * is searched again.
     */
    static final double ОТОШЁЛ = 8.0;
    /**
     * Ticks after `начат` when a finished result is redone, e.g. a search started at tick 1000
     * ending in НЕТ is repeated at tick 1200.
     */
    static final int ЗАНОВО = 200;

    /**
     * Block types counted as a stove; `печка` only tests membership in this list.
     */
    static final List<net.minecraft.class_2248> ПЕЧКИ = List.of(net.minecraft.class_2246.field_10181,
            net.minecraft.class_2246.field_16334, net.minecraft.class_2246.field_16333,
            net.minecraft.class_2246.field_17350, net.minecraft.class_2246.field_23860);

    /**
     * Kind of shelter; `слово` is the text used in status strings and log lines.
     */
    public enum HideKind {
        ТУТ("уже в укрытии"), ДОМ("дом"), ДОМ_У_ПЕЧКИ("дом, у печки"),
        КРЫША("под крышей"), ЛИСТВА("под листвой"), СУХО("на сухом, где дождя нет");

        public final String слово;

        HideKind(String слово) {
            this.слово = слово;
        }
    }

    /**
     * `даль` is the distance in blocks from the search start, or from the entity for the home
     * spot. `ходов` stays 0 until a path reaches the spot, then holds the route size.
     */
    public record Spot(class_2338 где, HideKind вид, double даль, int ходов) {
        /**
         * ТУТ prints only its word; others give, for example, "под крышей, 7 бл, ходов 12", since
         * %.0f rounds 6.6 up to 7.
         */
        public String словами() {
            if (вид == HideKind.ТУТ) return вид.слово;
            return String.format(Locale.ROOT, "%s, %.0f бл, ходов %d", вид.слово, даль, ходов);
        }
    }

    /**
     * ДОМ and ПУТЬ wait on a path, КОЛЬЦА scans columns, and НАШЁЛ and НЕТ stay until `tick`
     * decides the result is stale.
     */
    private enum Step { НЕ_ИЩЕТ, ДОМ, КОЛЬЦА, ПУТЬ, НАШЁЛ, НЕТ }

    private Step шаг = Step.НЕ_ИЩЕТ;
    /**
     * Start cell of the search; every ring offset is relative to it.
     */
    private class_2338 откуда;
    /**
     * World time of the search start, compared with ЗАНОВО.
     */
    private long начат;

    // кольца
    private int кольцо;
    /**
     * Index of the next column in the current ring, kept so a scan that ran out of budget resumes
     * mid-ring next tick.
     */
    private int вКольце;
    /**
     * Dry cells found so far; `следующий` sorts them by distance and takes the first.
     */
    private final List<Spot> кандидаты = new ArrayList<>();

    /** Клетки, до которых не дошли. */
    private final List<class_2338> неудачи = new ArrayList<>();

    /** Клетки, откуда под открытое небо не выйти. Помним, чтобы не проверять
     *  их снова. */
    private final Set<class_2338> безВыхода = new HashSet<>();

    /** Клетки, где укрыться не вышло, и до какого тика их обходить. */
    private final Map<class_2338, Long> плохие = new HashMap<>();
    /**
     * Ticks a spot stays in `плохие` after `неудача`.
     */
    static final int ПЛОХОЕ = 1200;

    /**
     * Set once per rainy spell, either from `tick` or from outside through the package-private
     * setter; cleared when shelter is no longer needed.
     */
    private class_2338 спрятался;

    // текущее: куда идём
    private Thinker дорога;
    /**
     * Spot whose path is pending; `ждатьДорогу` reads it when the answer arrives.
     */
    private Spot пробуем;
    /**
     * Home spot chosen at the start of the current search, or null.
     */
    private Spot вДоме;

    /** Где она укрылась; {@code null}, когда укрытие не нужно. */
    public class_2338 спрятался() {
        return спрятался;
    }

    void спрятался(class_2338 где) {
        спрятался = где;
    }

    /**
     * Meaningful only in step НАШЁЛ; `место()` hides it otherwise.
     */
    private Spot нашёл;
    /** Сколько путей перепробовали. */
    private int путей;
    /**
     * Counts only columns actually examined; columns outside the disc of radius ДАЛЬ are passed
     * over without counting.
     */
    private int столбов;
    /**
     * Reason shown for НЕТ; cleared when a spot is found.
     */
    private String итог = "";
    /**
     * Half-width of the neighbourhood `вглубь` checks: a 5×5 square over three levels, around the
     * cell.
     */
    static final int ВГЛУБЬ = 2;

    /**
     * Null unless the search ended with a spot, so a stale `нашёл` is never returned after
     * `бросить`.
     */
    public Spot место() {
        return шаг == Step.НАШЁЛ ? нашёл : null;
    }

    public boolean нет() {
        return шаг == Step.НЕТ;
    }

    public boolean ищет() {
        return шаг == Step.ДОМ || шаг == Step.КОЛЬЦА || шаг == Step.ПУТЬ;
    }

    /**
     * The default branch covers the three active steps, ДОМ, КОЛЬЦА and ПУТЬ.
     */
    public String словами() {
        return switch (шаг) {
            case НЕ_ИЩЕТ -> "не ищет";
            case НАШЁЛ -> нашёл.словами();
            case НЕТ -> "укрытия нет — " + итог;
            default -> String.format(Locale.ROOT, "ищет: кольцо %d, путей %d", кольцо, путей);
        };
    }

    /** Сколько мест перебрали, пока ищет. */
    public int путей() {
        return путей;
    }

    public int столбов() {
        return столбов;
    }

    // ─── поиск ──────────────────────────────────────────────────────────

    public void искать(BoryaEntity who) {
        // Cancels any pending path first, so an answer meant for the old target cannot be applied
        // to the new search.
        бросить();
        откуда = who.method_24515();
        начат = who.method_37908().method_8510();
        кольцо = 0;
        вКольце = 0;
        путей = 0;
        столбов = 0;
        кандидаты.clear();
        неудачи.clear();
        безВыхода.clear();
        нашёл = null;
        вДоме = null;
        // Просроченное — прочь, неактуальное помнить не надо.
        long сейчас = who.method_37908().method_8510();
        // Expired bad spots are dropped; the live ones are copied into `неудачи`, which lasts only
        // one search, so cells near them are skipped too.
        плохие.values().removeIf(до -> до <= сейчас);
        неудачи.addAll(плохие.keySet());

        // Сначала дом.
        вДоме = вДоме(who);
        // A home spot within РЯДОМ_С_НЕУДАЧЕЙ of a failed or bad cell is not tried again.
        if (вДоме != null && уНеудачи(вДоме.где())) вДоме = null;
        if (вДоме != null) {
            // The path starts before the step is set; its answer is picked up by `ждатьДорогу` on
            // later ticks.
            пробовать(who, вДоме);
            шаг = Step.ДОМ;
            return;
        }
        // Checked only when home is unusable, so a usable home is preferred even if the entity is
        // already dry.
        if (сухоТут(who)) {
            нашёл(who, new Spot(who.method_24515(), HideKind.ТУТ, 0, 0));
            return;
        }
        // Дом не годится — ищем кольцами.
        шаг = Step.КОЛЬЦА;
    }

    /** Укрыться тут не вышло: место на время в плохие, поиск заново. */
    public void неудача(BoryaEntity who, class_2338 где) {
        // The spot is avoided for ПЛОХОЕ ticks; the immediate restart copies it into `неудачи`
        // through `искать`.
        плохие.put(где, who.method_37908().method_8510() + ПЛОХОЕ);
        искать(who);
    }

    /**
     * Leaves candidates and failure lists untouched; the next `искать` clears them.
     */
    public void бросить() {
        if (дорога != null) {
            дорога.drop();
            дорога = null;
        }
        шаг = Step.НЕ_ИЩЕТ;
    }

    /** Решает, нужно ли укрытие, и делает шаг поиска. */
    public void tick(BoryaEntity who) {
        // All the scanning helpers need a class_3218 world, so nothing happens in any other world
        // type.
        if (!(who.method_37908() instanceof net.minecraft.class_3218 мир)) return;
        Weather.Forecast погода = who.погода().сейчас();
        boolean дождь = погода.что() == Weather.SkyKind.ДОЖДЬ
                || погода.что() == Weather.SkyKind.ГРОЗА;
        // Shelter is needed only during rain or storm, and only when exposure is НА_НЁМ or УКРЫТ.
        // With УКРЫТ, the need stays true and the current result is kept rather than dropped.
        boolean нужно = дождь && (погода.где() == Weather.Exposure.НА_НЁМ
                || погода.где() == Weather.Exposure.УКРЫТ);
        // When shelter is not needed, any search is cancelled and the remembered shelter cell is
        // forgotten.
        if (!нужно) {
            if (шаг != Step.НЕ_ИЩЕТ) бросить();
            спрятался = null;
            return;
        }
        // Уже в укрытии — запомнить где.
        if (спрятался == null && who.погода().вУкрытии()) {
            спрятался = who.method_24515();
        }
        // Уже прячется — не мешать.
        if (who.tasks().current() instanceof Hide) return;

        long сейчас = мир.method_8510();
        // The entity was dry where it stood, but exposure now reports НА_НЁМ, so that cell no
        // longer counts as shelter.
        boolean вытолкнули = шаг == Step.НАШЁЛ && нашёл.вид() == HideKind.ТУТ
                && погода.где() == Weather.Exposure.НА_НЁМ;
        // A result is also redone once it is ЗАНОВО ticks old, or once the entity has moved more
        // than ОТОШЁЛ blocks from `откуда`, e.g. 9 blocks away.
        boolean устарел = шаг == Step.НЕ_ИЩЕТ || вытолкнули
                || ((шаг == Step.НАШЁЛ || шаг == Step.НЕТ)
                && (сейчас - начат >= ЗАНОВО || Math.sqrt(who.method_24515().method_10262(откуда)) > ОТОШЁЛ));
        if (устарел) искать(who);

        // Steps НАШЁЛ, НЕТ and НЕ_ИЩЕТ need no work each tick.
        switch (шаг) {
            case ДОМ, ПУТЬ -> ждатьДорогу(who);
            case КОЛЬЦА -> кольца(who, мир);
            default -> {
            }
        }
    }

    // ─── дом ────────────────────────────────────────────────────────────

    /** Сухое место в доме: у печки, если она есть, иначе ближе к середине. */
    static Spot вДоме(BoryaEntity who) {
        var дом = who.дом().дом();
        if (дом == null || !(who.method_37908() instanceof net.minecraft.class_3218 мир)) return null;
        // Distance is horizontal only, from the home's x and z to the entity; e.g. 20 blocks
        // across and 15 along gives 25, which exceeds ДОМ.
        if (Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) > ДОМ) return null;

        Zones.Zone зона = new Zones.Zone(вДвойные(дом.углыX()), вДвойные(дом.углыZ()),
                дом.низ(), дом.верх(), 0);
        List<class_2338> места = new ArrayList<>();
        // Places proposed by `HomeGuess` are kept only when `сухо` accepts them.
        for (class_2338 м : HomeGuess.места(мир, зона, who.method_17682())) {
            if (сухо(мир, м)) места.add(м);
        }
        if (места.isEmpty()) return null;

        // Есть печка — к ней, нет — к середине дома.
        class_2338 печка = печка(мир, дом);
        class_2338 куда;
        if (печка != null) {
            куда = места.stream().min(Comparator.comparingDouble(м1 -> м1.method_10262(печка))).orElseThrow();
        } else {
            // Without a stove, the target is the dry place nearest the average of all dry places;
            // e.g. places at x 0 and x 4 average to 2.
            double x = места.stream().mapToDouble(class_2382::method_10263).average().orElse(0);
            double y = места.stream().mapToDouble(class_2382::method_10264).average().orElse(0);
            double z = места.stream().mapToDouble(class_2382::method_10260).average().orElse(0);
            куда = места.stream()
                    .min(Comparator.comparingDouble(м1 -> м1.method_10268(x, y, z))).orElseThrow();
        }
        // The distance is measured from the entity's current cell, not from `откуда`.
        return new Spot(куда, печка != null ? HideKind.ДОМ_У_ПЕЧКИ : HideKind.ДОМ,
                Math.sqrt(who.method_24515().method_10262(куда)), 0);
    }

    private static double[] вДвойные(float[] из) {
        double[] в = new double[из.length];
        for (int i = 0; i < из.length; i++) в[i] = из[i];
        return в;
    }

    /** Стоит ли она внутри своего дома. */
    public static boolean дома(BoryaEntity who) {
        var дом = who.дом().дом();
        if (дом == null) return false;
        // Allows one block of margin in height: with низ 64 and верх 70, y from 63 to 71 is
        // accepted.
        if (who.method_23318() < дом.низ() - 1 || who.method_23318() > дом.верх() + 1) return false;
        Zones.Zone зона = new Zones.Zone(вДвойные(дом.углыX()), вДвойные(дом.углыZ()),
                дом.низ(), дом.верх(), 0);
        return HomeGuess.внутри(зона, who.method_23317(), who.method_23321());
    }

    /** Печка её дома, ближайшая к его середине, или {@code null}. */
    public static class_2338 печкаДома(BoryaEntity who) {
        var дом = who.дом().дом();
        return дом != null && who.method_37908() instanceof net.minecraft.class_3218 мир
                ? печка(мир, дом) : null;
    }

    /**
     * Scans the corners' bounding box, floored and ceiled, over every y from низ to верх. It picks
     * the stove with the least horizontal distance from its block centre to the home's x and z; on
     * a tie, the first one found is kept.
     */
    private static class_2338 печка(net.minecraft.class_3218 мир, HomeMemory.Home дом) {
        double минX = Double.MAX_VALUE, максX = -Double.MAX_VALUE, минZ = Double.MAX_VALUE, максZ = -Double.MAX_VALUE;
        for (int i = 0; i < дом.углыX().length; i++) {
            минX = Math.min(минX, дом.углыX()[i]);
            максX = Math.max(максX, дом.углыX()[i]);
            минZ = Math.min(минZ, дом.углыZ()[i]);
            максZ = Math.max(максZ, дом.углыZ()[i]);
        }
        class_2338 лучшая = null;
        double лучше = Double.MAX_VALUE;
        class_2338.class_2339 где = new class_2338.class_2339();
        for (int x = (int) Math.floor(минX); x <= (int) Math.ceil(максX); x++)
            for (int z = (int) Math.floor(минZ); z <= (int) Math.ceil(максZ); z++)
                for (int y = дом.низ(); y <= дом.верх(); y++) {
                    var блок = мир.method_8320(где.method_10103(x, y, z));
                    if (!ПЕЧКИ.contains(блок.method_26204())) continue;
                    double д = Math.hypot(x + 0.5 - дом.x(), z + 0.5 - дом.z());
                    if (д < лучше) {
                        лучше = д;
                        // The mutable position is reused by the loop, so the best one is copied
                        // out.
                        лучшая = где.method_10062();
                    }
                }
        return лучшая;
    }

    // ─── кольца ─────────────────────────────────────────────────────────

    /** Перебирает столбы по кольцам, не больше {@link #ЗА_ТИК} за раз. */
    private void кольца(BoryaEntity who, net.minecraft.class_3218 мир) {
        // The budget is spent on every column visited, including those skipped outside the disc.
        int осталось = ЗА_ТИК;
        while (осталось > 0) {
            // All rings are done: either try the candidates left or finish with НЕТ.
            if (кольцо > ДАЛЬ) {
                if (!кандидаты.isEmpty()) следующий(who);
                else кончить(who, String.format(Locale.ROOT,
                        "искал до %d бл, столбов %d, путей %d", ДАЛЬ, столбов, путей));
                return;
            }
            int r = кольцо;
            // Ring r holds 8r columns, e.g. 16 for r = 2; ring 0 is the start column alone.
            int длина = r == 0 ? 1 : 8 * r;
            while (вКольце < длина && осталось > 0) {
                int[] dxz = наКольце(r, вКольце);
                осталось--;
                // Keeps the search area a disc; e.g. the corner (100, 100) has a squared distance
                // of 20000, over 10000, and is skipped.
                if (dxz[0] * dxz[0] + dxz[1] * dxz[1] > ДАЛЬ * ДАЛЬ) {
                    вКольце++;
                    continue;
                }
                столбов++;
                class_2338 сухая = вСтолбе(мир, откуда, откуда.method_10263() + dxz[0],
                        откуда.method_10260() + dxz[1], who.method_17682());
                // A dry cell becomes a candidate only away from failures. It is first moved by
                // `вглубь`, then classed: СУХО without a roof, ЛИСТВА under leaves, otherwise
                // КРЫША.
                if (сухая != null && !уНеудачи(сухая)) {
                    class_2338 глубже = вглубь(мир, сухая, who.method_17682());
                    HideKind вид = !подКрышей(мир, глубже) ? HideKind.СУХО
                            : подЛиствой(мир, глубже) ? HideKind.ЛИСТВА : HideKind.КРЫША;
                    // Distance is taken to the dry cell found in the column, not to the shifted
                    // one.
                    кандидаты.add(new Spot(глубже, вид,
                            Math.sqrt(откуда.method_10262(сухая)), 0));
                }
                вКольце++;
            }
            // Budget ran out mid-ring; the scan resumes at `вКольце` on the next tick.
            if (вКольце < длина) return;
            кольцо++;
            вКольце = 0;
            // Есть кандидат не дальше пройденного кольца — пробуем его.
            if (кандидаты.stream().anyMatch(м -> м.даль() <= кольцо)) {
                следующий(who);
                return;
            }
        }
    }

    /** Смещение i-го столба на квадратном кольце радиуса r. */
    private static int[] наКольце(int r, int i) {
        // Walks the four sides, 2r columns each, starting at corner (-r, -r). For r = 1 the order
        // is (-1,-1), (0,-1), (1,-1), (1,0), (1,1), (0,1), (-1,1), (-1,0).
        if (r == 0) return new int[]{0, 0};
        int сторона = 2 * r;
        int грань = i / сторона;
        int шаг = i % сторона;
        return switch (грань) {
            case 0 -> new int[]{-r + шаг, -r};
            case 1 -> new int[]{r, -r + шаг};
            case 2 -> new int[]{r - шаг, r};
            default -> new int[]{-r, r - шаг};
        };
    }

    /** Верхняя сухая клетка столба, где можно стоять. Незагруженный чанк не
     *  грузим — тогда {@code null}. */
    static class_2338 вСтолбе(net.minecraft.class_3218 мир, class_2338 откуда, int x, int z, double рост) {
        // `x >> 4` gives the chunk coordinate, also for negatives, e.g. -1 maps to chunk -1.
        if (!мир.method_8393(x >> 4, z >> 4)) return null;
        // Сверху вниз: не ниже ВНИЗ под верхом столба и не дальше ПО_ВЫСОТЕ
        // от высоты, откуда ищем.
        int верх = мир.method_8624(class_2902.class_2903.field_13203, x, z);
        // E.g. a heightmap top of 80 with a start at y 64 scans from min(80, 88) = 80 down to
        // max(68, 40) = 68.
        int низ = Math.max(верх - ВНИЗ, откуда.method_10264() - ПО_ВЫСОТЕ);
        class_2338.class_2339 где = new class_2338.class_2339();
        for (int y = Math.min(верх, откуда.method_10264() + ПО_ВЫСОТЕ); y >= низ; y--) {
            где.method_10103(x, y, z);
            // Cells whose `method_8316` state fails `method_15769` are passed over.
            if (!мир.method_8316(где).method_15769()) continue;
            // The first cell from the top that is standable and dry wins, copied out of the
            // mutable position.
            if (Terrain.standable(мир, где, рост) && сухо(мир, где)) return где.method_10062();
        }
        return null;
    }

    /** Соседняя клетка, вокруг которой больше сухих; при равенстве — ближайшая. */
    static class_2338 вглубь(net.minecraft.class_3218 мир, class_2338 клетка, double рост) {
        class_2338 лучшая = клетка;
        int больше = сухихВокруг(мир, клетка, рост);
        // Starts at 0, so a neighbour that only ties the original cell's count never replaces it.
        // Ties are settled by nearness only among neighbours that already beat it.
        double ближе = 0;
        for (int dx = -ВГЛУБЬ; dx <= ВГЛУБЬ; dx++)
            for (int dz = -ВГЛУБЬ; dz <= ВГЛУБЬ; dz++)
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 та = клетка.method_10069(dx, dy, dz);
                    // Uses the same filters as `вСтолбе`, so the shifted cell is still a valid dry
                    // standing cell.
                    if (та.equals(клетка) || !мир.method_8316(та).method_15769()) continue;
                    if (!Terrain.standable(мир, та, рост) || !сухо(мир, та)) continue;
                    int сухих = сухихВокруг(мир, та, рост);
                    double даль = Math.sqrt(та.method_10262(клетка));
                    if (сухих > больше || (сухих == больше && даль < ближе)) {
                        лучшая = та;
                        больше = сухих;
                        ближе = даль;
                    }
                }
        return лучшая;
    }

    /** Сколько из восьми соседей на том же уровне сухие и годятся, чтобы стоять. */
    private static int сухихВокруг(net.minecraft.class_3218 мир, class_2338 клетка, double рост) {
        int сухих = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 сосед = клетка.method_10069(dx, 0, dz);
                // The centre cell is excluded, so the result ranges from 0 to 8.
                if ((dx != 0 || dz != 0) && Terrain.standable(мир, сосед, рост)
                        && сухо(мир, сосед)) сухих++;
            }
        return сухих;
    }

    /** Не падает ли ничего на ноги и на голову, и укрыта ли клетка. */
    static boolean сухо(net.minecraft.class_3218 мир, class_2338 ноги) {
        // Both the feet cell and the head cell must give field_9384 from `Weather.падает`. The
        // cell must also be under a roof, or `method_8419` must hold.
        if (Weather.падает(мир, ноги)
                != net.minecraft.class_1959.class_1963.field_9384) return false;
        return Weather.падает(мир, ноги.method_10084())
                        == net.minecraft.class_1959.class_1963.field_9384
                && (подКрышей(мир, ноги) || мир.method_8419());
    }

    /** Есть ли над головой что-то, что закрывает небо. */
    static boolean подКрышей(net.minecraft.class_3218 мир, class_2338 ноги) {
        // E.g. with feet at y 64, the heightmap point must lie above y 65, the head cell.
        return мир.method_8598(class_2902.class_2903.field_13197, ноги).method_10264() > ноги.method_10264() + 1;
    }

    private static boolean сухоТут(BoryaEntity who) {
        // False outside a class_3218 world.
        return who.method_37908() instanceof net.minecraft.class_3218 мир
                && сухо(мир, who.method_24515());
    }

    /** Листва ли над головой, а не настоящая крыша. */
    private static boolean подЛиствой(net.minecraft.class_3218 мир, class_2338 ноги) {
        class_2338.class_2339 где = new class_2338.class_2339();
        int верх = мир.method_8598(class_2902.class_2903.field_13197, ноги).method_10264();
        // Goes up from just above the head to the heightmap top. The first class_2397 block means
        // leaves. A block for which `method_51366` holds, or one carrying fluid, ends the walk
        // with false first.
        for (int y = ноги.method_10264() + 2; y < верх; y++) {
            var блок = мир.method_8320(где.method_10103(ноги.method_10263(), y, ноги.method_10260()));
            if (блок.method_26204() instanceof net.minecraft.class_2397) return true;
            if (блок.method_51366() || !блок.method_26227().method_15769()) return false;
        }
        return false;
    }

    // ─── дорога ─────────────────────────────────────────────────────────

    private boolean уНеудачи(class_2338 где) {
        // Linear scan over `неудачи`, which includes bad spots copied at search start.
        for (class_2338 н : неудачи) {
            if (н.method_19455(где) <= РЯДОМ_С_НЕУДАЧЕЙ) return true;
        }
        return false;
    }

    /** Пробует путь к ближайшему кандидату. Кончает поиск, если кандидатов
     *  больше нет или путей перепробовано {@link #ПУТЕЙ}. */
    private void следующий(BoryaEntity who) {
        boolean кольцаЕщё;
        while (true) {
            // Failures can grow between calls, so the filter and the sort are redone on every
            // pass.
            кандидаты.removeIf(м1 -> уНеудачи(м1.где()));
            кандидаты.sort(Comparator.comparingDouble(Spot::даль));
            // Ближний кандидат дальше пройденного кольца — сначала досмотреть кольца.
            кольцаЕщё = кольцо <= ДАЛЬ;
            if (кандидаты.isEmpty() || (кольцаЕщё && кандидаты.get(0).даль() > кольцо)) break;
            // Отсюда не выйти под открытое небо — дальше по списку.
            var м = кандидаты.get(0);
            // Only controls logging: a cell already known to have no exit is dropped without a new
            // log line. `безВыхода` is cleared per search.
            boolean знаю = безВыхода.contains(м.где());
            if (who.method_37908() instanceof net.minecraft.class_3218 мир
                    && !выход(мир, м.где(), who.method_17682())) {
                кандидаты.remove(0);
                if (!знаю) McFriend.LOGGER.info(
                        "Боря: укрытие {} в {} — выхода на улицу нет",
                        м.вид().слово, м.где().method_23854());
                continue;
            }
            // Checked after the exit test, so dropped candidates use no attempt. The home try
            // counts too; a failed home plus 7 candidates reaches 8 and ends the search.
            if (путей >= ПУТЕЙ) {
                кончить(who, String.format(Locale.ROOT,
                        "до %d ближних не дойти, столбов %d", путей, столбов));
                return;
            }
            // The candidate leaves the list. If its path fails, `ждатьДорогу` records it and comes
            // back here.
            пробовать(who, кандидаты.remove(0));
            шаг = Step.ПУТЬ;
            return;
        }
        // Reached when no candidate is ready: return to scanning if rings remain, otherwise finish
        // with НЕТ.
        if (кольцаЕщё) шаг = Step.КОЛЬЦА;
        else кончить(who, String.format(Locale.ROOT, "искал до %d бл, столбов %d, путей %d",
                ДАЛЬ, столбов, путей));
    }

    /** Можно ли с этой клетки дойти до клетки под открытым небом, не дальше
     *  {@link #ВЫХОД} шагов и {@link #ВЫХОД_КЛЕТОК} клеток. */
    private boolean выход(net.minecraft.class_3218 мир, class_2338 откуда, double рост) {
        // Breadth-first search from the cell, with `шагов` holding the step count of each visited
        // cell.
        if (безВыхода.contains(откуда)) return false;
        // A cell with open sky above is its own exit.
        if (!подКрышей(мир, откуда)) return true;
        Map<class_2338, Integer> шагов = new HashMap<>();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        шагов.put(откуда, 0);
        очередь.add(откуда);
        boolean упёрся = false;
        List<class_2338> куда = new ArrayList<>(6);
        while (!очередь.isEmpty()) {
            class_2338 тут = очередь.poll();
            int ш = шагов.get(тут);
            // Cells at depth ВЫХОД are not expanded; hitting that limit means the result is not
            // final for other cells.
            if (ш >= ВЫХОД) { упёрся = true; continue; }
            куда.clear();
            // For each direction in field_11062, adds five targets from one block up to three
            // down; straight up and straight down follow.
            for (class_2350 к : class_2350.class_2353.field_11062) {
                // Вбок: на блок выше или до трёх ниже.
                for (int dy = 1; dy >= -3; dy--) {
                    куда.add(тут.method_10069(к.method_10148(), dy, к.method_10165()));
                }
            }
            куда.add(тут.method_10084());
            куда.add(тут.method_10074());
            for (class_2338 та : куда) {
                if (шагов.containsKey(та)) continue;
                // не в незагруженное — за ним уже не разузнать
                if (!мир.method_8393(та.method_10263() >> 4, та.method_10260() >> 4)) { упёрся = true; continue; }
                if (!шагнуть(мир, тут, та, рост)) continue;
                // Returns on the first reachable cell with open sky; nothing is remembered for a
                // successful search.
                if (!подКрышей(мир, та)) return true;
                // The visited-cell cap also marks only the start, since unvisited cells might
                // still lead out.
                if (шагов.size() >= ВЫХОД_КЛЕТОК) { безВыхода.add(откуда); return false; }
                шагов.put(та, ш + 1);
                очередь.add(та);
            }
        }
        // Упёрлись в предел — помним только начало. Нет — выхода нет ни из
        // одной пройденной клетки.
        if (упёрся) безВыхода.add(откуда);
        else безВыхода.addAll(шагов.keySet());
        return false;
    }

    /** Упрощённая проверка шага между соседними клетками: по лазалке вверх-вниз
     *  или вбок, если хватает места над головой. */
    private static boolean шагнуть(net.minecraft.class_3218 мир, class_2338 тут, class_2338 та, double рост) {
        if (!Terrain.standable(мир, та, рост)) return false;
        // Body height in whole cells, at least 1; e.g. 1.8 gives 2.
        int клеток = Math.max(1, (int) Math.ceil(рост));
        int dy = та.method_10264() - тут.method_10264();
        // Straight up or down needs a block of tag field_22414 at the target, or, when going up,
        // at the source.
        if (та.method_10263() == тут.method_10263() && та.method_10260() == тут.method_10260())
            return лазалка(мир, та) || (dy > 0 && лазалка(мир, тут));
        if (dy > 0) {
            // Side step upward: the cells above the source, up to body height, must be passable;
            // e.g. for 2 cells from y 64, y 65 and 66 are checked.
            for (int k = 1; k <= клеток; k++)
                if (!Terrain.passable(мир, тут.method_10086(k))) return false;
            return true;
        }
        // Level or downward side step: checks the target column from its y plus body height up to
        // the source's y plus body height minus one. E.g. dropping from 64 to 61 with 2 cells
        // checks y 63 to 65; a level step checks nothing here.
        for (int y = та.method_10264() + клеток; y <= тут.method_10264() + клеток - 1; y++)
            if (!Terrain.passable(мир, new class_2338(та.method_10263(), y, та.method_10260())))
                return false;
        return true;
    }

    private static boolean лазалка(net.minecraft.class_3218 мир, class_2338 где) {
        return мир.method_8320(где).method_26164(net.minecraft.class_3481.field_22414);
    }

    private void пробовать(BoryaEntity who, Spot место) {
        // The attempt is counted before the path starts, so a home try uses one of the ПУТЕЙ
        // attempts.
        пробуем = место;
        путей++;
        дорога = Thinker.start(who.method_37908(), who.method_24515(), место.где(),
                who.body(), 0, false);
    }

    private void ждатьДорогу(BoryaEntity who) {
        // Does nothing until the path is ready; the field is cleared before handling, so `бросить`
        // never drops a finished path.
        if (дорога == null || !дорога.ready()) return;
        Route ответ = дорога.answer();
        дорога = null;
        if (ответ.reached()) {
            нашёл(who, new Spot(пробуем.где(), пробуем.вид(), пробуем.даль(), ответ.size()));
            return;
        }
        McFriend.LOGGER.info("Боря: укрытие {} в {} — не дойти: {}",
                пробуем.вид().слово, пробуем.где().method_23854(), ответ.why());
        // The failed cell joins `неудачи`, so candidates within РЯДОМ_С_НЕУДАЧЕЙ of it are dropped
        // later.
        неудачи.add(пробуем.где());
        // After a failed home path, the current cell is accepted if dry; otherwise ring scanning
        // starts on the next tick.
        if (шаг == Step.ДОМ) {
            if (сухоТут(who)) нашёл(who, new Spot(who.method_24515(), HideKind.ТУТ, 0, 0));
            else шаг = Step.КОЛЬЦА;
        } else следующий(who);
    }

    // ─── концы ──────────────────────────────────────────────────────────

    private void нашёл(BoryaEntity who, Spot место) {
        // Entering НАШЁЛ stops all work in `tick` until the result is stale.
        нашёл = место;
        шаг = Step.НАШЁЛ;
        итог = "";
        McFriend.LOGGER.info("Боря: укрытие — {} ({}; столбов {}, путей {})",
                место.словами(), место.где().method_23854(), столбов, путей);
    }

    /**
     * НЕТ also stays until `tick` finds it stale and searches again.
     */
    private void кончить(BoryaEntity who, String почему) {
        шаг = Step.НЕТ;
        итог = почему;
        McFriend.LOGGER.info("Боря: укрытия нет — {}", почему);
    }
}
