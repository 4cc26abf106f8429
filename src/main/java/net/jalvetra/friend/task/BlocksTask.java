/*
 * Keeps the entity's stock of building blocks filled by choosing one of five steps: take blocks
 * from a home chest, put surplus blocks into one, dig at its own pit, dig beside the player or
 * where it stands, or dig at the mine entrance. claims stores its choice in решено, so it must run
 * before begin; begin falls back to КОПАТЬ when nothing was decided. tick then drives the step,
 * done decides when it stops, and end undoes the walking and building flags. Chest steps walk with
 * подойти, open the chest, move blocks and close it. Digging steps pick one target block at a
 * time, find a spot to stand on and hand the block to Burrow.выкопать.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Запас блоков: берёт их из сундука дома, кладёт туда лишние или копает землю сам —
 * на своём месте, у входа в шахту или прямо рядом.
 */
public final class BlocksTask implements Task {
    @Override
    public String name() {
        // The label follows шаг. РЯДОМ, ВХОД and a null шаг before begin all fall through to the
        // digging text.
        return шаг == Step.ВЗЯТЬ ? "берёт блоки из сундука"
                : шаг == Step.ПОЛОЖИТЬ ? "кладёт лишние блоки в сундук" : "копает себе землю";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        if (шаг == Step.КОПАТЬ && !пришёл) return "идёт на своё место";
        if (шаг == Step.ВХОД && !пришёл) return "идёт к месту у входа";
        // After arrival this shows the current target position and how many blocks this run has
        // dug. It is empty until a target is picked.
        return цель == null ? "" : "копает " + цель.method_23854() + ", выкопал " + выкопал;
    }

    /** Копает рядом с тобой. */
    static boolean копаетРядомСТобой(BoryaEntity who) {
        // True only while this task is current, is in the РЯДОМ step and is still tied to a
        // player. копаетТут below makes the same check for the case with no player.
        return who.tasks().current() instanceof BlocksTask b
                && b.шаг == Step.РЯДОМ && b.ты != null;
    }

    /** Копает рядом, но без тебя — там, где стоит. */
    static boolean копаетТут(BoryaEntity who) {
        return who.tasks().current() instanceof BlocksTask b
                && b.шаг == Step.РЯДОМ && b.ты == null;
    }

    /** Копает рядом с тобой, тебя не отпускал, а ты отошёл дальше ТЫ_УШЁЛ. */
    static boolean тыУшёл(BoryaEntity who) {
        // Gives false when another task runs, when digging alone, or when the stock reports the
        // entity as released. Otherwise it compares method_5739 to the player with 8.0.
        if (!(who.tasks().current() instanceof BlocksTask b) || b.ты == null
                || who.запасБлоков().отпущен()) return false;
        return who.method_5739(b.ты) > 8.0;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Refuses outright while the feature is off, while an order is active, or while any of the
        // listed entity states holds.
        if (BlockStock.выключен() || who.ordered() || who.method_6113()
                || who.method_5799() || who.вОбмороке()) return false;
        if (!(who.method_37908() instanceof class_3218 w)) return false;
        var cur = who.tasks().current();
        // This task can only replace no task or an idle-type task (NothingToDo, HomeIdle,
        // WaitAtEntrance). Any other current task keeps its place.
        if (cur != null && !(cur instanceof NothingToDo)
                && !(cur instanceof HomeIdle)
                && !(cur instanceof WaitAtEntrance)) return false;
        BlockStock блоки = who.запасБлоков();
        // ждёт у входа в шахту — копать можно только там же
        if (cur instanceof WaitAtEntrance) {
            // While waiting at the entrance only ВХОД is possible. Otherwise решено stays null and
            // the claim fails.
            решено = блоки.можноУВхода() ? Step.ВХОД : null;
            ты = null;
            return решено != null;
        }
        // Digging next to the player takes priority over home work. The claim holds only if
        // тыБлизко found a player.
        if (блоки.можноРядом()) {
            решено = Step.РЯДОМ;
            ты = блоки.тыБлизко();
            return ты != null;
        }
        // The standalone variant reuses РЯДОМ with ты null, so begin will centre the pit on тутГде
        // or on the entity itself.
        if (блоки.можноТут()) {
            решено = Step.РЯДОМ;
            ты = null;
            return true;
        }
        long now = w.method_8510();
        // The home checks scan a chest area, so they run at most once per СМОТРЕТЬ_КАЖДЫЕ ticks
        // and the cached decision is reused in between. РЯДОМ is never reused this way and must
        // pass the checks above again. Example: a scan at tick 100 and a call at tick 110 return
        // the step found at 100.
        if (now - смотрелВ < СМОТРЕТЬ_КАЖДЫЕ) return решено != null && решено != Step.РЯДОМ;
        смотрелВ = now;
        решено = чтоДома(who, w, блоки);
        ты = null;
        return решено != null;
    }

