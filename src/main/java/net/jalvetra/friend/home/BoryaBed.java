/*
 * Tracks which bed Borya counts as his own, and handles moving that bed, placing one from his bag,
 * and saving and loading that state. проверить and глядеть check the remembered head cell against
 * the world. When the head is gone and he notices, or when a bed he chose himself no longer suits
 * the house, потерял drops it. After a drop, выбрать picks another placed bed inside the house
 * that is not a player's respawn bed. A move runs взял, then ends in поставить plus поставил, or
 * in положитьРядом; изМешка places a bed taken from his bag. Day-scoped memories all compare time
 * of day divided by 24000, so they lapse when a new day starts.
 */
package net.jalvetra.friend.home;

import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.Sights;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.Task;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1748;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4153;
import net.minecraft.class_5712;
import net.minecraft.class_7477;
import net.minecraft.class_7923;

/**
 * Кровать Бори: какая своя, цела ли, перенос под навес, постановка из мешка,
 * сохранение и загрузка.
 */
public final class BoryaBed {
    public static final String МОЯ = "моя кровать";
    public static final String ЗАНЯЛ = "ты лёг в мою кровать";
    public static final String СЛОМАЛИ = "сломали мою кровать";
    /** Ключи реплик — по ним он смотрит на кровать, пока говорит. */
    private static final Object ГДЕ_БЫЛА = new Object();
    private static final Object НОВАЯ = new Object();
    public static final String ПЕРЕНЁС = "перенёс кровать";
    public static final String МОКНУ = "сплю под дождём";
    /** Сколько раз за одну ночь можно переносить кровать. */
    public static final int ПЕРЕНОСОВ = 2;


    /** В каком радиусе ищет место, чтобы поставить кровать рядом с собой. */
    private static final int РЯДОМ = 4;
    /** Радиус поиска кроватей вокруг дома. */
    private static final int ИСКАТЬ = 48;

    /**
     * Head cell of the bed he counts as his. It is null when he has none, and also while he
     * carries it, because взял clears it.
     */
    private class_2338 где;
    /**
     * True when the bed was set by назначить or placed by him through поставил. False when
     * проверить picked it on its own. Only a bed he picked himself is dropped for lying outside
     * the house or for being the house's only bed.
     */
    private boolean назначена;
    /**
     * Together with ночьНедоступна this holds one bed marked unusable for a single day. There is
     * only one slot, so a new mark replaces the old one.
     */
    private class_2338 недоступна;
    private long ночьНедоступна = -1;

    public class_2338 где() { return где; }

    /** Какую кровать несёт в руках; null — не несёт. */
    private class_2248 несу;
    /** Откуда взял. */
    private class_2338 взялОтсюда;
    /** Куда несёт и в какую сторону лицом. */
    private class_2338 несуВ;
    private class_2350 несуСмотрит;

    /** Кровать, которую уступил, и до какого времени. */
    private class_2338 уступил;
    private long уступилДо = -1;

    /**
     * Passing null clears the yielded bed. The deadline is compared with whatever time the caller
     * later passes to уступлена.
     */
    public void уступил(class_2338 где, long до) {
        уступил = где == null ? null : где.method_10062();
        уступилДо = до;
    }

    /**
     * Example: after уступил(p, 1200) this returns true for p at time 1199 and false at 1200,
     * because the comparison is strict. It returns false for any other position.
     */
    public boolean уступлена(class_2338 где, long сейчас) {
        return уступил != null && уступил.equals(где) && сейчас < уступилДо;
    }

    private double мимоСнял = -1, мимоПоставил = -1;

    public double мимоСнял() { return мимоСнял; }
    public double мимоПоставил() { return мимоПоставил; }

    public void мимоСнял(double градусов) { мимоСнял = градусов; }
    public void мимоПоставил(double градусов) { мимоПоставил = градусов; }

    private double мимоВорча = -1;

    public double мимоВорча() { return мимоВорча; }
    public void мимоВорча(double градусов) { мимоВорча = градусов; }

    private int трещины = -1;

    public int трещины() { return трещины; }
    public void трещины(int стадия) { трещины = стадия; }
    /**
     * Number of moves made on day ночьПереносов. взял resets it to zero when it sees a new day.
     */
    private int переносов;
    /** В какую ночь считал переносы — в новую обнуляет. */
    private long ночьПереносов = -1;

