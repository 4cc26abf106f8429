/*
 * Looks for the nearest chest Боря may take from himself, only in clear daytime and with no
 * hostile mob near him. найти scans the block entities of every chunk overlapping a square of
 * radius даль around him. It filters chests by height, distance, a timed blacklist, traps, home,
 * mine rules and membership in a village structure, fills pending loot, and keeps the closest
 * chest holding an item HungerTask::можноСамому accepts. кТебе is a separate helper that moves him
 * near a far-off player.
 */
package net.jalvetra.friend.task;

import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Structures;
import net.minecraft.class_1263;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_8934;

/** Ищет днём в деревне ближний ящик, из которого можно взять самому. */
final class ChestFinder {

    /** Дальность поиска, когда нажата кнопка. */
    static final int ДАЛЬ_С_КНОПКОЙ = 32;
    /** Дальность поиска без кнопки. */
    static final int ДАЛЬ = 64;

    /** На сколько блоков выше-ниже. */
    static final int ВЫШЕ_НИЖЕ = 4;

    /** Злой моб в этой дали — ящик не ищем. */
    static final double ЗЛЫЕ = 24.0;

    static final int ДОЙТИ = 300;
    static final int ВЕСЬ_С_КНОПКОЙ = 600;
    static final long НЕ_ИДТИ = 6000L;

    /** Дальше этого — переносится к тебе поближе. */
    static final double К_ТЕБЕ_БЕГОМ = 32.0;

    /** Найденный ящик и поставлен ли он тобой. */
    record FoundChest(class_2338 где, boolean твой) {}

    private ChestFinder() { }

    /** Ясный день: не ночь, без дождя и грозы. */
    static boolean погода(class_3218 мир) {
        return мир.method_8530() && !Sleep.ночь(мир)
                && !мир.method_8419() && !мир.method_8546();
    }

    static boolean злыеРядом(class_3218 мир, class_243 где) {
        // The box lookup is square; the squared-distance test trims it to a sphere of radius ЗЛЫЕ.
        return !мир.method_8390(class_1308.class,
                new class_238(где, где).method_1014(ЗЛЫЕ),
                м -> Enemies.злой(м)
                        && м.method_5707(где) <= ЗЛЫЕ * ЗЛЫЕ).isEmpty();
    }

    static FoundChest найти(BoryaEntity who, class_3218 мир, boolean кнопка,
            Map<Long, Long> недостать, long сейчас) {
        if (!погода(мир) || злыеРядом(мир, who.method_19538())) return null;
        // недостать maps packed positions to an expiry time; expired entries are removed here,
        // changing the caller's map in place.
        недостать.values().removeIf(до -> до < сейчас);
        int даль = кнопка ? ДАЛЬ_С_КНОПКОЙ : ДАЛЬ;
        HomeMemory.Home дом = who.дом().дом();
        class_2338 я = who.method_24515();
        Placed поставлено = Placed.of(мир);
        FoundChest лучший = null;
        // Squared distance, like method_5707 below: it starts at даль squared and shrinks to each
        // accepted chest, so later chests must be at least as close.
        double ближе = (double) даль * даль;
        // The shift turns block coordinates into chunk coordinates, flooring negatives: at x = 100
        // with даль 64 chunks run from 2 to 10, and at x = -5 the lower bound is -69 >> 4 = -5.
        for (int cx = (я.method_10263() - даль) >> 4; cx <= (я.method_10263() + даль) >> 4; cx++) {
            for (int cz = (я.method_10260() - даль) >> 4; cz <= (я.method_10260() + даль) >> 4; cz++) {
                class_2818 кусок = мир.method_14178().method_21730(cx, cz);
                // Chunks the lookup returns null for are skipped.
                if (кусок == null) continue;
                for (class_2586 ящикВМире : кусок.method_12214().values()) {
                    if (!(ящикВМире instanceof class_2595)) continue;
                    class_2338 p = ящикВМире.method_11016();
                    double d = who.method_5707(class_243.method_24953(p));
                    // Cheap tests come first; the structure lookups below run only for chests that
                    // pass them.
                    if (Math.abs(p.method_10264() - я.method_10264()) > ВЫШЕ_НИЖЕ
                            || d > ближе
                            || недостать.containsKey(p.method_10063())
                            || Box.trapped(мир, p)
                            || (дом != null && BoryaBed.вДоме(дом, p))
                            || !who.шахта().можноТуда(who, p)) continue;
                    // Только ящики в постройках.
                    if (!Structures.естьЧасть(мир, p)) continue;
                    Structures.StructureInfo чья = Structures.какая(мир, p);
                    // Только деревня, и без злых рядом с ящиком.
                    if (чья == null || !"деревня".equals(чья.группа())
                            || злыеРядом(мир, class_243.method_24953(p))) continue;
                    // Ящик с ещё не выданной добычей сначала наполняется.
                    if (ящикВМире instanceof class_8934 добыча) {
                        // Must run before Box.has so the contents test sees the generated loot.
                        добыча.method_54873(null);
                    }
                    class_1263 ящик = Box.at(мир, p);
                    if (ящик == null) continue;
                    if (!Box.has(ящик, HungerTask::можноСамому)) continue;
                    // A chest at the same distance as the current best replaces it, because only a
                    // strictly farther one is skipped.
                    лучший = new FoundChest(p.method_10062(), поставлено.есть(p));
                    ближе = d;
                }
            }
        }
        return лучший;
    }

    /** Если ты дальше 32 блоков — незаметно переносится к тебе поближе. */
    static void кТебе(BoryaEntity who) {
        class_1657 ты = who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), -1.0,
                кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        // Logs only when Teleport.поближе reports success.
        if (ты != null && who.method_5739(ты) > К_ТЕБЕ_БЕГОМ
                && Teleport.поближе(who, ты)) {
            McFriend.LOGGER.info("Боря: в деревне злой, а ты далеко — к тебе, незаметно");
        }
    }
}
