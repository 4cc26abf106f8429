/*
 * Handles being scared by a living mob that Lines.боится accepts and Threat.угроза does not,
 * within 3 blocks. claims and begin find the nearest such mob. испугаться then speaks a line or
 * cries out and picks a phase: BACK when the line asks for backing away, RUN when a spot can be
 * found, otherwise WATCH. tick moves RUN and BACK into WATCH, and WATCH into DONE. The fields
 * between ticks belong to one fright, and end or кончить clear them. испугалсяКого and испугалсяВ
 * outlive a fright so the same mob is not voiced again too soon.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Sounds;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Страх: рядом то, чего Боря боится ({@link Lines#боится}). Он говорит фразу
 * или вскрикивает, потом убегает подальше или пятится, а затем смотрит
 * издалека.
 */
public final class Fear implements Task {

    /**
     * Low rank. Fear claims only when there is no current task or the current one is one of the
     * calm tasks listed in claims.
     */
    static final int RANK = 3;
    /** Радиус, в котором страшное пугает. */
    static final double БЛИЗКО = 3.0;
    /** Тот же страшный раньше стольких тиков — испуг вслух не повторяется. */
    static final long ИСПУГ_НЕ_ЧАЩЕ = 600;
    /** Дальше этого тот, кого испугался, забывается. */
    static final double ОТЛЕТЕЛА = 6.0;
    /** Ближняя даль, на которую убегает. */
    static final double БЕЖАТЬ_ОТ = 6.0;
    /** Дальняя даль, на которую убегает. */
    static final double БЕЖАТЬ_ДО = 9.0;
    /** Место ближе этого к страшному для бегства не годится. */
    static final double ПОДАЛЬШЕ = 6.0;
    /** Сколько раз искать место, прежде чем сдаться. */
    static final int ПОПЫТОК = 24;

    /** Не дольше стольких тиков убегает. */
    static final int БЕЖАТЬ_ТИКОВ = 200;
    /** Сколько тиков он стоит лицом к страху: от и до. */
    static final int СМОТРЕТЬ_ОТ = 100;
    /**
     * WATCH lasts from СМОТРЕТЬ_ОТ to СМОТРЕТЬ_ДО ticks, that is 100 to 200, drawn once each time
     * смотреть is entered.
     */
    static final int СМОТРЕТЬ_ДО = 200;

    /** Отойдя на столько от страшного, перестаёт пятиться. */
    static final double ПЯТИТЬСЯ_ДО = 5.0;
    /** Не дольше стольких тиков пятится. */
    static final int ПЯТИТЬСЯ_ТИКОВ = 100;
    /** Дальше этого страшный уже не страшен — страх кончается. */
    static final double ДАЛЕКО = 24.0;

    /**
     * Each phase's label is what doing() reports. DONE is both the state before begin and the
     * state after кончить, and done() keys on it.
     */
    private enum Phase {

        /** Убегает подальше от страха. */
        RUN("убегает от пчелы"),

        /** Пятится от страха. */
        BACK("пятится от пчелы"),

        /**
         * Дошёл — смотрит.
         *
         * Сколько — бросает жребий, и смотрит, пока не надоест или что-нибудь не
         * надвинется вплотную.
         */
        WATCH("смотрит издалека"),

        DONE("отбоялся");


        final String label;

        Phase(String label) {
            this.label = label;
        }
    }

    /** Кого испугался в последний раз; тот же страх вслух заново не пугает. */
    private class_1297 испугалсяКого;
    /**
     * The start value lies ИСПУГ_НЕ_ЧАЩЕ or more before world time zero, so the first fright is
     * never treated as a repeat.
     */
    private long испугалсяВ = -1_000;
    private Fear.Phase phase = Fear.Phase.DONE;
    /**
     * The mob this fright is about. tick drops the fright when this mob is missing, dead, more
     * than ДАЛЕКО away or counted as a threat.
     */
    private class_1297 страшный;
    /** Сколько тиков ещё смотреть на страх. */
    private int left;
    /** {@link BoryaEntity#trip()} своего бегства; {@code -1} — не бежит. */
    private int trip = -1;
    /** Сколько тиков прошло с испуга. */
    private int прошло;