    /** Что делать дома — или null. */
    private Step чтоДома(BoryaEntity who, class_3218 w, BlockStock блоки) {
        HomeMemory.Home home = who.дом().дом();
        if (home == null || !блоки.уСвоегоДома(who)
                || !(who.bag() instanceof ToolInventory bag)) return null;
        // own counts every block the entity carries. 128 is the target stock shared by this check,
        // by done and by the chest transfers.
        int own = BlockStock.всего(who);
        // Surplus is handled first: it needs a stock above 128, 64 or more blocks in the bag and a
        // home chest with room for them.
        boolean toChest = own > 128 && bag.блоковВМешке() >= 64
                && сундукДома(who, w, home, true) != null;
        if (toChest) return Step.ПОЛОЖИТЬ;
        // Taking needs a stock below 128, room in the bag for a test stack of the
        // class_1802.field_8831 item, and a home chest that holds blocks.
        if (own < 128
                && bag.method_27070(new net.minecraft.class_1799(net.minecraft.class_1802.field_8831))
                && сундукДома(who, w, home, false) != null) return Step.ВЗЯТЬ;
        // Digging on its own needs a need flagged by the stock, daytime, the player not lying
        // down, and at least 5 energy.
        if (!блоки.нужда() || !BlockStock.днём(w)
                || Sleep.тыЛёг(w, who) || who.meters().value("энергия") < 5) return null;
        BlockStock.Pit my = блоки.место(who, w, home);
        // под дождём на открытом месте не копает
        if (my != null && !(w.method_8419() && w.method_8520(my.центр.method_10086(2)))) {
            return Step.КОПАТЬ;
        }
        return null;
    }

    /**
     * ВЗЯТЬ and ПОЛОЖИТЬ share the chest path. КОПАТЬ and ВХОД share the walk-then-dig path. РЯДОМ
     * digs without a walk phase.
     */
    private enum Step {
        ВЗЯТЬ, ПОЛОЖИТЬ, КОПАТЬ, РЯДОМ, ВХОД
    }

    static final int RANK = 1;
    /**
     * Starting at minus СМОТРЕТЬ_КАЖДЫЕ means the very first claims call scans at once: at tick 0,
     * 0 − (−20) = 20 is not below 20.
     */
    private long смотрелВ = -СМОТРЕТЬ_КАЖДЫЕ;
    private boolean кончил;
    private Step шаг, решено;
    /**
     * This is the player being dug beside; it is null in every step except РЯДОМ with a player.
     * begin, done and копать read it, and end clears it.
     */
    private net.minecraft.class_1657 ты;
    /**
     * This is the pit being dug, set by begin. A null value ends the digging steps on the next
     * tick.
     */
    private BlockStock.Pit яма;
    /**
     * цель is the block being dug now, and стать is the spot chosen to reach it from.
     */
    private net.minecraft.class_2338 цель, стать;
    /**
     * мест counts the stand spots already given up for the current цель, and неСтать holds those
     * spots so место never offers one twice. Both reset with the target in новая.
     */
    private int мест;
    private final java.util.Set<net.minecraft.class_2338> неСтать = new java.util.HashSet<>();

