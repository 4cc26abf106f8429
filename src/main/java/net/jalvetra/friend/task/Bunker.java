/*
 * Plans and builds a one-cell shelter around the entity. вокруг picks the floor cell, and расчёт
 * with учесть lists the wall and roof positions that still need a block. It refuses when a
 * position is solid and not replaceable, or when Burrow.блоков reports fewer blocks than needed.
 * After that строить runs every tick: it pins the entity to the cell centre and places at most one
 * block per pacing interval, walls nearest the enemy first and the roof last. Placed positions
 * collect in поставлено, and чтоЛомать uses them, with the enemy-first order in стороны, to choose
 * what to break on the way out.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Terrain;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3532;

/** Коробка-укрытие: ставит вокруг себя блоки, стоит между ними, умеет разобрать. */
final class Bunker {
    /** Обычный темп постановки; когда враг вплотную, ставит вдвое быстрее. */
    static final int СТАВИТЬ = 4;
    static final int СТАВИТЬ_ВПЛОТНУЮ = 2;
    /** Враг ближе этого — ставить быстрее. */
    static final double ВПЛОТНУЮ = 3.0;
    /** Сколько тиков ждать, пока освободится клетка. */
    static final int ЖДЁТ_КЛЕТКУ = 20;
    /** Сколько раз за постройку пытаться вытолкнуть врага из клетки. */
    static final int ОТТОЛКНУТЬ_РАЗ = 2;
    /** Кулдаун между попытками — не лупить каждый тик. */
    static final int ОТТОЛКНУТЬ_КАЖДЫЕ = 12;
    /** На каком расстоянии от центра клетки считать «на месте». */
    static final double НА_МЕСТЕ = 0.8;

    /**
     * Floor cell of the shelter. Every wall column, the roof and the "in place" test are measured
     * from its x, z and y.
     */
    final class_2338 низ;
    /**
     * Positions still waiting for a block. It shrinks as blocks are placed or appear by other
     * means, and when it is empty готов reports true.
     */
    private final List<class_2338> надо = new ArrayList<>();
    final List<class_2338> поставлено = new ArrayList<>();
    /**
     * Horizontal directions sorted by расчёт with the enemy-facing side first. чтоЛомать walks
     * them backwards so the exit opens away from the enemy.
     */
    private final List<class_2350> стороны = new ArrayList<>();
    /**
     * Highest wall level, derived from head height in расчёт. The roof sits one above it.
     */
    private int верх;
    /**
     * World tick before which строить places nothing.
     */
    private long ставитьВ;
    /**
     * Consecutive calls in which every needed cell was occupied. It is reset whenever a free
     * target is found.
     */
    private int ждал;
    /**
     * Ticks spent waiting in the air to place the roof. It is never reset, so the cap holds for
     * the whole build.
     */
    private int неНаЗемле;
    /**
     * Pushes made during this build, capped by ОТТОЛКНУТЬ_РАЗ.
     */
    int толкнул;
    private long толкнутьВ;

    private Bunker(class_2338 низ) {
        this.низ = низ.method_10062();
    }

    /** Посчитать укрытие вокруг него — null если некуда или нечем. */
    static Bunker вокруг(BoryaEntity who, class_3218 мир, class_1308 от) {
        // В воде и в лаве укрытие не строит.
        if (who.method_5799() || who.method_5771()) return null;
        class_2338 низ = who.method_24515();
        // Lowers the floor by up to three cells while the cell beneath is empty, so an entity
        // floating a little above ground still builds on the ground.
        for (int i = 0; i < 3 && пусто(мир, низ.method_10074()); i++) низ = низ.method_10074();
        // Still empty below after three steps means too high, so it gives up. A lowered floor is
        // accepted only if method_15769 holds for its fluid state.
        if (пусто(мир, низ.method_10074())
                || !(низ.equals(who.method_24515()) || мир.method_8316(низ).method_15769()))
            return null;
        Bunker коробка = new Bunker(низ);
        // Fails when a position is blocked. An empty плана (nothing to place) also gives null.
        if (!коробка.расчёт(who, мир, от) || коробка.надо.isEmpty()) return null;
        // Needs one block per position. For example, four sides with two wall levels plus the roof
        // make 9 positions and need 9 blocks.
        if (Burrow.блоков(who) < коробка.надо.size()) return null;
        return коробка;
    }

    private static boolean пусто(class_3218 мир, class_2338 где) {
        return мир.method_8320(где).method_26220(мир, где).method_1110();
    }

