/*
 * Runs a small HTTP server, only in a development environment, through which a browser page reads
 * and live-edits eye settings kept in static fields and swaps the whole Face record at once. start
 * binds the first free port from 7660 to 7664 and wires six paths: two serve bundled pages, /лицо
 * returns the current face and settings as JSON, /правка applies query parameters under the same
 * keys, /моргнуть bumps a blink counter, and /шкура.png reads or overwrites the skin PNG in the
 * project sources. Handlers write the volatile fields and game code reads them through the static
 * getters.
 */
package net.jalvetra.friend.face;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.jalvetra.friend.McFriend;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Окно для живой правки глаз. Поднимается только в окружении разработки.
 */
public final class FacePanel {

	/**
	 * Holds only static state, so no instances are made.
	 */
	private FacePanel() {
	}

	/**
	 * First port tried; start walks upward from here, so with TRIES of 5 the candidates are 7660
	 * through 7664.
	 */
	private static final int PORT = 7660;

	/**
	 * Number of consecutive ports tried before start gives up and logs a warning.
	 */
	private static final int TRIES = 5;

	/**
	 * Non-null exactly while a server is bound; start, stop and running all key off it.
	 */
	private static HttpServer server;
	/**
	 * Port actually bound, PORT plus the number of failed attempts; stop leaves it unchanged.
	 */
	private static int port;
	/**
	 * Replaced in one write by edit, so a reader that takes one snapshot sees values from a single
	 * edit.
	 */
	private static volatile Face face = Face.CALM;

	/** Сколько раз моргнули с панели. */
	private static final AtomicLong blinks
		= new AtomicLong();

	/**
	 * Each setting is volatile so values written on the server thread are seen by threads calling
	 * the getters; edit overwrites one only when its query carries a parseable number.
	 */
	private static volatile float patience = 0.6f;

	private static volatile float headSpeed = 30f;
	private static volatile float headLimit = 75f;
	private static volatile float pitchLimit = 9f;
	private static volatile float blinkOnTurn = 20f;
	private static volatile float blinkEvery = 4f;
	private static volatile float doubleBlink = 15f;
	private static volatile float trickEvery = 11.5f;

	/**
	 * Edited element by element in place by edit; trickWeights() hands out a copy so callers
	 * cannot change the array.
	 */
	private static final float[] trickWeights = {30f, 3f, 9f, 10f};

	private static volatile float hurtLook = 2f;

	/**
	 * The /лицо reply prints toggles as true or false, but edit sets them true only for the exact
	 * value 1.
	 */
	private static volatile boolean watchPlayer = false;

	private static volatile boolean turnHead = true;
	private static volatile float squint = 25f;

	public static boolean watchPlayer() { return watchPlayer; }
	public static boolean turnHead() { return turnHead; }
	public static float squint() { return squint; }
	public static float patience() { return patience; }
	public static float headSpeed() { return headSpeed; }
	public static float headLimit() { return headLimit; }
	public static float pitchLimit() { return pitchLimit; }
	public static float blinkOnTurn() { return blinkOnTurn; }
	public static float blinkEvery() { return blinkEvery; }
	public static float doubleBlink() { return doubleBlink; }
	public static float trickEvery() { return trickEvery; }
	public static float hurtLook() { return hurtLook; }
	public static float[] trickWeights() { return trickWeights.clone(); }

	public static Face face() {
		return face;
	}

	/**
	 * Each /моргнуть request adds one, and nothing here ever lowers the count.
	 */
	public static long blinkStamp() {
		return blinks.get();
	}

	/**
	 * Each failed create, for example when the port is already taken, falls through to the next
	 * port.
	 */
	public static void start() {
		// Только в окружении разработки.
		if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;
		// The loop also ends at the first success, and is skipped entirely if a server is already
		// running, so a second call binds nothing but logs the addresses again.
		for (int tries = 0; tries < TRIES && server == null; tries++) {
			try {
				HttpServer created = HttpServer.create(
					new InetSocketAddress("0.0.0.0", PORT + tries), 0);
				created.createContext("/", FacePanel::page);
				created.createContext("/лицо", FacePanel::read);
				created.createContext("/правка", FacePanel::edit);
				created.createContext("/моргнуть", FacePanel::blink);
				created.createContext("/шкура", FacePanel::skinPage);
				created.createContext("/шкура.png", FacePanel::skinFile);
				// A null executor makes handlers run one at a time on the server's own dispatcher
				// thread, so two edits never interleave.
				created.setExecutor(null);
				created.start();
				server = created;
				port = PORT + tries;
			} catch (IOException ignored) {
			}
		}
		if (server == null) {
			McFriend.LOGGER.warn("Глаза: окно не поднялось, свободного порта не нашлось");
			return;
		}
		// Logs a loopback address plus one line per LAN address so the page can be opened from
		// another device on the same network.
		McFriend.LOGGER.info("Глаза, окно на этом компьютере: http://127.0.0.1:{}/",
			port);
		for (String lan : lanAddresses()) {
			McFriend.LOGGER.info("Глаза, окно с телефона (тот же вайфай): http://{}:{}/",
				lan, port);
		}
	}

