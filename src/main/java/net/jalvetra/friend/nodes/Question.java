/*
 * A check a node makes on a run, answered as a string.
 */
package net.jalvetra.friend.nodes;

@FunctionalInterface
public interface Question {

    String ask(Run run);
}
