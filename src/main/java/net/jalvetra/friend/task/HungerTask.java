/*
 * Borya's eating task "Поесть" and the food rules the other tasks read. claims starts it when
 * satiety is below ГОЛОДЕН and the bag holds food he may eat himself, or when a search is allowed,
 * or while the player's «Найди еды» request is open. решить picks one step each time the last one
 * ends: eat from the bag, take food from a chest at home or in a village (ChestFinder), hunt a
 * free animal, walk a round looking for animals, ask the player, or walk to the player to ask.
 * Asking keeps its state in HungerTracker (ждать, ответилНет, попросил), which the wheel's «Нет»
 * writes. Food thrown to him while he asks is eaten with thanks, anything else is handed back.
 * For «Найди еды» the food gained since the request is thrown to the player who asked. A fruitless
 * run sets неРаньше, so claims does not start it again at once.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.meter.Meter;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

/**
 * Поесть: голодный Боря ест своё, берёт еду из сундука, охотится, обходит округу
 * или просит у тебя. По «Найди еды» охотится для тебя и приносит добытое.
 * Правила еды — какую можно взять самому, какую из рук, сколько запаса — здесь же.
 */
public final class HungerTask implements Task {

    static final int RANK = 11;
    /** Ниже этой сытости голоден: ест, ищет еду, просит. */
    public static final double ГОЛОДЕН = 5.0;
    /** Ниже этой сытости за едой идёт и в далёкий дом. */
    static final double ОЧЕНЬ_ГОЛОДЕН = 3.0;
    /** Дальше этого игрока не просит. */
    static final double РЯДОМ = 16.0;
    /** Сидит в укрытии от дождя — просит, только если ты ближе этого. */
    static final double ПОД_КРЫШЕЙ_РЯДОМ = 6.0;
    /** Ближе этого к тебе, пока просит, не подходит. */
    static final double ПОДОЙТИ = 4.0;
    /** Дальше этого ответа не ждёт. */
    static final double УШЁЛ = 32.0;
    /** До дома не дальше этого — идёт к сундуку дома. */
    static final double ДОМ_РЯДОМ = 64.0;
    /** Очень голодный идёт к сундуку и в далёкий дом. */
    static final double ДОМ_ГОЛОДНЫМ = 256.0;
    /** Радиус, в котором видит зверя для охоты. */
    static final double ЗВЕРЬ_ДАЛЬ = 24.0;
    /** Обход: точки в кольце от и до, не дальше ОБХОД_ДАЛЬ от тебя. */
    static final double ОБХОД_ОТ = 16.0;
    static final double ОБХОД_ДО = 40.0;
    static final double ОБХОД_ДАЛЬ = 64.0;
    static final int ОБХОД_ТОЧЕК = 4;
    /** Сколько тиков идёт к одной точке обхода. */
    static final int К_ТОЧКЕ = 400;
    /** Дальше этого к тебе не идёт просить. */
    static final double К_ТЕБЕ_ДАЛЬ = 128.0;
    /** Дальше этого переносится к тебе. */
    static final double ПЕРЕНЕСТИСЬ = 60.0;
    /** С какой дали бьёт зверя. */
    static final double ДОСТАТЬ = 2.5;
    static final float КУЛАК = 2.0F;
    static final int УДАР_КАЖДЫЕ = 12;
    /** Дольше этого за одним зверем не гоняется. */
    static final int ГНАТЬ_ДОЛЬШЕ = 600;
    /** Сколько тиков подбирает добычу. */
    static final int ПОДБИРАТЬ = 100;
    /** В каком радиусе от места добычи подбирает. */
    static final double ДОБЫЧА_ДАЛЬ = 4.0;
    /** Дольше этого к тебе или к сундуку не идёт. */
    static final int ИДТИ_ДОЛЬШЕ = 1200;
    /** Через столько тиков молчания напоминает о просьбе. */
    static final int НАПОМНИТЬ = 200;
    /** Столько тиков ждёт после напоминания. */
    static final int ЖДАТЬ_ПОСЛЕ = 600;
    /** Столько тиков держит в руке не еду, прежде чем вернуть. */
    static final int ДЕРЖИТ_НЕ_ЕДУ = 30;
    /** После пустого похода столько тиков не ищет и не просит. */
    static final long ПЕРЕДЫШКА = 1200;
    /** Столько еды добыть по «Найди еды». */
    static final int ДОБЫТЬ_ДЛЯ_ТЕБЯ = 4;
    /** Дольше этого по «Найди еды» не охотится. */
    static final long ПОРУЧЕНИЕ_ДОЛЬШЕ = 20L * 60 * 3;
    /** С этой дали кидает тебе добытое. */
    static final double ОТДАТЬ_БЛИЖЕ = 3.0;
    /** Сверх того, что влезает, берёт из сундука с собой. */
    static final double С_СОБОЙ = 2.5;
    /** Звери, с которых падает мясо. */
    static final Set<String> С_МЯСОМ = Set.of("cow", "mooshroom", "pig", "sheep", "chicken", "rabbit");
    /** Ключ желания подобрать добычу. */
    private static final String ХОЧУ = "охота";

    private enum Шаг {
        ЕСТ("ест"),
        СУНДУК("идёт к сундуку за едой"),
        ОХОТА("охотится"),
        ПОДБИРАЕТ("подбирает добычу"),
        ОБХОД("обходит округу — ищет зверей"),
        К_ТЕБЕ("идёт к тебе просить еду"),
        ПРОСИТ("просит у тебя еду"),
        ВОЗВРАТ("отдаёт тебе не еду"),
        ОТДАЁТ("несёт тебе еду"),
        ГОТОВО("");

        final String label;

        Шаг(String label) {
            this.label = label;
        }
    }

