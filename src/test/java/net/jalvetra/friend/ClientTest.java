package net.jalvetra.friend;

import static net.jalvetra.friend.PayloadsTest.clientTick;
import static net.jalvetra.friend.PayloadsTest.got;
import static net.jalvetra.friend.PayloadsTest.press;
import static net.jalvetra.friend.PayloadsTest.printed;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.jalvetra.friend.client.MarkScreen;
import net.jalvetra.friend.client.skills.SkillsScreen;
import net.jalvetra.friend.debug.Check;
import net.jalvetra.friend.debug.SnapshotSaver;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.PlacedMarks;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3675;
import net.minecraft.class_5218;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client parts that run on the stand-ins: /камера, the skills screen K (up to OpenGL), the debug mark B, the F6–F9 overlays (with the F9 requests), the check-scene tour O. */
class ClientTest {
    static final int X = 16100, Z = 0;
    static class_310 client;

    @BeforeAll
    static void start() {
        client = PayloadsTest.openClient();
        TestGame.floor(X, Z, 16);
    }

    @AfterAll
    static void stop() {
        PayloadsTest.closeClient();
    }

    @BeforeEach
    void here() {
        client.method_1507(null);
        got.clear();
        TestGame.get().player.field_13987.method_14363(X + 0.5, 64, Z + 0.5, 0, 0);   // teleported: the client's player follows
    }

    // --- /камера ---

    @Test
    void cameraFollowsTheNearestWalkerButNotBorya() {
        WalkerEntity walker = ModEntities.WALKER.method_5883(TestGame.get().world);   // the client's world shows the server's
        walker.method_5814(X + 5.5, 64, Z + 20.5);
        TestGame.get().world.method_8649(walker);
        BoryaEntity borya = TestGame.borya(X + 1.5, Z + 1.5);
        try {
            assertTrue(TestGame.run("/камера 1").contains("Double must not be less than 2.0, found 1.0"));
            assertEquals("Камера за Ходоком: вкл, 10 бл\n", TestGame.run("/камера 10"));
            clientTick();   // ten blocks behind the walker, along where the camera looks
            class_243 behind = walker.method_19538().method_1020(client.field_1724.method_5720().method_1021(10));
            assertEquals(behind.field_1352, client.field_1724.method_23317(), 1e-6);
            assertEquals(behind.field_1350, client.field_1724.method_23321(), 1e-6);
            assertEquals(behind.field_1351 + walker.method_17682() * 0.8, client.field_1724.method_23318() + 1.62, 1e-6);   // his eyes, not his feet, there

            assertEquals("Камера за Ходоком: выкл\n", TestGame.run("/камера"));
            walker.method_5814(X + 9.5, 64, Z + 20.5);
            clientTick();
            assertEquals(behind.field_1352, client.field_1724.method_23317(), 1e-6);
        } finally {
            walker.method_31472();
            borya.method_31472();
        }
    }

    // --- K, the skills screen ---

    @Test
    void skillsKeyOpensTheSkillsScreenWhichReadsItsClipAndPictures() throws ReflectiveOperationException {
        assertThrows(LinkageError.class, () -> press(GLFW.GLFW_KEY_K));   // its textures go up through OpenGL, not here
        SkillsScreen screen = assertInstanceOf(SkillsScreen.class, client.field_1755);
        assertEquals(8, field(field(screen, "clip"), "frameCount"));   // skills/clip.json's eight sword frames
        assertTrue(((java.util.Map<?, ?>) field(screen, "faces")).containsKey("1"));   // Borya's face drawn from his skin picture
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // --- B, the debug mark ---

    @Test
    void markKeyTakesASnapshotAndEnterClosesTheNote() throws IOException {
        BoryaEntity borya = TestGame.borya(X + 1.5, Z + 1.5);
        press(GLFW.GLFW_KEY_B);
        assertInstanceOf(MarkScreen.class, client.field_1755);
        TestGame.tick(1);   // the snapshot is taken on the server
        borya.method_31472();
        Path last;
        try (Stream<Path> marks = Files.list(SnapshotSaver.папка())) {
            last = marks.max(Comparator.comparing(p -> p.toFile().lastModified())).orElseThrow();
        }
        assertTrue(Files.readString(last.resolve("что.txt")).contains("ты: 16100.50 64.00 0.50"), last.toString());
        try (Stream<Path> data = Files.list(last.resolve("данные"))) {   // the mod's saved data, written by the world's save and copied
            List<String> saved = data.map(p -> p.getFileName().toString()).toList();
            assertTrue(saved.containsAll(List.of("mcfriend_skills.dat", "mcfriend_borya_appeared.dat")), saved.toString());
        }
        List<String> nbt;
        try (Stream<Path> files = Files.list(last)) {
            nbt = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".nbt")).sorted().toList();
        }
        assertTrue(nbt.contains("ты.nbt") && nbt.contains("боря-1.nbt") && nbt.stream().anyMatch(n -> n.startsWith("куски-")), nbt.toString());

