/*
 * Carries a wood request through its steps. The entity may first climb out from underground. It
 * then picks a tree the request allows, chooses a spot next to the trunk, walks there and chops
 * logs one at a time, dealing with blockers, jumps and bridges. Data tied to the current tree
 * lives in this task's fields: the tree, the spot, the log being hit and the walk's trip id. The
 * Request keeps what must last across steps: the current step, forbidden positions, counts and the
 * asking player. A walk counts as ongoing only while who.trip() still returns the id saved when it
 * started.
 */
package net.jalvetra.friend.task;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

/**
 * Рубка дров: поиск дерева, подход к нему и рубка.
 */
public final class Wood implements Task {

    /**
     * Default search radius for every task, since the field is public and static. радиусПоиска
     * replaces it with 64 for far requests and caps it at 32 for self requests without a home.
     */
    public static int радиус = 128;
    /**
     * Trip id of the walk to a spot or forest, or -1. Compared with who.trip() to tell whether
     * that walk is still the active one.
     */
    private int trip = -1;
    /** Поход наверх из-под земли; -1, если не идёт. */
    private int наверхТрип = -1;
    /**
     * Clock value before which no new climb attempt starts. It is set 1200 units ahead after a
     * climb fails or cannot start.
     */
    private long наверхНеДо;
    /**
     * Deadline for the current walk, on the same clock as method_8510. After it passes, the walk
     * is treated as failed.
     */
    private long идтиДо;
    /**
     * Standing spot picked by гдеСтоять; null means one must be picked on the next tick of идти.
     */
    private class_2338 стоять;
    /**
     * Tree being worked. When null, идти and рубить reload it through изПамяти.
     */
    private Trees.FoundTree дерево;
    /**
     * Log currently being hit. Set to null whenever it vanishes or is swapped out, so the next
     * tick picks again.
     */
    private class_2338 рублю;
    /**
     * Non-null while a jump is in progress; рубить then hands every tick to прыжок.
     */
    private class_2338 прыгнулС;
    private long паузаДо;

    /**
     * Returns true while climbing owns this tick and tree search must wait. A climb trip still
     * running short-circuits at once. Feet already out ends any climb and moves r.откуда to the
     * surface. A climb that ended below, or one that could not start, sets a 1200-unit cooldown
     * and returns false, so search goes on from where the entity stands.
     */
    private boolean наверх(BoryaEntity who, class_3218 world, Request r) {
        if (наверхТрип >= 0 && who.trip() == наверхТрип) return true; // ушёл, ещё идёт
        class_2338 ноги = who.method_24515();
        if (WalkerEntity.выбрался(world, ноги)) {
            if (наверхТрип >= 0) { // вылез
                who.строить(false);
                наверхТрип = -1;
                // The search origin moves to the surface, so trees are measured from where the
                // climb ended rather than from the old underground spot.
                r.откуда = who.method_24515();
                McFriend.LOGGER.info("Боря: дрова — выбрался наверх в {}, ищу дерево отсюда", r.откуда.method_23854());
            }
            return false;
        }
        if (наверхТрип >= 0) { // шёл, но не выбрался
            who.строить(false);
            наверхТрип = -1;
            // Without this cooldown the next tick would start the same failing climb again.
            наверхНеДо = world.method_8510() + 20 * 60;
            McFriend.LOGGER.info("Боря: дрова — наверх не выбрался ({}), ищу дерево, как было", who.method_24515().method_23854());
            return false;
        }
        if (world.method_8510() < наверхНеДо) return false;
        // Swimming, hurry and building are switched on before the climb is requested. Every exit
        // that ends the climb switches building off again.
        who.вплавь(true);
        who.hurry(true);
        who.строить(true);
        if (!who.выбратьсяНаверх()) {
            who.строить(false);
            наверхНеДо = world.method_8510() + 20 * 60;
            return false;
        }
        наверхТрип = who.trip();
        McFriend.LOGGER.info("Боря: дрова — под землёй ({}), сперва наверх",
            who.method_24515().method_23854());
        return true;
    }

