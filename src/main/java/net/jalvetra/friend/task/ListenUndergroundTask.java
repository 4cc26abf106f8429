/*
 * While Боря hears an unseen hostile underground, this task stops him, faces him toward the sound
 * and places him on the flat line from you to the sound: in front of you if he is not afraid,
 * behind you if he is. begin takes the heard mob from подЗемлёй and picks a random tick to speak.
 * tick speaks once, walks once to the chosen spot, and sets кончил ЗАМИРАЕТ ticks after you start
 * moving. done also ends the task after ДОЛЬШЕ ticks, when you die, or once the mob is seen.
 */
package net.jalvetra.friend.task;

import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Под землёй слышит злого, но не видит. Не боится — встаёт между тобой
 * и звуком, боится — жмётся к тебе. Через паузу говорит про злого;
 * ты пошёл — дожидается и заканчивает.
 */
public final class ListenUndergroundTask implements Task {
    static final int RANK = 11;

    static final int ДОЛЬШЕ = 120;
    /** Сколько тиков после того, как ты пошёл, ждёт до голоса и до конца. */
    static final int ЗАМИРАЕТ = 25;
    /** Окно после начала, в котором он скажет. */
    static final int СЛУШАЕТ_ОТ = 20;
    static final int СЛУШАЕТ_ДО = 40;

    /** На сколько ты должен сдвинуться, чтобы считалось, что ты пошёл. */
    static final double ТЫ_ПОШЁЛ = 0.6;
    /** Отступ от тебя: к звуку — МЕЖДУ, от звука — ЖМЁТСЯ. */
    static final double МЕЖДУ = 1.5;
    static final double ЖМЁТСЯ = 1.2;

    private class_1308 моб;
    private class_243 звук;
    private class_1657 ты;
    private boolean небоится;
    private boolean кончил;
    private int startTick;
    private class_243 тыГде;
    /** Тик, когда ты пошёл; -1 — стоишь. */
    private int тыПошёлВ;
    private int trip = -1;
    private boolean наМесте;

    @Override public String name() { return "прислушивается"; }

    @Override public String doing() {
        return небоится ? "встал между тобой и звуком" : "жмётся к тебе";
    }

    @Override public int rank() { return RANK; }

    @Override
    public boolean claims(BoryaEntity who) {
        // Once running, the task keeps its claim until кончил; before that it claims only when
        // something was heard.
        if (who.tasks().current() == this) return !кончил;
        return who.подЗемлёй().услышал(who) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        моб = who.подЗемлёй().взятьУслышанного();
        ты = Cave.ты(who);
        startTick = who.field_6012;
        // With no mob or no you, кончил makes tick do nothing and done return true.
        кончил = моб == null || ты == null;
        trip = -1;
        наМесте = false;
        тыПошёлВ = -1;
        if (кончил) return;
        who.подЗемлёй().слушает(who, моб);
        who.враги().оглянулся(моб);
        звук = моб.method_33571();
        небоится = Cave.небоится(who, моб);
        тыГде = ты.method_19538();
        who.stop();
        who.eyes().смотреть(звук, false);
        сказал = false;
        // The +1 lets the window reach СЛУШАЕТ_ДО; with startTick 1000 the speaking tick falls in
        // 1020..1040.
        сказатьВ = startTick + СЛУШАЕТ_ОТ
                + who.method_59922().method_43048(СЛУШАЕТ_ДО - СЛУШАЕТ_ОТ + 1);
        McFriend.LOGGER.info("Боря: под землёй слышу злого, не вижу — {} в {} бл: {}",
                моб.method_5864().method_5897().getString(),
                String.format(Locale.ROOT, "%.1f", моб.method_5739(who)),
                небоится ? "встаю между тобой и звуком" : "жмусь к тебе");
    }

