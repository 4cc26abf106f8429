/*
 * Plays out one underground meeting taken from who.подЗемлёй(). begin takes the meeting, says a
 * phrase about it and picks what to look at. tick then drives the behaviour for each meeting kind
 * until кончил is set; done also ends the task after ДОЛЬШЕ ticks or when ты dies, and end undoes
 * walking, crouching and gaze. The flags сказал, звучала and досказал follow the phrase through
 * the bubble: a phrase cut off before it ever showed counts for nothing, while a finished one
 * counts the meeting through засчитать. The static helpers целиВПещере, сталактит, цветёт and
 * видно scan the cave for things to look at.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5689;
import net.minecraft.class_5691;
import net.minecraft.class_5803;

/**
 * «Разглядывает» — Боря под землёй встретил что-то и заговорил об этом. Ранг 11.
 *
 * <p><b>Три кадра</b>:
 * <ul>
 *   <li>{@link Cave.MeetKind#ПЕРВАЯ} — видит впервые: подходит к мобу и сидит у него,
 *       а без моба оглядывается, пока не наглядится.</li>
 *   <li>{@link Cave.MeetKind#СТОЯ} — стоит рядом с мобом и глядит на него, пока ты
 *       не ушёл. По сторонам не смотрит.</li>
 *   <li>{@link Cave.MeetKind#ВСПОМИНАЕТ} — узнал место, где уже был: досказал и всё.</li>
 * </ul>
 *
 * <p><b>Пещера.</b> В {@link Cave.MeetKind#ПЕРВАЯ первой встрече} без моба глядит на
 * то, что нашёл {@link #целиВПещере}: в карстовой — сталактиты, в пышной — цветущее.
 */
public final class LookAroundTask implements Task {

    /**
     * Priority returned by rank().
     */
    static final int RANK = 11;

    /** Первая встреча без моба длится не меньше стольких тиков. */
    static final int ПЕРВАЯ_НЕ_МЕНЬШЕ = 40;
    /** Дольше стольких тиков не разглядывает. */
    static final int ДОЛЬШЕ = 240;
    /** На столько приблизиться, чтобы видеть. */
    static final double ПОДОЙТИ = 2.5;
    /** Сколько пройти, чтобы считать, что ушёл. */
    static final double ТЫ_ПОШЁЛ = 0.6;
    /** Как часто переводит взгляд с места на место. */
    static final int ОГЛЯДЫВАЕТ = 30;

    /**
     * Meeting taken in begin and cleared in end; null means there is nothing to do.
     */
    private Cave.Meeting встреча;
    private class_1657 ты;
    /**
     * Where ты stood at begin; the СТОЯ case ends once ты is more than ТЫ_ПОШЁЛ from here.
     */
    private class_243 тыГде;
    /**
     * Tick counter at begin; the base for both ПЕРВАЯ_НЕ_МЕНЬШЕ and ДОЛЬШЕ.
     */
    private int с;
    /**
     * Set once the phrase is handed to the bubble. звучала is set on the first tick the bubble
     * reports this task as its owner. досказал is set when the bubble drops the phrase after it
     * has sounded.
     */
    private boolean сказал;
    private boolean досказал;
    private boolean звучала;
    private boolean кончил;
    /**
     * Value of who.trip() when подойти last sent who walking, or -1. It keeps подойти from
     * resending and lets end stop only its own walk.
     */
    private int trip = -1;
    /**
     * Point currently looked at; end releases it from Gaze.
     */
    private class_243 смотрит;
    /**
     * Tick at which оглядываться next moves the gaze; 0 makes the first call switch at once.
     */
    private int оглядитсяВ;
    /** Куда глядеть: найденное {@link #целиВПещере} или рельсы. */
    private List<class_243> цели = List.of();
    /** Какую по очереди: по кругу. */
    private int цель;
    /** Радиус поиска целей в пещере, блоков. */
    static final int ЦЕЛИ_ДАЛЬ = 10;
    /** Сколько ближних целей берёт. */
    static final int ЦЕЛЕЙ = 4;
    /** Дальше этого от тебя — не начинает, а начав, бросает. */
    static final double ТЫ_БЛИЖЕ = 8.0;
    /** Сколько тиков сидит у моба в первую встречу. */
    static final int ПЕРВАЯ_СИДИТ = 60;

    @Override
    public String name() { return "разглядывает"; }

