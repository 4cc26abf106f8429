/*
 * Runs the log-gathering task for a BoryaEntity and a Request. Each tick, топор settles how to get
 * an axe: ask the player, craft one in the woods, or chop by hand. It then sets the target count,
 * records logs already in the bag and moves the request to ИСКАТЬ. When the entity is making its
 * own axe, кКрафту switches the request to КРАФТ and saves a return step, and крафт drives a
 * CraftTask at a nearby or self-placed верстак across ticks. Instance fields carry this crafting
 * state between ticks, and послеКрафта restores the saved step and clears the chosen tree.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1799;
import net.minecraft.class_1831;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Рубить: добыть нужное число брёвен.
 */
public final class Wood implements Task {
    /**
     * True only while a дрова request exists and дом().дом() is null.
     */
    public static boolean отдастКогдаВылезешь(BoryaEntity who) {
        return who.дрова() != null && who.дом().дом() == null;
    }

    /**
     * Says the "going" line at most once per request: every branch that passes the first check
     * either returns early or clears идуОткуда before speaking.
     */
    private void идуСказать(BoryaEntity who, Request р) {
        if (р.идуОткуда == null) {
            return;
        }
        // Giving up for good: a request for someone else, an abandoned one, one already at РУБИТЬ,
        // or one where топорВДеле is false never gets the line.
        if (!р.себе || бросил(р) || р.шаг == Request.Step2.РУБИТЬ || !топорВДеле(р.шаг)) {
            р.идуОткуда = null;
            return;
        }
        // «Иду» — только когда уже отошёл от места, откуда пошёл.
        if (р.шаг != Request.Step2.ИДТИ
                || Math.hypot(who.method_23317() - р.идуОткуда.field_1352,
                who.method_23321() - р.идуОткуда.field_1350) < ИДУ_ОТОШЁЛ) {
            // Keeps waiting with идуОткуда set: at ИДТИ, a distance of 1.2 from the start returns
            // here, while 1.6 passes on.
            return;
        }
        р.идуОткуда = null;
        // With nobody near, the line is dropped rather than postponed, because идуОткуда is
        // already cleared.
        if (ToolPlanner.тыРядом(who) == null) {
            return;
        }
        // Looks one block above the bottom of the chosen tree, or at a point built from who itself
        // when no tree is chosen yet.
        class_243 куда = дерево != null
                ? class_243.method_24953(дерево.низ()).method_1031(0, 1, 0)
                : who.method_33571().method_1019(class_243.method_1030(0, who.method_36454()).method_1021(8));
        // A fresh token ties the look to this one remark, so both calls share the same object.
        Object знак = new Object();
        who.смотретьПокаГоворит(куда, знак);
        Remark.сказать(who, Lines.ИНСТР_ИДУ, знак);
    }

    /**
     * -1 means no movement of this task's own; it is compared with who.trip() so stop() cancels
     * only the trip this task started.
     */
    private int trip = -1;
    private class_2338 стоять;
    private Trees.FoundTree дерево;
    /**
     * Any non-null value blocks crafting in кКрафту.
     */
    private class_2338 прыгнулС;

    /** Падает ли дождь именно здесь. */
    public static boolean дождь(class_3218 мир, BoryaEntity who) {
        // The world-wide flag must hold and the value at the block above who must match; either
        // failing gives false.
        class_2338 где = who.method_24515().method_10084();
        return мир.method_8419()
                && мир.method_23753(где).comp_349().method_48162(где)
                == class_1959.class_1963.field_9382;
    }

    /**
     * Попросит ли топор у игрока: топора нет, а по кубику выпало просить или самому сделать
     * его нельзя.
     */
    public static boolean будетПроситьТопор(BoryaEntity who) {
        // Already holding an axe, or unable to make any, means no request.
        if (!Axes.лучший(who).method_7960() || Axes.умеет() <= 0) {
            return false;
        }
        Request р = who.дрова();
        // The shared dice roll is stored on the request, so топор later follows the same choice;
        // when crafting is impossible, including a null request, it always asks.
        if (добычаТопор(who, р)) {
            бросьКубик(who, р);
            return р.кубик == 1;
        }
        return true;
    }