    /**
     * сказал and сказатьВ are reset in begin and used only by tick.
     */
    private boolean сказал;
    private int сказатьВ;

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || ты == null) return;
        // Лицом к источнику.
        who.eyes().бой(небоится ? 10 : 15);
        Gaze.at(who, звук);
        // Movement is measured from your position at begin, not from the previous tick, so slow
        // walking adds up until it passes ТЫ_ПОШЁЛ.
        boolean пошёл = ты.method_19538().method_1022(тыГде) > ТЫ_ПОШЁЛ;
        // Only the first tick past the threshold is recorded; if you come back, пошёл turns false
        // but тыПошёлВ stays set.
        if (пошёл && тыПошёлВ < 0) тыПошёлВ = who.field_6012;
        // Speaks at the random tick or ЗАМИРАЕТ ticks after you moved, whichever comes first;
        // сказал is set before the attempt, so a silent outcome is not retried.
        if (!сказал && (who.field_6012 >= сказатьВ
                || (тыПошёлВ >= 0 && who.field_6012 - тыПошёлВ >= ЗАМИРАЕТ))) {
            сказал = true;
            // Про этот вид недавно говорил — молчит.
            long рано = who.подЗемлёй().проВидРано(who, моб);
            // A non-negative рано means this kind was spoken about recently, and the && skips
            // сказатьПроЗлого altogether.
            boolean сказано = рано < 0L
                    && Cave.сказатьПроЗлого(who, моб, this, false, небоится);
            if (сказано) who.подЗемлёй().проВидСказал(who, моб);
            McFriend.LOGGER.info("Боря: дослушал — слышно злых, не видных: {}{}",
                who.враги().слышноНевидных(),
                сказано ? ""
                        : (рано >= 0L ? ", промолчал: про этот вид говорил "
                                + рано + " с назад" : ", промолчал"));
        }
        // Ты ушёл — дождаться и закончить.
        if (пошёл) {
            // While you are moving, no repositioning happens; ЗАМИРАЕТ ticks after your first move
            // the task finishes.
            if (who.field_6012 - тыПошёлВ >= ЗАМИРАЕТ) кончил = true;
            return;
        }
        // Repositioning is tried once, no sooner than 10 ticks after start; if there is no spot,
        // or the spot is within 0.8 of him, наМесте stops further searches.
        if (trip < 0 && !наМесте && who.field_6012 - startTick >= 10) {
            class_2338 место = место(who);
            if (место != null
                    && who.method_19538().method_1022(class_243.method_24955(место)) > 0.8) {
                who.sendTo(место);
                trip = who.trip();
            } else наМесте = true;
        }
    }

    /** Место, где можно стоять, на линии «ты—звук» рядом с тобой. */
    private class_2338 место(BoryaEntity who) {
        class_243 т = ты.method_19538();
        // This is the horizontal direction from you to the sound. If the sound is straight above
        // or below you, his own direction from you is used instead; if he is also on your column,
        // there is no spot.
        class_243 кЗвуху = звук.method_1020(т).method_18805(1, 0, 1);
        if (кЗвуху.method_1033() < 1e-3) кЗвуху = who.method_19538().method_1020(т).method_18805(1, 0, 1);
        if (кЗвуху.method_1033() < 1e-3) return null;
        // The target point is МЕЖДУ blocks toward the sound or ЖМЁТСЯ blocks away from it; with
        // you at x=0, the sound at x=10 and no fear, it is x=1.5.
        class_243 куда = т.method_1019(
                кЗвуху.method_1029().method_1021(небоится ? МЕЖДУ : -ЖМЁТСЯ));
        class_2338 ц = class_2338.method_49638(куда);
        // Searches the 3×3×3 block around the target, skips your own block, and keeps the
        // standable block closest to the target point.
        class_2338 лучший = null; double ближ = Double.MAX_VALUE;
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 к = ц.method_10069(dx, dy, dz);
                    if (к.equals(ты.method_24515())) continue;
                    if (Terrain.standable(who.method_37908(), к, who.method_17682())) {
                        double д = class_243.method_24955(к).method_1025(куда);
                        if (д < ближ) { ближ = д; лучший = к; }
                    }
                }
        return лучший;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил || ты == null || !ты.method_5805()
                || моб == null || who.field_6012 - startTick > ДОЛЬШЕ
                || who.враги().видит(моб);
    }

    @Override
    public void end(BoryaEntity who) {
        // Stops movement only if the trip started here is still current, so a later trip is left
        // alone.
        if (trip >= 0 && who.trip() == trip) who.stop();
        if (звук != null) Gaze.отпустить(who, звук);
        моб = null; ты = null; trip = -1;
    }
}