        String[] shown = new String[1];   // a note typed on the client's keyboard into the open screen, then Enter
        String log = StartJobsTest.лог(() -> shown[0] = TestGame.run(">ёлка у дома"));
        assertNull(client.field_1755);
        assertTrue(shown[0].matches("(?s).*Отметка \\d+ сохранена.*"), shown[0]);
        assertTrue(log.contains("написал: ёлка у дома"), log);
    }

    @Test
    void escClosesTheNoteWithoutWords() {
        TestGame.run(">b");   // B pressed in game, then the ticks: the note window opens
        TestGame.tick(1);
        assertInstanceOf(MarkScreen.class, client.field_1755);
        String log = StartJobsTest.лог(() -> TestGame.run(">\u001bя"));   // the Escape character presses Esc: the letter after it finds no window
        assertNull(client.field_1755);
        assertTrue(log.contains("окно закрыто без слов") && !log.contains("написал"), log);
    }

    // --- F6–F9 overlays ---

    @Test
    void debugKeysToggleTheirOverlays() {
        assertTrue(press(GLFW.GLFW_KEY_F6).contains("[глаза] показ фильтров включён"));
        assertTrue(press(GLFW.GLFW_KEY_F6).contains("[глаза] показ фильтров выключен"));
        assertTrue(press(GLFW.GLFW_KEY_F7).contains("[маршруты] показ включён"));
        assertTrue(press(GLFW.GLFW_KEY_F7).contains("[маршруты] показ выключен"));
        assertEquals("[маршрут] плитки", press(GLFW.GLFW_KEY_F8).strip());
        assertEquals("[маршрут] плитки с номерами", press(GLFW.GLFW_KEY_F8).strip());
        assertEquals("[маршрут] выключено", press(GLFW.GLFW_KEY_F8).strip());
    }

    @Test
    void homeOverlayAsksForPlacedCellsOnceASecondWhileOn() {
        class_2338 mine = new class_2338(X + 3, 64, Z);
        Placed.of(TestGame.get().world).отметить(mine);
        assertTrue(press(GLFW.GLFW_KEY_F9).contains("[дом] поставленное игроком"));
        TestGame.tick(1);
        assertEquals(1, got(PlacedMarks.class).size());
        assertTrue(Arrays.stream(got(PlacedMarks.class).get(0).cells()).anyMatch(c -> c == mine.method_10063()));
        for (int i = 0; i < 18; i++) clientTick();
        TestGame.tick(1);   // its client tick is the 20th since the first ask: the next ask
        assertEquals(1, got(PlacedMarks.class).size());
        TestGame.tick(1);
        assertEquals(2, got(PlacedMarks.class).size());

        assertTrue(press(GLFW.GLFW_KEY_F9).contains("[дом] примерная зона"));
        assertTrue(printed(() -> TestGame.tick(1)).contains("[дом] "));   // the zone where you stand, told
        assertTrue(press(GLFW.GLFW_KEY_F9).contains("[дом] скрыто"));
        got.clear();
        for (int i = 0; i < 25; i++) clientTick();
        TestGame.tick(1);
        assertEquals(0, got(PlacedMarks.class).size());
    }

    // --- O, the check-scene tour, in game ---

    @Test
    void checkKeyStagesTheTourAndShiftStepsOnKeepingThePlace() throws IOException {
        assertTrue(checkKey().contains("Это не мир проверки"));
        class_3218 world = TestGame.get().world;
        Path place = TestGame.get().server.method_27050(class_5218.field_24188).resolve("проверка.txt");
        Files.deleteIfExists(place);
        world.seedForHost = Check.ЗЕРНО;   // a world created with the check seed, and its save folder
        try {
            String said = checkKey();
            assertTrue(said.contains("Пункт МВ.1: ") && said.contains(" (1 из 19)"), said);
            class_3675.heldForHost.add(GLFW.GLFW_KEY_LEFT_SHIFT);
            said = checkKey();
            assertTrue(said.contains("Пункт МВ.2: Мысли вслух: ты далеко, потом подходишь (2 из 19)"), said);
            class_3675.heldForHost.clear();
            List<String> kept = Files.readAllLines(place);
            assertEquals(3, kept.size(), kept.toString());
            assertEquals(List.of("сцена: Мысли вслух: ты далеко, потом подходишь", "пункт: МВ.2"), kept.subList(0, 2));
            assertTrue(kept.get(2).startsWith("круг: МВ.1;МВ.2;"), kept.get(2));
            said = checkKey();
            assertTrue(said.contains("Пункт МВ.2: Мысли вслух: ты далеко, потом подходишь (2 из 19)"), said);
        } finally {
            world.seedForHost = 0;
            class_3675.heldForHost.clear();
            for (BoryaEntity staged : world.method_18198(ModEntities.BORYA, b -> true)) staged.method_31472();
        }
    }

    /** O pressed in game, its client tick and a server tick; what was printed. */
    private static String checkKey() {
        return printed(() -> {
            class_304.tapForHost(GLFW.GLFW_KEY_O);
            clientTick();
            TestGame.tick(1);   // Check.клавиша runs on the server
        });
    }
}
