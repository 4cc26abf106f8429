/*
 * Shows the text of the nearest speaking entity as centred, wrapped lines near the bottom of the
 * screen. draw() picks the speaker with найти(), wraps its text to ШИРИНА pixels and stacks the
 * lines upward from a baseline. подъём() raises that baseline while the held item name or the
 * action bar is showing. The lift is kept in two static fields and eased over real time between
 * calls, so calling it once per frame gives smooth movement. The static где setting decides
 * whether speakers already being looked at are skipped, and it also decides what надГоловой()
 * returns.
 */
package net.jalvetra.friend.client;

import java.util.List;

import net.jalvetra.friend.client.mixin.GuiTexts;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Speaks;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The nearest speaker's text drawn on the HUD above the hotbar, lifted when the held item name or
 * the action bar would overlap it.
 */
@Environment(EnvType.CLIENT)
public final class BubbleHud {

    /** Where speech is shown: above the head, above the hotbar, or both. */
    public enum Где {
        НАД_ГОЛОВОЙ,
        НАД_ИНВЕНТАРЁМ,
        И_ТАМ_И_ТАМ
    }

    private BubbleHud() {}

    /**
     * By default, speech shows only above the hotbar.
     */
    private static Где где = Где.НАД_ИНВЕНТАРЁМ;

    public static Где где() { return где; }

    public static void где(Где выбор) { где = выбор; }

    /** Whether speech is also drawn above the head. */
    public static boolean надГоловой() { return где != Где.НАД_ИНВЕНТАРЁМ; }

    /** Search radius for a speaker. */
    private static final double ДАЛЕКО = 24;

    /** Largest angle, in degrees, between the view and a speaker that still counts as looking at it. */
    private static final double МИМО = 40;

    /** Distance of the bottom line from the bottom of the screen. */
    private static final int НАД_НИЗОМ = 62;

    /** Wrap width of the text. */
    private static final int ШИРИНА = 220;

    private static final int БЕЛЫЙ = 0xFFFFFFFF;

    /** Half-transparent black behind each line. */
    private static final int ФОН = 0x80000000;

    /** Current lift of the text, eased towards the needed one. */
    private static double поднята;

    /** When the lift was last updated. */
    private static long поднятаВ;

    public static void draw(class_332 холст) {
        class_310 игра = class_310.method_1551();
        // Nothing is drawn without a player and a world, or while the options flag field_1842 is
        // set.
        if (игра.field_1724 == null || игра.field_1687 == null || игра.field_1690.field_1842) return;

        class_1297 говорящий = найти(игра.field_1724);
        if (говорящий == null) return;
        // найти() returns only entities that implement Speaks and have non-empty text, so this
        // cast cannot fail.
        String текст = ((Speaks) говорящий).bubble().текст();

        class_327 шрифт = игра.field_1772;
        List<class_5481> строки = шрифт.method_1728(class_2561.method_43470(текст), ШИРИНА);
        if (строки.isEmpty()) return;

        int середина = холст.method_51421() / 2;
        int baseY = холст.method_51443() - НАД_НИЗОМ;
        int screenHeight = холст.method_51443();
        // The lift is subtracted because screen y grows downward, so a positive lift moves the
        // text up.
        int низ = baseY - (int) Math.round(подъём(игра, screenHeight, шрифт.field_2000));

        // Lines are stacked upward from the bottom: the last line sits lowest.
        for (int i = строки.size() - 1; i >= 0; i--) {
            class_5481 строка = строки.get(i);
            int ширина = шрифт.method_30880(строка);
            int x = середина - ширина / 2;
            int rank = строки.size() - 1 - i;
            // Each rank adds the font height plus 2 pixels. With a 9-pixel font, three lines sit
            // at низ, низ − 11 and низ − 22.
            int y = низ - rank * (шрифт.field_2000 + 2);
            // The background extends 3 pixels past each side of the text and 2 pixels above it,
            // and ends at the bottom of the glyph row.
            холст.method_25294(x - 3, y - 2, x + ширина + 3, y + шрифт.field_2000, ФОН);
            холст.method_51430(шрифт, строка, x, y, БЕЛЫЙ, true);
        }
    }

