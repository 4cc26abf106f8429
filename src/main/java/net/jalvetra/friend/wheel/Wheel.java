/*
 * Builds the choice wheel a player opens for the nearest Борю, and carries out the choice the
 * player makes. открыть finds Борю, checks the bed the client reports, and sends the full list of
 * answers from ответы. Each answer is either enabled or greyed with a reason. выбрал rebuilds that
 * same list and acts only if the chosen id is still present and enabled, so state that changed
 * while the wheel was open is rechecked. A pending question from Бори, found through ждёшь, greys
 * every ordinary request and leaves only the answer buttons active.
 */
package net.jalvetra.friend.wheel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.task.Foe;
import net.jalvetra.friend.task.GiveOre;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.ShaftLayout;
import net.jalvetra.friend.task.Sleep;
import net.jalvetra.friend.task.Wood;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Request;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Колесо Бори — решает, что можно, а чего нельзя, и исполняет выбор.
 * Все проверки живут здесь: кнопка в списке — обещание, что нажатие
 * что-то сделает.
 */
public final class Wheel {
    // Идентификаторы ответов — сервер находит ответ по ним же.
    public static final String ИДИ = "иди";
    public static final String НЕ_ХОДИ = "не_ходи";
    public static final String ДОМОЙ = "домой";
    public static final String КРОВАТЬ = "кровать";
    public static final String РАЗБУДИТЬ = "разбудить";
    public static final String ДЕРЕВО = "дерево";
    public static final String ЕДЫ = "еды";
    public static final String ПРОВОЖУ = "провожу";
    public static final String НЕ_ПРОВОЖУ = "не_провожу";
    public static final String ШАХТА_ПОШЛИ = "шахта_пошли";
    public static final String ШАХТА_НЕТ = "шахта_нет";
    public static final String ОТДАЙ_РУДУ = "отдай_руду";
    public static final String В_ШАХТУ = "в_шахту";
    /**
     * The group label passed as the last WheelChoice argument of the request buttons; the numbered
     * wood buttons pass it joined with "/Добудь дерева".
     */
    public static final String ПОПРОСИТЬ = "Попросить…";

    /** Насколько надо быть рядом, чтобы разбудить. */
    public static final double РАЗБУДИТЬ_РЯДОМ = 4.0;
    /** Дальше этого Борю колесо не находит. */
    public static final double БОРЯ_ДАЛЬШЕ = 128.0;
    /** Дальше этого кровать не выбрать. */
    public static final double РУКА = 6.0;
    /**
     * The ids above are matched by the switch in выбрал; strings like this one are reasons shown
     * on a greyed button instead.
     */
    static final String ПОКАЖИ_МЕСТО = "Сначала покажи место";
    public static final String ВЕРСТАК_ПОКАЖУ = "верстак_покажу";
    public static final String ВЕРСТАК_ГДЕ_ХОЧЕШЬ = "верстак_где_хочешь";
    public static final String ПОКА_ТАК = "снаряжение_пока";
    public static final String ЕДА_НЕТ = "еда_нет";
    public static final String ЭТО_ТЕБЕ = "это_тебе";
    public static final String ХВАТИТ = "дрова_хватит";
    public static final String РУКАМИ = "дрова_руками";
    public static final String МОЖНО = "дрова_можно";
    public static final String НЕЛЬЗЯ = "дрова_нельзя";
    public static final String ОТДАЙ = "дрова_отдай";
    public static final String ПУСТЬ = "дрова_пусть";
    public static final String НЕ_НАДО = "дрова_не_надо";
    static final String В_ШАХТУ_УЖЕ = "Боря и так уже это делает";
    static final String В_ШАХТУ_ПОСЛЕ_ДОЖДЯ = "Пойдёт после дождя";
    static final String В_ШАХТУ_РАНЕН = "Боря ранен";
    static final String ЕДЫ_УЖЕ = "Боря и так уже это делает";
    private static final String ПРОВОДЫ_ОТВЕТЬ = "Сначала ответь Боре";
    static final String ШАХТА_ЗАПЕРТА = "Сначала выйдите из шахты";
    static final String ДАЛЕКО_ОТ_ДОМА = "Сначала вернитесь к дому";
    /**
     * Early refusals from рано apply only while мир.method_8510() is below this value.
     */
    static final long ПРОСЬБЫ_ПОСЛЕ = 3600L;

    /**
     * Only static members, so there are no instances.
     */
    private Wheel() {}

    /** Ближний живой Боря. null — Бори рядом нет. */
    public static BoryaEntity ближний(class_3222 игрок) {
        // Keeps living Бори within БОРЯ_ДАЛЬШЕ by comparing squared distance with 128 * 128 =
        // 16384, then takes the one with the least squared distance; an empty search gives null.
        return игрок.method_51469().method_18198(ModEntities.BORYA,
                        б -> б.method_5805()
                                && б.method_5858(игрок) <= БОРЯ_ДАЛЬШЕ * БОРЯ_ДАЛЬШЕ)
                .stream().min(Comparator.comparingDouble(игрок::method_5858))
                .orElse(null);
    }

    /**
     * Кровать, на которую смотрит игрок. Проверяется на сервере:
     * клиент мог соврать.
     */
    public static class_2338 кровать(class_3222 игрок, long смотрю) {
        // Long.MIN_VALUE is the "no bed" marker, the same value открыть sends back when there is
        // no bed.
        if (смотрю == Long.MIN_VALUE) return null;
        class_2338 где = class_2338.method_10092(смотрю);
        class_3218 мир = игрок.method_51469();
        // Positions that fail method_8477 or lie more than РУКА (6.0) from the player are
        // rejected, so a forged far position from the client gives null.
        if (!мир.method_8477(где)
                || игрок.method_33571().method_1022(где.method_46558()) > РУКА) return null;
        class_2680 s = мир.method_8320(где);
        // Any other block under that position means no bed.
        if (!(s.method_26204() instanceof class_2244)) return null;
        // Любую половину кровати — на главную.
        return s.method_11654(class_2244.field_9967) == class_2742.field_12560 ? где
                : где.method_10093(s.method_11654(class_2244.field_11177));
    }

