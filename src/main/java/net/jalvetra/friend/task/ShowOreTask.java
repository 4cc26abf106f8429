/*
 * Runs one underground ore showing. begin takes the pending hint from подЗемлёй, crouches, looks
 * at the hint point and says the hint's remark, and tick then watches how ты moves. If ты keeps
 * walking, the showing ends. If ты stands still long enough, the entity walks to a standable cell
 * beside the ore and switches its gaze between ты and the ore. кончил, trip, кРуде and договорилВ
 * are shared by tick, done and end, and begin resets them so each run starts clean.
 */
package net.jalvetra.friend.task;

import java.util.Set;
import java.util.stream.Collectors;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/** Показывает тебе найденную под землёй руду. */
public final class ShowOreTask implements Task {

    static final int RANK = 11;
    /**
     * Ticks since begin after which a walking ты ends the showing, once the remark bubble no
     * longer belongs to this task.
     */
    static final int НА_ХОДУ = 30;
    /**
     * Ticks ты must stay within ТЫ_ПОШЁЛ of the last recorded spot before the entity sets off
     * toward the ore.
     */
    static final int ТЫ_СТОИШЬ = 30;
    static final double ТЫ_ПОШЁЛ = 0.6;
    /**
     * Gaze swap period at the ore. begin seeds перевестиВ with it, so the first swap comes
     * ПЕРЕВОДИТ ticks after begin.
     */
    static final int ПЕРЕВОДИТ = 40;
    static final int ДОЛЬШЕ = 200;
    static final int ПОСЛЕ_ФРАЗЫ = 120;
    /**
     * The same radius goes to показГоден in claims and to неДальше in begin.
     */
    static final double ОТ_РУДЫ = 5.0;

    private Cave.PendingHint показ;
    private class_1657 ты;
    private int с;
    /**
     * First tick at which the bubble stopped belonging to this task. While it is -1, done cannot
     * use the timeout branch.
     */
    private int договорилВ = -1;
    private boolean кончил;

    /**
     * Last spot where ты was seen to move, and the tick of that move; together they measure how
     * long ты has stood still.
     */
    private class_243 тыГде;
    private int тыСтоишьС;
    private class_2338 кРуде;
    /**
     * Value of who.trip() when the walk to the ore was sent, so end stops only that walk.
     */
    private int trip = -1;
    private boolean наТебя;
    private int перевестиВ;

    @Override public String name() { return "показывает руду"; }

