/*
 * Sets up the client side of the mod: entity renderers, the BoryaBag container screen, key
 * bindings, receivers for server payloads, disconnect cleanup, tick hooks and world render hooks.
 * Most receivers hand the payload to static renderer or screen state on the client thread through
 * execute, and the AFTER_ENTITIES render hooks then draw from that state every frame. One
 * end-of-tick handler reads all key bindings, opens screens only when none is showing, and sends
 * WheelAsk to the server. On disconnect the cached reports are cleared and the keys the server may
 * hold are released.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.client.okno.WindowKeys;
import net.jalvetra.friend.client.wheel.WheelScreen;
import net.jalvetra.friend.debug.BoxReport;
import net.jalvetra.friend.debug.PathReport;
import net.jalvetra.friend.entity.BoryaBag;
import net.jalvetra.friend.entity.ModEntities;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class McFriendClient implements ClientModInitializer {

    /**
     * The four debug toggles are registered only in a development environment and stay null
     * otherwise, so the tick handler checks each of them for null before reading it.
     */
    private static class_304 toggleEyes;
    private static class_304 togglePaths;
    private static class_304 toggleRoute;
    private static class_304 togglePlaced;
    /**
     * Registered unconditionally in onInitializeClient; the tick handler reads these three without
     * a null check, so they must be set before the first tick.
     */
    private static class_304 openSkills;
    private static class_304 openWheel;
    private static class_304 openMark;

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(ModEntities.FRIEND, FriendRenderer::new);
        EntityRendererRegistry.register(ModEntities.WALKER, WalkerRenderer::new);
        EntityRendererRegistry.register(ModEntities.BORYA, BoryaRenderer::new);
        class_3929.method_17542(BoryaBag.ТИП, BoryaBagScreen::new);
        EntityRendererRegistry.register(
                net.jalvetra.friend.face.Peepers.PEEPER, PeeperRenderer::new);

        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            // Only F6 to F9 are limited to development; skills, wheel and mark keys below exist in
            // every game.
            toggleEyes = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.mcfriend.toggle_eyes",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F6,
                    "category.mcfriend"
            ));
            togglePaths = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.mcfriend.toggle_paths",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F7,
                    "category.mcfriend"
            ));
            toggleRoute = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.mcfriend.toggle_route",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F8,
                    "category.mcfriend"
            ));
            togglePlaced = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.mcfriend.toggle_placed",
                    class_3675.class_307.field_1668,
                    GLFW.GLFW_KEY_F9,
                    "category.mcfriend"
            ));
        }
        openSkills = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mcfriend.skills",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                "category.mcfriend"
        ));
        // The same binding object is placed in SkillsScreen's static field; WheelScreen gets the
        // wheel binding the same way below.
        net.jalvetra.friend.client.skills.SkillsScreen.клавиша = openSkills;

        openWheel = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mcfriend.wheel",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                "category.mcfriend"
        ));
        WheelScreen.клавиша = openWheel;

        CheckWorldHandler.register();

        // B: открыть окно метки
        openMark = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mcfriend.mark",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "category.mcfriend"
        ));

        WindowKeys.register();

        // This payload only raises the SkillsScreen.шахтуСразу flag; the tick handler opens or
        // switches the screen on a later tick, once a player exists.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.skills.MineWindowOpenPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        net.jalvetra.friend.client.skills.SkillsScreen.шахтуСразу = true));
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.wheel.WheelShow.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // A WheelShow payload opens the wheel only when no screen is showing, so it
                    // never replaces an open screen.
                    if (context.client().field_1755 == null) {
                        context.client().method_1507(new net.jalvetra.friend.client.wheel.WheelScreen(payload));
                    }
                }));

        // Path and route reports are passed to their renderers directly from the receiver, without
        // execute, unlike the other receivers here.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                PathReport.TYPE,
                (payload, context) -> net.jalvetra.friend.client.PathDebugRenderer.accept(payload));
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.debug.RouteReport.TYPE,
                (payload, context) -> net.jalvetra.friend.client.RouteDebugRenderer.accept(payload));

        // резец: сервер включает и выключает показ
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.debug.ChiselMode.TYPE,
                (payload, context) -> context.client().execute(() ->
                        ChiselRenderer.showing(payload.on())));
        // трасса: сервер включает и выключает Tracer
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.debug.TraceMode.TYPE,
                (payload, context) -> context.client().execute(() ->
                        Tracer.set(context.client(), payload.on())));

        // коробки: отчёт сервера для BoxRenderer
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                BoxReport.TYPE,
                (payload, context) -> context.client().execute(() ->
                        BoxRenderer.accept(payload)));

        // поставленное игроком: метки для PlacedRenderer
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.home.PlacedMarks.TYPE,
                (payload, context) -> context.client().execute(() ->
                        PlacedRenderer.accept(payload)));
        // Bed reports go to BedPawRenderer.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.home.BoryaBeds.TYPE,
                (payload, context) -> context.client().execute(() ->
                        BedPawRenderer.accept(payload)));
        // показ и скрытие GhostBlockRenderer
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.task.TableShowPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        ВерстакПризрак.показ(payload.on(), payload.печка())));
        // HomeZones payloads feed PlacedRenderer, the same renderer that receives PlacedMarks.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.home.HomeZones.TYPE,
                (payload, context) -> context.client().execute(() ->
                        PlacedRenderer.accept(payload)));

        // сервер задаёт нажатие клавиш вперёд, спринта и прыжка
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.registerGlobalReceiver(
                net.jalvetra.friend.debug.HoldKeys.TYPE,
                (payload, context) -> {
                    // Runs without execute. Per the comment above, the three bindings are forward,
                    // sprint and jump; their pressed state is set straight from the payload, and
                    // the sprint flag is also applied to the player when one exists.
                    class_310 client =
                            class_310.method_1551();
                    client.field_1690.field_1894.method_23481(payload.forward());
                    client.field_1690.field_1867.method_23481(payload.sprint());
                    client.field_1690.field_1903.method_23481(payload.jump());
                    if (client.field_1724 != null) {
                        client.field_1724.method_5728(payload.sprint());
                    }
                });

        // при уходе с сервера сбрасываем показы
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Cached reports from server payloads are dropped so nothing from the old server is
            // drawn after reconnecting; a new receiver that caches state needs a matching forget
            // call here.
            PathDebugRenderer.forget();
            RouteDebugRenderer.forget();
            BoxRenderer.forget();
            PlacedRenderer.forget();
            BedPawRenderer.forget();
            ВерстакПризрак.forget();
            // отпускаем клавиши, которые мог держать сервер
            client.field_1690.field_1894.method_23481(false);
            client.field_1690.field_1867.method_23481(false);
            client.field_1690.field_1903.method_23481(false);
        });

        // End-of-tick hooks run in registration order: Bubbles, then HandshakeSender, then the
        // combined key handler below.
        ClientTickEvents.END_CLIENT_TICK.register(Bubbles::слушать);

        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(net.jalvetra.friend.client.HandshakeSender::onTick);

        CameraCommand.init();

        // The second lambda argument is unused; only the draw context reaches BubbleHud.
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
                (холст, доля) -> BubbleHud.draw(холст));

        // замер кадра
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES.register(FrameMeter::frame);

        // All world overlays use AFTER_ENTITIES and run in the order registered, after FrameMeter.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(ChiselRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(EyesDebugRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(PathDebugRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(BoxRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(RouteDebugRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(PlacedRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(BedPawRenderer::render);

        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES
                .register(ВерстакПризрак::render);

        // WalkerWatch and Tracer tick every tick, before any key handling.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            WalkerWatch.tick(client);
            Tracer.tick(client);
            // Permission is read once per tick; presses arriving while it is false are still
            // drained by the loop and discarded, so they do not open the screen later.
            boolean можно = net.jalvetra.friend.client.skills.SkillsScreen.можноОткрыть(client);
            while (openSkills.method_1436()) {
                if (можно && client.field_1755 == null) client.method_1507(new net.jalvetra.friend.client.skills.SkillsScreen());
            }
            // MineProgress is notified on every tick where a player exists and no screen is open.
            if (client.field_1755 == null && client.field_1724 != null) {
                net.jalvetra.friend.skills.MineProgress.вИгре();
            }
            // сервер попросил сразу открыть шахту
            if (net.jalvetra.friend.client.skills.SkillsScreen.шахтуСразу && client.field_1724 != null) {
                if (client.field_1755 == null) {
                    client.method_1507(new net.jalvetra.friend.client.skills.SkillsScreen());
                } else if (client.field_1755 instanceof net.jalvetra.friend.client.skills.SkillsScreen главный) {
                    главный.шахтуЕслиМожно(); // экран уже открыт
                }
            }
            while (openMark.method_1436()) {
                if (client.field_1755 == null && client.field_1724 != null) {
                    MarkScreen.открыть(client);
                }
            }
            boolean колесоМожно = net.jalvetra.friend.client.wheel.WheelScreen.можноОткрыть(client);
            // Every press is drained; presses that cannot open the wheel are skipped with continue
            // so they do not pile up.
            while (openWheel.method_1436()) {
                if (!колесоМожно || client.field_1755 != null || client.field_1724 == null) continue;
                // блок под прицелом, иначе Long.MIN_VALUE
                class_239 hit = client.field_1765;
                // Long.MIN_VALUE marks that no block is targeted; otherwise the targeted block
                // position is packed into a long by method_10063 and sent in WheelAsk. The screen
                // itself is opened only by the WheelShow receiver.
                long смотрю = Long.MIN_VALUE;
                // Only a block hit result whose type is field_1332 supplies a position; any other
                // result keeps the sentinel.
                if (hit instanceof class_3965 блок
                        && блок.method_17783() == class_239.class_240.field_1332) {
                    смотрю = блок.method_17777().method_10063();
                }
                ClientPlayNetworking.send(new net.jalvetra.friend.wheel.WheelAsk(смотрю));
            }

            // The null check skips this loop outside development. The returned mode picks the
            // message: 1 shows player-placed blocks, 2 the approximate zone, anything else means
            // hidden.
            while (togglePlaced != null && togglePlaced.method_1436()) {
                int режим = PlacedRenderer.toggle();
                if (client.field_1724 != null) {
                    String text = switch (режим) {
                        case 1 -> "[дом] поставленное игроком";
                        case 2 -> "[дом] примерная зона";
                        default -> "[дом] скрыто";
                    };
                    client.field_1724.method_7353(class_2561.method_43470(text), true);
                }
            }
            // PlacedRenderer.tick runs every tick whether or not the key was pressed.
            PlacedRenderer.tick(client);
            while (toggleRoute != null && toggleRoute.method_1436()) {
                // Any nonzero route mode also turns FaceLayer lasers on and mode 0 turns them off;
                // for example cycling to 2 shows numbered tiles with lasers on.
                int mode = RouteDebugRenderer.cycle();
                boolean lasers = mode != 0;
                net.jalvetra.friend.client.FaceLayer.lasers(lasers);
                if (client.field_1724 != null) {
                    String text = switch (mode) {
                        case 1 -> "[маршрут] плитки";
                        case 2 -> "[маршрут] плитки с номерами";
                        default -> "[маршрут] выключено";
                    };
                    client.field_1724.method_7353(class_2561.method_43470(text), true);
                }
            }
            // The toggle runs before the message, so isEnabled already reports the new state.
            while (togglePaths != null && togglePaths.method_1436()) {
                PathDebugRenderer.toggle();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(PathDebugRenderer.isEnabled()
                            ? "[маршруты] показ включён"
                            : "[маршруты] показ выключен"), true);
                }
            }
            while (toggleEyes != null && toggleEyes.method_1436()) {
                EyesDebugRenderer.toggle();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(EyesDebugRenderer.isEnabled()
                            ? "[глаза] показ фильтров включён"
                            : "[глаза] показ фильтров выключен"), true);
                }
            }
        });
    }
}
