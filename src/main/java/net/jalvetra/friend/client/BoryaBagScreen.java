/*
 * Screen for the BoryaBag menu: a five-row chest background with the player's inventory below it.
 * A raised panel to the left holds one hand slot and four armour slots, each group with a label.
 * method_2389 and method_2381 build the panel rectangle from the same ВЛЕВО, ВВЕРХ, ВПРАВО and
 * ВНИЗ offsets, so drawing and click handling must change together.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.entity.BoryaBag;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class BoryaBagScreen extends class_465<BoryaBag> {

    private static final class_2960 СУНДУК = class_2960.method_60656("textures/gui/container/generic_54.png");

    private static final String ПОДПИСЬ = "\u0432 \u0440\u0443\u043a\u0435"; // "в руке"
    private static final String БРОНЯ = "\u0431\u0440\u043e\u043d\u044f"; // "броня"

    /** Края плашки со слотами руки и брони, отсчитанные от её первого слота. */
    private static final int ВЛЕВО = 12, ВВЕРХ = 18, ВПРАВО = 28, ВНИЗ = 107;

    public BoryaBagScreen(BoryaBag menu, class_1661 твой, class_2561 title) {
        super(menu, твой, title);
        // 114 + 5 * 18 gives 204, and field_25270 becomes 110.
        field_2779 = 114 + 5 * 18;
        field_25270 = field_2779 - 94;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Called after super so its output lands on top, with the same mouse position.
        method_2380(g, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 g, float partialTick, int mouseX, int mouseY) {
        int x = (field_22789 - field_2792) / 2;
        int y = (field_22790 - field_2779) / 2;
        int рядов = 5;
        // Верх сундука на пять рядов, сразу под ним низ с инвентарём игрока.
        g.method_25302(СУНДУК, x, y, 0, 0, field_2792, рядов * 18 + 17);
        g.method_25302(СУНДУК, x, y + рядов * 18 + 17, 0, 126, field_2792, 96);
        // Одну клетку сетки закрашиваем цветом подложки.
        g.method_25294(x + 7 + 9 * 16, y + 17 + 3 * 18, x + 7 + 9 * 18, y + 17 + 4 * 18, 0xFFC6C6C6);

        // The hand slot sits at x - 30, y + 18, so the panel runs from x - 42 to x - 2 and from y
        // to y + 125.
        int sx = x - 18 - ВЛЕВО;
        int sy = y + 18;
        int л = sx - ВЛЕВО, в = sy - ВВЕРХ, п = sx + ВПРАВО, н = sy + ВНИЗ;
        // A black outline, grey fill, white top and left edges and dark grey bottom and right
        // edges draw a raised frame.
        g.method_25294(л, в, п, н, 0xFF000000);
        g.method_25294(л + 1, в + 1, п - 1, н - 1, 0xFFC6C6C6);
        g.method_25294(л + 1, в + 1, п - 2, в + 2, 0xFFFFFFFF);
        g.method_25294(л + 1, в + 1, л + 2, н - 2, 0xFFFFFFFF);
        g.method_25294(л + 2, н - 2, п - 1, н - 1, 0xFF555555);
        g.method_25294(п - 2, в + 2, п - 1, н - 1, 0xFF555555);
        // Подложки под слот руки и четыре слота брони.
        g.method_25302(СУНДУК, sx - 1, sy - 1, 7, 17, 18, 18);
        for (int i = 0; i < 4; i++)
            g.method_25302(СУНДУК, sx - 1, y + 48 + i * 18 - 1, 7, 17, 18, 18);
    }

    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
        super.method_2388(g, mouseX, mouseY);
        int ширина = field_22793.method_1727(ПОДПИСЬ);
        // Labels are centred on x -22, the middle of the slot column from -31 to -13, above the
        // hand slot and the first armour slot.
        g.method_51433(field_22793, ПОДПИСЬ, -22 - ширина / 2, 7, 0xFF404040, false);
        ширина = field_22793.method_1727(БРОНЯ);
        g.method_51433(field_22793, БРОНЯ, -22 - ширина / 2, 38, 0xFF404040, false);
    }

    /** Клик по плашке слева от панели не считается кликом мимо окна. */
    @Override
    protected boolean method_2381(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        int sx = guiLeft - 18 - ВЛЕВО;
        int sy = guiTop + 18;
        boolean наПлашке = mouseX >= sx - ВЛЕВО && mouseX < sx + ВПРАВО
                && mouseY >= sy - ВВЕРХ && mouseY < sy + ВНИЗ;
        // Returns false inside the panel so the click reaches its slots; outside it the parent
        // decides.
        return !наПлашке && super.method_2381(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

}
