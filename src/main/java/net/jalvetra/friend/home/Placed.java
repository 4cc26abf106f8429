package net.jalvetra.friend.home;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2404;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_7225;

/**
 * Что тут поставлено руками, а не сгенерировано миром.
 * <p>
 * Хранит отмеченные клетки по чанкам, брёвна, выросшие из отмеченных саженцев,
 * и недавно поставленное с игровым временем.
 */
public final class Placed extends class_18 {

    private static final String ИМЯ = "mcfriend_placed";

    public static final class_18.class_8645<Placed> FACTORY =
            new class_18.class_8645<>(Placed::new, Placed::load, null);

    /** Больше клеток {@link #рядом} за раз не отдаёт. */
    private static final int ПРЕДЕЛ = 16_384;

    private final Long2ObjectOpenHashMap<LongOpenHashSet> куски = new Long2ObjectOpenHashMap<>();

    // Сколько установок идёт сейчас; пока больше нуля, новые блоки отмечаются как поставленные.
    private static int ставит;

    /** Начало установки: блоки, поставленные до её конца, отмечаются. */
    public static void ставитНачал() {
        ставит++;
    }

    public static void ставитКончил() {
        if (ставит > 0) ставит--;
    }

    /** Сбросить счётчик установок. */
    public static void сброс() {
        ставит = 0;
    }

    public static Placed of(class_3218 level) {
        return level.method_17983().method_17924(FACTORY, ИМЯ);
    }

    /** Блок на месте сменился — обновить отметки. */
    public static void сменился(class_3218 level, class_2338 pos, class_2680 было, class_2680 стало) {
        if (было.method_26204() == стало.method_26204()) return; // сменилось только состояние, не блок

        Placed отметки = of(level);
        boolean роняла = ставит > 0;

        // Во время установки всё, что не воздух и не жидкость, отмечаем как поставленное.
        if (роняла && !стало.method_26215() && !(стало.method_26204() instanceof class_2404)) {
            отметки.отметить(pos);
            отметки.запомнить(pos, level.method_8510());
            return;
        }

        // Бревно на месте отмеченного саженца, убранного в этот же тик, — дерево выросло из него.
        if (стало.method_26164(class_3481.field_15475)
                && отметки.саженецУбран == pos.method_10063()
                && отметки.саженецКогда == level.method_8510()
                && отметки.выросло.add(pos.method_10063())) {
            отметки.method_80();
        }
        // Выросшее бревно пропало — забыть его.
        if (!отметки.выросло.isEmpty() && !стало.method_26164(class_3481.field_15475)
                && отметки.выросло.remove(pos.method_10063())) {
            отметки.method_80();
        }

        if (!отметки.есть(pos)) return; // клетка не отмечена, снимать нечего
        // Отмеченный саженец исчез — запомнить где и когда, чтобы узнать выросшее бревно.
        if (было.method_26164(class_3481.field_15462) && стало.method_26215()) {
            отметки.саженецУбран = pos.method_10063();
            отметки.саженецКогда = level.method_8510();
        }
        if (было.method_26164(class_3481.field_15462) && стало.method_26164(class_3481.field_15475)
                && отметки.выросло.add(pos.method_10063())) {
            отметки.method_80();
        }

        // Отметку снимаем, если стал воздух или жидкость, либо у старого или нового блока нет формы столкновения.
        if (стало.method_26215() || стало.method_26204() instanceof class_2404
                || было.method_26220(level, pos).method_1110()
                || стало.method_26220(level, pos).method_1110()) {
            отметки.снять(pos);
        }
    }

    public boolean есть(class_2338 pos) {
        LongOpenHashSet клетки = куски.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        return клетки != null && клетки.contains(pos.method_10063());
    }

    // Брёвна, выросшие из отмеченных саженцев.
    private final LongOpenHashSet выросло = new LongOpenHashSet();

    // Где и когда убрали отмеченный саженец: бревно там же в тот же тик значит, что он вырос.
    private long саженецУбран = Long.MIN_VALUE;
    private long саженецКогда = -1;

    /** Выросло ли бревно здесь из отмеченного саженца. */
    public boolean выросло(class_2338 pos) {
        return выросло.contains(pos.method_10063());
    }

    // Недавно поставленное: позиции и игровое время, по порядку.
    private final LongArrayList свежиеГде = new LongArrayList();
    private final LongArrayList свежиеКогда = new LongArrayList();
    // Сколько тиков помнить поставленное.
    public static final long ПОМНИТ_СВЕЖЕЕ = 6_000;