    private boolean расчёт(BoryaEntity who, class_3218 мир, class_1308 от) {
        надо.clear();
        стороны.clear();

        // Uses the real feet height when standing on the ground in its own cell. Otherwise it asks
        // Terrain.footHeight for the floor cell.
        double ноги = who.method_24828() && низ.equals(who.method_24515())
                ? who.method_23318() : Terrain.footHeight(мир, низ);
        // The 0.001 keeps a head that ends exactly on a block boundary from claiming the next
        // level. Feet at 64.0 with height 2.0 give 65.999, so верх is 65 and the roof goes at 66.
        верх = class_3532.method_15357(ноги + who.method_17682() - 0.001);

        // Стороны, обращённые к врагу, — первыми.
        стороны.addAll(class_2350.class_2353.field_11062.method_29716().toList());
        if (от != null) {
            double dx = от.method_23317() - (низ.method_10263() + 0.5);
            double dz = от.method_23321() - (низ.method_10260() + 0.5);
            // The sort key is the negated dot product of the side with the vector to the enemy, so
            // the side facing the enemy sorts first. With the enemy at dx=5, dz=0, east gets -5
            // and comes first, while west gets +5 and comes last.
            стороны.sort(Comparator.comparingDouble(к -> -(к.method_10148() * dx + к.method_10165() * dz)));
        }

        for (class_2350 сторона : стороны) {
            class_2338 рядом = низ.method_10093(сторона);
            // One column per side, from floor level up to верх inclusive. It stops at the first
            // blocked position, and вокруг then discards the partial plan.
            for (int y = низ.method_10264(); y <= верх; y++)
                if (!учесть(мир, new class_2338(рядом.method_10263(), y, рядом.method_10260()))) return false;
        }
        return учесть(мир, new class_2338(низ.method_10263(), верх + 1, низ.method_10260()));
    }

    private boolean учесть(class_3218 мир, class_2338 где) {
        class_2680 s = мир.method_8320(где);
        if (s.method_26234(мир, где)) return true;               // уже стена — годится
        if (!s.method_26215() && !s.method_45474()) return false; // твёрдое и не заменяемое
        надо.add(где);
        return true;
    }

    boolean ждёт() { return ждал > 0; }

    boolean готов() { return надо.isEmpty(); }

    /** Стоит ли в клетке укрытия. */
    boolean наМесте(BoryaEntity who) {
        double dx = who.method_23317() - (низ.method_10263() + 0.5);
        double dz = who.method_23321() - (низ.method_10260() + 0.5);
        double dy = who.method_23318() - низ.method_10264();
        // Horizontal distance within НА_МЕСТЕ (squared: 0.64), and feet between 1.5 below and 3.5
        // above the floor level.
        return dx * dx + dz * dz <= НА_МЕСТЕ * НА_МЕСТЕ && dy >= -1.5 && dy <= 3.5;
    }

    /** Держит в центре клетки и гасит горизонтальную скорость. */
    void держать(BoryaEntity who) {
        // Clears only the horizontal velocity, keeping vertical motion. It then snaps x and z to
        // the cell centre and keeps height and rotation.
        who.method_18800(0.0, who.method_18798().field_1351, 0.0);
        who.method_5808(низ.method_10263() + 0.5, who.method_23318(),
                низ.method_10260() + 0.5, who.method_36454(), who.method_36455());
    }

    /** Ставит по блоку за раз; true — продолжает ставить. */
    boolean строить(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        // Holds the entity every tick, even while pacing skips placement.
        держать(who);
        if (сейчас < ставитьВ) return true;

        // Drops positions that have already become solid so they are not placed twice. Finishing
        // this way still returns true, and the caller sees готов.
        надо.removeIf(где -> мир.method_8320(где).method_26234(мир, где));
        if (надо.isEmpty()) return true;

        class_1308 злой = who.враги().нацелился(who);
        class_2338 куда = null;
        double ближе = Double.MAX_VALUE;
        for (class_2338 где : надо) {
            if (занята(who, мир, где)) continue;
            // Крышу — в последнюю очередь, стены — сначала ближайшие к врагу.
            boolean крыша = где.method_10263() == низ.method_10263() && где.method_10260() == низ.method_10260();
            // The roof scores MAX/2 so any wall beats it. With no enemy every position scores
            // MAX/2, and the strict comparison below keeps the first free one in надо order.
            double даль = злой == null || крыша ? Double.MAX_VALUE / 2 : злой.method_5707(class_243.method_24953(где));
            if (куда == null || даль < ближе) { куда = где; ближе = даль; }
        }
        if (куда == null) {
            // Оттолкнуть того, кто стоит в клетке и не даёт ставить.
            оттолкнуть(who, мир, сейчас);
            // With ЖДЁТ_КЛЕТКУ = 20, consecutive blocked calls 1 to 19 return true and the 20th
            // returns false, ending the build.
            return ++ждал < ЖДЁТ_КЛЕТКУ;
        }
        // Крышу ставит, стоя на земле; в воздухе ждёт, но не дольше ЖДЁТ_КЛЕТКУ тиков.
        if (!who.method_24828() && куда.method_10263() == низ.method_10263()
                && куда.method_10260() == низ.method_10260() && неНаЗемле++ < ЖДЁТ_КЛЕТКУ)
            return true;
        ждал = 0;
        // A failed placement aborts the whole build.
        if (!Burrow.поставить(who, мир, куда)) return false;
        надо.remove(куда);
        поставлено.add(куда);
        // The next block comes after 2 ticks when an enemy is within 3.0, and after 4 ticks
        // otherwise.
        ставитьВ = сейчас + (who.враги().рядом(who, ВПЛОТНУЮ) ? СТАВИТЬ_ВПЛОТНУЮ : СТАВИТЬ);
        return true;
    }

