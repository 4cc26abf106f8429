/*
 * Tests the mod's chat commands by running them in the shared test game and comparing the text
 * each one prints with the expected reply. Most lines go through run as the player. asLevel sends
 * them from a source with no player at a chosen permission level, and ticks collects what the
 * server prints over a number of ticks. Each test uses its own patch of world, found through
 * stand, at and near. Tests that spawn Borya, zombies or villagers remove them in finally blocks,
 * so later tests in the same world do not find them. The /повтор tests are skipped unless the
 * replay folder property was set before the mod started.
 */
package net.jalvetra.friend;

import static net.jalvetra.friend.PayloadsTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.jalvetra.friend.debug.Replay;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.talk.Talk;
import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_2168;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import org.junit.jupiter.api.Test;

/**
 * The commands /запись, /повтор, /навыки, /калибровка, /боря, /житель and /mcfriend, typed as
 * the player types them, with the rules and error paths they rest on. World area around (4000, 0).
 */
class CommandsTest {
    /** /повтор reads its recordings from the folder named by mcfriend.replays (read once, when the mod starts). */
    private static final Path ПОВТОРЫ = Path.of(System.getProperties().computeIfAbsent("mcfriend.replays",
            k -> FabricLoader.getInstance().getGameDir().resolve("повторы").toString()).toString());

    /**
     * Delegates to TestGame.run. The string it returns holds the command's replies, and every
     * assertion compares against that text.
     */
    private static String run(String line) {
        return TestGame.run(line);
    }

    /** What the server printed while ticking n times. */
    private static String ticks(int n) {
        // Timed replies, such as the talk timeout below, only show up as output produced during
        // ticks, so they are caught here and not from run.
        return printed(() -> TestGame.tick(n));
    }

    /** A command typed from a source without a player, at the given permission level. */
    private static String asLevel(int level, String line) {
        // The source is built from the server and the level alone, with no entity, so player-only
        // commands fail with their "player required" error instead of running.
        var game = TestGame.get();
        return printed(() -> {
            try {
                game.dispatcher.execute(line, new class_2168(game.server, level));
            } catch (CommandSyntaxException e) {
                // Syntax errors, including unknown-command and missing-player errors, are printed
                // rather than thrown, so they land in the captured text like any normal reply and
                // can be matched with startsWith.
                System.out.println(e.getMessage());
            }
        });
    }

    /**
     * The height is always 64, the floor level the tests build on. Yaw and pitch matter to
     * commands that read where the player looks, such as /житель.
     */
    private static void stand(double x, double z, float yaw, float pitch) {
        TestGame.get().player.method_5808(x, 64, z, yaw, pitch);
    }

    private static class_2680 at(int x, int y, int z) {
        return TestGame.get().world.method_8320(new class_2338(x, y, z));
    }

    /**
     * Matches on x and z only, inside a square of half-width r; y is ignored and removed entities
     * are skipped. With r = 0.01 it finds only an entity standing centred on that exact block.
     */
    private static <T extends class_1297> List<T> near(Class<T> type, double x, double z, double r) {
        return TestGame.get().world.entitiesForHost().stream()
                .filter(e -> type.isInstance(e) && !e.method_31481()
                        && Math.abs(e.method_23317() - x) <= r && Math.abs(e.method_23321() - z) <= r)
                .map(type::cast).toList();
    }

