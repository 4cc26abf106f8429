// Stand-in for DataFixerUpper's Pair (com.mojang.datafixers.util): two values held together.
package com.mojang.datafixers.util;

/**
 * Unlike DataFixerUpper's Pair, this stub keeps Object's equals and hashCode, so two pairs with
 * equal values are not equal.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
