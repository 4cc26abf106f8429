package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.debug.Panel;
import net.jalvetra.friend.debug.WeatherPanel;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.FacePanel;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1538;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web panels the mod starts in a development run, driven over HTTP on 127.0.0.1:
 * each page is the shipped one, its JSON answers, and a change made through its paths reaches the
 * game. World area around (6000, 0).
 */
class PanelsTest {
    /**
     * One client shared by every request in the class.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final int X = 6000;

    @BeforeAll
    static void boot() {
        TestGame.get();
        TestGame.floor(X, 0, 12);
    }

    // --- talk panel (its server also carries the weather and skills panels) ---

    @Test
    void talkPanelPagesAndRequestsReachBorya() throws Exception {
        // The talk panel answers on the same port as the weather panel, so that port is used here.
        int port = WeatherPanel.порт();
        BoryaEntity b = TestGame.borya(X + 0.5, 0.5);
        class_2960 cow = McFriend.id("cow");
        // On the world's first day the mod turns "follow me" back off at once: the second morning.
        var world = TestGame.get().world;
        // Time of day is saved so the finally block can restore it for other tests.
        long day = world.method_8532();
        // 24000 is one full day, so 25000 is 1000 ticks into the second day.
        world.method_29199(24000 + 1000);
        TestGame.get().player.method_5814(X + 2.5, 64, 0.5);
        try {
            assertPage(port, "/", "assets/mcfriend/talk.html");
            assertPage(port, "/живое", "assets/mcfriend/alive.html");

            // /звери: the catalogue's kinds with the meetings from Borya's last snapshot.
            b.met().встретил(cow);
            // Twenty of Borya's own ticks, so his published snapshot includes the new meeting.
            tickOnly(b, 20);
            JsonObject cowRow = null;
            for (JsonElement e : json(get(port, "/звери")).getAsJsonArray())
                if (cow.toString().equals(e.getAsJsonObject().get("вид").getAsString())) cowRow = e.getAsJsonObject();
            assertNotNull(cowRow, "cow is in the catalogue");
            assertEquals(1, cowRow.get("встреч").getAsInt());
            assertTrue(cowRow.get("реплик").getAsInt() > 0);

            // Requests wait until Borya's tick takes them.
            assertEquals(200, get(port, "/сказать?что=Привет, мир.&как=весело").statusCode());
            assertEquals(200, get(port, "/выключатель?как=1").statusCode());
            assertEquals(200, get(port, "/внимание?вид=mcfriend:cow").statusCode());
            // Something said about the cow, so the reset below has a wait to clear.
            b.said().сказал(cow, b.method_37908().method_8510());
            assertEquals(200, get(port, "/сбросить-встречи?вид=mcfriend:cow").statusCode());
            // The switch is not on yet: the request is only taken in Borya's tick.
            assertFalse(b.switched("ходить за мной"));
            tickOnly(b, 1);
            assertTrue(b.switched("ходить за мной"));
            assertEquals(cow, b.велено());
            // One /сбросить-встречи clears both the meeting count and the wait after speech.
            assertEquals(0, b.met().встреч(cow));
            assertEquals(0, b.said().ждать(cow, b.method_37908().method_8510()));
            assertTrue(b.bubble().прозвучали().stream().anyMatch(p -> p.текст().contains("Привет")),
                    "the phrase from the panel is spoken: " + b.bubble().прозвучали());

            // The switch off again; any other value than 1/да/true means off.
            get(port, "/выключатель?как=нет");
            tickOnly(b, 1);
            assertFalse(b.switched("ходить за мной"));

            // /забыть without a kind forgets what he said about everyone.
            b.said().сказал(cow, b.method_37908().method_8510());
            get(port, "/забыть");
            tickOnly(b, 1);
            assertEquals(0, b.said().ждать(cow, b.method_37908().method_8510()));

            // Bad requests are refused at once.
            assertEquals(400, get(port, "/сказать?что=%20%20").statusCode());
            assertEquals(400, get(port, "/внимание?вид=Not a kind").statusCode());
        } finally {
            b.method_31472();
            world.method_29199(day);
            TestGame.get().player.method_5814(0.5, 64, 0.5);
        }
    }

    // --- weather panel ---

    @Test
    void weatherPanelShowsWorldAndBoryaAndSetsWeather() throws Exception {
        int port = WeatherPanel.порт();
        // Borya at z 4.5, with the player 3 blocks east of him; the bolt check below depends on
        // this.
        BoryaEntity b = TestGame.borya(X + 0.5, 4.5);
        TestGame.get().player.method_5814(X + 3.5, 64, 4.5);
        var world = TestGame.get().world;
        try {
            assertPage(port, "/pogoda", "assets/mcfriend/weather.html");
            // Only the known subpaths of /pogoda are served; others give 404.
            assertEquals(404, get(port, "/pogoda/other").statusCode());

            // The panel writes its code and URL into a text file in the game folder's mcfriend
            // directory.
            String file = Files.readString(FabricLoader.getInstance().getGameDir().resolve("mcfriend/окно-погоды.txt"));
            assertTrue(file.startsWith("Окно погоды. Код: " + WeatherPanel.кодОкна()), file);
            assertTrue(file.contains("http://127.0.0.1:" + port + "/pogoda"), file);

            assertEquals(200, get(port, "/pogoda/set?how=rain").statusCode());
            TestGame.tick(11);  // rain comes at the end of the next tick; his snapshot, every 10 ticks, may be taken before it
            assertTrue(world.method_8419());
            assertFalse(world.method_8546());
            JsonObject data = json(get(port, "/pogoda/data")).getAsJsonObject();
            assertTrue(data.getAsJsonObject("мир").get("дождь").getAsBoolean());
            assertEquals("дождь везде", data.getAsJsonObject("мир").get("навязано").getAsString());
            boolean seen = false;
            for (JsonElement e : data.getAsJsonArray("бори"))
                if (e.getAsJsonObject().get("кто").getAsInt() == b.method_5628()) {
                    seen = true;
                    // Borya at X + 0.5 is reported as x = X, an integer.
                    assertEquals(X, e.getAsJsonObject().get("x").getAsInt());
                    assertEquals("plains", e.getAsJsonObject().get("биом").getAsString());
                    assertTrue(e.getAsJsonObject().get("игра").getAsBoolean(), "the rain falls on him in the open");
                }
            assertTrue(seen, "Borya's snapshot is on the page: " + data);
            // Under a roof the rain no longer falls on him.
            for (int x = X - 1; x <= X + 1; x++)
                for (int z = 3; z <= 5; z++) world.method_8501(new class_2338(x, 67, z), class_2246.field_10340.method_9564());
            // Ten ticks, so a new snapshot is taken under the roof.
            TestGame.tick(10);
            for (JsonElement e : json(get(port, "/pogoda/data")).getAsJsonObject().getAsJsonArray("бори"))
                if (e.getAsJsonObject().get("кто").getAsInt() == b.method_5628())
                    assertFalse(e.getAsJsonObject().get("игра").getAsBoolean(), "under the roof: " + e);
            // Takes the roof down again by setting the same blocks to field_10124.
            for (int x = X - 1; x <= X + 1; x++)
                for (int z = 3; z <= 5; z++) world.method_8501(new class_2338(x, 67, z), class_2246.field_10124.method_9564());

            get(port, "/pogoda/set?how=thunder");
            TestGame.tick(1);
            assertTrue(world.method_8546());

            get(port, "/pogoda/set?how=snow");
            TestGame.tick(1);
            // Snow is forced through the static Weather.навязано that the biome mixins read;
            // "biome" clears it.
            assertEquals(class_1959.class_1963.field_9383, Weather.навязано);
            get(port, "/pogoda/set?how=biome");
            TestGame.tick(1);
            assertNull(Weather.навязано);

            // A bolt strikes N blocks from the Borya nearest the player, away from the player.
            assertEquals(200, get(port, "/pogoda/set?how=bolt-10").statusCode());
            TestGame.tick(1);
            List<class_1297> bolts = new ArrayList<>();
            for (class_1297 e : world.method_27909()) if (e instanceof class_1538) bolts.add(e);
            assertEquals(1, bolts.size());
            assertEquals(X - 9.5, bolts.get(0).method_23317(), 1e-6);
            assertEquals(4.5, bolts.get(0).method_23321(), 1e-6);

            get(port, "/pogoda/set?how=clear");
            TestGame.tick(1);
            assertFalse(world.method_8419());
            assertFalse(world.method_8546());

            // A successful set answers with the text "ок".
            assertEquals("ок", get(port, "/pogoda/set?how=reset").body());
            assertEquals(400, get(port, "/pogoda/set?how=hail").statusCode());
            // "hail" is not a known kind, and a distance of 100 is not accepted, so both get 400.
            assertEquals(400, get(port, "/pogoda/set?how=bolt-100").statusCode());
        } finally {
            b.method_31472();
            TestGame.get().player.method_5814(0.5, 64, 0.5);
        }
    }

    // --- skill-tier panels ---

    @Test
    void skillPanelsSetAndRaiseTiers() throws Exception {
        int port = WeatherPanel.порт();
        try {
            assertPage(port, "/navyki", "assets/mcfriend/navyki.html");
            assertPage(port, "/povyshenie", "assets/mcfriend/povyshenie.html");
            assertEquals(404, get(port, "/navyki/other").statusCode());
            Path dir = FabricLoader.getInstance().getGameDir().resolve("mcfriend");
            assertTrue(Files.readString(dir.resolve("окно-навыков.txt")).contains("http://127.0.0.1:" + port + "/navyki"));
            assertTrue(Files.readString(dir.resolve("окно-повышения.txt")).contains("http://127.0.0.1:" + port + "/povyshenie"));

            // First every branch to 2, then garden alone to 4, so the data must show both values.
            assertEquals(200, get(port, "/navyki/set?branch=all&n=2").statusCode());
            assertEquals(200, get(port, "/navyki/set?branch=garden&n=4").statusCode());
            JsonObject tiers = json(get(port, "/navyki/data")).getAsJsonObject();
            // One entry per branch in SkillTiers.ВЕТКИ.
            assertEquals(SkillTiers.ВЕТКИ.length, tiers.size());
            assertEquals(4, tiers.get("garden").getAsInt());
            assertEquals(2, tiers.get("herd").getAsInt());
            // 7 is refused as a tier, like an unknown branch; garden keeps 4.
            assertEquals(400, get(port, "/navyki/set?branch=garden&n=7").statusCode());
            assertEquals(400, get(port, "/navyki/set?branch=nothing&n=3").statusCode());
            assertEquals(4, SkillTiers.ступень("garden"));

            // A raise moves the tier, not the shown tier; at five it says so.
            assertEquals("ок", get(port, "/povyshenie/up?branch=garden").body());
            // Each branch's array holds the tier at index 0 and the shown tier at index 1; a raise
            // moves only the first.
            JsonArray garden = json(get(port, "/povyshenie/data")).getAsJsonObject().getAsJsonArray("garden");
            assertEquals(5, garden.get(0).getAsInt());
            assertEquals(4, garden.get(1).getAsInt());
            // At tier 5 a raise is refused with a text answer.
            assertEquals("уже пятая", get(port, "/povyshenie/up?branch=garden").body());
            assertEquals(400, get(port, "/povyshenie/up?branch=nothing").statusCode());
        } finally {
            // Sets every branch to 1 afterwards, whatever the tiers were before the test.
            for (String branch : SkillTiers.ВЕТКИ) SkillTiers.поставить(branch, 1);
        }
    }

    // --- face/eye editor ---

    @Test
    void facePanelEditsTheFace() throws Exception {
        int port = FacePanel.port();
        // Old values are saved; pupil x goes back in the finally block with watch set to 0.
        float px = FacePanel.face().pupilX(), sq = FacePanel.squint();
        long blinks = FacePanel.blinkStamp();
        try {
            assertPage(port, "/", "assets/mcfriend/peeper.html");
            assertPage(port, "/шкура", "assets/mcfriend/skin.html");

            // px and watch are applied; sq=abc cannot be parsed, so the squint is left as it was.
            assertEquals(200, get(port, "/правка?px=1.5&watch=1&sq=abc").statusCode());
            assertEquals(1.5f, FacePanel.face().pupilX());
            assertTrue(FacePanel.watchPlayer());
            assertEquals(sq, FacePanel.squint(), "an unreadable number keeps the old value");
            JsonObject face = json(get(port, "/лицо")).getAsJsonObject();
            assertEquals(1.5f, face.get("px").getAsFloat());
            assertTrue(face.get("watch").getAsBoolean());

            get(port, "/моргнуть");
            // Each /моргнуть request raises the blink stamp by one.
            assertEquals(blinks + 1, FacePanel.blinkStamp());

            // GET /шкура.png serves the skin file of the project the game folder sits in (a dev run's
            // run/ folder); beside the test game folder there is none until one is put there.
            Path skin = FabricLoader.getInstance().getGameDir().getParent()
                    .resolve("src/main/resources/assets/mcfriend/textures/entity/borya2.png");
            // The file is written only when it was missing, and only then deleted, so a real
            // project skin is never removed.
            boolean put = !Files.exists(skin);
            if (put) {
                assertEquals(404, getBytes(port, "/шкура.png").statusCode());
                Files.createDirectories(skin.getParent());
                try (InputStream in = PanelsTest.class.getClassLoader().getResourceAsStream("assets/mcfriend/textures/entity/borya2.png")) {
                    Files.write(skin, in.readAllBytes());
                }
            }
            try {
                HttpResponse<byte[]> png = getBytes(port, "/шкура.png");
                assertEquals(200, png.statusCode());
                assertEquals("image/png", png.headers().firstValue("Content-Type").orElse(""));
                // The body is the file's bytes, byte for byte.
                assertArrayEquals(Files.readAllBytes(skin), png.body());
            } finally {
                if (put) Files.delete(skin);
            }
            // Any method other than GET on /шкура.png gives 405.
            HttpResponse<String> other = HTTP.send(request(port, "/шкура.png")
                    .method("DELETE", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(405, other.statusCode());
        } finally {
            get(port, "/правка?px=" + px + "&watch=0");
        }
    }

    // --- Borya's debug panel ---

    @Test
    void debugPanelShowsSnapshotsAndChangesReachBorya() throws Exception {
        // The debug panel's port is read from its private static field.
        int port = port(Panel.class);
        assertPage(port, "/", "assets/mcfriend/panel.html");
        assertEquals(404, get(port, "/nothing").statusCode());

        BoryaEntity b = TestGame.borya(X + 0.5, -4.5);
        // Six ticks so Borya publishes a snapshot to the panel.
        TestGame.tick(6);
        int id = b.method_5628();
        JsonObject mine = snapshot(port, id);
        assertNotNull(mine, "a published snapshot is on the page");
        assertTrue(mine.getAsJsonArray("выключатели").size() > 0);

        long now = b.method_37908().method_8510();
        b.diary().write(now, "проверка", "панель", "", "тест");
        // The id of the entry just written, used by /forget below.
        long entry = b.diary().last("проверка").id();
        assertEquals(200, get(port, "/flip?кто=" + id + "&имя=брать из моих сундуков&как=1").statusCode());
        assertEquals(200, get(port, "/edit?кто=" + id + "&имя=энергия&число=7.5").statusCode());
        assertEquals(200, get(port, "/forget?кто=" + id + "&номер=" + entry).statusCode());
        // A single tick applies all three queued changes.
        TestGame.tick(1);
        assertTrue(b.switched("брать из моих сундуков"));
        assertEquals(7.5, b.meters().value("энергия"), 0.01);
        assertTrue(b.diary().all(b.method_37908().method_8510()).stream().noneMatch(e -> e.id() == entry));
        // Five more ticks so the published snapshot carries the edited energy value.
        TestGame.tick(5);
        assertEquals(7.5, snapshot(port, id).getAsJsonArray("показатели").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(m -> m.get("имя").getAsString().equals("энергия"))
                .findFirst().orElseThrow().get("число").getAsDouble(), 0.01);

        // Missing name, a value that is not a number, an entry that is not a number, or a кто that
        // is not a number each give 400.
        assertEquals(400, get(port, "/flip?кто=" + id + "&как=1").statusCode());
        assertEquals(400, get(port, "/edit?кто=" + id + "&имя=энергия&число=много").statusCode());
        assertEquals(400, get(port, "/forget?кто=" + id + "&номер=первый").statusCode());
        assertEquals(400, get(port, "/forget?кто=он&номер=1").statusCode());

        // A removed Borya leaves the page.
        b.method_31472();
        // The snapshot disappears as soon as Borya is removed, without another tick.
        assertNull(snapshot(port, id));
    }

    // --- helpers ---

    /** Runs only this Borya's tick, so no other Borya in the shared world takes the talk panel's requests. */
    private static void tickOnly(BoryaEntity b, int n) {
        // Calls only this Borya's method_5773 directly, n times, rather than ticking the whole
        // game.
        for (int i = 0; i < n; i++) b.method_5773();
    }

