/*
 * Decides what a full bag does about a wanted item lying nearby: queue a chest trip, skip the item
 * for a while, or drop something from the bag and pull the item in. подбор is the entry point. It
 * first runs предупредить, then scans the box for the first item worth acting on and hands it to
 * неВлезло. A queued trip is left in запрос for other code to read through запрос() and clear with
 * снятьЗапрос(), while неДошёл and разгрузился report how that trip went. All cooldowns are
 * world-tick timestamps, and three of them are kept across save and load.
 */
package net.jalvetra.friend.task;

import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1277;
import net.minecraft.class_1301;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/**
 * Мешок забит, а рядом лежит вещь, которая не влезает: либо просит сходить разгрузиться в сундук,
 * либо, если сундука нет, выкидывает из мешка лишнее и тянет вещь к себе. Если ходит следом, а дом
 * далеко, — один раз говорит игроку, что инвентарь забит.
 */
public final class ItemPickupTask {

    /** Как далеко искать сундук, когда включено «ходить за мной». */
    public static final double С_КНОПКОЙ = 32;
    /** Как далеко искать сундук без «ходить за мной». */
    public static final double БЕЗ_КНОПКИ = 64;
    /** На каком расстоянии от него искать игрока для реплики. */
    public static final double ТЫ_БЛИЖЕ = 10;
    /** Не чаще скольких тиков говорит «выкинул». */
    static final long ВЫКИНУЛ_ПЕРЕРЫВ = 1200;
    /** Сколько тиков не ищет сундуки после того, как не дошёл до сундука. */
    static final long НЕ_ДОШЁЛ_ПЕРЕРЫВ = 2400;
    /** Раз в сколько тиков проверяет, не предупредить ли игрока; столько же держится свежий запрос. */
    static final int СМОТРЕТЬ_КАЖДЫЕ = 40;

    /** Когда последний раз проверял, не предупредить ли игрока. */
    private long смотрелВ = Long.MIN_VALUE / 2;

    /**
     * Просьба сходить разгрузиться в сундук.
     *
     * @param вещь из-за какой вещи
     * @param когда время просьбы
     * @param даль на какой дальности искали сундук
     * @param кнопка было ли включено «ходить за мной»
     */
    public record ItemRequest(class_1542 вещь, long когда, double даль, boolean кнопка) {}

    /**
     * Pending unload request, or null. While a request is younger than СМОТРЕТЬ_КАЖДЫЕ ticks,
     * подбор does not scan, so the same item is not requested again every tick.
     */
    private ItemRequest запрос;
    /** Когда последний раз говорил, что выкинул. */
    private long выкинулФразаВ = Long.MIN_VALUE / 2;
    /** До какого момента не ищет сундуки — недавно не дошёл до сундука. */
    private long неДошёлДо = Long.MIN_VALUE / 2;
    /**
     * Вещь, которую пока пропускает, и до какого момента — чтобы не разбирать её каждый тик заново.
     */
    private class_1542 некудаПро;
    /**
     * Skip deadline for некудаПро, checked only when that same entity turns up again, so a
     * different item is never held back by it. Skipping at tick 5000 sets this to 5100.
     */
    private long некудаДо;

    /** Сколько тиков пропускать такую вещь. */
    static final int НЕКУДА_ПЕРЕРЫВ = 100;

    public ItemRequest запрос() {
        return запрос;
    }

    void снятьЗапрос() {
        запрос = null;
    }

    /** Разгрузился — можно предупредить снова. */
    void разгрузился() {
        // Apart from load, this is the only place that clears предупредил, so after one warning
        // the player hears nothing more until an unload is reported.
        предупредил = false;
    }

    /** Не дошёл до сундука — какое-то время сундуки не ищет. */
    void неДошёл(long сейчас) {
        // Failing at tick 10000 blocks chest lookups until tick 12400. While they are blocked,
        // неВлезло sees no chest and goes straight to dropping items.
        неДошёлДо = сейчас + НЕ_ДОШЁЛ_ПЕРЕРЫВ;
    }