    /**
     * Filters in stages: drop trees whose base or any log is forbidden. At home and not helping,
     * keep only the own grove, unless that leaves none. Prefer non-giants, then the requester's
     * species. Finally take the nearest base by squared distance to the feet. Returns null only
     * when no tree survives the forbidden filter.
     */
    private Trees.FoundTree выбрать(BoryaEntity who, class_3218 world, Request r, List<Trees.FoundTree> найдено) {
        // деревья с запрещёнными брёвнами пропускаю
        List<Trees.FoundTree> годные = new ArrayList<>();
        for (Trees.FoundTree д: найдено) {
            if (r.нельзя.contains(д.низ().method_10063())) continue;
            if (д.брёвна().stream().anyMatch(б -> r.нельзя.contains(б.method_10063()))) continue;
            годные.add(д);
        }
        // дома и не на помощи — сперва деревья своей рощи
        Grove роща = who.роща();
        // If no tree in the list belongs to the grove, the full list is kept rather than ending up
        // empty.
        if (!r.помощь && Grove.уДома(who)) {
            List<Trees.FoundTree> изРощи = годные.stream()
                .filter(роща::своё).toList();
            if (!изРощи.isEmpty()) годные = new ArrayList<>(изРощи);
        }
        List<Trees.FoundTree> обычные = годные.stream()
            .filter(д -> !роща.гигант(д)).toList(); // гигантские — только если других нет
        List<Trees.FoundTree> выбор = обычные.isEmpty() ? годные : обычные;
        if (выбор.isEmpty()) return null;
        // лучше той породы, что нужна просящему
        Set<class_2248> твоя = Chops.породы(world, r.чей);
        List<Trees.FoundTree> твоейПороды = выбор.stream()
            .filter(д -> твоя.contains(д.порода()))
            .toList();
        if (!твоейПороды.isEmpty()) выбор = твоейПороды;
        else if (!твоя.isEmpty() && !r.другаяСказал) {
            r.другаяСказал = true; // сказать один раз за просьбу
            Remark.сказать(who, Lines.ДРОВА_ДРУГАЯ_ПОРОДА, this);
        }
        return выбор.stream().min(Comparator.comparingDouble(
            д -> д.низ().method_10262(who.method_24515()))).orElse(null);
    }

    /**
     * With the default 128: a far request gives 64, a self request with no home gives min(128, 32)
     * = 32, and anything else gives 128.
     */
    private static int радиусПоиска(BoryaEntity who, Request r) {
        if (r.далеко) return 64;
        // себе и без дома ищет не дальше 32 блоков
        return r.себе && who.дом().дом() == null ? Math.min(радиус, 32) : радиус;
    }

    /**
     * On the first failure it looks for a forest by biome, unless the request is far already or is
     * self without a home. If one is found, it marks the request far and walks there. Later calls
     * only wait while that same walk is running and before its deadline. Otherwise it gives up:
     * self requests record no trees and go to the chest step, while others go to hand-over.
     */
    private void нетДеревьев(BoryaEntity who, class_3218 world, Request r) {
        boolean себеБезДома = r.себе && who.дом().дом() == null;
        if (!r.далеко && !себеБезДома) {
            class_2338 лес = лесПоКарте(world, r.откуда);
            if (лес != null) {
                r.далеко = true;
                Remark.сказать(who, Lines.ДРОВА_ИЩУ_ДАЛЬШЕ, this);
                McFriend.LOGGER.info("Боря: дрова — рядом нет, иду к лесу у {}", лес.method_23854());
                // The 2400-unit deadline is set only when the walk actually started.
                if (послать(who, лес)) идтиДо = world.method_8510() + 20 * 120;
                return;
            }
        }
        if (r.далеко && trip >= 0 && who.trip() == trip && world.method_8510() < идтиДо) {
            паузаДо = world.method_8510() + 40; // ещё идёт к лесу
            return;
        }
        McFriend.LOGGER.info("Боря: дрова — деревьев нет и в {} блоках", себеБезДома ? 32 : 256);
        r.бросил = "нет деревьев";
        if (r.себе) {
            who.запасДерева().нетДеревьев(world);
            r.шаг = Request.Step2.СУНДУК;
        } else {
            r.шаг = Request.Step2.ОТДАТЬ;
        }
    }

