/*
 * Builds, and later takes down, a column of blocks under a BoryaEntity so that it stands above an
 * enemy or just higher. A factory (под or вверх) checks the site and returns null when no column
 * can be built. After that, строить is called each tick until готов, and разобрать is called each
 * tick until it returns true. Each block goes in by a jump: строить starts the jump and records
 * the cell, and прыжок places the block once the feet clear that cell or a timeout passes. Only
 * positions recorded in блоки are ever dug back out.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/** Столб из блоков под ногами, чтобы забраться выше зомби или просто наверх.
 *  Строится прыжками: в прыжке под ноги ставится блок. Разбирается только то,
 *  что было поставлено этим столбом. */
final class Pillar {

    /** На сколько блоков подняться выше врага; столб не ниже этого. */
    static final int НАД_ЗОМБИ = 3;
    /** Столб выше этого не строим. */
    static final int НЕ_ВЫШЕ = 5;
    /** Сколько тиков ждать после прыжка, прежде чем подставить блок. */
    static final int ПОДСТАВИТЬ = 12;
    /** Пауза в тиках между блоками. */
    static final int ПАУЗА = 4;
    /** Сколько тиков не на земле, после которых всё равно прыгаем. */
    static final int НЕ_НА_ЗЕМЛЕ = 20;
    /** Радиус, в котором ещё считается, что стоим на столбе. */
    static final double НА_СТОЛБЕ = 0.8;

    /** Основание столба. */
    final class_2338 низ;
    /** Сколько блоков нужно поставить. */
    final int высота;
    /** Что поставлено этим столбом. Копать будем только это. */
    final List<class_2338> блоки = new ArrayList<>();
    boolean сказал;

    /** Клетка, над которой сейчас прыжок, а блок ещё не поставлен. */
    private class_2338 прыгнулС;
    /**
     * World time of the last jump; прыжок stops waiting ПОДСТАВИТЬ ticks after it.
     */
    private long прыгнулВ;
    /**
     * World time before which строить only holds position; it is set ПАУЗА ticks after each placed
     * block.
     */
    private long паузаДо;
    /**
     * Counts consecutive airborne ticks in строить and is reset once a jump may start.
     */
    private int неНаЗемле;

    private Pillar(class_2338 низ, int высота) {
        this.низ = низ.method_10062();
        this.высота = высота;
    }

    /** Столб, поднимающий выше врага. null — если построить нельзя. */
    static Pillar под(BoryaEntity who, class_3218 мир, class_1308 от) {
        if (who.method_5799() || who.method_5771()) return null;
        class_2338 низ = who.method_24515();
        // Lowers the base by up to three cells while the cell below has an empty collision shape,
        // so a start in mid-air is measured from near the ground.
        for (int i = 0; i < 3 && мир.method_8320(низ.method_10074())
                .method_26220(мир, низ.method_10074()).method_1110(); i++) низ = низ.method_10074();
        double злой = Math.max(от.method_23318(), ступенька(мир, низ, от));
        // Example: an enemy at y 64 and a base at y 64 give ceil(2.99) = 3. An enemy on a slab top
        // at 64.5 gives ceil(3.49) = 4.
        int высота = Math.max(НАД_ЗОМБИ, class_3532.method_15384(злой + НАД_ЗОМБИ - низ.method_10264() - 0.01));
        // The column is refused if it would be too tall or if fewer blocks are available than it
        // needs.
        if (высота > НЕ_ВЫШЕ || Burrow.блоков(who) < высота) return null;
        class_2680 вНогах = мир.method_8320(низ);
        if (!вНогах.method_26215() && !вНогах.method_45474()) return null;
        int рост = class_3532.method_15386(who.method_17682());
        // Every cell from the first block up to head height on the finished column must be free.
        // With a 1.8-tall entity and высота 3, that is cells 1 to 5 above the base.
        for (int i = 1; i <= высота + рост; i++) {
            class_2338 над = низ.method_10086(i);
            if (!мир.method_8320(над).method_26220(мир, над).method_1110()) return null;
        }
        return new Pillar(низ, высота);
    }

