/*
 * Drives how the companion reacts to water on its route, and tracks how wet he is. Each tick, tick
 * runs a fixed sequence: the pause at the edge, detecting entry and exit, wetness, drips, the talk
 * on the shore, and the sour wet face. постоять is a separate per-move query that holds him still
 * while the pause or the shore talk lasts. Fields carry state between steps: мнётсяС and
 * ждётВодыДо link the pause to the splash after it, and скажетВылез and столкнул carry a pending
 * remark from the splash to the climb-out. берег goes from НЕТ through СМОТРИТ and ГОВОРИТ, or
 * through ЖДЁТ_ПОДОЙТИ, and back to НЕТ.
 */
package net.jalvetra.friend.task;

import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Heat;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Sounds;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_5819;

/**
 * Вода на пути: у края он мнётся и ворчит, плюхнувшись — ойкает и злится,
 * вылезши — говорит, а на берегу поднимает глаза на игрока.
 * <p>
 * Мокрота и капли — отсюда же: в воде и под дождём он намокает, на сухом
 * сохнет, а пока мокрый — с него капает.
 */
public final class Water {

    /** Через сколько тиков у края он заговаривает. */
    static final int ГЛЯДИТ = 20;
    /** Сколько тиков он мнётся у воды: не меньше и не больше. */
    static final int ПАУЗА_МИН = 40, ПАУЗА_МАКС = 60;
    /** Сколько ещё после заминки вход в воду считается своим. */
    static final int ЖДЁТ_ВОДЫ = 200;
    /** Глубина, с которой он считается в воде. */
    static final double ГЛУБЖЕ = 0.3;
    /** Тиков в воде, прежде чем это считается плюхом. */
    static final int ВЫДЕРЖКА = 5;
    /** Тиков на суше, прежде чем он считается вылезшим. */
    static final int ВЫЛЕЗ = 20;
    /** Секунд злого лица после толчка. */
    static final float ЗЛИТСЯ = 2f;
    /** Пороги мокроты. */
    static final int НЕДОВОЛЕН = 200, ОТПУСКАЕТ = 100;
    static final int ЗАПАС = 60;
    /** Расстояния до игрока, когда он вылез: рядом и на подходе. */
    static final double РЯДОМ = 5, ПОДОЙТИ = 10;
    /** Сколько тиков дать взгляду дойти до игрока, прежде чем заговорить. */
    static final int ПОГЛЯДЕТЬ = 10;
    /** Сколько ждать, пока игрок подойдёт, и пока он сам встанет. */
    static final int ЖДЁТ_ДЕЛА = 60, ВСТАТЬ = 30;
    /** Насколько близко к середине клетки он держится на берегу. */
    static final double У_СЕРЕДИНЫ = 0.5;
    /** То же после прыжка или спуска, уже на земле. */
    static final double НА_КЛЕТКЕ = 0.9;

    /** Уровней мокроты, полная мокрота, капель в секунду на 1-м и 15-м уровне. */
    static final int УРОВНЕЙ = 15, МОКРОТА = 300;
    /**
     * Drip rates grow geometrically between these two values: level 1 gives 2 per second, level 15
     * gives 80, and level 8 gives about 12.6.
     */
    static final double КАПЕЛЬ_НА_1 = 2, КАПЕЛЬ_НА_15 = 80;
    /** Рост стоя, в блоках. */
    static final double РОСТ = 2.0;
    /** Рост сидя, в блоках. */
    static final double РОСТ_ПРИСЕВ = 1.75;
    static final double ПОД_МАКУШКОЙ = 0.1;


    /**
     * Phases of the shore talk. СМОТРИТ turns to the listener and waits for the gaze and the
     * footing, ГОВОРИТ holds while the bubble is his, ЖДЁТ_ПОДОЙТИ keeps the phrase for a nearby
     * listener, and НЕТ means nothing is pending.
     */
    private enum Shore { НЕТ, СМОТРИТ, ГОВОРИТ, ЖДЁТ_ПОДОЙТИ }

    /**
     * Diary event names. The static block below files the fall and the escape from fire under
     * danger and the rest under impressions.
     */
    public static final String МЯЛСЯ = "мялся у воды";
    public static final String ПОЛЕЗ = "полез в воду";
    public static final String УПАЛ = "упал в воду";
    public static final String СПАСАЛСЯ = "прыгнул в воду от огня";
    public static final String ВЫЛЕЗ_ИЗ_ВОДЫ = "вылез из воды";

