/*
 * Keeps one companion's running memory of hostile mobs nearby and of the player it watches over.
 * The tick method runs on every tick: it stamps the current world time into сейчас, then updates
 * hiss and aim timers and runs присмотр and стеречьГлазами. On every КАЖДЫЕ-th tick it also
 * rescans the area, refreshes the UUID-keyed seen and heard stamps, prunes old entries and picks
 * whom to guard. Every query method measures ages against the сейчас of the last tick, so tick
 * must run before queries for their answers to be current. The two nested interfaces are
 * implemented by mob classes and supply sound and targeting data.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1301;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1547;
import net.minecraft.class_1548;
import net.minecraft.class_1551;
import net.minecraft.class_1560;
import net.minecraft.class_1564;
import net.minecraft.class_1569;
import net.minecraft.class_1584;
import net.minecraft.class_1593;
import net.minecraft.class_1603;
import net.minecraft.class_1604;
import net.minecraft.class_1621;
import net.minecraft.class_1628;
import net.minecraft.class_1632;
import net.minecraft.class_1640;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1811;
import net.minecraft.class_1835;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3763;
import net.minecraft.class_4051;
import net.minecraft.class_5134;
import net.minecraft.class_5354;

/**
 * Кто из врагов сейчас рядом — общая память Бори.
 * Раз в пять тиков сканирует мобов вокруг и запоминает, кого видел и слышал.
 */
public final class Enemies {

    /**
     * Rebuilt on each scan and left unchanged between scans, so it can hold mobs that have since
     * failed method_5805(). That is why almost every query checks method_5805() again.
     */
    private final List<class_1308> злые = new ArrayList<>();
    /**
     * Maps a UUID to the tick it was last seen or heard. забыть drops entries older than ЗАБЫЛ,
     * but знаетСразу only accepts ages up to ПОМНИТ. A mob last noticed between 201 and 600 ticks
     * ago is therefore still remembered by помнит but not known by знает.
     */
    private final Map<UUID, Long> видел = new HashMap<>();
    private final Map<UUID, Long> слышал = new HashMap<>();
    /**
     * Holds the Voiced sound tick already credited for each mob, so one sound never refreshes
     * слышал twice.
     */
    private final Map<UUID, Long> засчитан = new HashMap<>();
    /**
     * Holds the tick a mob was announced. It lives only while видел still has the UUID, so a mob
     * forgotten and met again gets announced again.
     */
    private final Map<UUID, Long> заметил = new HashMap<>();
    /**
     * This map and the next two are cooldown stamps, read against ОГЛЯДЫВАЕТСЯ_НЕ_ЧАЩЕ,
     * СТОРОНИТСЯ_НЕ_ЧАЩЕ and the presence check in присмотр.
     */
    private final Map<UUID, Long> оглядывался = new HashMap<>();
    private final Map<UUID, Long> сторонился = new HashMap<>();
    private final Map<UUID, Long> предупредил = new HashMap<>();
    /** Когда впервые увидел его у тебя за спиной — предупреждаю не сразу. */
    private final Map<UUID, Long> увиделСзади = new HashMap<>();
    /** Когда обернулся на злого у тебя за спиной, которого сам не вижу. */
    private final Map<UUID, Long> обернулсяЗаТебя = new HashMap<>();
    /**
     * Holds the tick of the player's latest hit on each mob. merge with Math::max keeps the newest
     * of repeated hits.
     */
    private final Map<UUID, Long> тыБил = new HashMap<>();
    /**
     * Holds the first tick a mob was seen aiming at the player. Nothing refreshes it, so it
     * expires ЗАБЫЛ ticks after first sight, and испугалсяЗаТебя is cleared with it.
     */
    private final Map<UUID, Long> заТебя = new HashMap<>();
    /**
     * Holds mobs that have already caused the fright gesture. Set.add returning false is what
     * stops a repeat.
     */
    private final Set<UUID> испугалсяЗаТебя = new HashSet<>();
    /** Когда я впервые узнал о нём — реагирую только после паузы. */
    private final Map<UUID, Long> впервые = new HashMap<>();
    /** С какого тика он шипит. */
    private final Map<UUID, Long> шипитС = new HashMap<>();
    /** С какого тика он целится в меня. */
    private final Map<UUID, Long> нацелилсяС = new HashMap<>();
    /** Где он был и когда — по сдвигу считаю, идёт ли на меня. */
    private final Map<UUID, class_243> гдеБыл = new HashMap<>();
    /**
     * Holds the tick of each гдеБыл sample. The two maps are always written together in
     * замеритьХод.
     */
    private final Map<UUID, Long> когдаБыл = new HashMap<>();
    /**
     * Holds the tick of the last sample that showed a step toward the companion. It is removed
     * when a later sample shows no step.
     */
    private final Map<UUID, Long> подходил = new HashMap<>();
    /**
     * Set by выбратьКогоСтеречь on scans or directly by стеречь. стеречьГлазами reads it on every
     * tick, but only as a candidate that it checks again.
     */
    private class_1308 стережёт;
    /**
     * -1 means the counter is off. Otherwise it is the tick since when a known mob was in range
     * but none could be guarded.
     */
    private long невидноС = -1;
    /** Кого сейчас ПОГЛЯДЫВАЮ (иногда) вместо того, чтобы таращить. */
    private class_1308 поглядываетНа;
    /**
     * Holds the start of the current glance cycle. It resets only when the calm target changes.
     */
    private long поглядываетС;
    /**
     * True during the look-away phase of the glance cycle. почемуНеСтережёт reads it for its first
     * reason.
     */
    private boolean пауза;
    /**
     * Starts at a quarter of Long.MIN_VALUE, so сейчас minus it cannot overflow a long. тихо()
     * returns a huge value before the first contact, and убит > последнийРаз stays false while
     * both still hold this start value.
     */
    private long последнийРаз = Long.MIN_VALUE / 4;
    private long убит = Long.MIN_VALUE / 4;
    /**
     * Holds the world time (method_8510) read at the start of tick. Every age in this class is
     * сейчас minus a stored stamp.
     */
    private long сейчас;