    /** Сундук, чтобы свалить туда лишнее, — если недавно не было неудачного похода. */
    class_2338 сундук(BoryaEntity who, class_3218 мир, double даль) {
        // The comparison is strict, so lookups resume exactly on the deadline tick.
        return мир.method_8510() < неДошёлДо ? null : BagKeeper.сундук(who, мир, даль);
    }

    /** Уже сказал, что инвентарь забит. */
    private boolean предупредил;

    /** Ближайший к Боре живой игрок не в режиме наблюдателя. */
    public static class_1657 ты(BoryaEntity who) {
        // Returns null when nobody qualifies within ТЫ_БЛИЖЕ blocks, and callers then stay silent.
        return who.method_37908().method_8604(
                who.method_23317(), who.method_23318(), who.method_23321(), ТЫ_БЛИЖЕ,
                кто -> class_1301.field_6155.test(кто) && кто.method_5805());
    }

    /**
     * Если мешок забит, а в {@code коробка} лежит вещь, которую он взял бы, но она не влезает, —
     * решает, что с ней делать.
     */
    public void подбор(BoryaEntity who, class_238 коробка, Predicate<class_1542> берёт) {
        // Works only on the server world, with a bag of the expected type, and only while
        // BagKeeper reports it full. Otherwise nothing happens, not even the warning check.
        if (!(who.method_37908() instanceof class_3218 мир)
                || !(who.bag() instanceof class_1277 мешок)
                || !BagKeeper.забит(who)) {
            return;
        }
        long сейчас = мир.method_8510();
        // The warning check runs before the request guard, so it still gets its turn while a fresh
        // request is pending.
        предупредить(who, мир, сейчас);
        // A request made at tick 1000 blocks scans through tick 1040. At tick 1041 items are
        // looked at again, and a new request may replace the old one.
        if (запрос != null && сейчас - запрос.когда() <= СМОТРЕТЬ_КАЖДЫЕ) {
            return;
        }
        // The query already drops dead items, items the predicate rejects and items the bag can
        // still take, so every candidate is one that does not fit.
        for (class_1542 e : мир.method_8390(class_1542.class, коробка,
                e -> e.method_5805() && берёт.test(e) && !мешок.method_27070(e.method_6983()))) {
            if (e == некудаПро && сейчас < некудаДо) {
                continue;
            }
            // брошенное игроком берём всегда, остальное — только если нужно для дела
            boolean подарок = e.method_24921() instanceof class_1657;
            if (!подарок && !BagKeeper.нужнаДелу(who, e)) {
                continue;
            }
            // Only the first qualifying item is handled per call; any others wait for later ticks.
            неВлезло(who, мир, e, подарок, сейчас);
            return;
        }
    }