    /** Если 1 или 2 — кубик не бросается, берётся это значение. */
    public static int кубикСтенда = 0;

    /** Крафт топора в лесу, пока он идёт. */
    private CraftTask мастерская;
    /** Верстак, который поставил сам и заберёт после крафта. */
    private class_2338 свойВерстак;
    /** Запомнено ли, сколько брёвен и палок было в мешке до крафта. */
    private boolean крафтИдёт;

    /**
     * Bag counts taken once when a crafting attempt starts; учестьКрафт compares against them.
     */
    private int брёвенДоКрафта;
    private int палокДоКрафта;

    /** Шаг, к которому вернуться после крафта. */
    private Request.Step2 послеКрафта;
    /**
     * World time before which кКрафту refuses; each failure pushes it 400 ahead.
     */
    private long крафтНеРаньше;
    /**
     * Failure counter checked against КРАФТ_ПОПЫТОК; the second failure switches to chopping by
     * hand.
     */
    private int крафтНеВышло;
    /** Сколько раз крафт может не выйти, прежде чем рубить руками. */
    static final int КРАФТ_ПОПЫТОК = 2;

    /**
     * На сколько отойти от места, откуда пошёл, прежде чем сказать «иду».
     */
    static final double ИДУ_ОТОШЁЛ = 1.5;


    static final double СЕБЕ_ТЫ_ДАЛЕКО = 48;
    static final int СЕБЕ_БЕЗ_ДОМА = 32;
    private Request переменДля;
    private int виделПеремен;

    /** Можно ли самому сделать топор: своего нет, делать умеет, добыча включена и это не помощь. */
    static boolean добычаТопор(BoryaEntity who, Request р) {
        // Null-safe: a missing request is never a reason to craft.
        return р != null && !р.помощь && Axes.лучший(who).method_7960() && Axes.умеет() > 0
                && ToolPlanner.добыча();
    }

    /**
     * Один раз на поход решить: 1 — просить топор у игрока, 2 — сделать самому.
     */
    static void бросьКубик(BoryaEntity who, Request р) {
        // Rolls once per request; any non-zero value stays.
        if (р.кубик != 0) {
            return;
        }
        // Chopping for itself, a non-server world or no player to ask always gives 2, crafting its
        // own.
        if (р.себе || !(who.method_37908() instanceof class_3218 мир) || игрок(мир, р) == null) {
            р.кубик = 2;
        } else {
            if (кубикСтенда == 1 || кубикСтенда == 2) {
                р.кубик = кубикСтенда;
            } else {
                // A zero from the six-way draw means asking, matching the "1 из 6" in the log
                // line.
                р.кубик = who.method_59922().method_43048(6) == 0 ? 1 : 2;
            }
        }
        McFriend.LOGGER.info("Боря: дрова — топора нет, «Добыча»: {}",
                р.кубик == 1 ? "попрошу (1 из 6)" : "сделаю сам в лесу");
    }