    private Шаг шаг = Шаг.ГОТОВО;
    private boolean кончил;
    /** Раньше этого времени мира искать и просить не берётся. */
    private long неРаньше = Long.MIN_VALUE / 2;
    /** Тик, с которого идёт шаг. */
    private int шагС;
    /** Время мира начала дела. */
    private long начал;
    private final SendThrottle посылка = new SendThrottle();
    /** Съел ли что-нибудь за это дело. */
    private boolean поел;
    /** За это дело уже сказал «схожу поесть». */
    private boolean сказалСхожу;

    // еда
    private class_1799 еда = class_1799.field_8037;
    private class_1799 костюм = class_1799.field_8037;
    private boolean вРуке;
    private int пауза, ждал, жевал, жевать;
    /** Кого благодарить, когда доест. */
    private class_1657 спасибо;
    private boolean золото;

    // просьба
    private class_1657 ты;
    private long спросилВ = -1;
    private boolean напомнил;
    private boolean спросилЭтот;
    /** До какого времени подобранное уже разобрано. */
    private long виделДо = Long.MIN_VALUE;
    /** Не еда, которую вернуть. */
    private class_1799 вернуть = class_1799.field_8037;
    private boolean вернутьВРуке;

    // сундук
    private final ChestVisit сундук = new ChestVisit();
    private boolean деревня;
    private boolean чужой;
    private boolean былУСундука;
    private boolean сказалВорую;
    /** Сундуки, до которых не дошёл, и до какого времени к ним не идти. */
    private final Map<Long, Long> недостать = new HashMap<>();

    // охота
    private class_1429 зверь;
    private long ударВ = Long.MIN_VALUE / 2;
    private class_2338 добыча;
    private final Set<UUID> неТрогать = new HashSet<>();

    // обход
    private final List<class_2338> точки = new ArrayList<>();
    private int точка;
    private int кТочкеС;
    private boolean обошёлЭтот;

    // «Найди еды»
    private boolean поручение;
    private long поручениеС = -1;
    /** Сколько какой еды было в мешке до поручения. */
    private final Map<class_1792, Integer> былоЕды = new HashMap<>();

    @Override
    public String name() {
        return "Поесть";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public String doing() {
        if (шаг == Шаг.СУНДУК && чужой) return "ворует еду у жителей";
        if (поручение && (шаг == Шаг.ОХОТА || шаг == Шаг.ОБХОД || шаг == Шаг.ПОДБИРАЕТ)) return шаг.label + " — для тебя";
        return шаг.label;
    }

    /* ------------------------------------------------------------- правила еды --- */

    /** Сытость Бори. */
    public static double сытость(BoryaEntity who) {
        return who.meters().value(Meters.СЫТОСТЬ);
    }

    /** Сколько ещё влезает при такой сытости. */
    private static double место(BoryaEntity who, double сыт) {
        Meter m = who.meters().get(Meters.СЫТОСТЬ);
        return (m == null ? 10.0 : m.max()) - сыт;
    }

    /**
     * Что он съел бы сейчас из мешка: самое сытное из того, что можно самому и что влезает;
     * пусто — ничего.
     */
    public static class_1799 выбрать(BoryaEntity who, double сыт) {
        class_1263 мешок = who.bag();
        double влезет = место(who, сыт);
        class_1799 лучше = class_1799.field_8037;
        if (мешок == null || влезет <= 0) return лучше;
        double больше = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (!можноСамому(s)) continue;
            double даёт = Food.restores(s);
            // The strict > keeps the earliest slot on ties, as Food.best does.
            if (даёт <= влезет && даёт > больше) {
                больше = даёт;
                лучше = s;
            }
        }
        return лучше;
    }

    /** Еду без вреда и не ценную можно взять и съесть самому. */
    public static boolean можноСамому(class_1799 s) {
        return можноИзРук(s) && ValuableNotices.метка(s) == null;
    }

    /** Из рук съест любую еду без вреда, и ценную тоже. */
    public static boolean можноИзРук(class_1799 s) {
        return Food.edible(s) && !вредная(s);
    }

    /** Еда хотя бы с одним невыгодным эффектом: гнилая плоть, паучий глаз, ядовитая картошка. */
    private static boolean вредная(class_1799 s) {
        class_4174 еда = s.method_57824(class_9334.field_50075);
        if (еда == null) return false;
        for (class_4174.class_9423 эффект : еда.comp_2495()) {
            if (!эффект.comp_2496().method_5579().comp_349().method_5573()) return true;
        }
        return false;
    }

