/*
 * Runs the rain-shelter task. claims decides whether to walk to the place chosen by who.укрытие().
 * begin sends the legs there and records the trip id. tick watches that trip until the target
 * block is reached, the legs stop, the world stops raining or ИДТИ ticks pass. Every finish goes
 * through дошёлСюда or неДошёл, which set кончил so done reports true and report the outcome back
 * to укрытие(), and end clears the flags begin set. сТобойПрячется and сухоУТебя add a rule for
 * following a player: the shelter has to stay near that player.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Weather;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Укрытие от дождя: когда снаружи дождь, бегом идёт в выбранное
 * {@link Shelter}-место, пока не дойдёт или пока дождь не кончится.
 */
public final class Hide implements Task {
    /**
     * Priority returned by rank(); in this package Pickup uses 3 and HomeIdle uses 0.
     */
    static final int RANK = 2;
    /** На таком расстоянии от цели ещё можно дошагнуть или счесть, что дошёл, если тут сухо. */
    static final double РЯДОМ = 2.0;
    /** Сколько раз переслать к цели вблизи, прежде чем признать место негодным. */
    static final int ДОШАГНУТЬ = 2;
    static final double ОТ_МЕСТА = 4.0;
    /** Сколько тиков идти, прежде чем признать, что не дошёл. */
    static final int ИДТИ = 1200;

    /** Запись дневника, когда спрятался. */
    public static final String СПРЯТАЛСЯ = "спрятался от дождя";

    static {
        // Registers the diary entry under ВПЕЧАТЛЕНИЯ when the class loads, before any instance
        // can reach дошёлСюда and write it.
        Diary.класс(СПРЯТАЛСЯ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
    }

    private Shelter.Spot место;
    /**
     * Trip id read from who.trip() after a successful sendTo, or -1 when no walk belongs to this
     * task. идёт compares it with the current trip, so a walk started by other code is not taken
     * for this one.
     */
    private int trip = -1;
    /**
     * Ticks counted only while this task's walk is in progress. Past ИДТИ (1200, the 60 s in the
     * log text) the walk is abandoned.
     */
    private int шёл;
    private boolean кончил;
    /**
     * How many times tick re-sent the legs from within РЯДОМ; capped at ДОШАГНУТЬ and reset in
     * begin.
     */
    private int дошагивал;

    @Override public String name() { return "укрыться"; }
    @Override public int rank() { return RANK; }

    @Override
    public String doing() {
        return место == null ? "" : "идёт в укрытие: " + место.словами();
    }

    /**
     * Прячется ли вместе с игроком, за которым ходит: когда игрок остановился под
     * дождём, укрытие годится, только если оно не дальше {@link #СТОБОЙ_УКРЫТИЕ} от него.
     */
    public static boolean сТобойПрячется(BoryaEntity who) {
        // This rule applies only while following, while it rains outside and while the player has
        // stopped. Otherwise it returns false, and claims then refuses to hide whenever following
        // is switched on.
        if (!who.switched("ходить за мной") || !who.погода().снаружиДождь()
                || !who.тыОстановился())
            return false;
        // Nearest player that passes the field_6155 predicate and is alive; it may be null, and
        // the branches below handle that.
        class_1657 ты = who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), -1.0, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        // Игроку и так сухо — прятаться вместе с ним незачем.
        if (ты != null && сухоУТебя(who, ты))
            return false;
        // Уже в укрытии — годится, если игрок рядом или его не видно.
        if (who.погода().вУкрытии())
            return ты == null || Math.hypot(who.method_23317() - ты.method_23317(),
                    who.method_23321() - ты.method_23321()) <= СТОБОЙ_УКРЫТИЕ;
        // Not yet in shelter: there must be a chosen place, a visible player, and a place that is
        // not ТУТ. The block centre (+0.5) must also be within СТОБОЙ_УКРЫТИЕ of the player
        // horizontally. Example: a place at x=10, z=0 with the player at x=30.5, z=0 gives 20 and
        // is accepted; at x=40.5 it gives 30 and is refused.
        Shelter.Spot м = who.укрытие().место();
        return м != null && ты != null && м.вид() != Shelter.HideKind.ТУТ
                && Math.hypot(м.где().method_10263() + 0.5 - ты.method_23317(),
                              м.где().method_10260() + 0.5 - ты.method_23321()) <= СТОБОЙ_УКРЫТИЕ;
    }

    static final double СТОБОЙ_УКРЫТИЕ = 24.0;

    /**
     * Радиус вокруг игрока, в котором проверяется, нет ли дождя: берётся один слой
     * блоков над его ногами.
     */
    static final int СУХО_ВОКРУГ = 4;