    @Override
    public String doing() {
        // Before begin or after end there is no meeting, so the status text is empty.
        if (встреча == null) return "";
        return switch (встреча.как()) {
            case ПЕРВАЯ -> "видит впервые";
            case СТОЯ -> "разглядывает";
            case ВСПОМИНАЕТ -> "вспоминает";
        };
    }

    @Override
    public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // Уже идёт — держится, пока не кончил.
        if (who.tasks().current() == this) return !кончил;
        // A new run needs a pending meeting, a free who, ты within ТЫ_БЛИЖЕ and a bubble that is
        // not already talking.
        var ты = Cave.ты(who);
        return who.подЗемлёй().встреча() != null && Cave.свободен(who)
                && ты != null && who.method_5739(ты) <= ТЫ_БЛИЖЕ
                && !who.bubble().говорит();
    }

    @Override
    public void begin(BoryaEntity who) {
        // Every field is reset here, so nothing left over from a previous run leaks into this
        // meeting.
        встреча = who.подЗемлёй().взятьВстречу();
        ты = Cave.ты(who);
        с = who.field_6012;
        сказал = false;
        досказал = false;
        звучала = false;
        trip = -1;
        смотрит = null;
        оглядитсяВ = 0;
        цели = List.of();
        цель = 0;
        // With no meeting or no ты the task finishes on the next done check without saying
        // anything.
        кончил = встреча == null || ты == null;
        if (кончил) return;
        тыГде = ты.method_19538();
        // -1 means who has not yet sat down beside the mob; tick records the tick when it does.
        присел = -1;
        // Не стоя рядом и без моба — останавливается на месте.
        if (встреча.как() != Cave.MeetKind.СТОЯ && встреча.моб() == null) who.stop();
        var ф = фраза(who);
        if (ф == null || ф.пусто()) { // нечего сказать — встреча засчитана молча
            засчитать(who);
            кончил = true;
            return;
        }
        // A remembered place is recorded as said and met under ШАХТА_ВСПОМНИЛ, not under its own
        // вид; the other kinds record their вид as said.
        if (встреча.как() == Cave.MeetKind.ВСПОМИНАЕТ) {
            // Вспомнил — отметить.
            who.said().сказал(Lines.ШАХТА_ВСПОМНИЛ, who.method_37908().method_8510());
            who.met().встретил(Lines.ШАХТА_ВСПОМНИЛ);
        } else {
            who.said().сказал(встреча.вид(), who.method_37908().method_8510());
        }
        // Стоя рядом — встречу отмечает сразу.
        if (встреча.как() == Cave.MeetKind.СТОЯ) who.met().встретил(встреча.вид());

        // When there is a mob, gaze stays on it while the phrase is spoken. Otherwise only a first
        // meeting searches for targets.
        if (встреча.моб() != null) {
            who.смотретьПокаГоворит(встреча.моб().method_33571(), this);
        } else if (встреча.как() == Cave.MeetKind.ПЕРВАЯ) {
            // Впервые — ищет, на что глядеть.
            цели = целиВПещере(who, встреча.вид());
            // Фраза про рельсы — глядит на рельсы, если нашлись.
            if (ф.наРельсы() && who.method_37908() instanceof class_3218 мир) {
                var рельсы = who.постройки().рельсы(мир, who);
                if (!рельсы.isEmpty()) {
                    цели = рельсы;
                }
            }
            McFriend.LOGGER.info("Боря: под землёй — {} впервые, гляжу: {}",
                    встреча.вид().method_12832(), цели.isEmpty() ? "не на что, оглядываюсь"
                            : цели.size() + ", ближний " + class_2338
                            .method_49638(цели.get(0)).method_23854());
            // The closest target comes first. цель = 1 makes the next glance move on to the
            // second, and that glance happens ОГЛЯДЫВАЕТ ticks later.
            if (!цели.isEmpty()) {
                смотрит = цели.get(0); // сначала то, что рядом
                цель = 1;
                оглядитсяВ = who.field_6012 + ОГЛЯДЫВАЕТ;
                who.eyes().разглядывать(смотрит, 2);
            }
        }
        // The bubble is owned by this task. tick relies on that ownership through чья() and моя()
        // to tell whether the phrase sounded and when it ended.
        who.bubble().сказатьСЛицом(ф, this, встреча.вид().method_12832());
        сказал = true;
        who.постройки().начато(who, встреча);
        McFriend.LOGGER.info("Боря: под землёй {} — {}: «{}»",
                doing(), встреча.вид().method_12832(), ф.текст());
    }

    /** Что сказать — по виду встречи. */
    private Lines.Фраза фраза(BoryaEntity who) {
        // The mob-specific phrase is used only when the meeting's вид equals the mob's own name
        // id; otherwise the phrase is chosen by вид with the meeting's есть and нужно sets.
        // ВСПОМИНАЕТ passes метка as both sets.
        return switch (встреча.как()) {
            case ПЕРВАЯ, СТОЯ -> встреча.моб() != null && встреча.вид().equals(Lines.имя(встреча.моб()))
                    ? Lines.про(встреча.моб(), who.met(), who.method_59922())
                    : Lines.про(встреча.вид(), who, who.met(), who.method_59922(),
                            встреча.есть(), встреча.нужно());
            case ВСПОМИНАЕТ -> Lines.про(Lines.ШАХТА_ВСПОМНИЛ, who, who.met(), who.method_59922(),
                    Set.of(встреча.метка()), Set.of(встреча.метка()));
        };
    }

    /** Встреча состоялась. Стоя — уже отмечена в {@link #begin}. */
    private void засчитать(BoryaEntity who) {
        // For kinds other than СТОЯ, постройки().засчитать gets the first chance; met().встретил
        // runs only when it returns false. состоялась is called in every case.
        var вид = встреча.вид();
        if (встреча.как() != Cave.MeetKind.СТОЯ && !who.постройки().засчитать(who, вид)) {
            who.met().встретил(вид);
        }
        who.подЗемлёй().состоялась(вид);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) return;
        // Ты в другом мире — разглядывать бросает.
        if (ты.method_37908() != who.method_37908()) {
            McFriend.LOGGER.info("Боря: под землёй — ты в другом мире, разглядывать бросаю");
            кончил = true;
            return;
        }
        var моб = встреча.моб();
        // Ушёл ли ты с места, где был в начале.
        var тыПошёл = ты.method_19538().method_1022(тыГде) > ТЫ_ПОШЁЛ;
        if (who.bubble().чья() == this) звучала = true;
        // Runs once, on the first tick the bubble no longer holds this phrase. If the phrase never
        // sounded, the meeting is dropped without counting. Otherwise it is counted here; for СТОЯ
        // only the underground tracker is left, since begin already marked it as met.
        if (сказал && !досказал && !who.bubble().моя(this)) {
            // Фразу перебили, не дав прозвучать, — засчитывать нечего.
            if (!звучала) {
                McFriend.LOGGER.info("Боря: под землёй — фразу ({}) не сказал, встреча не считается",
                        встреча.вид().method_12832());
                кончил = true;
                return;
            }
            досказал = true;
            засчитать(who);
        }
        // ты being too far ends the task only when the phrase has not sounded or has finished.
        // Example: at 9 blocks with the phrase still showing, the task keeps going so the phrase
        // is not cut off.
        if (who.method_5739(ты) > ТЫ_БЛИЖЕ && (!звучала || досказал)) {
            McFriend.LOGGER.info("Боря: под землёй — ты в {} бл, бросаю разглядывать, иду к тебе",
                    String.format(Locale.ROOT, "%.0f", who.method_5739(ты)));
            кончил = true;
            return;
        }
        switch (встреча.как()) {
            // Впервые — глядит на моба и подходит, а без моба оглядывается.
            case ПЕРВАЯ -> {
                // A dead mob is treated like no mob: who looks around instead of sitting.
                if (моб != null && моб.method_5805()) {
                    Gaze.at(who, моб.method_33571());
                    if (подойти(who, моб) && присел < 0) присел = who.field_6012; // подошёл — отсюда считает
                } else {
                    оглядываться(who);
                }
                // С мобом — сидит у него ПЕРВАЯ_СИДИТ тиков, без моба — не меньше ПЕРВАЯ_НЕ_МЕНЬШЕ.
                var нагляделся = моб == null || !моб.method_5805() ? who.field_6012 - с >= ПЕРВАЯ_НЕ_МЕНЬШЕ
                        : присел >= 0 && who.field_6012 - присел >= ПЕРВАЯ_СИДИТ;
                if (досказал && нагляделся) кончил = true;
            }
            // Стоит у моба и глядит на него, пока ты не ушёл и моб жив.
            case СТОЯ -> {
                // Ends as soon as ты moves, or the mob is missing or dead.
                if (тыПошёл || моб == null || !моб.method_5805()) {
                    кончил = true;
                } else {
                    Gaze.at(who, моб.method_33571());
                    подойти(who, моб);
                }
            }
            // Вспомнил — досказал и всё.
            case ВСПОМИНАЕТ -> {
                if (досказал) кончил = true;
            }
        }
    }

    /** Подойти к мобу, чтобы видеть. {@code true} — уже у него или встать некуда. */
    private boolean подойти(BoryaEntity who, class_1297 моб) {
        // Out of range, a new spot is sought only when no walk of this task's own is in progress,
        // so one walk is not restarted every tick.
        if (who.method_5739(моб) > ПОДОЙТИ) {
            if (trip < 0 || who.trip() != trip) {
                var к = Spots.near(who.method_37908(), Spots.of(who.method_37908()),
                        моб.method_24515(), 1, 2, 3, 2, who.method_24515(), who.method_17682());
                // If there is no spot to stand on, the method reports arrival anyway. tick then
                // starts the ПЕРВАЯ_СИДИТ count from here.
                if (к == null) {
                    // Некуда встать — присядет тут.
                    who.присесть(true);
                    return true;
                }
                // Идёт — не садится.
                who.присесть(false);
                who.sendTo(к);
                trip = who.trip();
            }
            // Still walking: the sitting timer has not started.
            return false;
        }
        who.stop();
        who.присесть(true); // рядом — присядет
        return true;
    }

    /**
     * Tick at which who sat down next to the mob, or -1; reset in begin.
     */
    private int присел = -1;

    /** Раз в {@link #ОГЛЯДЫВАЕТ} тиков переводит взгляд: по целям по кругу, а без них — наугад. */
    private void оглядываться(BoryaEntity who) {
        if (who.field_6012 >= оглядитсяВ) {
            оглядитсяВ = who.field_6012 + ОГЛЯДЫВАЕТ;
            if (!цели.isEmpty()) {
                // The modulo walks the targets in a ring. With 4 targets and цель = 1 after begin,
                // the order is 1, 2, 3, 0, 1 and so on.
                смотрит = цели.get(цель % цели.size()); // по кругу, а не первый
                цель++;
            } else {
                // Целей нет — наугад в сторону и чуть вверх, на шесть блоков.
                float поворот = who.method_36454() + (who.method_59922().method_43057() - 0.5f) * 200f;
                double вверх = who.method_59922().method_43057() * 0.8;
                class_243 куда = class_243.method_1030(0f, поворот).method_1031(0, вверх, 0).method_1029().method_1021(6.0);
                смотрит = who.method_33571().method_1019(куда);
            }
        }
        if (смотрит == null) return;
        // Real targets are examined with the eyes; a random point only turns the body through
        // Gaze.
        if (!цели.isEmpty()) {
            // Цели есть — разглядывает глазами.
            who.eyes().разглядывать(смотрит, 2);
        } else {
            // Целей нет — поворачивается туда.
            Gaze.at(who, смотрит);
        }
    }

    /**
     * На что в пещере посмотреть: в карстовой — сталактиты, в пышной — цветущее; в шаре
     * радиусом {@link #ЦЕЛИ_ДАЛЬ}, только видное глазами, ближние вперёд. Для прочих
     * видов — цели построек.
     */
    public static List<class_243> целиВПещере(BoryaEntity who, class_2960 вид) {
        boolean карст = Lines.ШАХТА_КАРСТОВАЯ.equals(вид);
        // Cave kinds other than these two use the targets from постройки, and only on a class_3218
        // world; otherwise the list is empty.
        if (!карст && !Lines.ШАХТА_ПЫШНАЯ.equals(вид)) {
            return who.method_37908() instanceof class_3218 мир
                    ? who.постройки().цели(мир, who, вид) : List.of();
        }
        var world = who.method_37908();
        var глаза = who.method_33571();
        var центр = class_2338.method_49638(глаза);
        List<class_2338> найдено = new ArrayList<>();
        // к is a single position object changed on every iteration.
        var к = new class_2338.class_2339();
        for (int dx = -ЦЕЛИ_ДАЛЬ; dx <= ЦЕЛИ_ДАЛЬ; dx++)
        for (int dy = -ЦЕЛИ_ДАЛЬ; dy <= ЦЕЛИ_ДАЛЬ; dy++)
        for (int dz = -ЦЕЛИ_ДАЛЬ; dz <= ЦЕЛИ_ДАЛЬ; dz++) {
            // The loops cover 21³ cells. Example: (6, 8, 0) gives 100 and is kept; (7, 8, 0) gives
            // 113 and is skipped.
            if (dx * dx + dy * dy + dz * dz > ЦЕЛИ_ДАЛЬ * ЦЕЛИ_ДАЛЬ) continue; // шар, не куб
            к.method_10103(центр.method_10263() + dx, центр.method_10264() + dy, центр.method_10260() + dz);
            var что = world.method_8320(к);
            boolean годится = карст ? сталактит(что) : цветёт(что);
            if (!годится) continue;
            // The ray test runs only after the block test passes, so most cells skip it.
            if (!видно(world, who, глаза, к)) continue; // глазами не видно — не годится
            найдено.add(к.method_10062());
        }
        // Sorted by squared distance from block centre to eyes, nearest first.
        найдено.sort(Comparator.comparingDouble(p -> class_243.method_24953(p).method_1025(глаза)));
        List<class_243> точки = new ArrayList<>();
        // Ближние ЦЕЛЕЙ.
        for (var р : найдено.subList(0, Math.min(ЦЕЛЕЙ, найдено.size()))) {
            // Сталактит — чуть ниже середины блока, к острию.
            точки.add(class_243.method_24953(р).method_1031(0, карст ? -0.3 : 0, 0));
        }
        // The caller receives an unmodifiable list.
        return List.copyOf(точки);
    }

    /** Капельник, свисающий вниз, нужной толщины. */
    public static boolean сталактит(class_2680 что) {
        return что.method_27852(class_2246.field_28048)
                && что.method_11654(class_5689.field_28050) == class_2350.field_11033
                && что.method_11654(class_5689.field_28051) == class_5691.field_28065;
    }

    /** Цветёт: первые два вида — только при включённом свойстве, ещё три — всегда. */
    public static boolean цветёт(class_2680 что) {
        // && binds tighter than ||, so the property gates only the first two block kinds; the
        // other three match in any state.
        return (что.method_27852(class_2246.field_28675) || что.method_27852(class_2246.field_28676))
                && что.method_11654(class_5803.field_28688)
                || что.method_27852(class_2246.field_28677)
                || что.method_27852(class_2246.field_28679)
                || что.method_27852(class_2246.field_28678);
    }

    /** Видно, если луч до середины блока ни во что не упёрся или упёрся в сам блок. */
    static boolean видно(class_1937 world, class_1297 who,
                         class_243 глаза, class_2338 к) {
        // The ray goes from the eyes to the block centre, with who passed as the entity for the
        // ray context.
        class_3965 удар = world.method_17742(new class_3959(
                глаза, class_243.method_24953(к),
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348, who));
        // The block counts as seen when nothing is hit, or when the first hit is this very block.
        return удар.method_17783() == class_239.class_240.field_1333
                || удар.method_17777().equals(к);
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Example: begun at tick 100, the task times out at tick 341. A dead or missing ты also
        // ends it.
        return кончил || ты == null || !ты.method_5805() || who.field_6012 - с > ДОЛЬШЕ;
    }

    @Override
    public void end(BoryaEntity who) {
        // Фразу перебили, не дав прозвучать, — оборвать; первую недосказанную — отметить прерванной.
        if (встреча != null && сказал && !досказал && !звучала) {
            who.bubble().оборвать(this);
        } else if (встреча != null && встреча.как() == Cave.MeetKind.ПЕРВАЯ && сказал && !досказал) {
            who.подЗемлёй().прервана(встреча.вид(), встреча.метка());
        }
        // Шёл по своему заданию — остановить.
        if (trip >= 0 && who.trip() == trip) who.stop();
        who.присесть(false);
        // Both possible gaze points are released, since either may have been set during the run.
        if (встреча != null && встреча.моб() != null) Gaze.отпустить(who, встреча.моб().method_33571());
        if (смотрит != null) Gaze.отпустить(who, смотрит);
        // Clearing the meeting makes doing() empty and keeps a later end or tick from acting on
        // stale data.
        встреча = null;
        ты = null;
        смотрит = null;
        trip = -1;
    }
}
