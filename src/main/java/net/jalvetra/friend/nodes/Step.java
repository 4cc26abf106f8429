/*
 * The result of one action call: RUNNING keeps the action current, while a finished step's outcome
 * picks the outgoing arrow, DONE taking the empty label.
 */
package net.jalvetra.friend.nodes;

/** Чем один тик действия кончился: выполняется — или готово с этим ответом. */
public record Step(boolean running, String outcome) {

    public static final Step RUNNING = new Step(true, null);
    public static final Step DONE = new Step(false, "");

    /** Готово с ответом. */
    public static Step done(String outcome) {
        return new Step(false, outcome);
    }
}
