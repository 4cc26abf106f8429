/*
 * Stand-in for the language-model server that mind.Settings.url points at (by default
 * http://127.0.0.1:11434/v1/chat/completions, an OpenAI-style chat-completions endpoint). It is no
 * model: it listens on loopback only and answers each POST to /v1/chat/completions with a
 * chat-completion JSON whose one choice repeats the last user message it was sent, so a run or a
 * test can point Settings.url at it and see its own question come back. Other paths answer 404,
 * other methods 405, a body that is not a chat request 400 with an OpenAI-style error object.
 *
 * start(port) for tests (port 0 picks a free one), stop() to close; main(port) runs it until the
 * process is ended.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class ModelServer {

    public static final String PATH = "/v1/chat/completions";
    public static final int DEFAULT_PORT = 11434;

    private final HttpServer server;
    private final AtomicInteger answered = new AtomicInteger();

    private ModelServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port; 0 takes any free port, see port(). */
    public static ModelServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ModelServer model = new ModelServer(server);
        server.createContext("/", model::handle);
        server.start();
        return model;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to put in Settings.url. */
    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    /** The reply text made from the last user message. */
    public static String reply(String lastUser) {
        return "Слышу: " + lastUser;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                error(exchange, 404, "no such path: " + exchange.getRequestURI().getPath());
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Allow", "POST");
                error(exchange, 405, "use POST");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request;
            JsonArray messages;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
                messages = request.getAsJsonArray("messages");
            } catch (RuntimeException bad) {
                error(exchange, 400, "body is not a chat request: " + bad.getMessage());
                return;
            }
            if (messages == null) {
                error(exchange, 400, "no messages");
                return;
            }
            String lastUser = "";
            for (JsonElement m : messages) {
                JsonObject o = m.getAsJsonObject();
                if ("user".equals(string(o, "role"))) lastUser = string(o, "content");
            }
            String model = request.has("model") ? string(request, "model") : "stand-in";

            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", reply(lastUser));
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject answer = new JsonObject();
            int n = answered.incrementAndGet();
            answer.addProperty("id", "chatcmpl-standin-" + n);
            answer.addProperty("object", "chat.completion");
            answer.addProperty("created", System.currentTimeMillis() / 1000);
            answer.addProperty("model", model);
            answer.add("choices", choices);
            send(exchange, 200, answer.toString());
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void error(HttpExchange exchange, int status, String text) throws IOException {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", text);
        inner.addProperty("type", "invalid_request_error");
        JsonObject error = new JsonObject();
        error.add("error", inner);
        send(exchange, status, error.toString());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java host.ModelServer [port]: runs on 127.0.0.1:port (11434 by default) until ended. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ModelServer model = start(port);
        System.out.println("stand-in model server: " + model.url());
    }
}
