/*
 * Keeps one entity's belief about which building is the nearest player's home. tick calls
 * проверить every КАЖДЫЕ ticks. проверить takes building estimates from HomeGuess, updates the
 * night count, and asks propose for a candidate. A changed candidate is committed only when two
 * checks in a row propose the same spot and stage, and the change is then logged to the entity's
 * diary. home, waiting, nights, otherX, otherZ and day carry state between checks; save and load
 * persist all of them except waiting.
 */
package net.jalvetra.friend.home;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1301;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Память кумира о доме игрока: какой дом признан, какой ждёт подтверждения и
 * сколько ночей подряд игрок провёл в другой постройке.
 *
 * <p>Новый дом принимается, только если его предложат две проверки подряд.
 */
public final class HomeMemory {

    /** Как часто присматривается к дому, в тиках (10 с). */
    public static final int КАЖДЫЕ = 200;

    /** Радиус оценки построек вокруг игрока. */
    private static final int RADIUS = 48;
    /** В таком удалении от игрока дом считается видимым. */
    private static final int VISIBLE_RANGE = 44;
    /** Как далеко искать игрока. */
    private static final double PLAYER_RANGE = 128.0;
    /** Дом найден впервые. */
    public static final String НАШЁЛ = "дом нашёл";
    /** Дом сменился. */
    public static final String ПЕРЕЕЗД = "дом переезд";
    /** Ступень того же дома изменилась. */
    public static final String СТУПЕНЬ = "дом ступень";