    /**
     * Список ответов колеса. Что можно, а что нельзя, решает сервер.
     */
    public static List<WheelShow.WheelChoice> ответы(class_3222 игрок, BoryaEntity боря,
            class_2338 кровать) {
        // ждёшь is computed once and reused as the last fallback reason of almost every button, so
        // one pending question greys them all with the same text.
        List<WheelShow.WheelChoice> ответы = new ArrayList<>();
        String ждёшь = ждёшь(боря);

        // In follow mode only one of two buttons appears: "Иди домой" when far from the player,
        // "Можешь не ходить за мной" when near.
        if (боря.switched("ходить за мной")) {
            boolean заперта = боря.шахта().заперта();
            boolean далеко = боря.заМнойДалеко();
            if (далеко) {
                boolean спит = боря.method_6113();
                boolean обморок = боря.вОбмороке();
                boolean замурован = боря.замуровал() != null;
                // Reasons are checked in a fixed order and the first true one is shown; for
                // example, a walled-in Боря who is also asleep shows "Боря замурован". ждёшь comes
                // last and is empty when nothing blocks the button.
                ответы.add(new WheelShow.WheelChoice(ДОМОЙ, "Иди домой",
                        !заперта && !спит && !обморок && !замурован && ждёшь.isEmpty(),
                        заперта ? ШАХТА_ЗАПЕРТА
                                : замурован ? "Боря замурован"
                                : обморок ? "Боря в обмороке"
                                : спит ? "Боря спит"
                                : ждёшь));
            } else {
                // A locked mine shaft blocks this button before a pending question does.
                ответы.add(new WheelShow.WheelChoice(НЕ_ХОДИ, "Можешь не ходить за мной",
                        !заперта && ждёшь.isEmpty(),
                        заперта ? ШАХТА_ЗАПЕРТА : ждёшь));
            }
        } else if (!FirstVisitData.первыеДни(боря.method_37908())) {
            // В первые дни пункта «Иди за мной» нет вообще.
            boolean спит = боря.method_6113();
            boolean обморок = боря.вОбмороке();
            // This counts as a refusal only when all three hold: resting, an earlier refusal
            // recorded in усталость, and a place to lie down.
            boolean отказал = Tiredness.отдыхает(боря)
                    && боря.усталость().отказалЗаМной()
                    && Sleep.естьГдеЛечь(боря);
            // Злой, который уже отказал, — кнопка серая.
            boolean злой = боря.злится() && боря.злойОтказал();
            boolean провожаешь = боря.проводить()
                    == BoryaEntity.EscortState.ПРОВОЖАЮТ;
            boolean просит = !ждёшь.isEmpty();
            boolean замурован = боря.замуровал() != null;
            // z is the enable flag. When only просит makes it false, the reason chain reaches the
            // ждёшь fallback, which is non-empty in that case, so the button never greys with an
            // empty reason.
            boolean z = !спит && !обморок && !отказал && !злой && !провожаешь
                    && !просит && !замурован;
            ответы.add(new WheelShow.WheelChoice(ИДИ, "Иди за мной", z,
                    замурован ? "Боря замурован"
                            : обморок ? "Боря в обмороке"
                                    : спит ? "Боря спит"
                                    : злой ? "Боря злится"
                                    : отказал ? "Боря без сил"
                                    : провожаешь ? "Боря и так рядом" : ждёшь));
        }

        // The ore button exists only while the mine is locked and Кирка.умеет is true; its
        // reason order puts fainting before sleep, and sleep before having no ore.
        if (Кирка.умеет() && боря.шахта().заперта()) {
            boolean есть = !боря.кирка().своя(боря).isEmpty();
            boolean спит = боря.method_6113();
            boolean обморок = боря.вОбмороке();
            ответы.add(new WheelShow.WheelChoice(ОТДАЙ_РУДУ, "Отдай мне руду",
                    есть && !спит && !обморок && ждёшь.isEmpty(),
                    обморок ? "Боря в обмороке"
                            : спит ? "Боря спит"
                            : !есть ? "У Бори нет руды"
                            : ждёшь));
        }

        // The wake button appears whenever Боря sleeps; farther than РАЗБУДИТЬ_РЯДОМ (4.0) it
        // greys with "Подойди к нему" before any pending question is considered.
        if (боря.method_6113()) {
            // Видно, пока спит; будить — только подойдя.
            String нельзя = игрок.method_5739(боря) > РАЗБУДИТЬ_РЯДОМ
                    ? "Подойди к нему" : ждёшь;
            ответы.add(new WheelShow.WheelChoice(РАЗБУДИТЬ, "Разбудить Борю",
                    нельзя.isEmpty(), нельзя));
        }

        // The bed button appears only when кровать passed the server check. It is enabled only if
        // a home exists, the bed is inside it, and it is not already his bed.
        if (кровать != null) {
            var дом = боря.дом().дом();
            String нельзя = "";
            if (дом == null) {
                нельзя = "Дома нет";
            } else if (!BoryaBed.вДоме(дом, кровать)) {
                // Кровать не в доме — покажем, но назначить нельзя.
                нельзя = "Кровать не в доме";
            } else if (кровать.equals(боря.кровать().где())) {
                нельзя = "Она и так его";
            } else {
                нельзя = ждёшь;
            }
            ответы.add(new WheelShow.WheelChoice(
                    КРОВАТЬ, "Это твоя кровать", нельзя.isEmpty(), нельзя));
        }

                // The label for both ПРОВОЖУ buttons below: "Провожу" when Боря has a home,
                // otherwise "Пошли".
                String пойти = боря.дом().дом() != null
                ? "Провожу" : "Пошли";
        // Answers to a pending question are always enabled with an empty reason. ждётОтвета
        // includes шахта().ждётОтвета(), so greying them with ждёшь would leave nothing that can
        // be pressed.
        if (боря.шахта().ждётОтвета()) {
            ответы.add(new WheelShow.WheelChoice(
                    ШАХТА_ПОШЛИ, "Пошли", true, ""));
            ответы.add(new WheelShow.WheelChoice(
                    ШАХТА_НЕТ, "Нет", true, ""));
        }

        // While Боря asks to be escorted, both answers are enabled. Otherwise ПРОВОЖУ is offered
        // only when Foe.вНоре holds, the world's method_23886 is true, and the player is within
        // РУКА.
        if (боря.проводить() == BoryaEntity.EscortState.ПРОСИТ) {
            ответы.add(new WheelShow.WheelChoice(
                    ПРОВОЖУ, пойти, true, ""));
            ответы.add(new WheelShow.WheelChoice(
                    НЕ_ПРОВОЖУ, "Нет", true, ""));
        } else if (Foe.вНоре(боря) && игрок.method_37908().method_23886()
                && игрок.method_5739(боря) <= РУКА) {
            ответы.add(new WheelShow.WheelChoice(
                    ПРОВОЖУ, пойти, ждёшь.isEmpty(), ждёшь));
        }
        // The label depends on whether the equipment wait is for armour; both labels send the same
        // id ПОКА_ТАК.
        if (боря.снаряжение().ждёт()) {
            ответы.add(new WheelShow.WheelChoice(
                    ПОКА_ТАК, боря.снаряжение().ждётБроню()
                            ? "Пока так" : "Пока кулаками", true, ""));
        }
        // Only a "no" answer is offered for the hunger question.
        if (боря.голод().ждётОтвета()) {
            ответы.add(new WheelShow.WheelChoice(
                    ЕДА_НЕТ, "Нет", true, ""));
        }
        // The two workbench answers are passed to запасДерева().ответил as "покажу" or "где
        // хочешь".
        if (боря.запасДерева().ждётТвоегоОтвета()) {
            ответы.add(new WheelShow.WheelChoice(
                    ВЕРСТАК_ПОКАЖУ, "Сейчас покажу", true, ""));
            ответы.add(new WheelShow.WheelChoice(
                    ВЕРСТАК_ГДЕ_ХОЧЕШЬ, "Ставь где хочешь", true, ""));
        }
           // "Это тебе" appears when броски().мусорРядом reports something near the player, and it
           // is greyed only by a pending question.
           if (боря.броски().мусорРядом (игрок, боря)) {
              ответы.add(new WheelShow.WheelChoice(
                      ЭТО_ТЕБЕ, "Это тебе", ждёшь.isEmpty(), ждёшь));
           }
           // Wood, food and mine buttons are always added last by дрова.
           дрова(боря, ответы, ждёшь);
        return ответы;
    }

