/*
 * Keeps one wood job's state across repeated calls: the current tree, a background scanner for the
 * next tree, the walk trip it sent, and the bookkeeping for items it has tossed. искатьЗаранее
 * starts the next tree search early, and кудаНести picks a Request.Step2 delivery mode from
 * р.бросил, distances and home. отдать runs the handoff: walk up, speak, toss, wait 60 ticks, pick
 * up what was left, then choose the next шаг. Almost every field is a deadline or flag shared
 * between these methods, so each call resumes where the previous one stopped.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Wood implements Task {
    /**
     * Tree being felled; while null, искатьЗаранее does nothing.
     */
    private Trees.FoundTree дерево;

    private Trees.TreeScanner поиск;
    /**
     * Id of the walk sent by послать, -1 when none; it is compared with who.trip() to tell whether
     * that walk is still running.
     */
    private int trip = -1;
    private class_2338 послан;
    /**
     * Deadline for collecting tossed items, -1 before collection starts; in отдать a non-negative
     * value also serves as the "had to pick up" flag.
     */
    private long подбираюДо = -1;

    /**
     * Counts re-tosses; отдать allows another only while it is below 2.
     */
    private int снова;

    private boolean отдатьСнова;

    private boolean вверхБросал;

    private boolean кончил;
    private long дойтиВ;

    // Starts looking for the next tree while the current one is almost felled.
    private void искатьЗаранее(BoryaEntity who, class_3218 мир, Request р) {
        // No early search when helping, with no tree, or when роща().гигант reports the tree.
        if (р.помощь || дерево == null || who.роща().гигант(дерево)) return;
        if (поиск == null) {
            int осталось = дерево.осталось(мир);
            // The scan starts only when at most 3 remain, the quota is not reached and бросил is
            // empty or "топор"; e.g. сколько 10, нарублено 6, осталось 3 gives 9 < 10, so it
            // starts, while осталось 4 returns.
            if (осталось > 3 || р.нарублено + осталось >= р.сколько
                    || !р.бросил.isEmpty() && !"топор".equals(р.бросил)) return;
            class_2338 где = р.далеко ? who.method_24515() : р.откуда;
            поиск = new Trees.TreeScanner(где, радиусПоиска(who, р));
        }
        // One шаг per call spreads the scan over many calls.
        if (!поиск.готов()) поиск.шаг(мир);
    }

    private boolean уступил;

    private void слез(BoryaEntity who, class_3218 мир, Request р) {
        // After the pole toward the player is taken down, the job finishes if no logs are carried;
        // otherwise logs go to the chest or stay with him.
        if (р.столбКТебе) {
            р.столбКТебе = false;
            кВерхуС = -1;
            if (!несётДрова(who)) {
                McFriend.LOGGER.info("Боря: дрова — столб к тебе разобрал, всё");
                готово(who, р, true);
                return;
            }
            McFriend.LOGGER.info("Боря: дрова — столб к тебе разобрал, брёвна при мне: {}",
                    who.дом().дом() != null ? "несу в сундук" : "ношу с собой");
            р.мимоТебя = true;
            вСундукИлиССобой(who, мир, р);
            return;
        }
        // If Sleep.тыЛёг holds, felling yields: the request goes back to ИДТИ and уступил is set.
        if (Sleep.тыЛёг(мир, who)) {
            р.спал = true;
            р.шаг = Request.Step2.ИДТИ;
            уступил = true;
            return;
        }
        рубитьДальше(who, мир, р);
    }

    private Request.Step2 кудаНести(BoryaEntity who, class_3218 мир, Request р) {
        class_3222 ты = кому(who, мир, р);
        HomeMemory.Home дом = who.дом().дом();
        // For р.себе the result is ПРЯТАТЬСЯ only when бросил is "дождь" and home is over 100
        // blocks away horizontally; otherwise СУНДУК, even with no home.
        if (р.себе) return "дождь".equals(р.бросил) && дом != null
                && Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) > 100 ? Request.Step2.ПРЯТАТЬСЯ : Request.Step2.СУНДУК;
        if ("дождь".equals(р.бросил)) {
            // Rain order: player within 16 gives ОТДАТЬ; home within 100 gives ОТДАТЬ if
            // BoryaBed.вДоме places the player inside, else СУНДУК; otherwise ПРЯТАТЬСЯ. E.g. home
            // 80 away and player outside gives СУНДУК.
            if (ты != null && ты.method_5739(who) <= 16.0) return Request.Step2.ОТДАТЬ;
            if (дом != null && Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) <= 100.0)
                return ты != null && BoryaBed.вДоме(дом, ты.method_24515()) ? Request.Step2.ОТДАТЬ : Request.Step2.СУНДУК;
            return Request.Step2.ПРЯТАТЬСЯ;
        }
        // Otherwise hand over when the player exists and either помощь is set or the distance is
        // at most 60.
        if (ты != null && (р.помощь || ты.method_5739(who) <= 60.0)) return Request.Step2.ОТДАТЬ;
        return дом != null ? Request.Step2.СУНДУК : Request.Step2.ПРИ_ВСТРЕЧЕ;
    }

    private boolean сказалОтдаю;

    private void отдать(BoryaEntity who, class_3218 world, Request p) {
        class_3222 ты = кому(who, world, p);
        // In water and not tired, he swims for 40 more ticks while handing over.
        if (p.шаг == Request.Step2.ОТДАТЬ && who.method_5799() && !Tiredness.устал(who)) {
            who.вплавьДо(world.method_8510() + 40L);
        }
        // After a toss the first 60 ticks only watch the player; then the pickup phase begins.
        if (бросилВ >= 0) {
            if (world.method_8510() - бросилВ < 60) {
                if (ты != null) смотреть(who, ты.method_33571());
                return;
            }
            if (подбираюДо < 0)
                McFriend.LOGGER.info("Боря: дрова — брошено {}: {}", брошено.size(),
                        брошено.stream().map(e -> e.method_6983() + (e.method_5805() ? " лежит у " + e.method_24515().method_23854() : " поднято")).toList());
            // Entities that are no longer alive have been picked up and drop out of the list.
            брошено.removeIf(e -> !e.method_5805());
            boolean done = подбираюДо >= 0;
            // Collecting continues while items remain and either collecting has not started or its
            // 200-tick deadline has not passed.
            if (!брошено.isEmpty() && (!done || world.method_8510() < подбираюДо)) {
                if (!done) {
                    // A snapshot gives the хочу predicate a fixed set while брошено keeps
                    // shrinking.
                    List<class_1542> list = new ArrayList<>(брошено);

                    who.хочу("обратно", лежит -> list.contains(лежит), world.method_8510() + 600L);
                    подбираюДо = world.method_8510() + 200L;
                    // A re-toss needs a player, fewer than 2 tries and one stack that влезет
                    // accepts; мешокПолон is set when no stack fits.
                    отдатьСнова = ты != null && снова < 2
                            && list.stream().anyMatch(e -> влезет(ты, e.method_6983()));
                    мешокПолон = ты != null && list.stream()
                            .noneMatch(e -> влезет(ты, e.method_6983()));
                    // After an upward toss neither applies; the player is asked to come down
                    // instead.
                    if (вверхБросал && ты != null) {
                        отдатьСнова = false;
                        мешокПолон = false;
                        спускайся(who, world, p, ты);
                    } else if (отдатьСнова) {
                        снова++;
                        // The remark is made only while the player is within 3 blocks of where
                        // they stood at the toss.
                        if (тыГдеБросил == null || ты.method_19538().method_1022(тыГдеБросил) < 3)
                            Remark.сказать(who, Lines.ДРОВА_ОТДАМ_СНОВА, this);
                        McFriend.LOGGER.info("Боря: дрова — не дотянулся до {} — подберу и отдам ещё раз", list.size());
                    } else {
                        Remark.сказать(who, Lines.ДРОВА_НЕ_ПОДНЯЛ, this);
                        McFriend.LOGGER.info("Боря: дрова — ты не поднял {} — подберу", list.size());
                    }
                }
                подойти(who, брошено.get(0).method_24515(), 0.6);
                return;
            }
            // Read before the reset: if true, this call returns with шаг unchanged, so the next
            // call tosses again.
            boolean again = отдатьСнова;
            брошено.clear();
            бросилВ = -1;
            подбираюДо = -1;
            отдатьСнова = false;
            вверхБросал = false;
            // A pending descent wait is handled by the branch below on later calls.
            if (p.ждуСпускаДо >= 0) return;
            if (again) return;
            if (p.столбКТебе && !p.столб.isEmpty()) {
                мешокПолон = false;
                p.шаг = Request.Step2.СПУСК;
                return;
            }
            // Items had to be collected, none fit and logs are still carried: switch to МЕСТО and
            // retry after 200 ticks.
            if (done && мешокПолон && несётДрова(who)) {
                if (p.заМной) {
                    who.flip("ходить за мной", true);
                    p.заМной = false;
                }
                мешокПолон = false;
                p.шаг = Request.Step2.МЕСТО;
                p.ждётДо = world.method_8510() + 200L;
                кончил = true;
                McFriend.LOGGER.info("Боря: дрова — держу у себя, отдам, когда у тебя будет место");
                return;
            }
            // The flag passed is true only when nothing had to be collected.
            готово(who, p, !done);
            return;
        }
        // МЕСТО needs the player within 16 with room per влезетЧтоНесёт, and ПРИ_ВСТРЕЧЕ needs
        // them within 60; otherwise only кончил is set.
        boolean strict = p.шаг == Request.Step2.МЕСТО;
        boolean casual = p.шаг == Request.Step2.ПРИ_ВСТРЕЧЕ;
        if (strict && (ты == null || ты.method_5739(who) > 16.0
                || !влезетЧтоНесёт(who, ты))) {
            кончил = true;
            return;
        }
        if (casual && (ты == null || ты.method_5739(who) > 60.0)) {
            кончил = true;
            return;
        }
        // While helping, a player over 60 away triggers a Teleport.поближе attempt on every 20th
        // tick; success drops the walk and sets убежал for чтоСказать.
        if (p.помощь && ты != null && p.шаг == Request.Step2.ОТДАТЬ
                && ты.method_5739(who) > 60.0
                && who.field_6012 % 20 == 0
                && Teleport.поближе(who, ты)) {
            trip = -1;
            послан = null;

            p.убежал = true;
        }
        // The handoff is abandoned: descend the pole if one was built, else chest or ПРИ_ВСТРЕЧЕ.
        if (ты == null || !p.помощь && ты.method_5739(who) > 60.0
                && p.шаг == Request.Step2.ОТДАТЬ) {
            кТебеНиз = null;
            if (p.столбКТебе && !p.столб.isEmpty()) {
                p.шаг = Request.Step2.СПУСК;
                return;
            }
            p.столбКТебе = false;
            p.шаг = who.дом().дом() != null ? Request.Step2.СУНДУК : Request.Step2.ПРИ_ВСТРЕЧЕ;
            p.ждуСпускаДо = -1;
            return;
        }
        // While кТебеНиз is set, столбКТебе must report true before anything else runs.
        if (кТебеНиз != null && !столбКТебе(who, world, p, ты)) return;
        // Waiting for the player to come down: after the 1200-tick deadline fall back, otherwise
        // approach with подойтиРаз.
        if (p.ждуСпускаДо >= 0) {
            if (world.method_8510() > p.ждуСпускаДо) {
                p.ждуСпускаДо = -1;
                p.шаг = who.дом().дом() != null ? Request.Step2.СУНДУК : Request.Step2.ПРИ_ВСТРЕЧЕ;
                отпуститьВзгляд(who);
                McFriend.LOGGER.info("Боря: дрова — не спустился за минуту: {}",
                        p.шаг == Request.Step2.СУНДУК ? "несу в сундук" : "ношу с собой, отдам, когда до тебя можно будет дойти");
                return;
            }
            смотретьНа(who, ты);
            if (!подойтиРаз(who, world, ты.method_24515(), 2.5)) return;
            p.ждуСпускаДо = -1;
        } else if (!подойти(who, ты.method_24515(), 2.5)) {
            глядетьНаПодходе(who, ты);
            // A second failure after a descent wait postpones delivery by 400 ticks.
            if (p.ждалСпуска) {
                if (!неПодойти(who, world, ты)) return;
                рядомС = -1;
                p.шаг = Request.Step2.ПРИ_ВСТРЕЧЕ;
                p.неРаньше = world.method_8510() + 400L;
                кончил = true;
                McFriend.LOGGER.info("Боря: дрова — до тебя не дойти, ношу с собой, попробую позже");
                return;
            }
            if (!неПодойти(who, world, ты)) {
                // More than 5 blocks away, standing still for ДАЛЕКО_СТОИТ and тупик all holding
                // lead to кТебеИлиСундук.
                if (Math.hypot(ты.method_23317() - who.method_23317(), ты.method_23321() - who.method_23321()) > 5.0
                        && стоитНаМесте(who, world, ДАЛЕКО_СТОИТ) && тупик(who)) {
                    кТебеИлиСундук(who, world, p, ты);
                }
                return;
            }
            // A true неПодойти means tossing from here; издали selects the ДРОВА_БРОСАЮ lines.
            издали = true;
        }
        рядомС = -1;
        if (trip >= 0) {
            who.stop();
            trip = -1;
        }
        смотреть(who, ты.method_33571());
        long now = world.method_8510();
        // After a remark the toss waits at least 20 ticks, and up to 40 while the bubble talks;
        // e.g. a remark at 100 means no toss before 120 and a toss by 140.
        if (броситьНеПозже > 0) {
            if (now < броситьНеРаньше || now < броситьНеПозже && who.bubble().говорит()) return;
            броситьНеПозже = 0;
        } else if (who.bubble().говорит()) {
            return;
        }
        // The player counts as above when more than 1 block higher.
        boolean above = ты.method_23318() - who.method_23318() > 1;
        if (above && несётДрова(who) && !Toss.можноВверх(who, ты.method_19538())) {
            издали = false;
            спускайся(who, world, p, ты);
            return;
        }
        // The remark is made only while сказалОтдаю is false.
        if (!сказалОтдаю) {
            сказалОтдаю = true;
            class_2960 say = чтоСказать(who, p, above);
            издали = false;
            if (say != null && Remark.сказать(who, say, this)) {
                броситьНеРаньше = now + 20L;
                броситьНеПозже = now + 40L;
                return;
            }
        }
        // Items set aside by отложитьСвои are kept out of the toss and restored right after.
        List<class_1799> вес = отложитьСвои(who, p);
        int тебе = above ? бросьВверх(who, ты) : бросьТебе(who, ты);
        вернутьСвои(who, вес);
        // If nothing could go up and logs remain, the player is asked to come down.
        if (above && тебе == 0 && несётДрова(who)) {
            спускайся(who, world, p, ты);
            return;
        }
        // Remembered so the pickup phase asks the player down instead of re-tossing.
        вверхБросал = above && тебе > 0;
        McFriend.LOGGER.info("Боря: дрова — отдал тебе {} шт. ({}/{}, {})", тебе,
                p.нарублено, p.сколько, p.бросил.isEmpty() ? "всё" : p.бросил);
        if (тебе == 0) {
            if (p.столбКТебе && !p.столб.isEmpty()) {
                p.шаг = Request.Step2.СПУСК;
                return;
            }
            готово(who, p, true);
            return;
        }
        // Starts the 60-tick watch; тыГдеБросил feeds the 3-block check.
        бросилВ = world.method_8510();
        тыГдеБросил = ты.method_19538();
    }

    private class_2960 чтоСказать(BoryaEntity who, Request р, boolean тыВыше) {
        // Earlier checks win; ушёл and убежал are cleared when read, and null means say nothing.
        if (р.шаг == Request.Step2.МЕСТО) return Lines.ДРОВА_МЕСТО_ЕСТЬ;
        if (р.ушёл) {
            р.ушёл = false;
            return несётДрова(who) ? Lines.ДРОВА_ТЫ_УШЁЛ
                    : р.нарублено == 0 ? Lines.ДРОВА_НЕ_УСПЕЛ : null;
        }
        if (р.убежал && несётДрова(who)) {
            р.убежал = false;
            return Lines.ДРОВА_ТЫ_УБЕЖАЛ;
        }
        if (р.помощь && !несётДрова(who)) return null;
        if ("топор".equals(р.бросил)) return Lines.ДРОВА_ТОПОР_СЛОМАЛСЯ;
        if (издали) return тыВыше ? Lines.ДРОВА_БРОСАЮ_СНИЗУ : Lines.ДРОВА_БРОСАЮ_ОТСЮДА;
        if ("нет деревьев".equals(р.бросил) && р.нарублено == 0) return Lines.ДРОВА_НЕ_НАШЁЛ;
        if (р.шаг == Request.Step2.ПРИ_ВСТРЕЧЕ) return Lines.ДРОВА_ПРИ_ВСТРЕЧЕ;
        if ("за мной".equals(р.бросил)) return несётДрова(who) ? Lines.ДРОВА_ДЕРЖИ : null;
        if ("нет деревьев".equals(р.бросил)) return Lines.ДРОВА_БОЛЬШЕ_НЕТ;
        return switch (р.бросил) {
            case "хватит", "не надо" -> Lines.ДРОВА_ХВАТИТ;
            case "устал" -> Tiredness.устал(who) ? Lines.ДРОВА_УСТАЛ : Lines.ДРОВА_ВЫСПАЛСЯ;
            case "дождь" -> Lines.ДРОВА_ДОЖДЬ_ДЕРЖИ;
            case "укрытие" -> Lines.ДРОВА_УКРЫТИЕ_ДЕРЖИ;
            case "из сундука" -> Lines.ДРОВА_ИЗ_СУНДУКА;
            default -> р.помощь ? Lines.ДРОВА_ПОМОГ_ДЕРЖИ : Lines.ДРОВА_ДЕРЖИ;
        };
    }

    private long бросилВ = -1;

    private class_243 тыГдеБросил;

    private long броситьНеРаньше;
    private long броситьНеПозже;

    /**
     * Only stacks passing упавшееСДерева are thrown; the first null from Toss.вверх stops the loop
     * and returns the partial count, and a slot is cleared only after its entity exists.
     */
    private int бросьВверх(BoryaEntity who, class_3222 ты) {
        class_1263 мешок = who.bag();
        int всего = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7960() || !упавшееСДерева(s)) continue;
            class_1542 e = Toss.вверх(who, s, ты.method_19538());
            if (e == null) return всего;
            мешок.method_5447(i, class_1799.field_8037);
            всего += s.method_7947();
            брошено.add(e);
        }
        return всего;
    }

    private void спускайся(BoryaEntity who, class_3218 мир, Request р, class_3222 ты) {
        // Gives the player 1200 ticks to come down and delays the first walk by 40.
        р.ждалСпуска = true;
        р.ждуСпускаДо = мир.method_8510() + 1200L;
        дойтиВ = мир.method_8510() + 40L;
        смотретьНа(who, ты);
        Remark.сказать(who, Lines.ДРОВА_СПУСКАЙСЯ, this);
        McFriend.LOGGER.info("Боря: дрова — тебе наверх не докинуть: «спускайся», жду минуту");
    }

    /**
     * Arrived when the horizontal distance to the block centre is at most довхода and the height
     * gap under 2.5; e.g. block x 10 and who.x 12.0 give dx 1.5. Otherwise a new walk is sent at
     * most every 40 ticks when ours is not running.
     */
    private boolean подойтиРаз(BoryaEntity who, class_3218 мир, class_2338 куда, double довхода) {
        double dx = who.method_23317() - (куда.method_10263() + 0.5);
        double dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= довхода
                && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) return true;
        boolean идёт = trip >= 0 && who.trip() == trip;
        if (!идёт && мир.method_8510() >= дойтиВ) {
            дойтиВ = мир.method_8510() + 40L;
            послать(who, куда);
        }
        return false;
    }

    private long рядомС = -1;

    private boolean издали;

    /**
     * Item entities from the latest toss, pruned as they are picked up.
     */
    private final List<class_1542> брошено = new ArrayList<>();
    private long кВерхуС = -1L;
    private boolean мешокПолон;

    static final int БРОСИТЬ_ЧЕРЕЗ = 20;
    static final int БРОСИТЬ_НА_ХОДУ = 100;
    static final int КТЕБЕ_МАКС = 16;
    static final int КТЕБЕ_ИСКАТЬ = 6;
    /**
     * Passed to стоитНаМесте by отдать.
     */
    static final int ДАЛЕКО_СТОИТ = 40;
    static final int КВЕРХУ_ЖДАТЬ = 600;
    /**
     * When non-null, отдать goes through столбКТебе; it is cleared when the handoff is abandoned.
     */
    private class_2338 кТебеНиз;
    private int кТебеВерх;
}