    /**
     * trip keeps who.trip() from the moment this task sent a walk; -1 means no walk. Comparing it
     * with who.trip() tells whether that walk is still the live one.
     */
    private int trip = -1;
    /**
     * This is a copy of the last destination, which lets подойти tell a moved destination from the
     * same one.
     */
    private net.minecraft.class_2338 послан;
    /**
     * копать lets a walk to стать run until this tick; after that the spot counts as failed.
     */
    private long идтиДо;
    /**
     * This is the tick the step began. Chest and pit walks give up once дойти ticks have passed
     * since it.
     */
    private long шагС;
    static final int ИДТИ_ДОЛЬШЕ = 400;
    static final int ДОЙТИ_ДОЛЬШЕ = 1200;
    static final int СМОТРЕТЬ_КАЖДЫЕ = 20;
    static final double РУКА = 4.5;
    static final double ТЫ_УШЁЛ = 8.0;
    static final double ТЫ_ПРОПАЛ = 24.0;
    static final int У_СУНДУКА = 10;
    /**
     * Set once the entity reaches the pit. Until then копатьНаМесте only walks.
     */
    private boolean пришёл;
    /** Сколько мест, откуда достать цель, он пробует, прежде чем её пропустить. */
    static final int МЕСТ = 3;
    /**
     * сундук is the target chest. открыт is set only while the chest is shown open, so end can
     * close it if the task is cut short.
     */
    private class_2338 сундук, открыт;
    /**
     * These mark the two stages at the chest: first arrived and opened, then blocks moved.
     */
    private boolean уСундука, переложил;
    /**
     * The chest step waits until this tick: 10 ticks after opening and another 10 after moving
     * blocks.
     */
    private long паузаДо;
    private int выкопал;
    /** Когда выкопал последний блок (или пришёл на место). */
    private long выкопалВ;
    /** Столько тиков без единого выкопанного блока — место бросает. */
    static final int БЕЗ_ТОЛКУ = 600;
    /** Сколько тиков даётся дойти до цели; растёт с расстоянием. */
    private int дойти = ДОЙТИ_ДОЛЬШЕ;
    /** Сколько раз посылка не удалась или не приблизила к цели. */
    private int неВышло;
    /** С какого расстояния была последняя посылка и когда можно послать снова. */
    private double дальПослал = Double.MAX_VALUE;
    private long идтиНеРаньше;

    @Override
    public void begin(BoryaEntity who) {
        // Takes the step claims decided and clears it, so the next run cannot pick up a stale
        // decision.
        шаг = решено == null ? Step.КОПАТЬ : решено;
        решено = null;
        // Every per-run field is reset here because the same instance serves later runs.
        смотрелВ = -СМОТРЕТЬ_КАЖДЫЕ;
        кончил = false;
        новая();
        trip = -1;
        послан = null;
        пришёл = false;
        сундук = null;
        открыт = null;
        уСундука = false;
        переложил = false;
        выкопал = 0;
        выкопалВ = who.method_37908().method_8510();
        яма = null;
        неВышло = 0;
        идтиНеРаньше = 0;
        дойти = ДОЙТИ_ДОЛЬШЕ;
        дальПослал = Double.MAX_VALUE;
        // Outside a server world there is nothing to do, and done ends the task at once.
        if (!(who.method_37908() instanceof class_3218 w)) {
            кончил = true;
            return;
        }
        // Building with available materials and digging through blocks are switched on for the
        // trip; end switches both off.
        who.строить(who.естьЧемСтроить());
        who.копатьЗаБлоками(true);
        шагС = w.method_8510();
        BlockStock блоки = who.запасБлоков();
        HomeMemory.Home home = who.дом().дом();
        switch (шаг) {
            case ВЗЯТЬ:
            case ПОЛОЖИТЬ:
                // This repeats the chest search claims used. If the chest has gone since then, the
                // step ends immediately.
                сундук = home == null ? null : сундукДома(who, w, home, шаг == Step.ПОЛОЖИТЬ);
                кончил = сундук == null;
                McFriend.LOGGER.info("Боря: блоки — {} {}",
                        шаг == Step.ВЗЯТЬ ? "иду взять из сундука" : "несу лишнее в сундук",
                        сундук == null ? "—" : сундук.method_23854());
                break;
            case КОПАТЬ:
                яма = home == null ? null : блоки.место(who, w, home);
                кончил = яма == null;
                // The announcement is said once, guarded by сказалУход. It goes only to a player
                // within 16 who passes the method_7325 and method_6057 checks.
                if (яма != null && !блоки.сказалУход()) {
                    class_1657 игрок = w.method_18460(who, 16.0);
                    if (игрок != null && !игрок.method_7325() && who.method_6057(игрок)) {
                        who.ответить(блоки.переехало() ? Lines.БЛОКИ_ПЕРЕЕХАЛ : Lines.БЛОКИ_ИДУ, игрок);
                    }
                    блоки.сказалУход(true);
                }
                McFriend.LOGGER.info("Боря: блоки — иду копать землю на своё место {}, блоков {}",
                        яма == null ? "—" : яма.центр.method_23854(), BlockStock.всего(who));
                break;
            case РЯДОМ: {
                // The pit is centred on the player, else on the remembered тутГде spot, else on
                // the entity itself.
                class_2338 где = ты != null ? ты.method_24515()
                        : блоки.тутГде() != null ? блоки.тутГде() : who.method_24515();
                яма = BlockStock.Pit.рядом(w, где);
                // рядомСказать gates the spoken line by tick, so repeated runs do not all say it.
                if (ты != null && блоки.рядомСказать(w.method_8510())) {
                    who.ответить(Lines.БЛОКИ_РЯДОМ, ты);
                }
                McFriend.LOGGER.info("Боря: блоки — копаю рядом {}, блоков {}",
                        ты != null ? "с тобой" : "с собой: ты отпустил", BlockStock.всего(who));
                break;
            }
            case ВХОД:
                яма = блоки.ямаУВхода(w, who);
                кончил = яма == null;
                McFriend.LOGGER.info("Боря: блоки — иду копать у входа в шахту {}, блоков {}",
                        яма == null ? "—" : яма.центр.method_23854(), BlockStock.всего(who));
                break;
            default:
                break;
        }
        // The walk deadline grows by ten ticks per block of distance and never goes below
        // ДОЙТИ_ДОЛЬШЕ. Example: 200 blocks away gives sqrt(40000)·10 = 2000 ticks, while 50
        // blocks gives 500, so 1200 is kept.
        class_2338 куда = сундук != null ? сундук : яма != null ? яма.центр : null;
        if (куда != null) {
            дойти = Math.max(ДОЙТИ_ДОЛЬШЕ,
                    (int) (Math.sqrt(who.method_5707(class_243.method_24953(куда))) * 10.0));
        }
    }