    @Override
    public String doing() {
        // Подошёл к руде или смотрит на неё издалека.
        return кРуде != null ? "подошёл к руде" : "глядит на руду";
    }

    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // While this task is current, it keeps its claim until кончил; the other conditions are
        // checked only for starting.
        if (who.tasks().current() == this) return !кончил;
        return who.подЗемлёй().ждёт() != null
                && Cave.свободен(who)
                && твой(who) != null && !who.bubble().говорит()
                && !who.тебяНеВидит(this)
                && who.подЗемлёй().показГоден(who, ОТ_РУДЫ);
    }

    private static class_1657 твой(BoryaEntity who) {
        // Nearest entity from method_8604 within 16.0 of the entity that passes
        // class_1301.field_6155 and method_5805. A null here blocks claims and ends begin.
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), 16.0, p -> class_1301.field_6155.test(p) && p.method_5805());
    }

    @Override
    public void begin(BoryaEntity who) {
        показ = who.подЗемлёй().взятьСейчас(who);
        ты = твой(who);
        с = who.field_6012;
        кончил = показ == null || ты == null;

        кРуде = null;
        trip = -1;
        наТебя = false;
        перевестиВ = who.field_6012 + ПЕРЕВОДИТ;
        договорилВ = -1;
        if (кончил) return;

        тыГде = ты.method_19538();
        тыСтоишьС = who.field_6012;

        who.stop();
        who.присесть(true);
        who.смотретьПокаГоворит(показ.точка(), this);
        who.bubble().неДальше(this, who.method_19538(), ОТ_РУДЫ);
        // Те же метки, но без «под».
        Set<String> нужно = показ.нужно().contains("под")
                ? показ.нужно().stream().filter(м -> !"под".equals(м))
                        .collect(Collectors.toUnmodifiableSet())
                : показ.нужно();
        // Receives both the hint's own labels and нужно, which are the same set when "под" is
        // absent. If the remark is refused, the task ends before показал and the log, so the ore
        // is reported only after something was said.
        if (!Remark.сказать(who, показ.вид(), this, показ.нужно(), нужно, показ.слова(),
                показ.взгляд(), показ.голос())) {
            who.bubble().безМеста(this);
            кончил = true;
            return;
        }
        who.кирка().показал(who, показ.где(),
                Cave.руда(who.method_37908().method_8320(показ.где())));
        McFriend.LOGGER.info("Боря: под землёй — показываю руду {}, {}",
                показ.нужно(), показ.где().method_23854());
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || показ == null || ты == null) return;
        int сейчас = who.field_6012;
        // Records only the first tick the bubble is no longer this task's; later ticks keep that
        // value.
        if (договорилВ < 0 && !who.bubble().моя(this)) договорилВ = сейчас;
        class_243 точка = показ.точка();

        // Movement is measured from the last recorded spot, not the previous tick, so small steps
        // add up until they pass 0.6 and reset the standing timer.
        boolean идёшь = ты.method_19538().method_1022(тыГде) > ТЫ_ПОШЁЛ;
        if (идёшь) {
            тыГде = ты.method_19538();
            тыСтоишьС = сейчас;
            // Ends if it had already set off for the ore, or if at least НА_ХОДУ ticks have passed
            // and the remark is over. Example: begin at 1000; ты moves at 1020, so it stays; ты
            // moves at 1035 with the bubble released, so it ends.
            if (кРуде != null || сейчас - с >= НА_ХОДУ && !who.bubble().моя(this)) {
                кончил = true;
                return;
            }
        }
        // К лаве сам не подходит — только показывает издалека.
        boolean лава = Lines.ШАХТА_ЛАВА_У.equals(показ.вид())
                || Lines.ШАХТА_ЛАВА_ЗА.equals(показ.вид());
        // Example: ты last moved at 1005, so at 1035 the 30-tick wait is met and, if nothing is
        // being said, a cell is picked. кРуде stays set afterwards, so this runs at most once per
        // showing.
        if (кРуде == null && !идёшь && !лава
                && сейчас - тыСтоишьС >= ТЫ_СТОИШЬ && !who.bubble().говорит()) {
            кРуде = клеткаУРуды(who);
            if (кРуде == null) { кончил = true; return; }
            who.присесть(false);
            who.sendTo(кРуде);
            trip = who.trip();
        }

        // Counts as arrived within 1.2 of the chosen cell's point; until then tick only keeps
        // looking at the ore.
        boolean уРуды = кРуде != null
                && who.method_19538().method_1022(class_243.method_24955(кРуде)) <= 1.2;
        if (кРуде != null && !уРуды) {
            // Пока идёт к руде — смотрит на неё.
            Gaze.at(who, точка);
            return;
        }
        if (уРуды) {
            who.присесть(true);
            if (сейчас >= перевестиВ) {
                // At the ore the target flips between the eyes of ты and the hint point every
                // ПЕРЕВОДИТ ticks.
                наТебя = !наТебя;
                перевестиВ = сейчас + ПЕРЕВОДИТ;
            }
            Gaze.at(who, наТебя ? ты.method_33571() : точка);
            return;
        }
        // Reached when not heading to the ore (still waiting, or a lava hint); it stays crouched
        // and looks at the point.
        who.присесть(true);
        Gaze.at(who, точка);
    }

    /**
     * Searches a 5×4×5 box around the ore (dy from -2 to 1), skipping the ore cell and any cell
     * where Terrain.standable fails for method_17682. Distance runs from the cell's point raised
     * by 0.5 to the ore's point. Values within 0.01 count as equal, and then the cell nearer the
     * entity wins. Example: 1.500 and 1.505 tie, so the nearer cell is kept. Returns null when
     * nothing is standable.
     */
    private class_2338 клеткаУРуды(BoryaEntity who) {
        class_2338 руда = показ.где();
        class_243 центр = class_243.method_24953(руда);
        class_2338 лучшая = null;
        double лучшаяКРуде = Double.MAX_VALUE;
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -2; dy <= 1; dy++)
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 к = руда.method_10069(dx, dy, dz);
                    if (к.equals(руда)) continue;
                    if (!Terrain.standable(who.method_37908(), к, who.method_17682())) continue;
                    double кРуде = class_243.method_24955(к).method_1031(0, 0.5, 0).method_1022(центр);
                    if (лучшая == null || кРуде < лучшаяКРуде - 0.01
                            || (кРуде < лучшаяКРуде + 0.01
                                && к.method_10262(who.method_24515()) < лучшая.method_10262(who.method_24515()))) {
                        лучшая = к;
                        лучшаяКРуде = кРуде;
                    }
                }
        return лучшая;
    }

    @Override
    public boolean done(BoryaEntity who) {
        // && binds tighter than ||, so the timeout needs all three: more than ДОЛЬШЕ ticks since
        // begin, the bubble released, and more than ПОСЛЕ_ФРАЗЫ since then. Example: begin at
        // 1000, released at 1150, done from tick 1271.
        return кончил || ты == null || !ты.method_5805()
                || who.method_5739(ты) > 16.0
                || who.field_6012 - с > ДОЛЬШЕ
                   && договорилВ >= 0
                   && who.field_6012 - договорилВ > ПОСЛЕ_ФРАЗЫ;
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops movement only while trip still matches, so a walk started by something else is
        // left alone.
        if (trip >= 0 && who.trip() == trip) who.stop();
        who.присесть(false);
        // Releases the hint point before показ is cleared, since the point comes from it.
        if (показ != null) Gaze.отпустить(who, показ.точка());
        показ = null;
        ты = null;
        кРуде = null;
        trip = -1;
    }
}
