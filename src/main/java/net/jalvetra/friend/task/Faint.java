/*
 * Keeps the entity lying helpless from when энергия runs out until it recovers to 3. claims
 * decides when to start. begin either drops at once or first spends up to ПАДАЕТ_ДОЛЬШЕ ticks
 * saying a "falling" line through Remark. tick then keeps it lying, scans for threats, and either
 * flees with прочь and убегать or digs a Burrow with прятаться, lying back down once calm or
 * hidden. end breaks any closed burrow and stands the entity up. If энергия is still below 3 at
 * that point, end records the tick so that claims refuses a new faint for ПОСЛЕ_УДАРА ticks.
 */
package net.jalvetra.friend.task;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_4050;

/** Обморок: энергия кончилась — лежит, пока не наберёт 3.
 *  От угрозы встаёт и убегает или прячется в нору. */
public final class Faint implements Task {
    /**
     * Task priority reported by rank.
     */
    static final int RANK = 60;
    /** Сколько тиков после удара не падать снова. */
    static final int ПОСЛЕ_УДАРА = 200;

    /** Когда очнулся от удара в последний раз; -1 — не было. */
    private long очнулсяОтУдара = -1;

    /** Лежит ли сейчас в обмороке, а не убегает. */
    public static boolean лежит(BoryaEntity who) {
        // True only while the current task is a Faint that has actually fallen and is not fleeing,
        // so it stays false during the warning phase.
        return who.tasks().current() instanceof Faint обморок && обморок.лежит && !обморок.убегает;
    }

    /**
     * Set only by упасть and cleared in end. If it is false, end skips standing up and the wake-up
     * remarks.
     */
    private boolean лежит;
    /** Тики, пока говорит «падаю» и стоит на месте; -1 — не падает. */
    private int падает = -1;
    /**
     * Upper bound on the warning phase in ticks.
     */
    static final int ПАДАЕТ_ДОЛЬШЕ = 60;
    /** Встал и убегает от угрозы. */
    private boolean убегает;
    /**
     * Tick of the last flee order. убегать repeats the order only after 40 ticks.
     */
    private long прочьВ = -1;
    /** С какого тика угрозы нет. */
    private long спокойноС = -1;
    /**
     * Radius by which the entity's box is grown when scanning for threats.
     */
    static final double УГРОЗА_БЛИЖЕ = 12;
    /**
     * Distance in blocks of each flee target.
     */
    static final int ПРОЧЬ = 14;
    /** Сколько не видеть угрозы, чтобы снова лечь. */
    static final int СПОКОЙНО = 60;
    /**
     * A threat closer than this makes it run instead of digging a burrow.
     */
    static final double ВПЛОТНУЮ = 3;
    /**
     * Burrow in progress. It is null while running in the open or after a burrow is abandoned.
     */
    private Burrow нора;
    /**
     * Set after a burrow fails, so no new one is searched until end clears it.
     */
    private boolean неСпрятаться;

    @Override public String name() { return "обморок"; }
    @Override public int rank() { return RANK; }
    @Override public String doing() { return "лежит без сил"; }

    @Override
    public boolean claims(BoryaEntity who) {
        // Обморок, сохранённый с прошлого захода, продолжается, пока сил мало.
        if (who.обморокСохранён()) {
            // A resumed faint continues while энергия is below 3. For example, a saved faint with
            // энергия 2 continues. With 3 the flag is cleared, and the fresh check below then
            // refuses because энергия is above 0.
            if (who.meters().value("энергия") < 3 && who.method_5805() && !who.method_6113()) return true;
            who.обморокСохранён(false);
        }
        // Падает только без сил, живым и не во сне.
        if (who.meters().value("энергия") > 0 || who.method_6113() || !who.method_5805()) return false;
        // Сразу после удара ПОСЛЕ_УДАРА тиков снова не падает.
        if (очнулсяОтУдара >= 0
                && who.method_37908().method_8510() - очнулсяОтУдара < ПОСЛЕ_УДАРА) return false;
        // В воде — сразу; на суше — только стоя на земле и не на лестнице.
        return who.method_5799() || (who.method_24828() && !who.method_6101());
    }

    @Override
    public void begin(BoryaEntity who) {
        // Reads the saved flag and then clears it, so it applies only to this start.
        boolean дальше = who.обморокСохранён();
        who.обморокСохранён(false);
        лежит = false;
        убегает = false;
        спокойноС = -1;
        who.stop();
        // После перезахода и в воде падает сразу, иначе сначала говорит «падаю».
        if (дальше || who.method_5799() || !Remark.сказать(who, Lines.ПАДАЮ, this)) {
            упасть(who, дальше);
            return;
        }
        // Starts the warning countdown that tick advances.
        падает = 0;
        McFriend.LOGGER.info("Боря: силы кончаются — «падаю»");
    }