    /** Вещь видна, а места нет — просит сходить к сундуку, либо выкидывает лишнее и берёт вещь. */
    private void неВлезло(BoryaEntity who, class_3218 мир, class_1542 e, boolean подарок,
                          long сейчас) {
        boolean кнопка = who.switched("ходить за мной");
        // The chest search reaches 32 blocks while following and 64 blocks otherwise.
        double даль = кнопка ? С_КНОПКОЙ : БЕЗ_КНОПКИ;
        class_2338 сундук = сундук(who, мир, даль);
        String что = e.method_6983().method_7964().getString();
        // есть сундук — просим сходить разгрузиться
        if (сундук != null && (кнопка || !подарок)) {
            запрос = new ItemRequest(e, сейчас, даль, кнопка);
            McFriend.LOGGER.info("Боря: инвентарь забит, {} не влезает — схожу разгрузиться в сундук {}{}",
                    что, сундук.method_23854(), кнопка ? " (с «Иди за мной», догоню)" : "");
            return;
        }
        // сундук есть, но вещь брошена игроком, а «ходить за мной» выключено — пока пропускаем
        if (сундук != null) {
            некудаПро = e;
            некудаДо = сейчас + НЕКУДА_ПЕРЕРЫВ;
            return;
        }
        // Reached only when no chest was found, which includes the pause after неДошёл. An empty
        // returned stack means nothing could be dropped.
        class_1799 выкинул = BagKeeper.выкинуть(who);
        if (выкинул.method_7960()) {
            // нечего выкинуть и сундука нет — вещь остаётся лежать
            McFriend.LOGGER.info("Боря: инвентарь забит, {} не влезает, выкинуть нечего — лежит",
                    что);
            некудаПро = e;
            некудаДо = сейчас + НЕКУДА_ПЕРЕРЫВ;
            return;
        }
        McFriend.LOGGER.info("Боря: инвентарь забит, до сундука не дойти — выкинул {} ×{}, "
                + "беру {}", выкинул.method_7964().getString(), выкинул.method_7947(), что);
        // The item is pulled in only after something has left the bag.
        who.притянуть(e);
        var ты = ты(who);
        // The remark is limited to once per ВЫКИНУЛ_ПЕРЕРЫВ ticks and skipped while angry. The
        // timestamp moves only when ответить reports the line was said, so a refused line is tried
        // again next time.
        if (ты != null && сейчас - выкинулФразаВ >= ВЫКИНУЛ_ПЕРЕРЫВ && !who.злится()
                && who.ответить(Lines.ИНВ_ВЫКИНУЛ, ты)) {
            выкинулФразаВ = сейчас;
        }
    }

    /**
     * Если ходит следом, а сундука поблизости нет, — один раз говорит игроку, что инвентарь забит.
     * Проверяет не чаще раза в {@link #СМОТРЕТЬ_КАЖДЫЕ} тиков.
     */
    private void предупредить(BoryaEntity who, class_3218 мир, long сейчас) {
        // смотрелВ is updated only after the task check below, so being busy with a task other
        // than following does not use up the 40-tick interval.
        if (предупредил || !who.switched("ходить за мной")
                || сейчас - смотрелВ < СМОТРЕТЬ_КАЖДЫЕ || who.злится()) {
            return;
        }
        // занят другим делом, кроме следования, — не отвлекается
        Task дело = who.tasks().current();
        if (дело != null && !(дело instanceof Follow)) {
            return;
        }
        смотрелВ = сейчас;
        var ты = ты(who);
        // There is no warning without a player nearby, when мест is 0, or when a chest lies within
        // С_КНОПКОЙ. That chest lookup also honours the неДошёл pause.
        if (ты == null || BagKeeper.мест(who) == 0 || сундук(who, мир, С_КНОПКОЙ) != null) {
            return;
        }
        // предупредил, только если реплика прозвучала
        if (who.ответить(Lines.ИНВ_ЗАБИТ, ты)) {
            предупредил = true;
            McFriend.LOGGER.info("Боря: инвентарь забит, дом далеко — сказал тебе, что неплохо "
                    + "бы домой разгрузиться");
        }
    }

    // === Сохранение ===

    public class_2487 save() {
        // Only these three values are written; запрос, смотрелВ and the skip pair are not saved.
        class_2487 t = new class_2487();
        t.method_10556("Предупредил", предупредил);
        t.method_10544("ВыкинулФраза", выкинулФразаВ);
        t.method_10544("НеДошёлДо", неДошёлДо);
        return t;
    }

    public void load(class_2487 t) {
        предупредил = t.method_10577("Предупредил");
        // Missing keys fall back to Long.MIN_VALUE / 2, the same far-past value the fields start
        // with. Halving keeps the subtraction from the current tick from overflowing while still
        // exceeding every cooldown.
        выкинулФразаВ = t.method_10545("ВыкинулФраза") ? t.method_10537("ВыкинулФраза")
                : Long.MIN_VALUE / 2;
        неДошёлДо = t.method_10545("НеДошёлДо") ? t.method_10537("НеДошёлДо")
                : Long.MIN_VALUE / 2;
    }
}
