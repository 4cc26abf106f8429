/*
 * Checks the jobs the mod runs when the shared test game starts. These cover registry entries, the
 * Tools tab order, sound and language resources, network payload types with their codecs, the
 * settings file, the transcript page and the phrase catalogue. They also cover the diagnostic
 * logs, how stopping drops path searches, the chunk tickets that follow Borya, and lived world
 * time. Most tests call TestGame.get() first so that mod initialisation has finished. World tests
 * each build their floor at their own offset from X, so their Boryas and blocks do not meet. Log
 * text is caught by swapping System.err in лог. Tests that change shared state, such as the
 * settings cache or the world clock, put it back in finally.
 */
package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.ByteBufUtil;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.jalvetra.friend.debug.BoxReport;
import net.jalvetra.friend.debug.ChiselMode;
import net.jalvetra.friend.debug.HoldKeys;
import net.jalvetra.friend.debug.PathReport;
import net.jalvetra.friend.debug.RouteReport;
import net.jalvetra.friend.debug.TickMeter;
import net.jalvetra.friend.debug.ЛогБеты;
import net.jalvetra.friend.debug.TraceMode;
import net.jalvetra.friend.entity.BoryaBag;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.entity.OwnLoading;
import net.jalvetra.friend.entity.WorldLoadedPayload;
import net.jalvetra.friend.face.Peepers;
import net.jalvetra.friend.home.BoryaBeds;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.HomeZones;
import net.jalvetra.friend.home.PlacedAsk;
import net.jalvetra.friend.home.PlacedMarks;
import net.jalvetra.friend.item.ModItems;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.mind.Transcript;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.move.Thinker;
import net.jalvetra.friend.okno.BoryaWindowBeingsPacket;
import net.jalvetra.friend.okno.BoryaWindowFigure;
import net.jalvetra.friend.okno.ОкноБориМир;
import net.jalvetra.friend.okno.ОкноБориОткрыть;
import net.jalvetra.friend.okno.ОкноБориСостояние;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.skills.MineWindowOpenPayload;
import net.jalvetra.friend.skills.WorldSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.task.TableShowPayload;
import net.jalvetra.friend.wheel.WheelAsk;
import net.jalvetra.friend.wheel.WheelPick;
import net.jalvetra.friend.wheel.WheelShow;
import net.minecraft.class_1299;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

/**
 * The start-up jobs (content, payloads, settings and transcript, phrase catalogue, logs,
 * clean shutdown, own chunk loading, world progress) on the shared game, in the area around x 2000.
 */
class StartJobsTest {
    /**
     * Anchor of this class's world area; tests offset X by 10, 20, 100, 200 and 248 so their
     * floors and entities stay apart.
     */
    private static final int X = 2000, Z = 0;

    // ─── content registered at mod init ──────────────────────────────────────