    void запомнить(class_2338 pos, long когда) {
        свежиеГде.add(pos.method_10063());
        свежиеКогда.add(когда);
        // Старое выбрасываем по пути, иначе память росла бы без конца.
        int старых = 0;
        while (старых < свежиеКогда.size() && когда - свежиеКогда.getLong(старых) > ПОМНИТ_СВЕЖЕЕ) старых++;
        if (старых > 0) {
            свежиеГде.removeElements(0, старых);
            свежиеКогда.removeElements(0, старых);
        }
    }

    /** Что поставлено с момента {@code сЧего} в кубе вокруг центра. */
    public List<class_2338> свежие(class_2338 центр, int радиус, long сЧего) {
        List<class_2338> найдено = new ArrayList<>();
        for (int i = 0; i < свежиеГде.size(); i++) {
            if (свежиеКогда.getLong(i) < сЧего) continue;
            class_2338 p = class_2338.method_10092(свежиеГде.getLong(i));
            if (Math.abs(p.method_10263() - центр.method_10263()) <= радиус
                    && Math.abs(p.method_10264() - центр.method_10264()) <= радиус
                    && Math.abs(p.method_10260() - центр.method_10260()) <= радиус) {
                найдено.add(p);
            }
        }
        return найдено;
    }

    /** Есть ли в кубе вокруг центра хоть одна отмеченная клетка. */
    public boolean естьРядом(class_2338 центр, int радиус) {
        for (int dx = -радиус; dx <= радиус; dx++) {
            for (int dz = -радиус; dz <= радиус; dz++) {
                int x = центр.method_10263() + dx, z = центр.method_10260() + dz;
                LongOpenHashSet клетки = куски.get(class_1923.method_8331(x >> 4, z >> 4));
                if (клетки == null) continue;
                for (int dy = -радиус; dy <= радиус; dy++) {
                    if (клетки.contains(class_2338.method_10064(x, центр.method_10264() + dy, z))) return true;
                }
            }
        }
        return false;
    }

    public void отметить(class_2338 pos) {
        long кусок = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (куски.computeIfAbsent(кусок, k -> new LongOpenHashSet()).add(pos.method_10063())) method_80();
    }

    public void снять(class_2338 pos) {
        long кусок = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
        LongOpenHashSet клетки = куски.get(кусок);
        if (клетки == null || !клетки.remove(pos.method_10063())) return;
        if (клетки.isEmpty()) куски.remove(кусок);
        method_80();
    }

    /** Отмеченные клетки в кубе вокруг центра, не больше {@link #ПРЕДЕЛ}. */
    public long[] рядом(class_2338 центр, int радиус) {
        LongArrayList найдено = new LongArrayList();
        int кx0 = (центр.method_10263() - радиус) >> 4, кx1 = (центр.method_10263() + радиус) >> 4;
        int кz0 = (центр.method_10260() - радиус) >> 4, кz1 = (центр.method_10260() + радиус) >> 4;
        for (int кx = кx0; кx <= кx1; кx++) {
            for (int кz = кz0; кz <= кz1; кz++) {
                LongOpenHashSet клетки = куски.get(class_1923.method_8331(кx, кz));
                if (клетки == null) continue;
                for (long к : клетки) {
                    if (Math.abs(class_2338.method_10061(к) - центр.method_10263()) <= радиус
                            && Math.abs(class_2338.method_10071(к) - центр.method_10264()) <= радиус
                            && Math.abs(class_2338.method_10083(к) - центр.method_10260()) <= радиус) {
                        найдено.add(к);
                        if (найдено.size() >= ПРЕДЕЛ) return найдено.toLongArray();
                    }
                }
            }
        }
        return найдено.toLongArray();
    }

    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 список = new class_2499();
        for (LongOpenHashSet клетки : куски.values()) {
            список.add(new class_2501(клетки.toLongArray()));
        }
        tag.method_10566("cells", список);
        tag.method_10566("grown", new class_2501(выросло.toLongArray()));
        return tag;
    }

    public static Placed load(class_2487 tag, class_7225.class_7874 registries) {
        Placed отметки = new Placed();
        class_2499 список = tag.method_10554("cells", 12);
        for (int i = 0; i < список.size(); i++) {
            long[] клетки = ((class_2501) список.method_10534(i)).method_10615();
            for (long к : клетки) отметки.отметить(class_2338.method_10092(к));
        }
        for (long к : tag.method_10565("grown")) отметки.выросло.add(к);
        return отметки;
    }
}
