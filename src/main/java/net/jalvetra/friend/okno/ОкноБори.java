/*
 * A read-only window over Borya's bag and her four armor slots. On the server it is built around a
 * live BoryaEntity, so its slots read the entity's bag and equipment directly. On the client it
 * gets an empty МешокБори and a Броня with no owner that keeps its own stacks. The constructor
 * adds the bag slots listed in МешокБори.В_ОКНЕ first and the armor slots after them. Clicks and
 * shift-moves are swallowed, and every slot refuses both insert and pickup.
 */
package net.jalvetra.friend.okno;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_3917;
import net.minecraft.class_5151;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/** Окно Бори — её мешок и броня, только для просмотра. */
public final class ОкноБори extends class_1703 {

    /**
     * Registered when the class is first initialized, which is why ОкноБориСервер.register touches
     * it. The factory takes only an id and a player inventory, so windows created through this
     * type are the client kind, with no Borya.
     */
    public static final class_3917<ОкноБори> ТИП =
            class_2378.method_10230(class_7923.field_41187, McFriend.id("borya_window"),
                    new class_3917<>(ОкноБори::new, class_7701.field_40182));

    public static final int БОРИНЫХ = 12;

    public static final int ПЕРВАЯ_БРОНЯ = 8;

    /** Порядок броне-слотов в контейнере: шлем, нагрудник, поножи, сапоги. */
    public static final class_1304[] БРОНЯ = {
            class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166};

    /** Боря этого окна; в клиентском окне — null. */
    private final BoryaEntity boryaOwner;

    /** Что из мира вокруг Бори уже послано этому окну. */
    public final МирВокругБори.Послано мир = new МирВокругБори.Послано();

    /** Клиентское окно: пустой мешок и броня без Бори. */
    public ОкноБори(int id, class_1661 playerInv) {
        // playerInv is ignored. The owner is null, so method_7597 always returns true for this
        // window.
        this(id, new ToolInventory(), new Броня(null), null);
    }

    /** Серверное окно — видит инвентарь Бори. */
    public ОкноБори(int id, class_1661 playerInv, BoryaEntity borya) {
        // Slots read the entity's own bag and armor, so changes on Borya show up in the window
        // without copying.
        this(id, borya.bag(), new Броня(borya), borya);
    }

    private ОкноБори(int id, class_1263 bag, class_1263 armor, BoryaEntity borya) {
        super(ТИП, id);
        boryaOwner = borya;
        // Window slot i shows bag slot В_ОКНЕ[i], so the bag may be shown partly or in another
        // order.
        for (int i = 0; i < ToolInventory.В_ОКНЕ.length; i++) {
            this.method_7621(new ReadOnly(bag, ToolInventory.В_ОКНЕ[i]));
        }
        // Armor comes after the bag slots, so the helmet's window index equals
        // МешокБори.В_ОКНЕ.length.
        for (int i = 0; i < БРОНЯ.length; i++) {
            this.method_7621(new ReadOnly(armor, i));
        }
    }

    /**
     * Null on the client; the server code checks this before sending anything built from Borya.
     */
    public BoryaEntity чей() {
        return boryaOwner;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Returning the empty stack means a shift-click moves nothing.
        return class_1799.field_8037;
    }

    @Override
    public void method_7593(int slot, int button, class_1713 action, class_1657 player) {
        // Клики по окну ничего не делают.
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Окно закрывается, когда Боря умерла или удалена.
        return boryaOwner == null
                || (boryaOwner.method_5805() && !boryaOwner.method_31481());
    }

    /** Слот-призрак: только смотрим, ничего не берём и не кладём. */
    private static final class ReadOnly extends class_1735 {
        ReadOnly(class_1263 inv, int slot) {
            // Slot positions are left at zero for every slot.
            super(inv, slot, 0, 0);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            // Nothing can be put into the slot.
            return false;
        }

        @Override
        public boolean method_7674(class_1657 player) {
            // Nothing can be taken out of the slot.
            return false;
        }
    }

    /** Броневые слоты Бори как контейнер: с Борей — читает и пишет её броню,
     *  без неё — хранит стопки у себя. */
    public static final class Броня implements class_1263 {
        private final BoryaEntity borya;
        /**
         * Used only when borya is null. Its size of 4 matches БРОНЯ.length, and slot i holds the
         * piece for БРОНЯ[i].
         */
        private final class_2371<class_1799> clientStacks = class_2371.method_10213(4, class_1799.field_8037);

        public Броня(BoryaEntity borya) {
            this.borya = borya;
        }

        @Override
        public int method_5439() {
            return БРОНЯ.length;
        }

        @Override
        public boolean method_5442() {
            for (int i = 0; i < БРОНЯ.length; i++) {
                // Empty only when all four slots are empty; the first filled slot ends the check.
                if (!method_5438(i).method_7960()) return false;
            }
            return true;
        }

        @Override
        public class_1799 method_5438(int slot) {
            // The slot index selects from БРОНЯ, so it must be 0..3; any other value throws.
            return borya == null
                    ? clientStacks.get(slot)
                    : borya.method_6118(БРОНЯ[slot]);
        }

        @Override
        public class_1799 method_5434(int slot, int amount) {
            class_1799 stack = method_5438(slot);
            // A non-positive amount or an empty slot returns empty and changes nothing.
            if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
            class_1799 taken = stack.method_7971(amount);
            // Example: boots with count 1 and amount 1; the split leaves the stack empty, so the
            // slot is reset to the empty stack.
            if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
            return taken;
        }

        @Override
        public class_1799 method_5441(int slot) {
            class_1799 stack = method_5438(slot);
            // Takes the whole stack and leaves the slot empty.
            method_5447(slot, class_1799.field_8037);
            return stack;
        }

        @Override
        public void method_5447(int slot, class_1799 stack) {
            // With an owner, this writes straight into Borya's equipment slot.
            if (borya == null) clientStacks.set(slot, stack);
            else borya.method_5673(БРОНЯ[slot], stack);
        }

        @Override
        public boolean method_5437(int slot, class_1799 stack) {
            // Только предмет, который надевается именно в этот слот.
            var eq = class_5151.method_48957(stack);
            // A stack that yields no equipment data is rejected by the null check.
            return eq != null && eq.method_7685() == БРОНЯ[slot];
        }

        @Override
        public int method_5444() {
            // Each armor slot holds at most one item.
            return 1;
        }

        @Override
        public void method_5431() {
        }

        @Override
        public boolean method_5443(class_1657 player) {
            // No player check: any player is allowed.
            return true;
        }

        @Override
        public void method_5448() {
            // With an owner, this strips all of Borya's armor, not just the window's view of it.
            for (int i = 0; i < БРОНЯ.length; i++) {
                method_5447(i, class_1799.field_8037);
            }
        }
    }
}
