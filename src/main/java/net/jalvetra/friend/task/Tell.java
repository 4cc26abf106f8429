/*
 * Tell runs the companion's job of walking to a building the player is at, looking it over and
 * then delivering a pending home remark to the player face to face. claims() decides whether the
 * job may start, begin() picks a standing spot, and tick() drives a step machine: ЗАЙТИ walks to
 * the spot, ОСМОТР sweeps the eyes over new items or the room, К_ТЕБЕ walks to the player, ПОВОРОТ
 * turns to face them, and ГОВОРИТ waits while the bubble shows the line. ОТЛОЖИЛ ends the job with
 * the remark postponed in HomeEvents. Paths are owned through a trip number, so stop() is only
 * called on a path this task started.
 */
package net.jalvetra.friend.task;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Zones;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

final class Tell implements Task {


    /**
     * Priority returned by rank(); how it compares with other tasks is decided by the task
     * scheduler.
     */
    static final int RANK = 1;
    // на каком расстоянии он уже рядом с тобой
    static final double БЛИЗКО = 2.5;
    // запас к «рядом», пока поворачивается
    static final double БЛИЗКО_ЗАПАС = 1.0;
    // до тебя, если говорит из дома
    static final double ИЗ_СЕРЕДИНЫ = 8.0;
    static final int INNER = 1;
    static final int OUTER = 2;
    static final int DOWN = 4;
    static final int UP = 3;
    /**
     * Minimum Chebyshev distance, in cells, from wall blocks at foot or head height that
     * уПостройки accepts.
     */
    static final int ОТ_СТЕНЫ = 2;
    /**
     * Search margin around the building's bounding box, and the furthest a spot may be from any
     * placed block.
     */
    static final int ДО_ПОСТРОЙКИ = 3;
    /**
     * How far below the zone floor Spots.ground may look for footing.
     */
    static final int ПОЛ_НИЖЕ = 3;
    /**
     * Horizontal distance from the spot centre that counts as arrived; the near-enough check uses
     * БЛИЗКО instead.
     */
    static final double ДОШЁЛ = 0.6;
    static final double ПОЧТИ_ДОШЁЛ = БЛИЗКО;
    // предел блоков постройки
    static final int БЛОКОВ_ДО = 4096;
    // на сколько ты должен сместиться, чтобы он пересчитал цель
    static final double REAIM = 2.0;
    static final int CHECK = 10;
    /**
     * Tick calls spent walking before giving up; the walked counter is compared against it both on
     * the way in and on the way to the player.
     */
    static final int GIVE_UP = 600;
    /**
     * Tick calls to wait in К_ТЕБЕ after pause() before trying to aim again.
     */
    static final int REST = 40;
    /**
     * Tick calls a glance is held once the eyes arrive.
     */
    static final int ДЕРЖАТЬ = 20;
    /**
     * Tick calls the eyes may keep turning before the glance is treated as arrived anyway.
     */
    static final int ДОВЕРНУТЬСЯ = 30;
    // сколько новых вещей осматривает
    static final int ВЕЩЕЙ = 10;
    // сколько взглядов при осмотре
    static final int ВЗГЛЯДОВ = 4;
    // наклон взгляда по очереди
    private static final double[] ПОДЪЁМ = {0.15, -0.1, 0.25, 0.0};
    /**
     * Ray length used in комнату to find a wall to look at.
     */
    static final double КОМНАТА = 12.0;
    /**
     * Distance of the look point when the ray in комнату hits nothing.
     */
    static final double ВДАЛЬ = 6.0;
    /**
     * How many list positions видный checks on each side of the requested index.
     */
    static final int ИСКАТЬ_ВИДНЫЙ = 16;
    // сколько ещё смотрит на тебя перед тем, как сказать
    static final int ПОСЛЕ_ВЗГЛЯДА = 10;

    /**
     * Steps in the order they normally follow; ОТЛОЖИЛ and ГОВОРИТ are end states that done()
     * reports as finished.
     */
    private enum Step {
        ЗАЙТИ,
        ОСМОТР,
        К_ТЕБЕ,
        ПОВОРОТ,
        ГОВОРИТ,
        ОТЛОЖИЛ
    }