    /** Дальше этого кровать глазами не видно. */
    static final double ВИДИТ_МЕСТО = 16.0;

    /**
     * The day index is time of day divided by 24000. For example, a time of 130500 gives day 5.
     */
    public void недоступна(class_2338 кровать, class_3218 мир) {
        недоступна = кровать.method_10062();
        ночьНедоступна = мир.method_8532() / 24000L;
    }

    /** Доступна, если не отмечена недоступной в этот же день. */
    public boolean доступна(class_2338 кровать, class_3218 мир) {
        // Example: a bed marked on day 5 is unavailable while time of day is 120000 to 143999 and
        // available again from 144000. Any other bed is always available.
        return !кровать.equals(недоступна) || мир.method_8532() / 24000L != ночьНедоступна;
    }

    public boolean назначена() { return назначена; }

    /** Назначить кровать своей. */
    public void назначить(BoryaEntity человек, class_2338 изголовье) {
        // Assigning a bed by hand cancels any pending announcement about a bed he picked himself.
        где = изголовье.method_10062();
        назначена = true;
        новуюСказать = false;
        McFriend.LOGGER.info("Боря: моя кровать — {} (назначили)", где.method_23854());
        записать(человек, МОЯ, "назначили");
    }

    /**
     * Решает, какая кровать его в этом доме.
     */
    public void проверить(BoryaEntity человек) {
        // Only server worlds are judged. Nothing is checked while he carries the bed, since it is
        // in his hand and не в мире.
        if (!(человек.method_37908() instanceof class_3218 мир)) return;
        if (несу != null) return;
        Set<class_2338> игроков = кроватиИгроков(мир);
        HomeMemory.Home дом = человек.дом().дом();

        if (где != null) {
            // When the head block is missing, the bed is dropped only if he notices the loss.
            // Otherwise he keeps it, and глядеть or нетНаМесте can catch the loss later.
            if (!изголовье(мир, где)) {
                if (заметилПропажу(человек, где, целаВидел))
                    потерял(человек, СЛОМАЛИ, "сломали");
            } else if (!назначена && (дом == null || !вДоме(дом, где))) {
                потерял(человек, null, "она не в главном доме");
            } else if (!назначена && кроватейВДоме(мир, дом) < 2) {
                потерял(человек, null, "кровать в доме одна — твоя");
            }
        }

        // This also runs right after a drop above, so a replacement can be chosen in the same
        // call.
        if (где == null && дом != null) {
            class_2338 новая = выбрать(мир, дом, игроков);
            if (новая != null) {
                где = новая;
                назначена = false;
                новуюСказать = true;
                // Records the pick time, which opens the НОВУЮ_ПОМНИТ window used by
                // сказатьПроНовую.
                новуюС = мир.method_8510();
                McFriend.LOGGER.info("Боря: моя кровать — {} (твоя вторая в доме)", новая.method_23854());
                записать(человек, МОЯ, "вторая в доме");
            }
        }
    }

    /** Когда в последний раз видел свою кровать целой. -1 — не видел. */
    private long целаВидел = -1;
    /** Сколько тиков помнит, что видел её целой. */
    static final int НА_ГЛАЗАХ = 40;
    /** Так близко — пропажу замечает в любом случае. */
    static final double ВПЛОТНУЮ = 2.5;
    /**
     * Заметил ли, что кровати нет: стоит вплотную или недавно видел её целой
     * и видит её место.
     */
    public static boolean заметилПропажу(BoryaEntity человек, class_2338 где, long целаВидел) {
        // Distance is measured from his eye position to the center of the head cell. At 2.0
        // blocks, for example, he notices at once.
        double даль = человек.method_33571().method_1022(class_243.method_24953(где));
        if (даль <= ВПЛОТНУЮ) return true;
        // Example: he saw the bed intact at tick 1000. At tick 1040 he still notices if the spot
        // is in view, but at 1041 he does not, and the bed stays his until another check.
        return целаВидел >= 0
                && человек.method_37908().method_8510() - целаВидел <= НА_ГЛАЗАХ
                && видитМесто(человек, где);
    }

