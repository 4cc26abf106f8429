/*
 * Registers Борька's mood voices as sound events and plays them at an entity. register fills
 * ГОЛОСА once per mood, and голосом and мяу then resolve a mood through какое, falling back to a
 * substitute or "спокойно" when the mood has no voices. "урон" and, in мяу, "мурчит" short-circuit
 * to fixed sounds. Volume always comes from BoryaStructures.тише. мяу also remembers, per resolved
 * mood, which voice played last so it is not repeated.
 */
package net.jalvetra.friend.talk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.task.BoryaStructures;
import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Голос Борьки: «ай» при уроне и мяуканья по настроениям.
 */
public final class Sounds {
	private Sounds() {
	}

	/** Голоса по настроениям. */
	private static final Map<String, List<class_3414>> ГОЛОСА = new LinkedHashMap<>();
	/** Какой голос настроения звучал прошлым — чтобы не повторять его подряд. */
	private static final Map<String, Integer> ПРОШЛЫЙ = new LinkedHashMap<>();

	/** Завести голоса всех настроений. */
	public static void register() {
		// Moods registered with a count of 0 get an empty list: знаю still treats them as known,
		// but they are played through какое's fallback.
		завести("спокойно", "calm", 6);
		завести("радость", "joy", 0);
		завести("испуг", "fear", 0);
		завести("вопрос", "ask", 0);
		завести("ворчит", "mad", 5);
		завести("злой", "angry", 0);

	}

	/** Чем подменить настроение, пока своего голоса нет. */
	private static final Map<String, String> ПОКА = Map.of("злой", "ворчит");

	/** Урон: вместо голоса звучит «ай». */
	public static final String УРОН = "урон";
	/** Мурчание. */
	public static final String МУРЧИТ = "мурчит";

	/**
	 * Какое настроение звучит на деле: своё, если у него есть голос, иначе
	 * замена, иначе «спокойно».
	 */
	private static String какое(String настроение) {
		if (есть(настроение)) return настроение;
		String замена = ПОКА.get(настроение);
		// Example: "злой" has no voices, so ПОКА sends it to "ворчит" (5 voices); "радость" has no
		// substitute and becomes "спокойно".
		return замена != null && есть(замена) ? замена : "спокойно";
	}

	/** Есть ли у настроения хоть один голос. */
	private static boolean есть(String настроение) {
		return ГОЛОСА.containsKey(настроение) && !ГОЛОСА.get(настроение).isEmpty();
	}


	/** «Ай» при уроне. */
	public static void ай(class_1297 who) {
		who.method_37908().method_43129(null, who, class_3417.field_14867,
				class_3419.field_15254, BoryaStructures.тише(who), 1.0F);
	}

	/** Случайный голос настроения; «урон» звучит как «ай». */
	public static void голосом(class_1297 who, String настроение) {
		if (УРОН.equals(настроение)) {
			ай(who);
			return;
		}
		List<class_3414> голоса = ГОЛОСА.get(какое(настроение));
		// If register has not run, ГОЛОСА is empty and even "спокойно" yields null, so nothing
		// plays. Otherwise a voice is picked uniformly via who.method_59922().method_43048(size),
		// and unlike мяу this path neither reads nor updates ПРОШЛЫЙ.
		if (голоса == null || голоса.isEmpty()) return;
		who.method_37908().method_43129(null, who,
				голоса.get(who.method_59922().method_43048(голоса.size())),
				class_3419.field_15254, BoryaStructures.тише(who), 1.0F);
	}

	/** Знакомо ли настроение. */
	public static boolean знаю(String настроение) {
		return УРОН.equals(настроение) || ГОЛОСА.containsKey(настроение);
	}

	/** Зарегистрировать голоса файл1…файлN для настроения. */
	private static void завести(String настроение, String файл, int сколько) {
		List<class_3414> голоса = new ArrayList<>();
		for (int номер = 1; номер <= сколько; номер++) {
			// Names run from файл1 to файлN, for example calm1 to calm6.
			var имя = McFriend.id(файл + номер);
			голоса.add(class_2378.method_10230(class_7923.field_41172, имя,
					class_3414.method_47908(имя)));
		}
		ГОЛОСА.put(настроение, голоса);
	}

	/** Мяукнуть настроением, не повторяя прошлый голос подряд. */
	public static void мяу(class_1297 who, String настроение) {
		float громкость = BoryaStructures.тише(who);
		if (УРОН.equals(настроение)) {
			who.method_37908().method_55116(who, class_3417.field_14867,
					class_3419.field_15254, громкость, 1.0F);
			return;
		}
		if (МУРЧИТ.equals(настроение)) {
			who.method_37908().method_55116(who, class_3417.field_14741,
					class_3419.field_15254, громкость, 1.0F);
			return;
		}
		String какое = какое(настроение);
		List<class_3414> голоса = ГОЛОСА.get(какое);
		if (голоса == null || голоса.isEmpty()) return;
		who.method_37908().method_55116(who, выбрать(какое, голоса),
				class_3419.field_15254, громкость, 1.0F);
	}

	/** Случайный голос, кроме прошлого этого настроения. */
	private static class_3414 выбрать(String настроение, List<class_3414> голоса) {
		// A single voice is returned without touching ПРОШЛЫЙ.
		if (голоса.size() == 1) return голоса.get(0);
		Integer прошлый = ПРОШЛЫЙ.get(настроение);
		int взят = (int) (Math.random() * (голоса.size() - (прошлый == null ? 0 : 1)));
		// Drawing from one fewer slot and shifting indices at or above the previous one skips that
		// voice evenly: with 6 voices and previous 2, a draw of 0 to 4 maps to 0, 1, 3, 4 or 5.
		if (прошлый != null && взят >= прошлый) взят++;
		// ПРОШЛЫЙ is static and keyed by the resolved mood, so the history is shared by all
		// entities and by a mood and its substitute.
		ПРОШЛЫЙ.put(настроение, взят);
		return голоса.get(взят);
	}

}
