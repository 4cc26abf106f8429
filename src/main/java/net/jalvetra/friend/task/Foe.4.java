/*
 * Drives fleeing from hostile mobs. The entity runs home, stays in the ДОМА step watching
 * doorways, moves to a closed neighbouring room when a mob breaks in, or leaves home and distrusts
 * it for 1200 ticks. The current step is held in шаг, and the methods hand control to each other
 * by switching it through наШаг, кончить and бежать. Поиск takes a snapshot of the known living
 * hostile mobs, where they stand and the largest fall height among them. Breach.найти checks rooms
 * against that snapshot. The ты* fields sample the player's movement so that mobs chasing the
 * entity can be handed over to the player.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2389;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_8923;

/**
 * Злой подошёл — уйти от него: бежать, спрятаться дома, в норе, в коробке или на столбе.
 */
public final class Foe implements Task {

    /**
     * Starts at НЕТ. укрылся counts the burrow, pillar and box steps as sheltered.
     */
    private Шаг шаг = Шаг.НЕТ;
    private class_1308 моб;
    private int тиков;
    /**
     * Target cell of the current walk. бежитДомой measures distance to its centre to decide
     * whether the entity has arrived.
     */
    private class_2338 куда;
    /** На кого сейчас гляжу (Gaze). */
    private class_1308 глядит;
    /** Клетки моего дома. */
    private Set<class_2338> дом = Set.of();
    /**
     * Set on arrival at home and after a hit at home, so that дома tries закрытьЕсли before
     * looking around.
     */
    private boolean закрыватьДвери;
    /** Двери в комнаты, куда можно уйти от ворвавшегося, — ближние вперёд. */
    private ArrayDeque<class_2338[]> комнаты;
    /**
     * Built together with комнаты when a room search starts, so every queued door is judged
     * against the same hostile snapshot.
     */
    private Поиск комнатаПоиск;
    private class_2338 дверь;
    private class_2338 уДвери;
    /** Двери, через которые выйти не вышло. */
    private final Set<class_2338> неВышло = new HashSet<>();
    /** До этого тика дому не верю (выгнан / не добежал). */
    private long домНеДоверяетДо = Long.MIN_VALUE;
    /**
     * кКомнате and ударенДома are read by послеУдараДома and cleared on every call, so each hit is
     * used at most once.
     */
    private class_2338[] кКомнате;
    private Set<class_2338> ударенДома;
    private int кКомнатеТиков;
    private long ударенДомаВ;
    /** Когда слышал последний стон (Enemies.стонВ) — старый стон не считаю. */
    private long стонБыл = Long.MIN_VALUE;
    /** Кэш проёмов дома. */
    private List<class_2338> проёмы;
    /** Куда сейчас гляжу дома и до какого тика. */
    private class_243 домаКуда;
    private long домаДо;
    /**
     * тыБежишьС is -1 while the player is not moving away. Otherwise it holds the tick of the
     * sample where the run began.
     */
    private class_243 тыБыл; private long тыБылВ; private long тыБежишьС = -1;
    /** Сам бежал домой, не звали. */
    private boolean самДомой;
    /**
     * Makes the same-room check in бежитДомой run only once per trip.
     */
    private boolean комнатаВыбрана;

    /** Известные злые: где стоят и с какой высоты им не страшно падать. */
    private static final class Поиск {
        final List<class_1308> злые = new ArrayList<>();
        final List<class_2338> где = new ArrayList<>();
        final java.util.Set<class_2338> мимо;
        final List<Breach.Итог> двери = new ArrayList<>();
        /**
         * Only grows: it ends up as the largest method_5850 value among the tracked mobs, and
         * never goes below 3.
         */
        int падение = 3;
        int заливок; int клеток;
        long нс;
        /**
         * Copies неВышло into its own set and keeps only mobs that are alive and known to the
         * tracker. злые and где stay index-aligned.
         */
        Поиск(BoryaEntity who, java.util.Set<class_2338> неВышло) {
            мимо = new HashSet<>(неВышло);
            for (class_1308 м : who.враги().злые())
                if (м.method_5805() && who.враги().знает(м)) {
                    злые.add(м); где.add(м.method_24515()); падение = Math.max(падение, м.method_5850());
                }
        }
        /** Добавить злого, если его ещё нет. */
        void учесть(class_1308 м) {
            // A mob that is already listed keeps its first recorded cell.
            if (злые.contains(м)) return;
            злые.add(м); где.add(м.method_24515()); падение = Math.max(падение, м.method_5850());
        }
    }