    @Test
    void modInitRegistersEntitiesItemsTabMenuAndVoices() throws IOException {
        // Starting the game runs mod initialisation, so every registry lookup below sees the mod's
        // entries.
        TestGame.get();
        for (String имя : List.of("friend", "walker", "borya", "lupoglazych")) {
            // Each of the four ids must resolve to an entity type and have default attributes, or
            // the entity could not be spawned with its stats.
            class_1299<?> тип = class_7923.field_41177.method_10223(McFriend.id(имя));
            assertNotNull(тип, имя);
            assertNotNull(FabricDefaultAttributeRegistry.get(тип), имя + " has no attributes");
        }
        assertSame(ModEntities.BORYA, class_7923.field_41177.method_10223(McFriend.id("borya")));
        assertSame(BoryaBag.ТИП, class_7923.field_41187.method_10223(McFriend.id("borya_bag")));

        // The Tools tab gets the gaze wand (Peepers registers first), then ModItems in its own order.
        List<class_2960> вкладка = new ArrayList<>();
        // Fires the Tools tab's modify event by hand with a collector that records each added
        // item's id in order, so an item added, missing or moved fails the list comparison below.
        ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7924.field_44688,
                class_2960.method_60656("tools_and_utilities"))).invoker().modifyEntries(new class_1761.class_7704() {
                    @Override
                    public void method_45421(class_1935 что) {
                        вкладка.add(class_7923.field_41178.method_10221((class_1792) что));
                    }
                });
        List<class_2960> ждём = new ArrayList<>();
        for (String имя : List.of("gaze", "wand", "marker", "gauge", "chisel", "call", "exit", "recorder", "stamp", "frame"))
            ждём.add(McFriend.id(имя));
        assertEquals(ждём, вкладка);
        assertSame(ModItems.WAND, class_7923.field_41178.method_10223(McFriend.id("wand")));
        assertSame(Peepers.GAZE, class_7923.field_41178.method_10223(McFriend.id("gaze")));

        // Every registered voice is declared in sounds.json and has its file; every item and
        // entity of the mod has a name in both languages.
        JsonObject звуки = json("assets/mcfriend/sounds.json");
        // Counts only sounds in the mod's namespace; the fixed 11 below makes any new or removed
        // sound fail until the number is updated.
        int голосов = 0;
        for (var звук : class_7923.field_41172) {
            class_2960 id = class_7923.field_41172.method_10221(звук);
            if (!McFriend.MOD_ID.equals(id.method_12836())) continue;
            голосов++;
            assertTrue(звуки.has(id.method_12832()), id + " not in sounds.json");
            for (var файл : звуки.getAsJsonObject(id.method_12832()).getAsJsonArray("sounds")) {
                // Each sounds.json entry is read as an identifier and its path must exist as an
                // .ogg under the mod's sounds folder on the classpath.
                String путь = class_2960.method_60654(файл.getAsString()).method_12832();
                assertNotNull(ресурс("assets/mcfriend/sounds/" + путь + ".ogg"), путь);
            }
        }
        assertEquals(11, голосов);  // calm1..6, mad1..5
        for (String язык : List.of("en_us", "ru_ru")) {
            JsonObject имена = json("assets/mcfriend/lang/" + язык + ".json");
            List<String> ключи = new ArrayList<>();
            for (var предмет : class_7923.field_41178) ключи.add("item." + class_7923.field_41178.method_10221(предмет));
            for (var тип : class_7923.field_41177) ключи.add("entity." + class_7923.field_41177.method_10221(тип));
            // Keys look like "item.<mod>:wand"; only the mod's own are checked, with the colon
            // turned into a dot, so the language file must hold "item.<mod>.wand".
            for (String ключ : ключи)
                if (ключ.contains(McFriend.MOD_ID + ":")) assertTrue(имена.has(ключ.replace(':', '.')), язык + ": " + ключ);
        }
    }

    // ─── payload types and receivers ─────────────────────────────────────────

    @Test
    void everyPayloadTypeIsDeclaredWithItsReceivers() {
        TestGame.get();
        // Sixteen server-to-client types and five client-to-server types; with 21 checked at the
        // end, two types sharing one id would shrink the set and fail.
        List<class_8710.class_9154<?>> кКлиенту = List.of(PathReport.TYPE, RouteReport.TYPE, HoldKeys.TYPE,
                ChiselMode.TYPE, TraceMode.TYPE, BoxReport.TYPE, TableShowPayload.TYPE, PlacedMarks.TYPE,
                HomeZones.TYPE, WheelShow.TYPE, BoryaBeds.TYPE, MineWindowOpenPayload.TYPE,
                ОкноБориСостояние.TYPE, BoryaWindowFigure.TYPE, ОкноБориМир.TYPE, BoryaWindowBeingsPacket.TYPE);
        List<class_8710.class_9154<?>> кСерверу = List.of(PlacedAsk.TYPE, WheelAsk.TYPE, WheelPick.TYPE,
                ОкноБориОткрыть.TYPE, WorldLoadedPayload.TYPE);
        Set<class_2960> ids = new HashSet<>();
        for (var тип : кКлиенту) {
            // Each type must be declared for its direction and also have a receiver in the
            // matching LocalConnection map.
            assertNotNull(PayloadTypeRegistry.playS2C().get(тип), тип.comp_2242() + " not declared");
            assertTrue(LocalConnection.CLIENT.containsKey(тип), тип.comp_2242() + " has no client receiver");
            ids.add(тип.comp_2242());
        }
        for (var тип : кСерверу) {
            assertNotNull(PayloadTypeRegistry.playC2S().get(тип), тип.comp_2242() + " not declared");
            assertTrue(LocalConnection.SERVER.containsKey(тип), тип.comp_2242() + " has no server receiver");
            ids.add(тип.comp_2242());
        }
        assertEquals(21, ids.size(), "ids are distinct");
        // Every payload id must lie in the mod's namespace.
        for (class_2960 id : ids) assertEquals(McFriend.MOD_ID, id.method_12836());
    }

    @Test
    void payloadCodecsReadBackWhatTheyWrite() {
        TestGame.get();
        // Two positions that differ in every coordinate, so a codec that swapped or dropped one
        // would change the bytes.
        class_2338 a = new class_2338(X, 64, Z), b = new class_2338(X + 3, 65, Z - 7);
        кКлиенту(new PathReport(7, List.of(a, b), 1, List.of(b), a, List.of(a), List.of(b, a)));
        // Empty lists and a null target exercise the codec's empty and absent branches.
        кКлиенту(new PathReport(7, List.of(), 0, List.of(), null, List.of(), List.of()));  // no target
        кКлиенту(new RouteReport(9, List.of(a, b), List.of(3, 5), 1, b, 2, 12.5f, 40));
        // The shorter RouteReport form with a null goal exercises the codec's branch for a missing
        // goal.
        кКлиенту(new RouteReport(9, List.of(a), List.of(3), 0, null, 1));  // no goal
        кКлиенту(new HoldKeys(true, false, true));
        кКлиенту(new BoxReport(true, a, false, b));
        float[] доли = new float[HomeGuess.HomeMaterial.values().length];
        // Fractions 0, 0.1, 0.2 and so on, one per HomeMaterial value, so each slot differs and a
        // reordering would show in the bytes.
        for (int i = 0; i < доли.length; i++) доли[i] = i / 10f;
        кКлиенту(new HomeZones(List.of(new HomeZones.Зона(new float[] {1, 2, 3}, new float[] {4, 5, 6},
                60, 70, 0.75f, 4, доли, 0.25f, 0.5f, 2))));
        кСерверу(new PlacedAsk(48));
        кСерверу(new WheelAsk(a.method_10063()));
    }

    private static void кКлиенту(class_8710 п) {
        // The codec is looked up by the payload's own type in the server-to-client registry.
        читаетсяНазад(PayloadTypeRegistry.playS2C().get(п.method_56479()), п);
    }

    private static void кСерверу(class_8710 п) {
        // Same as кКлиенту but in the client-to-server registry.
        читаетсяНазад(PayloadTypeRegistry.playC2S().get(п.method_56479()), п);
    }

    /** Encode, decode, encode again: the same bytes, and nothing left unread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void читаетсяНазад(class_9139 codec, class_8710 п) {
        String id = п.method_56479().comp_2242().toString();
        assertNotNull(codec, id);
        class_9129 buf = new class_9129();
        codec.encode(buf, п);
        // The written bytes are copied before decoding; ByteBufUtil.getBytes reads the readable
        // bytes without moving the reader index.
        byte[] было = ByteBufUtil.getBytes(buf.unwrap());
        Object назад = codec.decode(buf);
        // Decoding must use up every written byte, or fields would be lost or misread.
        assertEquals(0, buf.readableBytes(), id + " leaves bytes unread");
        class_9129 снова = new class_9129();
        // Comparing the bytes of a second encoding, rather than the objects, avoids depending on
        // the payload classes' equals.
        codec.encode(снова, назад);
        assertArrayEquals(было, ByteBufUtil.getBytes(снова.unwrap()), id + " reads back other values");
    }

    // ─── settings file and transcript page ───────────────────────────────────

    @Test
    void settingsAreWrittenAtStartAndReadBackWithDefaultsAndClamps() throws Exception {
        TestGame.get();
        // The settings live in Fabric's config directory under mcfriend.json.
        Path файл = FabricLoader.getInstance().getConfigDir().resolve("mcfriend.json");
        assertTrue(Files.exists(файл));
        Settings сейчас = Settings.get();
        JsonObject записано = JsonParser.parseString(Files.readString(файл)).getAsJsonObject();
        assertEquals(сейчас.url, записано.get("url").getAsString());
        assertEquals(сейчас.panelOpen, записано.get("panelOpen").getAsBoolean());

        // Settings keep the read result in the private static field current; setting it to null
        // makes the next Settings.get() read the file again.
        Field кэш = Settings.class.getDeclaredField("current");
        кэш.setAccessible(true);
        // The original file text is kept so finally can restore it byte for byte.
        String былоВФайле = Files.readString(файл);
        try {
            // Fields missing from the file keep their defaults; raw values are clamped on read.
            Files.writeString(файл, "{\"model\": \"borya\", \"ownLoading\": 50, \"layPause\": -3,"
                    + " \"idleStandMinSeconds\": 4, \"idleStandMaxSeconds\": 2, \"idleShortWalkChance\": 1.5}");
            кэш.set(null, null);
            Settings s = Settings.get();
            assertEquals("borya", s.model);
            // url and the token limit are not in the file, so their defaults are used.
            assertEquals("http://127.0.0.1:11434/v1/chat/completions", s.url);
            assertEquals(120, s.forRequest().maxTokens());
            assertEquals(10, s.ownLoading());
            assertEquals(0, s.layPause());
            assertEquals(80, s.idleStandMinTicks());
            assertEquals(80, s.idleStandMaxTicks());
            assertEquals(1.0, s.idleShortWalkChance());
            // A second get returns the same object, so the file is not read again while the cache
            // is set.
            assertSame(s, Settings.get(), "read once");

            // A file that does not parse gives the defaults, which are written back out.
            Files.writeString(файл, "{ not json");
            кэш.set(null, null);
            // An unparsable file falls back to the defaults, whose model is "friend", and that is
            // what gets written to the file.
            assertEquals("friend", Settings.get().model);
            assertEquals("friend", JsonParser.parseString(Files.readString(файл)).getAsJsonObject()
                    .get("model").getAsString());
        } finally {
            // Putting the earlier instance and file back keeps later tests on the game's real
            // settings.
            кэш.set(null, сейчас);
            Files.writeString(файл, былоВФайле);
        }
    }

    @Test
    void transcriptPageShowsTheLatestSixtyNewestFirstAndEscaped() throws IOException {
        TestGame.get();
        // Mod initialisation writes the page at start, before any turn is added.
        assertTrue(Files.exists(Transcript.file()), "init writes the page at start");
        Transcript.rememberSystem("Ты <друг> & помощник.");
        // 61 turns; only the last takes 5000 ms and has the fourth argument true, which marks its
        // answer as bad on the page.
        for (int i = 1; i <= 61; i++) Transcript.add("вопрос <" + i + ">", "ответ " + i, i == 61 ? 5000 : 10, i == 61);
        String страница = Files.readString(Transcript.file());
        // The system prompt's <, > and & must come out as HTML entities.
        assertTrue(страница.contains("Ты &lt;друг&gt; &amp; помощник."));
        assertTrue(страница.contains("<meta http-equiv=\"refresh\" content=\"3\">"));
        // Splitting on the turn marker and subtracting one counts the turns: 60 kept out of 61.
        assertEquals(60, страница.split("<div class=\"turn\">", -1).length - 1);
        assertFalse(страница.contains("вопрос &lt;1&gt;<"), "the oldest is dropped");
        assertTrue(страница.indexOf("вопрос &lt;61&gt;") < страница.indexOf("вопрос &lt;60&gt;"), "newest first");
        // 5000 ms gets the slow class; the other turns took 10 ms and do not.
        assertTrue(страница.contains("<span class=\"ms slow\">5000 мс</span>"));
        assertTrue(страница.contains("<div class=\"got bad\">ответ 61</div>"));
        assertTrue(страница.contains("<div class=\"got\">ответ 60</div>"));
    }

    // ─── the phrase catalogue ─────────────────────────────────────────────

    @Test
    void phraseAskedByKindAndTagsComesBackWithWordsPutIn() {
        TestGame.floor(X, Z, 6);
        BoryaEntity b = TestGame.borya(X + 0.5, Z + 0.5);
        // What load() read at start: stare.md has four phrases.
        assertEquals(4, Lines.сколько(Lines.УСТАВИЛСЯ));
        assertEquals("Уставился: ты долго смотришь на Борю", Lines.зовут(Lines.УСТАВИЛСЯ));

        // As Cave asks for lit ore: the ore's tag both offered and required, the place put in.
        assertTrue(Remark.сказать(b, Lines.ШАХТА_ЗАМЕТИЛ, this, Set.of("алмаз"), Set.of("алмаз"),
                Map.of("где", "вон там")));
        assertEquals("Вон там алмазы!", b.bubble().фразаСейчас().текст());
    }

    @Test
    void phrasesFollowTagsFirstMeetingsDeckAndChunkTones() {
        TestGame.floor(X + 10, Z, 4);
        BoryaEntity b = TestGame.borya(X + 10.5, Z + 0.5);
        // A tagged phrase is said only when its tags are in the situation; chunks keep their tones.
        for (int i = 0; i < 5; i++)
            assertEquals("Ай! Вода в ушах!", Lines.про(Lines.ПЛЮХ, b, null, b.method_59922()).текст());
        Lines.Фраза нарочно = Lines.про(Lines.ПЛЮХ, b, null, b.method_59922(), Set.of("нарочно"), Set.of("нарочно"));
        // A phrase is made of chunks, each with its own text, voice, pause and gaze number.
        assertEquals(List.of("Ай!", "Холодная!", "Ну зачем?"), нарочно.куски().stream().map(Lines.Кусок::текст).toList());
        assertEquals("урон", нарочно.куски().get(0).голос());
        assertEquals(10, нарочно.куски().get(1).пауза());
        assertEquals("злой", нарочно.куски().get(1).голос());
        assertEquals(11, нарочно.куски().get(1).взгляд());  // злость
        // Requiring a tag no phrase has gives an empty phrase, not null.
        assertTrue(Lines.про(Lines.ПЛЮХ, b, null, b.method_59922(), Set.of(), Set.of("нет такой")).пусто());

        // The first meeting picks a «впервые» phrase; after that it is never said.
        class_2960 корова = McFriend.id("cow");
        // Passing b.met() lets the catalogue see this is the first meeting with a cow, so the
        // first-meeting phrase is picked.
        assertEquals("Ой, корова! Большая какая.", Lines.про(корова, b, b.met(), b.method_59922()).текст());
        // Once the meeting is recorded, six more draws never give the first-meeting phrase.
        b.met().встретил(корова);
        for (int i = 0; i < 6; i++)
            assertNotEquals("Ой, корова! Большая какая.", Lines.про(корова, b, b.met(), b.method_59922()).текст());
        assertTrue(Lines.звери().containsKey(корова));
        // A creature's kind is its entity type's path under the mod's namespace.
        assertEquals(McFriend.id("zombie"), Lines.имя(class_1299.field_6051.method_5883(TestGame.get().world)));

        // The deck: no phrase repeats until all were said; «один раз» only once per Borya.
        Set<String> сказано = new HashSet<>();
        // Four draws from a kind with four phrases give four different texts, so none repeats
        // before all are said.
        for (int i = 0; i < 4; i++) сказано.add(Lines.про(Lines.УСТАВИЛСЯ, b, b.met(), b.method_59922()).текст());
        assertEquals(4, сказано.size());
        Set<String> первые = new HashSet<>();
        // Four draws of ПЕРВАЯ_ФРАЗА yield only these two texts, and the next draw gives the
        // second again, so the first one is said once and the second repeats.
        for (int i = 0; i < 4; i++) первые.add(Lines.про(Lines.ПЕРВАЯ_ФРАЗА, b, b.met(), b.method_59922()).текст());
        assertEquals(Set.of("Ой! Привет. Я Боря. Можно я с тобой?", "Привет! Новый мир? Пойдём смотреть вместе!"), первые);
        assertEquals("Привет! Новый мир? Пойдём смотреть вместе!",
                Lines.про(Lines.ПЕРВАЯ_ФРАЗА, b, b.met(), b.method_59922()).текст());
    }

    @Test
    void everyKindTheCodeNamesHasPhrases() throws IllegalAccessException {
        TestGame.get();
        List<String> без = new ArrayList<>();
        // Every public static identifier on Lines, plus each entry of ЦВЕТЫ and ПОДАРКИ, must be
        // known to the catalogue; the misses are gathered so one failure lists them all.
        for (Field f : Lines.class.getFields()) {
            if (f.getType() == class_2960.class && Modifier.isStatic(f.getModifiers())) {
                class_2960 вид = (class_2960) f.get(null);
                if (!Lines.знаем(вид)) без.add(f.getName() + " " + вид.method_12832());
            }
        }
        for (class_2960 вид : Lines.ЦВЕТЫ) if (!Lines.знаем(вид)) без.add(вид.method_12832());
        for (class_2960 вид : Lines.ПОДАРКИ) if (!Lines.знаем(вид)) без.add(вид.method_12832());
        assertEquals(List.of(), без);
    }

    // ─── diagnostics logs ────────────────────────────────────────────────────

    @Test
    void startLogsVersionAndWorldAndTheTickMeterWarnsOnLongTicks() throws Exception {
        var игра = TestGame.get();
        // Fires the started event directly and catches what it logs.
        String лог = лог(() -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(игра.server));
        assertTrue(лог.contains("ВЕРСИЯ | мод 1.0.0; сборка для ребят: 1.0.0"), лог);
        assertTrue(лог.contains("МИР | «"), лог);

        // A long tick: blamed on the game when the mod's own searches were short, on us otherwise.
        String долгий = лог(() -> {
            // A 60 ms sleep with no search time recorded is logged as a long tick blamed on the
            // game.
            TickMeter.begin(игра.server);
            спать(60);
            TickMeter.end(игра.server);
        });
        assertTrue(долгий.contains("ТИК РАСТЯНУЛСЯ") && долгий.contains("НЕ МЫ — игра"), долгий);
        String наш = лог(() -> {
            TickMeter.begin(игра.server);
            спать(60);
            // The whole spent time is reported as one search, so the log blames the mod and counts
            // one run.
            TickMeter.searched(TickMeter.spent());  // the whole tick went on a path search
            TickMeter.end(игра.server);
        });
        assertTrue(наш.contains("ТИК РАСТЯНУЛСЯ") && наш.contains(" мс за 1 раз"), наш);
        assertTrue(наш.contains("мы, и это перебор"), наш);
        // A tick with no delay logs nothing at all.
        assertEquals("", лог(() -> {
            TickMeter.begin(игра.server);
            TickMeter.end(игра.server);
        }));
    }

    @Test
    void boryaStatusLineAndActionJournal() throws IOException {
        long начало = System.currentTimeMillis();
        TestGame.floor(X + 20, Z, 4);
        BoryaEntity b = TestGame.borya(X + 20.5, Z + 0.5);
        TestGame.tick(40);
        var игра = TestGame.get();
        // Every 6000th server tick: one status line per Borya.
        while (игра.server.method_3780() % 6000 != 5999) игра.server.countTick();
        String лог = лог(() -> TestGame.tick(1));
        String строка = ЛогБеты.строка(игра.world, b);
        assertTrue(лог.contains("СОСТОЯНИЕ | " + строка + "\n"), лог);
        // One status line per Borya currently in the world.
        assertEquals(игра.world.method_18198(ModEntities.BORYA, кто -> true).size(), лог.split("СОСТОЯНИЕ \\|", -1).length - 1);
        // The tick after that is off the 6000 boundary and logs no status.
        assertFalse(лог(() -> TestGame.tick(1)).contains("СОСТОЯНИЕ"));
        // Borya stands at X + 20, so his x reads as 20 followed by two digits and his y as 6
        // followed by one digit.
        assertTrue(строка.matches("Боря 20\\d\\d 6\\d -?\\d+, minecraft:overworld, дело «.*»; дом в памяти: нет; "
                + "показатели: сытость \\d+ .*; молчит \\d+ с; ты (далеко|в \\d+ бл)"), строка);

        // The action journal has his first line (a file of this run: written since the test began).
        Path папка = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("действия");
        boolean есть = false;
        try (Stream<Path> файлы = Files.list(папка)) {
            for (Path ф : файлы.filter(ф -> ф.toString().endsWith(".txt")).toList())
                есть |= Files.getLastModifiedTime(ф).toMillis() >= начало - 1000
                        && Files.readString(ф).contains("НАЧАЛО   Боря в 2020.5 64.0 0.5");
        }
        assertTrue(есть);
    }

    // ─── clean shutdown ──────────────────────────────────────────────────────

    @Test
    void stoppingDropsPathSearchesAndClosesThePlayerTrace() throws Exception {
        var игра = TestGame.get();
        TestGame.floor(X + 100, Z, 24);
        BoryaEntity b = TestGame.borya(X + 100.5, Z + 0.5);
        // Searches to a goal that cannot be reached (each combs the whole floor): one runs, the
        // rest wait in the pool.
        List<Thinker> поиски = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            поиски.add(Thinker.start(игра.world, b.method_24515(), new class_2338(X + 100, 200, Z + 150 + i), b.body(), 0, false));

        // Those still queued (the first unfinished one may be finishing just now) when the
        // stopping event is fired as the game fires it; it also closes the player's trace.
        List<Thinker> ждут = поиски.stream().filter(т -> !т.ready()).skip(1).toList();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(игра.server);
        // At least one search must still have been queued when the stop fired, or the checks below
        // would prove nothing.
        assertFalse(ждут.isEmpty());
        // A search started after the stop runs once the pool is free; the dropped ones before it
        // never publish (had they run on, they would have finished first).
        Thinker новый = Thinker.start(игра.world, b.method_24515(), b.method_24515().method_10069(2, 0, 0), b.body(), 0, false);
        // Polls up to 250 times at 20 ms, five seconds in all.
        for (int i = 0; i < 250 && !новый.ready(); i++) спать(20);
        assertTrue(новый.ready());
        for (Thinker т : ждут) {
            assertFalse(т.ready(), "a dropped search publishes nothing");
            // A dropped search keeps Route.NONE as its answer.
            assertSame(Route.NONE, т.answer());
        }
        // Recording was closed by the stop, so the toggle starts a new one (as after a restart).
        assertTrue(TestGame.run("запись").contains("Запись включена"));
    }

    // ─── own chunk loading ───────────────────────────────────────────────────

    @Test
    void ticketFollowsBoryaAndHisPlaceIsRememberedAndWoken() {
        var игра = TestGame.get();
        class_3215 куски = игра.world.method_14178();
        TestGame.floor(X + 200, Z, 4);
        TestGame.floor(X + 248, Z, 4);
        BoryaEntity b = TestGame.borya(X + 200.5, Z + 0.5);
        // The ticket radius comes from the settings, clamped as the settings test shows.
        int радиус = Settings.get().ownLoading();
        class_1923 был = new class_1923(new class_2338(X + 200, 64, Z));
        class_1923 стал = new class_1923(new class_2338(X + 248, 64, Z));
        // Tickets are matched by equality on type, chunk, radius and host.
        var тамБилет = new class_3215.TicketForHost(OwnLoading.БИЛЕТ, был, радиус, был);
        var здесьБилет = new class_3215.TicketForHost(OwnLoading.БИЛЕТ, стал, радиус, стал);
        TestGame.tick(2);
        // Exactly one ticket for his chunk, not a duplicate added each tick.
        assertEquals(1, java.util.Collections.frequency(куски.ticketsForHost, тамБилет));

        // He walks on: the ticket moves with him, and his chunk is saved.
        b.method_5814(X + 248.5, 64, Z + 0.5);
        TestGame.tick(2);
        assertFalse(куски.ticketsForHost.contains(тамБилет));
        assertEquals(1, java.util.Collections.frequency(куски.ticketsForHost, здесьБилет));
        OwnLoading данные = OwnLoading.of(игра.world);
        // The saved data maps Borya's UUID string to his chunk position packed into one long.
        assertEquals(стал.method_8324(), данные.method_75(new class_2487(), null).method_10562("borya")
                .method_10537(b.method_5667().toString()));

        // Unloaded with the chunk: the ticket goes, the place stays and is woken on the next start.
        b.method_5650(net.minecraft.class_1297.class_5529.field_27000);
        assertFalse(куски.ticketsForHost.contains(здесьБилет));
        // Firing start again wakes the remembered chunk with an alarm ticket at the same radius.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(игра.server);
        assertTrue(куски.ticketsForHost.contains(new class_3215.TicketForHost(OwnLoading.БУДИЛЬНИК, стал, радиус, стал)));

        // Saved and loaded again: a broken key is skipped, the rest kept.
        class_2487 сохранено = данные.method_75(new class_2487(), null);
        // A key that is not a UUID is added to check that loading skips it.
        сохранено.method_10562("borya").method_10544("не-uuid", 5L);
        // The factory's deserializer rebuilds the data from the compound, which is saved again to
        // read back.
        class_2487 снова = OwnLoading.FACTORY.deserializer.apply(сохранено, null)
                .method_75(new class_2487(), null).method_10562("borya");
        assertEquals(стал.method_8324(), снова.method_10537(b.method_5667().toString()));
        assertFalse(снова.method_10545("не-uuid"));

        // Discarded for good: the place is forgotten.
        BoryaEntity другой = TestGame.borya(X + 200.5, Z + 0.5);
        TestGame.tick(1);
        // A second Borya is recorded after one tick, and removed from the data when discarded for
        // good.
        assertTrue(данные.method_75(new class_2487(), null).method_10562("borya").method_10545(другой.method_5667().toString()));
        другой.method_31472();
        assertFalse(данные.method_75(new class_2487(), null).method_10562("borya").method_10545(другой.method_5667().toString()));
        assertFalse(куски.ticketsForHost.contains(тамБилет));
    }

    // ─── world progress ──────────────────────────────────────────────────────

    @Test
    void livedTimeCountsClockAdvancesButNotJumpsOrRewinds() {
        var игра = TestGame.get();
        class_3218 мир = игра.world;
        // WorldSkills.get() must be the same object the overworld's saved-state store holds under
        // "mcfriend_skills".
        assertSame(WorldSkills.get(), мир.method_17983().method_17924(
                new class_18.class_8645<WorldSkills>(() -> null, null, null), "mcfriend_skills"),
                "the overworld's saved progress is the one in use");
        BoryaProgress.боряЕсть(мир);
        long часы = мир.method_8532();
        try {
            long было = прожито();
            мир.method_29199(часы + 7000);  // the clock ran on (a night slept through)
            TestGame.tick(1);
            // Jumping the clock 7000 ahead and ticking once counts 7001 lived ticks.
            assertEquals(было + 7001, прожито());
            assertTrue(BoryaProgress.заработано() >= 1);

            мир.method_29199(часы + 50_000);  // moved by hand: not lived
            // Flagging the clock as moved by hand means the 50000 jump is not counted, only the
            // tick after it.
            BoryaProgress.часыСдвинули(мир);
            TestGame.tick(1);
            assertEquals(было + 7002, прожито());

            // Turning the clock back takes nothing off; that tick adds nothing either, and
            // counting resumes on the next one.
            мир.method_29199(часы);  // back: nothing is taken off
            TestGame.tick(1);
            assertEquals(было + 7002, прожито());
            TestGame.tick(1);
            assertEquals(было + 7003, прожито());
        } finally {
            // Restores the clock so later tests see the original time.
            мир.method_29199(часы);
        }
    }

    private static long прожито() {
        // Reads the lived count by saving WorldSkills into a fresh compound.
        return WorldSkills.get().method_75(new class_2487(), null).method_10537("прожито");
    }

    // ─── helpers ─────────────────────────────────────────────────────────────

    private static JsonObject json(String путь) throws IOException {
        try (InputStream в = ресурс(путь)) {
            assertNotNull(в, путь);
            return JsonParser.parseReader(new InputStreamReader(в, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static InputStream ресурс(String путь) {
        // Loads from the test classpath; gives null when the file is absent, which callers assert
        // on.
        return StartJobsTest.class.getClassLoader().getResourceAsStream(путь);
    }

    private static void спать(long мс) {
        try {
            Thread.sleep(мс);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** What the mod logged (slf4j-simple writes to System.err) while the action ran. */
    static String лог(Runnable что) {
        // System.err is swapped for the action and restored in finally, even if the action throws;
        // the auto-flushing stream makes sure all output is in the buffer.
        PrintStream было = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            что.run();
        } finally {
            System.setErr(было);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
