/*
 * Stages test scenes at fixed spots in a cave and a few distant places, and converts between world
 * coordinates and the tunnel's frame. Each scene takes a Проверка.Сцена, rebuilds or clears
 * blocks, places the player with встать, then chains потом and через callbacks that receive Borya
 * (б) and run later, after the given delays. Blocks that a scene places are only written, never
 * restored. The tunnel helpers measure from т(0,0,0) along ВГЛУБЬ and ВБОК. The classes share only
 * the static coordinates.
 */
package net.jalvetra.friend.debug;
import java.util.List;
import java.util.Optional;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1548;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2636;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2975;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6808;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/** Test scenes staged in the cave: fixed coordinates of the tunnel, the hall and nearby spots. */
public final class ПроверкаШахта {

    static final class_2338 ВХОД = new class_2338(4373, 58, -3113);
    static final class_2338 ТОННЕЛЬ_ОТ = new class_2338(4357, 55, -3115);
    /** The direction the tunnel runs in. */
    static final class_2350 ВГЛУБЬ = class_2350.field_11043;
    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    static final class_2338 ЗАЛ_БОРЯ = new class_2338(4358, 51, -3107);
    public static final class_2338 ЗАЛ_РУДА = new class_2338(4363, 52, -3108);
    public static final class_2338 ЗАЛ_ПРУД = new class_2338(4356, 51, -3111);
    static final class_2338 ПРУД_БОРЯ = new class_2338(4357, 51, -3109);
    public static final class_2338 ШИРОКО_БОРЯ = new class_2338(4349, 51, -3108);
    static final class_2338 ШИРОКО_ТЫ = new class_2338(4351, 51, -3108);
    static final class_2338 ЛИСТ_ТЫ = new class_2338(4361, 51, -3108);
    static final class_2338 ЛИСТ_БОРЯ = new class_2338(4349, 51, -3108);
    /**
     * ПЫШНАЯ and КАРСТ lie far from the hall, and in this class they are only reached through
     * пышная() and карст().
     */
    static final class_2338 ПЫШНАЯ = new class_2338(4778, -10, -3599);
    static final class_2338 КАРСТ = new class_2338(4311, 24, -3116);

    /** Sideways across the tunnel: ВГЛУБЬ turned clockwise. */
    private static final class_2350 ВБОК = ВГЛУБЬ.method_10170();

    /**
     * Clears two columns and sets с.ты's spawn at (4366, surface, -2888). Later it clears every
     * player's spawn point.
     */
    private static void послеСмерти(Проверка.Сцена с) {
        ПроверкаДвенадцатое.прибрать(с.мир, 4601,
                -2876);
        ПроверкаДвенадцатое.прибрать(с.мир, 4366,
                -2888);
        // Loads the chunk that holds column (4366, -2888): 4366 >> 4 = 272 and -2888 >> 4 = -181,
        // so the height query on the next line reads a loaded chunk.
        с.мир.method_8497(272, -181);
        int y = с.мир.method_8624(class_2902.class_2903.field_13203, 4366, -2888);
        с.ты.method_26284(class_1937.field_25179, new class_2338(4366, y, -2888), 90.0F, true, false);
        // Later every player's spawn point is reset again.
        с.поле(4604, -2876, 3).заТобой().через(6000, б -> {
            for (class_3222 игрок : с.мир.method_8503().method_3760().method_14571()) {
                игрок.method_26284(class_1937.field_25179, null, 0.0F, false, false);
            }
        });
    }

