/*
 * Draws wrapped speech above entities that implement Speaks and plays a sound when their speech
 * changes. draw() is called with one entity and its matrix stack, and turns the bubble text into
 * at most three camera-facing lines in world space. слушать() works across calls: it compares each
 * nearby speaker's bubble number with the last one stored for its entity id in a shared map, and
 * calls Sounds.мяу() when the number differs.
 */
package net.jalvetra.friend.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Sounds;
import net.jalvetra.friend.talk.Speaks;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_898;

/**
 * Speech bubbles above the heads of speaking entities, and the sound played when one of them
 * says something new.
 */
@Environment(EnvType.CLIENT)
public final class Bubbles {

    private Bubbles() {}

    /** Gap between the top of the entity and the bubble. */
    private static final float ВЫШЕ = 0.5f;

    /** Bubbles are drawn only within this distance of the camera. */
    private static final double ДАЛЕКО = 24;
    /** Speech is heard only within this distance of the player. */
    private static final double СЛЫШНО = 32;

    /** Wrap width and the most lines shown above the head. */
    private static final int ШИРИНА = 140;
    private static final int СТРОК = 3;

    private static final int ФОН = 0x80000000;
    private static final int БЕЛЫЙ = 0xFFFFFFFF;
    private static final int ПУСТО = 0;
    /** Full brightness, regardless of the light at the entity. */
    private static final int ЯРКО = 0xF000F0;

    public static void draw(class_1297 who, class_4587 ms, class_4597 consumers, int light) {
        // Non-speakers and entities for which method_5767 is true get no bubble.
        if (!(who instanceof Speaks говорящий) || who.method_5767()) return;
        Bubble облако = говорящий.bubble();
        String текст = облако.текст();
        if (текст == null || текст.isEmpty()) return;

        class_310 игра = class_310.method_1551();
        class_898 рисует = игра.method_1561();
        // Squared distance from the render dispatcher's camera, compared with 24² = 576.
        if (рисует.method_23168(who) > ДАЛЕКО * ДАЛЕКО) return;

        class_327 шрифт = игра.field_1772;
        List<class_5481> строки = шрифт.method_1728(class_2561.method_43470(текст), ШИРИНА);
        if (строки.isEmpty()) return;
        // Lines past the third are dropped, not shrunk.
        int всего = Math.min(СТРОК, строки.size());

        ms.method_22903();
        // The bubble is anchored half a block above the entity's height. The rotation turns it to
        // face the camera. The scale with negative y makes one font pixel 0.025 blocks and flips
        // the text upright, because font y grows downward.
        ms.method_46416(0, who.method_17682() + ВЫШЕ, 0);
        ms.method_22907(рисует.method_24197());
        ms.method_22905(0.025f, -0.025f, 0.025f);

        // The block of lines ends just above the anchor point: first a background pass, then the text.
        int высота = всего * шрифт.field_2000;
        for (int i = 0; i < всего; i++) {
            class_5481 строка = строки.get(i);
            float слева = -шрифт.method_30880(строка) / 2f;
            // Line i starts at i font heights minus the total height. With three 9-pixel lines the
            // tops are at −27, −18 and −9, so the last line ends at the anchor.
            float сверху = i * шрифт.field_2000 - высота;
            // The first pass draws only the ФОН background, using the invisible colour 0. The
            // second pass draws white shadowed text with no background. Both use full brightness
            // ЯРКО.
            шрифт.method_22942(строка, слева, сверху, ПУСТО, false, ms.method_23760().method_23761(),
                    consumers, class_327.class_6415.field_33993, ФОН, ЯРКО);
            шрифт.method_22942(строка, слева, сверху, БЕЛЫЙ, true, ms.method_23760().method_23761(),
                    consumers, class_327.class_6415.field_33993, 0, ЯРКО);
        }
        ms.method_22909();
    }

    /** Last seen bubble number per entity id. */
    private static final Map<Integer, Integer> СКАЗАННОЕ = new HashMap<>();
    /** The world the stored numbers belong to. */
    private static Object мир;

    /** Plays a sound for every nearby speaker whose bubble number changed since last seen. */
    public static void слушать(class_310 игра) {
        if (игра.field_1687 != мир) {
            СКАЗАННОЕ.clear();
            мир = игра.field_1687;
        }
        if (игра.field_1724 == null || игра.field_1687 == null) return;
        Set<Integer> есть = new HashSet<>();
        for (class_1297 рядом : игра.field_1687.method_18112()) {
            if (!(рядом instanceof Speaks говорит)) continue;
            есть.add(рядом.method_5628());
            if (рядом.method_5858(игра.field_1724) > СЛЫШНО * СЛЫШНО) continue;
            Bubble облако = говорит.bubble();
            int номер = облако.номер();
            // put() stores the new number and returns the previous one in a single map access.
            Integer было = СКАЗАННОЕ.put(рядом.method_5628(), номер);
            // The first sighting only records the number.
            if (было == null || было == номер) continue;
            // Empty text makes a sound only while purring.
            if (облако.текст().isEmpty() && !"мурчит".equals(облако.настроение())) continue;
            Sounds.мяу(рядом, облако.настроение());
        }
        СКАЗАННОЕ.keySet().retainAll(есть);
    }
}