    /** Бьёт злого моба, стоящего в нужной клетке, — не больше ОТТОЛКНУТЬ_РАЗ раз
     *  и не чаще раза в ОТТОЛКНУТЬ_КАЖДЫЕ тиков. */
    private void оттолкнуть(BoryaEntity who, class_3218 мир, long сейчас) {
        if (толкнул >= ОТТОЛКНУТЬ_РАЗ || сейчас < толкнутьВ) return;
        for (class_2338 где : надо) {
            // Looks in each needed cell's box for a living mob that Enemies.злой accepts. Only the
            // first one found is struck.
            Iterator<class_1308> iterator = мир.method_8390(class_1308.class, new class_238(где),
                    к -> к.method_5805() && Enemies.злой(к)).iterator();
            if (iterator.hasNext()) {
                class_1308 злой = iterator.next();
                толкнул++;
                толкнутьВ = сейчас + ОТТОЛКНУТЬ_КАЖДЫЕ;
                оттолкнуть(who, злой);
                return;
            }
        }
    }

    /**
     * Swings the main hand, plays a sound, turns to face the mob and deals 2.0 damage attributed
     * to who.
     */
    static void оттолкнуть(BoryaEntity who, class_1308 злой) {
        who.method_6104(class_1268.field_5808);
        who.method_5783(class_3417.field_14625, 1.0f, 1.0f);
        Gaze.глазами(who, злой);
        злой.method_5643(who.method_48923().method_48812(who), 2.0f);
        McFriend.LOGGER.info("Боря: {} мешает спрятаться — ударил, чтобы отлетел",
                злой.method_5864().method_5897().getString());
    }

    private static boolean занята(BoryaEntity who, class_3218 мир, class_2338 где) {
        // Any living entity in the cell's box that is not method_7325 blocks placement there,
        // whether it is hostile or not.
        return !мир.method_8390(class_1309.class, new class_238(где),
                к -> к.method_5805() && !к.method_7325()).isEmpty();
    }

    /** Что ломать, выходя: целую стену с одной стороны и всё, что ломается быстро;
     *  если такого нет — всё поставленное. */
    List<class_2338> чтоЛомать(BoryaEntity who, class_3218 мир) {
        List<class_2338> выход = new ArrayList<>();
        // Scans sides from last to first, stopping at the first side whose whole column this
        // shelter placed. A side that used a pre-existing wall block is never chosen, because that
        // block is not in поставлено.
        for (int i = стороны.size() - 1; i >= 0 && выход.isEmpty(); i--) {
            class_2338 рядом = низ.method_10093(стороны.get(i));
            List<class_2338> сторона = new ArrayList<>();
            for (int y = верх; y >= низ.method_10264(); y--)
                сторона.add(new class_2338(рядом.method_10263(), y, рядом.method_10260()));
            if (поставлено.containsAll(сторона)) выход.addAll(сторона);
        }
        List<class_2338> что = new ArrayList<>(выход);
        for (class_2338 где : поставлено) {
            class_2680 s = мир.method_8320(где);
            // Also adds any placed block that breaks within 60 ticks with the best tool
            // Burrow.лучшийДля finds.
            if (!что.contains(где)
                    && Breaking.ticks(мир, где, s, Burrow.лучшийДля(who, s)) <= 60)
                что.add(где);
        }
        // Returns a new list in both cases, so callers never hold поставлено itself.
        return что.isEmpty() ? new ArrayList<>(поставлено) : что;
    }

}
