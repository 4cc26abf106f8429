/*
 * Sets up the mod once at load: it registers entities, items, panels and commands, declares every
 * network payload type, and hooks server tick, block-use, block-break and connection events.
 * Client requests arrive through the registered receivers and are handed to the server thread,
 * which answers with payloads declared in the same method. The Borya helpers (Placed,
 * BoryaBedSync, Presence, Talk, TickMeter and others) keep their own state and are driven here at
 * fixed points of each server tick. Payload types are registered before the receivers and senders
 * that use them, and the order of tick listeners fixes the order their work runs in.
 */
package net.jalvetra.friend;

import java.util.Comparator;

import net.jalvetra.friend.debug.BoryaCommand;
import net.jalvetra.friend.debug.BoxReport;
import net.jalvetra.friend.debug.ChiselMode;
import net.jalvetra.friend.debug.HoldKeys;
import net.jalvetra.friend.debug.HomePlots;
import net.jalvetra.friend.debug.JumpTest;
import net.jalvetra.friend.debug.PathReport;
import net.jalvetra.friend.debug.PlayerTrace;
import net.jalvetra.friend.debug.Replay;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.debug.SkillsCommand;
import net.jalvetra.friend.debug.SkillsPanel;
import net.jalvetra.friend.debug.SpeedTest;
import net.jalvetra.friend.debug.TickMeter;
import net.jalvetra.friend.debug.TraceMode;
import net.jalvetra.friend.debug.VillagerInBed;
import net.jalvetra.friend.debug.WeatherPanel;
import net.jalvetra.friend.debug.ЛогБеты;
import net.jalvetra.friend.entity.BoryaBag;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.OwnLoading;
import net.jalvetra.friend.entity.BoryaSpawning;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.face.Peepers;
import net.jalvetra.friend.home.BoryaBedSync;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeZones;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.PlacedAsk;
import net.jalvetra.friend.home.PlacedMarks;
import net.jalvetra.friend.home.Presence;
import net.jalvetra.friend.item.ModItems;
import net.jalvetra.friend.place.Watch;
import net.jalvetra.friend.skills.WorldSkills;
import net.jalvetra.friend.skills.MineWindowOpenPayload;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Sounds;
import net.jalvetra.friend.talk.Talk;
import net.jalvetra.friend.talk.TalkCommand;
import net.jalvetra.friend.task.Fight;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.ДелаетВещи;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.Cave;
import net.jalvetra.friend.task.BoryaStructures;
import net.jalvetra.friend.task.LeftWorldData;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wheel.WheelAsk;
import net.jalvetra.friend.wheel.WheelPick;
import net.jalvetra.friend.wheel.WheelShow;
import net.jalvetra.friend.wood.Chops;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric creates this class and calls onInitialize; the only other member is the static id helper.
 */
