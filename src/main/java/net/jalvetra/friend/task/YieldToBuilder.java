/*
 * Makes the entity step out of a player's way while they build. claims() looks for recent aiming
 * at it, a block it broke, or fresh placed blocks near its feet, and stores the block that set it
 * off. begin() stops the entity, makes it sneak, turns it toward the aiming player or that block,
 * and counts how often it has been caught. tick() then moves through looking, backing away and
 * walking around, and after enough catches it walks farther off. end() cancels only the walk this
 * task started, and it restores sneaking and gaze.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.BlockDistance;
import net.jalvetra.friend.move.Escape;
import net.jalvetra.friend.move.Route;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Уступает дорогу, когда мешает строить: глядит, что там, пятится, обходит, а если его ловят
 * раз за разом — уходит подальше.
 */
public final class YieldToBuilder implements Task {

    static final int RANK = 11;

    /**
     * БЛИЖЕ is the radius claims() passes to Placed.свежие. ВНИЗ and ВВЕРХ bound the vertical
     * offset that наЕгоВысоте accepts.
     */
    public static final int БЛИЖЕ = 2;
    static final int ВНИЗ = 2, ВВЕРХ = 1;

    /** На сколько блоков отходит. */
    static final int ОТОЙТИ = 3;

    /** Сколько тиков свежий блок или прицел ещё в счёт. */
    static final long ПОМНИТ = 200;

    /** Радиус, в котором считаются свежие блоки стройки. */
    static final int ОБЗОР = 16;

    /** Насколько надо повернуться к точке, чтобы перестать глядеть. */
    static final double ПОВЕРНУЛСЯ = 30.0;

    /**
     * These are upper limits: looking ends after 20 ticks even if it has not turned, and backing
     * gives way to a route after 80.
     */
    static final int ГЛЯДИТ_ТИКОВ = 20;
    static final int ПЯТИТСЯ_ТИКОВ = 80;

    /** Через сколько тиков счёт раз начинается заново. */
    static final long СЧЁТ_ПОМНИТ = 20 * 60;

    /** Сколько раз пятится, прежде чем уйти подальше: от и до включительно. */
    static final int РАЗ_ОТ = 3;
    /**
     * begin() draws нужноРаз as РАЗ_ОТ plus method_43048(РАЗ_ДО - РАЗ_ОТ + 1), which is
     * method_43048(3) here.
     */
    static final int РАЗ_ДО = 5;

    /** На сколько блоков уходит подальше. */
    static final int ПОДАЛЬШЕ = 8;

    /**
     * Caps both walking steps, so a walk that never ends cannot hold the task forever.
     */
    static final int ИДЁТ_ТИКОВ = 200;

    /**
     * Each step carries the label that doing() reports.
     */
    private enum Step {
        ГЛЯДИТ("\u0433\u043b\u044f\u0434\u0438\u0442, \u0447\u0442\u043e \u0442\u0430\u043c"),
        ПЯТИТСЯ("\u043f\u044f\u0442\u0438\u0442\u0441\u044f"),
        ОБХОДИТ("\u043e\u0431\u0445\u043e\u0434\u0438\u0442"),
        /** Уходит дальше обычного: пятился уже не раз. */
        ПОДАЛЬШЕ("\u0443\u0445\u043e\u0434\u0438\u0442 \u043f\u043e\u0434\u0430\u043b\u044c\u0448\u0435");

        final String словами;

        Step(String словами) {
            this.словами = словами;
        }
    }

    /**
     * тиков counts ticks within the current step and is reset on every step change. кончил is what
     * done() returns.
     */
    private Step шаг = Step.ГЛЯДИТ;
    private boolean кончил;
    private int тиков;

    /** Куда смотрит: на игрока, если тот целился, иначе на блок. */
    private class_243 точка;