    /** Ближайшее лесное место по биомам, от 32 до 256 блоков, шагом 16. */
    static class_2338 лесПоКарте(class_3218 мир, class_2338 откуда) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        for (int dx = -256; dx <= 256; dx += 16) {
            for (int dz = -256; dz <= 256; dz += 16) {
                double d = Math.hypot(dx, dz);
                if (d > 256.0 || d < 32.0 || d >= ближе) continue;
                class_2338 где = new class_2338(откуда.method_10263() + dx, откуда.method_10264(), откуда.method_10260() + dz);
                class_6880<class_1959> местность = мир.method_23753(где);
                if (местность.method_40220(class_6908.field_36517)
                    || местность.method_40220(class_6908.field_36515)
                    || местность.method_40220(class_6908.field_36516)
                    || местность.method_40220(class_6908.field_37392)) {
                    лучший = где;
                    ближе = d;
                }
            }
        }
        return лучший;
    }

    /**
     * Works in two phases, keyed on r.вопрос. First it comes within 4.0 of the player and waits
     * until it sees them, then asks and allows 1200 units for an answer. In the second phase it
     * watches the player. "можно" grants the tree and moves to the walk step. An explicit "нельзя"
     * or a timeout forbids the tree. A player who cannot be found forbids it at once.
     */
    private void спросить(BoryaEntity who, class_3218 world, Request r) {
        class_3222 ты = игрок(world, r);
        if (ты == null) {
            нельзяЭто(r);
            return;
        }
        if (!"твоё".equals(r.вопрос)) {
            // подойти и спросить, когда видит игрока
            if (!подойти(who, ты.method_24515(), 4.0) || !видитТебя(who, ты)) return;
            r.вопрос = "твоё";
            r.ответ = "";
            r.ждётДо = world.method_8510() + 20 * 60;
            Remark.сказать(who, Lines.ДРОВА_МОЖНО_ТВОЁ, this);
            McFriend.LOGGER.info("Боря: дрова — спрашиваю про твоё дерево у {}",
                r.дерево == null ? "?" : r.дерево.method_23854());
            return;
        }
        смотреть(who, ты.method_33571()); // ждёт ответа, глядя на игрока
        if ("можно".equals(r.ответ)) {
            r.можноТвоё = true;
            r.вопрос = "";
            r.ответ = "";
            Remark.сказать(who, Lines.ДРОВА_МОЖНО, this);
            r.шаг = Request.Step2.ИДТИ;
            return;
        }
        // With no answer yet and the deadline not passed, it simply keeps waiting.
        if (!"нельзя".equals(r.ответ) && world.method_8510() <= r.ждётДо) return;
        Remark.сказать(who, Lines.ДРОВА_НЕЛЬЗЯ, this);
        нельзяЭто(r);
    }

    /** Это дерево нельзя — запоминаю и ищу другое. */
    private void нельзяЭто(Request r) {
        // The tree is forbidden by its packed long position, which is the same key выбрать checks.
        // Both the request's and the task's tree are cleared, so the search step starts fresh.
        if (r.дерево != null) r.нельзя.add(r.дерево.method_10063());
        r.дерево = null;
        r.брёвнаДерева.clear();
        r.вопрос = "";
        r.ответ = "";
        дерево = null;
        r.шаг = Request.Step2.ИСКАТЬ;
    }

    /**
     * Each tick it reloads a missing tree, dropping it when nothing is left. It picks and walks to
     * a spot once, never while who.отвечает() is true. Then it checks for arrival, keeps walking,
     * or marks the spot bad.
     */
    private void идти(BoryaEntity who, class_3218 world, Request r) {
        if (дерево == null) {
            дерево = изПамяти(world, r);
            if (дерево == null || дерево.осталось(world) == 0) {
                нельзяЭто(r);
                return;
            }
        }
        if (стоять == null) {
            if (who.отвечает()) return;
            стоять = гдеСтоять(world, дерево, who, плохиеМеста);
            if (стоять == null) {
                McFriend.LOGGER.info("Боря: дрова — встать у дерева {} негде", дерево.низ().method_23854());
                нельзяЭто(r);
                return;
            }
            отпуститьВзгляд(who);
            if (!послать(who, стоять)) {
                нельзяЭто(r);
                return;
            }
            // срок на дорогу растёт с расстоянием
            идтиДо = world.method_8510() + 20 * 20 + (long) (Math.sqrt(стоять.method_10262(who.method_24515())) * 10);
            return;
        }
        double доМеста = Math.hypot(who.method_23317() - (стоять.method_10263() + 0.5),
            who.method_23321() - (стоять.method_10260() + 0.5));
        boolean идёт = trip >= 0 && who.trip() == trip;
        // дошёл до места или уже стоит и достаёт до бревна
        boolean дошёл = доМеста < 0.6 && Math.abs(who.method_23318() - стоять.method_10264()) < 1.0
            || (!идёт && доМеста < 1.6 && who.method_24828() && следующееБревно(who, world) != null);
        if (дошёл) {
            who.stop();
            trip = -1;
            who.вплавь(false);
            r.шаг = Request.Step2.РУБИТЬ;
            // Pickup of fallen items is armed only after the step has switched to chopping.
            хочуУпавшее(who, world);
            return;
        }
        if (trip >= 0 && who.trip() == trip && world.method_8510() < идтиДо) {
            // рядом со стволом и ствол не слишком вбок — смотрит на него
            class_243 ствол = class_243.method_24953(дерево.низ()).method_1031(0, 1, 0);
            // The trunk point is one block above the base. The entity looks at it only within 5
            // blocks and when Gaze.вбокДо gives less than 60.
            if (доМеста < 5.0 && Gaze.вбокДо(who, ствол) < 60.0) смотреть(who, ствол);
            else отпуститьВзгляд(who);
            return;
        }
        // The walk ended or timed out without arriving, so the spot is marked bad and a new one
        // will be chosen. After two such failures the whole tree is forbidden and both counters
        // reset.
        who.stop();
        trip = -1;
        плохиеМеста.add(стоять.method_10063()); // сюда не дойти
        стоять = null;
        if (++неДошёл >= 2) {
            McFriend.LOGGER.info("Боря: дрова — до дерева {} не дошёл", дерево.низ().method_23854());
            неДошёл = 0;
            плохиеМеста.clear();
            нельзяЭто(r);
        }
    }
    /**
     * Packed positions of spots that failed. гдеСтоять skips them, and they are cleared when a
     * tree is given up or finished.
     */
    private final LongOpenHashSet плохиеМеста = new LongOpenHashSet();
    /**
     * Failed approaches to the current tree. It is shared by идти and рубить, and each of them
     * stops retrying at 2.
     */
    private int неДошёл;

    /** Где встать у дерева: поближе к стволу, затем поближе к себе. */
    static class_2338 гдеСтоять(class_3218 мир, Trees.FoundTree д, BoryaEntity who,
                                      LongOpenHashSet плохие) {
        // The base is lowered through blocks with an empty collision shape, stopping at the
        // world's minimum height, so spots are measured from solid ground.
        class_2338 низ = д.низ();
        while (низ.method_10264() > мир.method_31607() && мир.method_8320(низ.method_10074())
            .method_26220(мир, низ.method_10074()).method_1110()) низ = низ.method_10074();
        List<class_2338> ствол = new ArrayList<>();
        ствол.add(низ);
        // у гиганта ствол 2×2
        if (д.гигант()) {
            ствол.add(низ.method_10078());
            ствол.add(низ.method_10072());
            ствол.add(низ.method_10078().method_10072());
        }
        int рост = (int) Math.ceil(who.method_17682());
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        // Every position within ±3 horizontally and ±1 vertically of each trunk column is tried.
        // Positions that fall on a trunk column at that trunk block's height are skipped.
        for (class_2338 б: ствол) for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int dy = -1; dy <= 1; dy++) {
            class_2338 ноги = б.method_10069(dx, dy, dz);
            if (ствол.contains(ноги.method_33096(б.method_10264()))) continue;
            if (плохие.contains(ноги.method_10063())) continue;
            if (!можноСтоять(мир, ноги, рост)) continue;
            double доСтвола = Double.MAX_VALUE;
            for (class_2338 с: ствол) доСтвола = Math.min(доСтвола,
                Math.hypot(ноги.method_10263() - с.method_10263(), ноги.method_10260() - с.method_10260()));
            // близость к стволу важнее длины пути
            double оценка = доСтвола * 100 + Math.sqrt(ноги.method_10262(who.method_24515()));
            if (оценка < лучше) {
                лучше = оценка;
                лучшее = ноги;
            }
        }
        // вплотную встать не вышло — в лог, почему
        if (лучшее != null && лучше >= 150) {
            McFriend.LOGGER.info("Боря: дрова — встать вплотную нельзя ({}), встану в {} от ствола",
                почемуНеВплотную(мир, ствол, рост),
                String.format("%.1f", Math.floor(лучше / 100 * 10) / 10.0));
        }
        return лучшее;
    }

    /** Что мешает встать рядом с первым столбом ствола: блоки под ногами, в ногах и выше. */
    static String почемуНеВплотную(class_3218 мир, List<class_2338> ствол, int рост) {
        // Only the first trunk column is checked, and only its first horizontal neighbour that is
        // not itself trunk. It returns "?" when every neighbour is trunk.
        class_2338 б = ствол.get(0);
        for (class_2350 к: class_2350.class_2353.field_11062) {
            class_2338 ноги = б.method_10093(к);
            if (ствол.contains(ноги)) continue;
            return к + ": под ногами " + мир.method_8320(ноги.method_10074()).method_26204()
                + ", в ногах " + мир.method_8320(ноги).method_26204()
                + ", выше " + мир.method_8320(ноги.method_10084()).method_26204()
                + ", рост " + рост;
        }
        return "?";
    }

    /** Можно ли встать: под ногами твёрдый верх, на весь рост нет ни блоков, ни жидкости. */
    static boolean можноСтоять(class_3218 мир, class_2338 ноги, int рост) {
        // The block below must have a sturdy upward face. Then each block from the feet up to рост
        // - 1 must have no collision and no fluid. For example, a height of 1.8 gives рост 2, so
        // two blocks are checked.
        if (!мир.method_8320(ноги.method_10074())
            .method_26206(мир, ноги.method_10074(), class_2350.field_11036)) return false;
        for (int i = 0; i < рост; i++) {
            class_2680 s = мир.method_8320(ноги.method_10086(i));
            if (!s.method_26220(мир, ноги.method_10086(i)).method_1110()
                || !s.method_26227().method_15769()) return false;
        }
        return true;
    }

    /** Подбирать то, что упадёт с этого дерева в его рамке. */
    private void хочуУпавшее(BoryaEntity who, class_3218 world) {
        // With no tree there is no box, so no pickup wish is registered.
        if (дерево == null) return;
        class_238 рамка = дерево.рамка();
        // The wish lasts 6000 units. It accepts items lying inside the tree's box that pass
        // упавшееСДерева.
        who.хочу("дерево", лежит -> рамка.method_1006(лежит.method_19538())
            && упавшееСДерева(лежит.method_6983()), world.method_8510() + 20 * 60 * 5);
    }

    static boolean упавшееСДерева(class_1799 s) {
        // Matches either of two item tags or either of two specific items.
        return s.method_31573(class_3489.field_15539) || s.method_31573(class_3489.field_15528)
            || s.method_31574(class_1802.field_8279) || s.method_31574(class_1802.field_8600);
    }

    /**
     * Order per tick: a progress log every 200 ticks of field_6012, reloading the tree, a search
     * ahead, any running jump, an axe-craft check every 10 ticks, the giant quota, then picking
     * and hitting a log. With no reachable log it tries, in order, a jump up, a bridge, a move to
     * a new spot, and only then ends the tree.
     */
    private void рубить(BoryaEntity who, class_3218 world, Request r) {
        // по дереву: сколько нарублено, куда бьёт, на чём стоит, сколько осталось
        if (who.field_6012 % 200 == 0 && дерево != null) {
            McFriend.LOGGER.info("Боря: дрова — рублю {}/{}: бревно {}, прыжок {}, на земле {}, столб {}, осталось {}, выше есть {}",
                r.нарублено, r.сколько, рублю == null ? "—" : рублю.method_23854(), прыгнулС != null,
                who.method_24828(), r.столб.size(), дерево.осталось(world), вышеЕсть(who, world));
        }
        if (дерево == null) {
            дерево = изПамяти(world, r);
            if (дерево == null) {
                // Losing the tree while up high leads to the descend step instead of straight to
                // search.
                r.шаг = наВысоте(r) ? Request.Step2.СПУСК : Request.Step2.ИСКАТЬ;
                return;
            }
        }
        искатьЗаранее(who, world, r);
        if (прыгнулС != null) {
            прыжок(who, world, r);
            return;
        }
        if (r.делаетТопор && who.field_6012 % 10 == 0
            && кКрафту(who, world, r, Request.Step2.ИДТИ)) return;
        if (who.отвечает()) return;
        // гигант рубится только до нужного числа брёвен
        if (who.роща().гигант(дерево) && r.нарублено >= r.сколько) {
            деревоКончилось(who, world, r);
            return;
        }
        if (рублю == null) рублю = следующееБревно(who, world);
        if (рублю == null) {
            // отсюда не достать: прыжок вверх, мостик, другое место — или дерево кончилось
            if (r.мост.isEmpty() && вышеЕсть(who, world) && r.столб.size() < 32
                && начатьПрыжок(who, world, r)) return;
            if (!r.столб.isEmpty() && мостик(who, world, r)) return;
            // Moving is allowed only when the entity is off its own pillar, logs remain and fewer
            // than 2 approaches have failed. The current spot is marked bad first, so идти picks a
            // different one.
            if (!наСвоём(who, r) && дерево.осталось(world) > 0 && неДошёл < 2) {
                неДошёл++;
                плохиеМеста.add(who.method_24515().method_10063());
                стоять = null;
                r.шаг = Request.Step2.ИДТИ;
                return;
            }
            неДошёл = 0;
            плохиеМеста.clear();
            деревоКончилось(who, world, r);
            return;
        }
        class_2680 s = world.method_8320(рублю);
        // The block is checked again every tick because the log may be gone since it was chosen.
        // Break progress on it is cleared with -1.
        if (!s.method_27852(дерево.порода())) {
            // бревна уже нет — снять трещины и взять следующее
            world.method_8517(who.method_5628(), рублю, -1);
            рублю = null;
            return;
        }
        // что-то между — мягкое ломает, своё бревно рубит первым, иначе бревно недостать
        class_2338 мешает = наПути(who, world, рублю);
        if (мешает != null) {
            class_2680 м = world.method_8320(мешает);
            if (мягкое(world, мешает, м)) {
                удар(who, world, мешает, м);
                return;
            }
            world.method_8517(who.method_5628(), рублю, -1);
            // A blocking log of this same tree becomes the new target unless it is already marked
            // unreachable. Otherwise the current target is marked unreachable and dropped.
            if (м.method_27852(дерево.порода()) && дерево.брёвна().contains(мешает)
                && !недостать.contains(мешает)) {
                рублю = мешает;
            } else {
                недостать.add(рублю);
                рублю = null;
            }
            return;
        }
        взятьТопор(who);
        // срубил runs only when удар reports the hit as done.
        if (удар(who, world, рублю, s)) {
            срубил(who, world, r);
        }
    }
    /**
     * Logs found behind a blocker that is neither soft nor a usable log of this tree. A blocker
     * already here is never made the new target.
     */
    private final Set<class_2338> недостать = new HashSet<>();
}
