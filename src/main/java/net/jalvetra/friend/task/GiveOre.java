/*
 * Carries out a player's request for ore. нажал() records the request time and player. claims()
 * accepts while that request is younger than ПРОСЬБА_ЖИВЁТ ticks and кирка().рудуТебе finds a
 * target. begin() consumes the request, and tick() walks toward the player, resending through
 * SendThrottle. Once close enough, it throws at the player's feet whatever кирка().своя holds
 * beyond what IronPlanner keeps. If the walk runs past ДОЛЬШЕ ticks and the player isn't within 5
 * blocks, the task gives up and the ore stays in the bag.
 */
package net.jalvetra.friend.task;

import java.util.LinkedHashMap;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * «Отдай мне руду». Боря несёт игроку свою руду и кидает её под ноги.
 *
 * <p>Сперва оставляет себе нужное — {@link IronPlanner#оставитьСебе}.
 *
 * <p>Если долго не может дойти до игрока, бросает, и руда остаётся при нём.</p>
 */
public final class GiveOre implements Task {

    static final int RANK = 12;
    static final double БЛИЖЕ = 2.5;
    /**
     * Ticks after с. Once past them, the reach radius widens from БЛИЖЕ to 5 for that check;
     * otherwise the task ends.
     */
    static final int ДОЛЬШЕ = 300;

    /**
     * Сколько тиков после {@link Кирка#рудуТебеВ} просьба ещё в силе.
     */
    static final long ПРОСЬБА_ЖИВЁТ = 600;

    private class_1657 ты;
    private int с;
    private final SendThrottle посылка = new SendThrottle();
    private int trip = -1;
    private boolean кончил;

    @Override
    public String name() {
        return "отдаёт свою руду";
    }

    @Override
    public String doing() {
        return "несёт тебе свою руду";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        if (who.tasks().current() == this) return !кончил;
        Кирка к = who.кирка();
        // -1 means no pending request.
        if (к.рудуТебеВ < 0) return false;
        // A request at tick 1000 can start the task only until tick 1600.
        if (who.method_37908().method_8510() - к.рудуТебеВ > ПРОСЬБА_ЖИВЁТ) return false;
        if (who.method_6113() || who.вОбмороке()) return false;
        return к.рудуТебе(who) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        ты = who.кирка().рудуТебе(who);
        с = who.field_6012;
        посылка.сброс();
        trip = -1;
        // Нечего отдавать — и идти незачем.
        кончил = ты == null || who.кирка().своя(who).isEmpty();
        // The request is consumed even when there is nothing to give, so it can't retrigger.
        who.кирка().рудуТебеВ = -1; // просьба сыграна
        if (!кончил) {
            McFriend.LOGGER.info("Боря: «Отдай мне руду» — несу тебе свою руду: {}", who.кирка().своя(who));
        }
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) return;
        boolean долго = who.field_6012 - с > ДОЛЬШЕ;
        double d = who.method_5739(ты);

        // Дошёл — отдал и встал.
        if (d <= БЛИЖЕ || долго && d <= 5) {
            who.stop();
            Gaze.at(who, ты.method_33571());
            кинуть(who);
            кончил = true;
            return;
        }
        // Долго не дошёл — руда остаётся при нём.
        if (долго) {
            McFriend.LOGGER.info("Боря: «Отдай мне руду» — до тебя не дошёл, руда пока у меня");
            кончил = true;
            return;
        }
        // Resends only when посылка.пора agrees, given the player's current position and 2.0.
        if (посылка.пора(who, ты.method_19538(), 2.0)) {
            // Место рядом с игроком, а нет такого — к самому игроку.
            class_2338 к = Spots.near(who.method_37908(), Spots.of(who.method_37908()),
                    ты.method_24515(), 1, 2, 2, 2,
                    who.method_24515(), who.method_17682());
            посылка.кТебе(who, к != null ? к : ты.method_24515(), ты.method_19538(), 2.0);
            trip = who.trip();
        }
    }

    private void кинуть(BoryaEntity who) {
        Кирка к = who.кирка();
        int кинул = 0;
        // A copy, so оставитьСебе's changes never touch the map that кирка().своя returned.
        Map<class_1792, Integer> отдаёт = new LinkedHashMap<>(к.своя(who));

        int себе = IronPlanner.оставитьСебе(who, отдаёт);

        for (var е : отдаёт.entrySet()) {
            int осталось = е.getValue();
            while (осталось > 0) {
                // Takes at most one max stack per throw. Stops early for an item if the bag gives
                // back nothing.
                class_1799 взял = Toss.take(who.bag(), new class_1799(е.getKey()),
                        Math.min(осталось, е.getKey().method_7882()));
                if (взял.method_7960()) break;
                осталось -= взял.method_7947();
                кинул += взял.method_7947();
                к.отдал(е.getKey(), взял.method_7947());
                Toss.подНоги(who, взял, ты.method_19538());
            }
        }
        // Each remark is said only if its count is positive, so an empty handover says nothing.
        if (кинул > 0) Remark.сказать(who, Lines.ШАХТА_ОТДАЛ_РУДУ, null);
        if (себе > 0) Remark.сказать(who, Lines.ШАХТА_ОСТАВИЛ_СЕБЕ, null);
        McFriend.LOGGER.info("Боря: «Отдай мне руду» — кинул тебе {} шт., себе оставил {}", кинул, себе);
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Also done when ты is gone or method_5805 returns false for it.
        return кончил || ты == null || !ты.method_5805();
    }

    @Override
    public void end(BoryaEntity who) {
        if (trip >= 0 && who.trip() == trip) who.stop();
        // Releases the gaze; passes null when there is no player.
        Gaze.отпустить(who, ты != null ? ты.method_33571() : null);
        ты = null;
        trip = -1;
    }

    /**
     * Игрок сказал «отдай мне руду». Помним игрока и время просьбы.
     */
    public static void нажал(BoryaEntity who, class_1657 ты) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Stores the world time and the player's method_5667 id, which claims() and begin() read
        // later.
        who.кирка().рудуТебеВ = мир.method_8510();
        who.кирка().рудуТебеКому = ты.method_5667();
    }
}
