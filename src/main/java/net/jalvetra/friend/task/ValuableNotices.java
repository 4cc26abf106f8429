/*
 * Decides whether Borya comments aloud on a valuable item a player threw to him, and when he may
 * speak. подобрал filters each pickup and appends it to a first-in, first-out queue. The speaking
 * side then calls первый to get the oldest entry that is still valid, and finishes it with сказал
 * or забыть. lastSaidAt maps each label to the tick it was last said; it drives the per-label
 * cooldown that all three methods check, and безПерерыва wipes both it and the queue.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;

/** Реплики Бори о ценных вещах, подобранных от игрока: подобранное ждёт в очереди своего момента,
 а каждая метка после реплики уходит на перерыв в {@link #ПЕРЕРЫВ} тиков. */
public final class ValuableNotices {
    public static final long ПЕРЕРЫВ = 1200L;
    /** сколько тиков подобранное ждёт своей реплики — дальше молча списывается. */
    static final long ЖДАТЬ_СВОБОДЫ = 600L;

    /** метка ценного предмета, она же в реплике; {@code null} — предмет не ценный. */
    public static String метка(class_1799 s) {
        // An empty stack has no label, and any item not matched below falls through to null, which
        // callers treat as not valuable.
        if (s.method_7960()) return null;
        if (s.method_31574(class_1802.field_8367)) return "зачарованное яблоко";
        if (s.method_31574(class_1802.field_8463)) return "золотое яблоко";
        if (s.method_31574(class_1802.field_8477)) return "алмаз";
        if (s.method_31574(class_1802.field_8687)) return "изумруд";
        if (s.method_31574(class_1802.field_22020)) return "незерит";
        if (s.method_31574(class_1802.field_8288)) return "тотем";
        if (s.method_31574(class_1802.field_8833)) return "элитры";
        return null;
    }

    /** одно подобранное ценное, ждущее реплики: сама вещь, её метка, от кого и когда подобрано. */
    record PendingValuable(class_1799 вещь, String метка, class_1657 от, long когда) {}

    /** подобранное ценное в порядке подбора. */
    private final Deque<PendingValuable> waiting = new ArrayDeque<>();

    /** подбор ценного, брошенного игроком; без отправителя ({@code from == null}) — молчит. */
    public void подобрал(BoryaEntity who, Drops.Taken taken) {
        String label = метка(taken.what());
        // A missing label or a missing sender ends the call here, before anything is logged or
        // queued.
        if (label == null || taken.from() == null) return;
        // Covers both golden and enchanted apples, the two items that метка labels as apples.
        boolean apple = taken.what().method_31574(class_1802.field_8463) || taken.what().method_31574(class_1802.field_8367);
        // яблоко, пока Боря ждёт ответа про голод или сам его просит, — не повод для реплики
        if (apple && (who.голод().ждётОтвета() || who.tasks().current() instanceof HungerTask п && п.просит())) return;
        long now = who.method_37908().method_8510();
        // в беде или когда положено молчать — ни реплики, ни очереди
        if (Flowers.беда(who) || Инструменты.молча(who)) {
            McFriend.LOGGER.info("Боря: ценное {} от тебя — молча, беда", label);
            return;
        }
        // The cooldown is kept per label, not per player. Example: if "алмаз" was said at tick
        // 5000, a diamond at 6100 (gap 1100 < 1200) gets only the eye gesture, while one at 6200
        // is queued.
        if (inCooldown(label, now)) {
            // метка на перерыве: вместо слов — выходка глазами
            who.eyes().выходка(9, 1.5F);
            McFriend.LOGGER.info("Боря: ценное {} от тебя — перерыв, молча и с улыбкой", label);
            return;
        }
        // The entry keeps its pickup tick so that первый can expire it after ЖДАТЬ_СВОБОДЫ.
        waiting.add(new PendingValuable(taken.what().method_46651(1), label, taken.from(), now));
        McFriend.LOGGER.info("Боря: ценное {} от тебя — поднял, скажу", label);
    }

    /** самое старое несказанное ценное, про которое ещё можно сказать. Просроченное, попавшее на перерыв
     или от ушедшего игрока выбрасывается из очереди. */
    PendingValuable первый(BoryaEntity who) {
        long now = who.method_37908().method_8510();
        // Only the head is checked and dropped. The first valid entry is returned without being
        // removed, so entries behind it are not pruned yet, and the caller must end it with сказал
        // or забыть or it stays at the head.
        while (!waiting.isEmpty()) {
            PendingValuable п = waiting.peek();
            // Expiry uses a strict greater-than: an entry picked at tick 1000 is still returned at
            // 1600 and dropped at 1601. The cooldown is checked again because its label may have
            // been said after this entry was queued.
            if (now - п.когда() > ЖДАТЬ_СВОБОДЫ || inCooldown(п.метка(), now)
                    || п.от() == null || !п.от().method_5805()) {
                waiting.poll();
                McFriend.LOGGER.info("Боря: ценное {} — так и не сказал, молча", п.метка());
                continue;
            }
            return п;
        }
        return null;
    }

    /** сказано вслух: убрать из очереди и поставить метку на перерыв с этого момента. */
    void сказал(PendingValuable п, long now) {
        // Removal goes by record equality, so the caller should pass the entry returned by первый.
        waiting.remove(п);
        lastSaidAt.put(п.метка(), now);
    }

    /** убрать из очереди без реплики; перерыв на метку не ставится. */
    void забыть(PendingValuable п) {
        waiting.remove(п);
    }

    /** какой набор реплик взять: для золотого яблока — свой, для остального — общий. */
    static class_2960 вид(PendingValuable п) {
        return "золотое яблоко".equals(п.метка()) ? Lines.ЕДА_ЗОЛОТО : Lines.ЦЕННОЕ;
    }

    /** метки для реплики: у золотого яблока — никаких, у остального — своя. */
    static Set<String> метки(PendingValuable п) {
        return "золотое яблоко".equals(п.метка()) ? Set.of() : Set.of(п.метка());
    }

    static final String ЗОЛОТОЕ = "золотое яблоко";

    private final Map<String, Long> lastSaidAt = new HashMap<>();

    /**
     * No entry means the label was never said, or was cleared by безПерерыва.
     */
    private boolean inCooldown(String label, long now) {
        Long said = lastSaidAt.get(label);
        return said != null && now - said < ПЕРЕРЫВ;
    }

    public void безПерерыва() {
        lastSaidAt.clear();
        waiting.clear();
    }
}