public class McFriend implements ModInitializer {
    /**
     * Shared prefix for the logger name and for every identifier built by id.
     */
    public static final String MOD_ID = "mcfriend";
    /**
     * Single logger shared by the whole mod.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Runs once; every registration below lasts for the rest of the process, so calling it twice
     * would add duplicate listeners.
     */
    @Override
    public void onInitialize() {
        ModEntities.register();
        BoryaBag.register();
        Peepers.register();
        Sounds.register();
        WeatherPanel.register();
        SkillsPanel.register();
        OwnLoading.register();
        PlayerTrace.register();
        ЛогБеты.подключить();
        Chops.register();
        VillagerInBed.register();
        SkillsCommand.register();
        BoryaCommand.register();
        net.jalvetra.friend.talk.TalkPanel.start();
        Lines.load();
        // Payload types must be registered in PayloadTypeRegistry before any of them is sent or
        // received.
        PayloadTypeRegistry.playS2C().register(PathReport.TYPE, PathReport.CODEC);
        PayloadTypeRegistry.playS2C().register(RouteReport.TYPE, RouteReport.CODEC);
        PayloadTypeRegistry.playS2C().register(HoldKeys.TYPE, HoldKeys.CODEC);
        PayloadTypeRegistry.playS2C().register(ChiselMode.TYPE, ChiselMode.CODEC);
        PayloadTypeRegistry.playS2C().register(TraceMode.TYPE, TraceMode.CODEC);
        PayloadTypeRegistry.playS2C().register(BoxReport.TYPE, BoxReport.CODEC);
        PayloadTypeRegistry.playS2C().register(net.jalvetra.friend.task.TableShowPayload.TYPE, net.jalvetra.friend.task.TableShowPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlacedAsk.TYPE, PlacedAsk.CODEC);
        PayloadTypeRegistry.playS2C().register(PlacedMarks.TYPE, PlacedMarks.CODEC);
        PayloadTypeRegistry.playS2C().register(HomeZones.TYPE, HomeZones.CODEC);
        // Fabric networking calls receivers off the server thread, so the work is handed to
        // context.server().execute before touching the level.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(PlacedAsk.TYPE,
                (ask, context) -> context.server().execute(() -> {
                    class_3222 игрок = context.player();
                    // Радиус, который просит клиент, держим в пределах от 8 до 64 блоков
                    int радиус = Math.max(8, Math.min(64, ask.radius()));
                    // The clamped radius feeds both Placed.рядом and HomeGuess.оценить; a request
                    // for 3 gives 8, one for 100 gives 64, and 20 stays 20.
                    long[] клетки = Placed.of(игрок.method_51469()).рядом(игрок.method_24515(), радиус);
                    ServerPlayNetworking.send(игрок, new PlacedMarks(клетки));
                    // Ближайший к игроку Боря в пределах 64 блоков
                    BoryaEntity боря = игрок.method_51469()
                            .method_18467(BoryaEntity.class, игрок.method_5829().method_1014(64.0))
                            .stream().min(Comparator.comparingDouble(игрок::method_5858))
                            .orElse(null);
                    // Следом — зоны дома и дом этого Бори, если он нашёлся
                    ServerPlayNetworking.send(игрок, HomeZones.из(
                            HomeGuess.оценить(
                                    игрок.method_51469(), игрок.method_24515(), радиус, игрок),
                            боря == null ? null : боря.дом().дом()));
                }));
        // Runs at the start of every server tick, before any receiver or tick work scheduled for
        // that tick.
        ServerTickEvents.START_SERVER_TICK.register(server -> Placed.сброс());
        PayloadTypeRegistry.playC2S().register(WheelAsk.TYPE, WheelAsk.CODEC);
        PayloadTypeRegistry.playC2S().register(WheelPick.TYPE, WheelPick.CODEC);
        PayloadTypeRegistry.playS2C().register(WheelShow.TYPE, WheelShow.CODEC);
        // Both wheel receivers pass the sending player and the decoded payload to Wheel on the
        // server thread; WheelShow is declared just above for the server's replies.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(WheelAsk.TYPE,
                (просьба, context) -> context.server().execute(() -> Wheel.открыть(context.player(), просьба)));
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(WheelPick.TYPE,
                (выбор, context) -> context.server().execute(() -> Wheel.выбрал(context.player(), выбор)));
        net.jalvetra.friend.okno.ОкноБориСервер.register();
        // BoryaBeds must be declared before BoryaBedSync::тик, registered next, can send it.
        PayloadTypeRegistry.playS2C().register(net.jalvetra.friend.home.BoryaBeds.TYPE, net.jalvetra.friend.home.BoryaBeds.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(BoryaBedSync::тик);
        // Pairs with BoryaBedSync::тик: the player of the closing connection is passed to
        // BoryaBedSync.забыть.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                BoryaBedSync.забыть(handler.method_32311()));
        // Кровать: правая кнопка по кровати, рядом с изголовьем которой стоит Боря
        UseBlockCallback.EVENT.register((игрок, мир, рука, куда) -> {
            // Acts only when field_9236 is false and the level is a class_3218; otherwise it
            // returns without acting.
            if (мир.field_9236 || !(мир instanceof class_3218 сервер)) return class_1269.field_5811;
            class_2338 где = куда.method_17777();
            class_2680 s = сервер.method_8320(где);
            // Any block whose block object is not a class_2244 is ignored at once.
            if (!(s.method_26204() instanceof class_2244)) return class_1269.field_5811;
            // Both halves lead to the same position: the half whose field_9967 value equals
            // class_2742.field_12560 is used as is, the other half steps one block along its
            // field_11177 value.
            class_2338 голова = s.method_11654(class_2244.field_9967) == class_2742.field_12560
                    ? где : где.method_10093(s.method_11654(class_2244.field_11177));
            // Search box is the one-block box at голова grown by 2.0 on every side, so a Borya
            // standing beside the bed is found whichever half was clicked.
            for (BoryaEntity боря
                    : сервер.method_18467(BoryaEntity.class,
                            new class_238(голова).method_1014(2.0))) {
                // The first Borya whose Sleep.уступить returns true ends the search with
                // class_1269.field_5812; the rest are not asked.
                if (Sleep.уступить(боря, голова, игрок)) {
                    return class_1269.field_5812;
                }
            }
            // No nearby Borya agreed, so the same value as the early exits is returned.
            return class_1269.field_5811;
        });
        // Registered after the bed listener, so it sees only block uses the bed listener returned
        // class_1269.field_5811 for.
        UseBlockCallback.EVENT.register(ДелаетВещи::щелчок);
        ServerTickEvents.END_SERVER_TICK.register(Presence::тик);
        ServerTickEvents.END_WORLD_TICK.register(BoryaSpawning::тик);
        // Starts the measurement that TickMeter.end closes in the END_SERVER_TICK listener
        // registered below.
        ServerTickEvents.START_SERVER_TICK.register(TickMeter::begin);
        TalkCommand.register();
        Fight.register();
        WorldSkills.register();
        FirstVisitData.register();
        LeftWorldData.register();
        Replay.register();
        HomePlots.register();
        // TickMeter.end comes last in this lambda so Talk, the speed and jump tests and
        // Wand.watchTools fall inside the measured span, as do END_SERVER_TICK listeners
        // registered earlier.
        ServerTickEvents.END_SERVER_TICK.register(server -> { Talk.tick(server); SpeedTest.tickAll(); JumpTest.tickAll(); ModItems.Wand.watchTools(server); TickMeter.end(server); });
        // ChiselTest.began is told about every block attack, and the callback always returns
        // class_1269.field_5811 whatever it does.
        net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.register((player, level, hand, pos, side) -> {
            net.jalvetra.friend.debug.ChiselTest.began(player, level, pos);
            return class_1269.field_5811;
        });
        // Runs after a block is broken; ChiselTest and Furnace both get the same level, player,
        // position and state.
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, entity) -> {
            net.jalvetra.friend.debug.ChiselTest.broke(player, level, pos, state);
            net.jalvetra.friend.task.Печка.сломал(level, player, pos, state);
        });
        ModItems.register();
        Watch.register();
        net.jalvetra.friend.place.Aiming.register();
        Cave.подключить();
        BoryaStructures.подключить();
        ДругойМир.подключить();
        Кирка.подключить();
        PayloadTypeRegistry.playS2C().register(MineWindowOpenPayload.TYPE, MineWindowOpenPayload.CODEC);
        // Transcript must be set up before Transcript.file() is read for the log line.
        net.jalvetra.friend.mind.Transcript.init();
        LOGGER.info("Протокол разговоров: {}", net.jalvetra.friend.mind.Transcript.file());
        // Settings.get().panelOpen is read once, here at start-up.
        net.jalvetra.friend.debug.Panel.start(net.jalvetra.friend.mind.Settings.get().panelOpen);
    }

    /**
     * Every caller shares MOD_ID as the first argument to class_2960.method_60655, so id("x") and
     * a hand-built identifier from "mcfriend" and "x" match.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
