/*
 * Drives an entity's idle looking-around, one step per tick. tick counts down, in order, a wall
 * turn, how long the head keeps its sideways offset, a pause, and the time left on the current
 * look point. When all of these are spent, выбрать chooses the next look: a glance over the
 * shoulder, a nearby sign, a far point or the ground ahead. Signs come from Sights and are cached;
 * per-cell cooldowns and per-kind last-seen ticks shape their weights. Every look goes through
 * туда, and tick later compares the stored point with eyes().точка() to notice when something else
 * took over the gaze.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;

// Осмотреться: три намерения.
//  • ГЛЯНУЛ — повернул голову на пункт и вернулся, всё на этом;
//  • ПОГЛЯДЕЛ — повернулся на пункт, постоял, посмотрел и только потом вернулся;
//  • СКАНИРОВАЛ — пошёл глазами: повернул голову на один пункт, затем на следующий, ещё на следующий, и только в самом конце досмотрел.
// Между ними решает жребий по тому, что вокруг и что помнит; длительности случайны.
final class Survey {

    // ────────────── настройка ──────────────

    // где искать приметы: радиус и высота
    static final int РАДИУС = 12;
    static final int ВЫСОТА = 6;

    // как часто заново искать приметы, и не чаще какого срока смотреть на одну и ту же
    static final int ПЕРЕСМОТР = 40;
    /**
     * Both counts are in ticks of field_6012. A cell looked at is put into видел with an expiry of
     * now + 600, so it drops out of both candidate lists for that long.
     */
    static final int НЕ_ЧАЩЕ = 600;

    // промежуток между взглядами
    static final int ПАУЗА_ОТ = 4;
    static final int ПАУЗА_ДО = 10;

    // ГЛЯНУЛ: под ноги
    static final int ПОД_НОГИ_ОТ = 25;
    static final int ПОД_НОГИ_ДО = 50;
    // ...или на примету
    static final int ПРИМЕТНОЕ_ОТ = 25;
    /**
     * Only the upper bound is read, in наПриметное's default case, paired with ПОД_НОГИ_ОТ, which
     * gives длина(25, 70) there.
     */
    static final int ПРИМЕТНОЕ_ДО = 70;

    // ПОГЛЯДЕЛ: постоял и посмотрел вдаль
    static final int ВДАЛЬ_ОТ = 50;
    static final int ВДАЛЬ_ДО = 100;

    // через плечо
    static final int ПЛЕЧО_ОТ = 20;
    static final int ПЛЕЧО_ДО = 35;

    // доля взглядов, что тянутся вдвое дольше
    static final float ДОЛГИЙ = 0.08F;

    // СКАНИРОВАЛ: сколько точек и сколько тактов на каждую
    static final int СКАН_ТОЧЕК_ОТ = 3;
    static final int СКАН_ТОЧЕК_ДО = 5;
    static final int СКАН_ОТ = 8;
    /**
     * СКАН_ДО is also used as the per-point worst case when estimating a scan's total length for
     * squinting: the first point's draw + (points − 1) × 14.
     */
    static final int СКАН_ДО = 14;

    // шаг скана вбок, в градусах
    static final float СКАН_ШАГ_ОТ = 6.0F;
    /**
     * The sign of the step is flipped on a coin toss, so a scan sweeps either way.
     */
    static final float СКАН_ШАГ_ДО = 9.0F;

    // как часто вдаль смотрит сканом, а не одной точкой
    static final float СКАН = 0.35F;

    // как часто, глядя вдаль, щурится
    static final float ЩУРИТСЯ = 0.3F;

    // на каком просторе вообще можно пойти глядеть вдаль...
    static final double ОТКРЫТО = 12.0;
    // ...и как далеко лежит точка, на которую смотрит
    static final double ДАЛЬ = 32.0;
    // под ногами — от ближе до дальше
    static final double ПОД_НОГИ_БЛИЖЕ = 2.0;
    /**
     * ПОД_НОГИ_БЛИЖЕ also serves as the minimum openness for a heading in подНоги, черезПлечо,
     * новаяСторона and отСтены; a side measuring under 2 counts as blocked.
     */
    static final double ПОД_НОГИ_ДАЛЬШЕ = 4.0;

    // размах головы: узкий или широкий, и доля узкого
    static final float ГЛАЗАМИ = 20.0F;
    static final float ШИРЕ = 55.0F;
    /**
     * вбок draws the narrow ±20° span with probability 0.8 and the wide ±55° span otherwise.
     */
    static final float РЯДОМ_ДОЛЯ = 0.8F;

    // сколько держит голову повёрнутой в одну сторону
    static final int ДЕРЖИТ_ОТ = 40;
    static final int ДЕРЖИТ_ДО = 100;
    // насколько вбок поворачивает
    static final float ВБОК_ОТ = 20.0F;
    static final float ВБОК_ДО = 60.0F;
    // новая сторона должна отличаться от прежней хотя бы на столько
    static final float ИНОЕ = 15.0F;
    // наклон головы вверх или вниз
    static final float НАКЛОН_ОТ = 5.0F;
    static final float НАКЛОН_ДО = 20.0F;
    // доли взглядов выше и ниже
    static final float ВЫШЕ = 0.30F;
    /**
     * One draw r picks the tilt: r < 0.30 gives a negative held tilt, 0.30 ≤ r < 0.60 a positive
     * one, and the remaining 0.40 keeps the head level.
     */
    static final float НИЖЕ = 0.30F;

    // поворот на новую сторону
    static final int ПОВОРОТ_ОТ = 20;
    static final int ПОВОРОТ_ДО = 35;

    // РАЗВОРОТ ОТ СТЕНЫ: что считать стеной и сколько сторон перебирать
    static final double СТЕНА = 2.0;
    /**
     * Sixteen headings are 22.5° apart; index 0 is the body's own facing.
     */
    static final int СТОРОН = 16;

    // голова догнала точку, если отстаёт не больше чем на столько градусов
    static final float ДОГНАЛО = 10.0F;

    // сколько тактов самое большее отворачивается от стены
    static final int ОТ_СТЕНЫ_ДО = 60;
    // ── тайминг ──────────────────────────────────────────────────────────────
    // как часто оглядывается через плечо (ночью вдвое чаще)
    static final int ОГЛЯНУТЬСЯ_ОТ = 400;
    /**
     * At night когдаОглянуться halves the draw, giving 200..400 ticks.
     */
    static final int ОГЛЯНУТЬСЯ_ДО = 800;

    // ВЕС В ЛОТЕРЕЕ: примета, вдаль, под ноги
    static final int ВЕС_ПРИМЕТНОГО = 5;
    static final int ВЕС_ВДАЛЬ = 3;
    /**
     * Example: a sign straight ahead, with its kind unseen for over 900 ticks, weighs 5 × 1.0 ×
     * 1.5 = 7.5. The lottery then spans 12.5, and вдаль gets 3 of it. With no sign, far and ground
     * split 3:2.
     */
    static final int ВЕС_ПОД_НОГИ = 2;
    // сколько примет проверить на видимость, прежде чем бросить
    static final int ПРИМЕРИТЬ = 6;

    // через сколько тактов вид примет снова считается новым, и насколько это его тянет
    static final int ДАВНО = 900;
    static final double НОВОЕ_ВЕЩИ = 2.0;
    /**
     * НОВОЕ_ВЕЩИ multiplies a single sign's weight inside приметное, and НОВОЕ_ВИДА multiplies the
     * sign share of the lottery in выбрать; both apply only when давно is true.
     */
    static final double НОВОЕ_ВИДА = 1.5;

    // ── ПАМЯТЬ И ТЕКУЩЕЕ ДЕЛО ─────────────────────────────────────────────────────────────
    private net.minecraft.class_243 точка;
    /**
     * Ticks left on the current look; tick only counts it down while точка is set.
     */
    private int left;
    /**
     * Label of the current look, reported by что().
     */
    private String что = "";
    /**
     * Set only by прищуриться, so that досмотрел or забыть later call погасить(3) exactly once.
     */
    private boolean щурится;
    /** Уже запланированные следующие точки скана. */
    private final java.util.List<net.minecraft.class_243> скан = new java.util.ArrayList<>();

    /**
     * Idle ticks before the next look may be chosen.
     */
    private int пауза;
    /**
     * Absolute tick of the next over-shoulder glance; 0 means not yet scheduled.
     */
    private int оглянуться;
    // до какого такта на примету в этой клетке не смотреть
    private final java.util.Map<Long, Integer> видел = new java.util.HashMap<>();
    // когда последний раз видел примету каждого вида
    private final java.util.Map<Sights.Sign, Integer> видПоследний = new java.util.HashMap<>();

    // куда и до какого такта держит голову
    private float держитВбок;
    private float держитНаклон;
    /**
     * Absolute tick until which держитВбок and держитНаклон stay as they are.
     */
    private int держитДо;

    // сейчас оглядывается через плечо
    private boolean оглядывается;

    /**
     * Cleared by сброс, so the first tick afterwards zeroes держитДо and forces a fresh side right
     * away.
     */
    private boolean начал;

    // отворачивается от стены, и с какого такта
    private boolean отворачивается;
    /**
     * Start tick, used to cap the wait in отвернулся at ОТ_СТЕНЫ_ДО.
     */
    private int отворачиваетсяС;

    // найденные вокруг приметы, и когда и где искать их снова
    private java.util.List<Sights.SignAt> приметы = java.util.List.of();
    private int искатьСнова;
    /**
     * Position of the last scan; moving more than 2 from it triggers a new scan.
     */
    private net.minecraft.class_2338 искалГде;

    /**
     * The order matters: a hijacked gaze is dropped first, a pending wall turn blocks everything
     * else, and a side change can preempt the pause and the current look.
     */
    void tick(BoryaEntity self) {
        // взгляд увело что-то другое — своё забыть
        if (точка != null && self.eyes().точка() != точка) {забыть(self);}

        if (!начал) {
            начал = true;
            // Zero is always ≤ field_6012, so the side-change check below fires on this same tick.
            держитДо = 0;
        }

        // ждёт, пока голова отвернётся от стены
        if (отворачивается) {
            // Until the head has turned or the 60-tick cap passes, the task returns early,
            // skipping even осматриваться.
            if (!отвернулся(self)) {return;}
            отворачивается = false;
            // The turn is done: keep the new facing for 40..100 ticks, clear the look, and rest
            // before choosing.
            держитДо = self.field_6012 + between(self, ДЕРЖИТ_ОТ, ДЕРЖИТ_ДО);
            досмотрел(self);
            пауза = between(self, ПАУЗА_ОТ, ПАУЗА_ДО);
        }

        self.осматриваться();

        // пора сменить сторону
        if (self.field_6012 >= держитДо && !оглядывается) {
            // Facing a wall takes priority over picking a side; отСтены starts the turn and sets
            // отворачивается.
            if (отСтены(self)) {return;}
            // A tired entity does not turn to a new side; it only extends the hold and goes on
            // below.
            if (!Tiredness.устал(self)) {новаяСторона(self); return;}
            держитДо = self.field_6012 + between(self, ДЕРЖИТ_ОТ, ДЕРЖИТ_ДО);
        }

        if (пауза > 0) {
            пауза--;
            return;
        }

        if (точка != null && left > 0) {
            // Returns every tick while time remains; on the tick the count reaches 0, it advances
            // the scan or finishes.
            if (--left > 0) {return;}
            // следующая точка скана
            if (!скан.isEmpty()) {
                // Each queued scan point gets its own 8..14-tick draw, and точка is replaced with
                // it.
                туда(self, скан.remove(0), between(self, СКАН_ОТ, СКАН_ДО), что, true);
                return;
            }

            // точка stays set with left = 0, so the hijack check keeps running, while что()
            // already returns an empty string.
            досмотрел(self);
            пауза = between(self, ПАУЗА_ОТ, ПАУЗА_ДО);
            return;
        }

        выбрать(self);
    }

    /**
     * Releases the eyes only when they still hold this task's point, then clears state; пауза 0
     * and начал false make the next tick start fresh.
     */
    void сброс(BoryaEntity self) {
        if (точка != null) {
            кончить(self);
        }

        пауза = 0;
        начал = false;
        отворачивается = false;
        оглядывается = false;
    }

    String что() {
        return точка != null && left > 0 ? что : "";
    }

    /**
     * Tired means ground only. Otherwise the over-shoulder timer is checked before the three-way
     * lottery.
     */
    private void выбрать(BoryaEntity self) {
        // уставший только глядит под ноги
        if (Tiredness.устал(self)) {подНоги(self); return;}

        boolean ночь = self.method_37908().method_23886();

        // The first call only schedules the glance, so a glance never happens on the very first
        // choice.
        if (оглянуться == 0) {оглянуться = self.field_6012 + когдаОглянуться(self, ночь);}
        if (self.field_6012 >= оглянуться) {
            оглянуться = self.field_6012 + когдаОглянуться(self, ночь);
            черезПлечо(self);
            return;
        }

        // жребий: примета, вдаль или под ноги
        Sights.SignAt вещь = приметное(self, ночь);
        // заметно maps the view factor to 1.0, 0.4 or 0.1. Example: a side sign of a fresh kind
        // weighs 5 × 0.4 × 1.5 = 3.0, and the draw lies in [0, 8).
        double весПримет = вещь == null ? 0
                           : ВЕС_ПРИМЕТНОГО * заметно(self, вещь.где()) * (давно(self, вещь.вид()) ? НОВОЕ_ВИДА : 1);
        double жребий = self.method_59922().method_43058()
                        * (весПримет + ВЕС_ВДАЛЬ + ВЕС_ПОД_НОГИ);

        if (жребий < весПримет) { наПриметное(self, вещь); return; }
        жребий -= весПримет;

        // If the entity is on alert, or вдаль finds no open side in four tries, the far share
        // falls through to the ground.
        if (жребий < ВЕС_ВДАЛЬ && !self.враги().настороже() && вдаль(self)) { return; }

        подНоги(self);
    }

    // Глянуть на землю в паре шагов впереди, туда, где открыто.
    private void подНоги(BoryaEntity self) {
        // Current head heading as a fallback when none of the four tries is open for at least 2
        // blocks.
        float поворот = опора(self);
        for (int попытка = 0; попытка < 4; попытка++) {
            float можно = опора(self) + вбок(self);
            if (открыто(self, можно) >= ПОД_НОГИ_БЛИЖЕ) { поворот = можно; break; }
        }
        // Uniform distance of 2..4 blocks ahead.
        double даль = ПОД_НОГИ_БЛИЖЕ + self.method_59922().method_43058()
                                       * (ПОД_НОГИ_ДАЛЬШЕ - ПОД_НОГИ_БЛИЖЕ);
        double угол = Math.toRadians(поворот);
        // The offset uses −sin and cos of the yaw, the same convention наВиду inverts with atan2 −
        // 90°; y + 0.1 lifts the point just above the position.
        net.minecraft.class_243 куда = self.method_19538().method_1031(
                -Math.sin(угол) * даль, 0.1, Math.cos(угол) * даль);
        туда(self, куда, длина(self, ПОД_НОГИ_ОТ, ПОД_НОГИ_ДО), "под ноги", true);
    }

    // Посмотреть вдаль — одной точкой или сканом; false, если открытой стороны не нашлось.
    private boolean вдаль(BoryaEntity self) {
        for (int попытка = 0; попытка < 4; попытка++) {
            float поворот = опора(self) + вбок(self);
            // The look sits at the held tilt, raised by up to 4° in the negative direction.
            float наклон = держитНаклон - self.method_59922().method_43057() * 4.0F;
            net.minecraft.class_243 сторона = net.minecraft.class_243.method_1030(наклон, поворот);
            if (!Sights.открыто(self, сторона, ОТКРЫТО)) {continue;}

            int всего;
            if (self.method_59922().method_43057() < СКАН) {
                int точек = between(self, СКАН_ТОЧЕК_ОТ, СКАН_ТОЧЕК_ДО);
                float шаг = СКАН_ШАГ_ОТ
                            + self.method_59922().method_43057()
                              * (СКАН_ШАГ_ДО - СКАН_ШАГ_ОТ);
                if (self.method_59922().method_43056()) {шаг = -шаг;}
                // Centres the sweep on the chosen heading. Example: 5 points with step 8 give
                // offsets −16, −8, 0, 8, 16.
                float начало = поворот - шаг * (точек - 1) / 2.0F;
                скан.clear();
                // Index 0 is aimed at right away below; only points 1..n−1 are queued.
                for (int i = 1; i < точек; i++) {
                    скан.add(вдаль(self, наклон, начало + шаг * i));
                }
                int первая = between(self, СКАН_ОТ, СКАН_ДО);
                туда(self, вдаль(self, наклон, начало), первая, "вдаль", true);
                // Upper estimate of the scan's duration, used as the squint length.
                всего = первая + (точек - 1) * СКАН_ДО;
            } else {
                всего = длина(self, ВДАЛЬ_ОТ, ВДАЛЬ_ДО);
                // A single far point, 32 blocks along the checked direction from method_33571().
                туда(self, self.method_33571().method_1019(
                        сторона.method_1021(ДАЛЬ)), всего, "вдаль", true);
            }
            if (self.method_59922().method_43057() < ЩУРИТСЯ) {прищуриться(self, всего);}
            return true;
        }
        return false;
    }

    private net.minecraft.class_243 вдаль(BoryaEntity self, float наклон, float поворот) {
        return self.method_33571().method_1019(
                net.minecraft.class_243.method_1030(наклон, поворот).method_1021(ДАЛЬ));
    }

    private void черезПлечо(BoryaEntity self) {
        Sights.SignAt сзади = сзади(self);
        if (сзади != null) {
            // Ten ticks more than a side turn, since the whole head swings round.
            int сколько = between(self, ПОВОРОТ_ОТ, ПОВОРОТ_ДО) + 10;
            // Same bookkeeping as наПриметное, so this sign is skipped for 600 ticks and its kind
            // counts as recently seen.
            видел.put(сзади.где().method_10063(), self.field_6012 + НЕ_ЧАЩЕ);
            видПоследний.put(сзади.вид(), self.field_6012);
            туда(self, net.minecraft.class_243.method_24953(сзади.где()), сколько,
                    "через плечо " + сзади.вид().словами, false);
            оглядывается = true;
            if (сзади.вид() == Sights.Sign.ВОДА) {прищуриться(self, сколько);}
            return;
        }
        // примет сзади нет — просто оглянуться туда, где открыто
        for (int попытка = 0; попытка < 4; попытка++) {
            // Body yaw + 180°, jittered by ±40°, aims behind.
            float поворот = self.field_6283
                            + 180.0F + (self.method_59922().method_43057() * 2.0F - 1.0F) * 40.0F;
            if (открыто(self, поворот) < ПОД_НОГИ_БЛИЖЕ) {continue;}
            net.minecraft.class_243 куда = self.method_33571().method_1019(
                    net.minecraft.class_243.method_1030(0, поворот).method_1021(8.0D));
            туда(self, куда, between(self, ПОВОРОТ_ОТ, ПОВОРОТ_ДО), "через плечо", false);
            оглядывается = true;
            return;
        }
        // Nothing behind is open, so fall back to the ground.
        подНоги(self);
    }

    // Видимая примета, что лежит вне взгляда.
    private Sights.SignAt сзади(BoryaEntity self) {
        искать(self);

        var можно = new java.util.ArrayList<Sights.SignAt>();
        for (Sights.SignAt вещь : приметы) {
            Integer до = видел.get(вещь.где().method_10063());
            if (до != null && до > self.field_6012) {continue;}
            // Only the 0.1 band of наВиду passes, i.e. cells more than 70° off the head's heading.
            if (наВиду(self, вещь.где()) > 0.15) {continue;}
            if (вещь.вид() == Sights.Sign.ЛИСТВА) {continue;}
            можно.add(вещь);
        }

        // Uniform picks without repeats; up to six candidates get the visibility test.
        for (int попытка = 0; попытка < ПРИМЕРИТЬ && !можно.isEmpty(); попытка++) {
            Sights.SignAt вещь = можно.remove(
                    self.method_59922().method_43048(можно.size()));
            if (Sights.видноКлетку(self, вещь.где())) {return вещь;}
        }
        return null;
    }

    private void наПриметное(BoryaEntity self, Sights.SignAt вещь) {
        net.minecraft.class_2338 где = вещь.где();
        net.minecraft.class_243 куда;
        int сколько;
        switch (вещь.вид()) {
            // Water is aimed 0.9 above the cell's base and foliage at its base; both look for half
            // the far range, 25..50 ticks.
            case ВОДА -> { куда = new net.minecraft.class_243(где.method_10263() + 0.5,
                    где.method_10264() + 0.9, где.method_10260() + 0.5);
                           сколько = длина(self, ВДАЛЬ_ОТ / 2, ВДАЛЬ_ДО / 2); }
            case ЛИСТВА -> { куда = new net.minecraft.class_243(где.method_10263() + 0.5,
                    где.method_10264(), где.method_10260() + 0.5);
                             сколько = длина(self, ВДАЛЬ_ОТ / 2, ВДАЛЬ_ДО / 2); }
            default -> { куда = net.minecraft.class_243.method_24953(где);
                         сколько = длина(self, ПОД_НОГИ_ОТ, ПРИМЕТНОЕ_ДО); }
        }

        видел.put(где.method_10063(), self.field_6012 + НЕ_ЧАЩЕ);
        видПоследний.put(вещь.вид(), self.field_6012);
        туда(self, куда, сколько, вещь.вид().словами, true);
        if (вещь.вид() == Sights.Sign.ВОДА) {прищуриться(self, сколько);}
    }

    // Примета по жребию, взвешенному видом, далью, тем, как она на виду, и давностью.
    private Sights.SignAt приметное(BoryaEntity self, boolean ночь) {
        искать(self);

        var можно = new java.util.ArrayList<Sights.SignAt>();
        var веса = new java.util.ArrayList<Double>();
        double глазаВысота = self.method_23320();
        for (Sights.SignAt вещь : приметы) {
            Integer до = видел.get(вещь.где().method_10063());
            if (до != null && до > self.field_6012) {continue;}
            // листва — только та, что выше глаз
            if (вещь.вид() == Sights.Sign.ЛИСТВА && вещь.где().method_10264() < глазаВысота + 1.0) {continue;}
            // вода — только открытая сверху
            if (вещь.вид() == Sights.Sign.ВОДА && !self.method_37908().method_8316(
                    вещь.где().method_10084()).method_15769()) {continue;}
            double даль = Math.sqrt(вещь.где().method_19770(self.method_33571()));
            можно.add(вещь);
            // Example: ore (3) 6 blocks away, straight ahead (3), of a fresh kind (2): 3 / (1 + 1)
            // × 3 × 2 = 9.
            веса.add(вес(вещь.вид(), ночь) / (1.0 + даль / 6.0)
                     * наВиду(self, вещь.где())
                     * (давно(self, вещь.вид()) ? НОВОЕ_ВЕЩИ : 1));
        }

        for (int попытка = 0; попытка < ПРИМЕРИТЬ && !можно.isEmpty(); попытка++) {
            // Both lists are shrunk at the same index so that weights stay aligned with
            // candidates.
            int i = наугад(self, веса);
            Sights.SignAt вещь = можно.remove(i);
            веса.remove(i);
            if (Sights.видноКлетку(self, вещь.где())) {return вещь;}
        }
        return null;
    }

    // Насколько клетка на виду: прямо по взгляду, сбоку или позади.
    private double наВиду(BoryaEntity self, net.minecraft.class_2338 где) {
        double dx = где.method_10263() + 0.5 - self.method_23317();
        double dz = где.method_10260() + 0.5 - self.method_23321();
        float туда = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float угол = Math.abs(
                net.minecraft.class_3532.method_15393(туда - опора(self)));
        if (угол <= 25.0F) {return 3.0;}
        if (угол <= 70.0F) {return 0.6;}
        return 0.1;
    }

    // Давно ли не видел примету этого вида.
    private boolean давно(BoryaEntity self, Sights.Sign вид) {
        Integer когда = видПоследний.get(вид);
        return когда == null || self.field_6012 - когда > ДАВНО;
    }

    /**
     * Compares against ВЕС_ВДАЛЬ (3), which equals наВиду's top band, so the result is 1.0 ahead,
     * 0.4 to the side and 0.1 behind.
     */
    private double заметно(BoryaEntity self, net.minecraft.class_2338 где) {
        double наВиду = наВиду(self, где);
        return наВиду >= ВЕС_ВДАЛЬ ? 1.0 : наВиду >= 0.6 ? 0.4 : 0.1;
    }

    // Вес вида приметы; свет ночью весит больше.
    private double вес(Sights.Sign вид, boolean ночь) {
        return switch (вид) {
            case ЛИСТВА, ВОДА, ВЕЩЬ -> 1.0;
            case РУДА -> 3.0;
            case СВЕТ -> ночь ? 4.0 : 2.0;
            case ЦВЕТОК -> 2.0;
        };
    }

    // Искать приметы заново, если прошло время или отошёл.
    private void искать(BoryaEntity self) {
        net.minecraft.class_2338 здесь = self.method_24515();
        if (self.field_6012 >= искатьСнова || искалГде == null
            || здесь.method_19455(искалГде) > 2) {
            приметы = Sights.приметное(self.method_37908(), self, РАДИУС, ВЫСОТА, self.method_59922());
            искатьСнова = self.field_6012 + ПЕРЕСМОТР;
            искалГде = здесь;

            видел.values().removeIf(до -> до <= self.field_6012);
        }
    }

    // Смотреть на точку столько-то тактов: глазами или всей головой.
    private void туда(BoryaEntity self, net.minecraft.class_243 куда, int тиков,
                       String что, boolean глазами) {
        this.точка = куда;
        // At least 1 tick, so tick's left > 0 branch runs and the look ends cleanly.
        this.left = Math.max(1, тиков);
        this.что = что;
        if (глазами) {self.eyes().глянуть(куда);}
        else {self.eyes().смотреть(куда, false);}
    }

    private void прищуриться(BoryaEntity self, int тиков) {
        // The length is passed in seconds: ticks / 20.
        self.eyes().мимоходом(3, тиков / 20.0F);
        щурится = true;
    }

    /**
     * Ends a look but keeps точка and отворачивается, unlike забыть, which drops точка and leaves
     * left as it was.
     */
    private void досмотрел(BoryaEntity self) {
        if (щурится) {self.eyes().погасить(3);}
        щурится = false;
        оглядывается = false;
        скан.clear();
        left = 0;
        что = "";
    }

    private void кончить(BoryaEntity self) {
        // Releases the eyes only if they still hold this task's point.
        if (self.eyes().точка() == точка) {self.eyes().отпустить();}
        забыть(self);
    }

    private void забыть(BoryaEntity self) {
        if (щурится) {self.eyes().погасить(3);}
        щурится = false;
        оглядывается = false;
        отворачивается = false;
        точка = null;
        скан.clear();
        что = "";
    }

    // Куда сейчас повёрнута голова относительно тела.
    private float опора(BoryaEntity self) {
        return self.field_6283 + держитВбок;
    }

    // Повернуть голову на новую сторону: другую, чем прежде, и открытую, а нет — самую открытую.
    private void новаяСторона(BoryaEntity self) {
        float        вбок      = Float.NaN;
        float        рядом     = Float.NaN;
        float        дальшеВбок = держитВбок;
        double       дальше    = -1;
        for (int попытка = 0; попытка < 8; попытка++) {
            float угол = ВБОК_ОТ + self.method_59922().method_43057() * (ВБОК_ДО - ВБОК_ОТ);
            float можно = self.method_59922().method_43056() ? угол : -угол;
            double даль = открыто(self, self.field_6283 + можно);
            if (даль >= ПОД_НОГИ_БЛИЖЕ) {
                if (Math.abs(можно - держитВбок) >= ИНОЕ) { вбок = можно; break; }
                if (Float.isNaN(рядом)) {рядом = можно;}
            }
            if (даль > дальше) {дальше = даль; дальшеВбок = можно;}
        }
        if (Float.isNaN(вбок)) {вбок = Float.isNaN(рядом) ? дальшеВбок : рядом;}

        float r = self.method_59922().method_43057();
        float наклон = НАКЛОН_ОТ + self.method_59922().method_43057() * (НАКЛОН_ДО - НАКЛОН_ОТ);
        держитВбок = вбок;
        держитНаклон = r < ВЫШЕ ? -наклон : r < ВЫШЕ + НИЖЕ ? наклон : 0.0F;
        держитДо = self.field_6012 + between(self, ДЕРЖИТ_ОТ, ДЕРЖИТ_ДО);

        досмотрел(self);
        // No pause, so the turn begins at once.
        пауза = 0;

        net.minecraft.class_243 куда = self.method_33571().method_1019(
                net.minecraft.class_243.method_1030(держитНаклон, опора(self))
                        .method_1021(8.0D));
        туда(self, куда, between(self, ПОВОРОТ_ОТ, ПОВОРОТ_ДО), "по сторонам", false);
    }

    // Насколько открыто в сторону поворота.
    private double открыто(BoryaEntity self, float поворот) {
        return Sights.открытоНа(self, net.minecraft.class_243.method_1030(0.0F, поворот), ОТКРЫТО);
    }

    // Стоит лицом к стене — развернуться к ближайшей из самых открытых сторон.
    private boolean отСтены(BoryaEntity self) {
        if (открыто(self, self.field_6283) >= ПОД_НОГИ_БЛИЖЕ) {return false;}

        double[] даль = new double[СТОРОН];
        double дальше = 0;
        // Index 0 is skipped, since the front is already known to be blocked.
        for (int i = 1; i < СТОРОН; i++) {
            даль[i] = открыто(self, self.field_6283 + 360.0F * i / СТОРОН);
            дальше  = Math.max(дальше, даль[i]);
        }
        // открыто нигде — некуда поворачиваться
        if (дальше < ПОД_НОГИ_БЛИЖЕ) {return false;}

        int лучше = -1;
        for (int i = 1; i < СТОРОН; i++) {
            // Among sides within 0.5 of the best, it prefers the fewest steps from the front; i =
            // 3 and i = 13 both count 3, and the strict < keeps the first, 3.
            if (даль[i] < дальше - 0.5) {continue;}
            if (лучше < 0
                || Math.min(i, СТОРОН - i) < Math.min(лучше, СТОРОН - лучше)) {лучше = i;}
        }
        float поворот = self.field_6283 + 360.0F * лучше / СТОРОН;

        net.minecraft.class_243 куда = self.method_33571().method_1019(
                net.minecraft.class_243.method_1030(0, поворот).method_1021(8.0D));
        держитВбок   = 0;
        держитНаклон = 0;
        отворачивается   = true;
        отворачиваетсяС = self.field_6012;
        туда(self, куда, ОТ_СТЕНЫ_ДО, "отворачивается от стены", false);
        McFriend.LOGGER.info(
                "Боря: встал лицом к стене ({} бл) — поворачиваюсь на {}°, там открыто на {} бл",
                String.format(Locale.ROOT, "%.1f", открыто(self, self.field_6283)),
                Math.round(net.minecraft.class_3532.method_15393(360.0F * лучше / СТОРОН)),
                String.format(Locale.ROOT, "%.0f", даль[лучше]));
        return true;
    }

    // Отвернулся ли уже от стены; после срока считается отвернувшимся.
    private boolean отвернулся(BoryaEntity self) {
        // The turn counts as done when there is no point, when 60 ticks have passed, or when the
        // gaze is within 10° of the point and the head within 10° of the body.
        if (точка == null || self.field_6012 - отворачиваетсяС >= ОТ_СТЕНЫ_ДО) {return true;}
        return Gaze.вбокДо(self, точка) <= ДОГНАЛО
               && Math.abs(net.minecraft.class_3532.method_15393(
                self.method_5791() - self.field_6283))
                  <= 10.0F;
    }

    // Случайное отклонение вбок: чаще узкое, иногда широкое.
    private float вбок(BoryaEntity self) {
        float размах = self.method_59922().method_43057() < РЯДОМ_ДОЛЯ ? ГЛАЗАМИ : ШИРЕ;
        return (self.method_59922().method_43057() * 2.0F - 1.0F) * размах;
    }

    // Длительность взгляда: чаще ближе к нижней границе, изредка вдвое дольше.
    private int длина(BoryaEntity self, int от, int до) {
        // r² skews toward the lower bound. Example: 50..100 with r = 0.5 gives 50 + round(12.5) =
        // 63.
        double r = self.method_59922().method_43058();
        int сколько = от + (int) Math.round((до - от) * r * r);
        return self.method_59922().method_43057() < ДОЛГИЙ ? сколько * 2 : сколько;
    }

    private int когдаОглянуться(BoryaEntity self, boolean ночь) {
        int сколько = between(self, ОГЛЯНУТЬСЯ_ОТ, ОГЛЯНУТЬСЯ_ДО);
        return ночь ? сколько / 2 : сколько;
    }

    // Случайный индекс по весам.
    private int наугад(BoryaEntity self, java.util.List<Double> веса) {
        // If every weight is 0, r stays 0, never drops below 0, and the last index is returned.
        double всего = 0;
        for (double в : веса) {всего += в;}
        double r = self.method_59922().method_43058() * всего;
        for (int i = 0; i < веса.size(); i++) {
            r -= веса.get(i);
            if (r < 0) {return i;}
        }
        return веса.size() - 1;
    }

    private int between(BoryaEntity self, int least, int most) {
        // Draws over most − least + 1 values; e.g. (4, 10) draws over 7.
        return least + self.method_59922().method_43048(most - least + 1);
    }
}