    /** Пока Боря ждёт ответа — никаких просьб. */
    static String ждёшь(BoryaEntity боря) {
        // ждётОтвета takes priority over a pending show-the-place request; with neither, the empty
        // string means "nothing blocks".
        return ждётОтвета(боря) ? ПРОВОДЫ_ОТВЕТЬ
                : боря.запасДерева().показЖдёт() ? ПОКАЖИ_МЕСТО : "";
    }

    /**
     * true when any part of Бори is waiting for the player: the escort request, a wood question
     * with no answer yet, equipment, hunger, the mine question, or the wood-store question.
     */
    public static boolean ждётОтвета(BoryaEntity боря) {
        Request р = боря.дрова();
        return боря.проводить() == BoryaEntity.EscortState.ПРОСИТ
                || (р != null && !р.вопрос.isEmpty() && р.ответ.isEmpty())
                || боря.снаряжение().ждёт()
                || боря.голод().ждётОтвета()
                || боря.шахта().ждётОтвета() || боря.запасДерева()
                        .ждётТвоегоОтвета();
    }

    /**
     * «Добудь дерева» с вопросами Бори, а за ним «Найди еды» и «Сходи в шахту».
     */
    private static void дрова(BoryaEntity боря, List<WheelShow.WheelChoice> ответы, String ждёшь) {
        // This branch covers a wood job that is running for the player rather than for Боря
        // himself.
        Request р = боря.дрова();
        if (р != null && р.идёт() && !р.себе) {
            // Уже рубит по просьбе — остановить или ответить на его вопрос.
            ответы.add(new WheelShow.WheelChoice(ДЕРЕВО,
                    "Добудь дерева", !р.ужеГоворил && ждёшь.isEmpty(),
                    р.ужеГоворил ? "Отстань от Бори, он и так уже это делает" : ждёшь,
                    ПОПРОСИТЬ));
                        // A helping job gets "Не надо" and a plain job gets "Хватит"; both stay
                        // enabled so the job can always be stopped.
                        ответы.add(р.помощь
                    ? new WheelShow.WheelChoice(
                            НЕ_НАДО, "Не надо", true, "")
                    : new WheelShow.WheelChoice("дрова_хватит", "Хватит", true, ""));
            // Вопрос Бори про топор или про чужое дерево.
            if ("топор".equals(р.вопрос)) ответы.add(
                    new WheelShow.WheelChoice(РУКАМИ, "Руби руками", true, ""));
            if ("твоё".equals(р.вопрос)) {
                ответы.add(new WheelShow.WheelChoice(
                        МОЖНО, "Можно рубить", true, ""));
                ответы.add(new WheelShow.WheelChoice(
                        НЕЛЬЗЯ, "Не трогай", true, ""));
            }
            // This branch adds the mine button but returns before the food button, so "Найди еды"
            // is missing while a requested wood job runs.
            вШахту(боря, ответы, проводы(боря), ждёшь);
            return;
        }
        // Вопрос Бори про дрова в сундуке.
        if (р != null && "сундук".equals(р.вопрос)) {
            ответы.add(new WheelShow.WheelChoice(ОТДАЙ, "Отдай", true, ""));
            ответы.add(new WheelShow.WheelChoice(ПУСТЬ, "Пусть лежит", true, ""));
        }
        String отказ = боря.дроваОтказ();
        String проводы = проводы(боря);
        // The first true cause wins. Early-world refusals come before escorting, the mine state,
        // the walled-in state, fainting, sleep, anger after a refusal, and the refusal reasons
        // stored by дроваНачать ("дождь", "устал"). ждёшь is the last fallback.
        String нельзя = !рано(боря, 0).isEmpty() ? рано(боря, 0)
                : !проводы.isEmpty() ? проводы
                : боря.шахта().глубоко(боря) ? ГЛУБОКО_В_ШАХТЕ
                : боря.шахта().заперта() ? ШАХТА_ЗАПЕРТА
                : боря.замуровал() != null ? "Боря замурован"
                : боря.вОбмороке() ? "Боря в обмороке"
                : боря.method_6113() ? "Боря спит"
                : боря.злится() && боря.злойОтказал() ? "Боря злится"
                : "дождь".equals(отказ) ? "Идёт дождь"
                : "устал".equals(отказ) ? "Боря устал" : ждёшь;

        // С хорошим топором — сразу выбор, сколько рубить.
                int ступень = Axes.ступеньУ(боря);
        // With no blocker, tier 5 or more gives four buttons with ids "дерево:16" to "дерево:128",
        // and tier 4 gives three; below tier 4 a single "Добудь дерева" button is shown.
        if (нельзя.isEmpty() && ступень >= 4) {
            for (int сколько : ступень >= 5
                    ? new int[] { 16, 32, 64, 128 }
                    : new int[] { 16, 32, 64 }) {
                ответы.add(new WheelShow.WheelChoice(
                        ДЕРЕВО + ":" + сколько, String.valueOf(сколько), true, "",
                        ПОПРОСИТЬ + "/Добудь дерева"));
            }
            // The food and mine buttons follow the amount buttons in the same order as on the path
            // below.
            ответы.add(еды(боря, проводы, ждёшь));
            вШахту(боря, ответы, проводы, ждёшь);
            return;
        }
        // A single wood button, greyed with the first reason found above.
        ответы.add(new WheelShow.WheelChoice(
                ДЕРЕВО, "Добудь дерева", нельзя.isEmpty(), нельзя,
                ПОПРОСИТЬ));
        ответы.add(еды(боря, проводы, ждёшь));
        вШахту(боря, ответы, проводы, ждёшь);
    }