	/**
	 * Stops without waiting for exchanges in progress and clears server so start can bind again.
	 */
	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Адреса в локальной сети, чтоб окно открылось с телефона. */
	public static List<String> lanAddresses() {
		// Keeps only IPv4 site-local addresses of interfaces that are up and not loopback; any
		// exception ends the scan and returns what was collected so far, possibly an empty list.
		List<String> out = new ArrayList<>();
		try {
			for (NetworkInterface iface : Collections.list(
				NetworkInterface.getNetworkInterfaces())) {
				if (!iface.isUp() || iface.isLoopback()) continue;
				for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
					if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
						out.add(addr.getHostAddress());
					}
				}
			}
		} catch (Exception ignored) {
		}
		return out;
	}

	public static int port() {
		return port;
	}

	public static boolean running() {
		return server != null;
	}

	private static void page(HttpExchange http) throws IOException {
		// Reads the bundled page afresh on each request and answers 404 when it is absent from the
		// classpath.
		byte[] html;
		try (InputStream in = FacePanel.class.getClassLoader()
			.getResourceAsStream("assets/mcfriend/peeper.html")) {
			if (in == null) {
				send(http, 404, "text/plain; charset=utf-8",
					"peeper.html не нашлась в моде".getBytes(StandardCharsets.UTF_8));
				return;
			}
			html = in.readAllBytes();
		}
		send(http, 200, "text/html; charset=utf-8", html);
	}

	private static void read(HttpExchange http) throws IOException {
		// Текущее лицо и настройки одной строкой JSON.
		Face f = face;
		// Every face value comes from the one record read into f, while the panel settings are
		// read field by field. The keys match those edit accepts, so the page can send back what
		// it read.
		String body = "{" + "\"px\":" + f.pupilX() + ","
			+ "\"py\":" + f.pupilY() + "," + "\"pw\":" + f.pupilW() + ","
			+ "\"ph\":" + f.pupilH() + "," + "\"lu\":" + f.leftUp() + ","
			+ "\"lut\":" + f.leftUpTilt() + "," + "\"ld\":" + f.leftDown() + ","
			+ "\"ldt\":" + f.leftDownTilt() + "," + "\"ru\":" + f.rightUp() + ","
			+ "\"rut\":" + f.rightUpTilt() + "," + "\"rd\":" + f.rightDown() + ","
			+ "\"rdt\":" + f.rightDownTilt() + "," + "\"ew\":" + f.eyeW() + ","
			+ "\"eh\":" + f.eyeH() + "," + "\"gap\":" + f.gap() + ","
			+ "\"bd\":" + f.band() + "," + "\"bp\":" + f.bump() + ","
			+ "\"fl\":" + f.flare() + "," + "\"fh\":" + f.flareH() + ","
			+ "\"rc\":" + f.reach() + "," + "\"lens\":" + f.lensPupil() + ","
			+ "\"lp\":" + f.lensPad() + "," + "\"sw\":" + f.sweep() + ","
			+ "\"es\":" + f.eyeSpeed() + "," + "\"pt\":" + f.pupilTime() + ","
			+ "\"lt\":" + f.lidTime() + "," + "\"gf\":" + f.glintFrom() + ","
			+ "\"gs\":" + f.glintSize() + "," + "\"gx\":" + f.glintX() + ","
			+ "\"gy\":" + f.glintY() + "," + "\"g2\":" + f.glintSecond() + ","
			+ "\"ys\":" + f.sway() + "," + "\"ya\":" + f.swayAlive() + ","
			+ "\"yw\":" + f.swayWait() + "," + "\"yp\":" + f.swayPause() + ","
			+ "\"yv\":" + f.swaySpeed() + "," + "\"yr\":" + f.swaySmooth() + ","
			+ "\"tho\":" + f.trickHold() + "," + "\"rp\":" + f.rimPupil() + ","
			+ "\"rw\":" + f.rimWhole() + "," + "\"te\":" + trickEvery + ","
			+ "\"tw1\":" + trickWeights[0] + "," + "\"tw2\":" + trickWeights[1] + ","
			+ "\"tw3\":" + trickWeights[2] + "," + "\"tw4\":" + trickWeights[3] + ","
			+ "\"hl2\":" + hurtLook + "," + "\"hr\":" + f.hurtBack() + ","
			+ "\"spread\":" + f.spread() + "," + "\"lift\":" + f.lift() + ","
			+ "\"ahead\":" + f.ahead() + "," + "\"th\":" + f.thick() + ","
			+ "\"watch\":" + watchPlayer + "," + "\"turn\":" + turnHead
			+ "," + "\"sq\":" + squint + "," + "\"pat\":" + patience
			+ "," + "\"hs\":" + headSpeed + "," + "\"hl\":" + headLimit
			+ "," + "\"hp\":" + pitchLimit + "," + "\"bt\":" + blinkOnTurn
			+ "," + "\"be\":" + blinkEvery + "," + "\"db\":" + doubleBlink
			+ "}";
		send(http, 200, "application/json; charset=utf-8",
			body.getBytes(StandardCharsets.UTF_8));
	}

	/** Число из запроса; пустое или нечитаемое даёт прежнее значение. */
	private static float num(Map<String, String> q, String key, float was) {
		// Example: sq=1.5 gives 1.5, while sq=, sq=abc or no sq at all keep was; Float.parseFloat
		// ignores surrounding whitespace.
		String raw = q.get(key);
		if (raw == null || raw.isBlank()) return was;
		try {
			return Float.parseFloat(raw);
		} catch (NumberFormatException junk) {
			return was;
		}
	}

	private static void edit(HttpExchange http) throws IOException {
		// Only the query string is used; the request method and body are ignored.
		Map<String, String> q = query(http);
		// Чего нет в запросе, остаётся как было.
		Face f = face;
		// A boolean changes only when its key is present: watch=1 sets true, watch=0 or watch=yes
		// sets false.
		if (q.containsKey("watch")) watchPlayer = "1".equals(q.get("watch"));
		if (q.containsKey("turn")) turnHead = "1".equals(q.get("turn"));
		squint = num(q, "sq", squint);
		patience = num(q, "pat", patience);
		headSpeed = num(q, "hs", headSpeed);
		headLimit = num(q, "hl", headLimit);
		pitchLimit = num(q, "hp", pitchLimit);
		blinkOnTurn = num(q, "bt", blinkOnTurn);
		blinkEvery = num(q, "be", blinkEvery);
		trickEvery = num(q, "te", trickEvery);
		hurtLook = num(q, "hl2", hurtLook);
		// Keys tw1 to tw4 map to indexes 0 to 3.
		for (int i = 0; i < trickWeights.length; i++) {
			trickWeights[i] = num(q, "tw" + (i + 1), trickWeights[i]);
		}
		doubleBlink = num(q, "db", doubleBlink);
		// Builds a fresh Face from snapshot f, copying aiming, the three aim values, alive, trick
		// and trickId unchanged since the panel has no keys for them, and passing 0 last; the
		// single assignment publishes it to readers at once.
		face = new Face(
			num(q, "px", f.pupilX()), num(q, "py", f.pupilY()),
			num(q, "pw", f.pupilW()), num(q, "ph", f.pupilH()),
			f.aiming(), f.aimX(), f.aimY(), f.aimZ(),
			num(q, "lu", f.leftUp()), num(q, "lut", f.leftUpTilt()),
			num(q, "ld", f.leftDown()), num(q, "ldt", f.leftDownTilt()),
			num(q, "ru", f.rightUp()), num(q, "rut", f.rightUpTilt()),
			num(q, "rd", f.rightDown()), num(q, "rdt", f.rightDownTilt()),
			num(q, "ew", f.eyeW()), num(q, "eh", f.eyeH()), num(q, "gap", f.gap()),
			num(q, "bd", f.band()), num(q, "bp", f.bump()),
			num(q, "fl", f.flare()), num(q, "fh", f.flareH()), num(q, "rc", f.reach()),
			q.containsKey("lens") ? "1".equals(q.get("lens")) : f.lensPupil(),
			num(q, "lp", f.lensPad()), num(q, "sw", f.sweep()),
			num(q, "es", f.eyeSpeed()), num(q, "pt", f.pupilTime()),
			num(q, "lt", f.lidTime()), num(q, "gf", f.glintFrom()),
			num(q, "gs", f.glintSize()), num(q, "gx", f.glintX()),
			num(q, "gy", f.glintY()), num(q, "g2", f.glintSecond()),
			f.alive(), num(q, "ys", f.sway()), num(q, "ya", f.swayAlive()),
			num(q, "yw", f.swayWait()), num(q, "yp", f.swayPause()),
			num(q, "yv", f.swaySpeed()),
			q.containsKey("yr") ? "1".equals(q.get("yr")) : f.swaySmooth(),
			f.trick(), f.trickId(), num(q, "tho", f.trickHold()),
			num(q, "hr", f.hurtBack()),
			q.containsKey("rp") ? "1".equals(q.get("rp")) : f.rimPupil(),
			q.containsKey("rw") ? "1".equals(q.get("rw")) : f.rimWhole(),
			num(q, "spread", f.spread()), num(q, "lift", f.lift()),
			num(q, "ahead", f.ahead()), num(q, "th", f.thick()),
			0);
		send(http, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
	}

	private static void blink(HttpExchange http) throws IOException {
		// The request only raises the counter that blinkStamp returns.
		blinks.incrementAndGet();
		send(http, 200, "text/plain; charset=utf-8", "ок".getBytes(StandardCharsets.UTF_8));
	}

	// Страница правит сам файл в исходниках проекта; собранная копия обновляется, если она есть.
	private static Path skinSource() {
		// Resolved against the parent of the game directory; if the project is not laid out around
		// it, GET answers 404 and POST fails to write.
		return FabricLoader.getInstance().getGameDir().getParent()
			.resolve("src/main/resources/assets/mcfriend/textures/entity/borya2.png");
	}

	private static Path skinBuilt() {
		return FabricLoader.getInstance().getGameDir().getParent()
			.resolve("build/resources/main/assets/mcfriend/textures/entity/borya2.png");
	}

	private static void skinPage(HttpExchange http) throws IOException {
		byte[] html;
		try (InputStream in = FacePanel.class.getClassLoader()
			.getResourceAsStream("assets/mcfriend/skin.html")) {
			if (in == null) {
				send(http, 404, "text/plain; charset=utf-8",
					"skin.html не нашлась в моде".getBytes(StandardCharsets.UTF_8));
				return;
			}
			html = in.readAllBytes();
		}
		send(http, 200, "text/html; charset=utf-8", html);
	}

	// Png узнаётся по восьми байтам в начале.
	private static final byte[] PNG_MARK = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
	/**
	 * 1024 * 1024 is 1,048,576 bytes, the largest upload accepted.
	 */
	private static final int SKIN_LIMIT = 1024 * 1024;

	private static void skinFile(HttpExchange http) throws IOException {
		Path file = skinSource();
		// GET serves the source file, and its 404 reply names the full path looked up.
		if ("GET".equals(http.getRequestMethod())) {
			if (!Files.isRegularFile(file)) {
				send(http, 404, "text/plain; charset=utf-8",
					("шкура не нашлась: " + file).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(http, 200, "image/png", Files.readAllBytes(file));
			return;
		}
		// Any method other than GET or POST gets 405.
		if (!"POST".equals(http.getRequestMethod())) {
			send(http, 405, "text/plain; charset=utf-8",
				"так нельзя".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Reading one byte past the limit separates an oversized upload from one of exactly
		// 1,048,576 bytes without reading the rest.
		byte[] body = http.getRequestBody().readNBytes(SKIN_LIMIT + 1);
		if (body.length > SKIN_LIMIT || !startsWith(body, PNG_MARK)) {
			send(http, 400, "text/plain; charset=utf-8",
				"это не похоже на PNG".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The source file is always written; the built copy only if it already exists, and the
		// reply says which.
		Files.write(file, body);
		Path built = skinBuilt();
		String also = "";
		if (Files.isRegularFile(built)) {
			Files.write(built, body);
			also = " и в собранную";
		}
		McFriend.LOGGER.info("Шкура Лупоглазыча переписана из окна: {}", file);
		send(http, 200, "text/plain; charset=utf-8",
			("записано" + also).getBytes(StandardCharsets.UTF_8));
	}

	private static boolean startsWith(byte[] body, byte[] mark) {
		// An empty or short body fails here, so a POST of fewer than eight bytes gets 400.
		if (body.length < mark.length) return false;
		for (int i = 0; i < mark.length; i++) {
			if (body[i] != mark[i]) return false;
		}
		return true;
	}

	private static Map<String, String> query(HttpExchange http) {
		// Splits before decoding so an encoded & or = inside a value cannot break pairs. Pairs
		// without = or with an empty key, such as flag or =5, are dropped; a repeated key keeps
		// its last value, so sq=3&sq=4 gives 4; URLDecoder also turns + into a space.
		Map<String, String> out = new HashMap<>();
		String raw = http.getRequestURI().getRawQuery();
		if (raw == null || raw.isEmpty()) return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			out.put(key, value);
		}
		return out;
	}

	private static void send(HttpExchange http, int code, String type, byte[] body) throws IOException {
		// Each handler calls send once per exchange, so add puts each header on the reply once.
		http.getResponseHeaders().add("Content-Type", type);
		http.getResponseHeaders().add("Cache-Control", "no-store");
		// The length is the exact byte count; for an empty body HttpServer takes 0 as chunked with
		// unknown length.
		http.sendResponseHeaders(code, body.length);
		// Closing the response stream finishes the exchange.
		try (OutputStream out = http.getResponseBody()) {
			out.write(body);
		}
	}
}
