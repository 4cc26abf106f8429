/*
 * Handles fleeing, hiding and asking to be escorted home: each state handler runs per tick, reads
 * the enemy list, the ears and the world, and then moves the entity with послать or прочь,
 * switches phase through наШаг, or ends with спасся or кончить. Fields such as шаг, моб, тиков,
 * куда, спокойноС, прочьВ and прочьСдвиг carry state between ticks. A handler that starts a phase
 * sets моб and resets тиков before later ticks read them. The static helpers прочьОт, укрытие and
 * вызыватель only compute cells or threats and leave task state alone.
 */
package net.jalvetra.friend.task;
import java.util.Locale;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1564;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4050;
import net.minecraft.class_5712;

/**
 * Бой и бегство Бори: от кого он уходит, где прячется, как выкапывается из норы и просит
 * проводить его домой.
 */
public final class Foe implements Task {

    /** До какого расстояния от дома Боря идёт домой сам. */
    public static double домСам = 100.0;
    /** Сдвиги угла (в радианах) от направления «прочь», которые перебираются при поиске клетки. */
    static final double[] ПРОЧЬ_ВЕЕР = {0.0, 0.5, -0.5, 1.0, -1.0, 1.5, -1.5, 2.0, -2.0};

    /**
     * Current phase. вНоре reads it from outside, and handlers compare it after calling a helper
     * to see whether that helper switched phase.
     */
    private Step2 шаг = Step2.НЕТ;
    /**
     * The mob being fled from. убегает keeps the old value when nothing targets the entity any
     * more.
     */
    private class_1308 моб;
    /**
     * Ticks spent in the current phase, reset to 0 whenever a phase starts. отКрипера stops
     * keeping its distance after 120, and вУкрытии rechecks cover when this is a multiple of 20.
     */
    private int тиков;
    /** Куда послан. */
    private class_2338 куда;
    private boolean лёжа;
    /** На кого смотрит. */
    private class_1308 глядит;
    /** С какого тика вокруг спокойно; -1 — неспокойно. */
    private long спокойноС = -1L;
    /** Когда последний раз искал, куда отойти. */
    private long прочьВ;
    /** С какого сдвига веера начинать, пока маршрут не строится. */
    private int прочьСдвиг;
    /**
     * When set, being within 4 blocks of an enemy counts as cornered in убегает instead of
     * triggering a new flight.
     */
    private boolean загнан;

    /** Бежит от моба, пока тот не отстанет; загнанный — смотрит на него и ищет, куда ещё отойти. */
    private void убегает(BoryaEntity who) {
        long now = who.method_37908().method_8510();
        class_1308 enemy = who.враги().нацелился(who);
        // Calm means nothing targets the entity and it is either unhurt or has no enemy within 16
        // blocks. The start tick is stored once, and спасся fires after спокойно(who) ticks
        // without a break.
        if (enemy == null && (!who.ранен() || who.враги().ближний(who, 16.0) == null)) {
            if (спокойноС < 0) спокойноС = now;
            if (now - спокойноС >= спокойно(who)) спасся(who);
            return;
        }
        // Any threat clears the calm streak, so the waiting period starts over.
        спокойноС = -1L;
        // Моб ещё далеко — сначала пробует спрятаться в коробку или залезть на столб.
        if (enemy != null && who.method_24828() && enemy.method_5739(who) >= 8.0
                && (вКоробку(who, (class_3218) who.method_37908(), enemy, true)
                || наСтолб(who, (class_3218) who.method_37908(), enemy))) {
            return;
        }
        // думает means it is walking but the route is still empty, so the path is not built yet.
        boolean идёт = идёт(who);
        boolean думает = идёт && who.getRoute().isEmpty();
        if (идёт && !думает) прочьСдвиг = 0;    // маршрут построен — веер снова с начала

        // Falls back to the nearest enemy within 16 blocks, so a hurt entity still reacts to a mob
        // that is not targeting it.
        class_1308 злой = enemy != null ? enemy : who.враги().ближний(who, 16.0);
        boolean вплотную = злой != null && злой.method_5739(who) < 4.0;
        // Стоит не там, куда шёл, а моб вплотную — дальше идти некуда.
        if (!идёт && !загнан && вплотную && куда != null
                && who.method_19538().method_1022(class_243.method_24955(куда)) > 1.6) {
            // некуда may change шаг. Flight continues here only if it chose ПРОЧЬ.
            некуда(who);
            if (шаг != Step2.ПРОЧЬ) return;
        }
        // Загнан: раз в секунду пробует выбраться, а пока смотрит на моба.
        if (загнан && вплотную) {
            if (now - прочьВ >= 20L) { прочьВ = now; некуда(who); if (шаг != Step2.ПРОЧЬ) return; }
            // Looks at the enemy only when method_6057 holds for it. Otherwise it just waits.
            if (who.method_6057(злой)) { Gaze.глазами(who, злой); глядит = злой; }
            return;
        }

        // Стоит — ищет, куда отойти, раз в секунду; маршрут не строится — пробует следующий сдвиг,
        // всё реже, но не реже раза в четыре секунды.
        if (!идёт && now - прочьВ >= 20L
                || думает && now - прочьВ >= Math.min(80, 10 << прочьСдвиг)) {
            // Moves to the next fan angle and wraps to 0 after the ninth.
            if (думает) прочьСдвиг = (прочьСдвиг + 1) % ПРОЧЬ_ВЕЕР.length;
            моб = enemy != null ? enemy : моб;
            прочь(who);
        }
    }

