/*
 * Registers the command "житель" for sources at permission level 2. The command spawns a villager
 * and lays it in a bed. The bed is the one the player aims at within 6 blocks. Failing that, it is
 * the bed of the nearest living BoryaEntity within 64 blocks. Each failed lookup, and a missing or
 * occupied bed, sends an error message and returns 0. Success returns 1.
 */
package net.jalvetra.friend.debug;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_7477;

public final class VillagerInBed {
    private VillagerInBed() {}

    /**
     * The player's bounding box is grown by this distance on every side to look for Borya.
     */
    private static final double БОРЯ_БЛИЖЕ = 64.0;
    /**
     * This is the aim reach, in blocks, used by подПрицелом.
     */
    private static final double ПРИЦЕЛ = 6.0;

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(class_2170.method_9247("житель")
                        .requires(кто -> кто.method_9259(2))
                        .executes(c -> положить(c.getSource()))));
    }

    private static int положить(class_2168 откуда) throws CommandSyntaxException {
        class_3222 ты = откуда.method_9207();
        class_3218 мир = ты.method_51469();

        class_2338 кровать = подПрицелом(мир, ты);
        // This flag remembers whether the bed came from the player's aim. The later messages are
        // chosen by it.
        boolean смотришь = кровать != null;
        if (кровать == null) {
            // Among the living Borya entities in range, the one closest to the player by squared
            // distance is chosen.
            BoryaEntity боря = мир.method_8390(BoryaEntity.class,
                            ты.method_5829().method_1014(БОРЯ_БЛИЖЕ), class_1309::method_5805).stream()
                    .min(Comparator.comparingDouble(ты::method_5858)).orElse(null);
            if (боря == null) {
                откуда.method_9213(class_2561.method_43470(
                        "Бори рядом нет (или посмотри на кровать)"));
                return 0;
            }
            // Borya may have no bed assigned, in which case this is null.
            кровать = боря.кровать().где();
            if (кровать == null) {
                откуда.method_9213(class_2561.method_43470(
                        "У Бори нет своей кровати — назначь колесом «Это твоя кровать» или посмотри на кровать"));
                return 0;
            }
        }

        class_2680 state = мир.method_8320(кровать);
        // Anything that is no longer a bed, or a bed whose occupied flag is set, stops the command
        // here.
        if (!(state.method_26204() instanceof class_2244) || state.method_11654(class_2244.field_9968)) {
            откуда.method_9213(class_2561.method_43470(смотришь
                    ? "Эта кровать занята"
                    : "Кровать Бори занята или её нет"));
            return 0;
        }

        class_1646 житель = class_1299.field_6077.method_5883(мир);
        // If the entity cannot be created, the command fails without sending any message.
        if (житель == null) return 0;
        // Adding 0.5 to x and z centres the villager on the head block of the bed.
        житель.method_5808(кровать.method_10263() + 0.5, кровать.method_10264(), кровать.method_10260() + 0.5, 0, 0);
        мир.method_8649(житель);

        // This effectively final copy is needed because кровать is reassigned above and cannot be
        // captured by the lambda.
        class_2338 место = кровать;
        // This takes one matching point of interest whose position equals the bed exactly. The
        // search radius of 1 keeps it to that spot.
        мир.method_19494().method_19126(тип -> тип.method_40225(class_7477.field_39291), (тип, где) -> где.equals(место), место, 1);
        житель.method_18868().method_18878(class_4140.field_18438,
                class_4208.method_19443(мир.method_27983(), кровать));
        житель.method_18403(кровать);

        McFriend.LOGGER.info("Боря: /житель — житель лёг в {} {}",
                смотришь ? "кровать под прицелом" : "кровать Бори", кровать.method_23854());
        откуда.method_9226(() -> class_2561.method_43470(смотришь
                ? "Житель лёг в эту кровать."
                : "Житель лёг в кровать Бори. Ночью Боря придёт и прогонит его."), false);
        return 1;
    }

    private static class_2338 подПрицелом(class_3218 мир, class_3222 ты) {
        if (!(ты.method_5745(ПРИЦЕЛ, 1.0F, false) instanceof class_3965 попал)
                || попал.method_17783() != class_239.class_240.field_1332) return null;
        class_2338 где = попал.method_17777();
        class_2680 state = мир.method_8320(где);
        // Any non-bed block yields null, so положить falls back to Borya's bed. If the hit was the
        // foot half, the position steps one block in the bed's facing direction to reach the head.
        if (!(state.method_26204() instanceof class_2244)) return null;
        // Always answer with the head half of the bed.
        return state.method_11654(class_2244.field_9967) == class_2742.field_12560
                ? где : где.method_10093(state.method_11654(class_2244.field_11177));
    }
}