    @Override
    public String name() {
        return "\u0443\u0441\u0442\u0443\u043f\u0430\u0435\u0442";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return шаг.словами;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // While this task runs, it keeps its claim until finished, so the checks below cannot drop
        // it halfway through a retreat.
        if (who.tasks().current() == this) return !кончил;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        if (who.method_6113() || who.вОбмороке() || who.ordered() || !who.tasks().безДела()) return false;
        long сейчас = мир.method_8510();
        // Первая проверка только запоминает время.
        if (смотрелВ == 0L) {
            смотрелВ = сейчас;
            return false;
        }
        // The window starts at the last check but reaches no further back than ПОМНИТ. For
        // example, last check 1000 and now 1300 gives max(1000, 1100) = 1100. An event is never
        // counted again once a check has passed it.
        long сЧего = Math.max(смотрелВ, сейчас - ПОМНИТ);
        смотрелВ = сейчас;

        // Aiming is tested before тесно, so it still claims when the entity is cramped. The aimed
        // cell becomes клетка and joins the site that стройка() builds.
        if (who.целишьсяВ() != null && who.целишьсяКогда() >= сЧего) {
            последний = who.целишьсяВ();
            клетка = последний;
            целился = true;
            return true;
        }
        // When cramped, broken and placed blocks do not trigger a retreat.
        if (who.тесно()) return false;
        if (who.сломалГде() != null && who.сломалКогда() >= сЧего
                && наЕгоВысоте(who, who.сломалГде())) {
            последний = who.сломалГде();
            клетка = последний;
            целился = false;
            return true;
        }
        // The list is copied into an ArrayList because removeIf needs a mutable list. The last
        // remaining block becomes последний, and клетка is cleared so only placed blocks form the
        // site.
        List<class_2338> новые = new ArrayList<>(Placed.of(мир).свежие(who.method_24515(), БЛИЖЕ, сЧего));
        новые.removeIf(блок -> !наЕгоВысоте(who, блок));
        if (новые.isEmpty()) return false;
        последний = новые.get(новые.size() - 1);
        клетка = null;
        целился = false;
        return true;
    }

    /** Блок не ниже двух и не выше одного блока от его ног. */
    static boolean наЕгоВысоте(BoryaEntity who, class_2338 блок) {
        // With feet at y = 64, blocks from y = 62 through y = 65 pass.
        int выше = блок.method_10264() - who.method_31478();
        return выше >= -ВНИЗ && выше <= ВВЕРХ;
    }

    private class_2338 последний;

    /** Целился ли игрок в его клетку. */
    private boolean целился;

    /** Клетка, которая тоже считается стройкой: куда целились или где сломали блок. */
    private class_2338 клетка;

    /** Когда в последний раз проверял, не мешает ли. */
    private long смотрелВ;

    /** Сколько раз уже поймали на этой стройке — и когда в последний. */
    private int раз;
    private long разВ;
    private int нужноРаз;

    /**
     * Holds the trip id this task sent the entity on, or -1 for none. tick() compares it to detect
     * the end of the walk, and end() uses it to stop only that walk.
     */
    private int поход = -1;