    /**
     * How far the text has to be lifted to clear the held item name and the action bar. The lift
     * follows the needed value smoothly over real time.
     */
    private static double подъём(class_310 игра, int screenHeight, int line) {
        double нужно = 0;

        // верх and низПлашки are the top (with a 2-pixel margin) and the bottom of the lowest line
        // before any lift.
        int верх = screenHeight - НАД_НИЗОМ - 2;
        int низПлашки = screenHeight - НАД_НИЗОМ + line;
        GuiTexts тексты = (GuiTexts) игра.field_1705;
        if (тексты.mcfriend$таймерИмени() > 0 && !тексты.mcfriend$предметИмени().method_7960()) {
            // Row of the held item name, moved 14 pixels lower when field_1761 is present and its
            // method_2908 returns false.
            int имя = screenHeight - 59 + (игра.field_1761 != null
                    && !игра.field_1761.method_2908() ? 14 : 0);
            // On overlap, the lift puts the line's bottom 3 pixels above the name row. For
            // example, with height 240 and a 9-pixel font, верх is 176, низПлашки is 187 and the
            // name row is 181, so нужно becomes 9.
            if (низПлашки > имя - 3 && верх < имя + line + 2)
                нужно = Math.max(нужно, низПлашки - (имя - 3));
        }
        if (тексты.mcfriend$таймерСтроки() > 0) {
            int строкаДействия = screenHeight - 68 - 4;
            // This test uses the position after the lift already needed for the name. Continuing
            // the example: the action bar row is 168, and both 178 > 164 and 167 < 179 hold, so
            // нужно becomes 187 − 164 = 23.
            if (низПлашки - нужно > строкаДействия - 4 && верх - нужно < строкаДействия + line + 2)
                нужно = низПлашки - (строкаДействия - 4);
        }

        // Exponential easing by elapsed time; snaps once close enough.
        long сейчас = class_156.method_658();
        // Elapsed seconds, capped at 1. This keeps a long pause, including the first call while
        // поднятаВ is still 0, from overshooting.
        double шаг = Math.min(1.0, (сейчас - поднятаВ) / 1000.0);
        поднятаВ = сейчас;
        // Each call closes 1 − e^(−t/0.08) of the remaining gap: a 16 ms frame moves about 18% of
        // the way, while a full second moves practically all of it.
        поднята += (нужно - поднята) * (1.0 - Math.exp(-шаг / 0.08));
        if (Math.abs(нужно - поднята) < 0.3) поднята = нужно;
        return поднята;
    }

    /**
     * The closest living speaker with text within range. When speech is shown only above the head,
     * speakers the player is already looking at are skipped.
     */
    private static class_1297 найти(class_1657 player) {
        class_1297 лучший = null;
        // Squared distances avoid a square root. Starting at 24² = 576 keeps only speakers
        // strictly within 24 blocks, even though the search box around the player's bounds reaches
        // farther at its corners.
        double ближе = ДАЛЕКО * ДАЛЕКО;
        for (class_1297 рядом : player.method_37908().method_8335(player,
                player.method_5829().method_1014(ДАЛЕКО))) {
            if (!(рядом instanceof Speaks говорит) || !(рядом instanceof class_1309)) continue;
            Bubble облако = говорит.bubble();
            String текст = облако.текст();
            if (текст == null || текст.isEmpty()) continue;
            // In head-only mode, a speaker the player is looking at is skipped, so the HUD shows
            // the nearest one that is not.
            if (где == Где.НАД_ГОЛОВОЙ && смотрит(player, рядом)) continue;
            double даль = player.method_5858(рядом);
            // The strict comparison keeps the first one found among equally distant speakers.
            if (даль < ближе) {
                ближе = даль;
                лучший = рядом;
            }
        }
        return лучший;
    }

    /** Whether the player faces the entity within МИМО degrees and can see it. */
    private static boolean смотрит(class_1657 player, class_1297 кто) {
        class_243 куда = player.method_5828(1f).method_1029();
        class_243 туда = кто.method_33571().method_1020(player.method_33571());
        double длина = туда.method_1033();
        // An entity at the player's own eye position has no direction and counts as looked at.
        if (длина < 1.0e-4) return true;
        double косинус = куда.method_1026(туда.method_1021(1.0 / длина));
        // The cosine is clamped to [−1, 1] because rounding can push a unit-vector dot product
        // just outside that range, where acos gives NaN. A cosine of 0.77 gives about 39.6°, which
        // still counts.
        double угол = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, косинус))));
        if (угол > МИМО) return false;
        // Within the angle, the result comes from method_6057 between the player and the entity.
        return player.method_6057(кто);
    }
}