    /** «Сходи в шахту» — когда этот навык взят. */
    private static void вШахту(BoryaEntity боря, List<WheelShow.WheelChoice> ответы,
            String проводы, String ждёшь) {
        // Without the "сам" progress step the mine button is left out entirely instead of being
        // greyed.
        if (!MineProgress.взят("сам")) return;
        // Escort reasons win, then the blockers from вШахтуНельзя; only if nothing blocks is a
        // rain wait shown, and ждёшь is checked last.
        String нельзя = !проводы.isEmpty() ? проводы : вШахтуНельзя(боря);
        if (нельзя.isEmpty()) {
            нельзя = боря.свояШахта().ждётДождя() ? В_ШАХТУ_ПОСЛЕ_ДОЖДЯ : ждёшь;
        }
        ответы.add(new WheelShow.WheelChoice(В_ШАХТУ, "Сходи в шахту", нельзя.isEmpty(), нельзя,
                ПОПРОСИТЬ));
    }

    /** Что мешает сходить в шахту сейчас, или "". */
    public static String вШахтуНельзя(BoryaEntity боря) {
        // Unlike the wood and food buttons, any anger blocks here, even without an earlier
        // refusal. A trip already under way, a missing pickaxe and tiredness are checked before
        // health.
        String проводы = проводы(боря);
        return !проводы.isEmpty() ? проводы
                : боря.шахта().заперта() ? ШАХТА_ЗАПЕРТА
                : боря.замуровал() != null ? "Боря замурован"
                : боря.вОбмороке() ? "Боря в обмороке"
                : боря.method_6113() ? "Боря спит"
                : боря.злится() ? "Боря злится"
                : боря.свояШахта().вПоходе() ? В_ШАХТУ_УЖЕ
                : !боря.естьКирка() ? "У Бори нет кирки"
                : Tiredness.устал(боря) ? "Боря устал"
                // Ранен: здоровья половина или меньше.
                : боря.method_6032() <= боря.method_6063() / 2f
                ? В_ШАХТУ_РАНЕН : "";
    }

    /** «Сходи в шахту»: в дождь — пойдёт после дождя, иначе сразу. */
    private static boolean вШахтуНачать(class_3222 игрок, BoryaEntity боря) {
        // Always returns true; in rain the trip is only scheduled through послеДождя with the
        // player's UUID and the world time, and otherwise it starts at once.
        var мир = игрок.method_51469();
        if (Wood.дождь(мир, боря)) {
            боря.свояШахта().послеДождя(
                    игрок.method_5667(), мир.method_8510());
            боря.ответить(Lines.САМ_В_ШАХТУ_ПОСЛЕ_ДОЖДЯ, игрок);
            McFriend.LOGGER.info("Боря: колесо — «Сходи в шахту» в дождь: "
                    + "подожду и пойду сам, когда кончится");
            return true;
        }
        вШахтуПойти(боря, игрок.method_5667(), мир.method_8510());
        боря.ответить(Lines.САМ_В_ШАХТУ_ИДУ, игрок);
        return true;
    }