    // События дома записываются в дневник как впечатления.
    static {
        // Runs once when the class loads, so the three event names are registered with Diary
        // before writeDiary can first use them.
        Diary.класс(НАШЁЛ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(ПЕРЕЕЗД, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(СТУПЕНЬ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
    }

    /**
     * Дом: центр участка, его углы и запись о нём.
     *
     * @param x центр участка по X
     * @param z центр участка по Z
     * @param низ низ участка
     * @param верх верх участка
     * @param углыX углы участка по X
     * @param углыZ углы участка по Z
     * @param ступень до какой ступени он доведён
     * @param вероятность насколько это похоже на дом
     * @param ночует ночует ли тут игрок
     * @param с с какого времени это дом
     * @param чей чей это дом
     */
    public record Home(double x, double z, int низ, int верх, float[] углыX,
                       float[] углыZ, HomeGuess.HomeStage ступень, double вероятность,
                       boolean ночует, long с, UUID чей) {

        /**
         * Compares centres on X and Z only. For example, (0,0) and (2,2) are 2.83 apart and count
         * as near, while (3,1) is 3.16 away and does not. A null argument gives false.
         */
        boolean isNear(Home другой) {
            return другой != null && Math.hypot(x - другой.x, z - другой.z) <= SAME_SPOT_RANGE;
        }
    }

    private Home home;
    /** Предложенный дом, который ждёт подтверждения следующей проверкой. */
    private Home waiting;

    /**
     * Reset to 0 each time a check runs, whether or not a player is found, so checks stay КАЖДЫЕ
     * ticks apart.
     */
    private int ticks;
    /**
     * The estimate list from the last check, empty until one runs. propose treats element 0 as the
     * best building.
     */
    private List<HomeGuess.HomeEstimate> recent = List.of();
    /** Игрок последней проверки. */
    private class_3222 player;

    /** Множитель вероятности другой постройки при сравнении с нынешним домом. */
    static final double OTHER_SHARE = 0.5;
    /** Сколько ночей подряд игрок должен провести в другом доме, чтобы тот сменил нынешний. */
    static final int NIGHTS_IN_ROW = 2;
    /** Сколько тиков игрок должен не появляться в своём доме, чтобы в нём усомниться. */
    static final long NOT_SEEN_TICKS = 72_000;
    /** В таком удалении от дома игрок считается побывавшим в нём. */
    static final double WAS_AT_RANGE = 16.0;

    /** Ночей подряд в другом доме и центр того дома. */
    private int nights;
    /**
     * Centre of the other building counted on the last night, used to tell whether consecutive
     * nights were spent in the same place.
     */
    private double otherX, otherZ;
    /**
     * Game day of the last night count. -1 means no day has been anchored yet.
     */
    private long day = -1;

    public Home дом() {
        return home;
    }

    /**
     * Sets the home directly and drops any pending candidate without a diary entry. The night
     * count is kept.
     */
    public void поставить(Home дом) {
        home = дом;
        waiting = null;
    }

    /**
     * Clears home, pending candidate and night count. day and the other centre stay, so night
     * counting continues on schedule.
     */
    public void забыть() {
        home = null;
        waiting = null;
        nights = 0;
    }

    public List<HomeGuess.HomeEstimate> последние() {
        return recent;
    }

    public class_3222 игрок() {
        return player;
    }

    /**
     * Звать каждый тик: раз в {@link #КАЖДЫЕ} тиков проверяет дом ближайшего живого
     * игрока.
     *
     * @return {@code true}, если проверка прошла
     */
    public boolean tick(BoryaEntity who) {
        // Pre-increment makes the first check happen on the 200th call. Outside a server world
        // this returns false and the counter is not reset.
        if (++ticks < КАЖДЫЕ || !(who.method_37908() instanceof class_3218 мир)) {
            return false;
        }
        ticks = 0;
        // Nearest player within PLAYER_RANGE blocks of who, restricted by the
        // class_1301.field_6155 filter.
        var игрок = мир.method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), PLAYER_RANGE, class_1301.field_6155);
        // Only a live server player is checked; otherwise the cycle is spent without a check.
        if (игрок instanceof class_3222 p && p.method_5805()) {
            проверить(who, p);
            return true;
        }
        return false;
    }

    /**
     * Оценить постройки вокруг игрока и обновить дом; смена дома записывается в
     * дневник, когда её подтвердят две проверки подряд.
     */
    public void проверить(BoryaEntity who, class_3222 игрок) {
        class_3218 мир = игрок.method_51469();
        long сейчас = мир.method_8510();
        // Estimates cover RADIUS blocks around the player's block position, not around the entity.
        var рядом = HomeGuess.оценить(мир, игрок.method_24515(), RADIUS, игрок);
        this.recent = рядом;
        this.player = игрок;

        // Nights are counted before propose because propose reads nights.
        countNights(игрок, рядом);
        var предложено = propose(игрок, рядом, сейчас);
        // Same spot and same stage: the home is refreshed with the new corners and probability,
        // with no diary entry. Two nulls also match here.
        if (matchesHome(предложено, home)) {
            home = предложено;
            waiting = null;
            return;
        }
        // Commit on the second consecutive match. For example, check 1 proposes B and sets waiting
        // to B, and check 2 proposes B again, so B is committed. If check 2 proposed C instead,
        // waiting would become C and counting would restart.
        if (waiting != null && matchesHome(предложено, waiting)) {
            writeDiary(who, home, предложено, сейчас);
            /* Переехали на новое место — счёт ночей в другом доме начинается заново. */
            if (home != null && предложено != null && !home.isNear(предложено)) {
                nights = 0;
            }
            home = предложено;
            waiting = null;
            return;
        }
        // A null proposal clears waiting. Committing null would need a non-null waiting that
        // matches null, so an existing home is never dropped by checks.
        waiting = предложено;
    }

    /**
     * Какой дом предлагает эта проверка.
     */
    private Home propose(class_3222 игрок, List<HomeGuess.HomeEstimate> рядом, long сейчас) {
        /* Игрок ночи подряд ночует в другой постройке и давно не был дома —
         * лучшая постройка рядом становится домом. */
        if (home != null && nights >= NIGHTS_IN_ROW && notSeenRecently(игрок, сейчас)) {
            // The move branch needs the first estimate to reach ПОЧТИ_ДОМ and to be a different
            // building from the current home.
            var нового = рядом.isEmpty() ? null : рядом.get(0);
            if (нового != null && нового.ступень().ordinal()
                    >= HomeGuess.HomeStage.ПОЧТИ_ДОМ.ordinal() && !isSameHome(home, нового)) {
                return asHome(нового, игрок, сейчас);
            }
        }
        /* Дома ещё нет: первая постройка, где игрок ночует, и есть дом. */
        if (home == null) {
            // With no home yet, the first estimate in list order that has the НОЧУЕТ clue wins,
            // whatever its stage.
            for (var о : рядом) {
                if (о.есть(HomeGuess.HomeClue.НОЧУЕТ)) {
                    return asHome(о, игрок, сейчас);
                }
            }
        }
        /* Дом не виден, но кровать игрока рядом с ним — дом остаётся прежним. */
        var видно = home != null && isVisible(home, игрок);
        // The player's spawn position is used only when its dimension matches the player's current
        // world.
        var кровать = игрок.method_26281() == игрок.method_51469().method_27983()
                ? игрок.method_26280() : null;
        // Block centres are used, with a 9-block limit. For example, a bed at (10,20) is 4 blocks
        // from a home at (14.5,20.5), so the home is kept.
        if (home != null && !видно && кровать != null
                && Math.hypot(кровать.method_10263() + 0.5 - home.x(),
                        кровать.method_10260() + 0.5 - home.z()) <= 9.0) {
            return home;
        }
        var нынешний = home;
        // A visible home is refreshed from its matching estimate. If HomeGuess no longer finds it,
        // it is downgraded to ПОСТРОЙКА with probability 0, so any ПОЧТИ_ДОМ building can beat it.
        // The downgrade changes the stage, so it also goes through the two-check confirmation.
        if (видно) {
            var найден = (HomeGuess.HomeEstimate) null;
            for (var о : рядом) {
                if (isSameHome(home, о)) {
                    найден = о;
                    break;
                }
            }
            нынешний = найден != null
                    ? asHome(найден, игрок, сейчас)
                    : new Home(home.x(), home.z(), home.низ(),
                            home.верх(), home.углыX(), home.углыZ(),
                            HomeGuess.HomeStage.ПОСТРОЙКА, 0, false, home.с(),
                            home.чей());
        }

        var лучший = рядом.isEmpty() ? null : рядом.get(0);
        /* Другая постройка заменяет дом, только если она заметно вероятнее нынешнего. */
        if (лучший != null && лучший.ступень().ordinal()
                >= HomeGuess.HomeStage.ПОЧТИ_ДОМ.ordinal()
                && (нынешний == null
                        || (!isSameHome(нынешний, лучший)
                                && лучший.вероятность() * OTHER_SHARE > нынешний.вероятность() + 0.05))) {
            return asHome(лучший, игрок, сейчас);
        }
        return нынешний;
    }

    /**
     * Давно ли игрок не появлялся у своего дома.
     */
    private boolean notSeenRecently(class_3222 игрок, long сейчас) {
        // Presence gives the last tick the player was within WAS_AT_RANGE of the home's area.
        // Long.MIN_VALUE means never, which counts as not seen.
        long был = Presence.of(игрок.method_51469()).последний(игрок.method_5667(),
                home.x(), home.z(), home.низ(), home.верх(), WAS_AT_RANGE);
        // 72000 ticks is three 24000-tick days.
        return был == Long.MIN_VALUE || сейчас - был >= NOT_SEEN_TICKS;
    }

    /**
     * Раз в игровой день считает, сколько ночей подряд игрок провёл в одной и той
     * же другой постройке.
     */
    private void countNights(class_3222 игрок, List<HomeGuess.HomeEstimate> рядом) {
        // The day number is the integer division of method_8532 by 24000.
        long день = игрок.method_51469().method_8532() / 24000L;
        // On the first call, or if time went backwards, only the anchor is set and nothing is
        // counted.
        if (this.day < 0 || день < this.day) {
            this.day = день;
            return;
        }
        // Same day: nothing happens, so at most one night is counted per day change.
        if (день == this.day) {
            return;
        }
        var там = (HomeGuess.HomeEstimate) null;
        // Only a step of exactly one day can extend the count. A skipped day, or having no home,
        // resets nights to 0.
        if (home != null && день - this.day == 1) {
            for (var о : рядом) {
                if (о.есть(HomeGuess.HomeClue.НОЧУЕТ) && о.ступень().ordinal()
                        >= HomeGuess.HomeStage.ПОЧТИ_ДОМ.ordinal() && !isSameHome(home, о)) {
                    там = о;
                    break;
                }
            }
        }
        if (там == null) {
            nights = 0;
        } else {
            double cx = 0, cz = 0;
            int n = там.зона().x().length;
            for (int i = 0; i < n; ++i) {
                cx += там.зона().x()[i] / n;
                cz += там.зона().z()[i] / n;
            }
            // The count continues only when this night's building centre is within 9 blocks of the
            // last one. For example, day 5 at (100,100) gives 1, and day 6 at (104,103) is 5
            // blocks away and gives 2, which reaches NIGHTS_IN_ROW.
            nights = nights > 0 && Math.hypot(cx - otherX, cz - otherZ) <= 9.0
                    ? nights + 1 : 1;
            otherX = cx;
            otherZ = cz;
        }
        this.day = день;
    }

    /**
     * Сделать дом из оценки постройки.
     */
    private Home asHome(HomeGuess.HomeEstimate о, class_3222 игрок, long сейчас) {
        // The centre is the mean of the corner coordinates, each divided by n before summing. The
        // x and z corner arrays share one index, so they are expected to be the same length.
        var з = о.зона();
        double cx = 0, cz = 0;
        float[] ux = new float[з.x().length], uz = new float[з.z().length];
        for (int i = 0; i < ux.length; ++i) {
            cx += з.x()[i] / ux.length;
            cz += з.z()[i] / uz.length;
            ux[i] = (float) з.x()[i];
            uz[i] = (float) з.z()[i];
        }
        /* Тот же дом сохраняет прежний центр и время, с которого он дом. */
        var тотЖе = home != null && isSameHome(home, о);
        // The same building keeps its earlier centre and start time and takes its stage from
        // HomeGuess.ступень using the previous stage. A new building takes the estimate's stage
        // and starts now.
        var ступень = тотЖе
                ? HomeGuess.ступень(о.вероятность(), home.ступень())
                : о.ступень();
        return new Home(тотЖе ? home.x() : cx, тотЖе ? home.z() : cz,
                з.низ(), з.верх(), ux, uz, ступень, о.вероятность(),
                о.есть(HomeGuess.HomeClue.НОЧУЕТ),
                тотЖе ? home.с() : сейчас, игрок.method_5667());
    }

    /**
     * Один ли это дом: центр дома внутри зоны постройки или центры рядом.
     */
    private boolean isSameHome(Home дом, HomeGuess.HomeEstimate о) {
        if (дом == null) {
            return false;
        }
        // A centre inside the zone polygon matches even when the zone's own centre is far away.
        if (HomeGuess.внутри(о.зона(), дом.x(), дом.z())) {
            return true;
        }
        double cx = 0, cz = 0;
        int n = о.зона().x().length;
        for (int i = 0; i < n; ++i) {
            cx += о.зона().x()[i] / n;
            cz += о.зона().z()[i] / n;
        }
        return Math.hypot(cx - дом.x(), cz - дом.z()) <= SAME_SPOT_RANGE;
    }

    /** Дом рядом с игроком и его чанк загружен. */
    private boolean isVisible(Home дом, class_3222 игрок) {
        // Each axis is compared separately against VISIBLE_RANGE, with Y taken from the home's
        // низ. The chunk coordinates use floor then >>4, so x = -0.5 falls in chunk -1.
        return Math.abs(дом.x() - игрок.method_23317()) <= VISIBLE_RANGE
                && Math.abs(дом.z() - игрок.method_23321()) <= VISIBLE_RANGE
                && Math.abs(дом.низ() - игрок.method_23318()) <= VISIBLE_RANGE
                && игрок.method_51469().method_14178().method_21730(
                        (int) Math.floor(дом.x()) >> 4, (int) Math.floor(дом.z()) >> 4) != null;
    }

    /** Ближе этого центры считаются одним местом. */
    private static final double SAME_SPOT_RANGE = 3.0;

    /**
     * Two nulls match; one null never matches. Otherwise the spot and the stage must both match.
     */
    private static boolean matchesHome(Home а, Home б) {
        if (а == null || б == null) {
            return а == б;
        }
        return а.isNear(б) && а.ступень() == б.ступень();
    }

    /** Записать в дневник находку дома, переезд или смену ступени. */
    private void writeDiary(BoryaEntity who, Home было, Home стало, long сейчас) {
        // A committed null writes nothing.
        if (стало == null) {
            return;
        }
        // Locale.ROOT keeps the number format the same on every system. Probability 0.734 prints
        // as "73%".
        var где = String.format(Locale.ROOT, "%.0f %.0f", стало.x(), стало.z());
        if (было == null) {
            who.diary().write(сейчас, НАШЁЛ, стало.ступень().слово, "", 1, "",
                    String.format(Locale.ROOT, "%.0f%%%s, у %s", стало.вероятность() * 100,
                            стало.ночует() ? ", ты тут ночуешь" : "",
                            где));
        } else if (!было.isNear(стало)) {
            who.diary().write(сейчас, ПЕРЕЕЗД, стало.ступень().слово, "", 1, "",
                    String.format(Locale.ROOT, "%.0f%%%s, у %s", стало.вероятность() * 100,
                            стало.ночует() ? ", ты тут ночуешь" : "",
                            где));
        } else {
            // This branch is reached only with a different stage, because a near proposal with the
            // same stage was already absorbed by the first match in проверить.
            who.diary().write(сейчас, СТУПЕНЬ, было.ступень().слово
                            + " → " + стало.ступень().слово, "", 1, "",
                    String.format(Locale.ROOT, "%.0f%%, у %s", стало.вероятность() * 100, где));
        }
    }

    public void save(class_2487 tag) {
        tag.method_10569("ДомНочей", nights);
        tag.method_10549("ДомДругойX", otherX);
        tag.method_10549("ДомДругойZ", otherZ);
        tag.method_10544("ДомДень", day);
        // Night data is always written; the home tag is written only when a home exists.
        var дом = home;
        if (дом == null) {
            return;
        }
        var д = new class_2487();
        д.method_10549("x", дом.x());
        д.method_10549("z", дом.z());
        д.method_10569("низ", дом.низ());
        д.method_10569("верх", дом.верх());
        // Corners are stored as the raw float bits in an int array, so load gets back exactly the
        // same values.
        д.method_10566("углыX", new class_2495(toBits(дом.углыX())));
        д.method_10566("углыZ", new class_2495(toBits(дом.углыZ())));
        д.method_10582("ступень", дом.ступень().name());
        д.method_10549("вероятность", дом.вероятность());
        д.method_10556("ночует", дом.ночует());
        д.method_10544("с", дом.с());
        if (дом.чей() != null) {
            д.method_25927("чей", дом.чей());
        }
        tag.method_10566("Дом", д);
    }

    public void load(class_2487 tag) {
        // Clearing first means a tag without "Дом" leaves no home, and the pending candidate is
        // never restored.
        home = null;
        waiting = null;
        nights = tag.method_10550("ДомНочей");
        otherX = tag.method_10574("ДомДругойX");
        otherZ = tag.method_10574("ДомДругойZ");
        // A missing day becomes -1, so the first countNights after loading only sets the anchor.
        day = tag.method_10545("ДомДень") ? tag.method_10537("ДомДень") : -1;
        if (!tag.method_10545("Дом")) {
            return;
        }
        var д = tag.method_10562("Дом");
        HomeGuess.HomeStage ступень;
        try {
            ступень = HomeGuess.HomeStage.valueOf(д.method_10558("ступень"));
        } catch (IllegalArgumentException беда) {
            ступень = HomeGuess.HomeStage.ПОСТРОЙКА;
        }
        home = new Home(д.method_10574("x"), д.method_10574("z"),
                д.method_10550("низ"), д.method_10550("верх"),
                fromBits(д.method_10561("углыX")), fromBits(д.method_10561("углыZ")),
                ступень, д.method_10574("вероятность"),
                д.method_10577("ночует"), д.method_10537("с"),
                д.method_25928("чей") ? д.method_25926("чей") : null);
    }

    private static int[] toBits(float[] a) {
        int[] b = new int[a.length];
        for (int i = 0; i < a.length; ++i) {
            b[i] = Float.floatToIntBits(a[i]);
        }
        return b;
    }

    private static float[] fromBits(int[] b) {
        float[] a = new float[b.length];
        for (int i = 0; i < b.length; ++i) {
            a[i] = Float.intBitsToFloat(b[i]);
        }
        return a;
    }
}