    static {
        Diary.класс(МЯЛСЯ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(ПОЛЕЗ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
        Diary.класс(УПАЛ, Diary.Класс.ОПАСНОСТЬ);
        Diary.класс(СПАСАЛСЯ, Diary.Класс.ОПАСНОСТЬ);
        Diary.класс(ВЫЛЕЗ_ИЗ_ВОДЫ, Diary.Класс.ВПЕЧАТЛЕНИЯ);
    }

    /**
     * Tick the edge pause began, or -1 when he is not pausing; every check of the pause tests for
     * >= 0.
     */
    private long мнётсяС = -1;
    private class_243 наВоду;
    private Lines.Фраза передВодой;
    private boolean сказал;
    /**
     * Until this tick, a splash counts as the deliberate end of the pause. It is set to the pause
     * start + 60 + 200 and cleared to -1 by the splash.
     */
    private long ждётВодыДо = -1;
    private boolean вВоде;
    /**
     * Consecutive wet ticks before entry and consecutive dry ticks after it; each count resets
     * when the opposite reading is seen.
     */
    private int мокроТиков, сухоТиков;
    /**
     * спасался is latched only while dry with method_5799 false, so the splash reads the cause
     * from just before entry. бежал holds last tick's fleeing flag so the start of fleeing can be
     * spotted.
     */
    private boolean спасался, бежал, отЖара;
    /**
     * First tick of the final dry run before he counts as out; -1 until the first exit.
     */
    private long вылезС = -1;
    /**
     * Ranges from 0 to МОКРОТА: it is set to full in water, goes up 1 per tick in rain and down 1
     * per tick otherwise.
     */
    private int мокрота;
    private boolean льёт, подДождём;
    /** До какого тика держится мокрое лицо. */
    private long лицоДо = -1;
    /** Время последнего тика. */
    private long тик;
    /**
     * Set when a splash led to a remark or a push, so the climb-out speaks; cleared once it does.
     */
    private boolean скажетВылез;
    /**
     * Player blamed for the push. Kept until the climb-out phrase is spoken or turns out empty.
     */
    private class_1657 столкнул;
    /** Как давно толчок ещё считается причиной падения. */
    static final long СТОЛКНУЛ_ТИКОВ = 40;
    /** Сколько тиков он дуется на столкнувшего. */
    static final long ДУЕТСЯ_ЗА_ВОДУ = 1200;
    /**
     * The shore phase. Its start tick is in берегС, the listener in ты and the pending phrase in
     * вылезФраза; забытьБерег resets all of these except берегС.
     */
    private Shore берег = Shore.НЕТ;
    private long берегС;
    private class_1657 ты;
    private Lines.Фраза вылезФраза;
    private String какНаБерегу = "";
    private int вылезСказал;
    /**
     * Latches true once he is centred during СМОТРИТ or ГОВОРИТ, so later drift does not release
     * him; only забытьБерег clears it.
     */
    private boolean держуНаБерегу;
    /**
     * намокДо is how high he is wet, from 0 to 2, and капля scales it by half the body height.
     * капнуть carries fractional drops from tick to tick.
     */
    private double намокДо, капнуть;
    private int капель;
    /**
     * Highest drip height above the feet so far; like капель, it only grows.
     */
    private double каплиДо;
    private Lines.Фраза говорит;
    /**
     * кусок is the bubble piece last handled, -1 before the first. взгляд is the last face
     * requested, 0 included.
     */
    private int кусок = -1, взгляд = 0;
    private int заминок;
    private int плюхов;
    private int фраз;
    private String последний = "";


    /** @return {@code true}, если {@code who} сейчас стоит у воды и дальше не идёт. */
    public boolean постоять(BoryaEntity who, Move move) {
        long сейчас = who.method_37908().method_8510();

        // During СМОТРИТ or ГОВОРИТ he stops once centred on move.from(), and until then returns
        // false so he can move. Example: 0.3 from the centre stops him; 0.7 stops him only on a
        // JUMP or DROP move while method_24828 holds.
        if (берег == Shore.СМОТРИТ || берег == Shore.ГОВОРИТ) {
            // Пока говорит на берегу — держится у середины клетки.
            if (держуНаБерегу) return true;
            class_243 середина = class_243.method_24955(move.from());
            double доСередины = Math.hypot(who.method_23317() - середина.field_1352,
                    who.method_23321() - середина.field_1350);
            // После прыжка или спуска хватит и того, что он уже на земле.
            boolean прыжок = move.kind() == Move.Kind.JUMP || move.kind() == Move.Kind.DROP;
            держуНаБерегу = доСередины <= У_СЕРЕДИНЫ
                    || прыжок && who.method_24828() && доСередины <= НА_КЛЕТКЕ;
            return держуНаБерегу;
        }

        // An ongoing pause holds while the move still steps into water and пораИдти says no.
        // Otherwise хватит ends it, logs the reason, and the move goes ahead.
        if (мнётсяС >= 0) {
            if (входит(who, move) && !пораИдти(who, сейчас)) return true;
            хватит(who, входит(who, move) ? "пошёл в воду" : "дорога увела от воды");
            return false;
        }

        // Starting a pause needs a dry-to-wet step with method_5799 false, no Foe or Тушится task,
        // and the ПЕРЕД_ВОДОЙ remark off cooldown; мяться then spends that cooldown.
        if (!входит(who, move) || who.method_5799()) return false;
        // В бою и когда тушится — не до заминок.
        if (who.tasks().current() instanceof Foe) return false;
        if (who.tasks().current() instanceof SeekWetShelter) return false;
        if (!who.said().можно(Lines.ПЕРЕД_ВОДОЙ, сейчас)) return false;

        мяться(who, move, сейчас);
        return true;
    }

    /** Шаг с сухой клетки на мокрую. */
    static boolean входит(BoryaEntity who, Move move) {
        // A step out of a cell Terrain.pocket reports never counts as entering, even if the target
        // cell is wet.
        return !Terrain.wet(who.method_37908(), move.from())
                && !Terrain.pocket(who.method_37908(), move.from())
                && Terrain.wet(who.method_37908(), move.to());
    }

    /**
     * Пора ли идти: не раньше {@link #ПАУЗА_МИН}, не позже {@link #ПАУЗА_МАКС},
     * а между ними — как только договорил.
     */
    private boolean пораИдти(BoryaEntity who, long сейчас) {
        // Example: at 30 ticks he waits. At 45 he leaves once he has spoken and the bubble is no
        // longer this object's. At 60 he leaves regardless.
        long стоит = сейчас - мнётсяС;
        if (стоит < ПАУЗА_МИН) return false;
        return стоит >= ПАУЗА_МАКС || сказал && !who.bubble().моя(this);
    }

    private void мяться(BoryaEntity who, Move move, long сейчас) {
        мнётсяС = сейчас;
        сказал = false;
        // A splash up to 260 ticks after the pause began counts as deliberate and skips the
        // ВЫДЕРЖКА delay in вода.
        ждётВодыДо = сейчас + ПАУЗА_МАКС + ЖДЁТ_ВОДЫ;
        // Смотрит на воду впереди.
        наВоду = class_243.method_24953(move.to());
        заминок++;
        // Marks the remark as used now, so the cooldown checked in постоять and плюхнулся counts
        // from this pause.
        who.said().было(Lines.ПЕРЕД_ВОДОЙ, сейчас);
        передВодой = Lines.про(Lines.ПЕРЕД_ВОДОЙ, who, who.met(), who.method_59922());
        who.eyes().смотреть(наВоду, false);
        // The face lasts the speaking delay plus the first piece's hold, but no less than the
        // minimum pause. Example: a 1.5 s hold gives 20 + 30 = 50 ticks (2.5 s); a 0.5 s hold
        // gives 30, raised to 40.
        int тиков = Math.max(ПАУЗА_МИН, ГЛЯДИТ + Math.round(передВодой.держать(0) * 20));
        лицо(who, передВодой.взглядНачала(), тиков / 20f);
        McFriend.LOGGER.info("Боря: вода — мнусь у края {}, впереди вода {}",
                move.from().method_23854(), move.to().method_23854());
    }

    private void хватит(BoryaEntity who, String почему) {
        McFriend.LOGGER.info("Боря: вода — мялся {} тиков, {}", who.method_37908().method_8510() - мнётсяС, почему);
        // Не успел сказать — гасит лицо и записывает, что промолчал.
        if (!сказал) {
            who.eyes().погасить(взгляд);
            записать(who, МЯЛСЯ, "молча — " + почему, "дорога легла через воду",
                    who.method_37908().method_8510());
        }
        // Releases the gaze only if it still points at the water, so a target set elsewhere
        // meanwhile is kept.
        if (наВоду != null && наВоду.equals(who.eyes().точка())) who.eyes().отпустить();
        мнётсяС = -1;
        наВоду = null;
    }

    public void tick(BoryaEntity who) {
        var сейчас = who.method_37908().method_8510();
        тик = сейчас;

        // Маршрут бросили — заминка кончилась; иначе пора сказать своё.
        if (мнётсяС >= 0) {
            // The pause ends when he is neither standing nor pondering. Otherwise, 20 ticks in,
            // the edge remark is spoken once.
            if (!who.стоит() && !who.pondering()) {
                хватит(who, "дорогу бросили");
            } else if (!сказал && сейчас - мнётсяС >= ГЛЯДИТ) {
                сказатьПередВодой(who, сейчас);
            }
        }

        // Погиб или в обмороке — забываем воду и берег, только сохнет.
        if (who.погиб() || who.вОбмороке()) {
            if (вВоде || берег != Shore.НЕТ) {
                вВоде = false;
                мокроТиков = 0;
                сухоТиков = 0;
                скажетВылез = false;
                забытьБерег();
            }
            мокнуть(who);
            who.eyes().состояние(false);
            return;
        }

        // Order matters. вода updates вВоде before мокнуть reads it for льёт, and мокнуть
        // refreshes подДождём before капать uses it. Also, a shore phase opened by вылез inside
        // вода is handled by наБерегу in the same tick.
        лицоПоКуску(who);
        вода(who, сейчас);
        мокнуть(who);
        if (!who.method_6113()) капать(who, сейчас);
        наБерегу(who, сейчас);
        who.eyes().состояние(мокрый());
        недоволен(who, сейчас);
    }

    private void сказатьПередВодой(BoryaEntity who, long сейчас) {
        сказал = true;
        // Фраз нет — только голос.
        if (передВодой.пусто()) {
            Sounds.голосом(who, передВодой.голос());
            записать(who, МЯЛСЯ, "молча — фраз нет", "дорога легла через воду", сейчас);
            return;
        }
        сказать(who, передВодой, Lines.ПЕРЕД_ВОДОЙ, МЯЛСЯ, "дорога легла через воду", сейчас);
    }

    private void вода(BoryaEntity who, long сейчас) {
        boolean мокро = who.method_5861(class_3486.field_15517) > 0.3;
        boolean бежит = who.fleeing();

        // Бежит ли от жара — решается в момент, когда побежал.
        if (бежит && !бежал) отЖара = Heat.of(who.method_37908()).body(who.method_24515()) < 5;
        бежал = бежит;

        if (вВоде) {
            // In water he counts consecutive dry ticks, and any wet tick resets the count. After
            // 20 dry ticks he is out and вылез runs.
            сухоТиков = мокро ? 0 : сухоТиков + 1;
            if (сухоТиков == 1) вылезС = сейчас;
            if (сухоТиков >= ВЫЛЕЗ) {
                вВоде = false;
                мокроТиков = 0;
                вылез(who, сейчас);
            }
            return;
        }

        if (!мокро) {
            мокроТиков = 0;
            // On dry land, records whether he is fleeing heat or in a Тушится task; плюхнулся
            // reads this as the reason for the splash.
            if (!who.method_5799()) спасался = бежит && отЖара || who.tasks().current() instanceof SeekWetShelter;
            return;
        }

        // Сразу после заминки плюх засчитывается без выдержки.
        if (++мокроТиков < ВЫДЕРЖКА && сейчас > ждётВодыДо) return;

        вВоде = true;
        сухоТиков = 0;
        плюхнулся(who, сейчас);
    }

    private void плюхнулся(BoryaEntity who, long сейчас) {
        плюхов++;
        // A splash inside the window is deliberate; the window is used up either way.
        boolean послеЗаминки = сейчас <= ждётВодыДо;
        ждётВодыДо = -1;
        Task дело = who.tasks().current();
        // An idle task, Afar, or a HomeIdle whose живёт() holds is interrupted by the splash;
        // other tasks go on.
        if (дело instanceof NothingToDo) {
            who.tasks().прервать(who, "плюхнулся в воду");
        } else if (дело instanceof Afar) {
            who.tasks().прервать(who, "плюхнулся в воду");
        } else if (дело instanceof HomeIdle дома && дома.живёт()) {
            who.tasks().прервать(who, "плюхнулся в воду");
        }
        скажетВылез = false;

        // Without a pause, he went in himself only if he has a route and is not fleeing; otherwise
        // it is logged as a fall.
        boolean сам = послеЗаминки || !who.getRoute().isEmpty() && !who.fleeing();
        String событие = сам ? ПОЛЕЗ : УПАЛ;
        String почему = сам ? "дорога легла через воду" : "не сам: провалился или столкнули";

        // Branches run in priority order: escaping heat, exhaustion, a push, the cooldown, then
        // the splash phrase. Each earlier branch sets последний and returns.
        if (спасался) {
            Sounds.ай(who);
            последний = "спасался";
            записать(who, СПАСАЛСЯ, "одно «ай»", "огонь рядом", сейчас);
            McFriend.LOGGER.info("Боря: вода — плюхнулся, спасаясь от жара: одно «ай»");
            return;
        }

        // The exhausted branch wins only if Remark.сказать reports the line was said; otherwise
        // the later branches run.
        if (Tiredness.безСил(who) && Remark.сказать(who, Lines.В_ВОДЕ_БЕЗ_СИЛ, null)) {
            последний = "без сил";
            записать(who, событие, "«сил плыть нет»", почему, сейчас);
            McFriend.LOGGER.info("Боря: вода — плюхнулся без сил: «сил плыть нет»");
            return;
        }

        // Столкнули — ойкает и злится, а скажет, когда вылезет.
        class_1657 толкнул = who.толкнул(СТОЛКНУЛ_ТИКОВ);
        if (толкнул != null) {
            Sounds.ай(who);
            лицо(who, 11, ЗЛИТСЯ);
            последний = "столкнул";
            скажетВылез = true;
            столкнул = толкнул;
            записать(who, УПАЛ, "«ай» и злость",
                    "столкнул " + толкнул.method_5477().getString() + ": удар или толчок не раньше 2 с", сейчас);
            McFriend.LOGGER.info("Боря: вода — меня столкнул {}: «ай» и злость, вылезу — скажу",
                    толкнул.method_5477().getString());
            return;
        }

        // Без заминки фраза про воду тратит тот же перерыв, что и у края.
        if (!послеЗаминки) {
            if (!who.said().можно(Lines.ПЕРЕД_ВОДОЙ, сейчас)) {
                Sounds.ай(who);
                последний = "перерыв";
                записать(who, событие, "молча, одно «ай» — пяти минут не прошло", почему, сейчас);
                McFriend.LOGGER.info("Боря: вода — плюхнулся, пяти минут не прошло: одно «ай»");
                return;
            }
            who.said().было(Lines.ПЕРЕД_ВОДОЙ, сейчас);
        }

        последний = "злится";
        скажетВылез = true;
        var ф = Lines.про(Lines.ПЛЮХ, who, who.met(), who.method_59922(), Set.of(
                послеЗаминки ? "нарочно" : "случайно"));
        // Если фраза сама начинается с «ай», второй раз его не пускаем.
        boolean айВРеплике = !ф.пусто() && ф.куски().get(0).пауза() == 0
                && "урон".equals(ф.куски().get(0).голос());
        if (!айВРеплике) Sounds.ай(who);
        // An empty phrase still gets the angry face for ЗЛИТСЯ seconds; otherwise the first
        // piece's face and hold are used.
        лицо(who, ф.взглядНачала(), ф.пусто() ? ЗЛИТСЯ : ф.держать(0));
        if (ф.пусто()) {
            записать(who, событие, "«ай» и обида, молча — фраз нет", почему, сейчас);
            McFriend.LOGGER.info("Боря: вода — плюхнулся: «ай» и злость, фраз в water_in.md нет");
            return;
        }
        сказать(who, ф, Lines.ПЛЮХ, событие, почему, сейчас);
    }

    private void вылез(BoryaEntity who, long сейчас) {
        // Only the push and phrase branches of плюхнулся set скажетВылез, so a quiet splash means
        // a quiet exit.
        if (!скажетВылез) {
            записать(who, ВЫЛЕЗ_ИЗ_ВОДЫ, "молча — заходил без слов", "вылез мокрым", сейчас);
            return;
        }
        скажетВылез = false;
        // Столкнули — своя фраза.
        var ф = Lines.про(столкнул != null ? Lines.ВОДА_СТОЛКНУЛ : Lines.ВЫЛЕЗ, who, who.met(), who.method_59922());
        if (ф.пусто()) {
            // An empty phrase drops the blame too, so no sulking follows.
            столкнул = null;
            записать(who, ВЫЛЕЗ_ИЗ_ВОДЫ, "молча — фраз нет", "вылез мокрым", сейчас);
            return;
        }

        // The listener is the pusher if method_5805 holds and he is in the same world, otherwise
        // Boom.игрок. A null listener counts as infinitely far.
        class_1657 ты = столкнул != null && столкнул.method_5805()
                && столкнул.method_37908() == who.method_37908() ? столкнул : Boom.игрок(who);
        double даль = ты == null ? Double.MAX_VALUE : who.method_5739(ты);
        // Рядом — говорит на берегу; недалеко — ждёт, пока подойдут; иначе на ходу.
        if (даль <= РЯДОМ || даль <= ПОДОЙТИ && who.ordered()) {
            сказатьНаБерегу(who, ф, ты, "встал рядом с тобой");
        } else if (даль <= ПОДОЙТИ) {
            берег = Shore.ЖДЁТ_ПОДОЙТИ;
            берегС = сейчас;
            this.ты = ты;
            вылезФраза = ф;
        } else {
            сказатьВылез(who, ф, "на ходу — тебя рядом нет", сейчас);
        }
    }

    /** Повернуться к {@code ты} и сказать {@code ф} на берегу. */
    public void сказатьНаБерегу(BoryaEntity who, Lines.Фраза ф, class_1657 ты, String как) {
        // A null listener falls back to speaking on the move. СМОТРИТ only turns the eyes, and
        // наБерегу speaks later.
        if (ф == null || ф.пусто()) return;
        if (ты == null) {
            сказатьВылез(who, ф, "на ходу — тебя рядом нет", who.method_37908().method_8510());
            return;
        }
        берег = Shore.СМОТРИТ;
        берегС = who.method_37908().method_8510();
        this.ты = ты;
        вылезФраза = ф;
        какНаБерегу = как;
        who.eyes().смотреть(ты);
    }

    /** {@code как} — где и как сказано, для дневника. */
    private void сказатьВылез(BoryaEntity who, Lines.Фраза ф, String как, long сейчас) {
        вылезСказал++;
        var столкнул = this.столкнул;
        сказать(who, ф, столкнул != null ? Lines.ВОДА_СТОЛКНУЛ : Lines.ВЫЛЕЗ, ВЫЛЕЗ_ИЗ_ВОДЫ,
                "вылез из воды — " + как, сейчас);
        if (столкнул != null) {
            this.столкнул = null;
            // Обижен на воду и дуется на того, кто столкнул.
            who.обиделсяЗаВоду(сейчас + ДУЕТСЯ_ЗА_ВОДУ);
            who.дуться(столкнул, сейчас + ДУЕТСЯ_ЗА_ВОДУ);
            McFriend.LOGGER.info("Боря: вода — {} меня столкнул: минуту злюсь и дуюсь", столкнул.method_5477().getString());
        }
    }

    private void наБерегу(BoryaEntity who, long сейчас) {
        switch (берег) {
            case СМОТРИТ -> {
                who.eyes().смотреть(ты);
                long прошло = сейчас - берегС;
                // Говорит, когда взгляд дошёл и сам встал — или вышло время.
                boolean встал = who.стоит() || who.getRoute().isEmpty();
                if (!who.eyes().наЦели() && прошло < ПОГЛЯДЕТЬ) return;
                if (!встал && прошло < ВСТАТЬ) return;
                сказатьВылез(who, вылезФраза, какНаБерегу, сейчас);
                берег = Shore.ГОВОРИТ;
            }
            case ГОВОРИТ -> {
                // Keeps facing the listener while the bubble is his. Afterwards it releases the
                // gaze only if it is still on the listener.
                if (who.bubble().моя(this)) {
                    who.eyes().смотреть(ты);
                    return;
                }
                if (ты != null && who.eyes().кто() == ты) who.eyes().отпустить();
                забытьБерег();
            }
            case ЖДЁТ_ПОДОЙТИ -> {
                // Не подошли вовремя — говорит на ходу.
                if (сейчас - берегС > ЖДЁТ_ДЕЛА) {
                    сказатьВылез(who, вылезФраза, "на ходу — подойти не вышло", сейчас);
                    забытьБерег();
                }
            }
            case НЕТ -> {}
        }
    }

    private void забытьБерег() {
        берег = Shore.НЕТ;
        ты = null;
        вылезФраза = null;
        держуНаБерегу = false;
    }

    /** Ждёт ли, пока игрок подойдёт, чтобы сказать фразу про воду. */
    public boolean ждётПодойти() {
        return берег == Shore.ЖДЁТ_ПОДОЙТИ;
    }

    public class_1657 кому() {
        return ты;
    }

    /** Забрать отложенную фразу и забыть берег. */
    public Lines.Фраза взятьПодойти() {
        // The phrase is read before забытьБерег nulls it; it is null if nothing was pending.
        var ф = вылезФраза;
        забытьБерег();
        return ф;
    }

    /** Копит, докуда намок, и роняет капли по уровню мокроты. */
    private void капать(BoryaEntity who, long сейчас) {
        double глубина = who.method_5861(class_3486.field_15517);
        // Above ГЛУБЖЕ he is soaking, not dripping, and the drop accumulator resets.
        if (глубина > ГЛУБЖЕ) {
            // В воде намокает до глубины, с головой — целиком.
            намокДо = Math.max(намокДо, who.method_5681() ? КАПЕЛЬ_НА_1 : Math.min(КАПЕЛЬ_НА_1, глубина));
            капнуть = 0;
            return;
        }
        // Под дождём мокнет целиком.
        if (подДождём) намокДо = КАПЕЛЬ_НА_1;

        int уровень = уровень();
        // Level 0 means мокрота is 0. Once also out of the water, the wet height is cleared.
        if (уровень <= 0) {
            if (!мокрый()) намокДо = 0;
            return;
        }
        // Particles are spawned only on a class_3218 world.
        if (намокДо <= 0 || !(who.method_37908() instanceof class_3218 мир)) return;

        // Капель в секунду растёт от уровня 1 до 15 по степени.
        double вСекунду = КАПЕЛЬ_НА_1
                * Math.pow(КАПЕЛЬ_НА_15 / КАПЕЛЬ_НА_1, (уровень - 1) / (double) (УРОВНЕЙ - 1));
        // Fractional drops carry over between ticks. Example: level 1 gives 0.1 per tick, so one
        // drop every 10 ticks; level 15 gives 4 per tick.
        капнуть += вСекунду / 20;
        while (капнуть >= 1) {
            капнуть -= 1;
            class_243 где = капля(who, намокДо);
            мир.method_14199(class_2398.field_18306,
                    где.field_1352, где.field_1351, где.field_1350,
                    1, 0, 0, 0, 0);
            капель++;
            // Height is measured from the lower of field_6036 and method_23318, the same base
            // капля uses.
            double дно = Math.min(who.field_6036, who.method_23318());
            каплиДо = Math.max(каплиДо, где.field_1351 - дно);
        }
    }

    /** Мокнет в воде и под дождём (не под снегом), иначе понемногу сохнет. */
    private void мокнуть(BoryaEntity who) {
        // Only the water reading, not вВоде, sets wetness to full.
        boolean воде = who.method_5861(class_3486.field_15517) > ГЛУБЖЕ;
        var погода = who.погода().сейчас();
        // Rain counts only when Weather reports НА_НЁМ and the precipitation is not snow.
        boolean дождь = погода.где() == Weather.Exposure.НА_НЁМ
                && погода.что() != Weather.SkyKind.СНЕГ;
        подДождём = дождь;
        льёт = вВоде || воде || дождь;
        // Example: 300 after water drops by one per dry tick and reaches 0 in 300 ticks; rain
        // climbs from 0 to 300 in as many.
        if (воде) мокрота = МОКРОТА;
        else if (дождь) мокрота = Math.min(МОКРОТА, мокрота + 1);
        else мокрота = Math.max(0, мокрота - 1);
    }

    /** Уровень мокроты от 0 до 15. */
    public int уровень() {
        // Rounds up in steps of 20: 0 → 0, 1 → 1, 20 → 1, 21 → 2, 300 → 15.
        return (мокрота + 19) / 20;
    }

    /**
     * Точка случайной капли на теле, не выше {@code докуда}: высота выбирает
     * ширину и глубину тела, точка — на периметре этого сечения.
     */
    private static class_243 капля(BoryaEntity who, double докуда) {
        var жребий = who.method_59922();
        // доля is half the height in blocks: 1.0 standing, 0.875 while method_18276 holds.
        double доля = (who.method_18276() ? РОСТ_ПРИСЕВ : РОСТ) / 2;
        // Example: standing with намокДо 1, y falls in [0, 1). Fully wet (2) is capped at 1.9,
        // just under the top.
        double y = жребий.method_43058() * Math.min(1.9 * доля, докуда * доля);
        // Полуширина и полуглубина тела на этой высоте, с небольшим запасом.
        double вбок, вглубь;
        // Three height bands pick the half-width and half-depth of the body's cross-section.
        if (y < 0.75 * доля) {
            вбок = 0.25;
            вглубь = 0.125;
        } else if (y < 1.5 * доля) {
            вбок = 0.4375;
            вглубь = 0.125;
        } else {
            вбок = 0.25;
            вглубь = 0.25;
        }
        вбок += 0.03;
        вглубь += 0.03;
        // край walks half the perimeter. The first 2·вбок runs along the front or back edge, with
        // a coin flip picking which, and the rest along a left or right edge. Example with вбок
        // 0.28 and вглубь 0.155: край 0.1 gives x −0.18, z ±0.155; край 0.7 gives x ±0.28, z
        // −0.015.
        double край = жребий.method_43058() * 2 * (вбок + вглубь);
        final double x, z;
        if (край < 2 * вбок) {
            x = край - вбок;
            z = жребий.method_43056() ? вглубь : -вглубь;
        } else {
            x = жребий.method_43056() ? вбок : -вбок;
            z = край - 2 * вбок - вглубь;
        }
        // The local x and z are turned into world axes using field_6283 and the forward and right
        // vectors below.
        double поворот = Math.toRadians(who.field_6283);
        double впередX = -Math.sin(поворот), впередZ = Math.cos(поворот);
        double вправоX = -Math.cos(поворот), вправоZ = -Math.sin(поворот);
        return new class_243(who.field_6014 + вправоX * x + впередX * z,
                Math.min(who.field_6036, who.method_23318()) + y,
                who.field_5969 + вправоZ * x + впередZ * z);
    }

    /** Занят ли он водой: мокрый, мнётся, на берегу или говорит про воду. */
    public boolean занят(BoryaEntity who) {
        return мокрый() || мнётсяС >= 0 || берег != Shore.НЕТ || who.bubble().моя(this);
    }

    public boolean мокрый() {
        // мокрота decays separately from вВоде, so he stays wet for up to 300 ticks after leaving
        // the water.
        return вВоде || мокрота > 0;
    }

    /**
     * Мокрое недовольное лицо: пока льёт — с запасом в три секунды, потом —
     * пока мокрота выше {@link #ОТПУСКАЕТ}. Обиженного не трогает.
     */
    private void недоволен(BoryaEntity who, long сейчас) {
        // Does nothing while обиделсяДо lies in the future.
        if (сейчас < who.обиделсяДо()) return;
        long держать;
        // Example: drying with мокрота 160 gives a deadline 60 ticks ahead. Since мокрота and the
        // time left both fall by one per tick, that deadline stays put.
        if (льёт) держать = сейчас + 3 * 20;
        else if (мокрота > ОТПУСКАЕТ) держать = сейчас + (мокрота - ОТПУСКАЕТ);
        else return;

        // 14 — мокрое лицо; чужое лицо не перебиваем.
        int идёт = who.eyes().выходкаСейчас();
        // Face 14 starts only when no face is showing.
        if (идёт == 0) {
            who.eyes().выходка(14, (держать - сейчас) / 20f);
            лицоДо = держать;
            return;
        }
        if (идёт != 14) return;
        // While it pours, the face is topped up when under 20 ticks remain. While drying, it is
        // topped up only when the new deadline is later, as after fresh rain.
        if (льёт ? лицоДо - сейчас < 20 : лицоДо < держать) {
            who.eyes().продлить(14, (держать - сейчас) / 20f);
            лицоДо = держать;
        }
    }

    /** Сказать фразу в пузыре и записать её в дневник. */
    private void сказать(BoryaEntity who, Lines.Фраза ф, class_2960 вид,
                         String событие, String почему, long сейчас) {
        // The bubble is owned by this object; моя(this) and чья() elsewhere test that ownership.
        who.bubble().сказать(ф, this);
        who.met().встретил(вид);
        говорит = ф;
        кусок = -1;
        фраз++;
        // Phrases marked тебе() are logged as said to the player instead of under the event name.
        who.diary().write(сейчас, ф.тебе() ? "сказал игроку" : событие,
                "«" + ф.текст() + "»", "", 1, дело(who), почему);
        McFriend.LOGGER.info("Боря: вода — «{}» ({})", ф.текст(), почему);
    }

    private void записать(BoryaEntity who, String событие, String что, String почему, long сейчас) {
        who.diary().write(сейчас, событие, что, "", 1, дело(who), почему);
    }

    private static String дело(BoryaEntity who) {
        return who.ordered() ? "приказ человека" : who.tasks().now();
    }

    /** Меняет лицо и моргает по кускам произносимой фразы. */
    private void лицоПоКуску(BoryaEntity who) {
        // Follows the bubble piece by piece, and stops once the bubble belongs to someone else.
        if (говорит == null) return;
        if (who.bubble().чья() != this) {
            говорит = null;
            return;
        }
        int сейчас = who.bubble().кусок();
        // Each piece is handled once: a blink if the piece asks for one, and a face change only if
        // it differs from the last one requested.
        if (сейчас < 0 || сейчас == кусок) return;
        кусок = сейчас;
        if (сейчас < говорит.куски().size() && говорит.куски().get(сейчас).моргнуть()) {
            who.eyes().моргнутьСейчас();
        }
        int лицо = говорит.взглядКуска(сейчас);
        if (лицо != взгляд) лицо(who, лицо, говорит.держать(сейчас));
    }

    /**
     * Показать лицо и запомнить его; ноль не показывается. То же лицо
     * продлевается, а не начинается заново.
     */
    private void лицо(BoryaEntity who, int лицо, float секунд) {
        // 0 is remembered too, so a later piece with a real face still gets shown.
        взгляд = лицо;
        if (лицо == 0) return;
        if (who.eyes().выходкаСейчас() == лицо)
            who.eyes().продлить(лицо, секунд);
        else
            who.eyes().выходка(лицо, секунд);
    }

    /**
     * Read-only view of state and counters; наБерегу returns the phase name.
     */
    public boolean мнётся() { return мнётсяС >= 0; }
    public boolean вВоде() { return вВоде; }
    public long вылез() { return вылезС; }
    public int вылезСказал() { return вылезСказал; }
    public int капель() { return капель; }
    public double каплиДо() { return каплиДо; }
    public double намокДо() { return намокДо; }
    public String наБерегу() { return берег.name(); }
    public int заминок() { return заминок; }
    public int плюхов() { return плюхов; }
    public int фраз() { return фраз; }
    public String последний() { return последний; }
}