    /** Отправить Борю в свою шахту. */
    public static void вШахтуПойти(
            BoryaEntity боря, UUID чей, long сейчас) {
        // Ушёл в шахту — больше не ходит за игроком.
        boolean заМной = боря.switched("ходить за мной");
        // The follow flag is cleared but saved in заМной and passed to начать below.
        if (заМной) боря.flip("ходить за мной", false);

        // Своя шахта дальше 200 блоков — забыть её и выкопать новую.
        ShaftLayout ш = боря.свояШахта();
        if (ш.есть()) {
            // Only horizontal distance counts. For example, an entrance at x=300, z=0 and Боря at
            // x=0.5, z=0.5 gives hypot(300, 0) = 300, which is over 200, so the shaft is
            // forgotten.
            double до = Math.hypot(
                    ш.вход().method_10263() + 0.5 - боря.method_23317(),
                    ш.вход().method_10260() + 0.5 - боря.method_23321());
            if (до > 200) {
                McFriend.LOGGER.info(
                        "Боря: своя шахта осталась далеко ({} бл, вход {}): "
                                + "выкопаю новую",
                        (int) до, ш.вход().method_23854());
                ш.забыть();
            }
        }
        // The ore quota comes from the current MineProgress level and MineProgress.ПОСЛЕДНИЙ.
        int норма = ShaftLayout.норма(MineProgress.уровень(), MineProgress.ПОСЛЕДНИЙ);
        // начать runs after any забыть, so a forgotten shaft leads to a new one; the log then
        // reports whether a shaft exists.
        ш.начать(чей, сейчас, норма, заМной);
        McFriend.LOGGER.info("Боря: колесо — «Сходи в шахту»: норма {} блоков руды, "
                + "своя шахта {}", норма, ш.есть() ? "есть" : "ещё не выкопана");
    }

    /** Кнопка «Найди еды». */
    private static WheelShow.WheelChoice еды(BoryaEntity боря, String проводы, String ждёшь) {
        // Uses index 1 in рано, so it usually shows a different early phrase than the wood button,
        // which uses 0. The reason order matches the wood button, but with the food refusals and a
        // search already running (ЕДЫ_УЖЕ).
        String нельзя = !рано(боря, 1).isEmpty() ? рано(боря, 1)
                : !проводы.isEmpty() ? проводы
                : боря.шахта().глубоко(боря) ? ГЛУБОКО_В_ШАХТЕ
                : боря.шахта().заперта() ? ШАХТА_ЗАПЕРТА
                : боря.замуровал() != null ? "Боря замурован"
                : боря.вОбмороке() ? "Боря в обмороке"
                : боря.method_6113() ? "Боря спит"
                : боря.злится() && боря.злойОтказал() ? "Боря злится"
                : "дождь".equals(боря.едаОтказ()) ? "Идёт дождь"
                : "устал".equals(боря.едаОтказ()) ? "Боря устал"
                : боря.найдиЕды() != null
                ? ЕДЫ_УЖЕ : ждёшь;
                // Like the wood and mine buttons, it is grouped under ПОПРОСИТЬ.
                return new WheelShow.WheelChoice(
                        ЕДЫ, "Найди еды", нельзя.isEmpty(), нельзя, ПОПРОСИТЬ);
    }

    /** Почему из-за провожания сейчас не до просьб, или "". */
    private static String проводы(BoryaEntity боря) {
        // A pending escort request or mine question asks for an answer first; an escort in
        // progress asks to finish the escort. Otherwise it gives "".
        return боря.проводить() == BoryaEntity.EscortState.ПРОСИТ || боря.шахта()
                .ждётОтвета() ? ПРОВОДЫ_ОТВЕТЬ
                : боря.проводить() == BoryaEntity.EscortState.ПРОВОЖАЮТ
                        ? "Сначала проводи Борю" : "";
    }

    // Отказы в первые минуты мира; какой — выбирается по зерну мира.
    static final String[] ПРОСЬБЫ_РАНО = {
            "Сначала сам хоть что-нибудь сделай",
            "Только пришёл, а уже просишь?",
            "Пару минут поиграй сам",
            "Начни сам, просьбы подождут",
            "Боря пока посмотрит, как ты сам",
            "Ты тут главный, вот и начни",
            "Руки есть? Вот и начни",
            "Сначала покажи, как ты умеешь",
            "Сначала докажи, что ты не лентяй",
            "Хоть пару минут без просьб",
            "Сначала ты, потом Боря",
    };

    // На тестовом стенде отказы первых минут включаются только этим флагом.
    public static boolean первыеМинутыНаСтенде;
    /**
     * Read once when the class loads; on the test stand, early refusals stay off unless
     * первыеМинутыНаСтенде is set.
     */
    private static final boolean НА_СТЕНДЕ = System.getProperty("fabric-api.gametest") != null;
    static final String ГЛУБОКО_В_ШАХТЕ = "Мы глубоко в шахте";

    /**
     * Gives "" on the test stand without the flag, when the world is not a class_3218, or once
     * method_8510() reaches ПРОСЬБЫ_ПОСЛЕ. Otherwise it picks a phrase from the world seed.
     */
    static String рано(BoryaEntity боря, int какая) {
        if (НА_СТЕНДЕ && !первыеМинутыНаСтенде) return "";
        if (!(боря.method_37908() instanceof class_3218 мир)
                || мир.method_8510() >= ПРОСЬБЫ_ПОСЛЕ) return "";
        return подпись(мир.method_8412(), какая);
    }

    /**
     * floorMod keeps the index inside 0..10 even for negative hashes. For example, seed 5 with
     * какая 1 gives floorMod(5 + 1, 11) = 6, which is "Руки есть? Вот и начни", and a hash of -3
     * with какая 0 gives index 8.
     */
    public static String подпись(long зерно, int какая) {
        return ПРОСЬБЫ_РАНО[Math.floorMod(Long.hashCode(зерно) + какая,
                ПРОСЬБЫ_РАНО.length)];
    }

    // --- начатые задачи ---

