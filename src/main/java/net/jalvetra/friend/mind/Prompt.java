/*
 * Builds the texts sent to the language model: system gives the friend its character, the player's
 * name and, when there is any, what it remembers; noticed turns a fresh sighting into the
 * situation the friend reacts to, a block it has never met, how far away it is and whether it is
 * light or dark there.
 */
package net.jalvetra.friend.mind;

import java.util.Locale;

import net.jalvetra.friend.perception.Descriptions;
import net.jalvetra.friend.perception.Eyes;

/**
 * Тексты для модели: кто такой друг и что он только что увидел.
 */
public final class Prompt {

    private Prompt() {}

    /** Системный промпт: характер друга, имя игрока и память, если она есть. */
    public static String system(String playerName, String memory) {
        StringBuilder text = new StringBuilder()
                .append("Ты — Друг, спутник игрока ").append(playerName)
                .append(" в мире Minecraft. Ты ходишь рядом, смотришь вокруг и копаешь руду.\n")
                .append("Говори по-русски, от первого лица, просто и по-дружески: одна-две короткие фразы, ")
                .append("без списков, разметки и кавычек. Не выдумывай того, чего не видел.");
        // FriendEntity passes no memory; a blank one adds nothing either.
        if (memory != null && !memory.isBlank()) {
            text.append("\nЧто ты помнишь:\n").append(memory.strip());
        }
        return text.toString();
    }

    /** Что друг заметил: незнакомый блок, как далеко и светло ли там. */
    public static String noticed(Eyes.Sighting fresh, boolean bright) {
        return String.format(Locale.ROOT,
                "Рядом новый для тебя блок: %s, в %.0f бл. от тебя. Вокруг %s. "
                        + "Скажи игроку об этом или спроси, что это, одной фразой.",
                Descriptions.of(fresh.block()), fresh.distance(), bright ? "светло" : "темно");
    }
}