    @Override
    public void tick(BoryaEntity who) {
        // Once кончил is set, tick does nothing and done reports the task finished.
        if (!(who.method_37908() instanceof class_3218 w) || кончил) return;
        long now = w.method_8510();
        switch (шаг) {
            case ВЗЯТЬ:
            case ПОЛОЖИТЬ:
                уСундука(who, w, now);
                break;
            case КОПАТЬ:
            case ВХОД:
                копатьНаМесте(who, w, now);
                break;
            case РЯДОМ:
                копать(who, w, now, who.дом().дом());
                // When digging nearby ends, the stock is told the spot ran out: рядомПусто is used
                // with a player, тутПусто without one.
                if (кончил && ты != null) {
                    who.запасБлоков().рядомПусто();
                } else if (кончил) {
                    who.запасБлоков().тутПусто(who);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Chest steps end only through кончил; the limits below apply to digging.
        if (кончил || !(who.method_37908() instanceof class_3218 w)) return true;
        if (шаг == Step.ВЗЯТЬ || шаг == Step.ПОЛОЖИТЬ) return false;
        // Every digging step stops at 128 blocks, at закат, when the player lies down, or when
        // energy falls below 3. That is lower than the 5 needed to start, so a run does not stop
        // right after it begins.
        if (BlockStock.всего(who) >= 128 || BlockStock.закат(w)
                || Sleep.тыЛёг(w, who) || who.meters().value("энергия") < 3.0) return true;
        if (шаг == Step.КОПАТЬ) {
            return яма != null && w.method_8419() && w.method_8520(яма.центр.method_10086(2));
        }
        if (шаг == Step.ВХОД) {
            // At the entrance, digging lasts only while the mine still has the entity waiting
            // there.
            return !who.шахта().ждётУВхода(who)
                    || яма != null && w.method_8419() && w.method_8520(яма.центр.method_10086(2));
        }
        // If released while digging beside the player, the task ends at the entity's own home.
        // Elsewhere it drops ты and keeps digging alone.
        if (ты != null && who.запасБлоков().отпущен()) {
            if (who.запасБлоков().уСвоегоДома(who)) return true;
            ты = null;
            McFriend.LOGGER.info("Боря: блоки — ты отпустил, пока копал рядом с тобой: копаю тут же, молча");
        }
        if (ты == null) {
            // Solo digging continues only while the stock says it is released. It stops in rain
            // over the entity's head.
            return !who.запасБлоков().отпущен()
                    || w.method_8419() && w.method_8520(who.method_24515().method_10084());
        }
        // With a player, the run ends if they stop being alive, become a spectator, move beyond
        // ТЫ_ПРОПАЛ (24), or stand in rain.
        return !ты.method_5805() || ты.method_7325() || who.method_5739(ты) > ТЫ_ПРОПАЛ
                || w.method_8419() && w.method_8520(ты.method_24515().method_10084());
    }

    @Override
    public void end(BoryaEntity who) {
        // The walk is stopped only if it is still the one started here, so a walk begun by another
        // task is left alone.
        if (trip >= 0 && who.trip() == trip) who.stop();
        // Sends progress -1 for цель under this entity's id, which clears its breaking display.
        if (цель != null) who.method_37908().method_8517(who.method_5628(), цель, -1);
        if (открыт != null) {
            Box.close(who.method_37908(), открыт);
            открыт = null;
        }
        // The parting line is said only when a Follow task is what displaces this one.
        if (шаг == Step.РЯДОМ && ты != null && who.tasks().вытесняет() instanceof Follow) {
            who.ответить(Lines.БЛОКИ_УБЕЖАЛ, ты);
        }
        if (выкопал > 0) {
            McFriend.LOGGER.info("Боря: блоки — выкопал {}, блоков {}", выкопал, BlockStock.всего(who));
        }
        who.hurry(false);
        who.строить(false);
        who.копатьЗаБлоками(false);
        // Clearing the target and spots lets a reused instance start fresh.
        новая();
        trip = -1;
        ты = null;
        яма = null;
    }

    /**
     * Ближайший сундук в доме: с местом под блоки ({@code inside}) или с блоками внутри.
     */
    static net.minecraft.class_2338 сундукДома(BoryaEntity who, class_3218 w, HomeMemory.Home home,
                                         boolean inside) {
        // Scans a box reaching 24 blocks each way around the home and one block beyond its floor
        // and ceiling. It keeps the nearest chest that is not trapped and lies inside the home
        // according to BoryaBed.вДоме.
        int cx = class_3532.method_15357(home.x()), cz = class_3532.method_15357(home.z());
        net.minecraft.class_2338 best = null;
        double near = Double.MAX_VALUE;
        for (var p : net.minecraft.class_2338.method_10094(cx - 24, home.низ() - 1,
                cz - 24, cx + 24, home.верх() + 1, cz + 24)) {
            if (!w.method_8477(p) || !(w.method_8320(p).method_26204()
                    instanceof net.minecraft.class_2281)) continue;
            if (Box.trapped(w, p) || !BoryaBed.вДоме(home, p)) continue;
            double h = who.method_5707(net.minecraft.class_243.method_24953(p));
            // Any chest not nearer than the best so far is skipped before its inventory is read.
            if (h >= near) continue;
            class_1263 box = Box.at(w, p);
            if (box == null) continue;
            // With inside true it looks for room for blocks; with inside false it looks for blocks
            // to take.
            if (inside ? местоЕсть(box) : Box.has(box, ToolInventory::блок)) {
                // позиция из перебора изменяемая — беру копию
                best = p.method_10062();
                near = h;
            }
        }
        return best;
    }

    private static boolean местоЕсть(class_1263 box) {
        for (int i = 0; i < box.method_5439(); i++) {
            var s = box.method_5438(i);
            // A slot has room when it is empty or holds a block stack below its maximum. Partial
            // stacks of other items do not count.
            if (s.method_7960() || ToolInventory.блок(s) && s.method_7947() < s.method_7914()) return true;
        }
        return false;
    }

    /** К сундуку, открыть, переложить, закрыть. */
    private void уСундука(BoryaEntity who, class_3218 w, long now) {
        // If the chest block is gone or has been replaced, the step ends.
        if (сундук == null || !(w.method_8320(сундук).method_26204()
                instanceof net.minecraft.class_2281)) {
            кончил = true;
            return;
        }
        if (!уСундука) {
            // Being within 1.8 blocks horizontally counts as arrived. Otherwise the step gives up
            // after дойти ticks from its start or after three failed sends.
            if (!подойти(who, сундук, 1.8)) {
                if (now - шагС > дойти || неВышло >= 3) {
                    McFriend.LOGGER.info("Боря: блоки — до сундука {} не дошёл", сундук.method_23854());
                    кончил = true;
                }
                return;
            }
            // On arrival it stops the walk and opens the chest visibly, then waits 10 ticks before
            // moving anything.
            who.stop();
            trip = -1;
            Box.open(w, сундук);
            открыт = сундук;
            Gaze.глазами(who, net.minecraft.class_243.method_24953(сундук));
            уСундука = true;
            паузаДо = now + У_СУНДУКА;
            return;
        }
        // Keeps facing the chest every tick while standing there.
        Gaze.глазами(who, net.minecraft.class_243.method_24953(сундук));
        if (now < паузаДо) return;
        if (!переложил) {
            class_1263 box = Box.at(w, сундук);
            if (box != null && who.bag() instanceof ToolInventory bag) {
                // The amounts aim at a stock of 128. With 40 held it takes up to 88; with 200 held
                // it puts away up to 72. A zero or negative amount moves nothing.
                int moved = шаг == Step.ВЗЯТЬ
                        ? взять(box, bag, 128
                                - BlockStock.всего(who))
                        : положить(bag, box, BlockStock.всего(who)
                                - 128);
                McFriend.LOGGER.info("Боря: блоки — {} {} шт., блоков {}",
                        шаг == Step.ВЗЯТЬ ? "взял из сундука" : "положил в сундук", moved, BlockStock.всего(who));
            }
            // The main-hand swing happens whether or not any blocks moved.
            who.method_6104(net.minecraft.class_1268.field_5808);
            переложил = true;
            паузаДо = now + У_СУНДУКА;
            return;
        }
        // In the third stage the chest is closed and the step ends. открыт is cleared so end does
        // not close the chest again.
        Box.close(w, сундук);
        открыт = null;
        кончил = true;
    }

    /**
     * Walks the chest slots, taking block stacks until надо is reached. Each split part goes into
     * the bag, and whatever the bag refuses stays in the chest.
     */
    private static int взять(class_1263 box, ToolInventory bag, int надо) {
        int взял = 0;
        for (int i = 0; i < box.method_5439() && взял < надо; i++) {
            var st = box.method_5438(i);
            if (!ToolInventory.блок(st)) continue;
            int n = Math.min(st.method_7947(), надо - взял);
            // The split copy is offered to the bag, and the chest stack shrinks only by what the
            // bag actually took.
            var часть = st.method_46651(n);
            var rest = bag.method_5491(часть);
            int inBag = n - rest.method_7947();
            st.method_7934(inBag);
            взял += inBag;
            // An emptied slot is set to the empty stack explicitly.
            if (st.method_7960()) box.method_5447(i, net.minecraft.class_1799.field_8037);
            if (inBag < n) break; // мешок полон
        }
        // The chest is marked changed once after the loop, and then the bag runs добратьБлоки.
        box.method_5431();
        bag.добратьБлоки();
        return взял;
    }

    /**
     * This mirrors взять in the other direction, over the bag's slots 0 to 26, feeding each part
     * through вЯщик.
     */
    private static int положить(ToolInventory bag, class_1263 box, int лишнее) {
        int убрал = 0;
        for (int i = 0; i < 27 && убрал < лишнее; i++) {
            var st = bag.method_5438(i);
            if (!ToolInventory.блок(st)) continue;
            int n = Math.min(st.method_7947(), лишнее - убрал);
            var часть = st.method_46651(n);
            int вЯщик = n - вЯщик(box, часть).method_7947();
            st.method_7934(вЯщик);
            убрал += вЯщик;
            if (st.method_7960()) bag.method_5447(i, net.minecraft.class_1799.field_8037);
            if (вЯщик < n) break; // сундук полон
        }
        bag.method_5431();
        box.method_5431();
        return убрал;
    }

    /** Кладёт стопку в ящик: сперва доливает в такие же, потом в пустые слоты. Возвращает остаток. */
    private static net.minecraft.class_1799 вЯщик(class_1263 box, net.minecraft.class_1799 part) {
        // The first pass tops up equal stacks (method_31577) in slots that accept the part
        // (method_5437). The second pass places the rest into the first accepted empty slot.
        for (int i = 0; i < box.method_5439() && !part.method_7960(); i++) {
            var es = box.method_5438(i);
            if (!es.method_7960() && net.minecraft.class_1799.method_31577(es, part)
                    && es.method_7947() < es.method_7914() && box.method_5437(i, part)) {
                int n = Math.min(es.method_7914() - es.method_7947(), part.method_7947());
                es.method_7933(n);
                part.method_7934(n);
            }
        }
        for (int i = 0; i < box.method_5439() && !part.method_7960(); i++) {
            if (box.method_5438(i).method_7960() && box.method_5437(i, part)) {
                // The whole remainder goes into one empty slot as a copy, and part is zeroed,
                // which ends the loop.
                box.method_5447(i, part.method_7972());
                part.method_7939(0);
            }
        }
        return part;
    }

    /** Сначала дойти до ямы, потом копать. */
    private void копатьНаМесте(BoryaEntity who, class_3218 w, long now) {
        if (яма == null) {
            кончил = true;
            return;
        }
        if (!пришёл) {
            // Only the horizontal distance to the pit centre counts. Arrival is within радиус + 3,
            // while the walk aims at the block above the centre with a tolerance of радиус + 2.
            // Example: радиус 3 gives arrival within 6 and a walk target within 5.
            double d = Math.hypot(who.method_23317() - (яма.центр.method_10263() + 0.5),
                    who.method_23321() - (яма.центр.method_10260() + 0.5));
            if (d > яма.радиус + 3) {
                if (!подойти(who, яма.центр.method_10084(), яма.радиус + 2)
                        && (now - шагС > дойти || неВышло >= 3)) {
                    плохое(who);
                    кончил = true;
                }
                return;
            }
            if (trip >= 0 && who.trip() == trip) who.stop();
            trip = -1;
            пришёл = true;
            who.hurry(false);
            // счёт «без толку» — с приезда на место
            выкопалВ = now;
        }
        копать(who, w, now, who.дом().дом());
    }

    /** Копает яму по блоку: выбирает цель, встаёт, откуда её достать, и ломает. */
    private void копать(BoryaEntity who, class_3218 w, long now, HomeMemory.Home home) {
        if (яма == null) {
            кончил = true;
            return;
        }
        // A target that Pit.можноКопать no longer allows is dropped, and its breaking display is
        // cleared.
        if (цель != null && !BlockStock.Pit.можноКопать(w, цель, home, ты)) {
            w.method_8517(who.method_5628(), цель, -1);
            новая();
        }
        if (цель == null) {
            // New targets are picked only while on the ground.
            if (!who.method_24828()) return;
            // БЕЗ_ТОЛКУ is 600 ticks, logged as 30. The clock restarts on arrival and on every dug
            // block.
            if (now - выкопалВ > БЕЗ_ТОЛКУ) {
                McFriend.LOGGER.info("Боря: блоки — {} с ни одного блока, тут не выходит", БЕЗ_ТОЛКУ / 20);
                плохое(who);
                кончил = true;
                return;
            }
            // A null result from следующая means the pit has nothing left to dig.
            цель = яма.следующая(w, who, home, ты);
            if (цель == null) {
                McFriend.LOGGER.info("Боря: блоки — тут копать больше нечего, {}",
                        яма.центр.method_23854());
                кончил = true;
                return;
            }
        }
        class_2338 b = цель;
        // When the target is in reach from the current feet and eyes, it digs in place.
        // Burrow.выкопать is called each tick until it returns true, and only then does the count
        // rise and a new target get picked.
        if (who.method_24828() && достать(w, who.method_19538(), who.method_33571(), b)) {
            if (trip >= 0 && who.trip() == trip) who.stop();
            trip = -1;
            who.копаетДелом();
            if (Burrow.выкопать(who, w, b, this)) {
                выкопал++;
                выкопалВ = now;
                новая();
            }
            return;
        }
        // While the walk to стать is still live and идтиДо has not passed, it keeps waiting.
        if (trip >= 0 && who.trip() == trip && now < идтиДо) return;
        // с прежнего места не достал — больше туда не встаёт
        if (стать != null) {
            if (trip >= 0 && who.trip() == trip) who.stop();
            неСтать.add(стать);
            мест++;
        }
        trip = -1;
        // After МЕСТ (3) failed spots the target is given up, and its packed position is recorded
        // in яма.пропущено.
        стать = мест < МЕСТ ? место(w, who, b) : null;
        if (стать == null) {
            яма.пропущено.add(b.method_10063());
            новая();
            return;
        }
        // Short hops to a stand spot use plain walking, with no building, swimming or hurrying.
        who.строить(false);
        who.вплавь(false);
        who.hurry(false);
        // If sendTo fails, trip stays -1, so on the next tick this spot is counted as failed
        // straight away.
        if (who.sendTo(стать)) trip = who.trip();
        идтиДо = now + ИДТИ_ДОЛЬШЕ;
    }

    /** Место, где ничего не вышло, запоминается плохим. */
    private void плохое(BoryaEntity who) {
        // Only the pit and entrance steps have a place to record as bad; РЯДОМ records nothing.
        if (шаг == Step.КОПАТЬ) {
            who.запасБлоков().плохоеМесто(who.method_37908().method_8510());
        } else if (шаг == Step.ВХОД) {
            who.запасБлоков().плохоеУВхода(who.method_37908().method_8510());
        }
    }

    /** Сбросить цель и места, откуда её доставать. */
    private void новая() {
        цель = null;
        стать = null;
        мест = 0;
        неСтать.clear();
    }

    /** true — уже рядом; иначе посылает идти (не чаще раза в 20 тиков) и считает неудачи. */
    private boolean подойти(BoryaEntity who, class_2338 куда, double близко) {
        // Being near needs both a horizontal distance within близко and less than 2.5 blocks of
        // height difference.
        double dx = who.method_23317() - (куда.method_10263() + 0.5);
        double dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= близко
                && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) return true;
        boolean идёт = trip >= 0 && who.trip() == trip;
        // A new send happens when no walk from here is live or the destination has moved more than
        // 3 blocks (squared 9) from the last one. Sends are always at least 20 ticks apart.
        boolean движется = послан == null || послан.method_10262(куда) > 9.0;
        long now = who.method_37908().method_8510();
        if ((!идёт || движется) && now >= идтиНеРаньше) {
            double даль = Math.hypot(dx, dz);
            // прошлая посылка кончилась, а ближе не стало
            if (!идёт && !движется && trip >= 0 && даль > дальПослал - 1.0) неВышло++;
            who.вплавь(true);
            who.строить(who.естьЧемСтроить());
            who.копатьЗаБлоками(true);
            // It hurries only when more than 16 blocks away.
            who.hurry(даль > 16);
            if (who.sendTo(куда)) {
                trip = who.trip();
                послан = куда.method_10062();
            } else неВышло++;
            дальПослал = даль;
            идтиНеРаньше = now + 20;
        }
        return false;
    }

    /** Ближайшее место, откуда можно встать и достать блок {@code b}. */
    private net.minecraft.class_2338 место(class_3218 w, BoryaEntity who, net.minecraft.class_2338 b) {
        // Checks every spot in a 9×9 area around b, from 3 below to 2 above, skipping spots
        // already failed, unloaded, wet or not standable at the entity's height. It keeps the spot
        // nearest the entity from which достать holds, with the feet at the spot's bottom centre.
        double рост = who.method_17682();
        double глаза = who.method_5751();
        net.minecraft.class_2338 best = null;
        double near = Double.MAX_VALUE;
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) for (int dy = -3; dy <= 2; dy++) {
            net.minecraft.class_2338 м = b.method_10069(dx, dy, dz);
            if (неСтать.contains(м) || !w.method_22340(м) || Terrain.wet(w, м)
                    || !Terrain.standable(w, м, рост)) continue;
            net.minecraft.class_243 ноги = net.minecraft.class_243.method_24955(м);
            if (!достать(w, ноги, ноги.method_1031(0, глаза, 0), b)) continue;
            double d = who.method_19538().method_1025(ноги);
            if (d < near) {
                near = d;
                best = м;
            }
        }
        return best;
    }