    /** Сканирую раз в столько тиков. */
    static final int КАЖДЫЕ = 5;
    /** В пределах этой дистанции моб «виден». */
    public static final double ВИДНО = 32.0;
    /** Дальше этой дистанции не слышу. */
    static final double СЛЫШНО = 16.0;
    /** Радиус, в котором ищу мобов. */
    static final double ИЩЕТ = 48.0;
    /** Сколько тиков Боря «помнит» врага, даже если не видит сейчас. */
    static final int ПОМНИТ = 200;
    /** Раз в столько тиков замеряю, куда он идёт. */
    static final int ПОДХОДИТ_ЗА = 20;
    /** Насколько блоков он должен шагнуть ко мне, чтобы считаться подходящим. */
    static final double ПОДХОДИТ_НА = 0.6;
    /** Через столько тиков забываю. */
    static final int ЗАБЫЛ = 600;
    /** На одного оглядываюсь не чаще раза в 10 секунд. */
    static final int ОГЛЯДЫВАЕТСЯ_НЕ_ЧАЩЕ = 200;
    /** Одного сторонюсь не чаще раза в 15 секунд. */
    static final int СТОРОНИТСЯ_НЕ_ЧАЩЕ = 300;
    /** Радиус присмотра за тобой. */
    static final double ПРИСМАТРИВАЕТ = 16.0;
    /** Ближе стольких блоков к тебе — «у тебя за спиной». */
    static final double СЗАДИ_БЛИЖЕ = 6.0;
    /** Угол от твоего взгляда, за которым начинается спина. */
    static final double СЗАДИ_УГОЛ = 100.0;
    /** Сколько тиков вздрагиваю на злого за твоей спиной. */
    static final int ОБОРАЧИВАЕТСЯ_ЗА_ТЕБЯ = 30;
    /** Сколько тиков после твоего удара считаю, что ты дерёшься. */
    static final int ДЕРЁШЬСЯ = 60;
    /** Пауза реакции в тиках. */
    public static final int РЕАКЦИЯ = 4;
    /** Глаза чуть догоняют взгляд — узнал, но не успел повернуться. */
    static final int ВЗГЛЯД_ОПАЗДЫВАЕТ = 2;
    /** Дальше этого не стерегу. */
    static final double СТЕРЕЧЬ = 32.0;
    /** Насколько другой должен быть ближе, чтобы переключиться на него. */
    static final double СТЕРЕЧЬ_ДРУГОГО = 3.0;
    /** Через столько тиков, не видя знакомого злого, смотрю на тебя. */
    static final int НЕ_ВИДНО_ТЕБЯ = 40;
    /** Покой: столько тиков смотрю на него… */
    static final int ПОГЛЯДЫВАЕТ_НА = 20;
    /** …и отворачиваюсь на четыре секунды. */
    static final int ПОГЛЯДЫВАЕТ_ПАУЗА = 80;
    /** Дальше этого — спокоен. */
    static final double СПОКОЕН_ДАЛЬШЕ = 10.0;
    /** На сколько блоков другой должен быть ближе цели. */
    static final double ЗАПАС = 1.0;

    public void tick(BoryaEntity who) {
        // Returns at once when the world's field_9236 is set or who fails method_5805(). In that
        // case сейчас and all memory stay as they were.
        if (who.method_37908().field_9236 || !who.method_5805()) return;
        сейчас = who.method_37908().method_8510();
        // Кто шипит и кто целит в меня — каждый тик, а не только при сканировании.
        for (class_1308 м : злые) {
            UUID кто = м.method_5667();
            if (м.method_5805() && шипит(м)) шипитС.putIfAbsent(кто, сейчас);
            else шипитС.remove(кто);
            if (м.method_5805() && Threat.наКого(м) == who) нацелилсяС.putIfAbsent(кто, сейчас);
            else нацелилсяС.remove(кто);
        }
        // Both run before the scan gate, so they see the стережёт and злые left by the previous
        // scan.
        присмотр(who);
        стеречьГлазами(who);
        // With КАЖДЫЕ = 5, the rest runs only when field_6012 is 0, 5, 10 and so on. видит allows
        // an age up to КАЖДЫЕ, so a mob seen at one scan stays visible until the next.
        if (who.field_6012 % КАЖДЫЕ != 0) return;

        // Кто из прошлого сканирования умер — кого-то добили.
        for (class_1308 м : злые) if (м.method_29504()) убит = сейчас;
        злые.clear();
        // Returns before forgetting and choosing. злые stays empty, so every list query returns
        // null, false or 0 until a later scan refills it.
        if (who.погиб() || who.method_6113()) {
            стережёт = null;
            невидноС = -1;
            return;
        }
        // The box is grown by ИЩЕТ on each side, then the squared-distance filter cuts it down to
        // a sphere of radius 48.
        for (class_1308 м : who.method_37908().method_8390(class_1308.class, who.method_5829().method_1014(ИЩЕТ),
                м -> злой(м)
                        && м.method_5858(who) <= ИЩЕТ * ИЩЕТ)) {
            злые.add(м);
            UUID кто = м.method_5667();
            double даль = м.method_5739(who);
            // Знал ли я его до этого сканирования — чтобы отметить момент, когда узнал.
            boolean знал = знаетСразу(кто);
            // Невидимого не вижу.
            if (даль <= ВИДНО && !м.method_5767() && Sights.видитЧастьСпереди(who, м)) {
                видел.put(кто, сейчас);
                if (даль <= СЛЫШНО || Threat.наКого(м) != null) последнийРаз = сейчас;
            }
            // Услышал шипенье.
            if (даль <= СЛЫШНО && шипит(м)) {
                слышал.put(кто, сейчас);
                последнийРаз = сейчас;
            }
            // A sound counts only if it is set (above MIN_VALUE), newer than the credited one, and
            // at most 10 ticks old. Example: a sound at tick 1000 scanned at 1005 is credited; at
            // the scan at 1010 звук equals был and is skipped.
            if (даль <= СЛЫШНО && м instanceof Voiced голос) {
                long звук = голос.mcfriend$звучал();
                Long был = засчитан.get(кто);
                if (звук > Long.MIN_VALUE && (был == null || звук > был) && сейчас - звук <= 10) {
                    засчитан.put(кто, звук);
                    слышал.put(кто, сейчас);
                    последнийРаз = сейчас;
                    // Где он был, когда стонал.
                    стонГде = м.method_33571();
                    стонВ = сейчас;
                }
            }
            // Runs after both stamps, so a mob first heard and first seen in the same scan records
            // one moment.
            узнал(кто, знал);
            замеритьХод(who, м, кто);
        }

        // Ударили — злой без вопроса, даже вне радара.
        class_1309 обидчик = who.method_6065();
        if (обидчик instanceof class_1308 м && злой(м) && who.field_6012 - who.method_6117() <= 10) {
            boolean знал = знаетСразу(м.method_5667());
            видел.put(м.method_5667(), сейчас);
            последнийРаз = сейчас;
            узнал(м.method_5667(), знал);
            if (!злые.contains(м)) злые.add(м);
        }

        // Forgetting and choosing run after the list is rebuilt, so the per-scan maps are trimmed
        // to the new set of mobs.
        забыть();
        выбратьКогоСтеречь(who);
    }