    /** Начать «Добудь дерева»; выбрано — сколько рубить, 0 — без числа. */
    private static boolean дроваНачать(class_3222 игрок, BoryaEntity боря, int выбрано) {
                // Every path returns true, so the choice always counts as handled even when Боря
                // refuses or is walled in.
                if (боря.замуровал() != null) return true;
        Request р = боря.дрова();
        // Pressing again during a requested job only sets ужеГоворил; on the next open this greys
        // the wood button with the "already doing it" reason.
        if (р != null && р.идёт() && !р.себе) {
            // Уже рубит по просьбе — так и скажет.
            р.ужеГоворил = true;
            боря.ответить(р.помощь ? Lines.ДРОВА_УЖЕ_ПОМОГАЮ : Lines.ДРОВА_УЖЕ, игрок);
            return true;
        }
        // Refusals are checked in this order: danger nearby, anger, tiredness, then rain. The last
        // two store a refusal reason that keeps the button grey.
        if (Foe.рядомОпасно(боря)) {
            боря.ответить(Lines.БОЙ_ОПАСНО, игрок, Foe.тонОтказа(боря));
            McFriend.LOGGER.info("Боря: колесо — «Добудь дерева», а рядом злой: сейчас опасно");
            return true;
        }
        if (боря.злится()) {
            боря.злойОтказал(боря.обиделсяДо());
            боря.ворчать(боря.злитсяЗаСтену() ? Lines.ЗАМУРОВАН_ДРОВА_ЗЛЮСЬ
                    : боря.злитсяЗаДобычу() ? Lines.ДОБЫЧА_ДРОВА_ЗЛЮСЬ
                            : боря.злитсяЗаПечку() ? Lines.ПЕЧКА_ДРОВА_ЗЛЮСЬ
                                    : боря.злитсяЗаВоду() ? Lines.ВОДА_ДРОВА_ЗЛЮСЬ
                                            : Lines.ДРОВА_ЗЛЮСЬ, java.util.Set.of(), игрок);
            McFriend.LOGGER.info("Боря: колесо — «Добудь дерева», а он злится: не пойду");
            return true;
        }
        if (Tiredness.устал(боря)) {
            боря.ответить(Lines.ДРОВА_БЕЗ_СИЛ, игрок);
            боря.дроваОтказ("устал"); // кнопка серая до конца отдыха
            McFriend.LOGGER.info("Боря: колесо — «Добудь дерева», а сил нет: пока не отдохнёт, кнопка серая");
            return true;
        }
        var мир = игрок.method_51469();
        if (Wood.дождь(мир, боря)) {
            боря.ответить(Lines.ДРОВА_ДОЖДЬ, игрок);
            боря.дроваОтказ("дождь"); // кнопка серая до конца дождя
            McFriend.LOGGER.info("Боря: колесо — «Добудь дерева», а на улице дождь: до конца дождя кнопка серая");
            return true;
        }
        // Read before дрова(новая) replaces the request, because the old request's report step and
        // chest count are lost after that.
        boolean старыеВСундуке = р != null && р.шаг == Request.Step.ДОЛОЖИТЬ && р.вСундуке > 0;
        Request новая;
        // A job Боря runs for himself is turned into the player's job through Wood.себеВТвою;
        // otherwise a new Request is made with the player's UUID and method_24515 position.
        if (р != null && р.себе) {
            // Рубил себе — теперь та же задача становится просьбой игрока.
            новая = р;
            Wood.себеВТвою(боря, р, игрок, выбрано);
        } else {
            новая = new Request(игрок.method_5667(), игрок.method_24515());
            новая.выбрано = выбрано;
        }
        // The request remembers follow mode and the flag on Боря is turned off, so the job is what
        // carries "follow me" from now on.
        новая.заМной = боря.switched("ходить за мной");
        if (новая.заМной) {
            // Пока идёт задача, «за мной» помнит сама просьба.
            боря.flip("ходить за мной", false);
        }
        боря.дрова(новая);
        // If no axe request is expected, ДРОВА_ИДУ is said when method_8530 is true; otherwise
        // ДРОВА_НОЧЬЮ is tried, and ДРОВА_ИДУ follows only if that call returns false.
        if (старыеВСундуке) {
            боря.ответить(Lines.ДРОВА_ЕЩЁ_А_В_СУНДУКЕ, игрок);
        } else if (!Wood.будетПроситьТопор(боря)
                && (мир.method_8530() || !боря.ответить(Lines.ДРОВА_НОЧЬЮ, игрок))) {
            боря.ответить(Lines.ДРОВА_ИДУ, игрок);
        }
        McFriend.LOGGER.info("Боря: колесо — «Добудь дерева»{}", выбрано > 0 ? " (" + выбрано + ")" : "");
        return true;
    }

    /** Начать «Найди еды». */
    private static boolean едыНачать(class_3222 игрок, BoryaEntity боря) {
        // Same pattern as the wood start, but rain is checked before tiredness, and the stored
        // refusal goes through едаОтказ.
        if (боря.замуровал() != null) return true;
        if (боря.злится()) {
            боря.злойОтказал(боря.обиделсяДо());
            боря.ворчать(боря.злитсяЗаСтену() ? Lines.НАЙДИ_ЗЛЮСЬ_СТЕНА
                    : боря.злитсяЗаДобычу() ? Lines.НАЙДИ_ЗЛЮСЬ_ДОБЫЧА
                            : боря.злитсяЗаПечку() ? Lines.НАЙДИ_ЗЛЮСЬ_ПЕЧКА
                                    : боря.злитсяЗаВоду() ? Lines.НАЙДИ_ЗЛЮСЬ_ВОДА
                                            : Lines.НАЙДИ_ЗЛЮСЬ_УДАРЫ, java.util.Set.of(), игрок);
            McFriend.LOGGER.info("Боря: колесо — «Найди еды», а он злится: не пойду");
            return true;
        }
        var мир = игрок.method_51469();
        if (Wood.дождь(мир, боря)) {
            боря.ответить(Lines.НАЙДИ_ДОЖДЬ, игрок, java.util.Set.of("охота"));
            боря.едаОтказ("дождь");
            McFriend.LOGGER.info("Боря: колесо — «Найди еды», а на улице дождь: не пойду, до конца дождя кнопка серая");
            return true;
        }
        if (Tiredness.устал(боря)) {
            боря.ответить(Lines.НАЙДИ_УСТАЛ, игрок, java.util.Set.of("охота"));
            боря.едаОтказ("устал");
            McFriend.LOGGER.info("Боря: колесо — «Найди еды», а сил нет: пока не отдохнёт, кнопка серая");
            return true;
        }
        // As with wood, follow mode is handed to the food search and then turned off on Боря.
        boolean заМной = боря.switched("ходить за мной");
        if (заМной) боря.flip("ходить за мной", false);
                боря.найдиЕды(игрок.method_5667(), мир.method_8510(), заМной);
                боря.ответить(Lines.НАЙДИ_ИДУ, игрок, java.util.Set.of("охота"));
        McFriend.LOGGER.info("Боря: колесо — «Найди еды»");
        return true;
    }

