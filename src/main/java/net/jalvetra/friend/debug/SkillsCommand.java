/*
 * Registers an operator command tree that calls FightProgress and MineProgress directly and echoes
 * their state back. The level branches call плюсУровень the requested number of times, while the
 * reset and experience branches make a single call. Every branch ends in сказать or сказатьШахта,
 * which read the progress after the change, and the command source is used only for that reply.
 */
package net.jalvetra.friend.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.skills.MineProgress;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * {@code /навыки} — вручную поднимает или сбрасывает уровни боя и шахты и добавляет опыт шахты;
 * нужен уровень прав 2.
 */
public final class SkillsCommand {

    private SkillsCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
                dispatcher.register(class_2170.method_9247("навыки")
                        .requires(кто -> кто.method_9259(2))
                        .then(class_2170.method_9247("уровень")
                                .executes(c -> уровни(c.getSource(), 1))
                                .then(class_2170.method_9244("сколько", IntegerArgumentType.integer(1, 100))
                                        .executes(c -> уровни(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "сколько")))))
                        .then(class_2170.method_9247("сброс")
                                .executes(c -> { FightProgress.сброс(); return сказать(c.getSource()); }))
                        .then(class_2170.method_9247("шахта")
                                .then(class_2170.method_9247("уровень")
                                        .executes(c -> уровниШахты(c.getSource(), 1))
                                        .then(class_2170.method_9244("сколько", IntegerArgumentType.integer(1, 100))
                                                .executes(c -> уровниШахты(c.getSource(),
                                                        IntegerArgumentType.getInteger(c, "сколько")))))
                                .then(class_2170.method_9247("опыт")
                                        .then(class_2170.method_9244("сколько", IntegerArgumentType.integer(1, 100_000))
                                                .executes(c -> {
                                                    MineProgress.добавитьОпыт(
                                                            IntegerArgumentType.getInteger(c, "сколько"));
                                                    return сказатьШахта(c.getSource());
                                                })))
                                .then(class_2170.method_9247("сброс")
                                        .executes(c -> { MineProgress.сброс(); return сказатьШахта(c.getSource()); })))
                ));
    }

    private static int уровни(class_2168 откуда, int сколько) {
        // Levels are added one call at a time, so whatever плюсУровень does per level runs for
        // each; "/навыки уровень 3" calls it three times.
        for (int i = 0; i < сколько; i++) FightProgress.плюсУровень();
        return сказать(откуда);
    }

    private static int сказать(class_2168 откуда) {
        // The reply is built after the change, so it shows the new level and points. Returning 1
        // reports success to the dispatcher.
        откуда.method_9226(() -> class_2561.method_43470(
                "Бой: уровень " + FightProgress.уровень() + ", очков " + FightProgress.очки()), false);
        return 1;
    }

    /**
     * This is the same loop as уровни, applied to the mining progress.
     */
    private static int уровниШахты(class_2168 откуда, int сколько) {
        for (int i = 0; i < сколько; i++) MineProgress.плюсУровень();
        return сказатьШахта(откуда);
    }

    private static int сказатьШахта(class_2168 откуда) {
        // The reply shows level, points and current experience against нужноОпыта, for example
        // "опыт 40 из 100".
        откуда.method_9226(() -> class_2561.method_43470(
                "Шахта: уровень " + MineProgress.уровень() + ", очков " + MineProgress.очки()
                        + ", опыт " + MineProgress.опыт() + " из " + MineProgress.нужноОпыта()), false);
        return 1;
    }
}