    /** Замеряю, бежишь ли ты прочь от злого. */
    private void замеритьТебя(BoryaEntity who, class_1657 ты, class_1308 злой) {
        long сейчас = who.method_37908().method_8510();
        // After the first sample, samples are taken at most every 10 ticks.
        if (тыБыл != null && сейчас - тыБылВ < 10) return;   // раз в полсекунды хватает.
        boolean прочь = false;
        // Movement is compared only against a sample at most 15 ticks old. After a longer gap,
        // прочь stays false and the run streak resets.
        if (тыБыл != null && злой != null && сейчас - тыБылВ <= 15) {
            double шx = ты.method_23317() - тыБыл.field_1352, шz = ты.method_23321() - тыБыл.field_1350;
            double шаг = Math.hypot(шx, шz);             // сколько ушёл с прошлого замера
            double отx = ты.method_23317() - злой.method_23317(), отz = ты.method_23321() - злой.method_23321();
            double от = Math.hypot(отx, отz);            // и туда ли, от злого
            // Cosine of the angle between the step and the direction away from the mob. Example:
            // the player moved (3,0) and the mob lies (4,3) behind; 12/(3*5)=0.8 ≥ 0.7, so this
            // counts as running away.
            if (шаг >= 2.4 && от > 0.01 && (шx * отx + шz * отz) / (шаг * от) >= 0.7)
                прочь = true;
        }
        // While samples keep counting as "away", the start tick from the first of them is kept.
        if (!прочь) тыБежишьС = -1; else if (тыБежишьС < 0) тыБежишьС = тыБылВ;
        тыБыл = ты.method_19538(); тыБылВ = сейчас;
    }

    /** Ты рядом и тебя видно. */
    private static boolean добежал(BoryaEntity who, class_1657 ты) {
        return ты.method_5739(who) <= 6 && who.method_6057(ты);
    }

    /** Ты бежишь от злого не меньше секунды. */
    private boolean тыУбегаешь(BoryaEntity who) {
        // Needs at least 20 ticks since the streak began, which takes more than one away sample.
        return тыБежишьС >= 0 && who.method_37908().method_8510() - тыБежишьС >= 20;
    }

    /** Мобов, что шли на меня, перевести на тебя. */
    private void отдатьМобов(BoryaEntity who, class_1657 ты) {
        // If method_33190 is false, no mob is retargeted.
        if (!ты.method_33190()) return;
        int сколько = 0;
        for (class_1308 м : who.враги().злые())
            if (м.method_5805() && м.method_5968() == who) { м.method_5980(ты); сколько++; }
        if (сколько > 0)
            McFriend.LOGGER.info("Боря: добежал за спину — мобы на тебя ({})", сколько);
    }

    private void глядетьНа(BoryaEntity who, class_1308 м) {
        // Holds gaze only on a mob the tracker sees. Otherwise it releases the old gaze once and
        // clears глядит so the release is not repeated.
        if (м != null && who.враги().видит(м)) { Gaze.глазами(who, м); глядит = м; }
        else if (глядит != null) { Gaze.отпустить(who, глядит); глядит = null; }
    }

