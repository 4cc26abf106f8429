package net.jalvetra.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import host.ModelServer;
import net.jalvetra.friend.mind.Llm;
import org.junit.jupiter.api.Test;

/** The friend's language-model client against the stand-in server on loopback (J52). */
class LlmTest {
    @Test
    void askReturnsTheFirstChoiceAndFailsOnAClosedPort() throws Exception {
        ModelServer server = ModelServer.start(0);
        try {
            String reply = Llm.ask(new Llm.Settings(server.url(), "friend", 0.7, 120, 10),
                    "Ты друг.", "Слушай, тут камень. Что это?").get(10, TimeUnit.SECONDS);
            assertTrue(reply.contains("Слушай, тут камень"), reply);
            assertEquals(1, server.answered());
        } finally {
            server.stop();
        }
        assertThrows(ExecutionException.class, () -> Llm.ask(
                new Llm.Settings("http://127.0.0.1:" + server.port() + ModelServer.PATH, "friend", 0.7, 120, 5),
                "s", "u").get(10, TimeUnit.SECONDS));
    }
}
