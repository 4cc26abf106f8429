/*
 * Lets an implementer hand out its Bubble for speech.
 */
package net.jalvetra.friend.talk;

public interface Speaks {

	/** Облачко слов. */
	Bubble bubble();
}