    /** Не знал до этого и узнал сейчас — фиксирую этот момент. */
    private void узнал(UUID кто, boolean знал) {
        // Backdates the moment by ВЗГЛЯД_ОПАЗДЫВАЕТ. A mob known at tick 100 gets 98, so the
        // РЕАКЦИЯ = 4 gate in знает and видит opens at 102, two ticks after recognition.
        if (!знал && знаетСразу(кто)) впервые.put(кто, сейчас - ВЗГЛЯД_ОПАЗДЫВАЕТ);
    }

    /** Стухшее забываю — иначе память пухнет от всех мобов. */
    private void забыть() {
        // Stamp maps expire after ЗАБЫЛ. Maps that hold announcement or sighting state follow
        // видел, and обернулсяЗаТебя expires sooner at ПОМНИТ, so the head turn can repeat after
        // 200 ticks.
        видел.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        слышал.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        засчитан.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        заметил.keySet().removeIf(кто -> !видел.containsKey(кто));
        оглядывался.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        сторонился.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        предупредил.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        увиделСзади.keySet().removeIf(кто -> !видел.containsKey(кто));
        обернулсяЗаТебя.values().removeIf(когда -> сейчас - когда > ПОМНИТ);
        тыБил.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        заТебя.values().removeIf(когда -> сейчас - когда > ЗАБЫЛ);
        испугалсяЗаТебя.removeIf(кто -> !заТебя.containsKey(кто));
        // впервые is kept while either sense still holds the mob. Once both are gone, the next
        // recognition starts a fresh reaction delay.
        впервые.keySet().removeIf(кто -> !видел.containsKey(кто) && !слышал.containsKey(кто));
        // Шипение, прицел и ход — только про тех, кто сейчас рядом.
        Set<UUID> рядом = new HashSet<>();
        for (class_1308 м : злые) рядом.add(м.method_5667());
        шипитС.keySet().retainAll(рядом);
        нацелилсяС.keySet().retainAll(рядом);
        гдеБыл.keySet().retainAll(рядом);
        когдаБыл.keySet().retainAll(рядом);
        подходил.keySet().retainAll(рядом);
    }

    /**
     * Сокращает ли он дистанцию. Точку замеряю не каждый тик, а раз в
     * ПОДХОДИТ_ЗА тиков, чтобы мелкие сдвиги не считались шагами.
     */
    private void замеритьХод(BoryaEntity who, class_1308 м, UUID кто) {
        // It is called only from scans, so with ПОДХОДИТ_ЗА = 20 a mob is sampled every fourth
        // scan.
        Long когда = когдаБыл.get(кто);
        if (когда != null && сейчас - когда < ПОДХОДИТ_ЗА) return;
        class_243 был = гдеБыл.get(кто);
        // Compares only against a sample at most 40 ticks old. An older or missing sample is
        // simply replaced, without changing подходил.
        if (когда != null && был != null && сейчас - когда <= ПОДХОДИТ_ЗА * 2L) {
            // Uses the horizontal direction from the mob's old position to the companion. Height
            // changes are ignored.
            double кX = who.method_23317() - был.field_1352;
            double кZ = who.method_23321() - был.field_1350;
            double длина = Math.hypot(кX, кZ);
            // Проекция его сдвига на направление ко мне, а не просто «стало ближе».
            double шагнул = длина < 0.01 ? 0
                    : ((м.method_23317() - был.field_1352) * кX
                    + (м.method_23321() - был.field_1350) * кZ) / длина;
            if (шагнул >= ПОДХОДИТ_НА) подходил.put(кто, сейчас);
            else подходил.remove(кто);
        }
        // The sample is refreshed after every comparison, so each check covers only the last
        // interval.
        гдеБыл.put(кто, м.method_19538());
        когдаБыл.put(кто, сейчас);
    }

    /** Недавно шагал ко мне. */
    public boolean подходит(class_1308 м) {
        Long когда = подходил.get(м.method_5667());
        // The approach flag lapses 40 ticks after the sample that set it, which covers the gap
        // until the next sample can clear it.
        return когда != null && сейчас - когда <= ПОДХОДИТ_ЗА * 2L;
    }

