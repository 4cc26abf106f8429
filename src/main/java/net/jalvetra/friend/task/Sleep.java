/*
 * Takes Borya to bed and wakes him, in the overworld only. пораСпать holds at night (the vanilla
 * sleeping window), in a thunderstorm or while he rests exhausted, unless he is angry, was woken
 * lately or has nowhere to lie. кудаЛечь picks the bed: a bed in the mine while he is down there
 * with you, else his own bed, else tonight's spare, else another free bed in the house when his
 * own is taken or given up. Tired by day, he walks to the bed and leaves ждётНочиУ set, so
 * NothingToDo keeps him near it. At the bed he will not lie down with hostile mobs near; under rain
 * he hands his bed to BedCarry (BoryaBed.взял) while moves are left, else sleeps wet. Lying uses
 * method_18403, and BoryaEntity keeps him on the bed while this task is current. He gets up when
 * the time to sleep is over, when the bed is broken, or when another task takes over; end then
 * voices a hit, schedules the morning line with TiredTalk.утром and, after a night in the mine,
 * leaves the marks AfterSleepTask reads. разбудить and уступить are the wheel's and the bed
 * click's ways to get him up.
 */
package net.jalvetra.friend.task;

import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4153;
import net.minecraft.class_7477;

/**
 * Сон: ночью (или без сил, или в грозу) идёт к своей кровати и спит до утра.
 * Устал днём — идёт к кровати и ждёт ночи рядом с ней.
 */
public final class Sleep implements Task {

    static final int RANK = 3;
    /** Окно сна, время суток: с какого и до какого тика можно лечь. */
    static final long НОЧЬ_С = 12542;
    static final long НОЧЬ_ДО = 23460;
    /** После стольких тиков сна спит крепко — ночь можно пропускать. */
    static final long СПИТ_ДОЛГО = 100;
    /** Дальше этого к кровати спать не идёт. */
    static final double ДАЛЕКО = 160.0;
    /** В шахте ищет кровать не дальше этого. */
    static final int В_ШАХТЕ = 16;
    /** Так близко к середине кровати — дошёл. */
    static final double ДОШЁЛ = 1.5;
    /** Днём ждать ночи — столько до кровати хватит. */
    static final double ЖДАТЬ_БЛИЖЕ = 4.0;
    /** Ушёл от кровати дальше — ждать ночи у неё перестаёт. */
    static final double ЖДАТЬ_ДАЛЬШЕ = 32.0;
    /** Столько тиков идёт к кровати, потом она на эту ночь недоступна. */
    static final int ИДТИ = 1800;
    /** Злые в стольких блоках по горизонтали и по высоте не дают лечь. */
    static final double ЗЛЫЕ_ВБОК = 8.0;
    static final double ЗЛЫЕ_ВВЕРХ = 5.0;
    /** Разбудили без сил — через столько тиков ляжет снова. */
    static final long НЕНАДОЛГО = 1200;
    /** Ты ближе этого — тебе и говорит, и ты был тут. */
    static final double ТЫ_ТУТ = 16.0;
    /** Лечь было некуда — столько тиков не пробует снова. */
    static final long СНОВА = 200;

    private enum Фаза {
        ИДЁТ("идёт к кровати"),
        ЖДЁТ("идёт к кровати — ждать ночи"),
        ЛОЖИТСЯ("ложится"),
        СПИТ("спит"),
        ГОТОВО("");

        final String label;

        Фаза(String label) {
            this.label = label;
        }
    }

    private Фаза фаза = Фаза.ГОТОВО;
    /** Изголовье кровати, к которой идёт или в которой спит. */
    private class_2338 кровать;
    /** Кровать в шахте — после сна её понесут тебе. */
    private boolean вШахте;
    /** Лёг под дождём. */
    private boolean мокнет;
    /** Время мира, когда уснул; -1 — не спит. */
    private long уснулВ = -1;
    /** Сколько тиков идёт к кровати. */
    private int шёл;
    /** Раньше этого времени мира не берётся. */
    private long неРаньше = Long.MIN_VALUE / 2;
    private final SendThrottle посылка = new SendThrottle();

    @Override
    public String name() {
        return "спать";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        return фаза.label;
    }

    /** Занят кроватью: ложится или спит. */
    public boolean занятКроватью() {
        return фаза == Фаза.ЛОЖИТСЯ || фаза == Фаза.СПИТ;
    }

    /* ----------------------------------------------------------------- когда --- */

