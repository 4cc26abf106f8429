/*
 * Registers the mcfriend command with two branches. "answer <line> <index>" is what the chat
 * buttons from Talk run, and it forwards to Talk.answer. "talk" is a check that makes the nearest
 * Borya ask a fixed three-answer question. Argument bounds admit ids from 1 and indices from
 * SILENCE, while Talk.answer checks the upper index bound. Both branches take the player from the
 * command source.
 */
package net.jalvetra.friend.talk;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

/**
 * Команда разговора: ответы кнопками и проверка.
 */
public final class TalkCommand {
    /** Как далеко искать Борю для проверки. */
    private static final double NEAR = 32.0;

    private TalkCommand() {
    }

    public static void register() {
        // line accepts 1 and above, matching ids from Talk's counter; index accepts -1 and above,
        // so the silence button passes parsing.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> dispatcher.register(
                class_2170.method_9247(Talk.COMMAND)
                        .then(class_2170.method_9247("answer")
                                .then(class_2170.<Long>method_9244("line", LongArgumentType.longArg(1))
                                        .then(class_2170
                                                .<Integer>method_9244("index",
                                                        IntegerArgumentType.integer(Talk.SILENCE))
                                                .executes(TalkCommand::answer))))
                        .then(class_2170.method_9247("talk").executes(TalkCommand::test))));
    }

    private static int answer(CommandContext<class_2168> context) throws CommandSyntaxException {
        var player = context.getSource().method_9207();

        // Accepted replies are echoed after an arrow and rejected ones in brackets; the command
        // result 1 or 0 tells whether the choice was taken.
        var reply = Talk.answer(LongArgumentType.getLong(context, "line"), IntegerArgumentType.getInteger(context, "index"), player);
        player.method_43496(net.minecraft.class_2561.method_43470(
                reply.taken() ? "→ " + reply.text() : "(" + reply.text() + ")").method_27692(net.minecraft.class_124.field_1080));

        return reply.taken() ? 1 : 0;
    }

    /** Проверка: ближайший Боря спрашивает с теми же кнопками. */
    private static int test(CommandContext<class_2168> context) throws CommandSyntaxException {
        var player = context.getSource().method_9207();
        BoryaEntity who = null;
        // Starts at 32² = 1024, so only entities strictly within 32 blocks count, searched in a
        // box grown 32 each way.
        double best = NEAR * NEAR;
        for (var one : player.method_51469().method_18467(BoryaEntity.class,
                player.method_5829().method_1014(NEAR))) {
            double distance = one.method_5858(player);
            if (distance < best) {
                best = distance;
                who = one;
            }
        }
        if (who == null) {
            player.method_43496(net.minecraft.class_2561.method_43470("(Бори рядом нет)")
                    .method_27692(net.minecraft.class_124.field_1080));
            return 0;
        }

        BoryaEntity speaker = who; // лямбде нужна неизменная ссылка
        // Awaits an answer for 20 seconds (400 ticks) with three word buttons and no task owner.
        var line = Talk.begin(speaker, player, "проверка",
                "Проверка разговора. Выбери ответ или промолчи.",
                List.of("да", "нет", "не знаю"), true, 20,
                speaker.switched("говорить через ЛЛМ"), null);
        // Setting then after begin works because an awaited line can only settle on a later click,
        // gift or tick, so the callback is in place before any answer arrives.
        line.then = answer -> player.method_43496(net.minecraft.class_2561.method_43470("<" + speaker.method_5477().getString() + "> понял: «" + answer + "»"));
        return 1;
    }
}
