/*
 * Client of the OpenAI-style chat-completions endpoint that Settings.url names. ask posts the
 * model, the system and user messages, the temperature and the token limit as JSON and completes
 * with the text of the first choice's message. Everything runs on the HTTP client's threads; any
 * failure, a bad URL, a closed port, the timeout, an error status or a reply without a choice,
 * ends in a failed future, never in an exception thrown to the caller.
 */
package net.jalvetra.friend.mind;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Разговор с языковой моделью: один вопрос — один ответ.
 */
public final class Llm {

    /** Что нужно для запроса: адрес, модель, температура, предел токенов, ожидание в секундах. */
    public record Settings(String url, String model, double temperature, int maxTokens, int timeoutSeconds) {}

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    private Llm() {}

    /** Шлёт системный промпт и положение дел, отдаёт текст ответа модели. */
    public static CompletableFuture<String> ask(Settings settings, String system, String situation) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("model", settings.model());
            JsonArray messages = new JsonArray();
            messages.add(message("system", system));
            messages.add(message("user", situation));
            body.add("messages", messages);
            body.addProperty("temperature", settings.temperature());
            body.addProperty("max_tokens", settings.maxTokens());
            body.addProperty("stream", false);

            // The one timeout covers the whole exchange, connecting included.
            Duration wait = Duration.ofSeconds(settings.timeoutSeconds());
            HttpRequest request = HttpRequest.newBuilder(URI.create(settings.url()))
                    .timeout(wait)
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();
            return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                    .orTimeout(wait.toSeconds(), TimeUnit.SECONDS)
                    .thenApply(Llm::answer);
        } catch (RuntimeException bad) {
            // A malformed URL or a null part fails the future, so the caller's completion
            // handler still runs and frees the next ask.
            return CompletableFuture.failedFuture(bad);
        }
    }

    private static JsonObject message(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content == null ? "" : content);
        return m;
    }

    /** Текст первого варианта ответа; ошибка сервера — исключение с её словами. */
    private static String answer(HttpResponse<String> response) {
        String text = response.body() == null ? "" : response.body();
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("модель ответила " + response.statusCode() + ": " + errorOf(text));
        }
        JsonObject reply;
        try {
            reply = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notJson) {
            throw new IllegalStateException("модель ответила не JSON: " + cut(text), notJson);
        }
        JsonElement choices = reply.get("choices");
        if (choices == null || !choices.isJsonArray() || choices.getAsJsonArray().isEmpty()) {
            throw new IllegalStateException("в ответе модели нет вариантов: " + cut(text));
        }
        JsonElement first = choices.getAsJsonArray().get(0);
        JsonElement message = first.isJsonObject() ? first.getAsJsonObject().get("message") : null;
        JsonElement content = message != null && message.isJsonObject()
                ? message.getAsJsonObject().get("content") : null;
        if (content == null || !content.isJsonPrimitive()) {
            throw new IllegalStateException("в ответе модели нет текста: " + cut(text));
        }
        return content.getAsString().trim();
    }

    /** Слова ошибки из {"error":{"message":…}}, иначе начало тела. */
    private static String errorOf(String text) {
        try {
            JsonElement error = JsonParser.parseString(text).getAsJsonObject().get("error");
            if (error != null && error.isJsonObject() && error.getAsJsonObject().has("message")) {
                return error.getAsJsonObject().get("message").getAsString();
            }
            if (error != null && error.isJsonPrimitive()) {
                return error.getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return cut(text);
    }

    private static String cut(String text) {
        return text.length() > 200 ? text.substring(0, 200) + "…" : text;
    }
}