    /** Ночь: время суток в окне, когда можно лечь. */
    public static boolean ночь(class_1937 мир) {
        long t = Math.floorMod(мир.method_8532(), 24000L);
        return t >= НОЧЬ_С && t < НОЧЬ_ДО;
    }

    /** Кровати только в обычном мире: в аду и в краю они взрываются. */
    private static boolean обычный(class_1937 мир) {
        return мир.method_27983() == class_1937.field_25179;
    }

    /** Время спать: ночь, гроза или отдыхает без сил. */
    private static boolean время(BoryaEntity who, class_1937 мир) {
        return ночь(мир) || мир.method_8546() || Tiredness.отдыхает(who);
    }

    /** Недавно разбудили: до утра или, если был без сил, ненадолго. */
    private static boolean разбужен(BoryaEntity who, class_1937 мир) {
        long в = who.разбудилиВ();
        if (в < 0) return false;
        long прошло = мир.method_8510() - в;
        if (прошло < 0) return false;
        return прошло < (who.разбудилиДоУтра() ? (long) Tiredness.НОЧЬ_ТИКОВ : НЕНАДОЛГО);
    }

    /** Пора спать: время, не злится, не разбудили и есть где лечь. */
    public static boolean пораСпать(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир) || !обычный(мир)) return false;
        if (!who.method_5805() || who.вОбмороке() || who.злится()) return false;
        if (!время(who, мир) || разбужен(who, мир)) return false;
        return естьГдеЛечь(who);
    }

    /** Ближний к нему игрок лёг спать. */
    public static boolean тыЛёг(class_3218 мир, BoryaEntity who) {
        class_1657 ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), -1.0,
                кто -> !кто.method_7325() && кто.method_5805());
        return ты != null && ты.method_6113();
    }

    /** Идёт спать: ищет кровать или ложится, или сейчас пойдёт. */
    public static boolean идётСпать(BoryaEntity who) {
        if (who.tasks().current() instanceof Sleep сон) {
            return сон.фаза == Фаза.ИДЁТ || сон.фаза == Фаза.ЛОЖИТСЯ;
        }
        return пораСпать(who);
    }

    /** Спит крепко: лёг по делу сна и спит уже {@link #СПИТ_ДОЛГО} тиков. */
    public static boolean спитДолго(BoryaEntity who) {
        return who.method_6113() && who.tasks().current() instanceof Sleep сон && сон.фаза == Фаза.СПИТ
                && сон.уснулВ >= 0 && who.method_37908().method_8510() - сон.уснулВ >= СПИТ_ДОЛГО;
    }

    /* ------------------------------------------------------------------ куда --- */

    /** Есть где лечь: кровать нашлась или ночью есть кровать в мешке, а своей нет. */
    public static boolean естьГдеЛечь(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        if (кудаЛечь(мир, who) != null) return true;
        return who.кровать().где() == null && !who.кровать().несёт() && !мир.method_8530()
                && !who.шахта().заперта() && AfterSleepTask.естьКровать(who);
    }

    /**
     * Куда лечь сейчас: в шахте с тобой — кровать в шахте; иначе своя, замена на эту ночь
     * или, если свою заняли или уступил, другая свободная в доме. Нет — null.
     */
    public static class_2338 кудаЛечь(class_3218 мир, BoryaEntity who) {
        if (!обычный(мир)) return null;
        if (who.шахта().заперта()) return кроватьВШахте(мир, who);
        BoryaBed к = who.кровать();
        long сейчас = мир.method_8510();
        class_2338 своя = к.где();
        if (годится(мир, who, своя)) return своя;
        class_2338 замена = к.замена(мир);
        if (годится(мир, who, замена)) return замена;
        if (своя != null && BoryaBed.изголовье(мир, своя)
                && (занята(мир, who, своя) || к.уступлена(своя, сейчас))) {
            return другая(мир, who);
        }
        return null;
    }

    /** Свободная кровать в шахте рядом с ним; нет — null. */
    public static class_2338 кроватьВШахте(class_3218 мир, BoryaEntity who) {
        class_2338 я = who.method_24515();
        long сейчас = мир.method_8510();
        return мир.method_19494()
                .method_30957(тип -> тип.method_40225(class_7477.field_39291),
                        где -> BoryaBed.изголовье(мир, где) && Where.вШахте(мир, где)
                                && who.кровать().доступна(где, мир)
                                && !who.кровать().уступлена(где, сейчас)
                                && !занята(мир, who, где),
                        я, В_ШАХТЕ, class_4153.class_4155.field_18489)
                .map(пара -> пара.getSecond())
                .min(Comparator.comparingDouble(где -> где.method_10262(я)))
                .orElse(null);
    }

    /** Дом так далеко, что спать туда не пойдёт. */
    public static boolean домОченьДалеко(BoryaEntity who) {
        var дом = who.дом().дом();
        return дом != null
                && Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) > ДАЛЕКО;
    }

    /** В эту кровать можно лечь: цела, не отмечена, не уступлена, свободна и не далеко. */
    private static boolean годится(class_3218 мир, BoryaEntity who, class_2338 где) {
        return где != null && BoryaBed.изголовье(мир, где)
                && who.кровать().доступна(где, мир)
                && !who.кровать().уступлена(где, мир.method_8510())
                && !занята(мир, who, где)
                && who.method_19538().method_1022(class_243.method_24953(где)) <= ДАЛЕКО;
    }

    /** В кровати лежит кто-то другой. */
    private static boolean занята(class_3218 мир, BoryaEntity who, class_2338 где) {
        if (who.method_6113() && где.equals(who.method_18398().orElse(null))) return false;
        return BoryaBed.ктоВней(мир, где) != null;
    }

    /** Ближняя другая кровать в доме или твоя, куда можно лечь. */
    private static class_2338 другая(class_3218 мир, BoryaEntity who) {
        class_2338 я = who.method_24515();
        return BoryaBed.кроватиТвои(мир, who).stream()
                .filter(где -> годится(мир, who, где))
                .min(Comparator.comparingDouble(где -> где.method_10262(я)))
                .orElse(null);
    }

    /** Спит ли в этой кровати игрок; какой — или null. */
    private static class_1657 игрокВ(class_3218 мир, class_2338 где) {
        for (class_1657 игрок : мир.method_18456()) {
            if (игрок.method_6113() && где.equals(игрок.method_18398().orElse(null))) return игрок;
        }
        return null;
    }

    /** Игрок рядом — есть кому сказать. */
    private static class_1657 ты(class_3218 мир, BoryaEntity who) {
        return мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), ТЫ_ТУТ,
                кто -> !кто.method_7325() && кто.method_5805());
    }

    /** Днём устал: кровать, у которой ждать ночи, или null. */
    private static class_2338 ждатьНочи(BoryaEntity who, class_3218 мир) {
        if (время(who, мир) || !Tiredness.устал(who) || who.ждётНочиУ() != null
                || who.switched("ходить за мной") || who.шахта().заперта()
                || who.злится() || разбужен(who, мир)) return null;
        return кудаЛечь(мир, who);
    }

    /** Ждать ночи у кровати больше незачем — забыть. */
    private static void ждатьХватит(BoryaEntity who, class_3218 мир) {
        class_2338 у = who.ждётНочиУ();
        if (у == null) return;
        if (время(who, мир) || !Tiredness.устал(who) || who.switched("ходить за мной")
                || !BoryaBed.изголовье(мир, у)
                || who.method_19538().method_1022(class_243.method_24953(у)) > ЖДАТЬ_ДАЛЬШЕ) {
            who.ждётНочиУ(null);
        }
    }

    /* ------------------------------------------------------------- разбудить --- */

    /** Тебе нужна кровать, у которой он: уступает; true — он в ней лежал и встал. */
    public static boolean уступить(BoryaEntity боря, class_2338 голова, class_1657 игрок) {
        if (!(боря.method_37908() instanceof class_3218 мир)) return false;
        boolean лежитТут = боря.method_6113() && голова.equals(боря.method_18398().orElse(null));
        boolean идётСюда = боря.tasks().current() instanceof Sleep сон && голова.equals(сон.кровать);
        if (!лежитТут && !идётСюда) return false;
        long сейчас = мир.method_8510();
        // Уступает до утра.
        long доУтра = Math.floorMod(НОЧЬ_ДО - Math.floorMod(мир.method_8532(), 24000L), 24000L);
        боря.кровать().уступил(голова, сейчас + доУтра);
        McFriend.LOGGER.info("Боря: тебе нужна кровать {} — уступаю{}", голова.method_23854(),
                лежитТут ? ", встаю" : "");
        if (боря.tasks().current() instanceof Sleep) боря.tasks().прервать(боря, "уступил кровать");
        else if (лежитТут) {
            боря.method_18400();
            боря.bubble().спит(false);
        }
        боря.ответить(Lines.УСТУПИЛ, игрок);
        return лежитТут;
    }

    /** Разбудить: встаёт; без сил — скоро ляжет снова, иначе не ляжет до утра. */
    public static void разбудить(BoryaEntity боря, class_1657 игрок) {
        if (!боря.method_6113() || !(боря.method_37908() instanceof class_3218 мир)) return;
        boolean безСил = Tiredness.безСил(боря);
        боря.разбудили(мир.method_8510(), !безСил, безСил);
        McFriend.LOGGER.info("Боря: ты меня разбудил{}", безСил ? " — а сил нет, скоро лягу снова" : "");
        if (боря.tasks().current() instanceof Sleep) боря.tasks().прервать(боря, "разбудили");
        else {
            боря.method_18400();
            боря.bubble().спит(false);
        }
        боря.ответить(Lines.РАЗБУДИЛ, игрок, безСил ? Set.of("без сил") : Set.of());
    }

    /* ------------------------------------------------------------------- дело --- */

    @Override
    public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир) || !обычный(мир)) return false;
        if (!who.method_5805() || who.погиб() || who.вОбмороке() || who.кровать().несёт()) return false;
        if (мир.method_8510() < неРаньше) return false;
        ждатьХватит(who, мир);
        return пораСпать(who) || ждатьНочи(who, мир) != null;
    }

    @Override
    public void begin(BoryaEntity who) {
        фаза = Фаза.ГОТОВО;
        кровать = null;
        вШахте = false;
        мокнет = false;
        уснулВ = -1;
        шёл = 0;
        посылка.сброс();
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        // Своя ещё цела и своя ли — перепроверить.
        who.кровать().проверить(who);
        boolean спать = пораСпать(who);
        class_2338 к = кудаЛечь(мир, who);
        if (к == null && спать && who.кровать().изМешка(who, мир)) {
            к = who.кровать().где();
        }
        if (к == null) {
            // Кровать из мешка поставить негде — не сразу снова.
            неРаньше = мир.method_8510() + СНОВА;
            return;
        }
        цель(who, мир, к);
        if (спать) {
            фаза = Фаза.ИДЁТ;
            who.ждётНочиУ(null);
            if (ночь(мир) && ты(мир, who) != null) Remark.сказать(who, Lines.ИДУ_СПАТЬ, this);
            McFriend.LOGGER.info("Боря: {} — иду спать в {}", ночь(мир) ? "ночь" : мир.method_8546() ? "гроза" : "сил нет",
                    к.method_23854());
        } else {
            фаза = Фаза.ЖДЁТ;
            McFriend.LOGGER.info("Боря: устал — иду к кровати {} ждать ночи", к.method_23854());
        }
    }

    /** Выбрать кровать; своя занята — поворчать, лечь в другую и запомнить её на ночь. */
    private void цель(BoryaEntity who, class_3218 мир, class_2338 к) {
        кровать = к;
        вШахте = who.шахта().заперта();
        шёл = 0;
        посылка.сброс();
        if (вШахте) return;
        BoryaBed моя = who.кровать();
        class_2338 своя = моя.где();
        if (своя != null && своя.equals(к)) return;
        if (своя != null && BoryaBed.изголовье(мир, своя) && занята(мир, who, своя)
                && !моя.уступлена(своя, мир.method_8510())) {
            String кто = BoryaBed.ктоВней(мир, своя);
            моя.ворчит(who, мир, кто);
            class_1657 игрок = игрокВ(мир, своя);
            if (игрок != null) who.ворчать(Lines.КРОВАТЬ_ЗАНЯЛ, Set.of(), игрок);
        }
        моя.замена(мир, к);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) {
            фаза = Фаза.ГОТОВО;
            return;
        }
        switch (фаза) {
            case ИДЁТ, ЖДЁТ -> идти(who, мир);
            case ЛОЖИТСЯ -> лечь(who, мир);
            case СПИТ -> спать(who, мир);
            case ГОТОВО -> { }
        }
    }

    private void идти(BoryaEntity who, class_3218 мир) {
        if (!BoryaBed.изголовье(мир, кровать)) {
            // Кровати нет — своя: заметит, что сломали.
            if (кровать.equals(who.кровать().где())) who.кровать().нетНаМесте(who);
            кончить(who);
            return;
        }
        // Раз в секунду: та ли ещё кровать и не пора ли уже спать.
        if (who.field_6012 % 20 == 0) {
            if (фаза == Фаза.ЖДЁТ && пораСпать(who)) фаза = Фаза.ИДЁТ;
            if (фаза == Фаза.ЖДЁТ && !Tiredness.устал(who)) {
                кончить(who);
                return;
            }
            // В шахте держится своей цели, пока она годится, — ближняя меняется на ходу.
            class_2338 к = вШахте && годится(мир, who, кровать) ? кровать : кудаЛечь(мир, who);
            if (к == null) {
                Remark.сказать(who, Lines.КРОВАТЬ_УЖЕ_НЕ_МОЯ, this);
                McFriend.LOGGER.info("Боря: кровать {} уже не моя — спать некуда", кровать.method_23854());
                кончить(who);
                return;
            }
            if (!к.equals(кровать)) {
                Remark.сказать(who, Lines.КРОВАТЬ_СМЕНИЛАСЬ_В_ПУТИ, this);
                McFriend.LOGGER.info("Боря: шёл к кровати {}, теперь иду к {}", кровать.method_23854(), к.method_23854());
                цель(who, мир, к);
            }
        }
        class_243 середина = class_243.method_24953(кровать);
        double вбок = Math.hypot(who.method_23317() - середина.field_1352, who.method_23321() - середина.field_1350);
        boolean дошёл = вбок <= (фаза == Фаза.ЖДЁТ ? ЖДАТЬ_БЛИЖЕ : ДОШЁЛ)
                && Math.abs(who.method_23318() - кровать.method_10264()) < 2.0;
        if (дошёл) {
            if (посылка.идёт(who)) who.stop();
            if (фаза == Фаза.ЖДЁТ) {
                who.ждётНочиУ(кровать);
                McFriend.LOGGER.info("Боря: у кровати {} — жду ночи", кровать.method_23854());
                кончить(who);
                return;
            }
            фаза = Фаза.ЛОЖИТСЯ;
            return;
        }
        if (++шёл > ИДТИ) {
            // Не дойти — на эту ночь кровать недоступна.
            who.кровать().недоступна(кровать, мир);
            Remark.сказать(who, Lines.КРОВАТЬ_НЕ_ПРОЙТИ, this);
            McFriend.LOGGER.info("Боря: до кровати {} не дойти — этой ночью не пойду к ней", кровать.method_23854());
            кончить(who);
            return;
        }
        посылка.к(who, кровать, середина, 1.0);
    }

    private void лечь(BoryaEntity who, class_3218 мир) {
        if (!BoryaBed.изголовье(мир, кровать)) {
            if (кровать.equals(who.кровать().где())) who.кровать().нетНаМесте(who);
            кончить(who);
            return;
        }
        // Пока шёл, кровать заняли — искать другую.
        if (занята(мир, who, кровать)) {
            class_2338 к = кудаЛечь(мир, who);
            if (к == null) {
                кончить(who);
                return;
            }
            Remark.сказать(who, Lines.КРОВАТЬ_СМЕНИЛАСЬ_В_ПУТИ, this);
            цель(who, мир, к);
            фаза = Фаза.ИДЁТ;
            return;
        }
        // Злые рядом — не ложится.
        if (!мир.method_8390(class_1308.class, who.method_5829().method_1009(ЗЛЫЕ_ВБОК, ЗЛЫЕ_ВВЕРХ, ЗЛЫЕ_ВБОК),
                Enemies::злой).isEmpty()) {
            Remark.сказать(who, Lines.БОЙ_НЕ_ЛЕЧЬ, this);
            return;
        }
        class_1657 ты = ты(мир, who);
        // Над кроватью дождь: свою — под навес, пока можно; нет — спит под дождём.
        if (!вШахте && BoryaBed.подДождём(мир, кровать)) {
            BoryaBed моя = who.кровать();
            if (кровать.equals(моя.где()) && моя.можноПеренести(мир)) {
                class_2350 смотрит = мир.method_8320(кровать).method_11654(class_2244.field_11177);
                Remark.сказать(who, Lines.НЕСУ_КРОВАТЬ, this);
                моя.взял(who, мир, кровать, смотрит);
                кончить(who);
                return;
            }
            if (!мокнет) {
                мокнет = true;
                моя.мокну(who, кровать.equals(моя.где()) ? "больше переносить нельзя" : "кровать не моя");
                Remark.сказать(who, Tiredness.безСил(who) ? Lines.МОКНУ_БЕЗ_СИЛ : Lines.СПАТЬ_ПОД_ДОЖДЁМ, this);
            }
        }
        // На ночь — слово, и лечь.
        if (ты != null && !мокнет) {
            class_2960 вид = !ночь(мир) ? (мир.method_8546() ? Lines.ГРОЗА_ДНЁМ : Lines.СПЛЮ_ДНЁМ)
                    : who.шахта().сам().хотелДраться(who) ? Lines.БОЙ_ХОТЕЛ_ДРАТЬСЯ
                    : Lines.СПОКОЙНОЙ_НОЧИ;
            Remark.сказать(who, вид, this);
        }
        who.method_18403(кровать);
        who.bubble().спит(true);
        who.ждётНочиУ(null);
        who.разбудилиЗабыть();
        who.ударыВоСнеЗабыть();
        уснулВ = мир.method_8510();
        фаза = Фаза.СПИТ;
        McFriend.LOGGER.info("Боря: лёг спать в {}{}, энергия {}", кровать.method_23854(),
                вШахте ? " (в шахте)" : мокнет ? " (под дождём)" : "",
                String.format(Locale.ROOT, "%.1f", who.meters().value(Meters.ЭНЕРГИЯ)));
    }

    private void спать(BoryaEntity who, class_3218 мир) {
        // Встал не сам — дело кончено.
        if (!who.method_6113()) {
            кончить(who);
            return;
        }
        if (!BoryaBed.изголовье(мир, кровать)) {
            McFriend.LOGGER.info("Боря: кровать {} сломали подо мной — встаю", кровать.method_23854());
            проснуться(who, мир);
            кончить(who);
            return;
        }
        if (!время(who, мир)) {
            проснуться(who, мир);
            кончить(who);
        }
    }

    /** Встать с кровати; выспался — утреннее слово, после шахты — отметки для кровати тебе. */
    private void проснуться(BoryaEntity who, class_3218 мир) {
        who.method_18400();
        who.bubble().спит(false);
        long сейчас = мир.method_8510();
        if (!время(who, мир)) {
            class_2960 вид = мокнет ? Lines.ПРОМОК_ВО_СНЕ
                    : who.meters().value(Meters.ЭНЕРГИЯ) < TiredTalk.ЗЕВАЕТ ? Lines.НЕ_ВЫСПАЛСЯ
                    : Lines.УТРО;
            who.обУсталости().утром(who, вид);
        }
        if (вШахте && кровать != null) {
            var кирка = who.кирка();
            кирка.проснулсяВ = сейчас;
            кирка.кроватьПослеСна = кровать;
            кирка.тыБылТут = ты(мир, who) != null;
        }
        McFriend.LOGGER.info("Боря: проснулся — спал {} с, энергия {}",
                уснулВ < 0 ? 0 : (сейчас - уснулВ) / 20,
                String.format(Locale.ROOT, "%.1f", who.meters().value(Meters.ЭНЕРГИЯ)));
        уснулВ = -1;
    }

    private void кончить(BoryaEntity who) {
        if (посылка.идёт(who)) who.stop();
        фаза = Фаза.ГОТОВО;
    }

    @Override
    public boolean done(BoryaEntity who) {
        return фаза == Фаза.ГОТОВО;
    }

    @Override
    public void end(BoryaEntity who) {
        if (посылка.идёт(who)) who.stop();
        // Подняли раньше, чем встал сам: другое дело, удар, «разбудить» или «уступить».
        if (who.method_6113() && who.method_37908() instanceof class_3218 мир) {
            boolean ударили = who.field_6235 > 0 && who.method_6065() != null;
            проснуться(who, мир);
            if (ударили && who.method_5805()) {
                long сейчас = мир.method_8510();
                int раз = who.ударВоСне(сейчас);
                Remark.сказать(who, Lines.УДАРИЛИ_СОННОГО, null);
                // Бьют не в первый раз — дуется на того, кто бьёт.
                if (раз >= 2 && who.method_6065() instanceof class_1657 игрок) {
                    who.дуться(игрок, сейчас + BoryaEntity.УДАРЫ_ОКНО);
                }
                McFriend.LOGGER.info("Боря: ударили во сне ({}-й раз) — встаю", раз);
            }
        }
        фаза = Фаза.ГОТОВО;
        уснулВ = -1;
    }
}