    /** Смотрит на свою кровать: цела — запомнить когда, нет — заметить пропажу. */
    public void глядеть(BoryaEntity человек) {
        // Returns early in a client world, when he has no bed, or while he carries one.
        if (!(человек.method_37908() instanceof class_3218 мир) || где == null || несу != null) return;
        if (изголовье(мир, где)) {
            // The timestamp is refreshed only when the spot is actually in view. A bed merely
            // existing does not refresh it.
            if (видитМесто(человек, где)) целаВидел = мир.method_8510();
        } else if (заметилПропажу(человек, где, целаВидел)) {
            потерял(человек, СЛОМАЛИ, "сломали");
        }
    }

    /** Видно ли кровать отсюда — близко и перед глазами. */
    public static boolean видитМесто(BoryaEntity человек, class_2338 где) {
        class_243 середина = class_243.method_24953(где);
        double даль = человек.method_33571().method_1022(середина);
        // Uses the same 2.5-block threshold as заметилПропажу. Beyond 16 blocks the spot is never
        // visible; in between, both Sights checks must pass.
        if (даль <= ВПЛОТНУЮ) return true;
        return даль <= ВИДИТ_МЕСТО
                && Sights.передГлазами(человек, середина)
                && Sights.видноВКлетке(человек, где);
    }

    /** Пришёл к кровати, а её нет. */
    public void нетНаМесте(BoryaEntity человек) {
        // Unlike проверить, this drops the bed without first requiring that he noticed the loss.
        if (где == null) return;
        if (!(человек.method_37908() instanceof class_3218 мир)) return;
        if (изголовье(мир, где)) return;
        потерял(человек, СЛОМАЛИ, "сломали — пришёл, а её нет");
    }

    /**
     * This must run before где is cleared, because the log line and the look target both read it.
     * A null event skips the diary entry, which gives the silent drops in проверить.
     */
    private void потерял(BoryaEntity человек, String событие, String почему) {
        McFriend.LOGGER.info("Боря: кровать {} больше не моя — {}", где.method_23854(), почему);
        if (событие != null) записать(человек, событие, почему);
        // Сломали — сказать об этом и посмотреть, где она была.
        if (СЛОМАЛИ.equals(событие) && !человек.method_6113()
                && Remark.сказать(человек, Lines.КРОВАТЬ_СЛОМАЛИ, ГДЕ_БЫЛА))
            человек.смотретьПокаГоворит(
                    new class_243(где.method_10263() + 0.5, где.method_10264() + 0.3, где.method_10260() + 0.5),
                    ГДЕ_БЫЛА);
        // Clears the bed, its assignment flag and any pending announcement together.
        где = null;
        назначена = false;
        новуюСказать = false;
    }

    /* ------------------------------------------------------------------ новая кровать --- */

    /** Назначил себе вторую в доме — сказать об этом вслух. */
    private boolean новуюСказать;
    /**
     * World tick at which проверить picked the current bed.
     */
    private long новуюС;
    /** Сколько тиков после выбора ещё говорит о новой. */
    private static final long НОВУЮ_ПОМНИТ = 6000;
    /** Насколько близко к кровати стоит, чтобы показать её. */
    private static final double НОВУЮ_БЛИЖЕ = 6.0;
    /** Насколько близко должен быть игрок. */
    private static final double НОВУЮ_ТЫ_БЛИЖЕ = 16.0;

    /**
     * He speaks only when all of these hold: a pending flag, no recorded sleep in this bed, within
     * 6000 ticks of the pick, awake and not speaking, a quiet task, standing near the bed, and a
     * player nearby.
     */
    public void сказатьПроНовую(BoryaEntity человек) {
        if (!новуюСказать || где == null) return;
        // Уже спал в ней или прошло слишком много времени — говорить незачем.
        if (где.equals(человек.method_18398().orElse(null))
                || человек.method_37908().method_8510() - новуюС > НОВУЮ_ПОМНИТ) {
            новуюСказать = false;
            return;
        }
        if (человек.method_6113() || человек.вОбмороке() || человек.bubble().говорит()) return;
        Task дело = человек.tasks().current();
        // The only tasks allowed are none, NothingToDo, Sleep, or one named «ходить за мной».
        if (человек.злится() || человек.fleeing()
                || (дело != null && !(дело instanceof NothingToDo) && !(дело instanceof Sleep)
                        && !"ходить за мной".equals(дело.name()))) return;
        // Compares squared distance with 6², that is 36.
        if (где.method_19770(человек.method_19538()) > НОВУЮ_БЛИЖЕ * НОВУЮ_БЛИЖЕ) return;
        // рядом должен быть игрок
        if (человек.method_37908().method_18460(человек, НОВУЮ_ТЫ_БЛИЖЕ) == null) return;
        // The flag is cleared only after Remark accepts the line, so a refused attempt is retried
        // on a later call.
        if (!Remark.сказать(человек, Lines.НОВАЯ_КРОВАТЬ, НОВАЯ, Set.of("сам"))) return;
        новуюСказать = false;

        // говоря, смотрит на кровать
        человек.смотретьПокаГоворит(
                new class_243(где.method_10263() + 0.5, где.method_10264() + 0.3, где.method_10260() + 0.5),
                НОВАЯ);
    }