    /**
     * Current step; reset to ЗАЙТИ in begin() and read by tick(), doing() and done().
     */
    private Step шаг = Step.ЗАЙТИ;
    private class_1657 player;
    /**
     * Spot near the player the current walk heads to; null when not walking to the player.
     */
    private class_2338 aim;
    /**
     * Player position at the moment aim was chosen; onTheWay re-aims when the player moves more
     * than REAIM away from it.
     */
    private class_243 aimedFrom;
    // номер его хода; -1 — не идёт
    private int trip = -1;
    private boolean walking;
    /**
     * Tick calls since the current walk began, checked against GIVE_UP.
     */
    private int walked;
    /**
     * Remaining wait after pause(); while above zero кТебе does nothing but count down.
     */
    private int rest;
    /**
     * Value of field_6012 before which onTheWay skips its re-aim check.
     */
    private int nextCheck;
    /**
     * Value of field_6012 before which look() keeps the cached player.
     */
    private int nextLook;
    /**
     * Standing spot chosen by гдеВстать; null means there is nowhere to stand and the look-around
     * is done by the player instead.
     */
    private class_2338 место;
    /**
     * True when место came from a room, which changes how дошёл, осмотреться and круг behave.
     */
    private boolean вКомнате;
    /**
     * All room cells from HomeGuess.места; kept as a set so дошёл and изДома can test membership
     * quickly.
     */
    private java.util.Set<class_2338> комната = java.util.Set.of();
    /**
     * Placed blocks in the zone, capped at БЛОКОВ_ДО; empty when a room was found, then filled
     * lazily by постройку.
     */
    private java.util.List<class_2338> блоки = java.util.List.of();
    /**
     * Utterance prepared when the look-around starts; null stops осматривает from doing anything.
     */
    private HomeEvents.Utterance готово;
    /**
     * Points to look at, sorted by bearing so the eyes sweep in one direction.
     */
    private java.util.List<Glance> взгляды = java.util.List.of();
    /**
     * Index of the glance in progress; equal to the list size when all are done.
     */
    private int номер;
    // сколько тиков взгляд едет к цели
    private int едет;
    // сколько тиков держит взгляд; -1 — ещё едет
    private int держит;
    /**
     * Set once every glance is done, so reaching the player later goes straight to turning instead
     * of looking around again.
     */
    private boolean осмотрелся;
    /**
     * Whether the turn was started from inside the house at up to ИЗ_СЕРЕДИНЫ rather than from
     * close range; chooses which check poversачивается repeats.
     */
    private boolean изДома;
    /**
     * Whether сказатьТебе returned an utterance; if not, done() ends the job at once.
     */
    private boolean сказал;
    /**
     * Utterance actually spoken, kept so спугнули can mark it unsaid.
     */
    private HomeEvents.Utterance сказано;
    // глаза заняты этим делом
    private boolean глаза;

    @Override
    public String name() {
        return "сказать тебе";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        // The ЗАЙТИ and К_ТЕБЕ texts depend on fields, so the label follows the current walk and
        // wait state.
        return switch (шаг) {
            case ЗАЙТИ -> вКомнате ? "идёт в дом" : "идёт к постройке";
            case ОСМОТР -> "осматривается";
            case К_ТЕБЕ -> rest > 0 ? "пережидает"
                    : walking ? "идёт к тебе" : "рядом";
            case ПОВОРОТ -> "поворачивается к тебе";
            case ГОВОРИТ -> "говорит тебе";
            case ОТЛОЖИЛ -> "не дойти, ждёт минуту";
        };
    }

    @Override
    public boolean claims(BoryaEntity who) {
        HomeEvents события = who.событияДома();
        if (!события.ждёт() || события.отложена(who.method_37908().method_8510())) {
            return false;
        }
        // злой не говорит
        if (who.злится()) return false;
        // в дождь — только если сам под крышей в доме
        if ((who.погода().снаружиДождь() || who.погода().вСухомУДождя())
                && (!who.погода().вУкрытии() || !вДоме(who, события))) return false;
        look(who);
        if (player == null || !события.тыУПостройки(player)) return false;
        // уже говорит или отходить нельзя — не берётся
        if (who.bubble().говорит() || who.шахта().нельзяЗаТобой()) return false;
        return true;
    }

    // стоит ли он в зоне дома (по высоте — с запасом в блок)
    private static boolean вДоме(BoryaEntity who, HomeEvents события) {
        Zones.Zone з = события.зона();
        return з != null
                && who.method_23318() >= з.низ() - 1
                && who.method_23318() <= з.верх() + 1
                && HomeGuess.внутри(з, who.method_23317(), who.method_23321());
    }