    /** Запас еды в мешке: сколько сытости дала бы вся еда, которую можно самому. */
    public static double запас(BoryaEntity who) {
        class_1263 мешок = who.bag();
        double всего = 0;
        if (мешок == null) return 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (можноСамому(s)) всего += Food.restores(s) * s.method_7947();
        }
        return всего;
    }

    /**
     * Игрок, у которого можно попросить еду: ближний живой, видно его и не дальше
     * {@link #РЯДОМ}; из укрытия от дождя — не дальше {@link #ПОД_КРЫШЕЙ_РЯДОМ}. Нет — null.
     */
    public static class_1657 рядом(BoryaEntity who, class_3218 мир) {
        double даль = who.погода().вУкрытии() ? ПОД_КРЫШЕЙ_РЯДОМ : РЯДОМ;
        class_1657 ты = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(), даль,
                кто -> !кто.method_7325() && кто.method_5805());
        return ты != null && who.method_6057(ты) ? ты : null;
    }

    /** Ты ешь: держишь у рта еду. */
    public static boolean тыЕшь(class_1657 ты) {
        return ты.method_6115() && Food.edible(ты.method_6030());
    }

    /** Попросил бы кусочек: голоден, своей еды нет и ответа на просьбу не ждёт. */
    public static boolean просилБыКусочек(BoryaEntity who, double сыт) {
        return сыт < ГОЛОДЕН && выбрать(who, сыт).method_7960()
                && !who.злится() && !who.голод().ждётОтвета();
    }

    /** Просит у тебя еду и ждёт ответа. */
    public boolean просит() {
        return шаг == Шаг.ПРОСИТ || шаг == Шаг.ВОЗВРАТ;
    }

    /** Ищет еду себе сам: сундук, охота, обход. */
    public boolean ищетСебе(BoryaEntity who) {
        return !поручение && who.найдиЕды() == null
                && (шаг == Шаг.СУНДУК || шаг == Шаг.ОХОТА || шаг == Шаг.ПОДБИРАЕТ
                        || шаг == Шаг.ОБХОД || шаг == Шаг.К_ТЕБЕ);
    }

    /* ------------------------------------------------------------------- дело --- */

    @Override
    public boolean claims(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        if (who.method_6113() || who.вОбмороке() || who.погиб() || !who.method_5805()) return false;
        // «Найди еды» ждёт, пока не отдаст.
        if (who.найдиЕды() != null) return true;
        // Дали кусочек на «дашь откусить?» — съесть его сразу.
        if (who.голод().кусочекДали() != null) return true;
        double сыт = сытость(who);
        if (сыт >= ГОЛОДЕН) return false;
        if (!выбрать(who, сыт).method_7960()) return true;
        if (мир.method_8510() < неРаньше) return false;
        // Злой или пора спать — ест только своё.
        return !who.злится() && !Sleep.пораСпать(who);
    }

    @Override
    public void begin(BoryaEntity who) {
        кончил = false;
        шаг = Шаг.ГОТОВО;
        поел = false;
        сказалСхожу = false;
        спросилЭтот = false;
        былУСундука = false;
        сказалВорую = false;
        обошёлЭтот = false;
        неТрогать.clear();
        точки.clear();
        зверь = null;
        добыча = null;
        ты = null;
        спасибо = null;
        посылка.сброс();
        if (!(who.method_37908() instanceof class_3218 мир)) {
            кончил = true;
            return;
        }
        начал = мир.method_8510();
        // Подобранное до начала не разбирается.
        виделДо = начал;
        поручение = who.найдиЕды() != null;
        if (поручение && who.найдиЕдыС() != поручениеС) {
            // Новое поручение: запомнить, сколько еды было, — отдаст только добытое.
            поручениеС = who.найдиЕдыС();
            былоЕды.clear();
            for (int i = 0; i < who.bag().method_5439(); i++) {
                class_1799 s = who.bag().method_5438(i);
                if (Food.edible(s)) былоЕды.merge(s.method_7909(), s.method_7947(), Integer::sum);
            }
            McFriend.LOGGER.info("Боря: «Найди еды» — иду охотиться для тебя");
        }
        решить(who, мир);
    }

    /** Выбирает следующий шаг. */
    private void решить(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        double сыт = сытость(who);
        HungerTracker голод = who.голод();
        шагС = who.field_6012;
        if (голод.кусочекДали() != null) {
            var кусочек = голод.взятьКусочек();
            class_1799 вМешке = такаяЖе(who, кусочек.что());
            if (!вМешке.method_7960() && можноИзРук(вМешке)) {
                есть(who, вМешке, кусочек.от());
                return;
            }
        }
        if (сыт < ГОЛОДЕН) {
            class_1799 своё = выбрать(who, сыт);
            if (!своё.method_7960()) {
                есть(who, своё, null);
                return;
            }
        }
        if (поручение) {
            поручение(who, мир);
            return;
        }
        if (сыт >= ГОЛОДЕН) {
            кончить(who, 0);
            return;
        }
        if (who.злится() || Sleep.пораСпать(who)) {
            кончить(who, ПЕРЕДЫШКА);
            return;
        }
        boolean дождь = дождь(мир, who);
        boolean кнопка = who.switched("ходить за мной");
        boolean безОбхода = who.method_5752().contains(HungerTracker.БЕЗ_ОБХОДА);
        class_1657 рядом = рядом(who, мир);
        boolean просить = рядом != null && !спросилЭтот && голод.можноПросить(who, сейчас);
        // Долго ждал тебя, выпал жребий или обход запрещён — просит сразу.
        if (просить && (голод.ждалТебя() || голод.сразуПросит() || безОбхода)) {
            просить(who, рядом);
            return;
        }
        if (!былУСундука && !дождь) {
            class_2338 дома = сундукДома(who, мир, сыт);
            if (дома != null) {
                кСундуку(who, дома, false, false);
                return;
            }
            ChestFinder.FoundChest ч = ChestFinder.найти(who, мир, кнопка, недостать, сейчас);
            if (ч != null) {
                кСундуку(who, ч.где(), true, !ч.твой());
                return;
            }
        }
        if (!дождь) {
            class_1429 з = зверь(who, мир, who.method_19538(), ЗВЕРЬ_ДАЛЬ);
            if (з != null) {
                охотиться(who, з);
                return;
            }
        }
        if (просить) {
            просить(who, рядом);
            return;
        }
        if (!дождь && !обошёлЭтот && !безОбхода && !голод.обошёлНедавно(сейчас)) {
            обойти(who, мир, рядом);
            if (шаг == Шаг.ОБХОД) return;
        }
        if (!дождь && рядом == null && !спросилЭтот && голод.можноПросить(who, сейчас)) {
            class_1657 далёкий = мир.method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
                    К_ТЕБЕ_ДАЛЬ, кто -> !кто.method_7325() && кто.method_5805());
            if (далёкий != null) {
                шаг = Шаг.К_ТЕБЕ;
                ты = далёкий;
                посылка.сброс();
                McFriend.LOGGER.info("Боря: голоден, еды нигде нет — иду к тебе просить, ты в {} бл",
                        String.format(Locale.ROOT, "%.0f", who.method_5739(далёкий)));
                return;
            }
        }
        голод.некуда(true);
        McFriend.LOGGER.info("Боря: голоден, сытость {}, еды не достать", String.format(Locale.ROOT, "%.1f", сыт));
        кончить(who, ПЕРЕДЫШКА);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил || !(who.method_37908() instanceof class_3218 мир)) return;
        // Накормили, пока искал, — искать дальше незачем.
        if (!поручение && сытость(who) >= ГОЛОДЕН && шаг != Шаг.ЕСТ && шаг != Шаг.ВОЗВРАТ) {
            кончить(who, 0);
            return;
        }
        // Еда появилась в мешке, пока искал (ты бросил, подобрал), — сперва поесть.
        if ((шаг == Шаг.ОХОТА || шаг == Шаг.ОБХОД || шаг == Шаг.К_ТЕБЕ) && who.field_6012 % 20 == 0) {
            double сыт = сытость(who);
            if (сыт < ГОЛОДЕН && !выбрать(who, сыт).method_7960()) {
                if (зверь != null) Gaze.отпустить(who, зверь);
                зверь = null;
                решить(who, мир);
                return;
            }
        }
        switch (шаг) {
            case ЕСТ -> жевать(who, мир);
            case ПРОСИТ -> ждатьОтвета(who, мир);
            case ВОЗВРАТ -> вернуть(who, мир);
            case СУНДУК -> уСундука(who, мир);
            case ОХОТА -> гнать(who, мир);
            case ПОДБИРАЕТ -> подбирать(who, мир);
            case ОБХОД -> обходить(who, мир);
            case К_ТЕБЕ -> идтиКТебе(who, мир);
            case ОТДАЁТ -> нести(who, мир);
            case ГОТОВО -> кончил = true;
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил;
    }

    @Override
    public void end(BoryaEntity who) {
        if (посылка.идёт(who)) who.stop();
        сундук.стоп(who);
        if (who.method_37908() instanceof class_3218 мир) сундук.закрыть(мир);
        снятьКостюм(who);
        отдатьНеЕду(who);
        who.неХочу(ХОЧУ);
        // Прервали, пока ждал ответа, — ответ больше не нужен.
        if (просит() && who.голод().ждётОтвета()) who.голод().неЖдать();
        if (ты != null) Gaze.отпустить(who, ты);
        if (зверь != null) Gaze.отпустить(who, зверь);
        ушёлСКнопки(who);
        шаг = Шаг.ГОТОВО;
        ты = null;
        зверь = null;
        добыча = null;
        спасибо = null;
        спросилВ = -1;
    }

    /** Кончить дело; {@code передышка} — сколько тиков потом не искать и не просить. */
    private void кончить(BoryaEntity who, long передышка) {
        if (передышка > 0) неРаньше = who.method_37908().method_8510() + передышка;
        // Просьба кончилась вместе с делом — ответа больше не ждёт.
        if (просит() && who.голод().ждётОтвета()) who.голод().неЖдать();
        шаг = Шаг.ГОТОВО;
        кончил = true;
    }

    /** Ушёл с кнопки «Иди за мной»: поел — скажет, когда увидит тебя. */
    private void ушёлСКнопки(BoryaEntity who) {
        HungerTracker голод = who.голод();
        if (!голод.ушёлСКнопки()) return;
        if (поел) голод.поелСКнопки(true);
        голод.ушёлСКнопки(false);
    }

    /** С кнопкой «Иди за мной» уходит от тебя — говорит «схожу поесть». */
    private void схожу(BoryaEntity who) {
        if (сказалСхожу || поручение || !who.switched("ходить за мной")) return;
        сказалСхожу = true;
        who.голод().ушёлСКнопки(true);
        Remark.сказать(who, Lines.ЕДА_СХОЖУ, this);
    }

    private static boolean дождь(class_3218 мир, BoryaEntity who) {
        return Wood.дождь(мир, who) || мир.method_8419() && who.погода().вУкрытии();
    }

    /* -------------------------------------------------------------------- еда --- */

    /** Начать есть стопку из мешка; {@code от} — кого потом благодарить. */
    private void есть(BoryaEntity who, class_1799 что, class_1657 от) {
        шаг = Шаг.ЕСТ;
        шагС = who.field_6012;
        еда = что;
        спасибо = от;
        золото = от != null && ValuableNotices.метка(что) != null;
        if (посылка.идёт(who)) who.stop();
        // В руку — только если она пуста или её удалось убрать в мешок.
        class_1799 держал = who.method_6047();
        class_1799 неВлезло = держал.method_7960() ? class_1799.field_8037 : who.stow(держал);
        if (неВлезло.method_7960()) {
            костюм = что.method_46651(1);
            who.method_6122(class_1268.field_5808, костюм);
            who.method_5946(class_1304.field_6173, 0f);
            вРуке = true;
        } else {
            who.method_6122(class_1268.field_5808, неВлезло);
            вРуке = false;
        }
        пауза = Settings.get().eatPause();
        ждал = 0;
        жевал = 0;
        жевать = Math.max(1, Food.chewTicks(что) - 1);
    }

    private void жевать(BoryaEntity who, class_3218 мир) {
        if (ждал < пауза) {
            ждал++;
            if (ждал == пауза && вРуке) who.method_6019(class_1268.field_5808);
            return;
        }
        if (++жевал < жевать) return;
        if (вРуке && who.method_6115()) who.method_6021();
        // Стопку могли переложить, пока жевал, — тогда выбирает заново.
        if (вМешке(who, еда)) {
            String имя = еда.method_7964().getString();
            double даёт = Food.eat(who.bag(), еда);
            Meter сытость = who.meters().get(Meters.СЫТОСТЬ);
            if (сытость != null) сытость.add(даёт);
            who.усталость().поел(who);
            мир.method_43128(null, who.method_23317(), who.method_23318(), who.method_23321(),
                    class_3417.field_19149, class_3419.field_15254, 0.4F, 1.0F);
            поел = true;
            McFriend.LOGGER.info("Боря: съел {} — сытости прибыло {}, стало {}", имя,
                    String.format(Locale.ROOT, "%.1f", даёт),
                    String.format(Locale.ROOT, "%.1f", сытость(who)));
        }
        снятьКостюм(who);
        if (спасибо != null) {
            who.ответить(золото ? Lines.ЕДА_ЗОЛОТО_ВМЕСТО : Lines.ЕДА_СПАСИБО, спасибо);
            спасибо = null;
        }
        решить(who, мир);
    }

    /** Лежит ли эта самая стопка в мешке. */
    private static boolean вМешке(BoryaEntity who, class_1799 s) {
        if (s.method_7960()) return false;
        for (int i = 0; i < who.bag().method_5439(); i++) {
            if (who.bag().method_5438(i) == s) return true;
        }
        return false;
    }

    /** Такая же вещь в мешке — сама стопка; нет — пусто. */
    private static class_1799 такаяЖе(BoryaEntity who, class_1799 как) {
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (!s.method_7960() && class_1799.method_31577(s, как)) return s;
        }
        return class_1799.field_8037;
    }

    /** Убрать из руки копию еды. */
    private void снятьКостюм(BoryaEntity who) {
        еда = class_1799.field_8037;
        if (!вРуке) return;
        вРуке = false;
        if (who.method_6115()) who.method_6021();
        if (who.method_6047() == костюм) {
            who.method_6122(class_1268.field_5808, class_1799.field_8037);
            who.method_5946(class_1304.field_6173, 2f);
        } else {
            // Копия попала в мешок — убрать именно её.
            class_1263 мешок = who.bag();
            for (int i = 0; i < мешок.method_5439(); i++) {
                if (мешок.method_5438(i) == костюм) {
                    мешок.method_5447(i, class_1799.field_8037);
                    break;
                }
            }
        }
        костюм = class_1799.field_8037;
    }

    /* ---------------------------------------------------------------- просьба --- */

    private void просить(BoryaEntity who, class_1657 кого) {
        шаг = Шаг.ПРОСИТ;
        шагС = who.field_6012;
        ты = кого;
        спросилВ = -1;
        напомнил = false;
        спросилЭтот = true;
        посылка.сброс();
    }

    private void ждатьОтвета(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        HungerTracker голод = who.голод();
        if (ты == null || !ты.method_5805() || ты.method_7325() || ты.method_37908() != мир
                || who.method_5739(ты) > УШЁЛ) {
            if (спросилВ >= 0) голод.неЖдать();
            McFriend.LOGGER.info("Боря: просил еду, а ты ушёл");
            кончить(who, ПЕРЕДЫШКА);
            return;
        }
        Gaze.глазами(who, ты);
        // Ждёт ответа рядом с тобой и идёт за тобой.
        if (who.method_5739(ты) > ПОДОЙТИ) {
            посылка.кТебе(who, ты.method_24515(), ты.method_19538(), 2.0);
        } else if (посылка.идёт(who)) {
            who.stop();
        }
        if (спросилВ < 0) {
            boolean ждалТебя = голод.ждалТебя();
            if (who.ответить(Lines.ЕДА_ПРОСИТ, ты, ждалТебя ? Set.of("ждал") : Set.of())) {
                спросилВ = сейчас;
                голод.ждать(ты.method_5667());
                if (ждалТебя) голод.дождался(who);
                McFriend.LOGGER.info("Боря: голоден — прошу у тебя еду{}", ждалТебя ? ", наконец-то ты пришёл" : "");
            } else if (who.field_6012 - шагС > НАПОМНИТЬ) {
                // Сказать так и не вышло — просьбы нет.
                кончить(who, ПЕРЕДЫШКА);
            }
            return;
        }
        if (дали(who)) return;
        if (голод.ответилНет()) {
            отказ(who, сейчас, "ты сказал «нет»");
            return;
        }
        long ждёт = сейчас - спросилВ;
        if (!напомнил && ждёт >= НАПОМНИТЬ) {
            // С кнопкой «Иди за мной» не напоминает.
            if (who.switched("ходить за мной")) {
                отказ(who, сейчас, "ты молчишь");
                return;
            }
            if (who.ответить(Lines.ЕДА_НАПОМНИЛ, ты)) {
                напомнил = true;
                спросилВ = сейчас;
            }
        } else if (напомнил && ждёт >= ЖДАТЬ_ПОСЛЕ) {
            отказ(who, сейчас, "ты так и не ответил");
        }
    }

    /** «Ну ладно»: просить снова не раньше, чем через {@link HungerTracker#ПРОСИТ_НЕ_ЧАЩЕ}. */
    private void отказ(BoryaEntity who, long сейчас, String почему) {
        HungerTracker голод = who.голод();
        who.ответить(Lines.ЕДА_НУ_ЛАДНО, ты);
        голод.неЖдать();
        голод.попросил(сейчас);
        голод.некуда(true);
        McFriend.LOGGER.info("Боря: просил еду — {}, ну ладно", почему);
        кончить(who, ПЕРЕДЫШКА);
    }

    /** Ты что-то бросил, пока он просит: еду съест, не еду вернёт. */
    private boolean дали(BoryaEntity who) {
        class_1799 съесть = class_1799.field_8037, неЕда = class_1799.field_8037;
        long видел = виделДо;
        // Everything picked up since the last look is seen once; food from you wins over the rest.
        for (var п : who.подобрано()) {
            if (п.когда() <= виделДо) continue;
            видел = Math.max(видел, п.когда());
            if (п.от() != ты) continue;
            class_1799 вМешке = такаяЖе(who, п.что());
            if (вМешке.method_7960()) continue;
            if (можноИзРук(п.что())) {
                if (съесть.method_7960()) съесть = вМешке;
            } else if (неЕда.method_7960()) {
                неЕда = п.что();
            }
        }
        виделДо = видел;
        HungerTracker голод = who.голод();
        if (!съесть.method_7960()) {
            голод.неЖдать();
            голод.непросил();
            McFriend.LOGGER.info("Боря: ты дал {} на просьбу — ем", съесть.method_7964().getString());
            есть(who, съесть, ты);
            return true;
        }
        if (неЕда.method_7960()) return false;
        // Не еда: взять в руку, сказать и вернуть.
        вернуть = Toss.take(who.bag(), неЕда, неЕда.method_7947());
        if (вернуть.method_7960()) return false;
        шаг = Шаг.ВОЗВРАТ;
        шагС = who.field_6012;
        вернутьВРуке = false;
        if (who.method_6079().method_7960()) {
            who.method_5673(class_1304.field_6171, вернуть.method_46651(1));
            who.method_5946(class_1304.field_6171, 0f);
            вернутьВРуке = true;
        }
        who.ответить(Lines.ЕДА_НЕ_ЕДА, ты);
        McFriend.LOGGER.info("Боря: ты дал {} — это не еда, верну", Toss.name(вернуть));
        return true;
    }

    private void вернуть(BoryaEntity who, class_3218 мир) {
        if (ты != null) Gaze.глазами(who, ты);
        if (who.field_6012 - шагС < ДЕРЖИТ_НЕ_ЕДУ) return;
        отдатьНеЕду(who);
        // Вернул — просит ещё раз.
        шаг = Шаг.ПРОСИТ;
        шагС = who.field_6012;
        спросилВ = -1;
        напомнил = false;
    }

    /** Кидает тебе не еду; тебя нет — кладёт обратно в мешок или под ноги. */
    private void отдатьНеЕду(BoryaEntity who) {
        if (вернуть.method_7960()) return;
        if (вернутьВРуке && !who.method_6079().method_7960()
                && class_1799.method_31577(who.method_6079(), вернуть)) {
            who.method_5673(class_1304.field_6171, class_1799.field_8037);
        }
        вернутьВРуке = false;
        if (ты != null && ты.method_5805()) {
            Toss.toss(who, вернуть, ты.method_19538().method_1031(0, 0.5, 0));
        } else {
            class_1799 осталось = who.stow(вернуть);
            if (!осталось.method_7960()) who.method_5775(осталось);
        }
        вернуть = class_1799.field_8037;
    }

    private void идтиКТебе(BoryaEntity who, class_3218 мир) {
        if (ты == null || !ты.method_5805() || ты.method_37908() != мир) {
            кончить(who, ПЕРЕДЫШКА);
            return;
        }
        if (who.method_5739(ты) <= РЯДОМ / 2 && who.method_6057(ты)) {
            if (посылка.идёт(who)) who.stop();
            просить(who, ты);
            return;
        }
        if (who.field_6012 - шагС > ИДТИ_ДОЛЬШЕ) {
            // Долго шёл — переносится поближе, иначе бросает.
            if (!Teleport.поближе(who, ты)) кончить(who, ПЕРЕДЫШКА);
            else шагС = who.field_6012;
            return;
        }
        посылка.кТебе(who, ты.method_24515(), ты.method_19538(), 4.0);
    }

    /* ----------------------------------------------------------------- сундук --- */

    /** Ближний сундук дома с едой, которую можно самому; дом далеко или нет такого — null. */
    private class_2338 сундукДома(BoryaEntity who, class_3218 мир, double сыт) {
        var дом = who.дом().дом();
        if (дом == null) return null;
        double даль = Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321());
        if (даль > (сыт < ОЧЕНЬ_ГОЛОДЕН ? ДОМ_ГОЛОДНЫМ : ДОМ_РЯДОМ)) return null;
        long сейчас = мир.method_8510();
        недостать.values().removeIf(до -> до < сейчас);
        class_2338 ближе = null;
        double d = Double.MAX_VALUE;
        for (class_2338 p : Grove.сундуки(мир, дом)) {
            if (недостать.containsKey(p.method_10063())) continue;
            if (!Box.has(Box.at(мир, p), HungerTask::можноСамому)) continue;
            double дп = who.method_5707(class_243.method_24953(p));
            if (дп < d) {
                d = дп;
                ближе = p;
            }
        }
        return ближе;
    }

    private void кСундуку(BoryaEntity who, class_2338 где, boolean вДеревне, boolean жителя) {
        шаг = Шаг.СУНДУК;
        шагС = who.field_6012;
        деревня = вДеревне;
        чужой = жителя;
        былУСундука = true;
        сундук.начать(who, где);
        схожу(who);
        McFriend.LOGGER.info("Боря: голоден — иду к сундуку {} за едой{}", где.method_23854(),
                вДеревне ? (жителя ? " (в доме жителя)" : " (твой, в деревне)") : " (дома)");
    }

    private void уСундука(BoryaEntity who, class_3218 мир) {
        class_2338 где = сундук.сундук();
        if (деревня) {
            // В деревне злой — бросает и к тебе.
            if (ChestFinder.злыеРядом(мир, who.method_19538())) {
                McFriend.LOGGER.info("Боря: у деревни злой — за едой не иду, к тебе");
                сундук.стоп(who);
                сундук.закрыть(мир);
                ChestFinder.кТебе(who);
                решить(who, мир);
                return;
            }
            int идёт = who.field_6012 - шагС;
            if (идёт > ChestFinder.ВЕСЬ_С_КНОПКОЙ && who.switched("ходить за мной")
                    || идёт > ChestFinder.ДОЙТИ && who.method_5707(class_243.method_24953(где)) > 9.0) {
                недошёл(who, мир, где);
                return;
            }
        }
        ChestVisit.ChestStatus итог = сундук.тик(мир, who, ящик -> {
            if (чужой && !сказалВорую) {
                сказалВорую = true;
                Remark.сказать(who, Lines.ЕДА_ВОРУЕТ, this);
            }
            int взял = взятьЕду(who, ящик);
            McFriend.LOGGER.info("Боря: взял из сундука {} еды", взял);
        });
        switch (итог) {
            case ИДЁТ -> { }
            case ГОТОВО -> решить(who, мир);
            case НЕ_ДОШЁЛ -> недошёл(who, мир, где);
        }
    }

    private void недошёл(BoryaEntity who, class_3218 мир, class_2338 где) {
        сундук.стоп(who);
        сундук.закрыть(мир);
        if (где != null) недостать.put(где.method_10063(), мир.method_8510() + ChestFinder.НЕ_ИДТИ);
        McFriend.LOGGER.info("Боря: до сундука {} не дойти — к нему пока не хожу",
                где == null ? "?" : где.method_23854());
        решить(who, мир);
    }

    /** Берёт из ящика еду, какую можно самому, — на то, что влезает, и немного с собой. */
    private static int взятьЕду(BoryaEntity who, class_1263 ящик) {
        double надо = место(who, сытость(who)) + С_СОБОЙ;
        int взял = 0;
        for (int i = 0; i < ящик.method_5439() && надо > 0; i++) {
            class_1799 s = ящик.method_5438(i);
            if (!можноСамому(s)) continue;
            double даёт = Math.max(0.5, Food.restores(s));
            int n = Math.min(s.method_7947(), (int) Math.ceil(надо / даёт));
            // Only this very stack is moved.
            int m = Box.move(ящик, who.bag(), x -> x == s, n);
            взял += m;
            надо -= m * даёт;
        }
        return взял;
    }

    /* ------------------------------------------------------------------ охота --- */

    /** Ближний зверь с мясом не в загоне; нет — null. */
    private class_1429 зверь(BoryaEntity who, class_3218 мир, class_243 вокруг, double даль) {
        class_1429 ближе = null;
        double d = даль * даль;
        for (class_1429 з : мир.method_18467(class_1429.class, new class_238(вокруг, вокруг).method_1014(даль))) {
            if (!з.method_5805() || з.method_31481() || з.method_6109()
                    || неТрогать.contains(з.method_5667())) continue;
            if (!С_МЯСОМ.contains(class_1299.method_5890(з.method_5864()).method_12832())) continue;
            double дз = з.method_5707(вокруг);
            if (дз > d || вЗагоне(мир, з.method_24515())) continue;
            d = дз;
            ближе = з;
        }
        return ближе;
    }

    /** В загоне: забор с трёх сторон из четырёх не дальше восьми блоков. */
    private static boolean вЗагоне(class_3218 мир, class_2338 где) {
        int сторон = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            for (int i = 1; i <= 8; i++) {
                class_2338 p = где.method_10079(d, i);
                class_2248 b = мир.method_8320(p).method_26204();
                if (b instanceof class_2354 || b instanceof class_2349) {
                    сторон++;
                    break;
                }
                if (!мир.method_8320(p).method_26215()) break;
            }
        }
        return сторон >= 3;
    }

    private void охотиться(BoryaEntity who, class_1429 з) {
        шаг = Шаг.ОХОТА;
        шагС = who.field_6012;
        зверь = з;
        посылка.сброс();
        схожу(who);
        McFriend.LOGGER.info("Боря: {} — иду добывать, {} бл", поручение ? "ищу тебе еду" : "голоден",
                String.format(Locale.ROOT, "%.0f", who.method_5739(з)));
    }

    private void гнать(BoryaEntity who, class_3218 мир) {
        if (зверь == null || зверь.method_31481() || !зверь.method_5805()) {
            if (зверь != null && !зверь.method_5805()) {
                // Добыл — подобрать, что упало.
                добыча = зверь.method_24515();
                Gaze.отпустить(who, зверь);
                зверь = null;
                шаг = Шаг.ПОДБИРАЕТ;
                шагС = who.field_6012;
                class_243 тут = class_243.method_24953(добыча);
                who.хочу(ХОЧУ, лежит -> лежит.method_19538().method_1022(тут) <= ДОБЫЧА_ДАЛЬ,
                        мир.method_8510() + ПОДБИРАТЬ * 2L);
                посылка.сброс();
                return;
            }
            зверь = null;
            решить(who, мир);
            return;
        }
        // В дождь охоту бросает.
        if (!поручение && дождь(мир, who) || who.field_6012 - шагС > ГНАТЬ_ДОЛЬШЕ) {
            неТрогать.add(зверь.method_5667());
            Gaze.отпустить(who, зверь);
            зверь = null;
            if (посылка.идёт(who)) who.stop();
            решить(who, мир);
            return;
        }
        Gaze.глазами(who, зверь);
        long сейчас = мир.method_8510();
        if (who.method_5739(зверь) <= ДОСТАТЬ) {
            if (посылка.идёт(who)) who.stop();
            if (сейчас - ударВ >= УДАР_КАЖДЫЕ) {
                ударВ = сейчас;
                who.method_6104(class_1268.field_5808);
                зверь.method_5643(who.method_48923().method_48812(who), КУЛАК);
            }
        } else {
            посылка.к(who, зверь.method_24515(), зверь.method_19538(), 1.5);
        }
    }

    private void подбирать(BoryaEntity who, class_3218 мир) {
        class_243 тут = class_243.method_24953(добыча);
        boolean лежит = !мир.method_8390(class_1542.class, new class_238(тут, тут).method_1014(ДОБЫЧА_ДАЛЬ),
                e -> e.method_5805()).isEmpty();
        if (!лежит || who.field_6012 - шагС > ПОДБИРАТЬ) {
            who.неХочу(ХОЧУ);
            if (посылка.идёт(who)) who.stop();
            добыча = null;
            решить(who, мир);
            return;
        }
        посылка.к(who, добыча, тут, 1.0);
    }

    /* ------------------------------------------------------------------ обход --- */

    /** Наметить обход округи: вокруг тебя, если ты рядом, иначе вокруг себя. */
    private void обойти(BoryaEntity who, class_3218 мир, class_1657 рядом) {
        обошёлЭтот = true;
        точки.clear();
        точка = 0;
        class_243 вокруг = рядом != null ? рядом.method_19538() : who.method_19538();
        for (int i = 0; i < ОБХОД_ТОЧЕК; i++) {
            class_2338 p = Spots.wander(мир, Spots.of(мир), who, вокруг, ОБХОД_ОТ, ОБХОД_ДО, ОБХОД_ДАЛЬ, 16, 8);
            if (p != null) точки.add(p);
        }
        if (точки.isEmpty()) {
            who.голод().обошёл(мир.method_8510());
            return;
        }
        шаг = Шаг.ОБХОД;
        шагС = who.field_6012;
        кТочкеС = who.field_6012;
        посылка.сброс();
        схожу(who);
        McFriend.LOGGER.info("Боря: зверей не видно — обхожу округу, {} точки", точки.size());
    }

    private void обходить(BoryaEntity who, class_3218 мир) {
        if (!поручение && дождь(мир, who)) {
            if (посылка.идёт(who)) who.stop();
            решить(who, мир);
            return;
        }
        // Раз в полсекунды смотрит, нет ли зверя.
        if (who.field_6012 % 10 == 0) {
            class_1429 з = зверь(who, мир, who.method_19538(), ЗВЕРЬ_ДАЛЬ);
            if (з != null) {
                охотиться(who, з);
                return;
            }
        }
        if (точка >= точки.size()) {
            who.голод().обошёл(мир.method_8510());
            if (посылка.идёт(who)) who.stop();
            решить(who, мир);
            return;
        }
        class_2338 куда = точки.get(точка);
        class_243 цель = class_243.method_24953(куда);
        if (who.method_19538().method_1022(цель) <= 2.0 || who.field_6012 - кТочкеС > К_ТОЧКЕ) {
            точка++;
            кТочкеС = who.field_6012;
            посылка.сброс();
            return;
        }
        посылка.к(who, куда, цель, 1.0);
    }

    /* ------------------------------------------------------------ «Найди еды» --- */

    /** Сколько еды добыто с начала поручения. */
    private int добыто(BoryaEntity who) {
        Map<class_1792, Integer> есть = new HashMap<>();
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (Food.edible(s)) есть.merge(s.method_7909(), s.method_7947(), Integer::sum);
        }
        int всего = 0;
        for (var e : есть.entrySet()) всего += Math.max(0, e.getValue() - былоЕды.getOrDefault(e.getKey(), 0));
        return всего;
    }

    private void поручение(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        boolean хватит = добыто(who) >= ДОБЫТЬ_ДЛЯ_ТЕБЯ
                || who.найдиЕдыПозвал()
                || сейчас - поручениеС > ПОРУЧЕНИЕ_ДОЛЬШЕ
                || Wood.дождь(мир, who);
        if (!хватит) {
            class_1429 з = зверь(who, мир, who.method_19538(), ЗВЕРЬ_ДАЛЬ);
            if (з != null) {
                охотиться(who, з);
                return;
            }
            if (!обошёлЭтот) {
                обойти(who, мир, null);
                if (шаг == Шаг.ОБХОД) return;
            }
        }
        шаг = Шаг.ОТДАЁТ;
        шагС = who.field_6012;
        посылка.сброс();
        ты = мир.method_14190(who.найдиЕды()) instanceof class_1657 кто ? кто : null;
        McFriend.LOGGER.info("Боря: «Найди еды» — добыл {}, несу тебе", добыто(who));
    }

    private void нести(BoryaEntity who, class_3218 мир) {
        if (ты == null || !ты.method_5805() || ты.method_37908() != мир) {
            // Тебя нет в этом мире — добытое остаётся у него.
            McFriend.LOGGER.info("Боря: «Найди еды» — тебя нет, оставлю себе");
            закрытьПоручение(who);
            кончить(who, 0);
            return;
        }
        Gaze.глазами(who, ты);
        double до = who.method_5739(ты);
        // Далеко или долго идёт — переносится поближе, пробует не чаще раза в 5 с.
        if (до > ПЕРЕНЕСТИСЬ && who.field_6012 % 100 == 0 || who.field_6012 - шагС > ИДТИ_ДОЛЬШЕ) {
            Teleport.поближе(who, ты);
            шагС = who.field_6012;
            до = who.method_5739(ты);
        }
        if (до > ОТДАТЬ_БЛИЖЕ) {
            посылка.кТебе(who, ты.method_24515(), ты.method_19538(), 2.0);
            return;
        }
        if (посылка.идёт(who)) who.stop();
        int всего = отдать(who);
        who.ответить(всего > 0 ? Lines.НАЙДИ_ДЕРЖИ : Lines.НАЙДИ_НЕ_НАШЁЛ, ты);
        McFriend.LOGGER.info("Боря: «Найди еды» — отдал тебе {} еды", всего);
        закрытьПоручение(who);
        кончить(who, 0);
    }

    /** Кидает тебе добытое сверх того, что было до поручения. */
    private int отдать(BoryaEntity who) {
        Map<class_1792, class_1799> какие = new HashMap<>();
        Map<class_1792, Integer> есть = new HashMap<>();
        for (int i = 0; i < who.bag().method_5439(); i++) {
            class_1799 s = who.bag().method_5438(i);
            if (!Food.edible(s)) continue;
            есть.merge(s.method_7909(), s.method_7947(), Integer::sum);
            какие.putIfAbsent(s.method_7909(), s);
        }
        int всего = 0;
        for (var e : есть.entrySet()) {
            int лишнее = e.getValue() - былоЕды.getOrDefault(e.getKey(), 0);
            if (лишнее <= 0) continue;
            class_1799 вынул = Toss.take(who.bag(), какие.get(e.getKey()), лишнее);
            if (вынул.method_7960()) continue;
            всего += вынул.method_7947();
            Toss.toss(who, вынул, ты.method_19538().method_1031(0, 0.5, 0));
        }
        return всего;
    }

    /** Поручение выполнено: кнопка «Иди за мной», отданная поручению, — обратно. */
    private void закрытьПоручение(BoryaEntity who) {
        boolean заМной = who.найдиЕдыЗаМной();
        who.найдиЕды(null, -1, false);
        поручение = false;
        поручениеС = -1;
        былоЕды.clear();
        if (заМной) who.flip("ходить за мной", true);
    }
}
