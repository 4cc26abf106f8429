package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3959;

/** Borya's remarks about rain and snow. Each remark may first turn his eyes
 *  to the street or to the player nearby (a {@link Scene}); the line is
 *  spoken once the eye is in place. */
public final class RainTalk {

    /** Minimum interval between two of his own remarks about the weather. */
    static final int МЕЖДУ = 80;
    /** Farther than this from his shelter, he says he is running for it. */
    static final double БЕЖАТЬ_ЕЩЁ = 5.0;
    /** Repeated remarks come at a random interval of 2–3 minutes. */
    static final int ПЕРЕЖДАТЬ_ОТ = 20 * 120, ПЕРЕЖДАТЬ_ДО = 20 * 180;
    /** Pending lines not spoken within 8 seconds are dropped. */
    static final int ЖДАТЬ_СКАЗАТЬ = 8 * 20;
    /** Dried off under the roof: "dried off" is said within 20 s. */
    static final int ЖДАТЬ_ВЫСОХ = 20 * 20;
    /** "First drops" is said only within 5 s of the rain reaching him. */
    static final int ЖДАТЬ_НАЧАЛО = 5 * 20;
    /** Rain after a gap of over 30 s counts as a new rain. */
    static final int НОВЫЙ_ДОЖДЬ = 30 * 20;
    /** Least time, in ticks, to look at the street before speaking. */
    static final int ГЛЯДЕТЬ = 20;
    /** How long the eye may take to turn. A look that hasn't come to rest
     *  by then is spoken nonetheless. */
    static final int ДОВЕСТИ = 20;
    /** Radius, in blocks, searched for open sky. */
    static final int ИСКАТЬ_УЛИЦУ = 8;
    /** The player is "next to" within 16 blocks. */
    static final double ТЫ_РЯДОМ = 16.0;

    /** A looking in progress: Borya has aimed at the street or at the player
     *  and, once the eye is in place, speaks the line. */
    private enum Stage { УЛИЦА, ПОВОРОТ, ГОВОРИТ }

    private static final class Scene {
        final class_2960 вид;
        final Lines.Фраза ф;
        final String почему;
        Stage шаг;
        long с;
        /** A point on the street to look at; null — none. */
        class_243 точка;
        /** The player he turns to; null — nobody. */
        class_1657 ты;

        Scene(class_2960 вид, Lines.Фраза ф, String почему) {
            this.вид = вид;
            this.ф = ф;
            this.почему = почему;
        }

        boolean естьКуда() {
            return точка != null || ты != null;
        }
    }

    /** Diary kind of his weather remarks. */
    public static final String ПРО_ПОГОДУ = "сказал про погоду";

    static { Diary.класс(ПРО_ПОГОДУ, Diary.Класс.ВПЕЧАТЛЕНИЯ); }

    /** Bumped by {@link #сброс}; each instance resets once when it sees a new value. */
    private static final java.util.concurrent.atomic.AtomicInteger СБРОС =
            new java.util.concurrent.atomic.AtomicInteger();

    /** Makes every instance forget its silence timers on its next tick. */
    public static void сброс() {
        СБРОС.incrementAndGet();
    }

    private int сброшено = СБРОС.get();
    /** It is raining outside. */
    private boolean дождь;
    private long дождьБыл = -1;

    /** The beginning of this rain has been dealt with (said or skipped). */
    private boolean началоГотово;
    private long началоЖдётС = -1;
    /** "Heading for the shelter" is said once per run. */
    private boolean бегСказан;
    private boolean прятался;
    /** Where he has just hidden; the remark about it must come within 8 seconds. */
    private Shelter.HideKind добежалДо;
    private long добежалКогда = -1;
    /** When "waiting out the rain" may be said next. */
    private long пережидатьС = -1;
    /** "No shelter" has been said during this rain. */
    private boolean негдеСказано;
    /** When "no shelter" may be said again. */
    private long негдеС = -1;
    /** "Dried off" has been said during this rain. */
    private boolean высохСказано;
    /** When he was found dry under cover; -1 — not waiting. */
    private long высохЖдётС = -1;
    /** Whether he got wet during the current rain. */
    private boolean мокВЭтотДождь;
    private long конецЖдётС = -1;
    /** Last tick snow fell on him. */
    private long снегБыл = -1;
    private boolean снегЖдёт;

