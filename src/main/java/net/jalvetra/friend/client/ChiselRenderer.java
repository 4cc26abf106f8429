/*
 * When switched on through showing(), floats a label over the block under the crosshair. The label
 * gives the time for the local player to break that block, taken from Breaking.ticks(), in ticks
 * and in seconds.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.move.Breaking;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4597;
import net.minecraft.class_863;

@Environment(EnvType.CLIENT)
public final class ChiselRenderer {

    /** Whether the break time of the targeted block is shown. */
    private static boolean showing;

    private ChiselRenderer() {}

    public static void showing(boolean on) {
        showing = on;
    }

    public static void render(WorldRenderContext context) {
        if (!showing) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        // The cast alone is not enough; the hit type must also be field_1332.
        if (!(client.field_1765 instanceof class_3965 hit)
                || client.field_1765.method_17783() != class_239.class_240.field_1332) return;

        class_2338 pos = hit.method_17777();
        class_2680 state = client.field_1687.method_8320(pos);
        // Blocks for which method_26215 is true get no label.
        if (state.method_26215()) return;

        double ticks = Breaking.ticks(client.field_1687, pos, state, client.field_1724);
        // A million ticks or more shows the fixed text instead of numbers. Otherwise seconds
        // assume 20 ticks per second, so 30 ticks shows 30.0 and 1.50.
        String line = ticks >= 1_000_000 ? "не сломать"
                : String.format("%.1f тика · %.2f сек", ticks, ticks / 20.0);

        // The label sits just above the top of the block's outline shape.
        class_265 shape = state.method_26218(client.field_1687, pos);
        // An empty shape falls back to the full block height of 1.0.
        double top = shape.method_1110() ? 1.0 : shape.method_1105(class_2350.class_2351.field_11052);

        class_4597 consumers = context.consumers();
        class_863.method_23106(context.matrixStack(), consumers, line,
                pos.method_10263() + 0.5, pos.method_10264() + top + 0.55, pos.method_10260() + 0.5, 0xFFFFFFFF, 0.012f);
    }
}