    /** Столб заданной высоты прямо под ногами. null — если построить нельзя. */
    static Pillar вверх(BoryaEntity who, class_3218 мир, int высота) {
        if (who.method_5799() || who.method_5771()) return null;
        if (высота <= 0 || Burrow.блоков(who) < высота) return null;
        class_2338 низ = who.method_24515();
        class_2680 вНогах = мир.method_8320(низ);
        if (!вНогах.method_26215() && !вНогах.method_45474()) return null;
        int рост = class_3532.method_15386(who.method_17682());
        for (int i = 1; i <= высота + рост; i++) {
            class_2338 над = низ.method_10086(i);
            if (!мир.method_8320(над).method_26220(мир, над).method_1110()) return null;
        }
        return new Pillar(низ, высота);
    }

    /** Верхний край самой высокой соседней ступени, на которую враг может встать;
     *  минус бесконечность, если таких нет. */
    static double ступенька(class_3218 мир, class_2338 низ, class_1308 от) {
        // At least one cell of headroom is required, even for a very short enemy.
        int рост = Math.max(1, class_3532.method_15386(от.method_17682()));
        double верх = Double.NEGATIVE_INFINITY;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            class_2338 блок = низ.method_10069(dx, 0, dz);
            class_265 форма = мир.method_8320(блок).method_26220(мир, блок);
            // Empty cells give no footing, and shapes taller than one block, such as fences, are
            // skipped.
            if (форма.method_1110() || форма.method_1105(class_2350.class_2351.field_11052) > 1.0) continue;
            boolean встанет = true;
            for (int i = 1; i <= рост && встанет; i++)
                встанет = мир.method_8320(блок.method_10086(i)).method_26220(мир, блок.method_10086(i)).method_1110();
            // Example: a bottom slab at y 64 gives 64.5.
            if (встанет) верх = Math.max(верх, блок.method_10264() + форма.method_1105(class_2350.class_2351.field_11052));
        }
        return верх;
    }

    /**
     * The column is ready only when every planned block is placed and no jump is still waiting for
     * its block.
     */
    boolean готов() { return блоки.size() >= высота && прыгнулС == null; }

    /** Стоит ли на столбе или над ним. */
    boolean наСтолбе(BoryaEntity who) {
        double dx = who.method_23317() - (низ.method_10263() + 0.5);
        double dz = who.method_23321() - (низ.method_10260() + 0.5);
        double над = who.method_23318() - низ.method_10264();
        // The upper bound lets the entity be counted while it is mid-jump above the top block.
        return dx * dx + dz * dz <= НА_СТОЛБЕ * НА_СТОЛБЕ
                && над >= -0.1 && над <= блоки.size() + 1.5;
    }

    /** Держит на центре столба, гася горизонтальную скорость. */
    void держать(BoryaEntity who) {
        var v = who.method_18798();
        // Only vertical velocity is kept, so jumping and falling still work while the entity is
        // snapped to the centre of the base.
        who.method_18800(0, v.field_1351, 0);
        who.method_5808(низ.method_10263() + 0.5, who.method_23318(), низ.method_10260() + 0.5,
                who.method_36454(), who.method_36455());
    }

    /**
     * Called once per tick while building. It returns true to keep going and false when the column
     * has failed and should be abandoned.
     */
    boolean строить(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        if (прыгнулС != null) return прыжок(who, мир, сейчас);
        держать(who);
        // Because of the post-increment, up to 20 airborne ticks are waited out; on the 21st the
        // jump goes ahead anyway.
        if (сейчас < паузаДо || (!who.method_24828() && неНаЗемле++ < НЕ_НА_ЗЕМЛЕ)) return true;
        неНаЗемле = 0;
        class_2338 ноги = who.method_24515();
        int рост = class_3532.method_15386(who.method_17682());
        // A solid cell within head height above the feet would block the jump.
        for (int i = 1; i <= рост; i++) {
            class_2338 над = ноги.method_10086(i);
            if (мир.method_8320(над).method_26220(мир, над).method_1110()) continue;
            McFriend.LOGGER.info("Боря: столб от зомби — над головой {}", мир.method_8320(над).method_26204());
            return false;
        }
        if (Burrow.блоков(who) == 0) {
            McFriend.LOGGER.info("Боря: столб от зомби — блоки кончились на {}", блоки.size());
            return false;
        }
        who.stop();
        who.method_5993().method_6233();
        // Stored as an immutable copy, so the block later goes into the cell jumped from even
        // after the entity moves.
        прыгнулС = ноги.method_10062();
        прыгнулВ = сейчас;
        return true;
    }

    private boolean прыжок(BoryaEntity who, class_3218 мир, long сейчас) {
        class_2338 клетка = прыгнулС;
        var v = who.method_18798();
        who.method_18800(0, v.field_1351, 0);
        who.method_5808(клетка.method_10263() + 0.5, who.method_23318(), клетка.method_10260() + 0.5,
                who.method_36454(), who.method_36455());
        // A full block fits under the feet once they are at least one block above the cell.
        boolean выше = who.method_23318() >= клетка.method_10264() + 1.0;
        // Waits up to ПОДСТАВИТЬ ticks. After that, the block is placed anyway and the entity is
        // lifted onto it.
        if (!выше && сейчас - прыгнулВ <= ПОДСТАВИТЬ) return true;
        // Cleared before placing, so a failed placement ends the attempt instead of retrying the
        // same jump every tick.
        прыгнулС = null;
        class_2680 вНогах = мир.method_8320(клетка);
        // Заменяемое (трава и т.п.) в клетке ломаем, чтобы поставить блок.
        if (!вНогах.method_26215() && вНогах.method_45474()) мир.method_8651(клетка, false, who);
        // Only a cell that is air after the break can take a block; in any other case the failure
        // is logged and the column fails.
        if (мир.method_8320(клетка).method_26215() && Burrow.поставить(who, мир, клетка)) {
            блоки.add(клетка.method_10062());
            McFriend.LOGGER.info("Боря: столб от зомби — блок {} из {} в {} ({})",
                    блоки.size(), высота, клетка.method_23854(), выше ? "в прыжке" : "подставил");
            // Не допрыгнул — ставим на поставленный блок.
            if (!выше) who.method_5808(клетка.method_10263() + 0.5, клетка.method_10264() + 1.0, клетка.method_10260() + 0.5,
                    who.method_36454(), who.method_36455());
            паузаДо = сейчас + ПАУЗА;
            return true;
        }
        McFriend.LOGGER.info("Боря: столб от зомби — не поставил в {} ({})",
                клетка.method_23854(), мир.method_8320(клетка).method_26204());
        return false;
    }

    /** Разбирает столб по блоку из-под ног. true — блоков не осталось. */
    boolean разобрать(BoryaEntity who, class_3218 мир) {
        // Entries that have already turned to air are dropped first, so the list holds only blocks
        // still standing.
        блоки.removeIf(б -> мир.method_8320(б).method_26215());
        if (блоки.isEmpty()) return true;
        // Waits until the entity has landed, because the block under its feet is the one that gets
        // dug.
        if (!who.method_24828()) return false;
        class_2338 под = who.method_24515().method_10074();
        int i = блоки.indexOf(под);
        // Standing off the column ends the teardown and leaves the remaining blocks in place.
        if (i < 0) {
            McFriend.LOGGER.info("Боря: столб от зомби — стою не на нём, {} блоков осталось", блоки.size());
            блоки.clear();
            return true;
        }
        держать(who);
        // An entry is removed only when digging reports success; otherwise the same block is tried
        // again next tick.
        if (Burrow.выкопать(who, мир, под, this)) блоки.remove(i);
        // Смотрим под ноги, чуть впереди центра блока по направлению головы.
        double поворот = Math.toRadians(who.method_5791());
        who.eyes().ноги(new class_243(
                под.method_10263() + 0.5 - Math.sin(поворот) * 0.35,
                под.method_10264() + 1.0,
                под.method_10260() + 0.5 + Math.cos(поворот) * 0.35), true);
        return блоки.isEmpty();
    }
}