    private Scene сценка;
    /** What his last remark looked at: a point on the street or a player. */
    private class_243 смотрелНаТочку;
    private class_1657 смотрелНаТебя;
    private long последняя = -1;
    /** The phrase being spoken now, for the faces of its pieces ({@link #лицоПоКуску}). */
    private Lines.Фраза говорит;
    private int кусок = -1;
    private int взгляд = Integer.MIN_VALUE;
    private final List<class_2960> история = new ArrayList<>();
    private Lines.Фраза последняяФраза;

    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 world)) return;
        long сейчас = world.method_8510();
        if (сброшено != СБРОС.get()) {
            сброшено = СБРОС.get();
            сбросить(who, сейчас);
        }
        лицоПоКуску(who);
        if (who.bubble().моя(this)) последняя = сейчас;

        var погода = who.погода();
        boolean снаружи = погода.снаружиДождь();
        boolean наНём = снаружи && погода.сейчас().где()
                == Weather.Exposure.НА_НЁМ;
        boolean прячется = who.tasks().current() instanceof Hide;

        // Edges of the rain.
        if (снаружи) {
            if (!дождь || сейчас - дождьБыл > НОВЫЙ_ДОЖДЬ) {
                новыйДождь();
            }
            дождь = true;
            дождьБыл = сейчас;
        } else if (дождь && !world.method_8419()) {
            // The world's rain has really stopped.
            дождь = false;
            кончился(who, сейчас);
        }

        сценка(who, сейчас, прячется);

        if (дождь) {
            началоИБег(who, сейчас, наНём, прячется);
            добежал(who, сейчас);
            высох(who, сейчас, прячется);
            пережидает(who, сейчас, прячется);
            негде(who, сейчас, наНём, прячется);
        } else {
            конец(who, сейчас);
        }
        снег(who, сейчас);

        прятался = прячется;
    }

    /** Resets the per-rain state when a new rain begins. */
    private void новыйДождь() {
        началоГотово = false;
        началоЖдётС = -1;
        пережидатьС = -1;
        негдеСказано = false;
        негдеС = -1;
        высохСказано = false;
        высохЖдётС = -1;
        мокВЭтотДождь = false;
        конецЖдётС = -1;
    }

    private void началоИБег(BoryaEntity who, long сейчас, boolean наНём, boolean прячется) {

        if (!началоГотово && наНём) {
            if (началоЖдётС < 0) началоЖдётС = сейчас;
            // "First drops" only right at the start; later it is skipped.
            if (who.said().можно(Lines.ДОЖДЬ_НАЧАЛСЯ, сейчас)
                    && сейчас - началоЖдётС <= ЖДАТЬ_НАЧАЛО) {
                if (можно(who, сейчас)
                        && сразу(who, Lines.ДОЖДЬ_НАЧАЛСЯ, "первые капли", сейчас)) {
                    началоГотово = true;
                }
            } else {
                началоГотово = true;
            }
        }

        // A new run to the shelter may be announced again.
        if (прячется && !прятался) бегСказан = false;
        if (прячется && !бегСказан && who.said().можно(Lines.ДОЖДЬ_БЕЖИТ, сейчас)) {
            var м = who.укрытие().место();
            if (м != null && Math.sqrt(who.method_24515().method_10262(м.где())) > БЕЖАТЬ_ЕЩЁ
                    && можно(who, сейчас)) {
                бегСказан = сразу(who, Lines.ДОЖДЬ_БЕЖИТ,
                        "бежит в укрытие: " + м.словами(), сейчас);
            }
        }

    }

    /** Called when Hide has finished and he reached a shelter. */
    void спрятался(BoryaEntity who, Shelter.HideKind вид) {
        добежалДо = вид;
        добежалКогда = who.method_37908().method_8510();
    }

    /** Remarks about the shelter he has just reached, once. */
    private void добежал(BoryaEntity who, long сейчас) {
        if (добежалДо == null) return;
        if (сейчас - добежалКогда > ЖДАТЬ_СКАЗАТЬ) { добежалДо = null; return; }
        if (!можно(who, сейчас)) return;
        boolean дом = добежалДо == Shelter.HideKind.ДОМ
                   || добежалДо == Shelter.HideKind.ДОМ_У_ПЕЧКИ;
        class_2960 вид = дом ? Lines.ДОЖДЬ_ДОМА : Lines.ДОЖДЬ_УКРЫЛСЯ;
        if (who.said().можно(вид, сейчас)) {
            глядя(who, вид, Set.of(), "спрятался: " + добежалДо.слово,
                    false, сейчас);
        }
        добежалДо = null;
        // "Waiting out the rain" comes 2–3 minutes later.
        пережидатьС = сейчас + через(who);
    }

    private void высох(BoryaEntity who, long сейчас, boolean прячется) {
        int уровень = who.вода().уровень();
        if (уровень > 0) мокВЭтотДождь = true;
        if (!высохСказано && высохЖдётС < 0 && мокВЭтотДождь
                && уровень == 0 && who.погода().вСухомУДождя() && !прячется) {
            высохЖдётС = сейчас;
            мокВЭтотДождь = false;
            добежалДо = null;
        }

        // "Dried off" only while still dry under cover and within 20 s.
        if (высохЖдётС < 0) return;
        if (сейчас - высохЖдётС <= ЖДАТЬ_ВЫСОХ && who.погода().вСухомУДождя()) {
            if (можно(who, сейчас)) {
                var вид = Shelter.дома(who)
                        ? Lines.ДОЖДЬ_ДОМА : Lines.ДОЖДЬ_УКРЫЛСЯ;
                глядя(who, вид, Set.of("сухой"), "высох в укрытии", false, сейчас);
                высохСказано = true;
                высохЖдётС = -1;
            }
        } else {
            высохЖдётС = -1;
        }
    }

    private void пережидает(BoryaEntity who, long сейчас, boolean прячется) {
        if (who.погода().вСухомУДождя() && !прячется) {
            // First time under cover in this rain: only schedule the remark.
            if (пережидатьС < 0) пережидатьС = сейчас + через(who);
            else if (сейчас >= пережидатьС && можно(who, сейчас)
                    && who.said().можно(Lines.ДОЖДЬ_ЖДЁТ, сейчас)) {
                глядя(who, Lines.ДОЖДЬ_ЖДЁТ, Set.of(), "пережидает дождь", false, сейчас);
                пережидатьС = сейчас + через(who);
            }
        }
    }

    /** The rain is on him, he is not hiding and has no shelter: says so,
     *  then again no sooner than 2–3 minutes later. */
    private void негде(BoryaEntity who, long сейчас, boolean наНём, boolean прячется) {
        if (!наНём || прячется || !who.укрытие().нет()) return;
        boolean пора = !негдеСказано || сейчас >= негдеС;
        if (пора && можно(who, сейчас)
                && who.said().можно(Lines.ДОЖДЬ_НЕГДЕ, сейчас)) {
            сразу(who, Lines.ДОЖДЬ_НЕГДЕ, "укрытия нет", сейчас);
            негдеСказано = true;
            негдеС = сейчас + через(who);
        }
    }

    private void кончился(BoryaEntity who, long сейчас) {
        добежалДо = null;
        высохЖдётС = -1;
        if (сценка != null && сценка.шаг != Stage.ГОВОРИТ) бросить(who);
        if (who.said().можно(Lines.ДОЖДЬ_КОНЧИЛСЯ, сейчас)) конецЖдётС = сейчас;
    }

    /** "Rain has stopped" is said within 8 s, otherwise dropped. */
    private void конец(BoryaEntity who, long сейчас) {
        if (конецЖдётС < 0) return;
        if (сейчас - конецЖдётС > ЖДАТЬ_СКАЗАТЬ) { конецЖдётС = -1; return; }
        if (можно(who, сейчас)) {
            конецЖдётС = -1;
            глядя(who, Lines.ДОЖДЬ_КОНЧИЛСЯ, Set.of(), "дождь кончился", true, сейчас);
        }
    }

    /** Beginning of a snowfall on him. */
    private void снег(BoryaEntity who, long сейчас) {
        var с = who.погода().сейчас();
        boolean снаружи = с.что() == net.jalvetra.friend.perception.Weather.SkyKind.СНЕГ
                && с.где() == net.jalvetra.friend.perception.Weather.Exposure.НА_НЁМ;
        if (снаружи) {
            // Another snowfall — the beginning is said again.
            if (снегБыл < 0 || сейчас - снегБыл > НОВЫЙ_ДОЖДЬ) снегЖдёт = true;
            снегБыл = сейчас;
        }
        if (!снегЖдёт) return;
        if (снаружи && who.said().можно(Lines.СНЕГ, сейчас)) {
            // Keeps waiting while he can't speak.
            if (можно(who, сейчас)) {
                сразу(who, Lines.СНЕГ, "пошёл снег", сейчас);
                снегЖдёт = false;
            }
        } else {
            снегЖдёт = false;
        }
    }

    /** Speaks at once, turning only to the player if the phrase is for him. */
    private boolean сразу(BoryaEntity who, class_2960 вид, String почему, long сейчас) {
        var ф = Lines.про(вид, who, who.met(), who.method_59922(),
                есть(who));
        if (ф.пусто()) return false;
        var с = new Scene(вид, ф, почему);
        с.ты = ф.тебе() ? ты(who) : null;
        говорить(who, с, сейчас);
        return true;
    }

    /**
     * Looks first, then speaks: at the street, at the player nearby, or as it is.
     *
     * @param поглядеть look at the street first when it can be seen.
     */
    private void глядя(BoryaEntity who, class_2960 вид, Set<String> нужно,
                       String почему, boolean поглядеть, long сейчас) {
        var ф = Lines.про(вид, who, who.met(), who.method_59922(), есть(who), нужно);
        if (ф.пусто()) return;
        var с = new Scene(вид, ф, почему);
        var ты = ты(who);
        var улица = улица(who);
        if (поглядеть && улица != null) {
            с.шаг = Stage.УЛИЦА;
            с.точка = улица;
            с.ты = ф.тебе() ? ты : null;
        } else {
            с.шаг = Stage.ПОВОРОТ;
            if (ф.тебе() && ты != null) с.ты = ты;
            else if (улица != null) с.точка = улица;
            else с.ты = ты;
        }
        if (!с.естьКуда()) { говорить(who, с, сейчас); return; }
        с.с = сейчас;
        сценка = с;
        смотреть(who, с);  // show on THIS tick.
    }

    /**
     * Drives the scene: Borya aims, then speaks once the look has come to
     * rest or enough time has passed. Anything else taking him drops it.
     */
    private void сценка(BoryaEntity who, long сейчас, boolean прячется) {
        Scene с = сценка;
        if (с == null) return;

        var дело = who.tasks().current();
        boolean помехи = дело instanceof Boom || дело instanceof Fear
                || дело instanceof Foe || дело instanceof Fallen
                || who.ordered()
                || прячется || занятКроватью(дело) || who.ворчитНа() != null;
        if (помехи) { бросить(who); return; }

        long прошло = сейчас - с.с;
        switch (с.шаг) {
            case УЛИЦА -> {
                смотреть(who, с);
                if (who.eyes().наЦели() && прошло >= ГЛЯДЕТЬ || прошло >= ГЛЯДЕТЬ + ДОВЕСТИ) {
                    // A phrase for the player: turn to him after the street.
                    if (с.ты != null) {
                        с.точка = null;
                        с.шаг = Stage.ПОВОРОТ;
                        с.с = сейчас;
                        смотреть(who, с);
                    } else говоритьВСценке(who, с, сейчас);
                }
            }
            case ПОВОРОТ -> {
                смотреть(who, с);
                if (who.eyes().наЦели() || прошло >= ДОВЕСТИ) {
                    говоритьВСценке(who, с, сейчас);
                }
            }
            case ГОВОРИТ -> {
                if (!who.bubble().моя(this)) { бросить(who); return; }
                // Keeps looking while speaking.
                смотреть(who, с);
            }
        }
    }

    private void говоритьВСценке(BoryaEntity who, Scene с, long сейчас) {
        // Never over someone else's words: wait, but not longer than 8 s.
        if (who.bubble().говорит()) {
            if (сейчас - с.с > ЖДАТЬ_СКАЗАТЬ) бросить(who);
            return;
        }
        говорить(who, с, сейчас);
    }

    /** Aims the eyes at the scene's target. */
    private void смотреть(BoryaEntity who, Scene с) {
        if (с.шаг == Stage.УЛИЦА && с.точка != null) {
            who.eyes().смотреть(с.точка, false);
        } else if (с.ты != null) {
            who.eyes().смотреть(с.ты);
        } else if (с.точка != null) {
            who.eyes().смотреть(с.точка, false);
        }
    }

    /** Hands the gaze back and closes the looking. */
    private void бросить(BoryaEntity who) {
        Scene с = сценка;
        сценка = null;
        if (с == null) return;
        // Only ours: another aim must stay untouched.
        boolean наш = с.ты != null && who.eyes().кто() == с.ты
                || с.точка != null && who.eyes().точка() == с.точка;
        if (наш) who.eyes().отпустить();
    }

    /** Whether a scene is holding his gaze right now. */
    public boolean держитВзгляд() {
        return сценка != null && сценка.естьКуда();
    }

    /** Can he remark now at all: no scene, no words on screen, the interval
     *  passed, not in water and not busy with something that matters more. */
    private boolean можно(BoryaEntity who, long сейчас) {
        if (сценка != null || who.bubble().говорит()) return false;
        if (последняя >= 0 && сейчас - последняя < МЕЖДУ) return false;
        Water вода = who.вода();
        if (вода.вВоде() || вода.мнётся()
                || !"НЕТ".equals(вода.наБерегу())) return false;
        var дело = who.tasks().current();
        return !(дело instanceof Boom || дело instanceof Fear
                || дело instanceof Foe || дело instanceof Fallen
                || дело instanceof Tell || дело instanceof Ashore
                || занятКроватью(дело)
                || who.ворчитНа() != null);
    }

    private static boolean занятКроватью(Task дело) {
        return дело instanceof BedCarry || дело instanceof Sleep сон && сон.занятКроватью();
    }

    /** Speaks the phrase and records it everywhere in one place. */
    private void говорить(BoryaEntity who, Scene с, long сейчас) {
        var ф = с.ф;
        who.bubble().сказать(ф, this);
        who.said().сказал(с.вид, сейчас);
        who.met().встретил(с.вид);
        говорит = ф;
        кусок = -1;
        взгляд = Integer.MIN_VALUE;   // no face held yet.
        последняя = сейчас;
        история.add(с.вид);
        последняяФраза = ф;
        смотрелНаТочку = с.ты == null ? с.точка : null;
        смотрелНаТебя = с.ты;
        if (с.естьКуда()) {
            с.шаг = Stage.ГОВОРИТ;
            с.с = сейчас;
            сценка = с;
            смотреть(who, с);  // show on THIS tick.
        }
        who.diary().write(сейчас, ф.тебе()
                        ? "сказал игроку" : "сказал про погоду",
                "«" + ф.текст() + "»", "", 1,
                who.ordered() ? "приказ человека" : who.tasks().now(), с.почему);
        McFriend.LOGGER.info("Боря: погода — «{}» ({}, {}; глядя {})", ф.текст(),
                с.вид.method_12832(), с.почему,
                с.ты != null ? "на тебя" : с.точка != null ? "на улицу" : "как есть");
    }

    // ─── ids and words ────────────────────────────────────────────────────────

    /** Tags of the current situation that phrases may require. */
    private Set<String> есть(BoryaEntity who) {
        Set<String> есть = new HashSet<>();
        class_3218 мир = (class_3218) who.method_37908();
        if (who.вода().уровень() == 0 && !who.вода().вВоде()) {
            есть.add("сухой");
        } else {
            есть.add("мокрый");
        }
        class_1657 ты = ты(who);
        if (ты != null
                && (мир.method_8520(ты.method_24515())
                || мир.method_8520(class_2338.method_49637(ты.method_23317(), ты.method_5829().field_1325, ты.method_23321())))) {
            есть.add("ты под дождём");
        }
        if (!Shelter.дома(who)) есть.add("не дома");
        var печка = Shelter.печкаДома(who);
        if (печка != null) {
            есть.add("есть печка");
            class_2680 блок = мир.method_8320(печка);
            if (блок.method_28498(class_2741.field_12548)
                    && блок.method_11654(class_2741.field_12548)) есть.add("печка горит");
        }
        Weather.Cover чем = who.погода().сейчас().чем();
        if (чем == Weather.Cover.ЛИСТВА) есть.add("под деревом");
        else if (чем == Weather.Cover.КРЫША || чем == Weather.Cover.ВОДА) есть.add("не под деревом");

        return есть;
    }

    /** The nearest living, non-spectator player within {@link #ТЫ_РЯДОМ}. */
    private class_1657 ты(BoryaEntity who) {
        return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                ТЫ_РЯДОМ, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
    }

    /** A random interval of 2–3 minutes. */
    private int через(BoryaEntity who) {
        return ПЕРЕЖДАТЬ_ОТ + who.method_59922().method_43048(ПЕРЕЖДАТЬ_ДО - ПЕРЕЖДАТЬ_ОТ + 1);
    }

    // ─── the street ──────────────────────────────────────────────────────────

    /** A point to look at the weather: up at the sky when he is not under a
     *  roof, otherwise past the nearest visible open-sky block; null if none. */
    static class_243 улица(BoryaEntity who) {
        class_3218 мир = (class_3218) who.method_37908();
        class_243 глаза = who.method_33571();
        class_2338 ноги = who.method_24515();

        // Under the open sky: look up ahead.
        if (!Shelter.подКрышей(мир, ноги)) {
            return глаза.method_1019(class_243.method_1030(-45.0F, who.method_5791()).method_1021(6.0));
        }

        // Columns open to the sky around him, nearest first.
        java.util.List<class_2338> открытые = new java.util.ArrayList<>();
        for (int dx = -ИСКАТЬ_УЛИЦУ; dx <= ИСКАТЬ_УЛИЦУ; dx++) {
            for (int dz = -ИСКАТЬ_УЛИЦУ; dz <= ИСКАТЬ_УЛИЦУ; dz++) {
                if (dx == 0 && dz == 0) continue;
                int x = ноги.method_10263() + dx, z = ноги.method_10260() + dz;
                if (мир.method_8624(class_2902.class_2903.field_13197, x, z) > ноги.method_10264() + 1) continue;
                открытые.add(new class_2338(x, ноги.method_10264(), z));
            }
        }
        открытые.sort(java.util.Comparator.comparingDouble(к -> к.method_10262(ноги)));
        for (class_2338 к : открытые) {
            // The first one seen from the eyes, pushed 2 blocks further out.
            var улица = new class_243(к.method_10263() + 0.5, глаза.field_1351, к.method_10260() + 0.5);
            var удар = мир.method_17742(new class_3959(глаза, улица,
                    class_3959.class_3960.field_23142, class_3959.class_242.field_1348, who));
            if (удар.method_17783() == class_239.class_240.field_1333) {
                return улица.method_1019(улица.method_1020(глаза).method_1029().method_1021(2.0));
            }
        }
        return null;
    }

    /** Forgets what was said and restarts the timers. */
    private void сбросить(BoryaEntity who, long сейчас) {
        who.said().забыть();
        последняя = -1;
        началоГотово = false;
        началоЖдётС = -1;
        высохСказано = false;
        негдеСказано = false;
        снегЖдёт = снегБыл >= 0;
        пережидатьС = сейчас + 100L;
        негдеС = сейчас + 100L;
        McFriend.LOGGER.info("Боря: молчание сброшено — из окна");
    }

    // ─── face at the stress ──────────────────────────────────────────────────

    /** Blinks and makes faces as the pieces of the spoken phrase come up. */
    private void лицоПоКуску(BoryaEntity who) {
        if (говорит == null) return;
        if (who.bubble().чья() != this) {
            говорит = null;
            return;
        }
        int сейчас = who.bubble().кусок();
        if (сейчас >= 0 && сейчас != кусок) {
            кусок = сейчас;
            if (сейчас < говорит.куски().size()
                    && говорит.куски().get(сейчас).моргнуть()) {
                who.eyes().моргнутьСейчас();
            }
            int лицо = говорит.взглядКуска(сейчас);
            if (лицо != взгляд) {
                взгляд = лицо;
                if (лицо != 0) {
                    float секунд = говорит.держать(сейчас);
                    if (who.eyes().выходкаСейчас() == лицо) {
                        who.eyes().продлить(лицо, секунд);
                    } else {
                        who.eyes().выходка(лицо, секунд);
                    }
                }
            }
        }
    }

    /** The street point the current scene looks at, if any. */
    public class_243 улицаСейчас() {
        Scene с = сценка;
        if (с == null) return null;
        return с.шаг != Stage.УЛИЦА && с.ты != null ? null : с.точка;
    }

    public Lines.Фраза последняяФраза() {
        return последняяФраза;
    }

    /** The point he looked at with his last remark; null — he looked at a
     *  player or nowhere. */
    public class_243 смотрелНаТочку() {
        return смотрелНаТочку;
    }

    public class_1657 смотрелНаТебя() {
        return смотрелНаТебя;
    }

    /** Kinds of the remarks he has made, in order. */
    public List<class_2960> история() {
        return история;
    }
}