    /**
     * Stamps the entry with world time, not with time of day.
     */
    private static void записать(BoryaEntity человек, String событие, String как) {
        человек.diary().write(человек.method_37908().method_8510(), событие, как,
                "кровать", 1, "кровать");
    }

    /** Сколько поставленных кроватей (изголовий) в доме. */
    static int кроватейВДоме(class_3218 мир, HomeMemory.Home дом) {
        // Counts only head cells of home-type points of interest that Placed lists as placed and
        // that lie inside the house. The search is within 48 blocks of the house's base point.
        Placed поставил = Placed.of(мир);
        return (int) мир.method_19494()
                .method_30957(тип -> тип.method_40225(class_7477.field_39291),
                        где -> поставил.есть(где) && изголовье(мир, где) && вДоме(дом, где),
                        class_2338.method_49637(дом.x(), дом.низ(), дом.z()), ИСКАТЬ,
                        class_4153.class_4155.field_18489)
                .count();
    }

    /** Кровати игроков и остальные поставленные в доме, кроме своей. */
    public static Set<class_2338> кроватиТвои(class_3218 мир, BoryaEntity человек) {
        // Builds a fresh set, so the caller may change it freely.
        Set<class_2338> твои = new HashSet<>(кроватиИгроков(мир));
        HomeMemory.Home дом = человек.дом().дом();
        // Without a house, the result holds only player respawn beds.
        if (дом == null) return твои;
        class_2338 своя = человек.кровать().где();
        Placed поставил = Placed.of(мир);
        мир.method_19494()
                .method_30957(тип -> тип.method_40225(class_7477.field_39291),
                        где -> поставил.есть(где) && изголовье(мир, где)
                                && вДоме(дом, где) && !где.equals(своя),
                        class_2338.method_49637(дом.x(), дом.низ(), дом.z()), ИСКАТЬ,
                        class_4153.class_4155.field_18489)
                .forEach(пара -> твои.add(пара.getSecond()));
        return твои;
    }

    /**
     * Выбрать себе кровать в доме, не из кроватей игроков; ищет от кровати игрока
     * в доме, иначе от дома. В доме меньше двух кроватей — не выбирает.
     */
    static class_2338 выбрать(class_3218 мир, HomeMemory.Home дом, Set<class_2338> игроков) {
        // Uses the same minimum as the drop rule in проверить, so a bed dropped as the only one in
        // the house is never picked back.
        if (кроватейВДоме(мир, дом) < 2) return null;
        class_2338 от = null;
        // The search starts from the first player bed inside the house, in set iteration order.
        for (class_2338 к : игроков) {
            if (вДоме(дом, к)) {
                от = к;
                break;
            }
        }
        if (от == null) от = class_2338.method_49637(дом.x(), дом.низ(), дом.z());
        Placed поставил = Placed.of(мир);
        // Player beds are excluded here. The result is the first match of the 48-block search from
        // от, or null.
        return мир.method_19494()
                .method_30957(тип -> тип.method_40225(class_7477.field_39291),
                        где -> !игроков.contains(где) && поставил.есть(где)
                                && изголовье(мир, где) && вДоме(дом, где),
                        от, ИСКАТЬ, class_4153.class_4155.field_18489)
                .map(пара -> пара.getSecond())
                .findFirst()
                .orElse(null);
    }