    /**
     * Взрыв рядом во время боя. Рванул знакомый крипер и опасности больше нет — бой кончен,
     * {@code true}. Иначе Боря вздрагивает и продолжает, {@code false}.
     */
    private boolean грохнуло(BoryaEntity who, class_3218 мир) {
        long now = мир.method_8510();
        Ears.Noise взрыв = who.уши().найти(now, з -> з.это(class_5712.field_28178));
        if (взрыв == null) return false;
        // The fight counts as over only if the blast came from a class_1548 whose method_5667 id
        // the enemies remember, Boom reports no danger nearby, and claims is false.
        if (взрыв.кто() instanceof class_1548 && who.враги().помнит(взрыв.кто().method_5667())
                && !Boom.опасноРядом(who) && !claims(who)) {
            McFriend.LOGGER.info(
                    "Боря: рванул крипер, больше никого — гляну, где рванул ({})", шаг.label);
            // A player within 16 blocks gets послеДраки. With nobody near, the entity calls
            // пронесло instead.
            class_1657 ты = игрок(who, 16.0);
            if (ты != null) who.послеДраки(ты);
            else who.пронесло();
            who.враги().забытьДраку();
            // true tells the caller the task has already ended this tick.
            кончить(who);
            return true;
        }
        // Takes exactly this noise (matched by identity) out of the ears before flinching.
        who.уши().взять(now, з -> з == взрыв);
        McFriend.LOGGER.info(
                "Боря: грохнуло в бою — вздрогнул ({})", шаг.label);
        Boom.вздрогнутьВБою(who, взрыв.где());
        return false;
    }

    /** Шипящий крипер рядом, а убежать не успеть — встаёт и закрывается щитом, если умеет. */
    private boolean щитОтКрипера(BoryaEntity who) {
        class_1308 крипер = who.враги().шипит(who, 6.0);
        // A shield is raised unless the source is a class_1548 that Fight.успеет says it can
        // outrun. It also needs Gear to allow a shield and достатьЩит to succeed. A source that is
        // not class_1548 always fails the first check.
        if (крипер != null && !(крипер instanceof class_1548 к && Fight.успеет(who, к))
                && Gear.умеетЩит(who) && who.снаряжение().достатьЩит(who)) {
            // Stops walking so it braces in place.
            if (идёт(who)) who.stop();
            Fear.телом(who, крипер);
            who.eyes().смотреть(крипер);
            who.поднятьЩит(); return true;
        }
        // Every tick without these conditions lowers the shield, so it never stays raised after
        // the threat.
        who.опуститьЩит(); return false;
    }

    /** Начинает уходить от шипящего крипера. */
    private void отКрипера(BoryaEntity who, class_1308 крипер) {
        McFriend.LOGGER.info("Боря: крипер шипит в {} бл — прочь",
                String.format(Locale.ROOT, "%.1f", крипер.method_5739(who)));
        наШаг(Step2.ОТ_КРИПЕРА);
        моб = крипер;
        тиков = 0;
        Remark.сказать(who, Lines.БОЙ_КРИПЕР, this);
        who.безЛопаты(true);
        who.удирает(true);
        who.eyes().отпустить();
        отКрипераНоги(who, крипер);
    }