    // --- показ ---

    /** Открыть колесо: список ответов считает сервер. */
    public static void открыть(class_3222 игрок, WheelAsk просьба) {
        // With no Боря in range, only the message "Бори рядом нет" is sent (method_7353) and no
        // wheel packet goes out.
        BoryaEntity боря = ближний(игрок);
        if (боря == null) {
            игрок.method_7353(
                    class_2561.method_43470("Бори рядом нет"), true);
            return;
        }
        // The bed is checked again on the server and sent back as a packed long, or as
        // Long.MIN_VALUE for no bed.
        class_2338 кровать = кровать(игрок, просьба.смотрю());
        ServerPlayNetworking.send(игрок,
                new WheelShow(боря.method_5477().getString(),
                        ответы(игрок, боря, кровать),
                        кровать == null ? Long.MIN_VALUE : кровать.method_10063()));
    }

    /**
     * true — выбор обработан. Проверки повторяются: пока колесо было
     * открыто, что-то могло стать нельзя. От клиента берутся только
     * id ответа и кровать, и кровать проверяется заново.
     */
    public static boolean выбрал(class_3222 игрок, WheelPick выбор) {
        // Returns false when no Боря is in range, when the id is not in the rebuilt list, or when
        // it is greyed.
        BoryaEntity боря = ближний(игрок);
        if (боря == null) return false;
        class_2338 кровать = выбор.кровать() == Long.MIN_VALUE ? null
                : кровать(игрок, выбор.кровать());

        WheelShow.WheelChoice ответ = ответы(игрок, боря, кровать).stream()
                .filter(о -> о.id().equals(выбор.id())).findFirst().orElse(null);
        if (ответ != null && ответ.можно()) {
            switch (ответ.id()) {
                // The refusals are checked in order: the mine shaft without the skill, anger, then
                // resting with a place to lie down. Each clears the remembered line first so it is
                // spoken again.
                case ИДИ -> {
                    // В шахту без навыка шахты за игроком не полезет.
                    if (боря.шахта().нельзяЗаТобой() && !OpenSkills.шахта()) {
                        боря.said().забыть(Lines.ШАХТА_НЕ_ПОЛЕЗУ);
                        боря.ворчать(Lines.ШАХТА_НЕ_ПОЛЕЗУ, java.util.Set.of(), игрок);
                        McFriend.LOGGER.info("Боря: колесо — «Иди за мной», а ты в шахте и навыка шахты нет: не полезу");
                        return true;
                    }
                    if (боря.злится()) {
                        боря.злойОтказал(боря.обиделсяДо());
                        class_2960 злюсь = боря.злитсяЗаСтену() ? Lines.ЗАМУРОВАН_ЗЛЮСЬ
                                : боря.злитсяЗаДобычу() ? Lines.ДОБЫЧА_ЗЛЮСЬ
                                        : боря.злитсяЗаПечку() ? Lines.ПЕЧКА_ЗЛЮСЬ
                                                : боря.злитсяЗаВоду() ? Lines.ВОДА_ЗЛЮСЬ : Lines.ЗЛЮСЬ;
                        боря.said().забыть(злюсь);
                        боря.ворчать(злюсь, java.util.Set.of(), игрок);
                        McFriend.LOGGER.info("Боря: колесо — «Иди за мной», а он злится: не пойду");
                        return true;
                    }
                    if (Tiredness.отдыхает(боря) && Sleep.естьГдеЛечь(боря)) {
                        боря.усталость().отказалЗаМной(true);
                        боря.said().забыть(Lines.НЕ_ПОЙДУ);
                        Remark.сказать(боря, Lines.НЕ_ПОЙДУ, null);
                        McFriend.LOGGER.info("Боря: колесо — «Иди за мной», а сил нет: не пойду, пока не отдохну");
                        return true;
                    }

                    // В походе в шахту: поднимется, отдаст накопанное и пойдёт.
                    if (боря.свояШахта().вПоходе()) {
                        var поход = боря.свояШахта().поход();
                        поход.заМной = true;
                        if (поход.бросил.isEmpty()) поход.бросил = "за мной";
                                                боря.ответить(Lines.ИДУ_ЗА_ТОБОЙ, игрок);
                        McFriend.LOGGER.info("Боря: колесо — «Иди за мной» посреди похода в шахту: "
                                + "поднимусь, отдам, что накопал, и пойду ({} из {})",
                                поход.всего(), поход.норма);
                        return true;
                    }

                    Request р = боря.дрова();
                    if (р != null && р.себе) {
                        // Рубил себе — бросает и идёт.
                        Wood.себеБросить(боря);
                    } else if (р != null
                            && (р.идёт() || р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ)) {
                        // Дрова по просьбе: отдаст, что нарубил, и пойдёт.
                        р.заМной = true;
                        // неРаньше set to -1 and ПРИ_ВСТРЕЧЕ moved to ОТДАТЬ make the delivery
                        // happen now instead of waiting.
                        р.неРаньше = -1;
                        if (р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ) р.шаг = Request.Step.ОТДАТЬ;
                        // An earlier stop reason is replaced only if it is empty or "топор".
                        if (р.бросил.isEmpty() || "топор".equals(р.бросил))
                            р.бросил = "за мной";
                        боря.шахта().позвал(боря);
                                                        боря.ответить(Lines.ИДУ_ЗА_ТОБОЙ, игрок);
                                                McFriend.LOGGER.info("Боря: колесо — «Иди за мной» посреди дров: "
                                + "отдам, что успел, и пойду ({}/{})", р.нарублено, р.сколько);
                        return true;
                    }
                    if (боря.найдиЕды() != null) {
                        // Искал еду: отдаст, что добыл, и пойдёт.
                        боря.найдиЕдыПозвать();
                        боря.шахта().позвал(боря);
                        боря.ответить(Lines.ИДУ_ЗА_ТОБОЙ, игрок);
                        McFriend.LOGGER.info("Боря: колесо — «Иди за мной» посреди «Найди еды»: "
                                + "отдам, что добыл, и пойду");
                        return true;
                    }
                    // With no task running, follow mode is switched on and шахта().позвал is
                    // notified; the spoken line depends on whether he carries a bed.
                    боря.flip("ходить за мной", true);
                    боря.шахта().позвал(боря);
                    // Несёт кровать — своя реплика.
                    Remark.сказать(боря, боря.кровать().несёт()
                            ? Lines.НЕСУ_А_ТЫ_ЗОВЁШЬ : Lines.ИДУ_ЗА_ТОБОЙ, null);
                }
                // Follow mode and the held block store are released before домой; the reply
                // depends on anger first, then on rest.
                case ДОМОЙ -> {
                    боря.flip("ходить за мной", false);
                                        боря.запасБлоков().отпустил();
                    боря.домой();
                    if (боря.злится()) {
                        боря.said().забыть(Lines.ДОМОЙ_ЗЛОЙ);
                        боря.ворчать(Lines.ДОМОЙ_ЗЛОЙ, java.util.Set.of(), игрок);
                    } else if (Tiredness.отдыхает(боря)) {
                        боря.ответить(Lines.ДОМОЙ_БЕЗ_СИЛ, игрок);
                    } else {
                        боря.ответить(Lines.ДОМОЙ_ИДУ, игрок);
                    }
                    McFriend.LOGGER.info("Боря: колесо — «Иди домой»");
                }
                case НЕ_ХОДИ -> {
                    боря.flip("ходить за мной", false);
                                        боря.запасБлоков().отпустил();
                }
                // кровать is not null here, because the КРОВАТЬ button is only added when a bed
                // was checked. The line is spoken only when the bed actually changes.
                case КРОВАТЬ -> {
                    boolean новая = !кровать.equals(боря.кровать().где());
                    боря.кровать().назначить(боря, кровать);
                    if (новая) Remark.сказать(боря, Lines.НОВАЯ_КРОВАТЬ, null,
                            java.util.Set.of("колесом"));
                }
                case РАЗБУДИТЬ -> {
                    Sleep.разбудить(боря, игрок);
                }
                // Both escort ids are passed as they are to ответПроводить.
                case ПРОВОЖУ, НЕ_ПРОВОЖУ -> {
                    боря.ответПроводить(ответ.id());
                }
                case ШАХТА_ПОШЛИ -> боря.шахта().ответ(боря, true);
                case ШАХТА_НЕТ -> боря.шахта().ответ(боря, false);
                case ОТДАЙ_РУДУ -> {
                    GiveOre.нажал(боря, игрок);
                }
                case ПОКА_ТАК -> {
                    боря.снаряжение().покаТак(боря, игрок);
                }
                case В_ШАХТУ -> {
                    return вШахтуНачать(игрок, боря);
                }
                case ДЕРЕВО -> {
                    return дроваНачать(игрок, боря, 0);
                }
                case ЕДЫ -> {
                    return едыНачать(игрок, боря);
                }
                // These cases write the player's answer into the current Request as a stop reason
                // (бросил) or an answer (ответ).
                case ХВАТИТ -> {
                    боря.дрова().бросил = "хватит";
                }
                case НЕ_НАДО -> {
                    боря.дрова().бросил = "не надо";
                    // "Не надо" also passes Chops.серия for this player to помощьНеНадо.
                    боря.помощьНеНадо(Chops.серия(игрок.method_5667()));
                }
                case ЕДА_НЕТ -> {
                    боря.голод().ответНет(игрок);
                }
                case ВЕРСТАК_ПОКАЖУ -> {
                    боря.запасДерева().ответил("покажу");
                }
                case ВЕРСТАК_ГДЕ_ХОЧЕШЬ -> {
                    боря.запасДерева().ответил("где хочешь");
                }
                case ЭТО_ТЕБЕ -> {
                    боря.броски().этоТебе(игрок, боря);
                }
                case РУКАМИ -> {
                    боря.дрова().ответ = "руками";
                }
                case МОЖНО -> {
                    боря.дрова().ответ = "можно";
                }
                case НЕЛЬЗЯ -> {
                    боря.дрова().ответ = "нельзя";
                }
                case ОТДАЙ -> {
                    боря.дрова().ответ = "отдай";
                }
                case ПУСТЬ -> {
                    боря.дрова().ответ = "пусть";
                }
                // For "дерево:32", the text after index 7 (length of ДЕРЕВО plus the colon) gives
                // 32. Any other unknown id returns false without the log line below.
                default -> {
                    // «дерево:N» — сколько рубить.
                    if (ответ.id().startsWith(ДЕРЕВО + ":"))
                        return дроваНачать(игрок, боря,
                                Integer.parseInt(ответ.id().substring(ДЕРЕВО.length() + 1)));
                    return false;
                }
            }
            // Cases that do not return early end here, are logged by their button text, and count
            // as handled.
            McFriend.LOGGER.info("Боря: колесо — «{}»", ответ.текст());
            return true;
        }
        // The id was missing from the rebuilt list or had become greyed.
        McFriend.LOGGER.info("Боря: колесо — «{}» уже нельзя", выбор.id());
        return false;
    }
}