    static {
        // Files all five bed event strings under one diary class when the class loads.
        Diary.класс(МОЯ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(ЗАНЯЛ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(СЛОМАЛИ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(ПЕРЕНЁС, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(МОКНУ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
    }

    /* ------------------------------------------------------------------------ замена ---- */

    /** Запасная кровать. Помнит до конца этого дня. */
    private class_2338 замена;
    /**
     * Day index at which замена was stored.
     */
    private long ночьЗамены = -1;

    public class_2338 замена(class_3218 мир) {
        // Returns the spare bed only on the day it was stored; on any other day it returns null.
        return мир.method_8532() / 24000L == ночьЗамены ? замена : null;
    }

    public void замена(class_3218 мир, class_2338 где) {
        замена = где.method_10062();
        ночьЗамены = мир.method_8532() / 24000L;
    }

    /** В какую ночь ворчал — не больше раза за ночь. */
    private long ночьВорчал = -1;

    /** Свою кровать заняли — поворчать раз за ночь и записать, кто. */
    public void ворчит(BoryaEntity человек, class_3218 мир, String кто) {
        // At most one grumble and one diary entry per day index; later calls that day do nothing.
        long ночь = мир.method_8532() / 24000L;
        if (ночь == ночьВорчал) return;
        ночьВорчал = ночь;
        McFriend.LOGGER.info("Боря: в моей кровати {} — ворчу, лягу в другую", кто);
        записать(человек, ЗАНЯЛ, кто);
    }

    /** Кто лежит в этой кровати: «ты» или чьё имя, иначе никого. */
    public static String ктоВней(class_3218 мир, class_2338 где) {
        // Any sleeping player whose sleeping position is this cell is reported as «ты», whichever
        // player it is. Players are checked first.
        for (class_3222 игрок : мир.method_18456())
            if (игрок.method_6113() && где.equals(игрок.method_18398().orElse(null)))
                return "ты";
        // Next, it checks other living beings in the cell's box grown by 1 and returns the first
        // one's name.
        return мир.method_8390(class_1309.class, new class_238(где).method_1014(1.0),
                e -> e.method_6113() && где.equals(e.method_18398().orElse(null))).stream()
                .map(e -> e.method_5477().getString())
                .findFirst()
                .orElse(null);
    }

    public static Set<class_2338> кроватиИгроков(class_3218 мир) {
        Set<class_2338> все = new HashSet<>();
        // Collects the respawn positions of all server players whose respawn dimension is this
        // world. It does not check that a bed stands there.
        for (class_3222 игрок : мир.method_8503().method_3760().method_14571())
            if (игрок.method_26280() != null && игрок.method_26281() == мир.method_27983())
                все.add(игрок.method_26280());
        return все;
    }

    /** Изголовье, не ножное место. */
    public static boolean изголовье(class_3218 мир, class_2338 где) {
        // Only the head part counts, so each bed is counted once. A foot part or a non-bed block
        // gives false.
        class_2680 s = мир.method_8320(где);
        return s.method_26204() instanceof class_2244
                && s.method_11654(class_2244.field_9967) == class_2742.field_12560;
    }

    /** В доме ли кровать: по высоте и внутри многоугольника углов дома. */
    public static boolean вДоме(HomeMemory.Home дом, class_2338 p) {
        // The vertical range is one block below the floor up to the top. With низ 64 and верх 70,
        // for example, y 63 to 70 is accepted.
        if (p.method_10264() < дом.низ() - 1 || p.method_10264() > дом.верх()) return false;
        float[] x = дом.углыX(), z = дом.углыZ();
        int n = x.length;
        // Tests the center of the cell, not its corner.
        double px = p.method_10263() + 0.5, pz = p.method_10260() + 0.5;
        if (n < 3) return false;
        // выпуклый многоугольник: точка по одну сторону от всех его сторон
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // The small tolerance lets points lying on an edge count as inside. The corners must
            // run in the direction that makes interior products non-negative.
            if ((x[j] - x[i]) * (pz - z[i]) - (z[j] - z[i]) * (px - x[i]) < -1.0e-9) return false;
        }
        return true;
    }

    /** Идёт ли дождь над изголовьем или над изножьем. */
    public static boolean подДождём(class_3218 мир, class_2338 голова) {
        class_2680 s = мир.method_8320(голова);
        if (!(s.method_26204() instanceof class_2244)) return false;
        // The foot cell lies behind the head, opposite its facing.
        class_2338 ноги = голова.method_10093(s.method_11654(class_2244.field_11177).method_10153());
        // True if rain falls above either cell. Any non-bed block gives false.
        return Weather.падает(мир, голова.method_10084()) == class_1959.class_1963.field_9382
                || Weather.падает(мир, ноги.method_10084()) == class_1959.class_1963.field_9382;
    }

    /* ------------------------------------------------------------------ перенос кровати --- */

    public boolean несёт() { return несу != null; }
    public class_2248 несу() { return несу; }
    public class_2338 взялОтсюда() { return взялОтсюда; }
    public class_2338 несуВ() { return несуВ; }
    public class_2350 несуСмотрит() { return несуСмотрит; }

    public void несуВ(class_2338 голова, class_2350 смотрит) {
        несуВ = голова.method_10062();
        несуСмотрит = смотрит;
    }

    /** Ещё можно переносить этой ночью? */
    public boolean можноПеренести(class_3218 мир) {
        // On a new day this is true whatever the count. On the same day it is true only while
        // fewer than 2 moves have been made.
        return мир.method_8532() / 24000L != ночьПереносов || переносов < ПЕРЕНОСОВ;
    }


    /** Снял кровать: в мире её больше нет, она у него в руке. */
    public void взял(BoryaEntity человек, class_3218 мир, class_2338 куда, class_2350 смотрит) {
        // Works only while he owns a bed whose head still exists. It does not check можноПеренести
        // itself.
        if (где == null || !изголовье(мир, где)) return;
        class_2338 голова = где;
        class_2680 s = мир.method_8320(голова);
        class_2338 ноги = голова.method_10093(s.method_11654(class_2244.field_11177).method_10153());
        class_2680 н = мир.method_8320(ноги);
        long ночь = мир.method_8532() / 24000L;
        // The counter is reset at a new day and then incremented, so the first move of a day
        // counts as 1.
        if (ночь != ночьПереносов) { ночьПереносов = ночь; переносов = 0; }
        переносов++;

        несу = s.method_26204();
        взялОтсюда = голова.method_10062();
        несуВ(куда, смотрит);
        // The bed stops being his while it is in his hand; поставил makes it his again.
        где = null;
        назначена = false;

        человек.method_5673(class_1304.field_6171, new class_1799(несу));
        // A drop chance of 2.0, which is above 1, makes the carried bed drop whenever his
        // equipment drops.
        человек.method_5946(class_1304.field_6171, 2.0f);
        человек.method_6104(class_1268.field_5808);
        // The head is broken without drops and credited to him.
        мир.method_8651(голова, false, человек);   // ложе само не выпадет
        // The foot state is read before the head is broken. The foot gets the block-break effect
        // 2001, then it is removed only if it is still a bed, because breaking the head may
        // already have removed it.
        if (н.method_26204() instanceof class_2244) {
            мир.method_20290(2001, ноги, class_2248.method_9507(н));
            if (мир.method_8320(ноги).method_26204() instanceof class_2244)
                мир.method_8650(ноги, false);
        }
        McFriend.LOGGER.info("Боря: снял кровать {} — несу под навес в {}",
                голова.method_23854(), куда.method_23854());
    }

    /** Поставил кровать — теперь она его. */
    public void поставил(BoryaEntity человек, class_2338 голова, String как) {
        // A bed he placed counts as assigned, so проверить never drops it under the house rules.
        где = голова.method_10062();
        назначена = true;
        // All four carry fields are cleared at once. изРук empties the off hand only if it holds a
        // bed item.
        несу = null; взялОтсюда = null; несуВ = null; несуСмотрит = null;
        изРук(человек);
        McFriend.LOGGER.info("Боря: поставил кровать {} — {}", голова.method_23854(), как);
        записать(человек, ПЕРЕНЁС, как);
    }

    /** Записать, что спит под дождём. */
    public void мокну(BoryaEntity человек, String почему) {
        McFriend.LOGGER.info("Боря: сплю под дождём — {}", почему);
        записать(человек, МОКНУ, почему);
    }

    /**
     * Ставит кровать изголовьем в клетку «голова», изножье — позади по направлению,
     * со звуком и игровым событием.
     */
    public static void поставить(class_3218 мир, BoryaEntity человек, class_2248 кровать,
                                 class_2338 голова, class_2350 смотрит) {
        // The state faces смотрит. The foot is set first, then the head, both with flag 3.
        class_2680 s = кровать.method_9564().method_11657(class_2244.field_11177, смотрит);
        class_2338 ноги = голова.method_10093(смотрит.method_10153());
        мир.method_8652(ноги, s.method_11657(class_2244.field_9967, class_2742.field_12557), 3);
        мир.method_8652(голова, s.method_11657(class_2244.field_9967, class_2742.field_12560), 3);
        class_2498 звук = s.method_26231();
        // Volume is (v+1)/2 and pitch is scaled by 0.8. For a group with volume 1.0 and pitch 1.0,
        // the sound plays at 1.0 and 0.8.
        мир.method_8396(null, голова, звук.method_10598(), class_3419.field_15245,
                (звук.method_10597() + 1.0f) / 2.0f, звук.method_10599() * 0.8f);
        // Emits a block-placement game event credited to him, carrying the placed state.
        мир.method_43276(class_5712.field_28164, голова, class_5712.class_7397.method_43286(человек, s));
    }

    /** Середина кровати из двух клеток. */
    public static class_243 середина(class_2338 голова, class_2350 смотрит) {
        // Example: facing north (x offset 0, z offset −1) gives +0.5 and +1.0, the border between
        // the head and the foot south of it. Height is 0.5625 above the cell floor.
        return class_243.method_24954(голова).method_1031(
                0.5 - смотрит.method_10148() * 0.5, 0.5625, 0.5 - смотрит.method_10165() * 0.5);
    }

    public static boolean никого(class_3218 мир, BoryaEntity человек, class_2338 голова, class_2338 ноги) {
        // Any living entity other than himself inside the two-cell box blocks the spot.
        class_238 где = new class_238(голова).method_991(new class_238(ноги));
        return мир.method_8390(class_1309.class, где, e -> e != человек).isEmpty();
    }

    /** Поставить несомую кровать рядом с собой; негде — убрать в мешок или бросить. */
    public void положитьРядом(BoryaEntity человек, class_3218 мир, String почему) {
        // Does nothing when he is not carrying a bed.
        if (несу == null) return;
        BedSpot место = местоРядом(человек, мир);
        if (место != null) {
            // Swings the off hand, where the carried bed is held.
            человек.method_6104(class_1268.field_5810);
            поставить(мир, человек, несу, место.голова(), место.смотрит());
            поставил(человек, место.голова(), "рядом с собой — " + почему);
            return;
        }
        // места нет — в мешок, а если не влезла, под ноги
        изРук(человек);
        // stow returns whatever did not fit; an empty stack means the whole bed went into the bag.
        class_1799 осталось = человек.stow(new class_1799(несу));
        if (осталось.method_7960())
            McFriend.LOGGER.info("Боря: кровать поставить негде — убрал в мешок, поставлю, как найду место ({})", почему);
        else {
            человек.method_5775(осталось);
            McFriend.LOGGER.info("Боря: кровать поставить негде, мешок полон — бросил под ноги ({})", почему);
        }
        // The carry ends either way. In this branch где stays null, so изМешка can place the bed
        // later.
        несу = null; взялОтсюда = null; несуВ = null; несуСмотрит = null;
    }

    /* --------------------------------------------------------------- из мешка, на месте --- */

    /**
     * Своей кровати нет, ничего не несёт и не день — поставить кровать из мешка
     * рядом с собой.
     */
    public boolean изМешка(BoryaEntity человек, class_3218 мир) {
        // Requires no bed of his own, nothing carried, and not daytime.
        if (где != null || несу != null || мир.method_8530()) return false;
        int слот = -1;
        // Takes the first bag slot that holds a bed item.
        for (int i = 0; i < человек.bag().method_5439(); i++)
            if (человек.bag().method_5438(i).method_7909() instanceof class_1748) { слот = i; break; }
        if (слот < 0) return false;
        BedSpot место = местоРядом(человек, мир);
        if (место == null) return false;

        // The placed block comes from the item. The stack is reduced by one, and the slot is set
        // to the empty stack once it runs out.
        class_1799 кровать = человек.bag().method_5438(слот);
        class_2248 какая = ((class_1748) кровать.method_7909()).method_7711();
        человек.method_6104(class_1268.field_5808);
        поставить(мир, человек, какая, место.голова(), место.смотрит());
        кровать.method_7934(1);
        человек.bag().method_5447(слот, кровать.method_7960() ? class_1799.field_8037 : кровать);
        поставил(человек, место.голова(), "из мешка");
        return true;
    }

    /** Место для кровати: изголовье и куда она смотрит. */
    private record BedSpot(class_2338 голова, class_2350 смотрит) {}

    private static BedSpot местоРядом(BoryaEntity человек, class_3218 мир) {
        // Scans 3 layers of 9×9 cells around his feet, with 4 horizontal facings each, 972
        // candidates in all.
        class_2338 у = человек.method_24515();
        class_2338 лучшая = null; class_2350 лучшаяСмотрит = null; double лучше = Double.MAX_VALUE;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -РЯДОМ; dx <= РЯДОМ; dx++)
                for (int dz = -РЯДОМ; dz <= РЯДОМ; dz++) {
                    class_2338 голова = у.method_10069(dx, dy, dz);
                    for (class_2350 смотрит : class_2350.class_2353.field_11062) {
                        class_2338 ноги = голова.method_10093(смотрит.method_10153());
                        if (!влезет(мир, голова) || !влезет(мир, ноги)
                                || !никого(мир, человек, голова, ноги)) continue;
                        boolean сухо = !подДождёмКлетка(мир, голова) && !подДождёмКлетка(мир, ноги);
                        // Example: a dry spot at squared distance 9 scores 9 − 10000 = −9991,
                        // which beats a wet spot at distance 1 scoring 1.
                        double даль = голова.method_10262(у) - (сухо ? 10000 : 0);  // любое сухое — выше любого мокрого
                        // The comparison is strict, so among equal scores the first one found
                        // wins.
                        if (даль < лучше) { лучше = даль; лучшая = голова; лучшаяСмотрит = смотрит; }
                    }
                }
        return лучшая == null ? null : new BedSpot(лучшая.method_10062(), лучшаяСмотрит);
    }

    /**
     * Only a bed item is removed; any other off-hand item is left in place.
     */
    private static void изРук(BoryaEntity человек) {
        if (человек.method_6079().method_7909() instanceof class_1748)
            человек.method_5673(class_1304.field_6171, class_1799.field_8037);
    }

    private static boolean влезет(class_3218 мир, class_2338 к) {
        class_2680 s = мир.method_8320(к);
        class_2338 под = к.method_10074();
        // A cell fits when it has no fluid, is air or replaceable, and the block below has a full
        // solid top face.
        return s.method_26227().method_15769() && (s.method_26215() || s.method_45474())
                && мир.method_8320(под).method_26206(мир, под, class_2350.field_11036);
    }

    /** Идёт ли дождь в этой клетке. */
    private static boolean подДождёмКлетка(class_3218 мир, class_2338 к) {
        return Weather.падает(мир, к) == class_1959.class_1963.field_9382;
    }

    public void save(class_2487 tag) {
        // Nothing is written when he has no bed and carries none. load then leaves the fields as
        // they are.
        if (где == null && несу == null) return;
        class_2487 к = new class_2487();
        // Positions are packed into a long each.
        if (где != null) { к.method_10544("где", где.method_10063()); к.method_10556("назначена", назначена); }
        if (несу != null) {
            к.method_10582("несу", class_7923.field_41175.method_10221(несу).toString());
            if (взялОтсюда != null) к.method_10544("откуда", взялОтсюда.method_10063());
            // The destination is saved only together with its facing, so load restores both or
            // neither.
            if (несуВ != null && несуСмотрит != null) {
                к.method_10544("куда", несуВ.method_10063());
                к.method_10569("смотрит", несуСмотрит.method_10161());
            }
        }
        tag.method_10566("Кровать", к);
    }

    public void load(class_2487 tag) {
        // When the compound is absent, the current state is left unchanged.
        if (!tag.method_10545("Кровать")) return;
        class_2487 к = tag.method_10562("Кровать");
        где = к.method_10545("где") ? class_2338.method_10092(к.method_10537("где")) : null;
        // A missing key reads as false.
        назначена = к.method_10577("назначена");
        if (к.method_10545("несу")) {
            class_2248 какая = class_7923.field_41175.method_10223(class_2960.method_60654(к.method_10558("несу")));
            // An id that does not name a bed block falls back to one fixed bed block.
            несу = какая instanceof class_2244 ? какая : class_2246.field_10069;
            взялОтсюда = к.method_10545("откуда") ? class_2338.method_10092(к.method_10537("откуда")) : null;
            if (к.method_10545("куда")) {
                несуВ = class_2338.method_10092(к.method_10537("куда"));
                // The facing is rebuilt from the horizontal index that save wrote.
                несуСмотрит = class_2350.method_10139(к.method_10550("смотрит"));
            }
        }
    }
}
