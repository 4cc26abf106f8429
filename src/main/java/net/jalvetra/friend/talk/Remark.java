/*
 * Decides whether Borya may say a remark of a given kind now, picks and adjusts the phrase,
 * records it, and shows it in his speech bubble. Short overloads fill in empty sets, an empty word
 * map and no tone, then forward to the full form. That form checks, in order: known kind and
 * cooldown, Borya's sulking or silence, wood lines while chopping for himself, and combat and
 * fight pauses. Only after a phrase is chosen does it record the cooldown, the meeting and combat
 * time.
 */
package net.jalvetra.friend.talk;

import java.util.Map;
import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Wood;
import net.minecraft.class_2960;

/** Реплики Бори: проверки, можно ли сейчас сказать, выбор фразы и показ в пузыре. */
public final class Remark {

    /** Дальность, на которой враги ещё пугают. */
    public static final double ИСПУГ_БЛИЖЕ = 8;

    private Remark() {}

    public static boolean сказать(BoryaEntity who, class_2960 вид, Object чья) {
        return сказать(who, вид, чья, Set.of());
    }

    public static boolean сказать(BoryaEntity who, class_2960 вид, Object чья, Set<String> есть) {
        return сказать(who, вид, чья, есть, Set.of());
    }

    public static boolean сказать(
            BoryaEntity who, class_2960 вид, Object чья, Set<String> есть, Set<String> нужно) {
        return сказать(who, вид, чья, есть, нужно, Map.of());
    }

    public static boolean сказать(
            BoryaEntity who, class_2960 вид, Object чья,
            Set<String> есть, Set<String> нужно, Map<String, String> слова) {
        return сказать(who, вид, чья, есть, нужно, слова, null, null);
    }

    /** Полная форма: с подстановкой слов и тоном (взгляд, голос). */
    public static boolean сказать(
            BoryaEntity who, class_2960 вид, Object чья,
            Set<String> есть, Set<String> нужно, Map<String, String> слова,
            String взгляд, String голос) {
        // World time is the clock for every cooldown and pause check below.
        long сейчас = who.method_37908().method_8510();
        if (!Lines.знаем(вид) || !who.said().можно(вид, сейчас)) return false;
        if (who.злитсяМолчит(чья) || who.молчитБезТебя()) return false;
        // Рубит дрова для себя — реплики про дерево не нужны.
        if (чья instanceof Wood && who.дрова() != null
                && who.дрова().себе && вид.method_12832().startsWith("wood_")) return false;

        // A kind can belong to several sets; БОЙ_КРИПЕР, for example, is both combat and urgent,
        // so it skips the pause check yet is still timed as a combat line.
        boolean бой = В_БОЮ.contains(вид);
        boolean драка = ДРАКА.contains(вид);

        // Несрочное о бое — не в паузу боя и не поверх текущей реплики.
        if (бой && !СРОЧНО.contains(вид)
                && (who.said().паузаБоя(сейчас) || who.bubble().говорит())) {
            return false;
        }
        // То же для реплик драки.
        if (драка && (who.said().паузаДраки(сейчас) || who.bubble().говорит())) return false;

        // Selection draws on Borya's meeting memory and random source, with есть and нужно
        // narrowing which phrases qualify.
        Lines.Фраза фраза = Lines.про(
                вид, who, who.met(), who.method_59922(), есть, нужно);
        // An empty choice returns before anything is recorded, so the cooldown is not used up.
        if (фраза.пусто()) return false;
        фраза = фраза.подставить(слова);
        if (взгляд != null || голос != null) фраза = фраза.тон(взгляд, голос);

        // Врагов рядом нет — говорит без испуга.
        if (бой && !Lines.БОЙ_СЗАДИ.equals(вид)
                && !who.враги().рядом(who, ИСПУГ_БЛИЖЕ)) {
            // БОЙ_СЗАДИ is excluded above, so it stays frightened even with no enemy within eight
            // blocks.
            фраза = фраза.безИспуга();
        }

        // Recording happens only here, after every check has passed; a refused line leaves the
        // cooldown and count unchanged.
        who.said().сказал(вид, сейчас);
        who.met().встретил(вид);
        // Запомнить время боевой реплики.
        if (бой || драка || СРОЧНО.contains(вид) || Lines.БОЙ_ПОБЕДИЛ.equals(вид)) {
            // Victory lines also start the combat pause, so ordinary combat lines stay quiet right
            // after a win.
            who.said().сказалВБою(сейчас);
        }
        // Срочное и пожар перебивают текущую реплику.
        if (СРОЧНО.contains(вид) || Lines.ГОРИТ.equals(вид)) who.bubble().замолчать();
        // Urgent and fire lines clear the bubble just before this, so they replace whatever Borya
        // was saying.
        who.bubble().сказатьСЛицом(фраза, чья, вид.method_12832());
        return true;
    }

    /**
     * Urgent lines ignore the combat pause and the busy bubble, and interrupt current speech.
     */
    private static final Set<class_2960> СРОЧНО = Set.of(
            Lines.БОЙ_КРИПЕР, Lines.БОЙ_СЗАДИ, Lines.БОЙ_СТРЕЛЯЕТ,
            Lines.БОЙ_В_ДОМЕ, Lines.БОЙ_БРОСАЮ, Lines.БОЙ_ИЗВИНИ,
            Lines.БОЙ_КРИПЕР_ЦЕЛ, Lines.БОЙ_КРИПЕР_ЗАДЕЛО);

    /**
     * None of these is urgent, so every fight line waits out the fight pause and any current
     * speech.
     */
    private static final Set<class_2960> ДРАКА = Set.of(
            Lines.БОЙ_ДЕРУСЬ, Lines.БОЙ_ПОМОГАЮ, Lines.БОЙ_СЛОМАЛОСЬ,
            Lines.БОЙ_СТРЕЛ_НЕТ, Lines.БОЙ_МИМО, Lines.БОЙ_В_ЩИТ,
            Lines.БОЙ_КРИПЕР_ОТСКОК, Lines.БОЙ_КРИПЕР_ЩИТ);

    /** Реплики о бое. */
    private static final Set<class_2960> В_БОЮ = Set.of(
            Lines.БОЙ_ЗАМЕТИЛ, Lines.БОЙ_К_ТЕБЕ, Lines.БОЙ_ЗА_СПИНОЙ,
            Lines.БОЙ_ДОМОЙ, Lines.БОЙ_СПАССЯ, Lines.БОЙ_СЗАДИ,
            Lines.БОЙ_ДЕРЖИСЬ, Lines.БОЙ_РАНЕН, Lines.БОЙ_НА_СТОЛБЕ,
            Lines.БОЙ_В_ДОМЕ, Lines.БОЙ_НОРА, Lines.БОЙ_КРИПЕР,
            Lines.БОЙ_СТРЕЛЯЕТ);
}