    @Override
    public String name() {
        return "страх";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return phase.label;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // The remembered mob is forgotten once it dies or moves past ОТЛЕТЕЛА (6 blocks). A mob
        // that went 7 blocks away and came back within 600 ticks is therefore voiced again.
        if (испугалсяКого != null && (!испугалсяКого.method_5805() || испугалсяКого.method_5739(who) > ОТЛЕТЕЛА)) {
            испугалсяКого = null;
        }

        // Fear is not in the list, so while Fear itself is current this returns false and a
        // running fright is never claimed again.
        Task сейчас = who.tasks().current();
        // Пугается только без дела или за такими занятиями.
        if (сейчас != null && !(сейчас instanceof NothingToDo) && !(сейчас instanceof Afar)
            && !(сейчас instanceof Tell) && !(сейчас instanceof Wood) && !(сейчас instanceof HomeIdle)) {
            return false;
        }
        return страшный(who, БЛИЗКО) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        страшный = страшный(who, БЛИЗКО);
        // The trip is cleared before the check, so a fright that finds nothing stays in DONE and
        // ends at once through done().
        trip = -1;

        if (страшный == null) {
            phase = Fear.Phase.DONE;
            return;
        }
        испугаться(who);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (phase == Fear.Phase.DONE) {
            return;
        }
        class_1297 он = страшный;

        // Исчез, ушёл далеко или стал угрозой — забываем
        if (он == null || !он.method_5805() || он.method_31481() || он.method_5739(who) > ДАЛЕКО
            || Threat.угроза(он)) {
            кончить(who);
            return;
        }
        // прошло counts ticks since the last испугаться and bounds the BACK and RUN phases.
        прошло++;

        switch (phase) {
            case BACK -> {
                // Backing stops at 5 blocks of distance or after 100 ticks, or as soon as the step
                // behind is not level. It then switches to watching.
                if (он.method_5739(who) >= ПЯТИТЬСЯ_ДО || прошло > ПЯТИТЬСЯ_ТИКОВ || !шагНазад(who, он)) {
                    who.крадётся(false);
                    смотреть(who);
                }
            }
            case RUN -> {
                // Arrival means идёт is false, which includes the case where another sendTo
                // replaced this trip.
                boolean дошёл = !идёт(who);
                if (дошёл || прошло > БЕЖАТЬ_ТИКОВ) {
                    if (!дошёл) {
                        who.stop();
                    }
                    who.удирает(false);
                    смотреть(who);
                }
            }
            case WATCH -> {
                who.eyes().смотреть(он);
                // Новый страх подошёл вплотную — не созерцает, а снова пугается.
                class_1297 рядом = страшный(who, БЛИЗКО);
                if (рядом != null) {
                    страшный = рядом;
                    испугаться(who);
                    return;
                }
                // left was drawn in смотреть; one tick is taken off per WATCH tick.
                if (--left <= 0) {
                    кончить(who);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void end(BoryaEntity who) {
        // Unlike кончить, end also clears trip, so a later fright never mistakes an old trip for
        // its own.
        if (идёт(who)) {
            who.stop();
        }
        who.hurry(false);
        who.удирает(false);
        who.безЛопаты(false);
        who.крадётся(false);
        who.eyes().отпустить();
        phase = Fear.Phase.DONE;
        страшный = null;
        trip = -1;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return phase == Fear.Phase.DONE;
    }

    /**
     * Испуг: фраза или вскрик, затем пятится, убегает или смотрит с места.
     */
    private void испугаться(BoryaEntity who) {
        // A repeat is the same mob within ИСПУГ_НЕ_ЧАЩЕ ticks. For example, frights at world times
        // 1000 and 1400 count as one, while 1000 and 1700 count as two, and only a new fright
        // resets the timestamp.
        class_1297 он = страшный;
        class_2960 вид = Lines.имя(он);
        long сейчас = who.method_37908().method_8510();
        boolean тотЖеИспуг = он == испугалсяКого && сейчас - испугалсяВ < ИСПУГ_НЕ_ЧАЩЕ;
        if (!тотЖеИспуг) {
            испугалсяКого = он;
            испугалсяВ = сейчас;
        }
        Lines.Фраза фраза = null;
        // A line is only asked for on a new fright, when молчитБезТебя is false and said() allows
        // this kind at this time. Lines.про may still return nothing.
        if (!тотЖеИспуг && !who.молчитБезТебя() && who.said().можно(вид, сейчас)) {
            фраза = Lines.про(он, who.met(), who.method_59922());
        }
        if (фраза != null && !фраза.пусто()) {
            // The kind is recorded as said and as met only when a non-empty line is actually
            // shown.
            who.said().сказал(вид, сейчас);
            who.met().встретил(вид);
            who.bubble().сказать(фраза, this);
            who.eyes().выходка(фраза.взглядНачала(), фраза.прогон(0));
            McFriend.LOGGER.info("Боря: испугался {} — «{}»", вид, фраза.текст());
        } else if (!тотЖеИспуг) {
            // Фразы нет — только вскрикнуть.
            Sounds.ай(who);
            // Without a line, only a new fright gets the cry and the eyes reaction; a repeat
            // fright makes no sound.
            who.eyes().выходка(5, 1.5F);
            McFriend.LOGGER.info("Боря: испугался {} — молча, кричал меньше минуты назад", вид);
        }
        прошло = 0;
        // Backing away needs a line that asks for it; a silent fright always tries to run first.
        if (фраза != null && фраза.пятится()) {
            // Фраза велит пятиться — лицом к страху.
            phase = Fear.Phase.BACK;
            who.stop();
            who.крадётся(true);
            who.eyes().смотреть(он);
            return;
        }
        // When no spot is found near the player or anywhere, he just watches from where he stands.
        class_2338 куда = куда(who, он);
        if (куда == null) {
            // Бежать некуда — тогда только смотреть.
            McFriend.LOGGER.info("Боря: бежать от {} некуда — смотрю отсюда", вид);
            смотреть(who);
            return;
        }
        phase = Fear.Phase.RUN;
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        // The trip number is read right after sendTo so that идёт can tell this journey from later
        // ones.
        who.sendTo(куда);
        trip = who.trip();
    }

    private void смотреть(BoryaEntity who) {
        phase = Fear.Phase.WATCH;
        // The bound is СМОТРЕТЬ_ДО − СМОТРЕТЬ_ОТ + 1, that is 101, so left is meant to land
        // between 100 and 200.
        left = СМОТРЕТЬ_ОТ + who.method_59922().method_43048(СМОТРЕТЬ_ДО - СМОТРЕТЬ_ОТ + 1);
        trip = -1;
        who.безЛопаты(false);
        who.удирает(false);
        // After кончить страшный is null, so the eyes are aimed only while a fright is active.
        if (страшный != null) {
            who.eyes().смотреть(страшный);
        }
    }

    /**
     * Movement flags are reset as in end, but trip is kept. A trip left from RUN then no longer
     * matters, because phase is DONE.
     */
    private void кончить(BoryaEntity who) {
        if (идёт(who)) {
            who.stop();
        }
        who.hurry(false);
        who.удирает(false);
        who.безЛопаты(false);
        who.крадётся(false);
        who.eyes().отпустить();
        phase = Fear.Phase.DONE;
        страшный = null;
    }

    private boolean идёт(BoryaEntity who) {
        // −1 or a changed who.trip() both mean the journey this task started is over.
        return trip >= 0 && who.trip() == trip;
    }

    /**
     * Куда бежать: сперва не дальше поводка от игрока, потом куда угодно.
     */
    private class_2338 куда(BoryaEntity who, class_1297 он) {
        // The search near the player is tried first. Only when all its attempts fail is the
        // unrestricted search run, with fresh draws.
        class_2338 рядомСТобой = куда(who, он, true);
        if (рядомСТобой != null) {
            return рядомСТобой;
        }
        return куда(who, он, false);
    }

    private class_2338 куда(BoryaEntity who, class_1297 он, boolean поводок) {
        class_5819 жребий = who.method_59922();
        Spots.Columns колонны = Spots.of(who.method_37908());
        class_1657 игрок = игрок(who);
        double прочьX = who.method_23317() - он.method_23317();
        double прочьZ = who.method_23321() - он.method_23321();
        // If he stands within 0.01 blocks of the mob horizontally there is no away direction, so a
        // random angle over the full circle is used.
        double прочь = Math.hypot(прочьX, прочьZ) < 0.01
            ? жребий.method_43058() * Math.PI * 2
            : Math.atan2(прочьZ, прочьX);

        // Each of up to ПОПЫТОК (24) attempts draws an angle within ±90° of straight away and a
        // distance from 6 to 9 blocks. For example, with the mob due −X the angles span −90° to
        // +90° around +X.
        for (int попытка = 0; попытка < ПОПЫТОК; попытка++) {
            // Не строго прочь — веером в полукруге.
            double угол = прочь + (жребий.method_43058() - 0.5) * Math.PI;
            double даль = БЕЖАТЬ_ОТ + жребий.method_43058() * (БЕЖАТЬ_ДО - БЕЖАТЬ_ОТ);

            int x = class_3532.method_15357(who.method_23317() + Math.cos(угол) * даль);
            int z = class_3532.method_15357(who.method_23321() + Math.sin(угол) * даль);
            // Columns that are not loaded are skipped rather than searched.
            if (!колонны.loaded(x, z)) {
                continue;
            }
            // Не дальше поводка от игрока.
            if (поводок && игрок != null
                && Math.hypot(x + 0.5 - игрок.method_23317(), z + 0.5 - игрок.method_23321()) > 24.0) {
                continue;
            }

            // Spots.ground searches around his own Y with the 3 and 3 bounds and his height, and
            // returns null when there is no ground to stand on.
            class_2338 клетка = Spots.ground(who.method_37908(), x, z, who.method_31478(), 3, 3, who.method_17682());
            if (клетка == null) {
                continue;
            }
            // Слишком близко к страшному — не годится.
            if (class_243.method_24955(клетка).method_1022(он.method_19538()) < ПОДАЛЬШЕ) {
                continue;
            }
            return клетка;
        }
        return null;
    }

    /** Ближайший подходящий живой игрок. */
    private static class_1657 игрок(BoryaEntity who) {
        // The filter accepts only players that class_1301.field_6155 accepts and that are alive,
        // searching 64 blocks around him.
        return who.method_37908().method_8604(
            who.method_23317(),
            who.method_23318(),
            who.method_23321(),
            64.0,
            игрок -> class_1301.field_6155.test(игрок) && игрок.method_5805()
        );
    }

    /** Шаг спиной от страшного, глядя на него. */
    static boolean шагНазад(BoryaEntity who, class_1297 он) {
        if (!шагНазад(who, он.method_23317(), он.method_23321())) {
            return false;
        }
        who.eyes().смотреть(он);
        return true;
    }

    /** Шаг к клетке {@code куда}, стоя лицом к страшному. */
    static boolean лицомК(BoryaEntity who, class_1297 он, class_2338 куда) {
        // кX/кZ point at the mob and идти* point at the centre of the target cell. A zero-length
        // vector in either case means no step.
        double кX = он.method_23317() - who.method_23317();
        double кZ = он.method_23321() - who.method_23321();
        double идтиX = куда.method_10263() + 0.5 - who.method_23317();
        double идтиZ = куда.method_10260() + 0.5 - who.method_23321();
        double идти = Math.hypot(идтиX, идтиZ);
        if (Math.hypot(кX, кZ) < 0.01 || идти < 0.01) {
            return false;
        }
        // The cell 0.8 blocks along the walking direction has to be level with where he stands.
        if (!ровно(who, class_2338.method_49637(
            who.method_23317() + идтиX / идти * 0.8,
            who.method_23318(),
            who.method_23321() + идтиZ / идти * 0.8
        ))) {
            return false;
        }
        // atan2 gives the angle from +X, and subtracting 90° makes a yaw whose facing is (−sin,
        // cos). A mob due +Z, with dx 0 and dz 1, gives atan2 90° and yaw 0.
        float лицом = (float) (class_3532.method_15349(кZ, кX) * (180.0F / 3.1415927F)) - 90.0F;
        who.method_36456(лицом);
        who.method_5636(лицом);
        double sin = class_3532.method_15374(лицом * 0.017453292F);
        double cos = class_3532.method_15362(лицом * 0.017453292F);
        // The first value is the walking direction's share along the facing (−sin, cos), the
        // second its share across it. Facing +Z and walking to −Z gives −1 and 0, a pure step
        // backwards.
        who.ходом(
            (float) ((идтиZ * cos - идтиX * sin) / идти),
            (float) ((идтиX * cos + идтиZ * sin) / идти),
            ЛИЦОМ_ХОД
        );
        who.eyes().смотреть(он);
        return true;
    }

    /** Скорость хода лицом к страху. */
    static final double ЛИЦОМ_ХОД = 0.35;
    /** Скорость шага спиной. */
    static final float ПЯТИТЬСЯ_ХОД = 0.3F;
    /** Скорость отхода назад в прыжке. */
    private static final double НАЗАД_В_ПРЫЖКЕ = 0.1;

    /** Поворачивает тело к страшному. */
    static void телом(BoryaEntity who, class_1297 он) {
        // Turns only the yaw, not the eyes, and does nothing when he is within 0.01 blocks of the
        // mob horizontally.
        double кX = он.method_23317() - who.method_23317();
        double кZ = он.method_23321() - who.method_23321();
        if (Math.hypot(кX, кZ) < 0.01) {
            return;
        }
        float лицом = (float) (class_3532.method_15349(кZ, кX) * (180.0F / 3.1415927F)) - 90.0F;
        who.method_36456(лицом);
        who.method_5636(лицом);
    }

    /** Шаг спиной от точки, глядя на неё. */
    static boolean шагНазад(BoryaEntity who, class_243 точка) {
        if (!шагНазад(who, точка.field_1352, точка.field_1350)) {
            return false;
        }
        // A point is looked at with the false flag, as Gaze.глазами does for points.
        who.eyes().смотреть(точка, false);
        return true;
    }

    /** Спиной — от точки {@code отX}×{@code отZ}; {@code true} — шагнул. */
    private static boolean шагНазад(BoryaEntity who, double отX, double отZ) {
        double кX = отX - who.method_23317();
        double кZ = отZ - who.method_23321();
        double длина = Math.hypot(кX, кZ);
        if (длина < 0.01) {
            return false;
        }
        // The cell checked is 0.8 blocks straight behind, away from the point, at his current Y.
        class_2338 сзади = class_2338.method_49637(
            who.method_23317() - кX / длина * 0.8,
            who.method_23318(),
            who.method_23321() - кZ / длина * 0.8
        );
        if (!ровно(who, сзади)) {
            return false;
        }
        // He faces the point while the negated ПЯТИТЬСЯ_ХОД speed carries him away from it.
        float лицом = (float) (class_3532.method_15349(кZ, кX) * (180.0F / 3.1415927F)) - 90.0F;
        who.method_36456(лицом);
        who.method_5636(лицом);
        who.method_5962().method_6243(-ПЯТИТЬСЯ_ХОД, 0);
        return true;
    }

    /**
     * В прыжке — отодвигает назад от страшного, если позади ровно.
     */
    static void назадВПрыжке(BoryaEntity who, class_1297 он, class_2338 ноги) {
        double кX = он.method_23317() - who.method_23317();
        double кZ = он.method_23321() - who.method_23321();
        double длина = Math.hypot(кX, кZ);
        if (длина < 0.01) {
            return;
        }
        // Оба шага назад должны быть ровными.
        for (double шаг : new double[]{0.8, 1.4}) {
            if (!ровно(who, ноги, class_2338.method_49637(
                who.method_23317() - кX / длина * шаг,
                ноги.method_10264(),
                who.method_23321() - кZ / длина * шаг
            ))) {
                return;
            }
        }
        // Only the horizontal velocity is replaced, by 0.1 along the away direction; the vertical
        // part of the jump is kept.
        who.method_18800(-кX / длина * НАЗАД_В_ПРЫЖКЕ, who.method_18798().field_1351, -кZ / длина * НАЗАД_В_ПРЫЖКЕ);
    }

    /** Клетка ровная с той, где стоит Боря: не вода, не лестница, та же высота. */
    private static boolean ровно(BoryaEntity who, class_2338 клетка) {
        return ровно(who, who.method_24515(), клетка);
    }

    /**
     * A cell passes only when it is not wet or climbable, is standable for his height and has the
     * same block Y as ноги. Its foot height must also differ by under 0.6, so heights of 0.0 and
     * 0.5 pass while 0.0 and 0.6 fail.
     */
    private static boolean ровно(BoryaEntity who, class_2338 ноги, class_2338 клетка) {
        class_2680 здесь = who.method_37908().method_8320(ноги);
        class_2680 там = who.method_37908().method_8320(клетка);
        if (Terrain.wet(там) || Terrain.climbable(там)) {
            return false;
        }
        if (!Terrain.standable(who.method_37908(), клетка, who.method_17682(), там)) {
            return false;
        }
        return клетка.method_10264() == ноги.method_10264()
            && Math.abs(Terrain.footHeight(who.method_37908(), клетка, там)
            - Terrain.footHeight(who.method_37908(), ноги, здесь)) < 0.6;
    }

    /** Ближайшее страшное поблизости. */
    static class_1297 страшный(BoryaEntity who, double радиус) {
        // The box grown by радиус also reaches its corners, so the squared-distance loop below
        // narrows the result to the real radius.
        List<class_1308> рядом = who.method_37908().method_8390(
            class_1308.class,
            who.method_5829().method_1014(радиус),
            кто -> кто.method_5805() && Lines.боится(кто) && !Threat.угроза(кто)
        );
        class_1297 ближний = null;
        double ближе = радиус * радиус;
        for (class_1308 кто : рядом) {
            double даль = кто.method_5858(who);
            // The comparison uses <=, so at equal distance the later mob in the list wins, and one
            // standing exactly at радиус still counts.
            if (даль <= ближе) {
                ближе = даль;
                ближний = кто;
            }
        }
        return ближний;
    }
}