    private void упасть(BoryaEntity who, boolean дальше) {
        падает = -1;
        лежит = true;
        who.bubble().спит(true);
        who.method_18380(class_4050.field_18078);
        if (дальше) {
            McFriend.LOGGER.info("Боря: перезашли — лежу в обмороке дальше");
            return;
        }
        long сейчас = who.method_37908().method_8510();
        // Only a fresh faint writes the diary and broadcasts the land or water message. A resumed
        // one returned above.
        who.diary().write(сейчас, "обморок", "упал в обморок", "", 1, name(),
                who.method_5799() ? "кончились силы в воде" : "кончились силы");
        if (who.method_37908() instanceof class_3218 мир)
            мир.method_8503().method_3760().method_43514(
                    class_2561.method_43471(who.method_5799() ? "mcfriend.faint.water" : "mcfriend.faint"), false);
        McFriend.LOGGER.info("Боря: ОБМОРОК — силы кончились{}", who.method_5799() ? " в воде" : "");
    }

    @Override
    public void tick(BoryaEntity who) {
        if (падает >= 0) {
            who.method_18800(0, who.method_18798().field_1351, 0);
            // Stays upright until ПАДАЕТ_ДОЛЬШЕ ticks pass, the bubble stops showing this task's
            // line, or it enters water. Counting from 0, it falls on the 60th tick at the latest.
            if (++падает < ПАДАЕТ_ДОЛЬШЕ && who.bubble().моя(this) && !who.method_5799()) return;
            упасть(who, false);
            return;
        }
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Отдохнул в закрытой норе — открыть её.
        if (лежит && !убегает && !who.нораОткрыть().isEmpty()
                && who.meters().value("энергия") >= 3) {
            Burrow.открыть(who, мир, this);
            return;
        }
        // Уже лёг в нору, но она ещё не готова — доделывает её лёжа.
        if (нора != null && нора.лёг && нора.шаг != Burrow.BurrowStage.ЛЕЖИТ) {
            нора.tick(who, мир);
            if (!who.method_41328(class_4050.field_18078))
                who.method_18380(class_4050.field_18078);
            return;
        }

        // В норе угрозу не ищет; иначе — раз в 10 тиков или каждый тик, пока убегает.
        boolean вНоре = !who.нораОткрыть().isEmpty()
                || (нора != null && нора.шаг == Burrow.BurrowStage.ЛЕЖИТ);
        // Scans every 10th tick of field_6012 while lying and every tick while fleeing. It never
        // scans inside a burrow.
        class_1308 угроза = вНоре ? null
                : (who.field_6012 % 10 == 0 || убегает) ? угроза(who) : null;

        if (убегает) {
            if (нора != null) прятаться(who, мир, угроза);
            else убегать(who, мир, угроза);
            return;
        }
        if (угроза != null) {
            убегает = true;
            спокойноС = -1;
            who.method_18380(class_4050.field_18076);
            who.bubble().спит(false);
            who.diary().write(who.method_37908().method_8510(), "обморок", "встал от угрозы", "",
                    1, name(), угроза.method_5864().method_5897().getString());
            // Digs only when the threat is at least 3 away and no burrow has failed this faint.
            // Otherwise нора stays as it was and the entity runs.
            if (угроза.method_5739(who) >= ВПЛОТНУЮ && !неСпрятаться) нора = Burrow.найти(who, мир);
            if (нора != null)
                McFriend.LOGGER.info("Боря: в обмороке — рядом {}, встаю и прячусь: {}",
                        угроза.method_5864().method_5897().getString(), нора);
            else {
                McFriend.LOGGER.info("Боря: в обмороке — рядом {}, встаю и бегу",
                        угроза.method_5864().method_5897().getString());
                прочь(who, угроза);
            }
            return;
        }
        if (!who.method_41328(class_4050.field_18078)) who.method_18380(class_4050.field_18078);
        who.method_18800(0, who.method_18798().field_1351, 0);
    }

    private void прятаться(BoryaEntity who, class_3218 мир, class_1308 угроза) {
        // Угроза вплотную, а ещё не залёг — бросить нору и бежать.
        if (угроза != null && угроза.method_5739(who) < 2 && !нора.лёг) {
            McFriend.LOGGER.info("Боря: прятался — {} настиг, бегу",
                    угроза.method_5864().method_5897().getString());
            нора = null;
            прочь(who, угроза);
            return;
        }
        // On failure убегает stays true and нора becomes null, so the next ticks continue in
        // убегать.
        if (!нора.tick(who, мир)) {
            McFriend.LOGGER.info("Боря: спрятаться не вышло — {}", нора);
            нора = null;
            неСпрятаться = true;
            who.stop();
            return;
        }
        if (нора.лёг) {
            // Улёгся в укрытие — больше не убегает, лежит.
            убегает = false;
            who.удирает(false);
            who.bubble().спит(true);
            who.method_18380(class_4050.field_18078);
        }
    }