    /**
     * Builds a three-block column two blocks east of ЗАЛ_БОРЯ, at (4360, 51..53, -3107), then
     * removes it from the top down at ticks 200, 260 and 320.
     */
    private static void окноСломанный(Проверка.Сцена с) {
        зал(с, true);
        безМобов(с, ЗАЛ, 32.0);
        class_2338 низ = ЗАЛ_БОРЯ.method_10069(2, 0, 0);
        встать(с, ЗАЛ, -90.0F).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, -90.0F);
            б.method_5780("mcfriend.\u0431\u0435\u0437_\u0434\u0440\u0430\u043a\u0438");
            for (int h = 0; h < 3; h++) {
                // Flag 3 lets neighbours react to the new blocks, unlike the flag-2 writes
                // elsewhere in this class.
                с.мир.method_8652(низ.method_10086(h), class_2246.field_10431.method_9564(), 3);
            }
        }).через(200, б -> с.мир.method_22352(низ.method_10086(2), false))
                .через(260, б -> с.мир.method_22352(низ.method_10086(1), false))
                .через(320, б -> с.мир.method_22352(низ, false));
    }

    /** The first spot east along the row where the surface and the ocean-floor heightmaps agree. */
    private static class_2338 полеКармана(class_3218 мир) {
        // Samples 24 columns on z = -2876, every 16 blocks from x = 4668 to 4668 + 23*16 = 5036. A
        // column whose two heights differ is skipped, and so is one at or below the height from
        // method_8615. When none qualifies, the method returns null.
        for (int i = 0; i < 24; i++) {
            int x = 4668 + i * 16;
            int z = -2876;
            int дно = Where.рельеф(мир, x, z, class_2902.class_2903.field_13195);
            int верх = Where.рельеф(мир, x, z, class_2902.class_2903.field_13194);
            if (дно == верх && дно > мир.method_8615()) {
                return new class_2338(x, дно, z);
            }
        }
        return null;
    }

    /**
     * Builds a buried pocket глубина blocks under a dry field. With зал it is a 7x4x7 hall with a
     * sloping exit, otherwise a 3x2x3 cavity. Depending on дерево it plants trees or spawns three
     * mobs, then puts Borya and the player inside.
     */
    private static void карман(Проверка.Сцена с, int глубина,
            boolean дерево, boolean зал) {
        class_3218 мир = с.мир;
        class_2338 поле = полеКармана(мир);
        // With no field found, the scene only sends a message to с.ты and builds nothing.
        if (поле == null) {
            с.ты.method_7353(class_2561.method_43470("\u0421\u0446\u0435\u043d\u0430 \u043a\u0430\u0440\u043c\u0430\u043d\u0430: \u0441\u0443\u0445\u043e\u0433\u043e \u043f\u043e\u043b\u044f \u043a \u0432\u043e\u0441\u0442\u043e\u043a\u0443 \u043d\u0435 \u043d\u0430\u0448\u043b\u043e\u0441\u044c."),
                    false);
            return;
        }
        // Loads the area before the large block writes below.
        прогрузить(мир, поле);
        int x = поле.method_10263();
        int z = поле.method_10260();
        int g = поле.method_10264();
        // Rebuild the area: stone, then dirt, a grass layer on top and air above.
        for (int dx = -12; dx <= 32; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                for (int y = g - глубина - 14; y < g + 16; y++) {
                    class_2680 что = y < g - 3 ? class_2246.field_10340.method_9564()
                            : y < g - 1 ? class_2246.field_10566.method_9564()
                            : y == g - 1 ? class_2246.field_10219.method_9564() : class_2246.field_10124.method_9564();
                    мир.method_8652(new class_2338(x + dx, y, z + dz), что, 2);
                }
            }
        }
        class_2338 низ = new class_2338(x, g - глубина, z);
        if (зал) {
            // Hollows x and z -3..3 and y 0..3 around низ. The block four above the centre sits in
            // the hall's ceiling.
            for (class_2338 к : class_2338.method_10097(низ.method_10069(-3, 0, -3), низ.method_10069(3, 3, 3))) {
                мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
            }
            мир.method_8652(низ.method_10069(0, 4, 0), class_2246.field_10171.method_9564(), 2);
            // A sloping passage leading away from the hall.
            for (int i = 0; i < 24; i++) {
                for (int dz = 0; dz <= 1; dz++) {
                    for (int dy = 0; dy < 3; dy++) {
                        // The passage starts at x + 4. Its floor drops one block every two steps
                        // because i / 2 is integer division, so at i = 23 it is 11 blocks below
                        // низ. It is two wide (z and z + 1) and three high.
                        мир.method_8652(new class_2338(x + 4 + i, низ.method_10264() - i / 2 + dy, z + dz),
                                class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
        } else {
            for (class_2338 к : class_2338.method_10097(низ.method_10069(-1, 0, -1), низ.method_10069(1, 1, 1))) {
                мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
            }
        }
        // Removes class_1429 and class_1542 entities within 36, 48 and 16 blocks of the field, so
        // things left from an earlier run don't linger.
        for (class_1297 е : мир.method_8390(class_1297.class,
                new class_238(поле).method_1009(36.0, 48.0, 16.0),
                кто -> кто instanceof class_1429 || кто instanceof class_1542)) {
            е.method_31472();
        }
        if (дерево) {
            дубы(мир, поле);
        } else {
            for (int[] к : new int[][]{{6, 0}, {-5, 4}, {2, -7}}) {
                // The mobs stand on the rebuilt grass at height g, not down in the pocket.
                живой(с, class_1299.field_6085, new class_2338(x + к[0], g, z + к[1]));
            }
        }
        // 20 blocks is the depth at which the scene goes through заТобой() and Borya's сытость is
        // set to 4.0.
        boolean глубоко = глубина >= 20;
        // The player stands at низ + от and Borya at низ - от. In the hall they are 4 blocks
        // apart, in the cavity 2, and both spots are always inside the carved space.
        int от = зал ? 2 : 1;
        Проверка.Сцена место = встать(с,
                низ.method_10069(от, 0, 0), 90.0F);
        (глубоко ? место.заТобой() : место).потом(б -> {
            боря(б, низ.method_10069(-от, 0, 0), -90.0F);
            // Empties every slot of б.bag() before filling slots 0, 1 and, with trees, 2, so items
            // from earlier runs don't stay.
            for (int слот = 0; слот < б.bag().method_5439(); слот++) {
                б.bag().method_5447(слот, class_1799.field_8037);
            }
            б.bag().method_5447(0, new class_1799(class_1802.field_8387));
            б.bag().method_5447(1, new class_1799(class_1802.field_8831, 16));
            if (дерево) {
                б.bag().method_5447(2, new class_1799(class_1802.field_8475));
            }
            if (глубоко) {
                ПроверкаГолод.сытость(б, 4.0);
            }
        });
    }

    /** Tries the fixed spots around the field and stops after three trees grow. */
    static void дубы(class_3218 мир, class_2338 поле) {
        // When the registry has no entry under this key, no trees are placed and nothing is
        // reported.
        Optional<class_6880.class_6883<class_2975<?, ?>>> дуб = мир.method_30349()
                .method_30530(class_7924.field_41239).method_40264(class_6808.field_35905);
        if (дуб.isEmpty()) {
            return;
        }
        int посажено = 0;
        for (int[] к : new int[][]{{6, 2}, {-5, 5}, {3, -7}, {-6, -5}, {8, -3}, {-8, 1}}) {
            class_2338 где = new class_2338(поле.method_10263() + к[0], поле.method_10264(),
                    поле.method_10260() + к[1]);
            // Thanks to short-circuit &&, посажено only grows when generation succeeds. The loop
            // stops at the third success. If fewer than three of the six offsets work, it ends
            // with fewer trees.
            if (дуб.get().comp_349()
                    .method_12862(мир, мир.method_14178().method_12129(), мир.method_8409(), где)
                    && ++посажено >= 3) {
                return;
            }
        }
    }

    /** Drops four stacks in a circle of radius 3 around Borya. */
    private static void лутВокруг(BoryaEntity б) {
        // Only runs in a class_3218 world. Otherwise nothing drops.
        if (б.method_37908() instanceof class_3218 мир) {
            class_1799[] вещи = {new class_1799(class_1802.field_8176, 3), new class_1799(class_1802.field_8620, 2),
                    new class_1799(class_1802.field_8511), new class_1799(class_1802.field_8606, 2)};
            for (int i = 0; i < вещи.length; i++) {
                // The angles are 0, π/2, π and 3π/2. For example, i = 1 gives cos ≈ 0 and sin = 1,
                // so the second stack lands 3 blocks toward +z.
                double угол = i * 3.141592653589793 / 2.0;
                double x = б.method_23317() + 3.0 * Math.cos(угол);
                double z = б.method_23321() + 3.0 * Math.sin(угол);
                int y = мир.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z));
                // Spawned half a block above the surface at that column, with a small upward speed
                // of 0.1.
                class_1542 вещь = new class_1542(мир, x, y + 0.5, z, вещи[i], 0.0, 0.1, 0.0);
                вещь.method_6982(12000);
                мир.method_8649(вещь);
            }
            return;
        }
    }

    /**
     * Encloses a straight corridor from ход(0) to ход(34) in stone, then carves it out. Borya
     * starts near one end and the two mobs near the far end, 22 and 26 blocks from him.
     */
    private static void врагДалеко(Проверка.Сцена с) {
        прогрузить(с.мир, ход(0));
        прогрузить(с.мир, ход(34));
        class_2680 камень = class_2246.field_10340.method_9564();
        // The stone box is one step longer at each end, one block lower, two higher and one wider
        // on each side than the carved air, so the corridor is sealed.
        for (class_2338 к : class_2338.method_10097(ход(-1).method_10069(0, -1, -2),
                ход(35).method_10069(0, 4, 2))) {
            с.мир.method_8652(к, камень, 2);
        }
        for (class_2338 к : class_2338.method_10097(ход(0).method_10069(0, 0, -1), ход(34).method_10069(0, 2, 1))) {
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        // Clears mobs within 34 blocks of the middle, ход(17), which covers the whole corridor.
        безМобов(с, ход(17), 34.0);
        встать(с, ход(2), -90.0F).потом(б -> {
            боря(б, ход(4), -90.0F);
            б.method_5780("mcfriend.\u0431\u0435\u0437_\u0434\u0440\u0430\u043a\u0438");
            безУма(с, class_1299.field_6137, ход(26));
            безУма(с, class_1299.field_6051, ход(30));
        });
    }

    private static void рудаНаХоду(Проверка.Сцена с) {
        зал(с, true);
        встать(с, ШИРОКО_ТЫ, -90.0F).заТобой()
                .потом(б -> боря(б, ШИРОКО_БОРЯ, -90.0F))
                .через(40, б -> с.мир.method_8652(ЗАЛ_РУДА, class_2246.field_10212.method_9564(), 2));
    }

    private static void тоннельПросьба(Проверка.Сцена с) {
        // Opens the skill before the tunnel is built, so it is in place when Borya arrives at step
        // -4.
        OpenSkills.открыть("fight", "\u043c1");
        тоннель(с).потом(б -> вТоннель(б, -4));
    }

    private static void криперНаБегу(Проверка.Сцена с) {
        зал(с, true);
        встать(с, ЛИСТ_ТЫ, 90.0F).потом(б -> боря(б, ЛИСТ_БОРЯ, -90.0F))
                .через(60, б -> {
            // Spawning is skipped when creation returns null.
            class_1548 крипер = class_1299.field_6046.method_5883(с.мир);
            if (крипер == null) {
                return;
            }
            // Spawns four blocks toward +z from ЛИСТ_БОРЯ, at block centre (4349.5, 51, -3103.5)
            // facing yaw 180, and aims it at б.
            крипер.method_5808(ЛИСТ_БОРЯ.method_10263() + 0.5, ЛИСТ_БОРЯ.method_10264(),
                    ЛИСТ_БОРЯ.method_10260() + 4 + 0.5, 180.0F, 0.0F);
            крипер.method_5971();
            с.мир.method_8649(крипер);
            крипер.method_5980(б);
        });
    }

    public static final class_2338 ГИБЕЛЬ_ТЫ = new class_2338(4318, -10, -3014);
    public static final class_2338 ГИБЕЛЬ_БОРЯ = new class_2338(4299, -4, -3029);
    static final List<class_2338> ГИБЕЛЬ_КРИПЕРЫ = List.of(new class_2338(4305, -7, -3035),
            new class_2338(4301, -8, -3033));

    /**
     * If гдеВстать finds no spot, Borya falls back to the raw ГИБЕЛЬ_БОРЯ, but a creeper without a
     * spot is simply not spawned. The player faces yaw 135 and Borya -45, exactly opposite.
     */
    private static void криперКакУТебя(Проверка.Сцена с) {
        прогрузить(с.мир, ГИБЕЛЬ_БОРЯ);
        безМобов(с, ГИБЕЛЬ_БОРЯ, 40.0);
        class_2338 боряТут = гдеВстать(с.мир, ГИБЕЛЬ_БОРЯ);
        встать(с, ГИБЕЛЬ_ТЫ, 135.0F).заТобой()
                .потом(б -> боря(б, боряТут != null ? боряТут : ГИБЕЛЬ_БОРЯ, -45.0F))
                .через(20, б -> {
            for (class_2338 где : ГИБЕЛЬ_КРИПЕРЫ) {
                class_2338 тут = гдеВстать(с.мир, где);
                class_1548 крипер = class_1299.field_6046.method_5883(с.мир);
                if (тут != null && крипер != null) {
                    крипер.method_5808(тут.method_10263() + 0.5, тут.method_10264(),
                            тут.method_10260() + 0.5, 0.0F, 0.0F);
                    крипер.method_5971();
                    с.мир.method_8649(крипер);
                    крипер.method_5980(б);
                }
            }
        });
    }

    private static void тоннельУОгня(Проверка.Сцена с) {
        // Unlike тоннельПросьба, this does not chain on тоннель's result. Borya is placed through
        // с.заТобой() after the player is moved to step -15.
        тоннель(с);
        ход(с, -8, 1);
        // Two blocks are stacked at step -8, offset 1 across, after ход(с, -8, 1) prepares that
        // spot.
        с.мир.method_8652(т(-8, -1, 1), class_2246.field_22090.method_9564(), 2);
        с.мир.method_8652(т(-8, 0, 1), class_2246.field_22089.method_9564(), 2);
        тыВТоннель(с, -15, 0);
        с.заТобой().потом(б -> вТоннель(б, -1));
    }

    private static void безСознанияВВоде(Проверка.Сцена с) {
        зал(с, true);
        встать(с, ЗАЛ, 180.0F).потом(б -> {
            боря(б, ЗАЛ_ПРУД, 0.0F);
            // 1000 damage from this source is applied as soon as Borya is placed. The water comes
            // 60 ticks later.
            б.method_5643(с.мир.method_48963().method_48830(), 1000.0F);
        }).через(60, б -> {
            for (class_2338 к : пруд()) {
                // method_8501 uses the default flags, so the water can update and flow.
                с.мир.method_8501(к.method_10074(), class_2246.field_10382.method_9564());
            }
        });
    }

    private static void мокрыйБезСознания(Проверка.Сцена с) {
        зал(с, true);
        for (class_2338 к : пруд()) {
            // Unlike безСознанияВВоде, the water is there before Borya arrives. He first stands
            // two blocks under ЗАЛ_ПРУД and is moved and hit after 40 ticks.
            с.мир.method_8501(к.method_10087(2), class_2246.field_10382.method_9564());
            с.мир.method_8501(к.method_10074(), class_2246.field_10382.method_9564());
        }
        встать(с, ЗАЛ, 180.0F).потом(б -> боря(б, ЗАЛ_ПРУД.method_10087(2), 0.0F))
                .через(40, б -> {
            боря(б, ПРУД_БОРЯ, 0.0F);
            б.method_5643(с.мир.method_48963().method_48830(), 1000.0F);
        });
    }

    public static final class_2338 КОМНАТКА = new class_2338(4356, 51, -3120);

    /** A small stone room with a spawner inside, walled off from the hall. */
    private static void спавнерЗаСтеной(Проверка.Сцена с) {
        зал(с, true);
        class_2680 камень = class_2246.field_10340.method_9564();
        // The stone shell spans x -3..3, y -1..3 and z -3..4 around КОМНАТКА. The air inside is
        // 3x2x3, and the block placed at its centre replaces the air there.
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-3, -1, -3),
                КОМНАТКА.method_10069(3, 3, 4))) {
            с.мир.method_8652(к, камень, 2);
        }
        for (class_2338 к : class_2338.method_10097(КОМНАТКА.method_10069(-1, 0, -1),
                КОМНАТКА.method_10069(1, 1, 1))) {
            с.мир.method_8652(к, class_2246.field_10124.method_9564(), 2);
        }
        с.мир.method_8652(КОМНАТКА, class_2246.field_10260.method_9564(), 2);
        // The mob type is only set when the block entity has the expected class. Otherwise the
        // block stays as placed.
        if (с.мир.method_8321(КОМНАТКА) instanceof class_2636 спавнер) {
            спавнер.method_46408(class_1299.field_6051, с.мир.method_8409());
        }
        встать(с, ЗАЛ, 0.0F).потом(б -> {
            боря(б, ЗАЛ_БОРЯ, 180.0F);
            // The extra mob spawns inside the closed room at КОМНАТКА + (-1, 0, 1), cut off from
            // Borya by the wall.
            безУма(с, class_1299.field_6051, КОМНАТКА.method_10069(-1, 0, 1));
        });
    }

    public static class_2338 клетка(int dx, int dy, int dz) {
        return т(dx, dy, dz);
    }

    /** A point in the tunnel's frame: dx along the tunnel, dz across it. */
    public static class_243 точка(double dx, double dz) {
        // For example, with ВГЛУБЬ offsets x = 0, z = -1 and ВБОК x = 1, z = 0, точка(3, 2) is the
        // origin plus (2, 0, -3).
        class_243 о = class_243.method_24955(т(0, 0, 0));
        return о.method_1031(ВГЛУБЬ.method_10148() * dx + ВБОК.method_10148() * dz, 0.0,
                ВГЛУБЬ.method_10165() * dx + ВБОК.method_10165() * dz);
    }

    /** How far the entity is along the tunnel from its origin. */
    public static double вдоль(class_1297 кто) {
        // Dot product with ВГЛУБЬ's unit offset, the inverse of точка: вдоль at точка(dx, dz)
        // gives dx.
        class_243 д = кто.method_19538().method_1020(class_243.method_24955(т(0, 0, 0)));
        return д.field_1352 * ВГЛУБЬ.method_10148() + д.field_1350 * ВГЛУБЬ.method_10165();
    }

    /** How far the entity is across the tunnel from its origin. */
    public static double поперёк(class_1297 кто) {
        class_243 д = кто.method_19538().method_1020(class_243.method_24955(т(0, 0, 0)));
        // Same projection onto ВБОК. At точка(dx, dz) it gives dz.
        return д.field_1352 * ВБОК.method_10148() + д.field_1350 * ВБОК.method_10165();
    }

    public static float лицом(boolean вглубь) {
        // The yaw of ВГЛУБЬ, or of its opposite when вглубь is false.
        return (вглубь ? ВГЛУБЬ : ВГЛУБЬ.method_10153()).method_10144();
    }

    public static float лицомВбок() {
        return ВБОК.method_10144();
    }

    /**
     * These accessors expose the package-level constants to callers in other packages.
     */
    public static class_2338 вход() {
        return ВХОД;
    }

    public static class_2338 уТоннеля() {
        return ТОННЕЛЬ_ОТ;
    }

    public static class_2338 зал() {
        return ЗАЛ;
    }

    public static class_2338 пышная() {
        return ПЫШНАЯ;
    }

    public static class_2338 карст() {
        return КАРСТ;
    }
}