    private void отКрипераНоги(BoryaEntity who, class_1308 крипер) {
        // Aims 11 blocks away starting from the fan's first angle. With null it stays put until
        // отКрипера retries once it has stopped.
        class_2338 цель = прочьОт(who, крипер, 11.0, 0);
        if (цель != null) послать(who, цель);
    }

    /** Уходит, пока крипер близко и шипит; потом бежит от того, кто нацелился, или считает себя спасённым. */
    private void отКрипера(BoryaEntity who) {
        class_1308 крипер = моб;
        // Counts as far when the mob is gone, fails method_5805, or is 8 or more blocks away.
        boolean far = крипер == null || !крипер.method_5805() || крипер.method_5739(who) >= 8.0;
        // While the creeper is close, hissing and within the first 120 ticks, it only re-sends
        // itself when it has stopped and можноСлать allows.
        if (!far && Enemies.шипит(крипер) && тиков <= 120) {
            if (!идёт(who) && можноСлать(who)) отКрипераНоги(who, крипер);
            return;
        }
        // Afterwards it flees a different targeting mob first, or the same creeper if Threat says
        // it aims at this entity and is still close. Otherwise it counts itself safe.
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился != null && нацелился != крипер) {
            бежать(who, нацелился, null);
        } else if (крипер != null && крипер.method_5805() && Threat.наКого(крипер) == who && !far) {
            бежать(who, крипер, null);
        } else {
            спасся(who);
        }
    }

    /** На сколько блоков отходить от вызывателя. */
    private double отВызывателяДаль = 26.0;
    /** Тик последнего удара, уже учтённого при отходе от вызывателя. */
    private int отВызывателяУдар;
    static final double СБОКУ = 2.0;
    static final double СТОИШЬ_РЯДОМ = 3.0;
    static final double ТЫ_ИДЁШЬ = 0.04;
    private class_243 провожуБыл;
    private long провожуБылВ;
    private class_243 провожуШёл;
    static final double НЕ_ТУДА = 16.0;
    static final double ПРОВОДЫ_БЕГОМ = 6.0;

    /** Ближайший живой вызыватель с целью в 22 блоках, за которого Боря не возьмётся. */
    static class_1308 вызыватель(BoryaEntity who) {
        class_1308 ближний = null; double ближе = Double.MAX_VALUE;
        // The box is inflated by 22. The loop also checks the real distance, since box corners
        // reach farther.
        for (class_1564 м : who.method_37908().method_8390(class_1564.class,
                who.method_5829().method_1014(22.0), м1 -> м1.method_5805() && м1.method_5968() != null)) {
            double д = м.method_5739(who);
            // Skips mobs that Fight.возьмётся would fight, so only avoided ones are returned.
            if (д <= 22.0 && д < ближе && !Fight.возьмётся(who, м)) { ближний = м; ближе = д; }
        }
        return ближний;
    }

    /** Начинает отходить от вызывателя. */
    private void отВызывателя(BoryaEntity who, class_1308 м) {
        // Only on first entry: reset the distance and note the current hit value, so an old hit is
        // not counted again.
        if (шаг != Step2.ОТ_ВЫЗЫВАТЕЛЯ) {
            отВызывателяДаль = 26.0;
            отВызывателяУдар = who.method_6117();
            McFriend.LOGGER.info("Боря: вызыватель в {} бл — отхожу от клыков",
                    String.format(Locale.ROOT, "%.1f", м.method_5739(who)));
        }
        наШаг(Step2.ОТ_ВЫЗЫВАТЕЛЯ);
        моб = м;
        тиков = 0;
        who.удирает(true);
        who.eyes().отпустить();
        отВызывателяНоги(who, м);
    }

    private void отВызывателяНоги(BoryaEntity who, class_1308 м) {
        // Remaining distance plus 2, at least 4. With Даль 26 and the mob 10 away it asks for 18.
        // With the mob 25 away, max(4, 3) gives 4.
        double ещё = Math.max(4.0, отВызывателяДаль - м.method_5739(who) + 2.0);
        class_2338 цель = прочьОт(who, м, ещё, 0);
        if (цель != null) послать(who, цель);
    }

    /**
     * Держится от вызывателя на расстоянии: задели клыки — отходит ещё дальше, отошёл — стоит и
     * смотрит. Вызывателя не стало — дело кончено.
     */
    private void отходитОтВызывателя(BoryaEntity who) {
        Enemies враги = who.враги();
        // A hissing creeper within 8 blocks takes priority over the вызыватель.
        class_1308 крипер = враги.шипит(who, 8.0);
        if (крипер != null) { отКрипера(who, крипер); return; }
        class_1308 другой = вызыватель(who);
        if (другой != null) моб = другой;
        class_1308 м = моб;
        // Ends when the mob is not class_1564, fails method_5805, is in another world, is beyond
        // 48 blocks, or has no target and is beyond 22.
        if (!(м instanceof class_1564 вызыватель) || !вызыватель.method_5805()
                || вызыватель.method_37908() != who.method_37908()
                || вызыватель.method_5739(who) > 48.0
                || (вызыватель.method_5968() == null && вызыватель.method_5739(who) > 22.0)) {
            McFriend.LOGGER.info("Боря: вызывателя не стало — дальше как было");
            who.удирает(false);
            кончить(who); return;
        }
        // Новый удар от вызывателя — отойти на 8 блоков дальше, но не больше чем на 42.
        if (who.method_6117() != отВызывателяУдар && who.method_6065() instanceof class_1564) {
            отВызывателяУдар = who.method_6117();
            // Successive hits go 26, 34, 42, then stay at 42.
            отВызывателяДаль = Math.min(42.0, отВызывателяДаль + 8.0);
            McFriend.LOGGER.info("Боря: клыки задели и тут — отхожу дальше, на {} бл", (int) отВызывателяДаль);
            who.удирает(true);
            отВызывателяНоги(who, вызыватель);
            return;
        }
        // Being within 2 blocks of the wanted distance counts as arrived. It stops and watches.
        if (вызыватель.method_5739(who) >= отВызывателяДаль - 2.0) {
            if (идёт(who)) who.stop();
            who.удирает(false);
            who.eyes().смотреть(вызыватель);
            return;
        }
        // Still too close and standing, so it sends itself again.
        if (!идёт(who) && можноСлать(who)) {
            who.удирает(true);
            отВызывателяНоги(who, вызыватель);
        }
    }

    /**
     * Клетка на земле в {@code даль} блоках от {@code от}, в сторону от него; перебирает сдвиги веера,
     * начиная с {@code сдвиг}, потом пробует 0.7 расстояния. {@code null} — не нашлось.
     */
    static class_2338 прочьОт(BoryaEntity who, class_1308 от, double даль, int сдвиг) {
        // Стоят в одной точке — направление случайное.
        double dx = who.method_23317() - от.method_23317(), dz = who.method_23321() - от.method_23321();
        // When the two points are closer than 0.01, atan2 gives no useful angle, so a random angle
        // is used.
        double угол = Math.hypot(dx, dz) < 0.01
                ? who.method_59922().method_43058() * Math.PI * 2 : Math.atan2(dz, dx);
        // Tries the full distance first and then 0.7 of it. With 11 that is 11 and then 7.7.
        for (double сколько : new double[] { даль, даль * 0.7 }) {
            // Starting from сдвиг skips fan angles that already failed on earlier retries.
            for (int i = сдвиг; i < ПРОЧЬ_ВЕЕР.length; i++) {
                double куда = угол + ПРОЧЬ_ВЕЕР[i];
                int x = class_3532.method_15357(who.method_23317() + Math.cos(куда) * сколько);
                int z = class_3532.method_15357(who.method_23321() + Math.sin(куда) * сколько);
                class_2338 клетка = Spots.ground(who.method_37908(), x, z,
                        who.method_31478(), 8, 8, who.method_17682());
                // Keeps only cells at least сколько - 1 from the mob, e.g. 10 for 11. This rejects
                // cells that Spots.ground snapped back toward it.
                if (клетка != null && class_243.method_24955(клетка).method_1022(от.method_19538()) >= сколько - 1.0)
                    return клетка;
            }
        }
        return null;
    }

    /** Ближайшая клетка в 10 блоках, где стрелок не видит ни головы, ни середины Бори. */
    private static class_2338 укрытие(BoryaEntity who, class_1308 стрелок) {
        class_2338 лучше = null; double ближе = Double.MAX_VALUE;
        class_243 глаза = стрелок.method_33571();
        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                // Squared distance. Values over 100 fall outside a radius of 10.
                double даль = dx * dx + dz * dz;
                if (даль > 100 || даль >= ближе) continue;    // не дальше уже найденного
                class_2338 клетка = Spots.ground(who.method_37908(), who.method_31477() + dx,
                        who.method_31479() + dz, who.method_31478(), 3, 3, who.method_17682());
                if (клетка == null) continue;
                if (class_243.method_24955(клетка).method_1022(стрелок.method_19538()) < 4.0) continue; // под носом у стрелка
                class_243 низ = class_243.method_24955(клетка);
                // Both the eye height (method_5751) and half the height must be hidden. A cell
                // hidden at only one of them is rejected.
                if (!закрыто(who, глаза, низ.method_1031(0, who.method_5751(), 0), стрелок)
                        || !закрыто(who, глаза, низ.method_1031(0, who.method_17682() * 0.5, 0), стрелок)) continue;
                ближе = даль; лучше = клетка;
            }
        return лучше;
    }

    /** Есть ли блок между {@code от} и {@code до}. */
    private static boolean закрыто(BoryaEntity who, class_243 от, class_243 до, class_1308 стрелок) {
        // A raycast from the shooter's eyes that ignores the shooter itself. Any result type other
        // than field_1333 means something is in the way.
        return who.method_37908().method_17742(new class_3959(от, до,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, стрелок)).method_17783()
                != class_239.class_240.field_1333;
    }

    /** Сидит в укрытии от стрелка; раз в секунду ищет укрытие получше, пока не станет спокойно. */
    private void вУкрытии(BoryaEntity who) {
        long now = who.method_37908().method_8510();
        class_1308 стрелок = who.враги().стрелок(who);
        class_1308 нацелился = who.враги().нацелился(who);
        if (нацелился != null && нацелился.method_5739(who) < 3.0) {   // вплотную — не стреляет, а бьёт
            моб = нацелился; прочь(who); return;
        }
        if (стрелок == null && нацелился == null) {
            if (спокойноС < 0) спокойноС = now;
            if (now - спокойноС >= спокойно(who)) спасся(who);
            return;
        }
        спокойноС = -1L;
        // Rechecks cover only while standing and when тиков is a multiple of 20.
        if (стрелок != null && !идёт(who) && тиков % 20 == 0) {
            class_2338 другое = укрытие(who, стрелок);
            // Ignores a result equal to the current target so it does not re-send to the same
            // cell.
            if (другое != null && !другое.equals(куда)) {
                who.удирает(true);
                послать(who, другое);
            }
        }
        // Once stopped, it drops the fleeing flag and watches the shooter, or the targeting mob if
        // there is no shooter.
        if (!идёт(who)) {
            who.удирает(false);
            глядетьНа(who, стрелок != null ? стрелок : нацелился);
        }
    }

    /**
     * Выкапывается из норы и решает, что дальше: сразу идти с тобой, идти за тобой, бежать домой
     * самому или просить проводить.
     */
    private void выкапывается(BoryaEntity who, class_3218 мир) {
        // If the burrow cannot be opened yet, it lies down and tries again on a later tick.
        if (!Burrow.открыть(who, мир, this)) { лечь(who); return; }
        лёжа = false;
        who.method_18380(class_4050.field_18076);
        // One-shot flag, cleared here so a later dig-out does not start walking at once.
        if (сразуИдём) {
            сразуИдём = false;
            who.проводить(BoryaEntity.EscortState.ПРОВОЖАЮТ);
            McFriend.LOGGER.info("Боря: позвал колесом у норы — выкопался, идём");
            Remark.сказать(who, Lines.БОЙ_ПОШЛИ, this);
            проводыНачались(who);
            провожают(who);
            return;
        }
        class_1657 рядом = игрок(who, 7.0);
        // Follow mode with a player within 7 blocks skips the escort request.
        if (who.switched("ходить за мной") && рядом != null) { вылезКТебе(who, мир, рядом); return; }
        // With no home, доДома is Double.MAX_VALUE, so this never passes and it asks instead.
        if (доДома(who) <= домСам && домойСам(who, мир)) {
            McFriend.LOGGER.info("Боря: ночью в норе — ты пришёл, дом близко, бегу домой сам");
            Remark.сказать(who, Lines.БОЙ_ИЗ_НОРЫ_ДОМОЙ, this);
            return;
        }
        who.проводить(BoryaEntity.EscortState.ПРОСИТ);
        наШаг(Step2.ПРОСИТ);
        тиков = 0;
        McFriend.LOGGER.info("Боря: ночью в норе — ты пришёл, выкопался, прошу {}",
                who.дом().дом() != null ? "проводить" : "с тобой");
        // Если бросили — сначала говорит об этом; не сказалось — просит как обычно.
        if (!who.бросили() || !Remark.сказать(who, Lines.БОЙ_БРОСИЛ, this)) {
            Remark.сказать(who, who.дом().дом() != null
                    ? Lines.БОЙ_ПРОВОДИ : Lines.БОЙ_С_ТОБОЙ, this);
        }
    }

    /** Ждёт ответа, проводишь ли; ушёл без ответа — ночью зарывается обратно, днём дело кончено. */
    private void просит(BoryaEntity who, class_3218 мир) {
        // A threat interrupts the request. проситьСнова remembers to ask again after it.
        if (бежатьЕсли(who)) { проситьСнова = true; return; }
        // At night with nobody in the game it just keeps waiting.
        if (мир.method_23886() && никогоВИгре(мир)) return;
        class_1657 ты = игрок(who, 24.0);
        if (мир.method_23886() && ты != null) {
            Gaze.глазами(who, ты);
            String ответ = who.ответПроводить();
            // Answers other than these two keep the request open for the next tick.
            if ("провожу".equals(ответ)) {
                who.проводить(BoryaEntity.EscortState.ПРОВОЖАЮТ);
                McFriend.LOGGER.info("Боря: «Провожу» — идём домой");
                Remark.сказать(who, Lines.БОЙ_ПОШЛИ, this);
                проводыНачались(who);
                провожают(who);
            } else if ("не_провожу".equals(ответ)) {
                who.проводить(BoryaEntity.EscortState.НЕТ);
                who.отказалиПроводить(true);
                McFriend.LOGGER.info("Боря: «Нет» — зарываюсь обратно до утра");
                Remark.сказать(who, Lines.БОЙ_НЕ_ПРОВОДИЛ, this);
                вНору(who, мир, false);
            }
            return;
        }
        // Reached by day, or at night with no player within 24 blocks.
        who.проводить(BoryaEntity.EscortState.НЕТ);
        if (мир.method_23886()) {
            McFriend.LOGGER.info("Боря: ты ушёл, не ответив — зарываюсь обратно");
            вНору(who, мир, false);
        } else {
            кончить(who);
        }
    }

    // --- проводы: пешком до дома ---

    /** Сколько было до дома, когда начали провожать. */
    private double доДомаВНачале = -1;
    private boolean неТудаСказал;
    private HomeMemory.Home домПроводов;
    /** Тик, когда начались проводы. */
    private long проводыС;
    private boolean проситьСнова;
    /** Позвали, пока сидел в норе, — выкопавшись, сразу идти. */
    private boolean сразуИдём;
    static final int ПО_ДОРОГЕ_НЕ_РАНЬШЕ = 600;
    private static final double У_ДОМА = 24.0;
    static final int ДРАЛСЯ = 100;

    /** Сидит ли Боря сейчас в норе или в коробке. */
    public static boolean вНоре(BoryaEntity who) {
        // Both the burrow and the box phases count as sitting inside.
        return who.tasks().current() instanceof Foe дело
                && (дело.шаг == Step2.В_НОРЕ || дело.шаг == Step2.В_КОРОБКЕ);
    }

    private void проводыНачались(BoryaEntity who) {
        // Stores the starting distance and tick, and clears неТудаСказал, at the start of each
        // escort.
        доДомаВНачале = доДома(who);
        неТудаСказал = false;
        проводыС = who.method_37908().method_8510();
    }

    /** Расстояние до дома по горизонтали; дома нет — {@link Double#MAX_VALUE}. */
    private static double доДома(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        return дом == null ? Double.MAX_VALUE
                : Math.hypot(who.method_23317() - дом.x(), who.method_23321() - дом.z());
    }

    private static boolean домЦел(HomeMemory.Home дом) {
        // A remembered home counts only if its вероятность is above 0 or ночует is set.
        return дом != null && (дом.вероятность() > 0 || дом.ночует());
    }
}