    private void убегать(BoryaEntity who, class_3218 мир, class_1308 угроза) {
        long сейчас = who.method_37908().method_8510();
        if (угроза != null) {
            спокойноС = -1;
            // Re-issues the flee order at most every 40 ticks while the threat is still seen.
            if (сейчас - прочьВ >= 40) прочь(who, угроза);
            return;
        }
        // Угрозы нет СПОКОЙНО тиков — спрятаться или снова лечь.
        if (спокойноС < 0) спокойноС = сейчас;
        // Needs СПОКОЙНО (60) calm ticks and either ground contact or water before it settles.
        if (сейчас - спокойноС >= СПОКОЙНО && (who.method_24828() || who.method_5799())) {
            if (!неСпрятаться) нора = Burrow.найти(who, мир);
            // Once a burrow is found, later ticks go to прятаться, because убегает is still true.
            if (нора != null) {
                McFriend.LOGGER.info("Боря: отбежал — прячусь: {}", нора);
                return;
            }
            убегает = false;
            who.удирает(false);
            who.stop();
            who.bubble().спит(true);
            who.method_18380(class_4050.field_18078);
            McFriend.LOGGER.info("Боря: угрозы нет — снова падаю");
        }
    }

    private void прочь(BoryaEntity who, class_1308 угроза) {
        class_243 от = who.method_19538().method_1020(угроза.method_19538());
        // A zero-length offset, when the threat stands exactly on it, falls back to +x.
        class_243 куда = от.method_37268() < 1.0E-4 ? new class_243(1, 0, 0)
                : new class_243(от.field_1352, 0, от.field_1350).method_1029();
        // The target lies ПРОЧЬ blocks away horizontally at the current height. A threat 3 blocks
        // toward -x gives a target 14 blocks toward +x.
        class_2338 цель = class_2338.method_49637(
                who.method_23317() + куда.field_1352 * ПРОЧЬ,
                who.method_23318(),
                who.method_23321() + куда.field_1350 * ПРОЧЬ);
        who.удирает(true);
        who.sendTo(цель);
        прочьВ = who.method_37908().method_8510();
    }

    private static class_1308 угроза(BoryaEntity who) {
        // Picks the nearest mob that Threat::угроза accepts within the grown box, or null if there
        // is none.
        return who.method_37908().method_8390(class_1308.class,
                        who.method_5829().method_1014(УГРОЗА_БЛИЖЕ), Threat::угроза).stream()
                .min(Comparator.comparingDouble(who::method_5858)).orElse(null);
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Finishes when энергия is at least 3 and no closed burrow remains, or at once on death.
        return who.meters().value("энергия") >= 3 && who.нораОткрыть().isEmpty() || !who.method_5805();
    }

    @Override
    public void end(BoryaEntity who) {
        падает = -1;
        нора = null;
        неСпрятаться = false;
        // Разобрать закрытую нору и подобрать её блоки.
        if (!who.нораОткрыть().isEmpty() && who.method_37908() instanceof class_3218 мир) {
            for (class_2338 где : who.нораОткрыть()) {
                мир.method_8651(где, true, who);
                who.подобрать(где);
            }
            who.нораОткрыть(List.of());
        }
        // A task that ends during the warning phase never fell, so there is no pose or bubble to
        // restore.
        if (!лежит) return;
        лежит = false;
        if (убегает) {
            убегает = false;
            who.удирает(false);
        }
        who.method_18380(class_4050.field_18076);
        who.bubble().спит(false);
        long сейчас = who.method_37908().method_8510();
        // Не выспался до конца — значит, вышибли. Запоминает удар, чтобы не сразу лечь обратно.
        boolean выспался = who.meters().value("энергия") >= 3;
        if (!выспался) {
            очнулсяОтУдара = сейчас;
            if (who.method_5805()) Remark.сказать(who, Lines.УДАРИЛИ_СОННОГО, null, Set.of("в обмороке"));
        }
        if (выспался) Remark.сказать(who, Lines.ОЧНУЛСЯ, null);
        who.diary().write(сейчас, "обморок", выспался ? "очнулся" : "очнулся от удара", "",
                1, name(), String.format(Locale.ROOT, "энергия %.1f", who.meters().value("энергия")));
        McFriend.LOGGER.info("Боря: очнулся{} — энергия {}", выспался ? "" : " раньше времени",
                String.format(Locale.ROOT, "%.1f", who.meters().value("энергия")));
    }
}
