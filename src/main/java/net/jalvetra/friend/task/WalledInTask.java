/*
 * Keeps a companion entity from being left sealed in by blocks someone else placed, and can make
 * it leave for good if its escape route is blocked again after a warning. claims spots a fresh
 * block that sealed the last way out, and tick then moves through the phases: wait, break out,
 * grumble, walk outside, leave. The pocket check in закрыт, a bounded flood fill over passable
 * cells, runs behind nearly every decision. A story, from the first walling until it is resolved,
 * tracks cells broken open and blocks laid in that passage. The static held state lets one entity
 * skip the walled check for a while.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3612;

/**
 * Instance fields hold one walling episode and its story. The held UUID and its start tick are
 * static, so every instance shares them.
 */
public final class WalledInTask implements Task {
    static final int RANK = 12;
    /** Дальше этого свежих блоков не смотрит. */
    static final int ДАЛЬ = 32;
    /** Клеток больше этого, а выхода нет — это не камера. */
    static final int ОТКРЫТО_КЛЕТОК = 800;
    /** Сначала ждёт, что откроешь. */
    static final long ЖДЁТ = 200;
    /** Как часто ворчит, когда сломать нечего. */
    static final long ВОРЧИТ_РАЗ_В = 400;
    /** Ближе — ковырять можно. */
    static final double ДОСТАЁТ = 4.0;
    /** Такую прочность и выше не ломает. */
    static final float НЕ_СЛОМАТЬ = 30.0F;
    /** Сколько ближних твоих блоков проверяет на выход. */
    static final int ИЩЕТ_ВЫХОД = 64;
    /** На столько блоков в сторону ищет, куда выкопаться наверх. */
    static final int ОТОЙТИ = 5;
    /** Дольше выходить не пытается. */
    static final long ВЫХОДИТ_ТИКОВ = 400;
    /** Выше этого крышу не ищет. */
    static final int КРЫША_ДО = 8;
    /** Ближе — дошёл до выхода. */
    static final double ДОШЁЛ = 0.6;
    /** Отвернулся сильнее — сначала доворачивается. */
    static final double ПОВЕРНУЛСЯ = 25.0;
    /** Больше клеток обход не смотрит. */
    static final int ОБХОД_ДО = 4096;
    /** Сколько держат на поруках. */
    static final long ДЕРЖУ_ТИКОВ = 2_400;
    /** Кого держат на поруках. */
    private static UUID держу;
    /** С какого тика держит — чтобы срок кончился. */
    private static long держуС;

    /** Берёт на поруки. */
    public static void держать(BoryaEntity who) {
        // Only one entity can be held at a time. A later call replaces the earlier one and
        // restarts the ДЕРЖУ_ТИКОВ window from the current world time.
        держу = who.method_5667();
        держуС = who.method_37908().method_8510();
    }

    /** Держат ли ещё: злого рядом нет, срок не вышел, ты не лёг и новых блоков не ставил. */
    private static boolean держу(BoryaEntity who, class_3218 мир) {
        // An entity that is not the held one gets false, and the held one is left as it is.
        if (!who.method_5667().equals(держу)) {
            return false;
        }
        // Every condition must hold on each call. For example, if held at tick 1000, holding lasts
        // through tick 3400 at most. Blocks are checked from tick 1001 on, so anything placed at
        // tick 1000 itself does not count.
        if (who.враги().ближний(who, 16.0) == null
                && мир.method_8510() - держуС <= ДЕРЖУ_ТИКОВ
                && !Sleep.тыЛёг(мир, who)
                && Placed.of(мир).свежие(who.method_24515(), ДАЛЬ, держуС + 1).isEmpty()) {
            return true;
        }
        // Once any condition fails, the hold is dropped for good. A later call returns false until
        // держать is called again.
        держу = null;
        return false;
    }

    /**
     * ЖДЁТ is also the resting value outside an episode. begin, end and the exit paths all set it
     * back.
     */
    private enum Phase {
        ЖДЁТ, ЛОМАЕТ, ВОРЧИТ, ВЫХОДИТ, УХОДИТ
    }

    /** Второй заклад в счёт не раньше этого после предупреждения. */
    static final long ВТОРОЙ_НЕ_РАНЬШЕ = 100;
    /** Злой ближе — заклад не в счёт. */
    static final double ЗЛОЙ_БЛИЖЕ = 16.0;
    /** Лава или огонь ближе — тоже. */
    static final int ЛАВА_БЛИЖЕ = 2;
    /** Дольше прощаться не ждёт. */
    static final long ПРОЩАЙ_ДОЛЬШЕ = 400;
    /**
     * Grudge deadline from before the walling, saved in begin. простил and укрытие restore it so
     * forgiving undoes only the wall's grudge.
     */
    private Phase фаза = Phase.ЖДЁТ;
    private long обидаБыла = -1;
    /**
     * Start tick of the current wait or walk outside. ЖДЁТ counts from it, and выходит measures
     * its timeout and fresh-block window from it.
     */
    private long с;
    private long ворчалВ;
    private class_2338 цель;
    /**
     * Break progress on цель, from 0 to 1. It is reset whenever a new target is picked.
     */
    private double сделано;
    /**
     * Tick counter for the swing and sound, which play on every fifth breaking tick.
     */
    private int взмах;
    /**
     * Entity age at the last "move closer" order, which limits those orders to one per 40 ticks.
     */
    private int шлюВ;
    /** За что уже ворчал — два раза за одно не ворчит. */
    private class_2338 сказалЗа;
    /**
     * World time of the last fresh-block check in claims, so each check only sees blocks placed
     * since then.
     */
    private long смотрелВ;
    /**
     * Value of who.trip() when this task last sent the entity somewhere, or -1. Stopping only when
     * trip() still equals it avoids cancelling a trip someone else started.
     */
    private int поход = -1;
    /** Карман, в котором заперт. */
    private LongOpenHashSet карман;
    /** Заперт блоком сверху. */
    private boolean крышка;
    /** Что сам последним проломил. */
    private class_2338 сломал;
    /** Куда выходит. */
    private class_2338 наружу;

