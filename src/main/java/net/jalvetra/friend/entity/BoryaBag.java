/*
 * Defines the screen handler for Borya's bag and the creative-mode attack that opens it. Slot
 * order fixes the indices. Bag slots 0–26 come first, then the hand at 27, four armour slots, and
 * the bag's other slots from `МешокБори`. The player's inventory follows, starting at `БОРИНЫХ`,
 * which shift-click transfer uses as the boundary. When a Borya is given, the slots read and write
 * his own inventories, with `HandInventory` adapting his main hand.
 */
package net.jalvetra.friend.entity;

import com.mojang.datafixers.util.Pair;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.okno.ОкноБори;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

/**
 * Окно мешка Бори: сверху мешок, рука, броня и остальные ячейки Бори, снизу инвентарь игрока.
 */
public final class BoryaBag extends class_1703 {
    /**
     * The factory is the two-argument constructor, so a window created this way has no Borya and
     * uses empty inventories in place of his.
     */
    public static final class_3917<BoryaBag> ТИП = class_2378.method_10230(
            class_7923.field_41187, McFriend.id("borya_bag"),
            new class_3917<>(BoryaBag::new, class_7701.field_40182));

    /** Ячеек мешка. */
    static final int МЕШОК = 27;

    /** Номера ячеек окна: рука и первая ячейка брони. */
    public static final int РУКА = 27;
    /**
     * Armour takes indices 28–31, which is why `ЯЧЕЙКИ` is 27 + 1 + 4.
     */
    public static final int БРОНЯ = 28;

    /** Ячеек мешка, руки и брони вместе. */
    public static final int ЯЧЕЙКИ = 32;

    /**
     * Удар по Боре присевшим игроком в творческом режиме открывает его мешок.
     */
    public static void register() {
        AttackEntityCallback.EVENT.register((игрок, мир, рука, кто, попал) -> {
            // For other targets, or players who fail `можно`, the callback returns `field_5811`
            // and the attack goes on normally.
            if (!(кто instanceof BoryaEntity боря) || !можно(игрок)) return class_1269.field_5811;

            // Окно открывает сервер; удар гасим на обеих сторонах.
            if (!мир.field_9236) открыть(игрок, боря);
            return class_1269.field_5812;
        });
    }

    /**
     * Только присевший игрок в творческом режиме и не наблюдатель.
     */
    public static boolean можно(class_1657 игрок) {
        // All three conditions are required; a sneaking player in survival does not pass.
        return игрок.method_5715() && игрок.method_31549().field_7477 && !игрок.method_7325();
    }

    /** Открывает игроку мешок Бори. */
    public static void открыть(class_1657 игрок, BoryaEntity боря) {
        игрок.method_17355(new class_747(
                (id, твой, кто) -> new BoryaBag(id, твой, боря),
                class_2561.method_43470("Мешок Бори")));
    }

    /**
     * Ячеек Бори в окне; за ними идёт инвентарь игрока.
     */
    public static final int БОРИНЫХ = 42 + ToolInventory.ЗАПАСНЫЕ.length;
    public static final int РУКА_X = -30, РУКА_Y = 18, БРОНЯ_Y = 48;
    public static final int РЯДОВ = 5;

    private final class_1263 мешок;
    /** null у окна, собранного без Бори. */
    private final BoryaEntity чей;

    /** Окно без Бори: вместо его ящиков — пустые заглушки. */
    public BoryaBag(int id, class_1661 твой) {
        // `чей` stays null here, so `method_7597` always allows use.
        this(id, твой, new ToolInventory(), new class_1277(1), new ОкноБори.Броня(null), null);
    }

    /**
     * Окно при Боре: ячейки смотрят прямо в его ящики.
     */
    public BoryaBag(int id, class_1661 твой, BoryaEntity боря) {
        this(id, твой, боря.bag(), new HandInventory(боря), new ОкноБори.Броня(боря), боря);
    }