    @Override
    public void begin(BoryaEntity who) {
        long сейчас = who.method_37908().method_8510();
        кончил = false;
        шаг = Step.ГЛЯДИТ;
        тиков = 0;
        поход = -1;
        who.stop();
        who.крадётся(true);

        // The nearby player is looked up only when aiming caused the claim. If there was none, or
        // the lookup gives null, the entity looks at a point built from последний.
        class_1657 ты = целился
                ? who.method_37908().method_18460(who, 8.0) : null;
        точка = ты != null ? ты.method_33571() : class_243.method_24953(последний);
        who.eyes().смотреть(точка, false);

        // Давно не ловили — заново решить, сколько раз терпеть.
        if (нужноРаз == 0 || сейчас - разВ > СЧЁТ_ПОМНИТ) {
            раз = 0;
            нужноРаз = РАЗ_ОТ + who.method_59922().method_43048(РАЗ_ДО - РАЗ_ОТ + 1);
        }
        // The count survives between runs. For example, a catch at 5000 and the next at 6300 are
        // 1300 apart, which is more than СЧЁТ_ПОМНИТ (1200), so the count restarts and a new
        // threshold is drawn.
        раз++;
        разВ = сейчас;

        McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043c\u0435\u0448\u0430\u044e \u0441\u0442\u0440\u043e\u0438\u0442\u044c \u2014 {} {}, \u043f\u044f\u0442\u044e\u0441\u044c, {}-\u0439 \u0440\u0430\u0437 \u0438\u0437 {}",
                целился ? "\u0442\u044b \u0446\u0435\u043b\u0438\u0448\u044c\u0441\u044f \u0432 \u043c\u043e\u044e \u043a\u043b\u0435\u0442\u043a\u0443"
                        : клетка != null ? "\u0442\u044b \u0441\u043b\u043e\u043c\u0430\u043b \u0431\u043b\u043e\u043a" : "\u0442\u0432\u043e\u0439 \u0431\u043b\u043e\u043a",
                последний.method_23854(), раз, нужноРаз);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) {
            кончил = true;
            return;
        }
        тиков++;
        switch (шаг) {
            case ГЛЯДИТ -> {
                who.eyes().смотреть(точка, false);
                // Leaves the look step once within ПОВЕРНУЛСЯ degrees of the point, or after
                // ГЛЯДИТ_ТИКОВ ticks.
                if (Gaze.вбокДо(who, точка) <= ПОВЕРНУЛСЯ || тиков >= ГЛЯДИТ_ТИКОВ) {
                    шаг = Step.ПЯТИТСЯ;
                    тиков = 0;
                }
            }
            case ПЯТИТСЯ -> {
                // The site is rebuilt every tick, so blocks placed during the retreat count. While
                // under 80 ticks and Fear.шагНазад succeeds, it keeps backing. Past 80 ticks the
                // short-circuit skips the step back and goes straight to a route.
                BlockDistance стройка = стройка(мир, who);
                if (стройка.body(who.method_24515()) >= ОТОЙТИ) {
                    отошёл(who, мир, стройка);
                } else if ((тиков > ПЯТИТСЯ_ТИКОВ || !Fear.шагНазад(who, точка))
                        && !пойти(who, мир, стройка, ОТОЙТИ, Step.ОБХОДИТ))
                    кончил = true; // ни шагу назад, ни обхода — хватит
            }
            case ОБХОДИТ -> {
                // Дошёл или шёл слишком долго — считать, что отошёл.
                if (who.trip() != поход || тиков > ИДЁТ_ТИКОВ)
                    отошёл(who, мир, стройка(мир, who));
            }
            case ПОДАЛЬШЕ -> {
                // Ends outright instead of calling отошёл, so a far walk never chains into
                // another.
                if (who.trip() != поход || тиков > ИДЁТ_ТИКОВ)
                    кончил = true;
            }
        }
    }

    /**
     * Отошёл от стройки: если ловят уже в который раз, а он не ходит за игроком и ему не тесно,
     * уходит подальше, иначе на этом всё.
     */
    private void отошёл(BoryaEntity who, class_3218 мир, BlockDistance стройка) {
        // The catch count is tested first. After a far walk is sent, раз and нужноРаз are zeroed,
        // so the next begin() draws a new threshold.
        if (раз >= нужноРаз && !who.switched("\u0445\u043e\u0434\u0438\u0442\u044c \u0437\u0430 \u043c\u043d\u043e\u0439") && !who.тесно()
                && пойти(who, мир, стройка, ПОДАЛЬШЕ, Step.ПОДАЛЬШЕ)) {
            McFriend.LOGGER.info("\u0411\u043e\u0440\u044f: \u043c\u0435\u0448\u0430\u044e \u0441\u0442\u0440\u043e\u0438\u0442\u044c \u2014 \u043f\u044f\u0442\u0438\u043b\u0441\u044f {} \u0440\u0430\u0437, \u0443\u0445\u043e\u0436\u0443 \u043f\u043e\u0434\u0430\u043b\u044c\u0448\u0435", раз);
            раз = 0;
            нужноРаз = 0;
            return;
        }
        кончил = true;
    }

    /**
     * Ищет путь туда, где до стройки не меньше {@code докуда} блоков, и отправляет его туда.
     */
    private boolean пойти(BoryaEntity who, class_3218 мир, BlockDistance стройка, int докуда, Step какой) {
        // Returns false and leaves the step unchanged if there is no route, if the route's end is
        // still closer than докуда, or if sendTo refuses.
        Route куда = Escape.find(мир, who.method_24515(), who.body(), стройка, докуда);
        if (куда.moves().isEmpty()) return false;

        class_2338 конец = куда.moves().get(куда.moves().size() - 1).to();
        if (стройка.body(конец) < докуда || !who.sendTo(конец))
            return false;

        // Sneaking and gaze are released only once the walk is accepted. The trip id is read after
        // sendTo, so later ticks compare against the walk just sent.
        who.крадётся(false);
        who.eyes().отпустить();
        шаг = какой;
        тиков = 0;
        поход = who.trip();
        return true;
    }

    /** Свежие блоки вокруг на его высоте, а с ними и клетка. */
    private BlockDistance стройка(class_3218 мир, BoryaEntity who) {
        // Uses the wider ОБЗОР radius and a fixed ПОМНИТ window back from now. клетка is added
        // even when it is not at his height.
        List<class_2338> блоки = new ArrayList<>(Placed.of(мир).свежие(who.method_24515(), ОБЗОР, мир.method_8510() - ПОМНИТ));
        блоки.removeIf(блок -> !наЕгоВысоте(who, блок));
        if (клетка != null) блоки.add(клетка);
        return new BlockDistance(блоки);
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops movement only if the current trip is still this task's walk, so a walk started
        // elsewhere continues.
        if (поход >= 0 && who.trip() == поход) who.stop();
        who.крадётся(false);
        who.eyes().отпустить();
        кончил = false;
        поход = -1;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил;
    }
}
