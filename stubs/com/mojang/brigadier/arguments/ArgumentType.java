// Stand-in for Brigadier's ArgumentType (com.mojang.brigadier.arguments): turns one word of a command line (the
// text up to the next space) into the argument's value, or throws with Brigadier's message (no position; the
// dispatcher adds it).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
