/*
 * Keeps an ordered list of recent build positions, oldest first, capped at ПОМНИТ, and writes it
 * to or reads it from a tag as a long array under "Постройка". положил moves a position to the
 * newest end, so each position appears at most once. забыть drops one entry, and стоит checks the
 * world at a position without using the list.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;

/**
 * Недавно поставленные блоки постройки; помнит не больше ПОМНИТ, старые выпадают.
 */
public final class RecentBlocks {
    static final int ПОМНИТ = 512;

    private final List<class_2338> блоки = new ArrayList<>();

    /** Метка + учёт; старые выпадают. */
    public void положил(class_2338 где) {
        // Removing first keeps duplicates out: placing at the same spot again only refreshes its
        // age instead of taking a second slot.
        блоки.remove(где);
        блоки.add(где.method_10062());
        while (блоки.size() > ПОМНИТ) блоки.remove(0);
    }

    /** Текущие отметки, только для чтения. */
    public List<class_2338> блоки() {
        return Collections.unmodifiableList(блоки);
    }

    void забыть(class_2338 где) { блоки.remove(где); }

    /** Стоит ли в этом месте один из двух блоков постройки. */
    static boolean стоит(class_1937 мир, class_2338 где) {
        class_2680 s = мир.method_8320(где);
        return s.method_27852(class_2246.field_10445)
                || s.method_27852(class_2246.field_10566);
    }

    // --- сохранение ---

    public void save(class_2487 tag) {
        long[] всё = new long[блоки.size()];
        for (int i = 0; i < всё.length; i++) всё[i] = блоки.get(i).method_10063();
        tag.method_10564("Постройка", всё);
    }

    public void load(class_2487 tag) {
        // load replaces the whole list, so any earlier положил calls are discarded; the array
        // order is kept, oldest first.
        блоки.clear();
        for (long где : tag.method_10565("Постройка"))
            блоки.add(class_2338.method_10092(где));
    }
}
