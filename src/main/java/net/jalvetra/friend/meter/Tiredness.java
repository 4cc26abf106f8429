/*
 * Sets the energy meter's drain speed each call from the current activity and hunger, and adds
 * energy directly while the entity lies down or sleeps. Hunger's share of the extra drain is
 * tallied in отнялГолод, and поел hands it back in full. A resting latch turns on when energy
 * reaches БЕЗ_СИЛ and turns off at ОТДОХНУЛ; the static queries read it. The latch, the tally and
 * отказалЗаМной are saved and loaded together.
 */
package net.jalvetra.friend.meter;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Faint;
import net.minecraft.class_2487;

public final class Tiredness {

    /**
     * Work multipliers. The largest one matching a current activity wins; they do not stack.
     */
    public static final double КОПАТЬ = 2.0;
    public static final double СТРОИТЬ = 1.5;
    public static final double ПЛЫТЬ = 1.5;
    public static final double БЕЖАТЬ = 1.1;
    public static final double ГОЛОДЕН = 1.2;
    public static final double ОЧЕНЬ_ГОЛОДЕН = 2.0;

    public static final double НОЧЬ_ТИКОВ = 11000 - 82;
    public static final double ЗА_ТИК_СНА = 0.0009159186664224216;

    public static final double УСТАЛ = 3.0;
    public static final double БЕЗ_СИЛ = 1.0;
    public static final double ОТДОХНУЛ = 5.0;

    private double отнялГолод;
    /**
     * Holds -1 until the first call, and that first call counts as an elapsed step of 1.
     */
    private long былДень = -1;
    private boolean отдыхает;
    private boolean отказалЗаМной;

    public void tick(BoryaEntity who) {
        Meter энергия = who.meters().get(Meters.ЭНЕРГИЯ);
        if (энергия == null) return;

        long день = who.method_37908().method_8532();
        long прошло = былДень < 0 ? 1 : день - былДень;
        былДень = день;

        // Hysteresis: once energy is at or below 1, the flag stays on until energy is back to 5 or
        // more. Reaching 5 also clears отказалЗаМной.
        if (энергия.value() <= БЕЗ_СИЛ) отдыхает = true;
        else if (энергия.value() >= ОТДОХНУЛ) { отдыхает = false; отказалЗаМной = false; }

        if (Faint.лежит(who)) {
            // Speed 0 stops drain while lying, but energy still gains a fixed amount on each call.
            энергия.speed(0);
            энергия.add(0.0008333333333333334);
            // A gap of more than 400 between method_8532 readings tops energy up to at least
            // УСТАЛ.
            if (прошло > 400 && энергия.value() < УСТАЛ) энергия.set(УСТАЛ);
            return;
        }

        if (who.вОбмороке()) {
            энергия.speed(0);
            return;
        }

        if (who.method_6113()) {
            // The gain scales with the gap since the last call, floored at 1, so time skipped
            // while sleeping is credited. Health rises by method_6063()*спал/НОЧЬ_ТИКОВ while
            // method_6032() is below method_6063().
            long спал = Math.max(1, прошло);
            энергия.speed(0);
            энергия.add(ЗА_ТИК_СНА * спал);
            if (who.method_6032() < who.method_6063()) {
                who.method_6025((float) (who.method_6063() * спал / НОЧЬ_ТИКОВ));
            }
            return;
        }

        double работа = 1.0;
        if (who.копаетСейчас() || who.дерётсяСейчас()) работа = Math.max(работа, КОПАТЬ);
        if (who.кладётСейчас()) работа = Math.max(работа, СТРОИТЬ);
        if (who.method_5799() && who.method_18798().method_37268() > 1e-4) {
            работа = Math.max(работа, ПЛЫТЬ);
        }
        if (who.method_5624()) работа = Math.max(работа, БЕЖАТЬ);

        double сытость = who.meters().value(Meters.СЫТОСТЬ);
        // Satiety under 2 doubles the drain, and satiety from 2 to under 5 multiplies it by 1.2.
        // Otherwise the drain is unchanged.
        double голод = сытость < 2 ? ОЧЕНЬ_ГОЛОДЕН : сытость < 5 ? ГОЛОДЕН : 1.0;

        энергия.speed(работа * голод);
        if (энергия.value() > энергия.min()) {
            // Only the hunger part is tallied. With perMinute 1/7, работа 2 and голод 2, each call
            // adds (1/7)*2*1/1200 ≈ 0.000238. Nothing is added at the floor, where drain cannot
            // lower the value.
            отнялГолод += энергия.perMinute() * работа * (голод - 1.0) / Meter.TICKS_PER_MINUTE;
        }
    }

    public void поел(BoryaEntity who) {
        Meter энергия = who.meters().get(Meters.ЭНЕРГИЯ);
        if (энергия != null && отнялГолод > 0) энергия.add(отнялГолод);
        отнялГолод = 0;
    }

    public double отнялГолод() { return отнялГолод; }

    public static boolean устал(BoryaEntity who) {
        return who.meters().value(Meters.ЭНЕРГИЯ) < УСТАЛ;
    }

    public static boolean безСил(BoryaEntity who) {
        return who.meters().value(Meters.ЭНЕРГИЯ) <= БЕЗ_СИЛ;
    }

    public static boolean отдыхает(BoryaEntity who) {
        // && binds before ||, so this means exhausted, or latched and still below ОТДОХНУЛ.
        return безСил(who)
                || who.усталость().отдыхает && who.meters().value(Meters.ЭНЕРГИЯ) < ОТДОХНУЛ;
    }

    public static boolean шагом(BoryaEntity who) {
        return устал(who) || отдыхает(who);
    }

    public boolean отказалЗаМной() { return отказалЗаМной; }

    public void отказалЗаМной(boolean отказал) { this.отказалЗаМной = отказал; }

    public void save(class_2487 tag) {
        tag.method_10549("отнялГолод", отнялГолод);
        tag.method_10556("отдыхает", отдыхает);
        tag.method_10556("отказалЗаМной", отказалЗаМной);
    }

    public void load(class_2487 tag) {
        // A negative stored tally is floored to 0.
        отнялГолод = Math.max(0, tag.method_10574("отнялГолод"));
        отдыхает = tag.method_10577("отдыхает");
        отказалЗаМной = tag.method_10577("отказалЗаМной");
    }
}