    /**
     * Paths are deleted deepest first (reverse order) so each folder is empty when its turn comes;
     * a folder that does not exist is left as is.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> all = Files.walk(dir)) {
            for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    // ---------------------------------------------------------------- permissions

    @Test
    void permissionsAreWhatEachCommandRequires() {
        // Commands gated behind a permission level are left out of a level-0 source's command
        // tree, so the dispatcher reports them as unknown rather than forbidden.
        String unknown = "Unknown or incomplete command";
        // op 2 commands are not there at all for a level-0 source
        for (String line : List.of("навыки сброс", "повтор", "калибровка итог", "боря очнись",
                "боря моб minecraft:zombie", "житель"))
            assertTrue(asLevel(0, line).startsWith(unknown), line);
        // level 2 is enough
        assertEquals("Бой: уровень 0, очков 0\n", asLevel(2, "навыки сброс"));
        // /запись and /mcfriend have no requirement: anyone gets to run them (a player is needed)
        assertTrue(asLevel(0, "запись").startsWith("A player is required"));
        // Reaching the player-required error shows that no permission check stopped the level-0
        // source first.
        assertTrue(asLevel(0, "mcfriend talk").startsWith("A player is required"));
    }

    // ---------------------------------------------------------------- /запись

    @Test
    void записьRecordsThePlayerUntilToggledOff() throws IOException {
        // The trace regex below expects exactly 4000.50 64.00 0.50 with yaw and pitch 0, so the
        // player is placed there.
        stand(4000.5, 0.5, 0, 0);
        // recording started by itself when the player joined, so the first /запись stops it
        assertEquals("Запись выключена.\n", run("/запись"));
        // Group 1 captures the new file's name, which is then looked up under mcfriend/игрок in
        // the game directory.
        Matcher on = Pattern.compile("Запись включена: (\\S+\\.txt)\\. Выключить — /запись\\.\n").matcher(run("/запись"));
        assertTrue(on.matches());
        Path file = FabricLoader.getInstance().getGameDir().resolve("mcfriend/игрок").resolve(on.group(1));
        // Four ticks with a line every second tick give exactly the two trace lines counted below.
        ticks(4);
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        assertTrue(lines.get(0).startsWith("# запись игрока Player, мир "), lines.get(0));
        // every second tick: time, position, look, flags, health and hand
        List<String> trace = lines.stream().filter(l -> l.matches("\\d\\d:\\d\\d:\\d\\d т \\d+ 4000\\.50 64\\.00 0\\.50 0 0 \\| вода нет .*\\| хп 20\\.0 \\| пусто")).toList();
        assertEquals(2, trace.size(), String.join("\n", lines));

        // Once recording is off, four more ticks must leave the file's line count unchanged.
        assertEquals("Запись выключена.\n", run("/запись"));
        ticks(4);
        assertEquals(lines.size(), Files.readAllLines(file, StandardCharsets.UTF_8).size());
    }

    // ---------------------------------------------------------------- /повтор

    @Test
    void повторPlaysARecordingAndPutsTheWorldBack() throws IOException {
        // The /повтор 999 reply names the folder the mod actually reads; if that is not the folder
        // derived from the property here, the test is skipped instead of failing.
        assumeTrue(run("/повтор 999").contains(ПОВТОРЫ.toString()),
                "mcfriend.replays was not set before the mod started");
        // Without the folder the listing reports it cannot be read; an empty folder gives "no
        // recordings"; pausing with nothing playing is refused.
        deleteTree(ПОВТОРЫ);
        assertTrue(run("/повтор").startsWith("Записи не читаются: " + ПОВТОРЫ));
        Files.createDirectories(ПОВТОРЫ);
        assertTrue(run("/повтор").startsWith("Записей нет в " + ПОВТОРЫ));
        assertEquals("Повтора нет. Начать: /повтор <номер>.\n", run("/повтор пауза"));

        // 40 frames from tick 100 walking +x, a block placed at tick 110, one broken line
        StringBuilder запись = new StringBuilder("поход 7\nцель 4020 64 -300\n");
        // Frame t moves x by 0.25 per tick from 4010, so tick 115 sits at 4010 + 15 × 0.25 =
        // 4013.75, the value checked later.
        for (int t = 100; t < 140; t++)
            запись.append("т ").append(t).append(' ').append(4010 + (t - 100) * 0.25).append(" 64 -299.5 0 0 0 0 20 300 - 0\n");
        запись.append("б 110 4012 64 -298 minecraft:air minecraft:stone\n")
                .append("п 100 - 4015,64,-300,WALK;4016,64,-300,DIG\nт сломано\nитог дошёл - 40\n");
        Files.writeString(ПОВТОРЫ.resolve("поход-7.txt"), запись, StandardCharsets.UTF_8);
        // the surroundings as recorded: one cell differs from this world, one already matches
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(ПОВТОРЫ.resolve("поход-7.мир")))) {
            out.write("з 0 minecraft:stone\nв 4014 64 -297 0\nв 4014 63 -297 0\n".getBytes(StandardCharsets.UTF_8));
        }
        // Placing stone here makes the lower recorded cell already match, so only the upper one is
        // corrected, giving "поправлено блоков 1".
        TestGame.get().world.method_8501(new class_2338(4014, 63, -297), class_2246.field_10340.method_9564());

        assertEquals("Записи походов:\n  7 — дошёл, 2 с\nПоказать: /повтор <номер>.\n", run("/повтор"));
        // A number with no file is refused with the path it looked for, and numbers start at 1.
        assertEquals("Нет записи " + ПОВТОРЫ.resolve("поход-8.txt") + ". Прогони походы на стенде.\n", run("/повтор 8"));
        assertTrue(run("/повтор 0").startsWith("Integer must not be less than 1, found 0"));

        assertEquals("Повтор похода 7: дошёл, 2 с. Мир вокруг пути — как на стенде: поправлено блоков 1."
                + " Строк не прочитано: 1.\n", run("/повтор 7"));
        // Starting the replay puts the recorded stone into the cell that differed.
        assertTrue(at(4014, 64, -297).method_27852(class_2246.field_10340));

        // At normal speed 15 ticks move playback from 100 to 115. That is past the block change at
        // tick 110, so the stone at 4012 64 -298 is already placed.
        ticks(15);
        WalkerEntity актёр = (WalkerEntity) Replay.актёр();
        assertNotNull(актёр);
        assertEquals(115, Replay.тикПоказа());
        assertEquals(4013.75, актёр.method_23317(), 1e-9);
        assertTrue(at(4012, 64, -298).method_27852(class_2246.field_10340));

        // Speed is capped at 4. At ×0.5, four server ticks advance playback by two, from 115 to
        // 117.
        assertTrue(run("/повтор скорость 5").startsWith("Double must not be more than 4.0, found 5.0"));
        assertEquals("Скорость ×0.5.\n", run("/повтор скорость 0.5"));
        ticks(4);
        assertEquals(117, Replay.тикПоказа());
        // going back undoes the recorded block change
        assertEquals("Тик 105 из 139.\n", run("/повтор тик 105"));
        // Seeking to 105, before the change at 110, puts the cell back to air.
        assertTrue(at(4012, 64, -298).method_26215());
        // While paused, ticks leave the playback tick where it is.
        assertEquals("Пауза. Ещё раз /повтор пауза — дальше.\n", run("/повтор пауза"));
        ticks(3);
        assertEquals(105, Replay.тикПоказа());
        // «беда» goes 400 ticks before the end, which a short recording clamps to its start, and unpauses
        assertEquals("За 20 секунд до конца записи.\n", run("/повтор беда"));
        assertEquals(100, Replay.тикПоказа());
        ticks(2);
        assertEquals(101, Replay.тикПоказа());

        // Stopping removes the actor and restores the cells it changed: the corrected upper cell
        // returns to air. The lower cell was never changed and keeps the stone this test placed.
        assertEquals("Повтор убран, блоки вернул как было.\n", run("/повтор стоп"));
        assertTrue(актёр.method_31481());
        assertNull(Replay.актёр());
        assertTrue(at(4014, 64, -297).method_26215());
        assertTrue(at(4014, 63, -297).method_27852(class_2246.field_10340));
        // A second stop finds nothing to remove.
        assertEquals("Повтора нет.\n", run("/повтор стоп"));
    }

    @Test
    void повторShowsAFrameOffItsRouteAsStanding() throws IOException {
        // Same skip condition as above: the replay folder must be the one the mod read at start.
        assumeTrue(run("/повтор 999").contains(ПОВТОРЫ.toString()),
                "mcfriend.replays was not set before the mod started");
        Files.createDirectories(ПОВТОРЫ);
        // a route is set, but the walker is not on it yet: step −1
        Files.writeString(ПОВТОРЫ.resolve("поход-6.txt"), "поход 6\nцель 4020 64 -310\n"
                + "т 100 4010 64 -309.5 0 0 0 0 20 300 - -1\nт 101 4010 64 -309.5 0 0 0 0 20 300 - -1\n"
                + "п 100 - 4015,64,-310,WALK\nитог дошёл - 2\n", StandardCharsets.UTF_8);
        run("/повтор 6");
        ticks(2);
        // Frames with step −1 name the walker as standing, even though a route is given.
        assertEquals("стоит · воздух 10/10 · хп 20", Replay.актёр().method_5477().getString());
        assertEquals("Повтор убран, блоки вернул как было.\n", run("/повтор стоп"));
    }

    // ---------------------------------------------------------------- /навыки

    @Test
    void навыкиRaiseAndResetBothBranches() {
        // Both branches are reset first, so the expected numbers do not depend on earlier tests.
        run("/навыки сброс");
        run("/навыки шахта сброс");
        assertEquals("Бой: уровень 3, очков 3\n", run("/навыки уровень 3"));
        // Without an argument the level rises by one: 3 becomes 4, with one point per level.
        assertEquals("Бой: уровень 4, очков 4\n", run("/навыки уровень"));
        assertTrue(run("/навыки уровень 0").startsWith("Integer must not be less than 1, found 0"));
        assertTrue(run("/навыки уровень 101").startsWith("Integer must not be more than 100, found 101"));

        // experience waits at level 0; the first level (pickaxe, no point) then converts it
        assertEquals("Шахта: уровень 0, очков 0, опыт 50 из 30\n", run("/навыки шахта опыт 50"));
        // One raise lands on level 2, because the 50 experience stored at level 0 is converted
        // once level 1 is reached. Level 1 gives no point, so 2 levels leave 1 point and 20 of the
        // next 40.
        assertEquals("Шахта: уровень 2, очков 1, опыт 20 из 40\n", run("/навыки шахта уровень"));
        // the last level keeps no experience and goes no higher
        assertEquals("Шахта: уровень 10, очков 9, опыт 0 из 0\n", run("/навыки шахта опыт 100000"));
        assertEquals("Шахта: уровень 10, очков 9, опыт 0 из 0\n", run("/навыки шахта уровень 5"));
        assertTrue(run("/навыки шахта опыт 100001").startsWith("Integer must not be more than 100000"));
        // The branch name alone is an incomplete command.
        assertTrue(run("/навыки шахта").startsWith("Unknown or incomplete command"));

        assertEquals("Бой: уровень 0, очков 0\n", run("/навыки сброс"));
        assertEquals("Шахта: уровень 0, очков 0, опыт 0 из 30\n", run("/навыки шахта сброс"));
    }

    // ---------------------------------------------------------------- /калибровка

    @Test
    void калибровкаBuildsTheFieldAndReadsTheWoolBack() throws IOException {
        Path папка = FabricLoader.getInstance().getGameDir().resolve("mcfriend/калибровка");
        // The folder is wiped so the "no fields in this world" reply is reproducible.
        deleteTree(папка);
        TestGame.floor(4000, 0, 4);
        stand(4000.5, 0.5, 0, 0);
        assertEquals("[калибровка] полей в этом мире нет — сперва /калибровка строить\n", run("/калибровка итог"));

        // the field starts 3 blocks off the player, on the ground
        assertTrue(run("/калибровка строить 5").startsWith("[калибровка] 100 участков от 4003 64 3. На белый бетон"));
        assertTrue(at(4005, 64, 5).method_27852(class_2246.field_10107));   // plot 1's answer stand
        assertTrue(at(4003, 64, 10).method_27852(class_2246.field_10620));  // the fence between plots
        assertEquals(List.of("", "0", "4003 64 3", "5"), Files.readAllLines(папка.resolve("поле.txt")));

        var world = TestGame.get().world;
        // The answer blocks go one above each plot's stand. Plot 2 is 20 blocks further on x and
        // plot 11 is 20 further on z, so a row holds ten plots.
        world.method_8501(new class_2338(4005, 65, 5), class_2246.field_10170.method_9564());   // plot 1: home
        world.method_8501(new class_2338(4025, 65, 5), class_2246.field_10314.method_9564());   // plot 2: not a home
        world.method_8501(new class_2338(4005, 65, 25), class_2246.field_10490.method_9564());  // plot 11: don't know
        assertEquals("[калибровка] дома: дом — 1, не дом — 1, не знаю — 1, без ответа — 97."
                + " Записано в run/mcfriend/калибровка/итог.tsv\n", run("/калибровка итог"));
        List<String> итог = Files.readAllLines(папка.resolve("итог.tsv"));
        // A header line plus one row per plot: 1 for home, 0 for not home, 0.5 for "don't know"
        // and "-" for no answer.
        assertEquals(101, итог.size());
        assertTrue(итог.get(1).startsWith("1\t1\t"));
        assertTrue(итог.get(2).startsWith("2\t0\t"));
        assertTrue(итог.get(3).startsWith("3\t-\t"));
        assertTrue(итог.get(11).startsWith("11\t0.5\t"));

        // a rebuild reuses the saved origin wherever the player stands
        stand(4000.5, -10.5, 0, 0);
        // Although the player has moved ten blocks along −z, the origin saved in поле.txt is
        // reused.
        assertTrue(run("/калибровка строить 5").contains(" от 4003 64 3."));
        // the cave field goes beside the saved home field
        String пещеры = run("/калибровка пещеры 5");
        // The cave field's origin is 130 blocks along −z from the saved home origin.
        assertTrue(пещеры.startsWith("[калибровка] 36 пещерных участков от 4003 64 -127."), пещеры);
        // An unknown structure name is refused and named in the reply.
        assertTrue(run("/калибровка постройка no_such").startsWith("[калибровка] не встала: no_such"));
    }

    // ---------------------------------------------------------------- /боря

    @Test
    void боряМобPlacesAMobAroundBorya() {
        TestGame.floor(3800, -100, 30);
        stand(3790.5, -110.5, 0, 0);
        // The player stands south-west of Borya on the −z side, so "behind" Borya points toward
        // the player.
        BoryaEntity боря = TestGame.borya(3800.5, -99.5);  // looks along +z
        try {
            // The reply gives a distance between 3 and 7 for a request of 5.
            String сзади = run("/боря моб minecraft:zombie 5 сзади шлем");
            assertTrue(сзади.matches("Поставил: .*, [3-7] бл\\. за спиной у Бори, в шлеме\n"), сзади);
            List<class_1642> зомби = near(class_1642.class, 3800.5, -100, 40);
            assertEquals(1, зомби.size());
            // Borya stands at z −99.5, so z below −102 means behind him on the player's side; y 64
            // means it was placed on the floor.
            assertTrue(зомби.get(0).method_23321() < -102);   // behind Borya, on the player's side
            assertEquals(64, зомби.get(0).method_23318(), 1e-9);

            String перед = run("/боря моб minecraft:zombie");
            // With no distance given, "in front" lands 16 to 24 blocks ahead; "у тебя" lands 1 to
            // 5 blocks from the player.
            assertTrue(перед.matches("Поставил: .*, (1[6-9]|2[0-4]) бл\\. перед Борей\n"), перед);
            assertTrue(run("/боря моб minecraft:zombie у тебя").matches("Поставил: .*, [1-5] бл\\. рядом с тобой\n"));

            // no ground within reach ahead of him
            assertEquals("Там негде встать: поверни Борю или поставь ближе\n", run("/боря моб minecraft:zombie 64"));
            assertEquals("У Бори нет дома\n", run("/боря моб minecraft:zombie дома"));
            // «дома» takes no distance; the distance is 1..64
            assertTrue(run("/боря моб minecraft:zombie 5 дома").startsWith("Incorrect argument for command"));
            assertTrue(run("/боря моб minecraft:zombie 65").startsWith("Integer must not be more than 64, found 65"));
            // Only the three successful placements spawned zombies; the refused ones added none.
            assertEquals(3, near(class_1642.class, 3800.5, -100, 70).size());
        } finally {
            боря.method_31472();
            // Cleanup uses the same 70 radius so every zombie this test spawned is removed.
            near(class_1642.class, 3800.5, -100, 70).forEach(class_1297::method_31472);
        }
    }

    @Test
    void боряОчнисьRevivesAFallenBorya() {
        TestGame.floor(3800, -250, 3);
        BoryaEntity боря = TestGame.borya(3800.5, -249.5);
        try {
            // A blow of 1000 is reported as taken, yet Borya is left fallen at health 1 rather
            // than removed.
            assertTrue(боря.method_5643(боря.method_48923().method_48830(), 1000f));
            assertTrue(боря.погиб());
            assertEquals(1f, боря.method_6032());
            assertEquals("Боря очнулся\n", run("/боря очнись"));
            assertFalse(боря.погиб());
            // Reviving restores full health; a second call only says he is already conscious.
            assertEquals(боря.method_6063(), боря.method_6032());
            assertEquals("Боря и так в сознании\n", run("/боря очнись"));
        } finally {
            боря.method_31472();
        }
    }

    // ---------------------------------------------------------------- /житель

    private static void bed(int x, int z, class_2350 facing) {
        var world = TestGame.get().world;
        // Both halves share the facing; the foot sits at x,64,z and the head one block along
        // facing.
        class_2680 foot = class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, facing)
                .method_11657(class_2244.field_9967, class_2742.field_12557);
        class_2338 at = new class_2338(x, 64, z);
        world.method_8501(at, foot);
        world.method_8501(at.method_10093(facing), foot.method_11657(class_2244.field_9967, class_2742.field_12560));
    }

    @Test
    void жительLiesInTheAimedBedOrInBoryasBed() {
        TestGame.floor(3700, 100, 8);
        stand(3700.5, 100.5, 0, 0);
        // With no Borya nearby and no bed in sight, the command refuses.
        assertEquals("Бори рядом нет (или посмотри на кровать)\n", run("/житель"));

        // aiming at the foot half: the villager goes into the head half
        bed(3700, 102, class_2350.field_11035);
        // The pitch of 35 aims down at the foot half two blocks ahead. The head half is one block
        // further along +z, at 103, where the villager is expected with its sleeping position.
        stand(3700.5, 100.5, 0, 35);
        assertEquals("Житель лёг в эту кровать.\n", run("/житель"));
        List<class_1646> жители = near(class_1646.class, 3700.5, 103.5, 0.01);
        assertEquals(1, жители.size());
        assertEquals(new class_2338(3700, 64, 103), жители.get(0).method_18398().orElseThrow());
        // A bed already holding a villager is refused.
        assertEquals("Эта кровать занята\n", run("/житель"));

        // not aiming at a bed: Borya's bed, once he has one
        stand(3700.5, 100.5, 180, 0);
        BoryaEntity боря = TestGame.borya(3697.5, 98.5);
        try {
            assertEquals("У Бори нет своей кровати — назначь колесом «Это твоя кровать» или посмотри на кровать\n",
                    run("/житель"));
            bed(3704, 96, class_2350.field_11043);
            // The bed is built with its head toward −z at 95, and that head block is what gets
            // assigned to Borya.
            боря.кровать().назначить(боря, new class_2338(3704, 64, 95));
            assertEquals("Житель лёг в кровать Бори. Ночью Боря придёт и прогонит его.\n", run("/житель"));
            assertEquals(1, near(class_1646.class, 3704.5, 95.5, 0.01).size());
            // With the villager already in it, Borya's bed counts as taken.
            assertEquals("Кровать Бори занята или её нет\n", run("/житель"));
        } finally {
            боря.method_31472();
            near(class_1646.class, 3700, 100, 10).forEach(class_1297::method_31472);
        }
    }

    // ---------------------------------------------------------------- /mcfriend

    /** The id the last question's buttons carry ("/mcfriend answer <id> <index>"), which chat text does not show. */
    private static long lastLine() throws ReflectiveOperationException {
        // Reads the private counter by reflection. The last id handed out is taken as one below
        // it, which holds only while each question takes the next number.
        var nextId = Talk.class.getDeclaredField("nextId");
        nextId.setAccessible(true);
        return (long) nextId.get(null) - 1;
    }