    /** Достаёт ли рукой: блок под ногами или виден глазами не дальше РУКА. */
    static boolean достать(class_3218 w, class_243 ноги, class_243 глаза, class_2338 b) {
        // Reach is measured from the eyes to the block centre and may be at most РУКА (4.5).
        if (глаза.method_1022(class_243.method_24953(b)) > РУКА) return false;
        // The block 0.01 below the feet counts as reachable without any sight check.
        if (class_2338.method_49637(ноги.field_1352, ноги.field_1351 - 0.01, ноги.field_1350).equals(b)) {
            return true;
        }
        return видно(w, глаза, b);
    }

    /** Луч из глаз к серединам рёбер блока: хоть один доходит до него самого. */
    private static boolean видно(class_3218 w, class_243 глаза, class_2338 b) {
        // Of the 27 combinations of these fractions, the 12 edge midpoints are used: 3 choices of
        // the 0.5 axis times 4 corner pairs. 0.05 and 0.95 keep each point just inside the block.
        double[] доли = {0.05, 0.5, 0.95};
        for (double x : доли) {
            for (double y : доли) {
                for (double z : доли) {
                    // середина ребра: ровно две координаты у края
                    if ((x == 0.5 ? 0 : 1) + (y == 0.5 ? 0 : 1) + (z == 0.5 ? 0 : 1) != 2) continue;
                    class_243 точка = new class_243(b.method_10263() + x, b.method_10264() + y,
                            b.method_10260() + z);
                    class_3965 луч = w.method_17742(new class_3959(глаза, точка,
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                            class_3726.method_16194()));
                    // The block counts as visible when a ray hits nothing (hit type field_1333) or
                    // its hit block is b itself. One such ray is enough.
                    if (луч.method_17783() == class_239.class_240.field_1333 || луч.method_17777().equals(b)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