    /**
     * Called every tick until an axe, hand chopping or crafting is settled; each early return
     * leaves the request on its current step.
     */
    private void топор(BoryaEntity who, class_3218 мир, Request р) {
        // Help requests never ask or craft: without an axe they go straight to hands.
        if (р.помощь && Axes.лучший(who).method_7960()) {
            р.руками = true;
        }
        if (!р.руками && !р.делаетТопор && добычаТопор(who, р)) {
            бросьКубик(who, р);
            if (р.кубик == 2){
                if (ToolPlanner.топорСейчас(who, мир) != null) {
                    р.делаетТопор = true;
                    McFriend.LOGGER.info("Боря: дрова — топора нет: сделаю сам в лесу");
                } else {
                    р.руками = true;
                    McFriend.LOGGER.info("Боря: дрова — топора нет, а лучший здесь не сделать "
                            + "(камня при мне нет): рублю руками, топор потом сразу каменный");
                }
            }
        }
        // Reached when the roll was 1 or crafting is not possible, so the player is asked.
        if (Axes.лучший(who).method_7960() && !р.руками && !р.делаетТопор && Axes.умеет() > 0) {
            class_3222 ты = игрок(мир, р);
            if (ты == null) {
                р.руками = true;
                return;
            }
            if (!р.просилТопор) {
                // The question waits until who is within 4 of the player and sees them; until then
                // it retries each tick.
                if (!подойти(who, ты.method_24515(), 4) || !видитТебя(who, ты)) {
                    return;
                }
                р.просилТопор = true;
                р.вопрос = "топор";
                // The answer deadline is 600 past the current world time.
                р.ждётДо = мир.method_8510() + 600;
                // The count of returned items picks the line: above zero means it was handed axes
                // it cannot use.
                int вернул = вернутьНеУмею(who, ты);
                Remark.сказать(who, вернул > 0 ? Lines.ДРОВА_НЕ_УМЕЮ : Lines.ДРОВА_НЕТ_ТОПОРА, this);
                McFriend.LOGGER.info("Боря: дрова — топора нет{}, прошу",
                        вернул > 0 ? " (таким не умею, вернул " + вернул + ")" : "");
                return;
            }
            смотреть(who, ты.method_33571());
            // Either an explicit "руками" answer or a passed deadline ends the wait; one more
            // crafting check comes before falling back to hands.
            if ("руками".equals(р.ответ) || мир.method_8510() > р.ждётДо) {
                р.ответ = "";
                р.вопрос = "";
                if (добычаТопор(who, р)) {
                    if (ToolPlanner.топорСейчас(who, мир) != null) {
                        р.делаетТопор = true;
                        Remark.сказать(who, Lines.ИНСТР_САМ_ТОПОР, this);
                        McFriend.LOGGER.info("Боря: дрова — топора не дали: сделаю сам в лесу");
                        return;
                    }
                }
                р.руками = true;
                Remark.сказать(who, Lines.ДРОВА_РУКАМИ, this);
                McFriend.LOGGER.info("Боря: дрова — топора не дали, руками");
            }
            return;
        }
        // Once the axe question is settled, set the count, remember its own stock, then try
        // crafting at once with ИСКАТЬ as the return step.
        решитьСколько(who, р);
        своиВМешке(who, р);
        р.шаг = Request.Step2.ИСКАТЬ;
        кКрафту(who, мир, р, Request.Step2.ИСКАТЬ);
    }

    /** Инструмент или еда. */
    private static boolean полезное(class_1799 s) {
        return s.method_7909() instanceof class_1831 || Food.edible(s);
    }

    /** Сколько рубить — по ступени топора и выбранному. */
    private void решитьСколько(BoryaEntity who, Request р) {
        if (!р.себе) {
            // By hand counts as tier 0; help requests use 100000, so chopping goes on without a
            // real limit; requests for itself keep their own сколько.
            int ступень = р.руками ? 0 : Axes.ступеньУ(who);
            р.сколько = р.помощь ? 100000 : Axes.сколько(ступень, р.выбрано);
        }
        р.вопрос = "";
    }

    /** Запомнить свои брёвна и палки в мешке — их не отдавать. */
    private void своиВМешке(BoryaEntity who, Request р) {
        boolean добыча = ToolPlanner.добыча();
        // With добыча off both stay zero, so every log and stick may be handed over.
        р.своих = добыча ? ToolPlanner.брёвенВМешке(who) : 0;
        р.своихПалок = добыча ? Box.count(who.bag(), ToolPlanner::палка) : 0;
        if (р.своих > 0 || р.своихПалок > 0) {
            McFriend.LOGGER.info("Боря: дрова — своих в мешке: брёвен {}, палок {} (их не отдам)",
                          р.своих, р.своихПалок);
        }
    }


