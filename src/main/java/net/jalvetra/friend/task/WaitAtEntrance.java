/*
 * Keeps the entity near a mine entrance for as long as шахта().ждётУВхода holds. When it is
 * farther than ДОШЁЛ or inside the mine, it walks to the entrance; otherwise it stands for a
 * random spell and then wanders near the entrance. trip records the route id of this task's own
 * last send, so tick can tell whether that route is still the active one. Repeated failures raise
 * неВышло, which lengthens the retry delay and eventually allows a teleport upward. During a walk,
 * смерить may switch to building a direct path.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Route;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Боря ждёт у входа в шахту: стоит рядом и иногда бродит вокруг. Если он
 * далеко от входа или в шахте — идёт ко входу, а если пешком слишком в
 * обход и есть блоки — строит путь напрямик.
 */
public final class WaitAtEntrance implements Task {
    static final int RANK = 0;
    /**
     * Passed to Spots.wander as two of its distance limits.
     */
    static final double ВОКРУГ = 12;

    /** Ближе этого ко входу — уже у входа. */
    private static final double ДОШЁЛ = 6;
    /** Сколько тиков стоять, прежде чем побродить: от и до. */
    private static final int СТОЯТЬ_ОТ = 20 * 5;
    private static final int СТОЯТЬ_ДО = 20 * 20;

    /**
     * Ticked only while waiting; reset when a wander starts and in end.
     */
    private final Survey осмотр = new Survey();
    /**
     * Id of the route this task started, or -1 when there is none.
     */
    private int trip = -1;
    /**
     * World time until which the entity stands before trying to wander.
     */
    private long стоитДо;
    /**
     * Earliest world time at which a new send is allowed.
     */
    private long идтиНеРаньше;
    /** Сколько раз подряд не вышло дойти ко входу. */
    private int неВышло;
    private String делает = "";

    @Override public int rank() { return RANK; }

    @Override public String doing() { return делает; }

    @Override public String name() { return "ждёт у входа"; }

    @Override public boolean claims(BoryaEntity who) {
        return who.шахта().ждётУВхода(who)
                && !who.method_6113() && !who.вОбмороке();
    }

    @Override public void begin(BoryaEntity who) {
        // Resets every per-visit field, including строю and смерил, which are declared further
        // down.
        trip = -1;
        стоитДо = 0;
        идтиНеРаньше = 0;
        неВышло = 0;
        делает = "";
        строю = false;
        смерил = false;
        McFriend.LOGGER.info("Боря: ты внизу — жду у входа {}",
                who.шахта().вход().method_23854());
    }

    @Override public void tick(BoryaEntity who) {
        class_2338 вход = who.шахта().вход();
        // Does nothing without an entrance or outside a class_3218 world.
        if (вход == null) return;
        if (!(who.method_37908() instanceof class_3218 мир)) return;

        // True only while the entity's current route is the one this task sent.
        boolean идёт = trip >= 0 && who.trip() == trip;
        // Horizontal distance to the centre of the entrance block, ignoring height. For example,
        // an entity at x 10.5, z 0.5 with the entrance at 4, 0 is 6 away, which is not above ДОШЁЛ
        // and so counts as arrived.
        double отВхода = Math.hypot(who.method_23317() - вход.method_10263() - 0.5,
                who.method_23321() - вход.method_10260() - 0.5);

        // Далеко от входа или в шахте — идёт ко входу.
        if (отВхода > ДОШЁЛ || Where.вШахте(мир, who.method_24515())) {
            // Несколько раз не дошёл и всё ещё в шахте — наверх телепортом.
            if (мир.method_8510() % 20 == 0 && неВышло > 1
                    && Where.вШахте(мир, who.method_24515())
                    && Teleport.наверх(who, вход)) {
                // Teleport is tried only on world ticks divisible by 20, after two or more
                // failures, and while still in the mine; success clears both the failure count and
                // the trip.
                trip = -1;
                неВышло = 0;
                return;
            }
            // Starts a new walk only when no route of its own is active and the retry delay has
            // passed.
            if (!идёт && мир.method_8510() >= идтиНеРаньше) {
                // Прошлый поход кончился не у входа.
                if (trip >= 0) неВышло++;
                // A previous trip that ended away from the entrance counts as a failure, as does a
                // failed send below. Swimming follows tiredness, and building stays on only if
                // смерить chose it.
                who.hurry(true);
                who.вплавь(!Tiredness.устал(who));
                who.строить(строю && who.естьЧемСтроить());
                trip = who.sendTo(вход) ? who.trip() : -1;
                // Lets смерить measure the new route.
                смерил = false;
                if (trip < 0) неВышло++;
                // Retry delay is 40 ticks normally and 200 after two or more failures. For
                // example, a failed send at time 500 with неВышло = 2 blocks retries until 700.
                идтиНеРаньше = мир.method_8510() + (неВышло > 1 ? 200 : 40);
                делает = неВышло > 1 ? "не может дойти ко входу" : "идёт ко входу";
            } else if (идёт && !смерил && !строю && !БЕЗ_СТРОЙКИ && !who.ищетДорогу()) {
                смерить(who, вход);
            }
            return;
        }
        // Being at the entrance clears the failure count and drops the building choice for the
        // next trip.
        неВышло = 0;
        строю = false;

        // A route of its own that is still running, such as a wander, is left to finish.
        if (идёт) return;
        делает = "ждёт";

        осмотр.tick(who);

        // begin sets стоитДо to 0, so the first pass tries to wander at once.
        if (мир.method_8510() < стоитДо) return;
        who.hurry(false);
        who.вплавь(false);
        who.строить(false);

        // Побродить рядом со входом, но не в шахте.
        class_2338 куда = Spots.wander(мир, Spots.of(мир), who,
                class_243.method_24955(вход), 4, ВОКРУГ, ВОКРУГ, 16, 6);
        // A wander target must lie outside the mine and obeys the same retry delay.
        if (куда != null && мир.method_8510() >= идтиНеРаньше
                && !Where.вШахте(мир, куда) && who.sendTo(куда)) {
            trip = who.trip();
            осмотр.сброс(who);
            делает = "бродит у входа";
            идтиНеРаньше = мир.method_8510() + 40;
        }
        // A new stand time is drawn whether or not a wander started: СТОЯТЬ_ОТ = 100 ticks plus a
        // random value drawn with bound 300.
        стоитДо = мир.method_8510() + СТОЯТЬ_ОТ + who.method_59922().method_43048(СТОЯТЬ_ДО - СТОЯТЬ_ОТ);
    }