    private static JsonObject snapshot(int port, int id) throws Exception {
        // Returns the snapshot whose "кто" equals the entity id, or null if none is published.
        for (JsonElement e : json(get(port, "/data")).getAsJsonArray())
            if (e.getAsJsonObject().get("кто").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static int port(Class<?> panel) throws ReflectiveOperationException {
        var field = panel.getDeclaredField("port");
        field.setAccessible(true);
        // A static field, so getInt takes null; 0 or below means the panel did not start, and the
        // assertion fails.
        int port = field.getInt(null);
        assertTrue(port > 0, panel.getSimpleName() + " is up");
        return port;
    }

    private static void assertPage(int port, String path, String resource) throws Exception {
        HttpResponse<String> page = get(port, path);
        assertEquals(200, page.statusCode(), path);
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"), path);
        try (InputStream in = PanelsTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(in, resource);
            // The page must equal the resource decoded as UTF-8.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), page.body(), path);
        }
    }

    private static JsonElement json(HttpResponse<String> response) {
        // Checks the status first, so a failed request fails the test with its body as the
        // message.
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        return JsonParser.parseString(response.body());
    }

    private static HttpResponse<byte[]> getBytes(int port, String path) throws IOException, InterruptedException {
        // Raw bytes, so the PNG can be compared exactly.
        return HTTP.send(request(port, path).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static HttpResponse<String> get(int port, String pathAndQuery) throws IOException, InterruptedException {
        return HTTP.send(request(port, pathAndQuery).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A request to 127.0.0.1; non-ASCII characters and spaces are percent-encoded as UTF-8. */
    private static HttpRequest.Builder request(int port, String pathAndQuery) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte c : pathAndQuery.getBytes(StandardCharsets.UTF_8)) {
            // Bytes at or above 0x80 are negative in Java; c & 0xff gives 0 to 255, so "П" (UTF-8
            // D0 9F) becomes %D0%9F and a space %20. Other ASCII, including ?, & and %, is kept,
            // so query structure and encoding already done stay as they are.
            if (c < 0 || c == ' ') out.writeBytes(String.format("%%%02X", c & 0xff).getBytes(StandardCharsets.US_ASCII));
            else out.write(c);
        }
        // The encoded string is plain ASCII, so URI.create accepts it.
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + out.toString(StandardCharsets.US_ASCII)));
    }
}