    @Test
    void mcfriendTalkAsksAndTheButtonsAnswer() throws Exception {
        TestGame.floor(3900, -300, 3);
        stand(3900.5, -300.5, 0, 0);
        // With no Borya nearby, no question is asked.
        assertEquals("(Бори рядом нет)\n", run("/mcfriend talk"));

        BoryaEntity боря = TestGame.borya(3902.5, -299.5);
        try {
            assertTrue(run("/mcfriend talk").endsWith("  [да] [нет] [не знаю] [промолчать]\n"));
            long id = lastLine();
            // The question's prompt is also written to a file, whose sections are checked here.
            String prompt = Files.readString(FabricLoader.getInstance().getGameDir().resolve("mcfriend/разговор/проверка.txt"));
            assertTrue(prompt.contains("=== задача ===\nПроверка разговора. Выбери ответ или промолчи.\n"), prompt);
            assertTrue(prompt.contains("=== кто говорит ===\nБоря\n"), prompt);
            assertTrue(prompt.contains("=== чем может кончиться ===\n- да\n- нет\n- не знаю\n- молчит"), prompt);

            // Answers are indexed 0 for да, 1 for нет and 2 for не знаю, with −1 for silence, so 3
            // matches no button. Ids start at 1.
            assertEquals("(такого ответа нет)\n", run("/mcfriend answer " + id + " 3"));
            assertTrue(run("/mcfriend answer " + id + " -2").startsWith("Integer must not be less than -1, found -2"));
            assertTrue(run("/mcfriend answer 0 0").startsWith("Long must not be less than 1, found 0"));
            String ответ = run("/mcfriend answer " + id + " 1");
            assertTrue(ответ.endsWith("<Боря> понял: «нет»\n→ нет\n"), ответ);
            // Once answered, the same line rejects further answers.
            assertEquals("(этот разговор уже кончился)\n", run("/mcfriend answer " + id + " 1"));

            // unanswered, the line ends in silence after its 20 seconds
            run("/mcfriend talk");
            long второй = lastLine();
            // Removing Borya leaves the second question open. Silence is recorded only on the
            // 401st tick, after the 400 ticks of its 20 seconds; later answers are then refused.
            боря.method_31472();
            assertFalse(ticks(400).contains("понял"));
            assertTrue(ticks(1).contains("> понял: «молчит»"));
            assertEquals("(этот разговор уже кончился)\n", run("/mcfriend answer " + второй + " -1"));
        } finally {
            боря.method_31472();
        }
    }
}