    /**
     * Ends as soon as claims stops holding.
     */
    @Override public boolean done(BoryaEntity who) { return !claims(who); }

    /** Не строить путь напрямик ко входу. */
    public static volatile boolean БЕЗ_СТРОЙКИ;

    /** Путь считается обходом, если длиннее прямой во столько раз и ещё на столько блоков. */
    static final double ОБХОД_В = 2.5;
    /**
     * For example, a straight distance of 10 allows up to 10 × 2.5 + 12 = 37 blocks of walking
     * before building is chosen.
     */
    static final double ОБХОД_ЕЩЁ = 12;

    private boolean строю;
    /**
     * True once the current route has been measured; cleared on every new send.
     */
    private boolean смерил;

    /**
     * Сравнивает пеший путь ко входу с прямой; если путь сильно в обход и
     * есть чем строить — идёт напрямик, ставя блоки.
     */
    private void смерить(BoryaEntity who, class_2338 вход) {
        // A missing or empty route leaves смерил false, so the measurement is retried on a later
        // tick.
        Route дорога = who.getRoute();
        if (дорога == null || дорога.isEmpty()) return;
        смерил = true;
        // Without blocks the route is marked as measured and kept.
        if (!who.естьЧемСтроить()) return;
        List<class_2338> клетки = дорога.positions();
        double пешком = 0;
        // Walking length is the sum of straight segments between consecutive route cells, each
        // taken as the square root of method_10262.
        for (int i = 1; i < клетки.size(); i++)
            пешком += Math.sqrt(клетки.get(i).method_10262(клетки.get(i - 1)));
        // От конца пути до самого входа.
        пешком += Math.sqrt(клетки.get(клетки.size() - 1).method_10262(вход));
        // The straight line is measured from the current block, not from where the route starts.
        double прямо = Math.sqrt(who.method_24515().method_10262(вход));
        if (пешком <= прямо * ОБХОД_В + ОБХОД_ЕЩЁ) return;
        строю = true;
        who.строить(true);
        // Re-sends with building on, and the new trip replaces the old one. A failed send leaves
        // trip at -1, so tick sends again and counts a failure.
        trip = who.sendTo(вход) ? who.trip() : -1;
        McFriend.LOGGER.info("Боря: ко входу {} пешком {} бл в обход, по прямой {}"
                        + " — лезу напрямик, блоки ставлю, как за тобой; я в {}",
                вход.method_23854(), Math.round(пешком), Math.round(прямо), who.method_24515().method_23854());
    }

    @Override public void end(BoryaEntity who) {
        // Stops movement only if the active route is still this task's own.
        if (trip >= 0 && who.trip() == trip) who.stop();
        who.hurry(false);
        who.вплавь(false);
        who.строить(false);
        осмотр.сброс(who);
        trip = -1;
    }
}