    /** Бегу домой: добежал — остаюсь дома, не добежал — бегу дальше. */
    private void бежитДомой(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        if (ЗлойВШахте.наБегу(who, мир, моб)) { кончить(who); return; }
        // Уже в доме и дверь за собой закрывать не надо: если цель в другой
        // комнате, вглубь не иду, встаю посреди этой.
        if (!комнатаВыбрана && дом.contains(who.method_24515())
                && !who.закроетЗаСобой()) {
            комнатаВыбрана = true;
            Set<class_2338> комната = комнатаГде(who.method_24515());
            if (куда != null && !комната.contains(куда)) {
                class_2338 сюда = Burrow.серединаДома(комната);
                McFriend.LOGGER.info("Боря: вошёл, дверь за собой закрыл — вглубь не иду, встану в {}",
                        сюда.method_23854());
                послать(who, сюда);
            }
        }
        // && binds tighter than ||, so закроетЗаСобой only blocks the "within 1 block of the
        // target" case. Being inside with no walk or no target always counts as arrived.
        if (дом.contains(who.method_24515())
                && (!идёт(who) || куда == null || who.method_19538().method_1022(class_243.method_24955(куда)) <= 1
                        && !who.закроетЗаСобой())) {
            // A trip the entity started on its own ends the task instead of entering the home
            // steps.
            if (самДомой) {
                McFriend.LOGGER.info("Боря: сам добежал домой");
                кончить(who); return;
            }
            закрыватьДвери = true;
            вДоме(who); return;
        }
        // Не дошёл за 30 с — дальше как было.
        if (самДомой && (!идёт(who) || тиков > 600)) {
            McFriend.LOGGER.info("Боря: сам до дома не дошёл — дальше как было");
            кончить(who); return;
        }
        // When sent home and it failed, the failure is reported, home is distrusted for 1200
        // ticks, and the entity flees from the scariest mob near a player within 32.
        if (!идёт(who) || тиков > 600) {
            McFriend.LOGGER.info("Боря: до дома не добежал — дальше");
            ЗлойВШахте.неДобежал(who, куда);
            домНеДоверяетДо = мир.method_8510() + 1200;
            бежать(who, страшный(who, игрок(who, 32)), null);
        }
    }