    @Override
    public String name() {
        return "замурован";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return switch (фаза) {
            case ЖДЁТ -> "ждёт, что откроешь";
            case ЛОМАЕТ -> "ломает выход";
            case ВОРЧИТ -> "не сломать, ворчит";
            case ВЫХОДИТ -> "выходит наружу";
            case УХОДИТ -> "уходит навсегда";
        };
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Worlds other than class_3218, and entities where method_6113 or вОбмороке is true, are
        // never claimed.
        if (!(who.method_37908() instanceof class_3218 мир) || who.method_6113() || who.вОбмороке()) {
            return false;
        }
        // Not yet walled: the entity is claimed only if it is still held, or a fresh block has
        // just sealed it.
        if (who.замуровал() == null) {
            if (держу(who, мир)) {
                return true;
            }
            // смотрелВ is moved to now right after reading, so each fresh block is looked at by
            // claims only once.
            List<class_2338> свежие = Placed.of(мир).свежие(who.method_24515(), ДАЛЬ, смотрелВ);
            смотрелВ = мир.method_8510();
            if (свежие.isEmpty()) {
                return false;
            }
            // Null means a way out exists, so nothing is walled, whatever was placed.
            LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
            if (клетки == null) {
                return false;
            }
            // Newest blocks first, so the most recent placement gets the blame.
            for (int i = свежие.size() - 1; i >= 0; i--) {
                class_2338 блок = свежие.get(i);
                // Blocks that are now passable, already gone or see-through to the flood fill,
                // cannot be what seals the pocket.
                if (пусто(мир, блок, null)) {
                    continue;
                }
                // Замуровал тот блок, без которого выход был бы, или крыша над всем карманом.
                if (закрыт(мир, who.method_24515(), блок) != null
                        && !закрылСверху(мир, клетки, блок)) {
                    continue;
                }
                // The blamed player is the one the world returns near the block's centre within
                // ДАЛЬ. It may be null, and then the walling is recorded with no one to blame.
                class_1657 ты = мир.method_18459(блок.method_10263() + 0.5,
                        блок.method_10264() + 0.5, блок.method_10260() + 0.5, ДАЛЬ, false);
                if (внутри(клетки, ты)) {
                    McFriend.LOGGER.info("Боря: блок {} закрыл выход, но ты внутри со мной — укрытие", блок.method_23854());
                    continue;
                }
                // Recording the block moves the entity into the walled state. From here on claims
                // returns true through the last line until done agrees.
                who.замуровал(блок, ты == null ? null : ты.method_5667());
                McFriend.LOGGER.info("Боря: замуровал — блок {} закрыл последний выход, я в {}", блок.method_23854(), who.method_24515().method_23854());
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void begin(BoryaEntity who) {
        // The story starts only once, so re-entering the task mid-story keeps its broken and laid
        // blocks.
        long сейчас = who.method_37908().method_8510();
        if (!история && who.замуровал() != null && who.method_37908() instanceof class_3218 мирИстории) {
            началоИстории(who, мирИстории, сейчас);
        }
        // Any ongoing movement is stopped so the wait begins standing still.
        who.stop();
        фаза = Phase.ЖДЁТ;
        с = сейчас;
        цель = null;
        сделано = 0;
        поход = -1;
        карман = null;
        крышка = false;
        // крышка is true when the pocket stays closed even with the walling block counted as
        // empty. That means the block was a roof, not the only exit.
        if (who.замуровал() != null && who.method_37908() instanceof class_3218 мир) {
            карман = закрыт(мир, who.method_24515(), null);
            крышка = карман != null
                    && закрыт(мир, who.method_24515(), who.замуровал()) != null;
        }
        сломал = null;
        наружу = null;
        // За этот блок ещё не ворчал — обижается и ворчит.
        if (who.замуровал() != null && !who.замуровал().equals(сказалЗа)) {
            сказалЗа = who.замуровал();
            // The grudge before this wall is saved, and then a new grudge is set 1200 ticks ahead.
            обидаБыла = who.обиделсяДо();
            who.обиделсяЗаСтену(сейчас + 1200);
            ворчать(who, Lines.ЗАМУРОВАН_ЗАЧЕМ);
        }
    }

    @Override
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) {
            return;
        }
        // Leaving goes first and ignores everything else, even an exit opening up.
        if (фаза == Phase.УХОДИТ) {
            уходит(who, мир);
            return;
        }
        // The laying watch runs before the exit walk, so closing the passage during the walk can
        // still end in leaving.
        if (история && закладЗаметил(who, мир)) {
            return;
        }
        if (фаза == Phase.ВЫХОДИТ) {
            выходит(who, мир);
            return;
        }
        // After the walk finishes the walling is cleared, and the task just idles until done lets
        // it go.
        if (who.замуровал() == null) {
            return;
        }
        long сейчас = мир.method_8510();
        class_1657 ты = кто(мир, who);
        // Ты залез ко мне в карман — это укрытие.
        if (сейчас % 10 == 0 && ты != null && укрытие(who, мир, ты)) {
            return;
        }
        // Выход снова есть.
        if (сейчас % 10 == 0 && закрыт(мир, who.method_24515(), null) == null) {
            выходЕсть(who, мир);
            return;
        }
        // Крышку сверху убрали, а сам её не ломал — прощает и выкапывается наверх.
        if (крышка && сломал == null && пусто(мир, who.замуровал(), null)) {
            простил(who);
            выкопаться(who, мир);
            return;
        }
        switch (фаза) {
            case ЖДЁТ -> {
                if (ты != null) {
                    Gaze.глазами(who, ты);
                }
                // Example: begin at tick 500 means the decision comes at tick 700. The grudge is
                // pushed to 1900, and breaking is chosen if there is a target or a wall to dig
                // through.
                if (сейчас - с >= ЖДЁТ) {
                    who.обиделсяЗаСтену(сейчас + 1200);
                    // Grumbling is chosen only when there is no placed block to break and no other
                    // wall block that can be broken.
                    if (следующий(мир, who) == null && !можноВыкопать(мир, who)) {
                        фаза = Phase.ВОРЧИТ;
                        ворчалВ = сейчас;
                        McFriend.LOGGER.info("Боря: замуровал — сломать нечего, ворчу");
                    } else {
                        фаза = Phase.ЛОМАЕТ;
                        who.ворчатьНеГлядя(Lines.ЗАМУРОВАН_ЛОМАЮ);
                        McFriend.LOGGER.info("Боря: замуровал — не открыл, ломаю сам");
                    }
                }
            }
            case ЛОМАЕТ -> ломает(who, мир);
            case ВОРЧИТ -> {
                if (ты != null) {
                    Gaze.глазами(who, ты);
                }
                // Every ВОРЧИТ_РАЗ_В ticks the grudge is renewed and the complaint said again. The
                // open-exit and shelter checks above still run, so grumbling ends once someone
                // opens a way.
                if (сейчас - ворчалВ >= ВОРЧИТ_РАЗ_В) {
                    ворчалВ = сейчас;
                    who.обиделсяЗаСтену(сейчас + 1200);
                    ворчать(who, Lines.ЗАМУРОВАН_ЗАЧЕМ);
                }
            }
            default -> { }
        }
    }

    /** Ворчит на того, кто замуровал. */
    private void ворчать(BoryaEntity who, class_2960 вид) {
        // With no player to blame, nothing is said and the line is skipped.
        if (who.method_37908() instanceof class_3218 мир && кто(мир, who) instanceof class_1657 ты) {
            who.ворчать(вид, Set.of(), ты);
        }
    }

    private static class_1657 кто(class_3218 мир, BoryaEntity who) {
        // Кто замуровал, а если неизвестно — ближний игрок.
        return who.замуровалКто() == null ? мир.method_18460(who, 64.0) : мир.method_18470(who.замуровалКто());
    }

    /** Обида за стену прощена. */
    private void простил(BoryaEntity who) {
        // Sets the grudge back to its value from before the walling instead of clearing it.
        who.обиделсяДо(обидаБыла);
        McFriend.LOGGER.info("Боря: замуровал — ты сам откопал, не злюсь");
    }

    /** Выход есть — выходит наружу. */
    private void выходЕсть(BoryaEntity who, class_3218 мир) {
        if (сломал == null) {
            // Сам ничего не ломал — значит, открыл ты.
            простил(who);
        }
        // The exit target is chosen away from the hole: the entity's own last broken block if
        // there is one, otherwise the walling block.
        class_2338 от = сломал != null ? сломал : who.замуровал();
        // The pocket from the last breaking pass bounds the search, and a cell outside it is
        // needed. With no pocket known, куда stays null and the entity doesn't walk.
        class_2338 куда = от != null && карман != null ? наружу(мир, who.method_24515(), от, карман) : null;
        McFriend.LOGGER.info("Боря: замуровал — выход есть{}", куда == null ? ", всё" : ", выхожу в " + куда.method_23854());
        уйти(who, мир, куда);
    }

    /** Выходит наверх в стороне. */
    private void выкопаться(BoryaEntity who, class_3218 мир) {
        class_2338 куда = наверху(мир, who.method_24515());
        McFriend.LOGGER.info("Боря: замуровал — выкапываюсь{}", куда == null ? ", некуда" : " в " + куда.method_23854());
        уйти(who, мир, куда);
    }

    private void уйти(BoryaEntity who, class_3218 мир, class_2338 куда) {
        // The walling is cleared before moving, and сказалЗа with it, so the same block placed
        // again later gets grumbled about anew.
        who.замуровал(null, null);
        сказалЗа = null;
        who.eyes().отпустить();
        who.hurry(false);
        // The entity only enters ВЫХОДИТ when sendTo accepts the target. Otherwise the story ends
        // here and the task is done on the next check.
        if (куда != null && who.sendTo(куда)) {
            фаза = Phase.ВЫХОДИТ;
            наружу = куда;
            с = мир.method_8510();
            поход = who.trip();
        } else {
            конецИстории("выход есть, идти некуда");
        }
    }

    /** Ломать нечего — выкопаться, а нельзя — ворчит. */
    private void нечегоЛомать(BoryaEntity who, class_3218 мир) {
        // Digging out through a wall that isn't one of the placed blocks is preferred over
        // grumbling.
        if (можноВыкопать(мир, who)) {
            выкопаться(who, мир);
            return;
        }
        McFriend.LOGGER.info("Боря: замуровал — сломать нечего, ворчу");
        фаза = Phase.ВОРЧИТ;
        ворчалВ = мир.method_8510();
    }

    private void выходит(BoryaEntity who, class_3218 мир) {
        // Arrival is measured on the horizontal plane only, within 0.6 blocks of the target's
        // centre. For example, a gap of 0.4 and 0.4 gives 0.32, which is at most 0.36, so it
        // counts as arrived.
        double dx = наружу.method_10263() + 0.5 - who.method_23317();
        double dz = наружу.method_10260() + 0.5 - who.method_23321();
        boolean дошёл = dx * dx + dz * dz <= ДОШЁЛ * ДОШЁЛ;
        // Пока выходил, ты закрыл проход новым блоком — ломает его.
        if (!дошёл && мир.method_8510() % 10 == 0) {
            // The window starts 20 ticks before the walk began, so a block placed just as the
            // entity left is still caught.
            List<class_2338> свежие = Placed.of(мир).свежие(who.method_24515(), ДАЛЬ, с - 20);
            LongOpenHashSet клетки = свежие.isEmpty() ? null : закрыт(мир, who.method_24515(), null);
            // Only a block that actually leaves the entity sealed is blamed. Without a closed
            // pocket, fresh blocks nearby are ignored.
            class_2338 твой = клетки == null ? null : закрывший(мир, who, свежие);
            if (твой != null) {
                McFriend.LOGGER.info("Боря: замуровал — выхожу, а ты закрыл проход блоком {}: ломаю его", твой.method_23854());
                снова(who, мир, клетки, твой);
                return;
            }
        }
        // The walk ends on arrival, or when the trip changes or ends, or after ПРОЩАЙ_ДОЛЬШЕ
        // ticks. Each case is judged by where the entity stands.
        if (дошёл || who.trip() != поход || мир.method_8510() - с > ПРОЩАЙ_ДОЛЬШЕ) {
            // Не дошёл и снова заперт — ломает дальше.
            if (who.trip() == поход) {
                who.stop();
            }
            поход = -1;
            // Once arrived, the pocket is not rechecked. Only a walk that ended short can send it
            // back to breaking.
            LongOpenHashSet клетки = дошёл ? null : закрыт(мир, who.method_24515(), null);
            if (клетки != null) {
                McFriend.LOGGER.info("Боря: замуровал — встал в {}, а выхода нет: не вышел, ломаю дальше", who.method_24515().method_23854());
                снова(who, мир, клетки, null);
                return;
            }
            McFriend.LOGGER.info("Боря: замуровал — вышел, я в {}", who.method_24515().method_23854());
            // Since the walling was cleared in уйти, ЖДЁТ here lets done return true.
            фаза = Phase.ЖДЁТ;
            конецИстории("вышел");
        }
    }

    /** Снова заперт — ломает дальше. */
    private void снова(BoryaEntity who, class_3218 мир, LongOpenHashSet клетки, class_2338 твой) {
        if (who.trip() == поход) {
            who.stop();
        }
        поход = -1;
        // With no blamed block, the feet position becomes the walling block. It is air, so
        // следующий then falls through to the placed blocks around the pocket.
        class_1657 ты = мир.method_18460(who, 64.0);
        who.замуровал(твой != null ? твой : who.method_24515(),
                ты == null ? null : ты.method_5667());
        карман = клетки;
        // The new pocket is treated as walls, never as a lid, so lifting a block above can't
        // trigger forgiveness.
        крышка = false;
        цель = null;
        фаза = Phase.ЛОМАЕТ;
    }

    /** Твой свежий блок, закрывший выход, а нет такого — ближний к ногам. */
    private static class_2338 закрывший(class_3218 мир, BoryaEntity who, List<class_2338> свежие) {
        class_2338 ноги = who.method_24515();
        // First pass: the newest placed block whose removal alone opens a way out.
        for (int i = свежие.size() - 1; i >= 0; i--) {
            class_2338 блок = свежие.get(i);
            if (!пусто(мир, блок, null) && можноСломать(мир, блок) && закрыт(мир, ноги, блок) == null) {
                return блок;
            }
        }
        for (int i = свежие.size() - 1; i >= 0; i--) {
            class_2338 блок = свежие.get(i);
            // Fallback: any placed, still solid, breakable block within 6 blocks of the feet
            // (squared distance 36).
            if (!пусто(мир, блок, null) && можноСломать(мир, блок) && блок.method_10262(ноги) <= 6 * 6) {
                return блок;
            }
        }
        return null;
    }

    private void ломает(BoryaEntity who, class_3218 мир) {
        // A new target is chosen when there is none or the old one has turned into air, whether
        // broken by the entity or by someone else.
        if (цель == null || мир.method_8320(цель).method_26215()) {
            LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
            if (клетки == null) {
                выходЕсть(who, мир);
                return;
            }
            // The pocket is refreshed here, so a later exit search uses the pocket as it is now.
            карман = клетки;
            цель = следующий(мир, who);
            сделано = 0;
            if (цель == null) {
                нечегоЛомать(who, мир);
                return;
            }
            McFriend.LOGGER.info("Боря: замуровал — ломаю {}", цель.method_23854());
        }
        class_2338 где = цель;
        class_2680 блок = мир.method_8320(где);
        class_243 середина = class_243.method_24953(где);
        // Reach is measured from the eyes to the block centre. For example, 4.2 blocks away means
        // it must move closer first.
        if (who.method_33571().method_1022(середина) > ДОСТАЁТ) {
            // Не достаёт — подходит ближе, не чаще раза в 40 тиков.
            if (who.trip() != поход && who.field_6012 - шлюВ >= 40) {
                class_2338 ближе = поближе(мир, who, где);
                if (ближе.equals(who.method_24515())) {
                    // Ближе в кармане не подойти.
                    цель = null;
                    нечегоЛомать(who, мир);
                    return;
                }
                // The entity hurries to the nearest pocket cell. While that trip runs, the 40-tick
                // limit and the trip check keep it from being re-sent.
                шлюВ = who.field_6012;
                who.eyes().отпустить();
                who.hurry(true);
                who.sendTo(ближе);
                поход = who.trip();
            }
            return;
        }
        // In reach: its own walk is cancelled, since breaking happens standing.
        if (who.trip() == поход) {
            who.stop();
        }
        поход = -1;
        Gaze.глазами(who, середина);
        // Блок не под ногами, а смотрит мимо — сначала доворачивается.
        double вбокX = середина.field_1352 - who.method_23317();
        double вбокZ = середина.field_1350 - who.method_23321();
        // Only when the block is more than one block away horizontally is the facing required. A
        // block straight above or below is hit without turning.
        if (вбокX * вбокX + вбокZ * вбокZ > 1 && Gaze.вбокДо(who, середина) > ПОВЕРНУЛСЯ) {
            return;
        }
        // The swing and break sound play on ticks 0, 5, 10 and so on of the counter. The sound
        // volume is (v+1)/8 and the pitch is halved.
        if (взмах++ % 5 == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = блок.method_26231();
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1) / 8, звук.method_10599() * 0.5f);
        }
        // Progress per tick is 1 over the break time, with at least 1. For example, a break time
        // of 40 gives 0.025 per tick, about 40 ticks in total; a time below 1 breaks in one tick.
        сделано += 1.0 / Math.max(1.0, Breaking.ticks(мир, где, блок, who));
        // The crack stage is the tenth of progress, capped at 9. For example, 0.375 shows stage 3.
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (сделано * 10)));
        if (сделано >= 1.0) {
            // -1 removes the crack overlay before the block is destroyed with drops.
            мир.method_8517(who.method_5628(), где, -1);
            мир.method_8651(где, true, who);
            // сломал marks that the opening was the entity's own, so a later open exit is not
            // forgiven as the player's doing.
            сломал = где;
            цель = null;
            // Every broken cell becomes part of the passage that вПроходе checks.
            пробил.add(где.method_10063());
            if (заложено.contains(где.method_10063())) {
                сломалЗаложенное = true;
                McFriend.LOGGER.info("Боря: замуровал — снова сломал то, что ты заложил после предупреждения");
            }
        }
    }

    /** Что ломать дальше: сам замуровавший блок, а нет — твои блоки у стен кармана. */
    private static class_2338 следующий(class_3218 мир, BoryaEntity who) {
        // The walling block comes first if it is still breakable. Once it is air or too hard, the
        // other placed blocks are searched.
        class_2338 ключ = who.замуровал();
        class_2338 ноги = who.method_24515();
        if (ключ != null && можноСломать(мир, ключ)) {
            return ключ;
        }
        LongOpenHashSet клетки = закрыт(мир, ноги, null);
        if (клетки == null) {
            return null;
        }
        Placed отметки = Placed.of(мир);
        // Wall cells are shared by neighbouring pocket cells, so each position is checked once.
        LongOpenHashSet смотрел = new LongOpenHashSet();
        List<class_2338> твои = new ArrayList<>();
        for (long к : клетки) {
            class_2338 клетка = class_2338.method_10092(к);
            List<class_2338> вокруг = стены(клетка);
            // И пол под клеткой.
            вокруг.add(клетка.method_10074());
            for (class_2338 с : вокруг) {
                if (смотрел.add(с.method_10063()) && отметки.есть(с) && можноСломать(мир, с)) {
                    твои.add(с);
                }
            }
        }
        if (твои.isEmpty()) {
            return null;
        }
        // Nearest first by squared distance to the feet. The removal check only runs on the 64
        // nearest, since each check is a full flood fill.
        твои.sort(Comparator.comparingDouble(с -> с.method_10262(ноги)));
        // Из ближних ищет тот, без которого выход есть; нет такого — ближний.
        for (class_2338 с : твои.subList(0, Math.min(ИЩЕТ_ВЫХОД, твои.size()))) {
            if (закрыт(мир, ноги, с) == null) {
                return с;
            }
        }
        return твои.get(0);
    }

    /** Клетка над головой и бока на уровне ног и головы. */
    private static List<class_2338> стены(class_2338 клетка) {
        // Two above the cell is the space over a standing entity's head. The four sides are taken
        // at foot level and head level.
        List<class_2338> вокруг = new ArrayList<>(List.of(клетка.method_10086(2)));
        for (class_2350 сторона : class_2350.class_2353.field_11062) {
            вокруг.add(клетка.method_10093(сторона));
            вокруг.add(клетка.method_10084().method_10093(сторона));
        }
        return вокруг;
    }

    /** Есть ли у стен кармана не твой блок, который можно сломать. */
    private static boolean можноВыкопать(class_3218 мир, BoryaEntity who) {
        // Unlike следующий, the floor is not included and only blocks that Placed does not mark
        // count. This is digging through the world's own walls.
        LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
        if (клетки == null) {
            return false;
        }
        Placed отметки = Placed.of(мир);
        for (long к : клетки) {
            for (class_2338 с : стены(class_2338.method_10092(к))) {
                if (!пусто(мир, с, null) && !отметки.есть(с) && можноСломать(мир, с)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ближнее по высоте место на поверхности в стороне, без воды. */
    private static class_2338 наверху(class_3218 мир, class_2338 ноги) {
        // The starting limit of 9 means spots 9 or more blocks above or below the feet are never
        // chosen.
        class_2338 лучшая = null;
        int лучше = 9;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // The eight points 5 blocks out, straight and diagonal, at the heightmap top. For
                // example, feet at y=40 and tops at 45 and 43 pick 43, with a difference of 3.
                int x = ноги.method_10263() + dx * ОТОЙТИ;
                int z = ноги.method_10260() + dz * ОТОЙТИ;
                class_2338 место = new class_2338(x,
                        мир.method_8624(class_2902.class_2903.field_13203, x, z), z);
                int разница = Math.abs(место.method_10264() - ноги.method_10264());
                // Ties keep the first point found, because only a strictly smaller difference
                // replaces it.
                if (разница >= лучше || !мир.method_8316(место).method_15769()
                        || !мир.method_8316(место.method_10074()).method_15769()) {
                    continue;
                }
                лучше = разница;
                лучшая = место;
            }
        }
        return лучшая;
    }

    /** Клетка кармана, ближняя к блоку. */
    private static class_2338 поближе(class_3218 мир, BoryaEntity who, class_2338 блок) {
        LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
        // When the pocket is open or can't be computed, the feet position is returned, and ломает
        // treats that as "can't get closer".
        class_2338 лучшая = who.method_24515();
        if (клетки != null) {
            double даль = Double.MAX_VALUE;
            for (long к : клетки) {
                class_2338 клетка = class_2338.method_10092(к);
                if (клетка.method_10262(блок) < даль) {
                    даль = клетка.method_10262(блок);
                    лучшая = клетка;
                }
            }
        }
        return лучшая;
    }

    private static boolean можноСломать(class_3218 мир, class_2338 где) {
        class_2680 блок = мир.method_8320(где);
        float прочность = блок.method_26214(мир, где);
        // Air, negative hardness, and hardness of НЕ_СЛОМАТЬ or more are all refused.
        return !блок.method_26215() && прочность >= 0.0f && прочность < НЕ_СЛОМАТЬ;
    }

    /** Что проломил сам за эту историю. */
    private final LongOpenHashSet пробил = new LongOpenHashSet();

    /** Идёт ли история со стеной. */
    private boolean история;
    /** Карман, в котором история началась. */
    private LongOpenHashSet карманНачала;

    /** С какого тика глядит, что заложат. */
    private long закладСмотрелВ;
    /** Когда предупредил, или -1. */
    private long предупредилВ = -1;
    /** Что ты заложил в моём проходе. */
    private final LongOpenHashSet заложено = new LongOpenHashSet();

    /** Сломал ли заложенное после предупреждения. */
    private boolean сломалЗаложенное;

    /** С какого тика уходит. */
    private long уходитС;
    /** На кого смотрит, прощаясь. */
    private class_1657 уходитКому;
    /** Фраза предупреждения. */
    private Lines.Фраза предупреждение;
    /** Когда договорил предупреждение, или -1. */
    private long договорилВ = -1;

    /** Клетки, куда можно дойти от ног, если выхода нет; null, если выход есть. Клетка без считается пустой. */
    public static LongOpenHashSet закрыт(class_3218 мир, class_2338 ноги, class_2338 без) {
        LongOpenHashSet видел = new LongOpenHashSet();
        // The predicate fires once more than 800 cells are seen. Hitting it means open, so null is
        // returned. If the fill runs out first, the seen set is the closed pocket; for example, a
        // 1×2×1 hole gives a set of two cells.
        return обойти(мир, ноги, без, видел, к -> видел.size() > ОТКРЫТО_КЛЕТОК) != null ? null : видел;
    }

    /** Над блоком пусто, а он — крыша над какой-то клеткой кармана, и крыша есть над каждой. */
    private static boolean закрылСверху(class_3218 мир, LongOpenHashSet клетки, class_2338 блок) {
        // A solid block within 8 above means the candidate is buried, not a roof on top.
        for (int h = 1; h <= КРЫША_ДО; h++) {
            if (!пусто(мир, блок.method_10086(h), null)) {
                return false;
            }
        }
        // A pocket cell with no roof within 8 means the pocket is open to the sky and the check
        // fails. The block must also be the roof of at least one cell.
        boolean над = false;
        for (long к : клетки) {
            class_2338 крыша = крыша(мир, class_2338.method_10092(к));
            if (крыша == null) {
                return false;
            }
            над |= крыша.equals(блок);
        }
        return над;
    }

    /**
     * First non-passable position from 1 to КРЫША_ДО above, or null.
     */
    private static class_2338 крыша(class_3218 мир, class_2338 клетка) {
        for (int h = 1; h <= КРЫША_ДО; h++) {
            class_2338 над = клетка.method_10086(h);
            if (!пусто(мир, над, null)) {
                return над;
            }
        }
        return null;
    }

    /** Клетка вне кармана, подальше от дырки, на твёрдом и без воды. */
    private static class_2338 наружу(class_3218 мир, class_2338 ноги, class_2338 дырка, LongOpenHashSet карман) {
        return обойти(мир, ноги, null, new LongOpenHashSet(), к -> {
            double dx = к.method_10263() - дырка.method_10263();
            double dz = к.method_10260() - дырка.method_10260();
            // Example: hole at x=10, z=10; a cell at x=13, z=14 gives 9+16=25 and qualifies if it
            // lies outside the pocket, stands on something solid and has no fluid.
            return !карман.contains(к.method_10063()) && dx * dx + dz * dz >= 25
                    && !пусто(мир, к.method_10074(), null) && мир.method_8316(к).method_15769();
        });
    }

    private static class_2338 обойти(class_3218 мир, class_2338 ноги, class_2338 без,
                                   LongOpenHashSet видел, Predicate<class_2338> хватит) {
        // Breadth-first from the feet, so the first cell the predicate accepts is among the
        // nearest by steps. It stops after ОБХОД_ДО seen cells and returns null when nothing
        // matched.
        ArrayDeque<class_2338> очередь = new ArrayDeque<>();
        очередь.add(ноги.method_10062());
        видел.add(ноги.method_10063());
        while (!очередь.isEmpty() && видел.size() < ОБХОД_ДО) {
            class_2338 к = очередь.poll();
            // Cells are tested when taken from the queue, not when added. закрыт's size limit
            // counts queued cells too.
            if (хватит.test(к)) {
                return к;
            }
            // В сторону — шагом или запрыгнув на блок выше.
            for (class_2350 сторона : class_2350.class_2353.field_11062) {
                class_2338 т = к.method_10093(сторона);
                // A plain step needs the side cell and the one above it passable. A step up needs
                // headroom two above the current cell and two free cells above the side one.
                if (пусто(мир, т, без) && пусто(мир, т.method_10084(), без)) {
                    добавить(т, видел, очередь);
                } else if (пусто(мир, к.method_10086(2), без)
                        && пусто(мир, т.method_10084(), без) && пусто(мир, т.method_10086(2), без)) {
                    добавить(т.method_10084(), видел, очередь);
                }
            }
            // Falling is one cell at a time, so a deep drop is followed down step by step.
            if (пусто(мир, к.method_10074(), без)) {
                добавить(к.method_10074(), видел, очередь);
            }
            // В воде всплывает.
            if (мир.method_8316(к).method_39360(class_3612.field_15910)
                    && пусто(мир, к.method_10084(), без)) {
                добавить(к.method_10084(), видел, очередь);
            }
        }
        return null;
    }

    private static void добавить(class_2338 где, LongOpenHashSet видел, ArrayDeque<class_2338> очередь) {
        // Only newly seen cells are queued, so each position is expanded once.
        if (видел.add(где.method_10063())) {
            очередь.add(где);
        }
    }

    /** Можно ли пройти сквозь клетку; клетка без и незагруженные считаются пустыми. */
    private static boolean пусто(class_3218 мир, class_2338 где, class_2338 без) {
        // The excluded position and unloaded positions always count as passable. Otherwise a cell
        // passes with an empty collision shape or one of three block tags.
        return где.equals(без) || !мир.method_8477(где) || мир.method_8320(где).method_26220(мир, где).method_1110()
                || мир.method_8320(где).method_26164(class_3481.field_15494)
                || мир.method_8320(где).method_26164(class_3481.field_25147)
                || мир.method_8320(где).method_26164(class_3481.field_15491);
    }

    private void началоИстории(BoryaEntity who, class_3218 мир, long сейчас) {
        // All story data is cleared, and the starting pocket is saved so its cells are never taken
        // as passage.
        история = true;
        пробил.clear();
        заложено.clear();
        предупредилВ = -1;
        предупреждение = null;
        договорилВ = -1;
        сломалЗаложенное = false;
        карманНачала = закрыт(мир, who.method_24515(), null);
        закладСмотрелВ = сейчас;
        McFriend.LOGGER.info("Боря: замуровал — история со стеной началась");
    }

    private void конецИстории(String почему) {
        // Logged only when a story was running. The reset runs regardless, so calling it twice is
        // harmless.
        if (история) {
            McFriend.LOGGER.info("Боря: замуровал — история со стеной кончилась ({}), предупреждение забыто", почему);
        }
        история = false;
        пробил.clear();
        заложено.clear();
        предупредилВ = -1;
        предупреждение = null;
        договорилВ = -1;
        сломалЗаложенное = false;
        карманНачала = null;
    }

    private static boolean внутри(LongOpenHashSet клетки, class_1657 ты) {
        // The player's own cell or the one below it must be in the pocket, and a null player or
        // null pocket always gives false.
        return клетки != null && ты != null && !ты.method_7325()
                && (клетки.contains(ты.method_24515().method_10063())
                || клетки.contains(ты.method_24515().method_10074().method_10063()));
    }

    /** Ты залез ко мне в карман — это укрытие, не злюсь. */
    private boolean укрытие(BoryaEntity who, class_3218 мир, class_1657 ты) {
        // The pocket is recomputed, and shelter needs it closed with the player inside.
        LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
        if (!внутри(клетки, ты)) {
            return false;
        }
        McFriend.LOGGER.info("Боря: замуровал — ты запрыгнул ко мне: укрытие, не злюсь");
        // The crack overlay on the current target is removed before it is dropped.
        if (цель != null) {
            мир.method_8517(who.method_5628(), цель, -1);
            цель = null;
        }
        // Grudge restored, walling cleared and story ended: a shared hiding place is not a walling
        // at all.
        who.обиделсяДо(обидаБыла);
        who.замуровал(null, null);
        сказалЗа = null;
        фаза = Phase.ЖДЁТ;
        конецИстории("укрытие");
        Remark.сказать(who, Lines.ЗАМУРОВАН_УКРЫТИЕ, null);
        Gaze.глазами(who, ты);
        return true;
    }

    /** Лежит ли клетка в проломленном мной проходе или вплотную к нему. */
    private boolean вПроходе(class_2338 где) {
        // Broken cells count, and so do cells next to them in all six directions. For example,
        // after breaking (5,64,5), a block at (5,65,5) is in the passage but (5,64,7) is not.
        long к = где.method_10063();
        if (пробил.contains(к)) {
            return true;
        }
        // Клетки начального кармана проходом не считаются.
        if (карманНачала != null && карманНачала.contains(к)) {
            return false;
        }
        // An original pocket cell returns false above unless it was itself broken, even when it
        // touches a broken cell.
        for (class_2350 сторона : class_2350.values()) {
            if (пробил.contains(где.method_10093(сторона).method_10063())) {
                return true;
            }
        }
        return false;
    }

    /** Злой рядом со мной или с тобой. */
    private static boolean злойРядом(BoryaEntity who, class_1657 ты) {
        // Only living enemies count. The player's distance is checked only when there is a player.
        for (class_1308 м : who.враги().злые()) {
            if (м.method_5805() && (м.method_5739(who) <= ЗЛОЙ_БЛИЖЕ
                    || ты != null && м.method_5739(ты) <= ЗЛОЙ_БЛИЖЕ)) {
                return true;
            }
        }
        return false;
    }

    /** Лава или огонь рядом. */
    private static boolean лаваУ(class_3218 мир, class_2338 где) {
        // Cube of 5×5×5 around the position, checked for the lava fluid tag or the block tag.
        for (class_2338 с : class_2338.method_10097(
                где.method_10069(-ЛАВА_БЛИЖЕ, -ЛАВА_БЛИЖЕ, -ЛАВА_БЛИЖЕ),
                где.method_10069(ЛАВА_БЛИЖЕ, ЛАВА_БЛИЖЕ, ЛАВА_БЛИЖЕ))) {
            class_2680 б = мир.method_8320(с);
            if (б.method_26227().method_15767(class_3486.field_15518)
                    || б.method_26164(class_3481.field_21952)) {
                return true;
            }
        }
        return false;
    }

    /** Следит, не заложил ли ты мой проход; true — уходит навсегда. */
    private boolean закладЗаметил(BoryaEntity who, class_3218 мир) {
        // Checked every fifth tick only, since each pass may run several flood fills.
        if (мир.method_8510() % 5 != 0) {
            return false;
        }
        long сейчас = мир.method_8510();
        // Фраза предупреждения сменилась — значит, договорил.
        if (предупредилВ >= 0 && договорилВ < 0 && who.bubble().фразаСейчас() != предупреждение) {
            договорилВ = сейчас;
            McFriend.LOGGER.info("Боря: замуровал — договорил предупреждение: дальше заклад в счёт");
        }
        // Only blocks placed since the last pass are seen, so one laid block is judged once.
        List<class_2338> свежие = Placed.of(мир).свежие(who.method_24515(), ДАЛЬ, закладСмотрелВ);
        закладСмотрелВ = сейчас;
        for (class_2338 где : свежие) {
            // Blocks now passable or outside the passage are ignored.
            if (пусто(мир, где, null) || !вПроходе(где)) {
                continue;
            }
            // The player is found the same way claims does, near the laid block's centre.
            class_1657 ты = мир.method_18459(где.method_10263() + 0.5, где.method_10264() + 0.5, где.method_10260() + 0.5, ДАЛЬ, false);
            LongOpenHashSet клетки = закрыт(мир, who.method_24515(), null);
            if (внутри(клетки, ты)) {
                McFriend.LOGGER.info("Боря: заклад {} — ты внутри со мной, укрытие, не в счёт", где.method_23854());
                continue;
            }
            if (злойРядом(who, ты)) {
                McFriend.LOGGER.info("Боря: заклад {} — рядом злой, ты мог закрывать от него, не в счёт", где.method_23854());
                continue;
            }
            if (лаваУ(мир, где)) {
                McFriend.LOGGER.info("Боря: заклад {} — у прохода лава или огонь, не в счёт", где.method_23854());
                continue;
            }
            // The first counted block warns, is remembered in заложено, and resets the broken-laid
            // flag. Leaving then needs a laid block to be broken again.
            if (предупредилВ < 0) {
                предупредилВ = сейчас;
                заложено.add(где.method_10063());
                сломалЗаложенное = false;
                McFriend.LOGGER.info("Боря: заклад {} — ты заложил мой проход, предупреждаю", где.method_23854());
                LeftWorldData.предупредить(who, ты);
                предупреждение = who.bubble().фразаСейчас();
                // Фразы нет — считается договорённым сразу.
                договорилВ = предупреждение == null ? сейчас : -1;
                continue;
            }
            // Leaving needs three things: the warning said, at least 100 ticks since it, and a
            // laid block broken since. For example, warned at 1000 and a laid block broken by
            // 1080, a new block at 1150 means leaving, but one at 1050 only joins заложено.
            if (договорилВ >= 0 && сейчас - предупредилВ >= ВТОРОЙ_НЕ_РАНЬШЕ && сломалЗаложенное) {
                уходить(who, мир, ты);
                return true;
            }
            // Blocks that don't trigger leaving still join заложено, so breaking them later counts
            // as well.
            заложено.add(где.method_10063());
            McFriend.LOGGER.info("Боря: заклад {} — {}", где.method_23854(),
                    договорилВ < 0 ? "ещё говорю предупреждение, за тот же раз"
                    : сейчас - предупредилВ < ВТОРОЙ_НЕ_РАНЬШЕ ? "одним махом с прошлым, одно предупреждение"
                    : "заложенное ещё не сломал, не в счёт");
        }
        return false;
    }

    /** Ты снова заложил проход после предупреждения — прощается и уходит. */
    private void уходить(BoryaEntity who, class_3218 мир, class_1657 ты) {
        McFriend.LOGGER.info("Боря: ты снова заложил мой проход после предупреждения — ухожу навсегда");
        // Remove the crack overlay before leaving, as in end.
        if (цель != null) {
            мир.method_8517(who.method_5628(), цель, -1);
            цель = null;
        }
        if (who.trip() == поход) {
            who.stop();
        }
        who.stop();
        поход = -1;
        // From now on tick only runs уходит, and done stays false.
        фаза = Phase.УХОДИТ;
        уходитС = мир.method_8510();
        уходитКому = ты;
        LeftWorldData.сказатьПрощай(who, ты);
    }

    private void уходит(BoryaEntity who, class_3218 мир) {
        // Looks at the player while saying goodbye, but only if that player is still alive.
        if (уходитКому != null && уходитКому.method_5805()) {
            Gaze.глазами(who, уходитКому);
        }
        // Example: at least 11 ticks after the goodbye starts and once the bubble is silent it
        // leaves. If the bubble keeps talking, it leaves after 401 ticks.
        long прошло = мир.method_8510() - уходитС;
        // Уходит, когда договорил прощание, но не позже срока.
        if (прошло > 10 && !who.bubble().говорит() || прошло > ПРОЩАЙ_ДОЛЬШЕ) {
            конецИстории("ушёл навсегда");
            LeftWorldData.уйти(who, мир);
        }
    }

    @Override
    public void end(BoryaEntity who) {
        // Прервали посреди прощания — всё равно уходит.
        if (фаза == Phase.УХОДИТ && who.method_37908() instanceof class_3218 мирУхода
                && !who.method_31481()) {
            конецИстории("ушёл навсегда");
            LeftWorldData.уйти(who, мирУхода);
        }
        // The crack overlay is cleared if a target was in progress, so no broken-looking block
        // stays behind.
        if (who.method_37908() instanceof class_3218 мир && цель != null) {
            мир.method_8517(who.method_5628(), цель, -1);
        }
        цель = null;
        // Only its own trip is cancelled, then all phase and movement state is reset.
        if (who.trip() == поход) {
            who.stop();
        }
        поход = -1;
        фаза = Phase.ЖДЁТ;
        who.hurry(false);
        who.eyes().отпустить();
    }

    @Override
    public boolean done(BoryaEntity who) {
        // Done only when nothing is walled, no walk or goodbye is in progress, and the entity is
        // not held. A world that isn't class_3218 skips the hold check.
        return who.замуровал() == null
                && фаза != Phase.ВЫХОДИТ
                && фаза != Phase.УХОДИТ
                && (!(who.method_37908() instanceof class_3218 мир) || !держу(who, мир));
    }
}