    private BoryaBag(int id, class_1661 твой, class_1263 мешок, class_1263 рука, class_1263 броня, BoryaEntity боря) {
        super(ТИП, id);
        this.мешок = мешок;
        this.чей = боря;
        // Pairs with `мешок.method_5432` in `method_7595`, so the bag sees both the opening and
        // the closing.
        мешок.method_5435(твой.field_7546);

        // — Бориное, сверху —
        // 27 мешка по номерам
        for (int ряд = 0; ряд < 3; ряд++)
            for (int i = 0; i < 9; i++)
                method_7621(new class_1735(мешок, i + ряд * 9, 8 + i * 18, 18 + ряд * 18));

        // Рука и броня — слева; пустая броня показывает силуэт.
        method_7621(new class_1735(рука, 0, РУКА_X, РУКА_Y));
        // Added after the 27 bag slots and the hand, these four get indices 28–31, matching
        // `БРОНЯ`, and show `СИЛУЭТ_БРОНИ[i]` while empty.
        for (int i = 0; i < 4; i++) {
            method_7621(new OutlinedSlot(броня, i, РУКА_X, БРОНЯ_Y + i * 18, СИЛУЭТ_БРОНИ[i]));
        }
        // Остальные ячейки мешка — двумя строками под ним.
        for (int i = 0; i < ToolInventory.В_ОКНЕ.length; i++)
            method_7621(new OutlinedSlot(мешок, ToolInventory.В_ОКНЕ[i], 8 + i * 18, 72,
                    ToolInventory.контур(ToolInventory.В_ОКНЕ[i])));
        // Bag slots 35 and 36 take the first two places of the second row at y 90; `ЗАПАСНЫЕ`
        // continues from the third column.
        method_7621(new OutlinedSlot(мешок, 35, 8, 90,
                ToolInventory.контур(35)));
        method_7621(new OutlinedSlot(мешок, 36, 26, 90,
                ToolInventory.контур(36)));
        for (int i = 0; i < ToolInventory.ЗАПАСНЫЕ.length; i++)
            method_7621(new OutlinedSlot(мешок, ToolInventory.ЗАПАСНЫЕ[i], 8 + (2 + i) * 18, 90,
                    ToolInventory.контур(ToolInventory.ЗАПАСНЫЕ[i])));
        // — инвентарь игрока, под ним —
        int вниз = 18;
        // Player slots 9–35 come first and sit 18 pixels lower, by `вниз`; the hotbar slots 0–8
        // are added last and so get the highest window indices.
        for (int ряд = 0; ряд < 3; ряд++)
            for (int i = 0; i < 9; i++)
                method_7621(new class_1735(твой, i + ряд * 9 + 9, 8 + i * 18, 103 + вниз + ряд * 18));
        for (int i = 0; i < 9; i++)
            method_7621(new class_1735(твой, i, 8 + i * 18, 161 + вниз));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // `method_7601` moves the clicked stack in one go. An empty return tells the caller that
        // nothing moved.
        class_1735 slot = field_7761.get(index);
        if (slot == null || !slot.method_7681()) return class_1799.field_8037;
        class_1799 s = slot.method_7677();
        class_1799 было = s.method_7972();
        // `true` fills the player range from the end, so the hotbar is tried first. Player items
        // go only into the 27 bag slots, never into the hand, the armour or the other bag slots.
        if (index < БОРИНЫХ) {   // из Бориных — в инвентарь игрока, с конца
            if (!method_7616(s, БОРИНЫХ, field_7761.size(), true)) return class_1799.field_8037;
        } else {                    // из инвентаря игрока — в мешок
            if (!method_7616(s, 0, МЕШОК, false)) return class_1799.field_8037;
        }
        // A drained source slot is cleared; otherwise it is marked changed. The copy taken before
        // the move is returned.
        if (s.method_7960()) slot.method_53512(class_1799.field_8037); else slot.method_7668();
        return было;
    }

    /**
     * Ячейка, которая спрашивает у ящика, что в неё можно положить, и рисует силуэт, пока пуста.
     */
    private static final class OutlinedSlot extends class_1735 {
        private final class_2960 контур;

        OutlinedSlot(class_1263 ящик, int место, int x, int y, class_2960 контур) {
            super(ящик, место, x, y);
            this.контур = контур;
        }

        @Override public boolean method_7680(class_1799 s) {
            // Asks the backing inventory, by this slot's index, whether the stack may go in, so
            // the bag and armour rules decide what fits.
            return field_7871.method_5437(method_34266(), s);
        }

        @Override public Pair<class_2960, class_2960> method_7679() {
            // A null silhouette means no background image.
            return контур == null ? null : Pair.of(class_1723.field_21668, контур);
        }
    }

    /**
     * Силуэты пустых ячеек брони.
     */
    private static final class_2960[] СИЛУЭТ_БРОНИ = {
            class_1723.field_21669, class_1723.field_21670, class_1723.field_21671, class_1723.field_21672
    };

    @Override
    public boolean method_7597(class_1657 player) {
        // Без Бори — всегда; иначе Боря жив, рядом, а игрок в творческом режиме.
        return чей == null || (чей.method_5805() && player.method_5858(чей) <= 64.0D && player.method_31549().field_7477);
    }

    /** Закрывая окно, сообщаем и мешку. */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        мешок.method_5432(player);
    }

    /**
     * Рука Бори как ящик из одной ячейки.
     */
    private static final class HandInventory implements class_1263 {
        private final BoryaEntity боря;

        HandInventory(BoryaEntity боря) { this.боря = боря; }

        @Override public int method_5439() { return 1; }
        /**
         * Always a single slot; every method ignores the index.
         */
        @Override public boolean method_5442() { return боря.method_6047().method_7960(); }
        @Override public class_1799 method_5438(int i) { return боря.method_6047(); }

        /**
         * Splits up to `сколько` off the held stack; holding 5 and asking for 2 leaves 3. If the
         * hand empties, it is reset to the empty constant.
         */
        @Override public class_1799 method_5434(int i, int сколько) {
            var вРуке = боря.method_6047();
            if (вРуке.method_7960() || сколько <= 0) return class_1799.field_8037;
            var взял = вРуке.method_7971(сколько);
            if (вРуке.method_7960()) боря.method_6122(class_1268.field_5808, class_1799.field_8037);
            return взял;
        }
        /**
         * Hands back the held stack itself and leaves the hand empty.
         */
        @Override public class_1799 method_5441(int i) {
            class_1799 вРуке = боря.method_6047();
            боря.method_6122(class_1268.field_5808, class_1799.field_8037);
            return вРуке;
        }
        @Override public void method_5447(int i, class_1799 s) {
            боря.method_6122(class_1268.field_5808, s);
            боря.method_5946(class_1304.field_6173, 2.0F);   // положенное в руку выпадет наверняка
        }
        /**
         * Nothing to mark: every write already goes straight into Borya's hand.
         */
        @Override public void method_5431() {}
        @Override public boolean method_5443(class_1657 player) { return true; }
        /**
         * Clearing empties only the main hand.
         */
        @Override public void method_5448() { боря.method_6122(class_1268.field_5808, class_1799.field_8037); }
    }
}