    @Override
    public void begin(BoryaEntity who) {
        шаг = Step.ЗАЙТИ;
        aim = null;
        aimedFrom = null;
        trip = -1;
        walking = false;
        walked = 0;
        rest = 0;
        nextCheck = 0;
        готово = null;
        взгляды = java.util.List.of();
        номер = 0;
        осмотрелся = false;
        изДома = false;
        сказал = false;
        сказано = null;
        глаза = false;

        // Must run before anything reads место; it also decides вКомнате, комната and блоки.
        гдеВстать(who);
        if (место == null) {
            // встать негде — осмотрится, когда дойдёт до тебя
            McFriend.LOGGER.info("Боря: иду сказать тебе — у постройки встать негде, "
                    + "осмотрюсь у тебя; ты в {} бл",
                    String.format("%.0f", who.method_5739(player)));
            // Skips ЗАЙТИ and ОСМОТР for now; кТебе runs осмотреться later because осмотрелся is
            // still false.
            шаг = Step.К_ТЕБЕ;
            return;
        }
        McFriend.LOGGER.info("Боря: иду сказать тебе — сперва {} {}; ты в {} бл",
                вКомнате ? "в дом, в середину, мест в комнате " + комната.size() + ", —"
                        : "к постройке, комнаты нет, —", место.method_23854(),
                String.format("%.0f", who.method_5739(player)));
        // уже на месте — сразу осматривается
        if (дошёл(who, false)) {
            осмотреться(who);
            return;
        }
        // These walking modes are switched off again in end(), and безЛопаты also when the
        // look-around finishes.
        who.безЛопаты(true);
        who.hurry(true);
        who.вплавь(true);
        // A refused path postpones the remark rather than retrying, so the job ends on the next
        // done() check.
        if (!who.sendTo(место)) {
            отложить(who, "дороги нет");
            return;
        }
        // Remembering the trip number lets mine() tell whether the path that moves him now is
        // still this one.
        trip = who.trip();
        walking = true;
        walked = 0;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // отложил — реплика подождёт
        if (шаг == Step.ОТЛОЖИЛ) return true;
        // говорит, пока его реплика на виду
        if (шаг == Step.ГОВОРИТ) return !сказал || !who.bubble().моя(this);
        // тебя нет, реплика не ждёт или ты ушёл от постройки — дело кончено
        return player == null || !who.событияДома().ждёт()
                || !who.событияДома().тыУПостройки(player);
    }

    @Override
    public void end(BoryaEntity who) {
        // Runs before договорил so it still sees the current step and can postpone or mark the
        // remark unsaid.
        спугнули(who);
        who.событияДома().договорил();
        // Only a path this task started is stopped, leaving a newer task's path alone.
        if (mine(who)) who.stop();
        who.hurry(false);
        who.вплавь(false);
        who.безЛопаты(false);
        отпуститьГлаза(who);
        aim = null;
        aimedFrom = null;
        trip = -1;
        walking = false;
    }

    @Override
    public void tick(BoryaEntity who) {
        // мир сменился — старый игрок бесполезен
        if (player != null && player.method_37908() != who.method_37908()) {
            player = null;
        }
        look(who);
        if (player == null) return;
        switch (шаг) {
            case ЗАЙТИ -> заходит(who);
            case ОСМОТР -> осматривает(who);
            case К_ТЕБЕ -> кТебе(who);
            case ПОВОРОТ -> поворачивается(who);
            default -> {
            }
        }
    }

    /**
     * Clears the previous result first, so a missing zone or a non-server world leaves место null.
     */
    private void гдеВстать(BoryaEntity who) {
        место = null;
        вКомнате = false;
        комната = java.util.Set.of();
        блоки = java.util.List.of();
        Zones.Zone з = who.событияДома().зона();
        if (з == null || !(who.method_37908() instanceof class_3218 мир)) return;

        // есть комната — встаёт в её середине, иначе — у постройки
        java.util.List<class_2338> места = HomeGuess.места(мир, з, who.method_17682());
        if (!места.isEmpty()) {
            вКомнате = true;
            комната = new java.util.HashSet<>(места);
            место = середина(места, player);
            return;
        }
        блоки = блоки(мир, з);
        место = уПостройки(who, мир, з);
    }