    /**
     * Finds the nearest visible mob that is approaching, within радиус. It uses <=, so a mob
     * exactly at радиус counts, and among equal distances the later mob in the list wins.
     */
    public class_1308 подходит(BoryaEntity who, double радиус) {
        class_1308 ближний = null;
        double ближе = радиус * радиус;
        for (class_1308 м : злые) {
            if (!м.method_5805() || !видит(м) || !подходит(м)) continue;
            double даль = м.method_5858(who);
            if (даль <= ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /**
     * Есть ли к мобу кто-то ближе его цели — и настолько, чтобы это было ощутимо.
     */
    public static boolean ближеДругой(class_1308 моб, class_1309 цель, class_4051 условия) {
        // Static, so it relies only on the world and the given mob. It returns false for any
        // target that is neither a BoryaEntity nor a class_1657.
        double x = моб.method_23317();
        double y = моб.method_23320();
        double z = моб.method_23321();
        class_1309 другой;
        if (цель instanceof BoryaEntity боря) {
            // Бежит к тебе — не повод срываться на соседа.
            if (Foe.бежитКТебе(боря)) return false;
            // While Foe.бежитКТебе holds, the method returns false before any search. Otherwise it
            // takes the nearest candidate that method_18463 accepts under условия.
            другой = моб.method_37908().method_18463(условия, моб, x, y, z);
        } else if (цель instanceof class_1657) {
            // Спрятавшихся за тобой не считаю.
            double даль = моб.method_45325(class_5134.field_23717);
            List<BoryaEntity> бори = моб.method_37908().method_8390(
                    BoryaEntity.class, моб.method_5829().method_1009(даль, 4.0, даль),
                    боря -> Foe.прячетсяЗа(боря) == null);
            другой = бори.isEmpty() ? null
                    : моб.method_37908().method_18468(бори, условия, моб, x, y, z);
        } else {
            return false;
        }
        // Разница меньше ЗАПАС — это не «ближе».
        return другой != null && Math.sqrt(другой.method_5649(x, y, z))
                < Math.sqrt(цель.method_5649(x, y, z)) - ЗАПАС;
    }

    public static boolean злой(class_1308 м) {
        // The checks run in order: failing method_5805 or removed, then the mcfriend_povtor tag,
        // then Threat.угроза, which overrides the type test. After that class_1569 is required,
        // and a class_5354 counts only when method_29511() holds.
        if (!м.method_5805() || м.method_31481()) return false;
        if (м.method_5752().contains("mcfriend_povtor")) return false;
        if (Threat.угроза(м)) return true;
        if (!(м instanceof class_1569)) return false;
        // Нейтральный злой только разозлённым.
        return !(м instanceof class_5354 нейтральный) || нейтральный.method_29511();
    }

    /** Паук без цели при свете — сейчас не враждебен. */
    static boolean невраждебенСейчас(class_1308 м) {
        // All three conditions are needed, and the threshold 0.5 is compared with >=.
        return м instanceof class_1628
                && Threat.наКого(м) == null
                && м.method_5718() >= 0.5f;
    }

    /** Знаю о нём — но не раньше, чем прошла пауза реакции с первого раза. */
    public boolean знает(class_1308 м) {
        // Needs a memory stamp within ПОМНИТ and at least РЕАКЦИЯ ticks since the backdated first
        // moment.
        return знаетСразу(м.method_5667()) && отозвался(впервые, м);
    }

    private boolean знаетСразу(UUID кто) {
        Long в = видел.get(кто), с = слышал.get(кто);
        return (в != null && сейчас - в <= ПОМНИТ) || (с != null && сейчас - с <= ПОМНИТ);
    }

    private boolean отозвался(Map<UUID, Long> с, class_1308 м) {
        Long когда = с.get(м.method_5667());
        // A missing entry counts as having reacted. A known mob that has no впервые stamp passes
        // at once.
        return когда == null || сейчас - когда >= РЕАКЦИЯ;
    }

    /** Видел или слышал его и ещё не забыл. */
    public boolean помнит(UUID кто) {
        // Checks presence only, so it stays true for up to ЗАБЫЛ ticks, longer than знает does.
        return видел.containsKey(кто) || слышал.containsKey(кто);
    }

    /** Вижу его прямо сейчас (в последнем сканировании). */
    public boolean видит(class_1308 м) {
        Long в = видел.get(м.method_5667());
        // Only a sighting from the latest scan passes, and then only once the reaction delay is
        // over.
        return в != null && сейчас - в <= КАЖДЫЕ && отозвался(впервые, м);
    }

    /** Ближний из тех, кто в меня целится. */
    public class_1308 нацелился(BoryaEntity who) {
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            // Needs the mob to be known and its aim held for РЕАКЦИЯ ticks. Without the second
            // check, a briefly turned head would count.
            if (!м.method_5805() || Threat.наКого(м) != who || !знает(м)
                    || !отозвался(нацелилсяС, м)) continue;
            double даль = м.method_5858(who);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Грубая группа вида — по классу, не по имени. */
    public static String группа(class_1308 м) {
        // The order matters. class_1584 is excluded from разбойник, an unmatched class_1569
        // returns an empty string, and everything else returns зверь.
        if (м instanceof class_1642) return "зомби";
        if (м instanceof class_1547) return "скелет";
        if (м instanceof class_1628) return "паук";
        if (м instanceof class_1548) return "крипер";
        if (м instanceof class_1640) return "ведьма";
        if (м instanceof class_3763 && !(м instanceof class_1584)) return "разбойник";
        if (м instanceof class_1621) return "слизень";
        if (м instanceof class_1560) return "эндермен";
        if (м instanceof class_1593) return "фантом";
        return м instanceof class_1569 ? "" : "зверь";
    }

    /** Все приметы моба: группа и особые метки. */
    public static Set<String> про(class_1308 м) {
        // An empty group, including a null mob, returns an immutable empty set. Otherwise it
        // returns a new mutable set.
        String группа = м == null ? "" : группа(м);
        if (группа.isEmpty()) return Set.of();
        Set<String> метки = new HashSet<>();
        метки.add(группа);
        // The special marks form one exclusive chain, so a mob gets at most one of them. трезубец
        // is checked on its own and can be added on top.
        if (м instanceof class_1604) метки.add("арбалет");
        else if (м instanceof class_1632) метки.add("топор");
        else if (м.method_5864() == class_1299.field_6051
                || м.method_5864() == class_1299.field_6054) метки.add("зелёный");
        else if (м instanceof class_1551) метки.add("утопленник");
        else if (м instanceof class_1564) метки.add("вызыватель");
        if (м.method_6047().method_31574(class_1802.field_8547)) метки.add("трезубец");
        return метки;
    }

    /** Все особые приметы, что умеет про(). */
    public static final List<String> ПРИМЕТЫ = List.of(
            "арбалет", "топор", "зелёный", "утопленник", "вызыватель", "трезубец");

    /** Все группы одним словом. */
    public static final List<String> ГРУППЫ = List.of(
            "зомби", "скелет", "паук", "крипер", "ведьма", "разбойник",
            "слизень", "эндермен", "фантом", "зверь");

    /** Насколько блоков ниже меня моб ещё считается у норы. */
    static final double НОРА_НИЖЕ = 3.0;

    /** Крипер готовится взорваться. */
    public static boolean шипит(class_1308 м) {
        // Static test of the current state only. The instance overload adds the known and delay
        // checks.
        return м instanceof class_1548 к
                && к.method_5805() && (к.method_7007() > 0 || к.method_7000());
    }

    /** Ближний шипящий, о котором я уже знаю. */
    public class_1308 шипит(BoryaEntity who, double радиус) {
        class_1308 ближний = null;
        double ближе = радиус * радиус;
        for (class_1308 м : злые) {
            // Returns the nearest known mob that has been hissing for at least РЕАКЦИЯ ticks,
            // within радиус inclusive.
            if (!шипит(м) || !знает(м) || !отозвался(шипитС, м)) continue;
            double даль = м.method_5858(who);
            if (даль <= ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Бьёт издалека. */
    public static boolean стрелок(class_1308 м) {
        // Needs class_1603, then either class_1640 or a class_1811 or class_1835 item in either
        // hand.
        if (!(м instanceof class_1603)) return false;
        return м instanceof class_1640
                || оружие(м.method_6047().method_7909()) || оружие(м.method_6079().method_7909());
    }

    /** Дистанционное оружие. */
    private static boolean оружие(class_1792 что) {
        return что instanceof class_1811
                || что instanceof class_1835;
    }

    /** Дальше которого стреляющий не бьёт. */
    static double бьётДо(class_1308 м) {
        // Looks only at the main-hand item and returns a fixed range for each of the two item
        // classes, or 10 otherwise. An off-hand weapon that makes стрелок true still gets the
        // main-hand range.
        class_1792 в = м.method_6047().method_7909();
        if (в instanceof class_1753) return 15;
        if (в instanceof class_1764) return 8;
        return 10;
    }

    /** Ближний стрелок, который целит в меня, видит меня и достаёт. */
    public class_1308 стрелок(BoryaEntity who) {
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            // A mob counts only if it is a ranged mob, aims at the companion, is known, has held
            // its aim for the reaction delay, passes method_6057, and is within its range.
            if (!м.method_5805() || !стрелок(м) || Threat.наКого(м) != who || !знает(м)
                    || !отозвался(нацелилсяС, м)) continue;
            if (!м.method_6057(who)) continue;
            // Дальше его выстрела — не опасен.
            if (м.method_5739(who) > бьётДо(м)) continue;
            double даль = м.method_5858(who);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Самый близкий из видимых. */
    public class_1308 ближний(BoryaEntity who, double радиус) {
        // Same scan as подходит(who, радиус) without the approach filter. Visibility means seen at
        // the latest scan.
        class_1308 ближний = null;
        double ближе = радиус * радиус;
        for (class_1308 м : злые) {
            if (!м.method_5805() || !видит(м)) continue;
            double даль = м.method_5858(who);
            if (даль <= ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /**
     * Кто наседает у норы: целится в меня или стоит рядом, не ниже норы,
     * и его видишь ты.
     */
    List<class_1308> уНоры(BoryaEntity who, class_1657 ты) {
        // Package-private. A mob is included if it targets the companion, or if it is within
        // СЛЫШНО, at most НОРА_НИЖЕ below the companion, and the player's method_6057 accepts it.
        List<class_1308> кто = new ArrayList<>();
        for (class_1308 м : злые) {
            if (!м.method_5805()) continue;
            if (Threat.наКого(м) == who
                    || (м.method_5739(who) <= СЛЫШНО && м.method_23318() >= who.method_23318() - НОРА_НИЖЕ
                    && ты.method_6057(м)))
                кто.add(м);
        }
        return кто;
    }

    /** Ближний видимый, о котором я ещё не сказал. */
    public class_1308 новый(BoryaEntity who) {
        // Skips mobs already in заметил. Together with заметил(м), a group seen together yields
        // one announcement.
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            if (!м.method_5805() || !видит(м) || заметил.containsKey(м.method_5667())) continue;
            double даль = м.method_5858(who);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Об этом уже сказал. */
    public boolean замечен(class_1308 м) {
        return заметил.containsKey(м.method_5667());
    }

    /** Отмечаю его и всех видимых сейчас как уже замеченных — один крик на всех. */
    public void заметил(class_1308 м) {
        // Also marks every mob visible right now, so the next новый call will not return them.
        заметил.put(м.method_5667(), сейчас);
        for (class_1308 другой : злые)
            if (видит(другой)) заметил.put(другой.method_5667(), сейчас);
    }

    /** Только что услышанный, но не видимый, на которого давно не оглядывался. */
    public class_1308 услышан(BoryaEntity who) {
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            UUID кто = м.method_5667();
            Long с = слышал.get(кто);
            Long огл = оглядывался.get(кто);
            // Heard between ВЗГЛЯД_ОПАЗДЫВАЕТ and 10 ticks ago, not visible now, and not turned
            // toward within the last ОГЛЯДЫВАЕТСЯ_НЕ_ЧАЩЕ ticks. The lower bound delays the turn
            // by two ticks.
            if (!м.method_5805() || с == null || сейчас - с > 10 || сейчас - с < ВЗГЛЯД_ОПАЗДЫВАЕТ
                    || видит(м) || (огл != null && сейчас - огл < ОГЛЯДЫВАЕТСЯ_НЕ_ЧАЩЕ))
                continue;
            double даль = м.method_5858(who);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Отметил, что уже обернулся на услышанного. */
    public void оглянулся(class_1308 м) {
        оглядывался.put(м.method_5667(), сейчас);
    }

    /**
     * Самый ближний из только что услышанных, которых я не вижу.
     */
    public class_1308 слышуНевидного(BoryaEntity who, Predicate<class_1308> годится) {
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            Long с = слышал.get(м.method_5667());
            // Unlike услышан, it has no lower age bound and no cooldown. The caller's predicate is
            // the only extra filter.
            if (!м.method_5805() || с == null || сейчас - с > 10 || видит(м) || !годится.test(м)) continue;
            double даль = м.method_5858(who);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Злой рядом, о котором я знаю: замечен, виден или недавно слышен. */
    public class_1308 злойРядом(class_1297 who, double даль) {
        // Returns the first match in list order, not the nearest. A different world is skipped
        // before the distance check.
        for (class_1308 м : злые) {
            if (!м.method_5805() || м.method_37908() != who.method_37908() || м.method_5739(who) > даль) continue;
            Long с = слышал.get(м.method_5667());
            if (замечен(м) || видит(м) || (с != null && сейчас - с <= ПОМНИТ)) return м;
        }
        return null;
    }

    /** Сколько слышу тех, кого не вижу. */
    public int слышноНевидных() {
        int всего = 0;
        for (class_1308 м : злые) {
            Long с = слышал.get(м.method_5667());
            // Counts mobs heard within ПОМНИТ that the latest scan did not see.
            if (м.method_5805() && с != null && сейчас - с <= ПОМНИТ && !видит(м)) всего++;
        }
        return всего;
    }

    /** Недавно уже сторонился этого. */
    public boolean сторонился(class_1308 м) {
        Long когда = сторонился.get(м.method_5667());
        // A strict < means the cooldown ends exactly СТОРОНИТСЯ_НЕ_ЧАЩЕ ticks after сторонится.
        return когда != null && сейчас - когда < СТОРОНИТСЯ_НЕ_ЧАЩЕ;
    }

    public void сторонится(class_1308 м) {
        сторонился.put(м.method_5667(), сейчас);
    }

    /** Сколько тиков никого рядом не вижу и не слышу. */
    public long тихо() {
        // Measured from the last seen or heard stamp that refreshed последнийРаз, not from the
        // last scan.
        return сейчас - последнийРаз;
    }

    /** Когда и где последний раз стонал злой. */
    private long стонВ = Long.MIN_VALUE;
    /**
     * Set together with стонВ in the Voiced branch of the scan. It stays null until the first
     * credited sound.
     */
    private class_243 стонГде;
    /**
     * Marks that the player was last found fighting near the companion. It ends with one
     * послеДраки call or is cleared by забытьДраку.
     */
    private boolean тыДрался;

    /** Где стонал, если это было после `after`, — иначе следа нет. */
    public class_243 стонПосле(long after) {
        // The comparison is strict, so a sound at exactly after does not count.
        return стонВ > after ? стонГде : null;
    }

    public long стонВ() {
        return стонВ;
    }

    /** Дистанция, на которой драка считается рядом. */
    static final double ДРАКА_РЯДОМ = 8;

    /** Есть ли живой злой в радиусе. */
    public boolean рядом(BoryaEntity who, double радиус) {
        // The comparison is strict, so a mob exactly at радиус is outside. Mobs need not be known
        // or seen.
        for (class_1308 м : злые)
            if (м.method_5805() && м.method_5858(who) < радиус * радиус) return true;
        return false;
    }

    /** После последней встречи со злым кого-то убили. */
    public boolean убилиПоследнего() {
        // True when a mob from a scan died after the latest contact stamp.
        return убит > последнийРаз;
    }

    /** Злой, что стоит на одной из этих клеток и видит меня. */
    public class_1308 вДоме(BoryaEntity who, Set<class_2338> места) {
        for (class_1308 м : злые)
            if (м.method_5805() && места.contains(м.method_24515()) && м.method_6057(who)) return м;
        return null;
    }

    /** Ближний из тех, кто целится в тебя. */
    public class_1308 наТебя(class_1657 ты) {
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые) {
            // Requires знает but no aim delay, unlike нацелился.
            if (!м.method_5805() || Threat.наКого(м) != ты || !знает(м)) continue;
            double даль = м.method_5858(ты);
            if (даль < ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    public List<class_1308> злые() {
        // A read-only view of the live list, so it changes at the next scan.
        return Collections.unmodifiableList(злые);
    }

    /**
     * Присмотр за тобой: кто на тебя нацелился, кто подкрался сзади,
     * с кем ты дерёшься рядом со мной.
     */
    private void присмотр(BoryaEntity who) {
        // Does nothing while lying, dead or in the method_6113 state. тыДрался keeps its value in
        // that case.
        if (Faint.лежит(who) || Foe.лежит(who) || who.погиб() || who.method_6113()) return;
        // Finds the nearest player within 16 blocks that passes class_1301.field_6155 and
        // method_5805. If there is none, the fight flag is dropped.
        class_1657 ты = who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                who.method_23321(), ПРИСМАТРИВАЕТ, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
        if (ты == null) {
            тыДрался = false;
            return;
        }

        // Кого ты недавно бил.
        int ударДавно = ты.field_6012 - ты.method_6083();
        if (ты.method_6052() instanceof class_1308 битый && ударДавно <= ЗАБЫЛ)
            тыБил.merge(битый.method_5667(), сейчас - ударДавно, Math::max);

        for (class_1308 м : злые) {
            if (!м.method_5805() || Threat.наКого(м) != ты || !знает(м)) continue;
            UUID кто = м.method_5667();
            if (!заТебя.containsKey(кто)) заТебя.put(кто, сейчас);
            // Waits РЕАКЦИЯ ticks from the first time the mob was seen aiming at the player.
            if (сейчас - заТебя.get(кто) < РЕАКЦИЯ) continue;
            // Fires the fright gesture once per mob, and only when the mob is within 8 blocks of
            // the companion and no Foe task is running. It can fire again after заТебя expires.
            if (м.method_5739(who) < 8 && !(who.tasks().current() instanceof Foe)
                    && испугалсяЗаТебя.add(кто)) who.eyes().выходка(5, 1f);
            // Warns only about a mob that has not been warned about within ЗАБЫЛ ticks and that
            // the player has not hit. The mob must be within 6 blocks of the player, behind them,
            // pass method_6057 toward them, and not already be fought by the companion.
            if (!предупредил.containsKey(кто) && !тыБил.containsKey(кто)
                    && м.method_5739(ты) <= СЗАДИ_БЛИЖЕ && сзади(ты, м) && м.method_6057(ты)) {
                if (!Fight.бьёт(who, м)) {
                    сзадиТебя(who, м);
                    // continue skips the removal below, so the first-sighting stamp in увиделСзади
                    // survives between ticks. Every other path removes it and restarts the pause.
                    continue;
                }
            }
            увиделСзади.remove(кто);
        }

        // Ты дерёшься со злым рядом со мной.
        class_1308 бьёшь = ты.method_6052() instanceof class_1308 м ? м : null;
        if (бьёшь != null && злой(бьёшь) && ты.field_6012 - ты.method_6083() <= ДЕРЁШЬСЯ
                && бьёшь.method_5739(who) <= СЛЫШНО
                && (видит(бьёшь) || Sights.видитЧастьСпереди(who, ты))) {
            // Сам полезу в бой, если уже дерусь или можно и осилю; иначе прошу держаться.
            boolean сам = who.дерётсяСейчас() || (Fight.всегда || OpenSkills.бой())
                    && !who.method_5752().contains("mcfriend.без_драки")
                    && FightConfidence.осилит(who, бьёшь);
            if (!сам) Remark.сказать(who, Lines.БОЙ_ДЕРЖИСЬ, null);
            // Logs only on the change from not fighting to fighting.
            if (!тыДрался) {
                McFriend.LOGGER.info("Боря: ты дерёшься рядом — {}",
                        бьёшь.method_5864().method_5897().getString());
            }
            тыДрался = true;
        }

        // Злые у тебя кончились — гляжу на тебя.
        if (тыДрался && !злыеУ(ты) && !(who.tasks().current() instanceof Foe)) {
            тыДрался = false;
            McFriend.LOGGER.info("Боря: злые у тебя кончились — гляну на тебя");
            who.послеДраки(ты);
        }
    }

    /**
     * Злой у тебя за спиной: вижу его — предупреждаю один раз после паузы,
     * не вижу — оборачиваюсь.
     */
    private void сзадиТебя(BoryaEntity who, class_1308 м) {
        UUID кто = м.method_5667();
        // The companion turns its head only when it is not turned toward the mob or cannot see it,
        // and only if guarding is allowed and no fight is ongoing. It flinches toward the mob for
        // ОБОРАЧИВАЕТСЯ_ЗА_ТЕБЯ ticks from the first stamp.
        if (!Foe.повёрнут(who, м) || !Sights.видноЧасть(who, м)) {
            увиделСзади.remove(кто);
            // Только если сам не дерусь.
            if (!who.стеречьМожно() || who.дерётсяСейчас()) return;
            Long с = обернулсяЗаТебя.get(кто);
            if (с == null) {
                McFriend.LOGGER.info("Боря: злой у тебя за спиной, а я его не вижу — оборачиваюсь ({})",
                        м.method_5864().method_5897().getString());
                обернулсяЗаТебя.put(кто, сейчас);
                с = сейчас;
            }
            if (сейчас - с < ОБОРАЧИВАЕТСЯ_ЗА_ТЕБЯ) who.eyes().вздрогнуть(м.method_33571(), 2);
            return;
        }
        // Keeps the first sighting tick. The warning goes out once РЕАКЦИЯ ticks have passed.
        увиделСзади.putIfAbsent(кто, сейчас);
        // Кричу не сразу, а после паузы реакции.
        if (сейчас - увиделСзади.get(кто) >= РЕАКЦИЯ && Remark.сказать(who, Lines.БОЙ_СЗАДИ, null, про(м))) {
            предупредил.put(кто, сейчас);
            увиделСзади.remove(кто);
        }
    }

    public void забытьДраку() {
        тыДрался = false;
    }

    /** Есть ли знакомый злой, что целит в тебя или в Борю либо стоит рядом с тобой. */
    boolean злыеУ(class_1657 ты) {
        // Unknown or method_5805-failing mobs are ignored. Any target that is a BoryaEntity
        // counts, not only this one.
        for (class_1308 м : злые) {
            if (!м.method_5805() || !знает(м)) continue;
            class_1309 на = Threat.наКого(м);
            if (на == ты || на instanceof BoryaEntity) return true;
            if (м.method_5739(ты) <= 8) return true;
        }
        return false;
    }

    /**
     * Стоит ли он у тебя за спиной: угол между твоим взглядом и направлением
     * на него в горизонтальной плоскости больше СЗАДИ_УГОЛ.
     */
    static boolean сзади(class_1657 ты, class_1308 м) {
        // Works in the horizontal plane. With СЗАДИ_УГОЛ = 100, the threshold cosine is negative:
        // a mob at 90° gives cosine 0 and is not behind, while one at 120° gives −0.5 and is. A
        // zero horizontal look or offset returns false.
        class_243 взгляд = ты.method_5828(1);
        class_243 до = м.method_19538().method_1020(ты.method_19538());
        double в = Math.hypot(взгляд.field_1352, взгляд.field_1350);
        double д = Math.hypot(до.field_1352, до.field_1350);
        if (в < 1e-4 || д < 1e-4) return false;
        double cos = (взгляд.field_1352 * до.field_1352 + взгляд.field_1350 * до.field_1350) / (в * д);
        return cos < Math.cos(Math.toRadians(СЗАДИ_УГОЛ));
    }

    /**
     * Куда смотреть: на стерегомого злого (спокойного — лишь поглядывая),
     * а если знаю злого, но давно не вижу, — на тебя.
     */
    private void стеречьГлазами(BoryaEntity who) {
        // Takes the guarded mob and drops it if it fails method_5805, is removed, or guarding is
        // not allowed now. стережёт itself is left unchanged.
        class_1308 кого = стережёт;
        boolean можно = who.стеречьМожно() && !Foe.лежит(who) && !Faint.лежит(who) && !Follow.наХоду(who);
        if (кого != null && (!кого.method_5805() || кого.method_31481() || !можно)) кого = null;
        // Спокойного поглядываю: немного смотрю, потом пауза, и снова.
        пауза = false;
        if (кого != null && спокойный(who, кого)) {
            if (поглядываетНа != кого) {
                поглядываетНа = кого;
                поглядываетС = сейчас;
            }
            // Each cycle lasts 100 ticks: look for 20, then pause for 80. Example: поглядываетС =
            // 1000; at 1030, 30 ≥ 20 gives a pause; at 1105, 5 gives a look.
            пауза = (сейчас - поглядываетС) % (ПОГЛЯДЫВАЕТ_НА + ПОГЛЯДЫВАЕТ_ПАУЗА) >= ПОГЛЯДЫВАЕТ_НА;
        } else {
            поглядываетНа = null;
        }
        class_1297 глазам = пауза ? null : кого;
        // Looks at the player only when nothing is guarded and a known mob has been out of guard
        // for at least НЕ_ВИДНО_ТЕБЯ ticks. The test reads the стережёт field, not кого.
        if (стережёт == null && можно && невидноС >= 0L && сейчас - невидноС >= НЕ_ВИДНО_ТЕБЯ) {
            class_1657 ты = who.method_37908().method_8604(who.method_23317(), who.method_23318(),
                    who.method_23321(), 16, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
            if (ты != null && Sights.видноЧасть(who, ты)) глазам = ты;
        }
        // Called on every tick, possibly with null when there is nothing to look at.
        who.eyes().стеречь(глазам);
    }

    /** Ни на кого из нас не целится, не шипит и не лезет — спокоен. */
    private boolean спокойный(BoryaEntity who, class_1308 м) {
        class_1309 на = Threat.наКого(м);
        // Any player or companion target, or hissing, makes the mob not calm.
        if ((на instanceof class_1657 || на instanceof BoryaEntity) || шипит(м))
            return false;
        // At home every such mob is calm. Otherwise the mob must not be approaching, and must be
        // farther than СПОКОЕН_ДАЛЬШЕ or already avoided within its cooldown.
        return Foe.сидитДома(who) || (!подходит(м) && (м.method_5739(who) > СПОКОЕН_ДАЛЬШЕ || сторонился(м)));
    }

    /** Самый ближний беспокойный видимый враг (или null). */
    public class_1308 неспокойный(BoryaEntity who, double радиус) {
        class_1308 ближний = null;
        double ближе = радиус * радиус;
        for (class_1308 м : злые) {
            // Visible from the latest scan and not calm. The radius is inclusive.
            if (!м.method_5805() || !видит(м) || спокойный(who, м)) continue;
            double даль = м.method_5858(who);
            if (даль <= ближе) {
                ближе = даль;
                ближний = м;
            }
        }
        return ближний;
    }

    /** Знаю ли кого-нибудь в пределах видимости. */
    private boolean знаетКого(BoryaEntity who) {
        // Same world, within ВИДНО, known. Sight is not required, which is what lets the counter
        // run for a mob that cannot be seen.
        for (class_1308 м : злые)
            if (м.method_5805() && !м.method_31481() && м.method_37908() == who.method_37908()
                    && м.method_5739(who) <= ВИДНО && знает(м)) return true;
        return false;
    }

    /** Стерегу кого-то или знаю злого, которого не вижу. */
    public boolean настороже() {
        return стережёт != null || невидноС >= 0;
    }

    /**
     * Почему глаза не стерегут ближнего злого — для диагностики.
     */
    public String почемуНеСтережёт(BoryaEntity who) {
        // Picks the nearest mob in the same world with no other filter, then returns the first
        // reason that applies, in fixed order. It returns an empty string when there is no mob.
        class_1308 ближний = null;
        double ближе = Double.MAX_VALUE;
        for (class_1308 м : злые)
            if (м.method_5805() && !м.method_31481() && м.method_37908() == who.method_37908()
                    && м.method_5739(who) < ближе) {
                ближе = м.method_5739(who);
                ближний = м;
            }
        if (ближний == null) return "";
        if (пауза && стережёт != null)
            return стережёт.method_5477().getString() + ": спокойный — поглядывает";
        String кто = ближний.method_5477().getString() + ": ";
        String нельзя = who.почемуНеСтеречь();
        if (!нельзя.isEmpty()) return кто + "нельзя — " + нельзя;
        if (Foe.лежит(who) || Faint.лежит(who)) return кто + "нельзя — лежит";
        if (ближний.method_5767()) return кто + "невидимый";
        if (ближе > ВИДНО) return кто + "дальше " + (int) ВИДНО;
        if (!знает(ближний)) return кто + "не знает — не видел и не слышал 10 с";
        return Sights.видноЧасть(who, ближний)
                ? кто + "ещё не выбрал"
                : кто + "не видно";
    }

    /** Стерегу ближнего годного; на другого переключаюсь, только если он заметно ближе. */
    private void выбратьКогоСтеречь(BoryaEntity who) {
        // The current target keeps its place while it still qualifies. A challenger must be closer
        // than its distance minus СТЕРЕЧЬ_ДРУГОГО. Example: guarding at 10, a new mob at 7.5 stays
        // unchosen, while one at 6.9 takes over.
        class_1308 лучший = стережёт != null && годенСтеречь(who, стережёт) ? стережёт : null;
        // With no current target, the limit is СТЕРЕЧЬ, compared strictly. A mob exactly 32 away
        // qualifies but is not picked.
        double ближе = (лучший != null ? лучший.method_5739(who) - СТЕРЕЧЬ_ДРУГОГО : СТЕРЕЧЬ);
        for (class_1308 м : злые) {
            if (м == лучший || !годенСтеречь(who, м)) continue;
            double даль = м.method_5739(who);
            if (даль < ближе) {
                ближе = даль;
                лучший = м;
            }
        }
        стережёт = лучший;
        // The counter is cleared once someone is guarded or no one in range is known. It starts
        // only on the first scan with a known mob that cannot be guarded.
        if (лучший != null) {
            невидноС = -1;
        } else if (знаетКого(who)) {
            // Знаю злого, но не вижу — засекаю, с каких пор.
            if (невидноС < 0) невидноС = сейчас;
        } else {
            невидноС = -1;
        }
    }

    private boolean годенСтеречь(BoryaEntity who, class_1308 м) {
        // Also rejects invisible mobs, so a known invisible mob keeps the counter running.
        return м.method_5805() && !м.method_31481() && !м.method_5767()
                && м.method_37908() == who.method_37908() && м.method_5739(who) <= ВИДНО && знает(м)
                && Sights.видноЧасть(who, м);
    }

    public class_1308 стережёт() {
        return стережёт;
    }

    /**
     * Sets the target directly. The next scan checks it again through годенСтеречь.
     */
    public void стеречь(class_1308 м) {
        стережёт = м;
    }

    /** Моб, помнящий тик своего последнего звука. */
    public interface Voiced {
        long mcfriend$звучал();
    }

    /** Моб, знающий, целится ли он в игрока и по каким условиям. */
    public interface Targeting {
        boolean mcfriend$наИгрока();

        class_4051 mcfriend$условия();
    }

}
