/*
 * Drives a tick-by-tick state machine for one log request. доложить first walks to the player and
 * asks about the chest found by сундукВДоме. While waiting for an answer it watches whether the
 * player takes logs; if they do, заглянуть sends Боря to look inside. An answer of "пусть" ends
 * the task, and "отдай" hands control to изСундука, which moves the logs into the bag and switches
 * the request to ОТДАТЬ. The fields заглянуть, сундукШаг, пустоИдётС, trip and послан carry
 * progress between ticks, and кончил reports that the task is finished.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

/**
 * Дрова: спрашивает, оставить ли брёвна в сундуке у дома или отдать их; по ответу оставляет
 * их там или несёт из сундука.
 */
public final class Wood implements Task {

    /**
     * Scans a box reaching 24 blocks either side of the home's centre and from one below низ to
     * one above верх. It skips trapped chests, chests outside the home and chests with no room for
     * a log from the bag, and keeps the one nearest Боря by squared distance. It returns null when
     * nothing qualifies, after logging how many chests it saw inside and outside the home.
     */
    static class_2338 сундукВДоме(class_3218 world, HomeMemory.Дом дом, BoryaEntity who) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        // Math.floor, not a plain cast, so a negative centre such as -3.2 gives -4 instead of -3.
        int cx = (int) Math.floor(дом.x()), cz = (int) Math.floor(дом.z());
        int видел = 0, вне = 0;
        for (class_2338 p : class_2338.method_10094(cx - 24, дом.низ() - 1, cz - 24,
                    cx + 24, дом.верх() + 1, cz + 24)) {
            class_2680 s = world.method_8320(p);
            if (!(s.method_26204() instanceof class_2281)) continue;
            if (Box.trapped(world, p)) continue;
            видел++;
            if (!BoryaBed.вДоме(дом, p)) { вне++; continue; }
            var ящик = Box.at(world, p);
            if (ящик == null || !естьМесто(ящик, who.bag())) continue;
            double d = p.method_10262(who.method_24515());
            if (d < ближе) { ближе = d; лучший = p.method_10062(); }
        }
        if (лучший == null) McFriend.LOGGER.info(
                "Боря: дрова — сундуков у дома {}, вне дома {}; дом {}–{} по высоте, середина {}, {}",
                видел, вне, дом.низ(), дом.верх(),
                String.format("%.1f", дом.x()), String.format("%.1f", дом.z()));
        return лучший;
    }

    /**
     * Returns true as soon as one log stack in the bag fits some chest slot, meaning an empty slot
     * or a matching stack below its maximum count. It tests each stack alone, so the bag's total
     * may still not fit. A bag with no logs returns false.
     */
    static boolean естьМесто(class_1263 ящик, class_1263 мешок) {
        for (int j = 0; j < мешок.method_5439(); j++) {
            class_1799 бревно = мешок.method_5438(j);
            if (бревно.method_7960() || !бревно.method_31573(class_3489.field_15539)) continue;
            for (int i = 0; i < ящик.method_5439(); i++) {
                class_1799 s = ящик.method_5438(i);
                if (s.method_7960() || (class_1799.method_31577(s, бревно) && s.method_7947() < s.method_7914()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order each tick: player reachable, then the answer, then whether the
     * question was asked. Before asking, Боря gives up beyond 60 blocks, walks to within 3.5, and
     * needs line of sight to the player.
     */
    private void доложить(BoryaEntity who, class_3218 w, Request р) {
        var ты = кому(who, w, р);
        if (ты == null) { кончил = true; return; }
        if ("отдай".equals(р.ответ)) { изСундука(who, w, р); return; }
        if ("пусть".equals(р.ответ)) {
            if (заглянуть == ЗАГЛЯНУТЬ_СМОТРИТ && р.сундук != null) Box.close(w, р.сундук);
            McFriend.LOGGER.info("Боря: дрова — пусть лежит в сундуке");
            who.дрова(null);
            кончил = true;
            return;
        }
        if (!"сундук".equals(р.вопрос)) {
            if (ты.method_5739(who) > 60.0) { кончил = true; return; }
            if (!подойти(who, ты.method_24515(), 3.5)) {
                // Stuck for 40 ticks at a dead end: the request is postponed rather than retried
                // every tick.
                if (стоитНаМесте(who, w, 40) && тупик(who)) {
                    McFriend.LOGGER.info("Боря: дрова — сказать про сундук: до тебя не дойти, скажу позже");
                    // At world time 1000 the request cannot come back before 1400.
                    р.неРаньше = w.method_8510() + 400;
                    кончил = true;
                }
                return;
            }
            if (!видитТебя(who, ты)) return;
            who.stop();
            // This snapshot is the baseline for тыБрал; -1, meaning there is no chest, switches
            // that check off.
            лежалоПриВопросе = брёвенВСундуке(w, р);
            р.вопрос = "сундук";
            р.ждётДо = w.method_8510() + 1200;
            Remark.сказать(who, Lines.ДРОВА_В_СУНДУКЕ, this);
            return;
        }
        if (заглянуть != 0) { заглянуть(who, w, р, ты); return; }
        смотреть(who, ты.method_33571());
        // Checks only every tenth tick.
        if (w.method_8510() % 10 == 0 && тыБрал(w, р, ты)) {
            McFriend.LOGGER.info("Боря: дрова — ты брал из сундука, пока я спрашивал: загляну");
            отпуститьВзгляд(who);
            заглянуть = ЗАГЛЯНУТЬ_ИДЁТ;
            return;
        }
        // No answer within 1200 ticks: the logs are dropped from memory and the task ends.
        if (w.method_8510() > р.ждётДо) { who.дрова(null); кончил = true; }
    }

    /**
     * Returns -1 when the chest is unset or gone, so callers can tell that apart from an empty
     * chest (0).
     */
    private static int брёвенВСундуке(class_3218 world, Request р) {
        var ящик = р.сундук == null ? null : Box.at(world, р.сундук);
        if (ящик == null) return -1;
        int всего = 0;
        for (int i = 0; i < ящик.method_5439(); i++)
            if (ящик.method_5438(i).method_31573(class_3489.field_15539)) всего += ящик.method_5438(i).method_7947();
        return всего;
    }

    private int лежалоПриВопросе = -1;

    /**
     * 0 means no peek in progress; the constants below are its other states.
     */
    private int заглянуть;
    private static final int ЗАГЛЯНУТЬ_ИДЁТ = 1, ЗАГЛЯНУТЬ_СМОТРИТ = 2, ПУСТО_К_ТЕБЕ = 3;
    /**
     * Compared against a squared distance, so the limit is 25.
     */
    private static final double У_СУНДУКА = 5;
    /**
     * After this many ticks of chasing the player, Боря speaks from wherever he stands.
     */
    private static final long ПУСТО_ИДТИ_ДОЛЬШЕ = 400;
    private long пустоИдётС = -1;

    private class_2338 укрытие;

    /**
     * Example: snapshot 12, chest now 8, player 4 blocks from the chest centre gives true. It is
     * false while the player is farther than 5 blocks, or if the chest is unreadable.
     */
    private boolean тыБрал(class_3218 w, Request р, class_3222 ты) {
        if (р.сундук == null || лежалоПриВопросе < 0) return false;
        if (ты.method_5707(class_243.method_24953(р.сундук)) > У_СУНДУКА * У_СУНДУКА) return false;
        int сейчас = брёвенВСундуке(w, р);
        return сейчас >= 0 && сейчас < лежалоПриВопросе;
    }

    /**
     * The first state walks to within 1.8, opens the chest and sets a 10-tick pause. The next
     * state closes it and counts: an empty chest leads to telling the player. Otherwise вСундуке
     * is lowered to what remains, and the snapshot is reset so that further taking is caught
     * again.
     */
    private void заглянуть(BoryaEntity who, class_3218 w, Request р, class_3222 ты) {
        switch (заглянуть) {
            case ЗАГЛЯНУТЬ_ИДЁТ -> {
                if (р.сундук == null || Box.at(w, р.сундук) == null) { заглянуть = 0; return; }
                if (!подойти(who, р.сундук, 1.8)) return;
                who.stop();
                Box.open(w, р.сундук);
                смотреть(who, class_243.method_24953(р.сундук));
                заглянуть = ЗАГЛЯНУТЬ_СМОТРИТ;
                паузаДо = w.method_8510() + 10;
            }
            case ЗАГЛЯНУТЬ_СМОТРИТ -> {
                Box.close(w, р.сундук);
                int осталось = брёвенВСундуке(w, р);
                if (осталось == 0) {
                    McFriend.LOGGER.info("Боря: дрова — заглянул в сундук: пусто, ты уже забрал");
                    заглянуть = ПУСТО_К_ТЕБЕ;
                    return;
                }
                McFriend.LOGGER.info("Боря: дрова — заглянул в сундук: осталось {}", осталось);
                // A count of -1 is clamped to 0, so min(12, max(-1, 0)) gives 0.
                р.вСундуке = Math.min(р.вСундуке, Math.max(осталось, 0));
                лежалоПриВопросе = осталось;
                заглянуть = 0;
            }
            case ПУСТО_К_ТЕБЕ -> пустоКТебе(who, w, ты);
            default -> заглянуть = 0;
        }
    }

    /**
     * The timer starts on the first call. While the player is farther than 3.5 blocks Боря keeps
     * walking, until he arrives or ПУСТО_ИДТИ_ДОЛЬШЕ ticks pass. A null player skips straight to
     * speaking; all state is reset afterwards.
     */
    private void пустоКТебе(BoryaEntity who, class_3218 w, class_3222 ты) {
        long сейчас = w.method_8510();
        if (пустоИдётС < 0) пустоИдётС = сейчас;
        if (ты != null && ты.method_5739(who) > 3.5) {
            if (сейчас - пустоИдётС < ПУСТО_ИДТИ_ДОЛЬШЕ
                    && !подойти(who, ты.method_24515(), 3.5)) return;
        }
        who.stop();
        if (ты != null) смотреть(who, ты.method_33571());
        McFriend.LOGGER.info("Боря: дрова — сундук пуст, сказал тебе");
        Remark.сказать(who, Lines.ДРОВА_ТЫ_ЗАБРАЛ, this);
        who.дрова(null);
        кончил = true;
        пустоИдётС = -1;
        заглянуть = 0;
    }

    // сундукШаг: 10 — идёт к сундуку, 11 — берёт брёвна, 12 — закрывает, 13 — пусто, идёт сказать
    private void изСундука(BoryaEntity who, class_3218 w, Request р) {
        // Step 13 delegates each tick and clears the step only once the remark has been made.
        if (сундукШаг == 13) {
            пустоКТебе(who, w, кому(who, w, р));
            if (кончил) сундукШаг = 0;
            return;
        }
        // Without a chest there is nothing to fetch, so the request goes straight to handing over.
        if (р.сундук == null) { р.шаг = Request.Шаг.ОТДАТЬ; return; }
        if (сундукШаг < 10) { сундукШаг = 10; отпуститьВзгляд(who); }
        if (сундукШаг == 10) {
            if (!подойти(who, р.сундук, 1.8)) return;
            who.stop();
            Box.open(w, р.сундук);
            смотреть(who, class_243.method_24953(р.сундук));
            сундукШаг = 11;
            паузаДо = w.method_8510() + 10;
            return;
        }
        if (сундукШаг == 11) {
            var ящик = Box.at(w, р.сундук);
            // Takes at most р.вСундуке log items; 0 when the chest has vanished.
            int взял = ящик == null ? 0
                    : Box.move(ящик, who.bag(), s -> s.method_31573(class_3489.field_15539), р.вСундуке);
            who.method_6104(class_1268.field_5808);
            McFriend.LOGGER.info("Боря: дрова — взял из сундука {} брёвен", взял);
            if (взял == 0) {
                Box.close(w, р.сундук);
                сундукШаг = 13;
                пустоИдётС = -1;
                McFriend.LOGGER.info("Боря: дрова — пришёл к сундуку, а там пусто: иду сказать тебе");
                return;
            }
            сундукШаг = 12;
            паузаДо = w.method_8510() + 10;
            return;
        }
        // Reached only at step 12, after the pause. Clearing the answer and question keeps the
        // next ОТДАТЬ pass from re-entering this path.
        Box.close(w, р.сундук);
        р.сундук = null;
        р.вСундуке = 0;
        р.ответ = "";
        р.вопрос = "";
        р.бросил = "из сундука";
        р.шаг = Request.Шаг.ОТДАТЬ;
        сундукШаг = 0;
    }
    private int сундукШаг;

    /**
     * A player within 6 blocks gets the logs at once. Once rain and thunder stop, the next step
     * comes from кудаНести, with ПРЯТАТЬСЯ replaced by ОТДАТЬ so it cannot loop back here.
     * Otherwise a dry spot is chosen once, announced, and walked to.
     */
    private void прятаться(BoryaEntity who, class_3218 w, Request р) {
        var ты = кому(who, w, р);
        if (ты != null && ты.method_5739(who) <= 6.0) {
            р.бросил = "укрытие";
            р.шаг = Request.Шаг.ОТДАТЬ;
            return;
        }
        if (!дождь(w, who) && !w.method_8419()) {
            р.бросил = "дождь";
            р.шаг = кудаНести(who, w, р) == Request.Шаг.ПРЯТАТЬСЯ ? Request.Шаг.ОТДАТЬ : кудаНести(who, w, р);
            укрытие = null;
            return;
        }

        if (укрытие == null) {
            укрытие = гдеСухо(w, who);
            if (укрытие == null) return;
            Remark.сказать(who, Lines.ДРОВА_ПРЯЧУСЬ, this);
        }
        подойти(who, укрытие, 0.8);
    }

    /**
     * Searches 12 blocks sideways and 3 up or down. It tests the block at head height, where рост
     * is the ceiling of the entity height (1.8 gives 2), and keeps the nearest standable spot.
     */
    static class_2338 гдеСухо(class_3218 world, BoryaEntity who) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        int рост = (int) Math.ceil(who.method_17682());
        for (class_2338 p : class_2338.method_10097(who.method_24515().method_10069(-12, -3, -12),
                who.method_24515().method_10069(12, 3, 12))) {
            if (world.method_8520(p.method_10086(рост))) continue;
            if (world.method_8311(p.method_10086(рост))) continue;
            if (!можноСтоять(world, p, рост)) continue;
            double d = p.method_10262(who.method_24515());
            if (d < ближе) { ближе = d; лучший = p.method_10062(); }
        }
        return лучший;
    }

    /**
     * When the player is not visible, this starts walking toward a spot with a view and reports
     * false for this tick.
     */
    private boolean видитТебя(BoryaEntity who, class_1657 ты) {
        if (Sights.видитТебя(who, ты)) return true;
        var откуда = Sights.откудаВидно(who, ты);
        if (откуда != null) подойти(who, откуда, 1.0);
        return false;
    }

    /**
     * Arrival means within близко horizontally of the block centre and less than 2.5 vertically. A
     * new route is sent only when the current trip is not the one this task started, or the target
     * moved more than 3 blocks (squared 9). This avoids re-pathing every tick.
     */
    private boolean подойти(BoryaEntity who, class_2338 куда, double близко) {
        double dx = who.method_23317() - (куда.method_10263() + 0.5), dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= близко && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) return true;
        boolean идёт = trip >= 0 && who.trip() == trip;
        boolean ушла = послан == null || послан.method_10262(куда) > 9;
        if (!идёт || ушла) послать(who, куда);
        return false;
    }

    /**
     * trip and послан change only when sendTo accepts, so a refused send is retried on the next
     * call.
     */
    private boolean послать(BoryaEntity who, class_2338 куда) {
        who.вплавь(true);
        who.hurry(true);
        if (!who.sendTo(куда)) return false;
        trip = who.trip();
        послан = куда.method_10062();
        return true;
    }
    /**
     * -1 means no trip has been started yet.
     */
    private int trip = -1;
    private class_2338 послан;
    private long паузаДо;
    private boolean кончил;

    /**
     * Null when р.чей is unset, the entity is not a server player, or that player is not alive.
     */
    static class_3222 игрок(class_3218 w, Request р) {
        return р.чей != null && w.method_18470(р.чей) instanceof class_3222 п && п.method_5805() ? п : null;
    }

    /**
     * Null also when шахта().тыНедоступен(); callers treat null as the signal to end.
     */
    private static class_3222 кому(BoryaEntity who, class_3218 w, Request р) {
        return who.шахта().тыНедоступен() ? null : игрок(w, р);
    }
}
