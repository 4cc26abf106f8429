/*
 * Sends at most one language-model request at a time and queues non-blank replies, which the
 * caller later collects with take. ask returns false when the feature is disabled or a request is
 * already in flight. The completion callback runs on whichever thread finishes the future. It
 * records the exchange in Transcript and always clears the busy flag, so one failure does not
 * block later asks.
 */
package net.jalvetra.friend.mind;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jalvetra.friend.McFriend;

public class Mind {

    /**
     * A concurrent queue, because answers are added from the completion thread while take polls
     * from the caller's thread.
     */
    private final Queue<String> ready = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean thinking = new AtomicBoolean(false);

    public boolean isThinking() {
        return thinking.get();
    }

    public boolean ask(String playerName, String memory, String situation) {
        Settings settings = Settings.get();
        if (!settings.enabled) return false;
        // compareAndSet claims the single in-flight slot atomically.
        if (!thinking.compareAndSet(false, true)) return false;

        String system = Prompt.system(playerName, memory);
        Transcript.rememberSystem(system);

        long started = System.currentTimeMillis();
        Llm.ask(settings.forRequest(), system, situation).whenComplete((answer, error) -> {
            long millis = System.currentTimeMillis() - started;
            if (error != null) {
                String why = rootMessage(error);
                McFriend.LOGGER.warn("Мозг молчит: {}", why);
                Transcript.add(situation, why, millis, true);
            } else if (answer != null && !answer.isBlank()) {
                ready.add(answer);
                Transcript.add(situation, answer, millis, false);
            }
            thinking.set(false);
        });
        return true;
    }

    public String take() {
        return ready.poll();
    }

    /**
     * Walks to the innermost cause and uses its message. If that cause has no message, it falls
     * back to the class's simple name.
     */
    private static String rootMessage(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null) t = t.getCause();
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }
}