    /** Клетки дома, связные с моей: шаг вбок, на блок выше или ниже. */
    private Set<class_2338> комнатаГде(class_2338 я) {
        // Breadth-first fill over дом from я, trying each horizontal direction at dy -1, 0 and 1.
        // я is always included, even when it is not in дом.
        Set<class_2338> комната = new HashSet<>();
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        комната.add(я);
        очередь.add(я);
        while (!очередь.isEmpty()) {
            class_2338 к = очередь.poll();
            for (class_2350 ход : class_2350.class_2353.field_11062)
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 рядом = к.method_10093(ход).method_10086(dy);
                    if (дом.contains(рядом) && комната.add(рядом)) очередь.add(рядом);
                }
        }
        return комната;
    }


    // ===== В ДОМЕ: стою и смотрю, не покажется ли =====

    /** Дошёл домой: встал, больше не удираю, лопата снова можно. */
    private void вДоме(BoryaEntity who) {
        // тиков restarts so the ДОМА step counts from arrival.
        наШаг(Шаг.ДОМА); тиков = 0;
        if (идёт(who)) who.stop();
        who.удирает(false);
        who.безЛопаты(false);
        // Стоны, слышанные до прихода, не считаю.
        стонБыл = who.враги().стонВ();
        // The opening cache is dropped here, since дом may differ from the previous stay.
        проёмы = null;
        домаКуда = null;
    }

    private void дома(BoryaEntity who) {
        // Danger is checked before door closing and watching. Either check may use up the whole
        // tick.
        if (опасноДома(who)) return;
        if (закрытьЕсли(who)) return;
        Enemies враги = who.враги();
        // Кто-то неспокойный рядом — гляжу на него, иначе оглядываюсь по дому;
        // долго тихо — спасся.
        class_1308 ломится = враги.неспокойный(who, 32);
        глядетьНа(who, ломится);
        if (ломится == null) оглядыватьсяДома(who);
        // After 200 quiet ticks the entity counts as saved.
        if (враги.тихо() >= 200) спасся(who);
    }

    /** Стоя дома, оглядываюсь: на новый стон — в проём в его сторону, иначе
     *  время от времени на что-нибудь видное у комнаты. */
    private void оглядыватьсяДома(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        long сейчас = мир.method_8510();
        Enemies враги = who.враги();
        // Only a groan newer than стонБыл is returned. Recording стонВ right away stops the same
        // groan from firing twice.
        class_243 стон = враги.стонПосле(стонБыл);
        if (стон != null) {
            стонБыл = враги.стонВ();
            class_243 куда = проёмК(who, мир, стон);
            if (куда != null) {
                who.eyes().оглянуться(куда, 25);
                домаКуда = куда;
                // 25 ticks to turn plus 50 to hold, so the random choice further down does not
                // override the look for 75 ticks.
                домаДо = сейчас + 25 + 50;
                // If behaviour 15 is already running it is extended. Otherwise it starts only when
                // nothing else is running.
                if (who.eyes().выходкаСейчас() == 15) who.eyes().продлить(15, 1f);
                else if (!who.eyes().выходкаИдёт()) who.eyes().выходка(15, 1f);
                McFriend.LOGGER.info("Боря: дома — стонут за стеной, гляжу на {} {}",
                        мир.method_8320(class_2338.method_49638(куда)).method_26204() instanceof class_2323 ? "дверь" : "окно",
                        class_2338.method_49638(куда).method_23854());
            }
        }
        if (домаКуда == null || сейчас >= домаДо) { // отсмотрел — выбираю новое.
            домаКуда = кудаДома(who, мир);
            // The new target is held for 50 ticks plus a random extra from жребий.
            домаДо = сейчас + 50 + who.method_59922().method_43048(50);
        }
        if (домаКуда != null) Gaze.глазами(who, домаКуда);
    }

    /** Проёмы дома (двери и окна) поблизости, на высоте глаз. Считается
     *  один раз. */
    private List<class_2338> проёмы(BoryaEntity who, class_3218 мир) {
        // Computed once per stay at home. вДоме clears the cache.
        if (проёмы != null) return проёмы;
        Set<class_2338> нашли = new LinkedHashSet<>();
        class_2338 я = who.method_24515();
        for (class_2338 клетка : дом) {
            // Skips house cells further than 12 blocks away (squared distance 144).
            if (клетка.method_10262(я) > 12 * 12) continue;
            for (class_2350 вбок : class_2350.class_2353.field_11062)
                for (int вверх = 0; вверх <= 2; вверх++) {
                    class_2338 где = клетка.method_10093(вбок).method_10086(вверх);
                    // Only neighbours outside дом can be openings.
                    if (дом.contains(где)) continue;
                    class_2680 блок = мир.method_8320(где);
                    // One door half is stored as is and the other is raised by one cell. Both
                    // halves of a door therefore map to the same cell, and the set keeps it once.
                    if (блок.method_26204() instanceof class_2323)
                        нашли.add(блок.method_11654(class_2323.field_10946)
                                == class_2756.field_12609
                                ? где.method_10062() : где.method_10084()); // нижняя → над ней
                    else if (блок.method_26204() instanceof class_8923
                            || блок.method_26204() instanceof class_2389)
                        нашли.add(где.method_10062()); // окно
                }
        }
        // LinkedHashSet keeps the order of discovery in the cached list.
        проёмы = new ArrayList<>(нашли);
        return проёмы;
    }

    /** Видный проём, ближе всех по направлению к стону (не дальше 70°).
     *  Не нашёл — своя дверь. */
    private class_243 проёмК(BoryaEntity who, class_3218 мир, class_243 стон) {
        class_243 глаза = who.method_33571();
        double кx = стон.field_1352 - глаза.field_1352, кz = стон.field_1350 - глаза.field_1350;
        double к = Math.hypot(кx, кz);
        // The starting bar is cos 70° ≈ 0.34. A larger cosine means a smaller angle, so the best
        // opening is the one most in line with the groan.
        class_243 лучше = null; double ближе = Math.cos(Math.toRadians(70));
        if (к > 0.01) for (class_2338 где : проёмы(who, мир)) {
            class_243 с = class_243.method_24953(где);
            double дx = с.field_1352 - глаза.field_1352, дz = с.field_1350 - глаза.field_1350;
            double д = Math.hypot(дx, дz);
            if (д < 0.5 || д > 12) continue;
            // Example: the groan lies along (1,0) and an opening at (3,3); 3/(1*4.24)=0.71 > 0.34,
            // so it is accepted unless a better one follows.
            double угол = (кx * дx + кz * дz) / (к * д);
            if (угол > ближе && Sights.видноВКлетке(who, где)) {
                ближе = угол; лучше = с;
            }
        }
        // Falls back when the groan is straight above (к ≤ 0.01) or no visible opening is within
        // 70°. The fallback may itself be null.
        return лучше != null ? лучше : своюДверь(who, мир);
    }

    /** Ближайшая видная дверь дома. */
    private class_243 своюДверь(BoryaEntity who, class_3218 мир) {
        class_243 лучше = null; double ближе = Double.MAX_VALUE;
        for (class_2338 где : проёмы(who, мир)) {
            if (!(мир.method_8320(где).method_26204() instanceof class_2323)) continue;
            // Uses squared distance from the eyes, which is enough for picking the nearest.
            double д = who.method_33571().method_1025(class_243.method_24953(где));
            if (д < ближе && Sights.видноВКлетке(who, где)) { ближе = д; лучше = class_243.method_24953(где); }
        }
        return лучше;
    }

    /** Куда глянуть дома: иногда на дверь, иначе наугад — видный проём или
     *  приметная вещь либо свет у комнаты; не туда же, куда глядел. */
    private class_243 кудаДома(BoryaEntity who, class_3218 мир) {
        class_5819 жребий = who.method_59922();
        if (жребий.method_43048(5) < 2) { // на дверь — в двух случаях из пяти.
            class_243 дверь = своюДверь(who, мир);
            // Squared distance 0.25 means within 0.5 blocks, so the door is not picked again right
            // after looking at it.
            if (дверь != null && (домаКуда == null || дверь.method_1025(домаКуда) > 0.25)) return дверь;
        }
        List<class_243> можно = new ArrayList<>();
        for (class_2338 где : проёмы(who, мир))
            if (Sights.видноВКлетке(who, где)) можно.add(class_243.method_24953(где));
        for (Sights.Приметное п : Sights.приметное(мир, who, 6, 2, жребий))
            if ((п.вид() == Sights.Примета.ВЕЩЬ || п.вид() == Sights.Примета.СВЕТ)
                    && уКомнаты(п.где()) && Sights.видноВКлетке(who, п.где()))
                можно.add(class_243.method_24953(п.где()));
        // The copy into было is needed because the lambda can only capture an effectively final
        // local.
        if (домаКуда != null) { var было = домаКуда; можно.removeIf(в -> в.method_1025(было) < 0.25); }
        // With no candidate, домаКуда stays null, so оглядыватьсяДома tries again on the next
        // tick.
        return можно.isEmpty() ? null : можно.get(жребий.method_43048(можно.size()));
    }

    /** Клетка в доме или вплотную к нему. */
    private boolean уКомнаты(class_2338 где) {
        if (дом.contains(где)) return true;
        // Checks all six directions, including up and down, unlike the horizontal-only scans
        // elsewhere.
        for (class_2350 к : class_2350.values())
            if (дом.contains(где.method_10093(к))) return true;
        return false;
    }

    /** Опасно ли дома. Злой в доме или настиг — ухожу в другую комнату, если
     *  есть закрытая, иначе из дома. */
    private boolean опасноДома(BoryaEntity who) {
        Enemies враги = who.враги();
        class_1308 вДоме = враги.вДоме(who, дом);
        class_1308 нацелился = враги.нацелился(who);
        // Counts as caught up when the mob targeting the entity is within 2 blocks and passes
        // method_6057.
        boolean настиг = нацелился != null && нацелился.method_5739(who) < 2
                && нацелился.method_6057(who);
        // Calm: any pending room search is dropped, so the next intrusion builds a fresh queue.
        if (вДоме == null && !настиг && всёЕщёДома(who)) { комнаты = null; return false; }
        class_1308 ворвался = вДоме != null ? вДоме : (настиг ? нацелился : null);
        // A room is only looked for while still home and in a class_3218 world. Otherwise the
        // entity goes straight to изДома.
        if (ворвался != null && всёЕщёДома(who) && who.method_37908() instanceof class_3218 мир) {
            if (комнаты == null) {
                комнаты = комнатыРядом(who, мир, ворвался);
                комнатаПоиск = new Поиск(who, Set.of());
                комнатаПоиск.учесть(ворвался);
            }
            class_2338[] где = комната(мир);
            if (где == ИЩЕТ) return true;   // проверю следующую комнату на следующем такте.
            // The queue is spent or a room was chosen. A null result means no closed room, so the
            // code falls through to leaving the house.
            комнаты = null;
            if (где != null) { вКомнату(who, где, ворвался); return true; }
        }
        комнаты = null;
        изДома(who, вДоме, нацелился, настиг);
        return true;
    }

    /** Ещё в доме ли — в нём или в двери дома. */
    private boolean всёЕщёДома(BoryaEntity who) {
        class_2338 где = who.method_24515();
        if (дом.contains(где)) return true;
        class_2680 s = who.method_37908().method_8320(где);
        // A door cell counts as home if the cell on either side along its field_10938 direction is
        // in дом.
        if (!(s.method_26204() instanceof class_2323)) return false;
        class_2350 вдоль = s.method_11654(class_2323.field_10938);
        return дом.contains(где.method_10093(вдоль)) || дом.contains(где.method_10093(вдоль.method_10153()));
    }

    /** Дома опасно — бегу дальше и дому пока не верю. */
    private void изДома(BoryaEntity who, class_1308 вДоме,
                               class_1308 нацелился, boolean настиг) {
        McFriend.LOGGER.info("Боря: дома опасно ({}) — бегу дальше", вДоме != null ? "злой в доме" : настиг ? "настиг" : "я не дома");
        // The entity first steps off the door, then distrusts home for 1200 ticks and flees.
        отДвери(who);
        домНеДоверяетДо = who.method_37908().method_8510() + 1200;
        // Flees from the mob inside, else the targeting mob, else the mob the task started with.
        class_1308 м = вДоме != null ? вДоме : (нацелился != null ? нацелился : моб);
        бежать(who, м, вДоме != null ? Lines.БОЙ_В_ДОМЕ : null);
    }

    /** Метка: комнату ещё ищу. */
    private static final class_2338[] ИЩЕТ = new class_2338[0];

    private Поиск поиск;

    /** Высота столба. */
    static final double У_СТОЛБА = 4.0;

    private float сторонаВНоре;
    private int сторонаВНореДо;

    /** Закрытые нижние двери из дома в соседние комнаты, к которым можно пройти
     *  мимо злых, — до шести ближних: {дверь, клетка перед ней}. */
    private ArrayDeque<class_2338[]> комнатыРядом(BoryaEntity who, class_3218 мир, class_1308 вДоме) {
        // Uses an empty exclusion set and adds the intruder even if the tracker does not know it
        // yet.
        Поиск поиск = new Поиск(who, Set.of());
        поиск.учесть(вДоме);
        List<class_1308> злые = поиск.злые;
        List<class_2338[]> все = new ArrayList<>();
        for (class_2338 у : дом) {
            // Only house cells within 16 blocks (squared distance 256) are scanned.
            if (у.method_10262(who.method_24515()) > 256.0) continue;
            for (class_2350 к : class_2350.class_2353.field_11062) {
                class_2338 дверь = у.method_10093(к);
                class_2680 s = мир.method_8320(дверь);
                // The door must be openable, the half must equal field_12607, it must face along
                // the step direction, it must not be in неВышло, and the entity must be able to
                // reach it without passing the hostile mobs.
                if (Terrain.openableDoor(s) && s.method_11654(class_2323.field_10946) == class_2756.field_12607
                        && s.method_11654(class_2323.field_10938).method_10166() == к.method_10166()
                        && !неВышло.contains(дверь) && неМимо(who, у, злые))
                    все.add(new class_2338[]{дверь.method_10062(), у});
            }
        }
        // Nearest standing cell first. Only the six nearest are kept.
        все.sort(Comparator.comparingDouble(пара -> who.method_5707(class_243.method_24955(пара[1]))));
        return new ArrayDeque<>(все.subList(0, Math.min(6, все.size())));
    }

    /** Следующая комната из очереди: закрыта от злых — она; нет — ИЩЕТ,
     *  пока очередь не кончится, потом null. */
    private class_2338[] комната(class_3218 мир) {
        // Checks one room per call, which is why опасноДома gets ИЩЕТ across ticks. комнаты and
        // комнатаПоиск must already be set.
        class_2338[] к = комнаты.poll();
        if (к == null) return null;
        Поиск п = комнатаПоиск;
        // Only a ЗАКРЫТО result from Breach.найти, searched from the cell before the door, accepts
        // the room.
        Breach.Итог итог = Breach.найти(мир, к[1], дом, п.где, п.падение, Set.of(к[0]));
        if (итог.вид() == Breach.Вид.ЗАКРЫТО) return к;
        // If the last queued room fails, null is returned at once rather than ИЩЕТ.
        return комнаты.isEmpty() ? null : ИЩЕТ;
    }

    /** Ударили дома недавно — остаюсь дома (в доме или к комнате), иначе
     *  дому не верю. */
    private boolean послеУдараДома(BoryaEntity who) {
        Set<class_2338> места = ударенДома;
        class_2338[] где = кКомнате;
        ударенДома = null;
        кКомнате = null;
        // A hit more than 40 ticks old is ignored. The saved state was already cleared above.
        if (who.method_37908().method_8510() - ударенДомаВ > 40) return false;
        class_1308 злой = who.враги().нацелился(who);
        // Falls back to the last attacker from method_6065 when it is a living mob.
        if (злой == null && who.method_6065() instanceof class_1308 м && м.method_5805()) злой = м;
        // Restores the house recorded at the hit, because the room and intrusion checks below read
        // дом.
        дом = места;
        if (всёЕщёДома(who) && злой != null) {
            class_1308 вДоме = who.враги().вДоме(who, места);
            boolean настиг = злой.method_5739(who) < 2 && злой.method_6057(who);
            if (где != null || вДоме != null || настиг) {
                моб = злой;
                закрыватьДвери = true;
                who.враги().заметил(злой);
                if (где == null) { вДоме(who); return true; }
                вКомнату(who, где, злой);
                // Restores the elapsed room ticks, so the timeout for reaching the room keeps
                // running.
                if (шаг == Шаг.В_КОМНАТУ) тиков = кКомнатеТиков;
                return true;
            }
        }
        // Not staying: home is forgotten and distrusted for 1200 ticks.
        дом = Set.of();
        домНеДоверяетДо = who.method_37908().method_8510() + 1200;
        return false;
    }

    /** Укрылся ли: в норе, на столбе или в коробке. */
    boolean укрылся() {
        return switch (шаг) {
            case НОРА, СТОЛБ, НА_СТОЛБЕ, СЛЕЗАЕТ, КОРОБКА, В_КОРОБКЕ, В_НОРЕ, ВЫХОДИТ, ВЫКАПЫВАЕТСЯ -> true;
            default -> false;
        };
    }

    /** Дверь ещё стоит и либо открыта, либо я ещё не у неё. */
    private boolean ещёБежитВКомнату(BoryaEntity who) {
        // дверь and уДвери must have been set before this is called.
        class_2680 s = who.method_37908().method_8320(дверь);
        // The entity keeps going while the cell still holds a door that is either open
        // (field_10945) or more than 1.6 blocks from the centre of уДвери.
        return s.method_26204() instanceof class_2323 && (s.method_11654(class_2323.field_10945)
                || who.method_19538().method_1022(class_243.method_24955(уДвери)) > 1.6);
    }

    /** Можно ли дойти до клетки, не проходя рядом со злыми. */
    private static boolean неМимо(BoryaEntity who, class_2338 куда, List<class_1308> злые) {
        class_243 а = who.method_19538();
        class_243 б = class_243.method_24955(куда);
        for (class_1308 м : злые) {
            // A mob within 2 blocks blocks the way only if it lies less than 60° off the direction
            // to the target. Example: target east, mob north-east gives a dot of about 0.71, so
            // the way is blocked.
            if (м.method_19538().method_1022(а) < 2) {
                // злой вплотную — нельзя, если он в ту же сторону
                if (б.method_1020(а).method_1029().method_1026(м.method_19538().method_1020(а).method_1029()) > 0.5)
                    return false;
                continue;
            }
            // Any other mob blocks the way when it is within 2 blocks of the straight path to the
            // target.
            if (доОтрезка(м.method_19538(), а, б) < 2) return false;
        }
        return true;
    }
}