    /**
     * Если делает топор сам и дерева на него хватает — перейти к крафту.
     */
    private boolean кКрафту(BoryaEntity who, class_3218 мир, Request р, Request.Step2 после) {
        // Any of these blocks switching to КРАФТ on this tick; крафтНеРаньше spaces out retries
        // after a failure.
        if (!р.делаетТопор || !Axes.лучший(who).method_7960() || наВысоте(р)
                || прыгнулС != null || мир.method_8510() < крафтНеРаньше || !ToolPlanner.добыча()) {
            return false;
        }
        ToolPlanner.CraftOrder какой = ToolPlanner.топорСейчас(who, мир);
        if (какой == null) {
            return false;
        }
        var топор = List.of(какой);
        ToolPlanner.WoodCount есть = ToolPlanner.вМешке(who);
        // Верстак нужен, если дерева не хватает ещё и на него и рядом или в мешке его нет.
        if (!ToolPlanner.хватит(есть, топор, false) || !ToolPlanner.хватит(есть, топор, true)
                && ToolPlanner.верстакРядом(мир, who.method_24515()) == null
                && !ToolPlanner.верстакВМешке(who)) {
            return false;
        }
        // Chopping is released first, and movement is stopped only if the current trip is the one
        // this task started.
        отпуститьРубку(who, мир);
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        trip = -1;
        послеКрафта = после;
        р.шаг = Request.Step2.КРАФТ;
        McFriend.LOGGER.info("Боря: дрова — дерева на топор хватает ({}): делаю топор", есть);
        return true;
    }

    /**
     * Крафт топора у верстака рядом или у своего, поставленного.
     */
    private void крафт(BoryaEntity who, class_3218 мир, Request р) {
        // A null мастерская means setup is still due, either on the first crafting tick or after
        // the last CraftTask finished.
        if (мастерская == null) {
            if (!Axes.лучший(who).method_7960()) {
                McFriend.LOGGER.info("Боря: дрова — топор уже есть");
                учестьКрафт(who, р);
                р.делаетТопор = false;
                послеКрафта(р);
                return;
            }
            ToolPlanner.CraftOrder какой = ToolPlanner.топорСейчас(who, мир);
            if (какой == null) {
                McFriend.LOGGER.info("Боря: дрова — лучший топор здесь уже не сделать: рублю руками");
                учестьКрафт(who, р);
                р.делаетТопор = false;
                р.руками = true;
                послеКрафта(р);
                return;
            }
            // The snapshot is taken only when крафтИдёт is false, so setup retries do not
            // overwrite the starting counts.
            if (!крафтИдёт) {
                крафтИдёт = true;
                брёвенДоКрафта = ToolPlanner.брёвенВМешке(who);
                палокДоКрафта = Box.count(who.bag(), ToolPlanner::палка);
            }
            class_2338 верстак = ToolPlanner.верстакРядом(мир, who.method_24515());
            if (верстак == null) {
                // Uses a верстак from the bag, or crafts one if possible, before choosing a spot
                // to place it.
                if (!ToolPlanner.верстакВМешке(who) && !ToolPlanner.сделатьВерстак(who, мир)) {
                    крафтНеВышел(who, мир, р, "на верстак не хватило досок");
                    return;
                }
                верстак = ToolPlanner.гдеПоставить(мир, who, who.method_24515());
                if (верстак == null || !ToolPlanner.поставитьВерстак(who, мир, верстак)) {
                    крафтНеВышел(who, мир, р, "верстак поставить негде");
                    return;
                }
                // Remembered so it is picked up again once crafting ends or fails.
                свойВерстак = верстак;
            }
            мастерская = new CraftTask(верстак, List.of(какой));
            мастерская.безФразы = true;
            if (ToolPlanner.тыРядом(who) != null) {
                Remark.сказать(who, Lines.ИНСТР_ТОПОР_В_ЛЕСУ, this);
            }
            McFriend.LOGGER.info("Боря: дрова — делаю топор у верстака {}{}", верстак.method_23854(),
                          свойВерстак != null ? " (свой, поставил)" : "");
        }
        // Until тик reports completion the method returns and resumes here on the next tick.
        if (!мастерская.тик(who, мир, this)) {
            return;
        }
        boolean сделал = !мастерская.сделал.isEmpty();
        String почему = мастерская.почему;
        мастерская = null;
        забратьСвойВерстак(who, мир);
        // Success needs both a crafted item and an axe now in hand; an empty reason is replaced
        // with "топора нет".
        if (!сделал || Axes.лучший(who).method_7960()) {
            крафтНеВышел(who, мир, р, почему.isEmpty() ? "топора нет" : почему);
            return;
        }
        учестьКрафт(who, р);
        р.делаетТопор = false;
        McFriend.LOGGER.info("Боря: дрова — сделал топор в лесу ({}/{})", р.нарублено, р.сколько);
        послеКрафта(р);
    }