    // место, ближайшее к центру комнаты, но не там, где стоишь ты
    private static class_2338 середина(java.util.List<class_2338> места, class_1657 ты) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (class_2338 p : места) {
            x += p.method_10263() + 0.5;
            y += p.method_10264();
            z += p.method_10260() + 0.5;
        }
        x /= места.size();
        y /= места.size();
        z /= места.size();
        class_2338 твоя = ты == null ? null : ты.method_24515();
        class_2338 лучше = null;
        double ближе = Double.MAX_VALUE;
        for (class_2338 p : места) {
            if (p.equals(твоя)) continue;
            double dx = p.method_10263() + 0.5 - x;
            double dy = p.method_10264() - y;
            double dz = p.method_10260() + 0.5 - z;
            double даль = dx * dx + dy * dy + dz * dz;
            if (даль < ближе) {
                ближе = даль;
                лучше = p;
            }
        }
        return лучше;
    }

    // место у постройки: не ближе двух блоков к стенам, ближе всех к её центру
    private class_2338 уПостройки(BoryaEntity who, class_3218 мир, Zones.Zone з) {
        if (блоки.isEmpty()) return null;
        int x0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int z0 = Integer.MAX_VALUE;
        int z1 = Integer.MIN_VALUE;
        java.util.List<class_2338> стены = new java.util.ArrayList<>();
        for (class_2338 p : блоки) {
            x0 = Math.min(x0, p.method_10263());
            x1 = Math.max(x1, p.method_10263());
            z0 = Math.min(z0, p.method_10260());
            z1 = Math.max(z1, p.method_10260());
            // Only wall-like blocks are used for the distance from walls; all placed blocks are
            // used for the distance from the building.
            if (стена(мир, p)) стены.add(p);
        }
        class_243 с = центр(блоки);
        Spots.Columns колонны = Spots.of(мир);
        class_2338 твоя = player == null ? null : player.method_24515();
        class_2338 лучше = null;
        double ближе = Double.MAX_VALUE;
        double кБоре = Double.MAX_VALUE;
        for (int x = x0 - ДО_ПОСТРОЙКИ; x <= x1 + ДО_ПОСТРОЙКИ; x++) {
            for (int z = z0 - ДО_ПОСТРОЙКИ; z <= z1 + ДО_ПОСТРОЙКИ; z++) {
                // Unloaded columns are skipped so the search never reads chunks that are not
                // there.
                if (!колонны.loaded(x, z)) continue;
                class_2338 ноги = Spots.ground(мир, x, z, з.низ(),
                        ПОЛ_НИЖЕ, 1, who.method_17682());
                if (ноги == null || ноги.equals(твоя)) continue;
                // With no wall at foot or head level до returns Integer.MAX_VALUE, so the spot
                // passes this test.
                if (до(стены, ноги, true) < ОТ_СТЕНЫ) continue;
                // Keeps only spots within three cells of some placed block, so the chosen spot
                // stays next to the building.
                if (до(блоки, ноги, false) > ДО_ПОСТРОЙКИ) continue;
                double dx = x + 0.5 - с.field_1352;
                double dz = z + 0.5 - с.field_1350;
                double даль = dx * dx + dz * dz;
                double боря = ноги.method_10262(who.method_24515());
                if (даль < ближе - 1.0E-6
                        || (даль < ближе + 1.0E-6 && боря < кБоре)) {
                    лучше = ноги;
                    ближе = даль;
                    кБоре = боря;
                }
            }
        }
        return лучше;
    }

    // расстояние по клеткам до ближайшего блока; вРост — только блоки на уровне ног и головы
    private static int до(java.util.List<class_2338> блоки, class_2338 ноги, boolean вРост) {
        int ближе = Integer.MAX_VALUE;
        for (class_2338 p : блоки) {
            if (вРост && (
                    p.method_10264() < ноги.method_10264()
                            || p.method_10264() > ноги.method_10264() + 1
            )) continue;
            ближе = Math.min(ближе, Math.max(
                    Math.abs(p.method_10263() - ноги.method_10263()),
                    Math.abs(p.method_10260() - ноги.method_10260())));
        }
        return ближе;
    }

    // сплошной блок не мебель, не дверь и не светится
    private static boolean стена(class_3218 мир, class_2338 p) {
        class_2680 s = мир.method_8320(p);
        if (HomeGuess.мебель(s) || s.method_26204() instanceof class_2323 || s.method_26213() > 0) {
            return false;
        }
        class_265 форма = s.method_26220(мир, p);
        return !форма.method_1110()
                && форма.method_1105(class_2350.class_2351.field_11052) > 0.5;
    }

    // отмеченные поставленные блоки внутри зоны
    private static java.util.List<class_2338> блоки(class_3218 мир, Zones.Zone з) {
        Placed отметки = Placed.of(мир);
        java.util.List<class_2338> блоки = new java.util.ArrayList<>();
        int x0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int z0 = Integer.MAX_VALUE;
        int z1 = Integer.MIN_VALUE;
        for (int i = 0; i < з.x().length; i++) {
            // floor and ceil widen the bounds to whole cells covering every outline vertex; the
            // loops below then use the ceiling as an exclusive end.
            x0 = Math.min(x0, (int) Math.floor(з.x()[i]));
            x1 = Math.max(x1, (int) Math.ceil(з.x()[i]));
            z0 = Math.min(z0, (int) Math.floor(з.z()[i]));
            z1 = Math.max(z1, (int) Math.ceil(з.z()[i]));
        }
        for (int y = з.низ(); y < з.верх(); y++) {
            for (int x = x0; x < x1; x++) {
                for (int z = z0; z < z1; z++) {
                    // только клетки внутри контура зоны
                    if (!HomeGuess.внутри(з, x + 0.5, z + 0.5)) continue;
                    class_2338 p = new class_2338(x, y, z);
                    if (отметки.есть(p)) {
                        блоки.add(p);
                        if (блоки.size() >= БЛОКОВ_ДО) return блоки;
                    }
                }
            }
        }
        return блоки;
    }

    private void заходит(BoryaEntity who) {
        // Arrival is checked before path ownership, so reaching the spot on the tick the path ends
        // still counts as a full arrival.
        if (дошёл(who, false)) {
            // дошёл — осматривается
            if (mine(who)) who.stop();
            walking = false;
            осмотреться(who);
            return;
        }
        // The path ended or was replaced, so the looser near-enough test decides between looking
        // around from here and postponing.
        if (!mine(who)) {
            walking = false;
            // ход кончился — хватит и «почти дошёл»
            if (дошёл(who, true)) {
                осмотреться(who);
            } else {
                отложить(who, String.format(
                        "ноги встали в %.0f бл от места",
                        Math.sqrt(who.method_24515().method_10262(место))));
            }
            return;
        }
        // слишком долго в пути — откладывает
        if (++walked > GIVE_UP) отложить(who, "за 30 с не дошёл");
    }

    /// дошёл ли до места; почти — с большим запасом, а в комнате хватит быть в ней
    private boolean дошёл(BoryaEntity who, boolean почти) {
        if (место == null) return false;
        class_2338 тут = who.method_24515();
        if (вКомнате) {
            if (!комната.contains(тут)) return false;
            if (почти) return true;
        }
        double dx = who.method_23317() - (место.method_10263() + 0.5);
        double dz = who.method_23321() - (место.method_10260() + 0.5);
        return Math.abs(тут.method_10264() - место.method_10264()) <= 1
                && Math.hypot(dx, dz) <= (
                почти ? ПОЧТИ_ДОШЁЛ : ДОШЁЛ);
    }

    private void отложить(BoryaEntity who, String почему) {
        if (mine(who)) who.stop();
        walking = false;
        шаг = Step.ОТЛОЖИЛ;
        // HomeEvents receives the current time, which claims() later checks through отложена
        // before taking the job again.
        who.событияДома().отложить(who.method_37908().method_8510());
        McFriend.LOGGER.info("Боря: {} — {}; реплика подождёт минуту",
                вКомнате ? "в дом не пройти" : "к постройке не подойти", почему);
    }

    private void осмотреться(BoryaEntity who) {
        шаг = Step.ОСМОТР;
        готово = who.событияДома().приготовить(who);
        // With nothing to say the step stays ОСМОТР and осматривает returns early, so no glances
        // start.
        if (готово == null) return;
        java.util.List<Glance> взгляды =
                new java.util.ArrayList<>();
        // фраза про вещи — смотрит на видные новые вещи
        if (готово.фраза().наВещи()) {
            for (HomeEvents.Item вещь : какиеВещи(who)) {
                взгляды.add(new Glance(вещь.где(), вещь));
            }
            McFriend.LOGGER.info("Боря: осматриваю новые вещи — {} из {}",
                    взгляды.size(), готово.вещи().size());
        }
        // иначе оглядывает комнату или постройку
        if (взгляды.isEmpty()) {
            java.util.List<class_243> точки = вКомнате ? комнату(who) : постройку(who);
            for (class_243 точка : точки) {
                взгляды.add(new Glance(точка, null));
            }
            McFriend.LOGGER.info("Боря: оглядываю {} — взглядов {}",
                    вКомнате ? "комнату" : "постройку", точки.size());
        }
        class_243 глаза = who.method_33571();
        Bearing круг = круг(who);
        // Sorting by bearing from the same eye point makes the eyes sweep around in order rather
        // than jumping back and forth.
        взгляды.sort(java.util.Comparator.comparingDouble(
                в -> круг.где(глаза, в.где())));
        this.взгляды = взгляды;
        // Marks the eyes as taken so отпуститьГлаза later releases them.
        this.глаза = true;
        смотретьНа(who, 0);
    }

    /**
     * Keeps the prepared items in order, dropping unseen ones, and stops at ВЕЩЕЙ visible items.
     */
    private java.util.List<HomeEvents.Item> какиеВещи(BoryaEntity who) {
        java.util.List<HomeEvents.Item> видно =
                new java.util.ArrayList<>();
        for (HomeEvents.Item вещь : готово.вещи()) {
            if (!видна(who, вещь)) continue;
            видно.add(вещь);
            if (видно.size() >= ВЕЩЕЙ) break;
        }
        return видно;
    }

    /**
     * An item counts as visible if any one of its packed cells can be seen.
     */
    private static boolean видна(BoryaEntity who, HomeEvents.Item вещь) {
        for (long клетка : вещь.клетки()) {
            if (Sights.видноВКлетке(who, class_2338.method_10092(клетка))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Casts four rays at multiples of 72 degrees from the direction towards the player, i from 1
     * to 4, so the fifth direction, straight at the player, is left out. Each ray's height comes
     * from ПОДЪЁМ in turn before normalising, and the point is the hit on a wall or ВДАЛЬ ahead
     * when the ray hits nothing.
     */
    private java.util.List<class_243> комнату(BoryaEntity who) {
        class_243 глаза = who.method_33571();
        // направление на тебя
        double кТебе = Math.atan2(player.method_23321() - глаза.field_1350,
                player.method_23317() - глаза.field_1352);
        java.util.List<class_243> точки = new java.util.ArrayList<>();
        for (int i = 1; i <= ВЗГЛЯДОВ; i++) {
            double угол = кТебе + i * 2.0 * Math.PI / 5.0;
            class_243 куда = new class_243(Math.cos(угол), ПОДЪЁМ[(i - 1) % ПОДЪЁМ.length],
                    Math.sin(угол)).method_1029();
            // луч упёрся в стену — смотрит на неё, иначе — вдаль
            class_3965 стена = who.method_37908().method_17742(new class_3959(глаза,
                    глаза.method_1019(куда.method_1021(КОМНАТА)),
                    class_3959.class_3960.field_23142, class_3959.class_242.field_1348,
                    who));
            точки.add(стена.method_17783() == class_239.class_240.field_1333
                    ? глаза.method_1019(куда.method_1021(ВДАЛЬ))
                    : стена.method_17784());
        }
        return точки;
    }

    /**
     * Sorts the placed blocks by bearing and samples ВЗГЛЯДОВ indexes spread evenly over the
     * sorted list, moving each to the nearest visible block. Duplicates are dropped, so fewer than
     * four points can come back, and none when nothing is visible.
     */
    private java.util.List<class_243> постройку(BoryaEntity who) {
        // блоков ещё нет — собирает их по зоне
        if (блоки.isEmpty() && who.событияДома().зона() != null
                && who.method_37908() instanceof class_3218 мир) {
            блоки = блоки(мир, who.событияДома().зона());
        }
        if (блоки.isEmpty()) return java.util.List.of();
        class_243 глаза = who.method_33571();
        Bearing круг = круг(who);
        java.util.List<class_2338> поКругу =
                new java.util.ArrayList<>(блоки);
        поКругу.sort(java.util.Comparator.comparingDouble(
                p -> круг.где(глаза, class_243.method_24953(p))));
        java.util.List<class_243> точки =
                new java.util.ArrayList<>();
        int n = поКругу.size();
        for (int i = 0; i < ВЗГЛЯДОВ; i++) {
            // равномерно по кругу блоков
            int k = n == 1 ? 0 : (int) Math.round(i * (n - 1) / (double) (ВЗГЛЯДОВ - 1));
            class_243 точка = видный(who, поКругу, k);
            if (точка != null && !точки.contains(точка)) {
                точки.add(точка);
            }
        }
        return точки;
    }

    // ближайший к k видный блок
    private static class_243 видный(BoryaEntity who,
                                    java.util.List<class_2338> поКругу, int k) {
        for (int шаг = 0; шаг <= ИСКАТЬ_ВИДНЫЙ; шаг++) {
            for (int i : new int[]{k + шаг, k - шаг}) {
                if (i < 0 || i >= поКругу.size()) continue;
                if (Sights.видноВКлетке(who, поКругу.get(i))) {
                    return class_243.method_24953(поКругу.get(i));
                }
            }
        }
        return null;
    }

    // внутри — отсчёт углов от тебя, снаружи — от центра постройки
    private Bearing круг(BoryaEntity who) {
        class_243 глаза = who.method_33571();
        Zones.Zone з = who.событияДома().зона();
        boolean внутри = вКомнате || блоки.isEmpty() || (з != null
                && HomeGuess.внутри(з, who.method_23317(), who.method_23321()));
        return new Bearing(угол(глаза, внутри
                ? player.method_19538()
                : центр(блоки)), внутри);
    }

    /**
     * опора is the reference angle in degrees; кругом moves negative results up by 360 so the sort
     * starts just after the reference and runs once around.
     */
    private record Bearing(double опора, boolean кругом) {
        // угол точки от опоры; кругом — в пределах 0..360
        double где(class_243 глаза, class_243 точка) {
            // The difference is wrapped first; for example опора 170 and a point at -170 give 20,
            // and a difference wrapped to -30 becomes 330 when кругом is set.
            double у = class_3532.method_15338(угол(глаза, точка) - опора);
            return кругом && у < 0 ? у + 360.0 : у;
        }
    }

    private record Glance(class_243 где, HomeEvents.Item вещь) {
    }

    /**
     * Resets both counters so the next glance starts turning from scratch; an index past the end
     * only records that the sweep is over.
     */
    private void смотретьНа(BoryaEntity who, int номер) {
        this.номер = номер;
        едет = 0;
        держит = -1;
        if (номер >= взгляды.size()) return;
        who.eyes().смотреть(взгляды.get(номер).где(), false);
    }

    /**
     * Each glance has two phases: держит stays -1 while the eyes turn, then counts up to ДЕРЖАТЬ
     * while holding. After the hold the item, if any, is marked inspected and the next glance
     * starts.
     */
    private void осматривает(BoryaEntity who) {
        if (готово == null) return;
        if (номер >= взгляды.size()) {
            // все взгляды сделаны
            осмотрелся = true;
            послеОсмотра(who);
            return;
        }
        if (держит < 0) {
            // взгляд доехал или едет слишком долго — держит его
            if (who.eyes().наЦели() || ++едет >= ДОВЕРНУТЬСЯ) держит = 0;
            return;
        }
        if (++держит < ДЕРЖАТЬ) return;
        Glance в = взгляды.get(номер);
        if (в.вещь() != null) готово.осмотрел(в.вещь());
        смотретьНа(who, номер + 1);
    }

    /**
     * Close by and visible comes first, then speaking from inside the house; only if both fail
     * does he release the eyes and walk to the player.
     */
    private void послеОсмотра(BoryaEntity who) {
        // ты рядом — сразу поворачивается и говорит
        if (рядом(who, 0)) {
            повернуться(who, false);
            return;
        }
        if (изДома(who)) {
            // ты в доме и тебя видно — говорит оттуда
            повернуться(who, true);
            return;
        }
        McFriend.LOGGER.info("Боря: осмотрелся — иду к тебе, ты в {} бл{}",
                String.format("%.1f", who.method_5739(player)),
                who.событияДома().тыВДоме(player) ? "" : ", не в доме");
        шаг = Step.К_ТЕБЕ;
        отпуститьГлаза(who);
        who.безЛопаты(false);
    }

    /**
     * Both distance and line of sight must hold; запас lets поворачивается allow extra distance
     * while he turns.
     */
    private boolean рядом(BoryaEntity who, double запас) {
        return who.method_5739(player) <= БЛИЗКО + запас && Sights.видно(who, player);
    }

    /**
     * The player is in the house either by HomeEvents or by standing on a room cell, and must also
     * be within ИЗ_СЕРЕДИНЫ and visible.
     */
    private boolean изДома(BoryaEntity who) {
        boolean вДоме = who.событияДома().тыВДоме(player)
                || комната.contains(player.method_24515());
        return вДоме
                && who.method_5739(player) <= ИЗ_СЕРЕДИНЫ
                && Sights.видно(who, player);
    }

    private void повернуться(BoryaEntity who, boolean изДома) {
        шаг = Step.ПОВОРОТ;
        this.изДома = изДома;
        глаза = true;
        едет = 0;
        держит = -1;
        who.eyes().смотреть(player);
    }

    private void поворачивается(BoryaEntity who) {
        // Repeats the same test that started the turn, with one extra block of slack for close
        // range, so a player drifting slightly does not cancel it.
        boolean на = изДома ? изДома(who) : рядом(who, БЛИЗКО_ЗАПАС);
        if (!на) {
            // ты отошёл — снова идёт к тебе
            шаг = Step.К_ТЕБЕ;
            отпуститьГлаза(who);
            who.безЛопаты(false);
            return;
        }
        // Re-aims every tick because the player can move while he turns.
        who.eyes().смотреть(player);
        if (держит < 0) {
            if (who.eyes().наЦели() || ++едет >= ДОВЕРНУТЬСЯ) держит = 0;
            return;
        }
        // Holds the look for ПОСЛЕ_ВЗГЛЯДА tick calls after the eyes arrive before speaking.
        if (++держит >= ПОСЛЕ_ВЗГЛЯДА) сказать(who);
    }

    private void сказать(BoryaEntity who) {
        McFriend.LOGGER.info("Боря: {} — {} бл, говорю",
                изДома ? "говорю из дома" : "дошёл до тебя",
                String.format("%.1f", who.method_5739(player)));
        сказано = who.событияДома().сказатьТебе(who, this);
        сказал = сказано != null;
        шаг = Step.ГОВОРИТ;
        // HomeEvents is told about the line only when one was returned; otherwise done() ends the
        // job on its next check.
        if (сказано != null) who.событияДома().говорит(сказано);
    }

    private void спугнули(BoryaEntity who) {
        // вытесняет страх, взрыв или враг — реплику откладывает
        Task кто = who.tasks().вытесняет();
        // Only these three displacing tasks postpone the remark; other reasons for ending leave it
        // as it is.
        if (!(кто instanceof Fear) && !(кто instanceof Boom) && !(кто instanceof Foe)) return;
        // уже отложено
        if (шаг == Step.ОТЛОЖИЛ) return;
        long сейчас = who.method_37908().method_8510();
        // Once speaking, the utterance itself is marked unsaid at this time instead of postponing
        // the waiting remark.
        if (шаг == Step.ГОВОРИТ) {
            if (сказано != null) {
                сказано.несказано(сейчас);
                McFriend.LOGGER.info("Боря: спугнули на полуслове («{}») — " +
                        "через минуту скажу то же", кто.name());
            }
            return;
        }
        if (who.событияДома().ждёт()) {
            who.событияДома().отложить(сейчас);
            McFriend.LOGGER.info("Боря: спугнули («{}») — скажу через минуту", кто.name());
        }
    }

    private void кТебе(BoryaEntity who) {
        // The eyes follow the player every tick of this step, so глаза is set for later release.
        Gaze.глазами(who, player);
        глаза = true;
        if (rest > 0) {
            rest--;
            return;
        }
        // Reaching the player ends the walk; the look-around is done here if it never happened at
        // the building.
        if (рядом(who, 0)) {
            // дошёл — остановился
            if (mine(who)) who.stop();
            who.hurry(false);
            walking = false;
            aim = null;
            if (осмотрелся) {
                повернуться(who, false);
            } else {
                осмотреться(who);
            }
            return;
        }
        // A walk that is no longer this task's falls through to aimAt, which starts a new one.
        if (walking && mine(who)) {
            onTheWay(who);
            return;
        }
        aimAt(who);
    }

    /**
     * Gives up after GIVE_UP tick calls; otherwise every 10 ticks re-aims when the player has
     * moved more than REAIM from aimedFrom, comparing squared distances, so more than 4 squared
     * blocks.
     */
    private void onTheWay(BoryaEntity who) {
        if (++walked > GIVE_UP) {
            McFriend.LOGGER.info("Боря: до тебя не дойти, пережду");
            pause(who);
            return;
        }
        if (who.field_6012 < nextCheck) return;
        nextCheck = who.field_6012 + CHECK;
        // ты ушёл дальше REAIM от того места, куда он целился
        if (aimedFrom != null
                && player.method_19538().method_1025(aimedFrom) > REAIM * REAIM) {
            aimAt(who);
        }
    }

    /**
     * Asks Spots for a standable cell near the player, first one from which the player can be
     * seen, then any. No cell, his own current cell or a refused path all lead to pause(), which
     * waits REST before the next try.
     */
    private void aimAt(BoryaEntity who) {
        class_1657 ты = player;
        Spots.Columns колонны = Spots.of(who.method_37908());
        // сначала место, откуда тебя видно
        class_2338 spot = Spots.near(who.method_37908(), колонны, ты.method_24515(),
                INNER, OUTER, DOWN, UP, who.method_24515(), who.method_17682(),
                место -> Sights.видноОттуда(who, место, ты));
        // нет такого — любое рядом с тобой
        if (spot == null) {
            spot = Spots.near(who.method_37908(), колонны, ты.method_24515(),
                    INNER, OUTER, DOWN, UP, who.method_24515(), who.method_17682());
        }
        if (spot == null || spot.equals(who.method_24515())) {
            pause(who);
            return;
        }
        who.hurry(true);
        who.вплавь(true);
        if (!who.sendTo(spot)) {
            pause(who);
            return;
        }
        aim = spot;
        aimedFrom = ты.method_19538();
        trip = who.trip();
        walking = true;
        walked = 0;
        // Delays the first re-aim check by 10 ticks after setting out.
        nextCheck = who.field_6012 + CHECK;
    }

    /**
     * Also clears the trip, so mine() is false until a new walk starts.
     */
    private void pause(BoryaEntity who) {
        if (mine(who)) who.stop();
        who.hurry(false);
        walking = false;
        aim = null;
        aimedFrom = null;
        trip = -1;
        rest = REST;
    }

    // идёт ли он ещё тем ходом, что задал этот Tell
    private boolean mine(BoryaEntity who) {
        return trip >= 0 && who.trip() == trip;
    }

    /**
     * The flag makes release happen once and only when this task took the eyes.
     */
    private void отпуститьГлаза(BoryaEntity who) {
        if (глаза) {
            who.eyes().отпустить();
            глаза = false;
        }
    }

    // угол по горизонтали, в градусах
    private static double угол(class_243 от, class_243 до) {
        return Math.toDegrees(Math.atan2(до.field_1350 - от.field_1350, до.field_1352 - от.field_1352));
    }

    /**
     * Mean of block centres; the list must not be empty, which callers check through
     * блоки.isEmpty() except where вКомнате already makes the centre unused.
     */
    private static class_243 центр(java.util.List<class_2338> блоки) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (class_2338 p : блоки) {
            x += p.method_10263() + 0.5;
            y += p.method_10264() + 0.5;
            z += p.method_10260() + 0.5;
        }
        return new class_243(x / блоки.size(), y / блоки.size(), z / блоки.size());
    }

    // ищет ближайшего живого игрока не чаще раза в 10 тиков
    private void look(BoryaEntity who) {
        // A missing player is searched for on every call; a found one is kept for 10 ticks.
        if (who.field_6012 < nextLook && player != null) return;
        nextLook = who.field_6012 + 10;
        // Searches within 64 blocks for the nearest player that passes field_6155 and is alive;
        // null when none does.
        player = who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), 64.0, t -> class_1301.field_6155.test(t) && t.method_5805());
    }
}