    /** Ни в одном блоке в радиусе {@link #СУХО_ВОКРУГ} вокруг игрока не идёт дождь. */
    static boolean сухоУТебя(BoryaEntity who, class_1657 ты) {
        class_1937 мир = who.method_37908();
        // Block above the player's feet block; only this one horizontal layer is sampled.
        class_2338 тут = ты.method_24515().method_10084();
        for (int dx = -СУХО_ВОКРУГ; dx <= СУХО_ВОКРУГ; dx++)
            for (int dz = -СУХО_ВОКРУГ; dz <= СУХО_ВОКРУГ; dz++)
                if (dx * dx + dz * dz <= СУХО_ВОКРУГ * СУХО_ВОКРУГ
                        && мир.method_8520(тут.method_10069(dx, 0, dz)))
                    return false;
        return true;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        Weather погода = who.погода();
        // Not claimed when there is no rain outside or when a direct order is in force.
        if (!погода.снаружиДождь() || who.ordered()) return false;
        // Уже идёт домой — не сворачивать в укрытие.
        if (who.вПутиДомой()) return false;
        // Ходит за игроком, а тот прятаться не даёт — не прятаться.
        if (who.switched("ходить за мной") && !сТобойПрячется(who)) return false;
        Shelter.Spot м = who.укрытие().место();
        // Укрываться тут же, где стоит, — идти некуда.
        if (м == null || м.вид() == Shelter.HideKind.ТУТ) return false;
        // Уже на месте.
        if (дошёл(who, м.где())) return false;
        // Last place recorded by дошёлСюда, used to tell whether it has already sheltered at the
        // current place.
        class_2338 спрятался = who.укрытие().спрятался();
        // method_10262 gives a squared distance, hence Math.sqrt. A place more than 1.5 blocks
        // from the recorded one counts as a different place.
        boolean неТам = спрятался == null || Math.sqrt(спрятался.method_10262(м.где())) > 1.5;
        // Под дождём — идти в любое укрытие; в сухом — только к дому, если ещё не там прятался
        // или отошёл от места.
        boolean дом = м.вид() == Shelter.HideKind.ДОМ || м.вид() == Shelter.HideKind.ДОМ_У_ПЕЧКИ;
        // Standing in rain, it always goes. Standing dry, it goes only to a ДОМ or ДОМ_У_ПЕЧКИ
        // place, and only if it has not sheltered there yet or stands more than 4.5 blocks from
        // it. So a dry spot near any other kind of shelter is never claimed.
        return !сухо(who) || (дом && (неТам || Math.sqrt(who.method_24515().method_10262(м.где())) > 4.5));
    }

    @Override
    public void begin(BoryaEntity who) {
        // The place is captured once; later changes in укрытие() do not redirect this run.
        место = who.укрытие().место();
        шёл = 0;
        кончил = false;
        trip = -1;
        дошагивал = 0;
        // No place: finish at once, so done is true on the first check and no flags are set.
        if (место == null) { кончил = true; return; }
        who.удирает(true);
        who.безЛопаты(true);
        // A refused sendTo is reported as a failure right away so укрытие() learns of the place,
        // and trip stays -1.
        if (!who.sendTo(место.где())) { неДошёл(who, "ноги не взяли цель"); return; }
        trip = who.trip();
        McFriend.LOGGER.info("Боря: иду в укрытие — {} ({})", место.словами(), место.где().method_23854());
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || место == null) return;
        // Дождь кончился, пока шёл, — прятаться больше незачем.
        if (!who.method_37908().method_8419()) {
            if (идёт(who)) who.stop();
            кончил = true;
            McFriend.LOGGER.info("Боря: дождь кончился — в укрытие не бегу");
            return;
        }
        // Arrival means exactly the target block; see дошёл.
        if (дошёл(who, место.где())) {
            if (идёт(who)) who.stop();
            дошёлСюда(who);
            return;
        }
        // The legs stopped, or another trip replaced this one, before the target block was
        // reached.
        if (!идёт(who)) {
            double даль = Math.sqrt(who.method_24515().method_10262(место.где()));
            // Встал совсем рядом — послать к цели ещё раз.
            if (даль <= РЯДОМ && дошагивал < ДОШАГНУТЬ && who.sendTo(место.где())) {
                дошагивал++;
                trip = who.trip();
                return;
            }
            // Встал рядом и тут сухо — считается, что дошёл.
            if (даль <= РЯДОМ && сухо(who)) {
                дошёлСюда(who);
                return;
            }
            // Any other stop is a failure, logged with the remaining distance to one decimal.
            неДошёл(who, String.format(Locale.ROOT, "ноги встали в %.1f бл от места", даль));
            return;
        }
        // Counts only ticks spent walking; the 1201st such tick gives up.
        if (++шёл > ИДТИ) {
            who.stop();
            неДошёл(who, "за 60 с не дошёл");
        }
    }

    private void дошёлСюда(BoryaEntity who) {
        кончил = true;
        // Stores the place that claims later compares with, so a house shelter already used is not
        // claimed again while standing dry.
        who.укрытие().спрятался(место.где());
        who.оДожде().спрятался(who, место.вид());
        who.diary().write(who.method_37908().method_8510(),
                СПРЯТАЛСЯ, место.вид().слово, "", 1,
                "укрыться", who.погода().сейчас().что().слово);
        McFriend.LOGGER.info("Боря: спрятался от дождя — {}", место.вид().слово);
    }

    private void неДошёл(BoryaEntity who, String почему) {
        кончил = true;
        McFriend.LOGGER.info("Боря: до укрытия не дошёл — {}", почему);
        // Reports the place as failed to укрытие(). место is still set here because only end
        // clears it.
        who.укрытие().неудача(who, место.где());
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops only a walk this task owns, so a trip started elsewhere keeps going.
        if (идёт(who)) who.stop();
        who.удирает(false);
        who.безЛопаты(false);
        trip = -1;
        место = null;
    }

    @Override
    public boolean done(BoryaEntity who) { return кончил; }

    private boolean идёт(BoryaEntity who) {
        // True only while the entity's current trip equals the recorded one; -1 never matches.
        return trip >= 0 && who.trip() == trip;
    }

    /** Уже на том самом блоке, куда шёл. */
    static boolean дошёл(BoryaEntity who, class_2338 где) {
        // Exact block equality, so standing one block off is not arrival; this is why tick has the
        // РЯДОМ fallbacks.
        return who.method_24515().equals(где);
    }

    /** Сухо ли там, где он стоит. */
    static boolean сухо(BoryaEntity who) {
        // Always false in a world that is not class_3218, so the dry fallbacks in claims and tick
        // never fire there.
        return who.method_37908() instanceof class_3218 мир
                && Shelter.сухо(мир, who.method_24515());
    }
}