    private void учестьКрафт(BoryaEntity who, Request р) {
        if (!крафтИдёт) {
            return;
        }
        крафтИдёт = false;
        // Example: 10 logs before and 6 after gives ушло 4; with своих 3, своих drops to 0 and
        // нарублено loses 1.
        int ушло = Math.max(0, брёвенДоКрафта - ToolPlanner.брёвенВМешке(who));
        // Ушедшие на крафт брёвна сначала списать со своих, остальные — с нарубленного.
        if (!р.себе) {
            int изСвоих = Math.min(р.своих, ушло);
            р.своих -= изСвоих;
            р.нарублено = Math.max(0, р.нарублено - (ушло - изСвоих));
        }
        // New sticks join the own stock, so they are kept; if sticks were used up it shrinks,
        // never below 0.
        р.своихПалок = Math.max(0, р.своихПалок + Box.count(who.bag(), ToolPlanner::палка)
                - палокДоКрафта);
        McFriend.LOGGER.info("Боря: дрова — на топор и верстак ушло брёвен {}", ушло);
    }


    /**
     * Крафт не вышел: забрать свой верстак и отложить следующую попытку; после нескольких
     * неудач — рубить руками.
     */
    private void крафтНеВышел(BoryaEntity who, class_3218 мир, Request р, String почему) {
        забратьСвойВерстак(who, мир);
        учестьКрафт(who, р);
        // Each failure pushes the next attempt 400 later; once the count reaches 2, crafting stops
        // for good in favour of hands.
        крафтНеВышло++;
        крафтНеРаньше = мир.method_8510() + 400;
        if (крафтНеВышло >= КРАФТ_ПОПЫТОК) {
            р.делаетТопор = false;
            р.руками = true;
        }
        McFriend.LOGGER.info("Боря: дрова — топор в лесу не вышел ({}){}", почему,
                      р.руками ? ": рублю руками" : ": попробую у другого дерева");
        послеКрафта(р);
    }

    private void послеКрафта(Request р) {
        // Without a saved step, e.g. crafting reached without кКрафту, the request falls back to
        // ИДТИ; the tree and stand spot are cleared so a fresh tree is picked.
        р.шаг = послеКрафта != null ? послеКрафта : Request.Step2.ИДТИ;
        послеКрафта = null;
        дерево = null;
        стоять = null;
    }

    /** Забрать свой верстак, если он рядом; иначе запомнить, где он остался. */
    private void забратьСвойВерстак(BoryaEntity who, class_3218 мир) {
        class_2338 где = свойВерстак;
        // Cleared before the check, so a repeated call does nothing.
        свойВерстак = null;
        if (где != null && мир.method_8320(где).method_27852(class_2246.field_9980)) {
            // Picked up only if still that block, within the 36 distance limit, and забратьВерстак
            // succeeds; otherwise its position is handed to запасДерева for later.
            if (где.method_19770(who.method_19538()) <= 36 && ToolPlanner.забратьВерстак(who, мир, где)) {
                McFriend.LOGGER.info("Боря: дрова — забрал свой верстак {}", где.method_23854());
            } else {
                who.запасДерева().уличныйВерстак(где);
                McFriend.LOGGER.info("Боря: дрова — свой верстак {} остался, заберу потом", где.method_23854());
            }
        }
    }

    /** Бросить начатый крафт и забрать свой верстак. */
    private void бросьКрафт(BoryaEntity who, class_3218 мир) {
        if (мастерская != null) {
            мастерская.бросить(who);
            мастерская = null;
        }
        забратьСвойВерстак(who, мир);
    }

}
