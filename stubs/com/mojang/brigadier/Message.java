// Stand-in for Brigadier's Message (com.mojang.brigadier): the text of an error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
