/*
 * Opens a text window for a new mark and stores the text when the window closes. открыть takes the
 * next number from DebugSnapshot, logs it, asks the integrated server (if there is one) for a snapshot,
 * and shows the screen. method_25426 builds the text field and the save button. Enter or the
 * button both go through method_25419, which saves with DebugSnapshot.текст and tells the player in
 * chat.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.DebugSnapshot;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;

import org.lwjgl.glfw.GLFW;

/**
 * Окно для текста к отметке; текст сохраняется при закрытии.
 */
@Environment(EnvType.CLIENT)
public final class MarkScreen extends class_437 {

    private static final int ШИРИНА = 360;
    private static final int ВЫСОТА = 80;

    private final int номер;
    private class_7529 поле;
    private String набрано = "";

    private MarkScreen(int номер) {
        super(class_2561.method_43471("mcfriend.mark.title"));
        this.номер = номер;
    }

    /** Заводит новую отметку, снимает снимок на сервере и открывает окно. */
    public static void открыть(class_310 игра) {
        int номер = DebugSnapshot.следующая();
        McFriend.LOGGER.info("ОТМЕТКА {} | ==== нажал клавишу, {} ====", номер, игра.field_1770);
        var сервер = игра.method_1576();
        // execute hands снимок to the server, so the screen opens without waiting for it. With no
        // integrated server no snapshot is taken, but the mark still gets its number.
        if (сервер != null) сервер.execute(() -> DebugSnapshot.снимок(сервер, номер));
        игра.method_1507(new MarkScreen(номер));
    }

    @Override
    protected void method_25426() {
        // method_25426 can run more than once. The old field's text is copied first so the new
        // field starts with it; on the first call поле is null and набрано stays empty.
        if (поле != null) набрано = поле.method_44405();
        // Example: on a 300-wide screen the width is min(360, 260) = 260, and the left edge is
        // (300 - 260) / 2 = 20.
        int ширина = Math.min(ШИРИНА, field_22789 - 40);
        int слева = (field_22789 - ширина) / 2;
        int сверху = field_22790 / 2 - 40;

        поле = new class_7529(
                field_22793, слева, сверху, ширина, ВЫСОТА,
                class_2561.method_43473(), field_22785);
        поле.method_44402(2000);
        поле.method_44400(набрано);
        method_37063(поле);
        method_48265(поле);

        method_37063(class_4185
                .method_46430(class_2561.method_43471("mcfriend.mark.save"), кнопка -> method_25419())
                .method_46434(field_22789 / 2 - 60, сверху + ВЫСОТА + 8, 120, 20)
                .method_46431());
    }

    @Override
    public boolean method_25404(int клавиша, int код, int моды) {
        // Enter closes the window only when method_25442 is false; otherwise the key goes to super
        // and so to the field.
        if ((клавиша == GLFW.GLFW_KEY_ENTER || клавиша == GLFW.GLFW_KEY_KP_ENTER)
                && !class_437.method_25442()) {
            method_25419();
            return true;
        }
        return super.method_25404(клавиша, код, моды);
    }

    @Override
    public void method_25419() {
        // This reads поле, so method_25426 must have run before the window closes.
        DebugSnapshot.текст(номер, поле.method_44405());
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(
                    class_2561.method_43469("mcfriend.mark.saved", номер), false);
        }
        super.method_25419();
    }

    @Override
    public void method_25394(class_332 draw, int mouseX, int mouseY, float tickDelta) {
        super.method_25394(draw, mouseX, mouseY, tickDelta);
        int сверху = поле.method_46427();
        var подсказка = field_22793.method_1728(
                class_2561.method_43471("mcfriend.mark.hint"), Math.min(ШИРИНА, field_22789 - 40));
        // The hint lines are stacked so that they end 8 above the field. Example: 2 lines with
        // field_1738 of 9 start at top - 8 - 20, and the title sits 9 + 6 above that.
        int где = сверху - 8 - подсказка.size() * (field_22793.field_1738 + 1);
        draw.method_27534(field_22793, field_22785, field_22789 / 2, где - field_22793.field_1738 - 6, 0xFFFFFF);
        for (var строка : подсказка) {
            draw.method_35719(field_22793, строка, field_22789 / 2, где, 0xC0C0C0);
            где += field_22793.field_1738 + 1;
        }
    }
}
