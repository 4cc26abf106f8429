/*
 * Manages Боря's combat gear: it ranks swords, bows and armour by tier and damage, moves the
 * chosen weapon or shield between the bag and the hands, puts on better armour, and handles gifts
 * from players. Every path starts from `тик`. It ticks the tools helper first, then stows idle
 * weapons, reacts to a newly picked-up gift and, when nothing is pending, asks a nearby player for
 * a sword or armour. Gifts go through `подарок`: items Боря can use are kept, and the rest are
 * either parked in `обратно` for the «Вернуть» task or dropped at the giver's feet. Tier checks
 * combine the static stand fields with `OpenSkills`, so one instance reads shared global state.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.item.Чары;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_1831;
import net.minecraft.class_1834;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3483;
import net.minecraft.class_3489;

/**
 * Снаряжение Бори: меч или лук в руке на время драки, щит в левой руке,
 * броня надевается сама. Просит у игрока рядом меч или броню, которые уже
 * умеет; то, чем не умеет, отдаёт обратно.
 */
public final class Снаряжение {

    /** Уровень боя, открытый на стенде: меч и броня до этой ступени. */
    public static int умеетНаСтенде;
    /** Сколько тиков ждать подарка после просьбы. */
    static final int ЖДЁТ = 600;
    /** Как близко должен стоять игрок, чтобы Боря попросил. */
    static final double ПРОСИТ_БЛИЖЕ = 8.0;
    /** Через сколько тиков после драки убрать оружие из рук. */
    static final int УБРАТЬ_ПОСЛЕ = 40;

    /** Последний замеченный подарок — чтобы реагировать один раз. */
    private BoryaEntity.Подобрал виделПодарок;
    /** Когда Боря в последний раз дрался — после убираем оружие. */
    private long дракаВ = Long.MIN_VALUE / 2;
    /** Тик, когда Боря достал лук. */
    private long лукВзялВ = Long.MIN_VALUE / 2;
    /** Тик, когда Боря взял щит. */
    private long щитВзялВ = Long.MIN_VALUE / 2;
    /** Мечевой уровень, про который Боря уже просил — без повторов. */
    private int просилМеч;
    /** Броневой уровень, про который Боря уже просил — без повторов. */
    private int просилБроню;

    /** Лук взят в этот же тик. */
    boolean лукТолькоВзял(BoryaEntity боря) {
        // True only during the exact world tick that `достатьЛук` stored. The initial
        // `Long.MIN_VALUE / 2` can never equal a real tick, so a fresh instance reports false.
        return боря.method_37908().method_8510() == лукВзялВ;
    }

    /** Щит взят в этот же тик. */
    public boolean щитТолькоВзял(BoryaEntity боря) {
        // Same same-tick test as the bow, against the tick that `достатьЩит` wrote when it
        // actually swapped a shield in.
        return боря.method_37908().method_8510() == щитВзялВ;
    }

    /** Время начала ожидания подарка или -1, если Боря не просит. */
    private long ждётС = -1;
    /** Просит сейчас броню (а не меч) — для сообщения и реакции. */
    private boolean ждётБроню;

    /** Размах открыт на стенде. */
    public static boolean размахНаСтенде;
    /** Прыжок открыт на стенде. */
    public static boolean прыжокНаСтенде;
    /** Лук открыт на стенде. */
    public static boolean лукНаСтенде;
    /** Щит открыт на стенде. */
    public static boolean щитНаСтенде;
    /** Навык против скелетов открыт на стенде. */
    public static boolean скелетыНаСтенде;
    /** Навык против крипера открыт на стенде. */
    public static boolean криперНаСтенде;

    /** Бой открыт на стенде или навыками. */
    private boolean можно() {
        // Gates everything in `тик` after the tools step: with stand level 0 and no open fight
        // skill, no weapon is stowed, gifts go unseen and nothing is requested.
        return умеетНаСтенде > 0 || OpenSkills.бой();
    }

    /** Мечевой уровень предмета: 1 дерево, 2 камень, 3 железо/золото,
     *  4 алмаз, 5 прочее (незерит), 0 не меч. */
    public static int ступеньМеча(class_1799 чем) {
        // Both instanceof checks must pass. The first only filters by type, and the second also
        // binds `t` so its tier can be read. An empty stack or any non-sword gives 0, which
        // callers treat as "not a sword".
        if (чем.method_7960() || !(чем.method_7909() instanceof class_1829)
                || !(чем.method_7909() instanceof class_1831 t)) return 0;
        if (t.method_8022() == class_1834.field_8922) return 1;
        if (t.method_8022() == class_1834.field_8927) return 2;
        if (t.method_8022() == class_1834.field_8923
                || t.method_8022() == class_1834.field_8929) return 3;
        if (t.method_8022() == class_1834.field_8930) return 4;
        // Any sword tier not listed above falls through to 5. An unknown tier therefore ranks
        // highest, not lowest.
        return 5;
    }

    /** Броневой уровень части: 1 кожа/кольчуга/черепашья, 2 железо/золото,
     *  3 алмаз, 4 прочее (незерит), 0 не броня. */
    public static int ступеньБрони(class_1799 чем) {
        // Empty stacks and non-armour items give 0. Of the three tier-1 materials, only two have
        // words in `видБрони`.
        if (чем.method_7960() || !(чем.method_7909() instanceof class_1738 броня)) return 0;
        var материал = броня.method_7686();
        if (материал.equals(class_1740.field_7897)
                || материал.equals(class_1740.field_7887)
                || материал.equals(class_1740.field_7890)) return 1;
        if (материал.equals(class_1740.field_7892)
                || материал.equals(class_1740.field_7895)) return 2;
        if (материал.equals(class_1740.field_7889)) return 3;
        // Every unlisted material lands on 4, which `незеритВесь` requires for each armour slot.
        return 4;
    }

    /** Умеет ли владеть мечом такого уровня (на стенде или навыком). */
    private static boolean умеетМеч(int ступень) {
        // Tier 0 is never known. Example: with `умеетНаСтенде` = 3, tiers 1–3 pass from the stand
        // alone, while tier 4 passes only if skill "м4" is open under "fight".
        return ступень > 0 && (умеетНаСтенде >= ступень
                || OpenSkills.открыт("fight", "м" + ступень));
    }

    /** Умеет ли владеть этим мечом. */
    static boolean умеетМечом(class_1799 меч) {
        return умеетМеч(ступеньМеча(меч));
    }

    /** Размах открыт и есть меч, которым Боря умеет бить. */
    static boolean умеетРазмах(BoryaEntity боря) {
        // Needs both the sweep unlock and at least one known sword in hand or bag. A sword of a
        // tier Боря can't use doesn't count.
        return (размахНаСтенде || OpenSkills.открыт("fight", "размах"))
                && !лучшийМеч(боря).method_7960();
    }

    /** Открыт ли прыжок. */
    static boolean умеетПрыжок(BoryaEntity боря) {
        return прыжокНаСтенде || OpenSkills.открыт("fight", "прыжок");
    }

    /** Открыт ли навык лука. */
    private static boolean навыкЛука() {
        return лукНаСтенде || OpenSkills.открыт("fight", "лук");
    }

    /** Умеет стрелять: навык открыт, есть лук и стрелы. */
    static boolean умеетЛук(BoryaEntity боря) {
        // The bow may be in the hand or the bag, but arrows are looked for only in the bag. Arrows
        // held in the hand are not counted.
        return навыкЛука()
                && !найти(боря, class_1802.field_8102, true).method_7960()
                && !найти(боря, class_1802.field_8107, false).method_7960();
    }

    /** Открыт ли навык щита. */
    private static boolean навыкЩита() {
        return щитНаСтенде || OpenSkills.открыт("fight", "щит");
    }

    /** Открыт ли навык щита. */
    static boolean умеетЩит() {
        return навыкЩита();
    }

    /** Навык против крипера: флаг стенда или навык «крипер». */
    static boolean навыкКрипера() {
        return криперНаСтенде || OpenSkills.открыт("fight", "крипер");
    }

    /** Навык против скелетов: флаг стенда или навык «скелеты». */
    static boolean навыкСкелетов() {
        return скелетыНаСтенде || OpenSkills.открыт("fight", "скелеты");
    }

    /** Умеет ли закрываться щитом: навык открыт, щит при себе и щитом можно. */
    static boolean умеетЩит(BoryaEntity боря) {
        // The shield can already be in the left hand or still in the bag. `щитМожно` on the entity
        // has the final say even when the skill is open.
        return навыкЩита()
                && (боря.method_6079().method_31574(class_1802.field_8255)
                    || !найти(боря, class_1802.field_8255, false).method_7960())
                && боря.щитМожно();
    }

    /** Берёт щит из рюкзака в левую руку. */
    boolean достатьЩит(BoryaEntity боря) {
        // Fight time is stamped before any early return, so even a failed call keeps `тик` from
        // stowing weapons for `УБРАТЬ_ПОСЛЕ` ticks.
        дракаВ = боря.method_37908().method_8510();
        if (боря.method_6079().method_31574(class_1802.field_8255)) return true;
        class_1799 щит = найти(боря, class_1802.field_8255, false);
        class_1263 мешок = боря.bag();
        // Slots are matched by reference (`==`) to the stack `найти` returned. Whatever was in the
        // left hand goes into the freed bag slot, so nothing is lost. If no shield is found, the
        // loop never runs and the method returns false.
        for (int i = 0; i < мешок.method_5439() && !щит.method_7960(); i++)
            if (мешок.method_5438(i) == щит) {
                мешок.method_5447(i, боря.method_6079());
                боря.method_6122(class_1268.field_5810, щит);
                щитВзялВ = боря.method_37908().method_8510();
                return true;
            }
        return false;
    }

    /** Предмет по типу: в руке, иначе в рюкзаке. */
    private static class_1799 найти(BoryaEntity боря, class_1792
            что, boolean рука) {
        // With `рука` false, the hand is skipped, which is how arrow lookups stay bag-only. The
        // first matching bag slot wins.
        if (рука && боря.method_6047().method_31574(что))
            return боря.method_6047();
        for (int i = 0; i < боря.bag().method_5439(); i++)
            if (боря.bag().method_5438(i).method_31574(что))
                return боря.bag().method_5438(i);
        // Returns the shared empty constant, never null, so callers test emptiness instead.
        return class_1799.field_8037;
    }

    /** Есть ли стрелы в рюкзаке. */
    static boolean естьСтрелы(BoryaEntity боря) {
        return !найти(боря, class_1802.field_8107, false).method_7960();
    }

    /** Тратит стрелу: с бесконечного лука не списываем. */
    static void минусСтрела(BoryaEntity боря, class_1799 лук) {
        // Takes one arrow from the first arrow stack in the bag. A bow for which `бесконечный` is
        // true uses none.
        if (!бесконечный(лук)) найти(боря, class_1802.field_8107, false).method_7934(1);
    }

    /** Лук с Бесконечностью стрел не тратит. */
    static boolean бесконечный(class_1799 лук) {
        // Any level above 0 of that enchantment counts; the level itself is not used.
        return Чары.уровень(лук, class_1893.field_9125) > 0;
    }

    /** Лучший лук в руке или рюкзаке — с большим уровнем Силы. */
    static class_1799 лучшийЛук(BoryaEntity боря) {
        // The hand bow, if any, is the starting candidate. The strict `>` means ties keep the
        // earlier stack. Example: hand bow at level 0 and a bag bow at level 2 picks the bag bow;
        // a second bag bow at 2 does not replace it.
        class_1799 лучший = боря.method_6047().method_31574(class_1802.field_8102)
                ? боря.method_6047() : class_1799.field_8037;
        for (int i = 0; i < боря.bag().method_5439(); i++) {
            class_1799 s = боря.bag().method_5438(i);
            if (s.method_31574(class_1802.field_8102) && (лучший.method_7960()
                    || Чары.уровень(s, class_1893.field_9103)
                    > Чары.уровень(
                    лучший, class_1893.field_9103)))
                лучший = s;
        }
        return лучший;
    }

    /** Берёт в руку лучший лук. */
    void достатьЛук(BoryaEntity боря) {
        дракаВ = боря.method_37908().method_8510();
        class_1799 лук = лучшийЛук(боря);
        // Nothing to do when no bow exists or the best one is already held. Otherwise the held
        // item and the bow trade places in the bag slot.
        if (лук.method_7960() || лук == боря.method_6047()) return;
        class_1263 мешок = боря.bag();
        for (int i = 0; i < мешок.method_5439(); i++)
            if (мешок.method_5438(i) == лук) {
                мешок.method_5447(i, боря.method_6047());
                боря.method_6122(class_1268.field_5808, лук);
                лукВзялВ = боря.method_37908().method_8510();
                return;
            }
    }

    /** Убирает лук: берёт меч, а если меча нет — кладёт лук в пустую ячейку. */
    void убратьЛук(BoryaEntity боря, class_1297 цель) {
        // Only acts when a bow is in the main hand.
        class_1799 вРуке = боря.method_6047();
        if (!вРуке.method_31574(class_1802.field_8102)) return;
        // `вернутьМеч` swaps a sword into the hand, which pushes the bow into that bag slot. A
        // changed hand reference therefore means the bow is already put away.
        вернутьМеч(боря, цель);
        if (боря.method_6047() != вРуке) return; // меч уже в руке
        class_1263 мешок = боря.bag();
        // With no sword, the bow goes into the first empty slot. If the bag is full, the bow stays
        // in the hand.
        for (int i = 0; i < мешок.method_5439(); i++)
            if (мешок.method_5438(i).method_7960()) {
                мешок.method_5447(i, вРуке);
                боря.method_6122(class_1268.field_5808, class_1799.field_8037);
                return;
            }
    }

    /** Умеет ли владеть бронёй такого уровня (на стенде или навыком). */
    private static boolean умеетБроню(int ступень) {
        // Same rule as swords but with skill ids "б1"–"б4". Stand level 3 allows armour tiers 1–3,
        // and tier 4 needs "б4".
        return ступень > 0 && (умеетНаСтенде >= ступень
                || OpenSkills.открыт("fight", "б" + ступень));
    }

    /** Умеет ли носить броню второй ступени (железо/золото). */
    static boolean умеетЖелезнуюБроню() {
        return умеетБроню(2);
    }

    /** Считает уже открытые уровни уже попрошенными. */
    public void ужеПросил() {
        // Sets both "already asked" marks to the highest known tiers. After this, `просить` speaks
        // up only when a higher tier opens later.
        просилМеч = умеетМечДо();
        просилБроню = умеетБронюДо();
    }

    /** Самый высокий уровень меча, что Боря умеет. */
    private static int умеетМечДо() {
        // Counts down so the first hit is the highest known tier, even when skills leave gaps
        // below it.
        for (int с = 5; с >= 1; с--)
            if (умеетМеч(с)) return с;
        return 0;
    }

    /** Самый высокий уровень брони, что Боря умеет. */
    private static int умеетБронюДо() {
        for (int с = 4; с >= 1; с--)
            if (умеетБроню(с)) return с;
        return 0;
    }

    // --- сила меча: урон без зачарований и с ними ---

    /** Сколько бьёт меч без зачарований. */
    static float уронБезЧар(class_1799 меч) {
        // Example: a tool whose tier value is 2 hits for 6. Any item that is not a `class_1831`,
        // including an empty hand, counts as 2.
        return меч.method_7909() instanceof class_1831 t
                ? t.method_8022().method_8028() + 4.0f : 2.0f;
    }

    /** Урон удара: база плюс Острота и чары против нежити и членистоногих. */
    public static float урон(class_1799 меч, class_1297
            цель) {
        float урон = уронБезЧар(меч);
        int острота = Чары.уровень(меч, class_1893.field_9118);
        // Example: Острота level 3 adds 0.5·3 + 0.5 = 2.0. Level 0 adds nothing, not 0.5.
        if (острота > 0) урон += 0.5f * острота + 0.5f;
        // The two tag bonuses are added only when a target is given. Each adds 2.5 per level of
        // its own enchantment, so level 2 on a matching target adds 5.
        if (цель != null && цель.method_5864().method_20210(
                class_3483.field_49931))
            урон += 2.5f * Чары.уровень(меч, class_1893.field_9123);
        if (цель != null && цель.method_5864().method_20210(
                class_3483.field_48285))
            урон += 2.5f * Чары.уровень(меч, class_1893.field_9112);
        return урон;
    }

    /** Урон меча без учёта цели. */
    public static float силаМеча(class_1799 меч) {
        return урон(меч, null);
    }

    /** Очки меча: втрое урон сверх трёх; не меч — ноль. */
    static double очкиМеча(class_1799 меч, class_1297
            цель) {
        // Example: damage 7 gives 3·(7 − 3) = 12 points. Non-swords always score 0 here, even
        // though `урон` would still give them a value.
        return ступеньМеча(меч) > 0
                ? 3.0 * (урон(меч, цель) - 3.0f) : 0.0;
    }

    /** Лучший меч Бори в руке и рюкзаке; у которого больше урона против
     *  этой цели, тот и лучший. */
    static class_1799 лучшийМеч(BoryaEntity боря, class_1297 цель) {
        // The held sword counts only if its tier is known. Because the comparison is a strict `>`,
        // the hand wins ties, and among bag swords the earlier slot wins.
        class_1799 вРуке = боря.method_6047();
        class_1799 лучший = умеетМеч(ступеньМеча(вРуке))
                ? вРуке : class_1799.field_8037;
        float сила = лучший.method_7960() ? 0 : урон(лучший, цель);
        for (int i = 0; i < боря.bag().method_5439(); i++) {
            class_1799 s = боря.bag().method_5438(i);
            if (умеетМеч(ступеньМеча(s))) {
                float с = урон(s, цель);
                if (лучший.method_7960() || с > сила) {
                    лучший = s;
                    сила = с;
                }
            }
        }
        return лучший;
    }

    /** Лучший меч Бори в руке и рюкзаке. */
    static class_1799 лучшийМеч(BoryaEntity боря) {
        return лучшийМеч(боря, null);
    }

    /** Есть незеритовый меч и вся броня четвёртой ступени. */
    static boolean незеритВесь(BoryaEntity боря) {
        // First requires a known tier-5 sword in hand or bag.
        if (!естьМеч(боря, 5)) return false;
        // Every slot of this group must hold tier-4 armour. An empty slot counts as tier 0, so it
        // fails the check.
        for (class_1304 место : class_1304.values())
            if (место.method_5925() == class_1304.class_1305.field_6178
                    && ступеньБрони(боря.method_6118(место)) < 4)
                return false;
        return true;
    }

    /** Есть ли у Бори меч такой ступени — в руке или в рюкзаке. */
    private static boolean естьМеч(BoryaEntity боря, int ступень) {
        // A tier Боря can't use never counts, even if such a sword is carried.
        if (!умеетМеч(ступень)) return false;
        if (ступеньМеча(боря.method_6047()) == ступень) return true;
        for (int i = 0; i < боря.bag().method_5439(); i++)
            if (ступеньМеча(боря.bag().method_5438(i)) == ступень) return true;
        return false;
    }

    /** Очки защиты части брони. */
    static double очкиБрони(class_1799 часть) {
        // Adds the armour item's two values, each halved, plus half the enchantment level.
        // Non-armour and empty stacks give 0, which is what lets an empty slot lose to any armour
        // in `надеть`.
        if (часть.method_7909() instanceof class_1738 броня)
            return броня.method_7687() / 2.0 + броня.method_26353() / 2.0
                    + 0.5 * Чары.уровень(часть, class_1893.field_9111);
        return 0;
    }

    /** Боевой бонус Бори: меч, лук, щит и надетая броня. */
    static double бонус(BoryaEntity боря, boolean стрелки,
            class_1297 цель) {
        // Uses `мечДляДраки`, so during a fight the sword actually taken is scored, not a possibly
        // better one still in the bag.
        double бонус = очкиМеча(боря.снаряжение().мечДляДраки(боря, цель),
                цель);
        // Bow and shield bonuses depend on `стрелки`: the bow gives 1 against archers and 3
        // otherwise, and the shield gives 8 and 6. Worn armour points are added on top.
        if (умеетЛук(боря)) бонус += стрелки ? 1 : 3;
        if (умеетЩит(боря)) бонус += стрелки ? 8 : 6;
        for (class_1304 место : class_1304.values())
            if (место.method_5925() == class_1304.class_1305.field_6178)
                бонус += очкиБрони(боря.method_6118(место));
        return бонус;
    }

    // --- меч для драки: лучший из рюкзака берётся в руку на время ---

    /** Меч, взятый для текущей драки. */
    private class_1799 мечДраки = class_1799.field_8037;

    /** Берёт в руку лучший меч против цели и запоминает его. */
    void достатьМеч(BoryaEntity боря, class_1297 цель) {
        // The chosen stack is remembered by reference so later calls can bring back the same
        // sword.
        дракаВ = боря.method_37908().method_8510();
        мечДраки = лучшийМеч(боря, цель);
        вРуку(боря, мечДраки);
    }

    /** Возвращает запомненный меч, если он всё ещё в руке или рюкзаке, —
     *  иначе берёт заново (против новой цели). */
    void вернутьМеч(BoryaEntity боря, class_1297 цель) {
        // If the remembered sword was lost or used up, a new one is chosen for the given target.
        if (!есть(боря, мечДраки)) {
            достатьМеч(боря, цель);
            return;
        }
        дракаВ = боря.method_37908().method_8510();
        вРуку(боря, мечДраки);
    }

    /** Меч текущей драки, если он ещё при Боре, иначе лучший против цели. */
    class_1799 мечДляДраки(BoryaEntity боря, class_1297
            цель) {
        // The remembered sword is preferred only while a `Fight` task is current and the sword is
        // still carried. Otherwise the best one is recalculated.
        return боря.tasks().current() instanceof Fight
                && есть(боря, мечДраки) ? мечДраки : лучшийМеч(боря, цель);
    }

    private static boolean есть(BoryaEntity боря, class_1799 вещь) {
        // Identity, not equality: a copy or a new stack of the same sword does not count as the
        // remembered one.
        if (вещь.method_7960()) return false;
        if (боря.method_6047() == вещь) return true;
        for (int i = 0; i < боря.bag().method_5439(); i++)
            if (боря.bag().method_5438(i) == вещь) return true;
        return false;
    }

    private void вРуку(BoryaEntity боря, class_1799 вещь) {
        // When the stack is neither held nor in the bag, nothing changes. The swap keeps the
        // previously held item in the bag slot.
        if (вещь.method_7960() || вещь == боря.method_6047()) return;
        class_1263 мешок = боря.bag();
        for (int i = 0; i < мешок.method_5439(); i++)
            if (мешок.method_5438(i) == вещь) {
                мешок.method_5447(i, боря.method_6047());
                боря.method_6122(class_1268.field_5808, вещь);
                return;
            }
    }

    /** Отмечает, что Боря сейчас дерётся. */
    void дерётся(BoryaEntity боря) {
        // Only refreshes the timestamp that `тик` checks before stowing weapons.
        дракаВ = боря.method_37908().method_8510();
    }

    public boolean ждёт() {
        // -1 is the "not waiting" marker; any tick value, including 0, means waiting.
        return ждётС >= 0;
    }

    public boolean ждётБроню() {
        return ждётБроню;
    }

    /** Перестаёт ждать и говорит, что пока будет драться кулаками. */
    public void покаТак(BoryaEntity боря, class_1657 ты) {
        // `ждётБроню` is left as it was so the reply can still say which item was asked for.
        ждётС = -1;
        боря.ответить(Lines.БОЙ_КУЛАКАМИ, ты,
                Set.of(ждётБроню ? "броня" : "меч"));
    }

    // --- инструменты, показанные подарки и вещи, которые надо вернуть ---

    private final Инструменты инструменты = new Инструменты();
    /** Подарок, который Боря покажет хозяину. */
    private Получено получено;
    /** Вещь, которую Боря отдаст обратно. */
    private Обратно обратно;

    public Инструменты инструменты() {
        return инструменты;
    }

    public void тик(BoryaEntity боря) {
        // Tools tick before the combat gate, so they work even when fighting is locked.
        инструменты.тик(боря);
        if (!можно()) return;
        long сейчас = боря.method_37908().method_8510();
        class_1799 вРуке = боря.method_6047();
        // Only a sword with a tier or a bow in hand counts as being armed.
        boolean бой = ступеньМеча(вРуке) > 0
                || вРуке.method_31574(class_1802.field_8102);
        // Stowing waits `УБРАТЬ_ПОСЛЕ` ticks after the last stamp and never runs during `Fight`.
        // The `MIN_VALUE / 2` start keeps the subtraction from overflowing, so a fresh instance
        // looks long idle.
        if (бой && сейчас - дракаВ > УБРАТЬ_ПОСЛЕ
                && !(боря.tasks().current() instanceof Fight)) {
            мечДраки = class_1799.field_8037; // к следующей драке — искать заново
            // The weapon goes to the first empty slot. With a full bag it stays in hand and is
            // tried again next tick.
            class_1263 мешок = боря.bag();
            for (int i = 0; i < мешок.method_5439(); i++)
                if (мешок.method_5438(i).method_7960()) {
                    мешок.method_5447(i, вРуке);
                    боря.method_6122(class_1268.field_5808,
                            class_1799.field_8037);
                    break;
                }
        }
        class_1799 вЛевой = боря.method_6079();
        // щит не убирать во время драки, возврата или пока он поднят
        if (вЛевой.method_31574(class_1802.field_8255)
                && сейчас - дракаВ > УБРАТЬ_ПОСЛЕ
                && !(боря.tasks().current() instanceof Fight)
                && !(боря.tasks().current() instanceof ReturnTask)
                && !боря.щитПоднят()) {
            // Same first-empty-slot stowing as for the main hand; a full bag leaves the shield in
            // place.
            class_1263 мешок = боря.bag();
            for (int i = 0; i < мешок.method_5439(); i++)
                if (мешок.method_5438(i).method_7960()) {
                    мешок.method_5447(i, вЛевой);
                    боря.method_6122(class_1268.field_5810,
                            class_1799.field_8037);
                    break;
                }
        }
        // новый подобранный подарок от игрока
        BoryaEntity.Подобрал п = боря.подобрал();
        // Compared by reference, so each new pick-up record is handled once. Records without a
        // giver are marked seen but not treated as gifts.
        if (п != null && п != виделПодарок) {
            виделПодарок = п;
            if (п.от() != null) подарок(боря, п.что(), п.от());
        }
        // Runs every tick; its own checks limit how often it asks.
        просить(боря, сейчас);
    }

    /** Подарок, который Боря собирается показать хозяину. */
    record Получено(class_1799 что, class_1657 от,
                    class_2960 вид,
                    Set<String> метки, long когда) {}

    Получено получено() {
        return получено;
    }

    /** Забыть показанный подарок. */
    void забытьПолученное() {
        получено = null;
    }

    /** Запоминает подарок, чтобы показать его; false, если сейчас нельзя. */
    public boolean показать(BoryaEntity боря, class_1799 что,
                            class_1657 от,
                            class_2960 вид,
                            Set<String> метки) {
        // When `Получил` cannot run, nothing is stored and the caller must reply another way.
        if (!ReceivedItemTask.можно(боря)) return false;
        // Stores the current tick along with the gift, so whoever shows it later has the time it
        // arrived.
        получено = new Получено(что, от, вид, метки,
                боря.method_37908().method_8510());
        return true;
    }

    /** Строка отказа: лопата, топор или оружие. */
    static class_2960 неУмею(class_1799 что) {
        // The first tag check picks `ЛОПАТА_НЕ_УМЕЮ` and the second `ДРОВА_НЕ_УМЕЮ`. Everything
        // else, swords included, gets `БОЙ_НЕ_УМЕЮ`.
        return что.method_31573(class_3489.field_42615)
                ? Lines.ЛОПАТА_НЕ_УМЕЮ
                : что.method_31573(class_3489.field_42612)
                ? Lines.ДРОВА_НЕ_УМЕЮ : Lines.БОЙ_НЕ_УМЕЮ;
    }

    /** Хозяин дал что-нибудь. */
    public void подарок(BoryaEntity боря, class_1799 что,
                        class_1657 от) {
        // Items for which `лопатаНеПоСилам` returns true are left entirely to `МешокБори`.
        if (ToolInventory.лопатаНеПоСилам(что)) return;
        // Bows, arrows and shields skip the tier logic; they have their own gift path.
        if (что.method_31574(class_1802.field_8102) || что.method_31574(class_1802.field_8107)
                || что.method_31574(class_1802.field_8255)) {
            подарокЛук(боря, что, от);
            return;
        }
        int меч = ступеньМеча(что);
        int броня = ступеньБрони(что);
        if (меч == 0 && броня == 0) {
            // не снаряжение: если ждёт — ждёт дальше и говорит, что ждал другое
            if (ждётС >= 0) {
                // A non-gear gift restarts the wait, giving the player another full `ЖДЁТ` ticks.
                ждётС = боря.method_37908().method_8510();
                // No reply for flowers, blocks or known tools, which are handled elsewhere.
                if (Flowers.вид(что) == null
                        && !ToolInventory.блок(что)
                        && Инструменты.род(что) == null)
                    боря.ответить(Lines.БОЙ_ДРУГОЕ, от,
                        Set.of(ждётБроню ? "броня" : "меч"));
            }
            return;
        }
        // метки для реплики: меч или броня и её вид
        Set<String> метки = new HashSet<>();
        // Tags hold the kind, the material word, and "умеет алмазный" when tier-4 swords are
        // known. Armour with no word adds an empty string.
        метки.add(меч > 0 ? "меч" : "броня");
        метки.add(меч > 0 ? видМеча(что) : видБрони(что));
        if (умеетМеч(4)) метки.add("умеет алмазный");
        // Swords are checked against sword tiers and armour against armour tiers. An item that is
        // both is treated as a sword.
        boolean умеет = меч > 0 ? умеетМеч(меч) : умеетБроню(броня);
        if (!умеет) {
            // не умеет — отдаёт обратно и пишет в чат
            отдатьОбратно(боря, что, от, метки);
            // A grey translated chat line goes only to the giver. The `false` flag is passed
            // through unchanged.
            от.method_7353(
                    class_2561.method_43471(
                            меч > 0 ? "mcfriend.gear.no_sword"
                                    : "mcfriend.gear.no_armor")
                                    .method_27692(
                                    class_124.field_1080), false);
            McFriend.LOGGER.info("Боря: снаряжение — {}, таким не умею, вернул",
                    что.method_7909());
            return;
        }
        // Must be read before `ждётС` is cleared below. It is true only when a sword request was
        // still open.
        boolean просил = ждётС >= 0 && !ждётБроню; // просил именно меч
        ждётС = -1;
        // Looks through the whole bag, so armour given earlier may also be put on here.
        if (броня > 0) надеть(боря); // надевает, если лучше надетого
        // просил меч — показывает его, иначе просто отвечает
        if (!просил || меч == 0
                || !показать(боря, что, от, Lines.БОЙ_ВЗЯЛ, метки))
            боря.ответить(Lines.БОЙ_ВЗЯЛ, от, метки);
        // Logged for every accepted gift, whether or not the gift was shown.
        McFriend.LOGGER.info("Боря: снаряжение — ты дал {}", что.method_7909());
    }

    /** Лук, стрелы или щит от хозяина: умеет — оставляет, не умеет —
     *  возвращает. */
    private void подарокЛук(BoryaEntity боря, class_1799 что,
                            class_1657 от) {
        boolean щит = что.method_31574(class_1802.field_8255);
        boolean стрелы = что.method_31574(class_1802.field_8107);
        // Shields check the shield skill. Bows and arrows check the bow skill.
        boolean умеет = щит ? навыкЩита() : навыкЛука();
        Set<String> метки = Set.of(
                щит ? "щит" : стрелы ? "стрелы" : "лук");
        // Arrows are always kept, even without the bow skill; only a bow or shield Боря can't use
        // is sent back.
        if (!стрелы && !умеет) {
            // не умеет — отдаёт обратно
            отдатьОбратно(боря, что, от, метки);
            от.method_7353(class_2561
                    .method_43471(щит ? "mcfriend.gear.no_shield"
                            : "mcfriend.gear.no_bow")
                    .method_27692(class_124.field_1080), false);
            McFriend.LOGGER.info("Боря: снаряжение — {}, таким не умею, "
                    + "вернул", что.method_7909());
            return;
        }
        // о стрелах говорит, только если лук уже есть
        if (умеет && (!стрелы
                || !найти(боря, class_1802.field_8102, true).method_7960()))
            боря.ответить(Lines.БОЙ_ВЗЯЛ, от, метки);
        // Also logs arrows that were kept without a reply.
        McFriend.LOGGER.info("Боря: снаряжение — ты дал {}", что.method_7909());
    }

    /** Слово для вида меча. */
    private static String видМеча(class_1799 чем) {
        if (!(чем.method_7909() instanceof class_1831 t))
            return "";
        // Gold gets its own word here even though `ступеньМеча` puts it on the same tier as iron.
        return t.method_8022() == class_1834.field_8922
                ? "деревянный" : t.method_8022() == class_1834.field_8927
                ? "каменный" : t.method_8022() == class_1834.field_8923
                ? "железный" : t.method_8022() == class_1834.field_8929
                ? "золотой" : t.method_8022() == class_1834.field_8930
                ? "алмазный" : "незеритовый";
    }

    /** Слово для вида брони; материал без своего слова — пустая строка. */
    private static String видБрони(class_1799 чем) {
        if (!(чем.method_7909() instanceof class_1738 броня))
            return "";
        var материал = броня.method_7686();
        // The third tier-1 material in `ступеньБрони` has no word here, so its tag is an empty
        // string.
        return материал.equals(class_1740.field_7897)
                ? "кожаная"
                : материал.equals(class_1740.field_7887)
                ? "кольчужная"
                : материал.equals(class_1740.field_7892)
                ? "железная"
                : материал.equals(class_1740.field_7895)
                ? "золотая"
                : материал.equals(class_1740.field_7889)
                ? "алмазная"
                : материал.equals(class_1740.field_21977)
                ? "незеритовая" : "";
    }

    /** Вещь, которую Боря вернёт хозяину. */
    record Обратно(class_1799 что, class_1657 от, Set<String> метки, long когда) {}

    Обратно обратно() {
        return обратно;
    }

    /** Отдаёт вещь, которой не умеет пользоваться: задачей «Вернуть», если
     *  её можно начать, иначе сразу под ноги хозяину с ответом. */
    private void отдатьОбратно(BoryaEntity боря, class_1799 что, class_1657 от,
                               Set<String> метки) {
        // Only one pending return exists. The earlier item is dropped at once and gets no spoken
        // reply.
        if (обратно != null) вернутьСейчас(боря); // прежнюю вещь — сразу
        if (ReturnTask.canStart(боря)) {
            // A copy is stored, so the record does not follow later changes to the original stack.
            обратно = new Обратно(что.method_7972(), от, метки,
                    боря.method_37908().method_8510());
            return;
        }
        // When the «Вернуть» task can't start, the item is tossed now and the refusal is spoken
        // immediately.
        вернуть(боря, что, от);
        боря.ответить(неУмею(что), от, метки);
    }

    /** Запоминает вещь, чтобы задача «Вернуть» отнесла её хозяину;
     *  false, если задачу начать нельзя. */
    boolean подержатьИВернуть(BoryaEntity боря, class_1799 что,
                              class_1657 от) {
        // Unlike `отдатьОбратно`, this has no immediate fallback: on false the caller keeps the
        // item.
        if (!ReturnTask.canStart(боря)) return false;
        if (обратно != null) вернутьСейчас(боря);
        // Empty tags mean `вернутьПоСтарому` would give a reply with no kind word.
        обратно = new Обратно(что.method_7972(), от, Set.of(),
                боря.method_37908().method_8510());
        return true;
    }

    /** Отдаёт запомненную вещь сразу. */
    void вернутьСейчас(BoryaEntity боря) {
        // Clears the field afterwards, so a second call does nothing.
        if (обратно != null) {
            вернуть(боря, обратно.что(), обратно.от());
            обратно = null;
        }
    }

    /** Отдаёт запомненную вещь сразу и говорит, почему. */
    void вернутьПоСтарому(BoryaEntity боря) {
        // Kept in a local because `вернутьСейчас` clears the field before the reply needs the
        // tags.
        Обратно о = обратно;
        if (о != null) {
            вернутьСейчас(боря);
            боря.ответить(неУмею(о.что()), о.от(), о.метки());
        }
    }

    private void вернуть(BoryaEntity боря, class_1799 что, class_1657 от) {
        // 1) сначала ищем в рюкзаке
        class_1263 мешок = боря.bag();
        // The first bag stack that `method_7984` matches against the stored item is removed and
        // tossed toward the giver's position.
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (class_1799.method_7984(s, что)) {
                мешок.method_5447(i, class_1799.field_8037);
                Toss.подНоги(боря, s, от.method_19538());
                return;
            }
        }
        // 2) или он в руке
        class_1799 вРуке = боря.method_6047();
        // Checked only when no bag slot matched. If neither the bag nor the hand holds it, nothing
        // is dropped.
        if (class_1799.method_7984(вРуке, что)) {
            боря.method_6122(class_1268.field_5808, class_1799.field_8037);
            Toss.подНоги(боря, вРуке, от.method_19538());
        }
    }

    /**
     * Надевает из рюкзака броню, что защищает лучше надетой; снятое кладёт
     * в рюкзак.
     */
    public static void надеть(BoryaEntity боря) {
        class_1263 мешок = боря.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            int с = ступеньБрони(s);
            // Skips non-armour and tiers Боря can't wear. The instanceof also binds `броня`, which
            // the slot lookup below needs.
            if (с == 0 || !умеетБроню(с)
                    || !(s.method_7909() instanceof class_1738 броня))
                continue;
            class_1304 место = броня.method_7685();
            class_1799 надето = боря.method_6118(место);
            // Needs strictly more points, so equal armour is never swapped back and forth. Any
            // armour beats an empty slot, which scores 0.
            if (очкиБрони(s) > очкиБрони(надето)) {
                // The old piece takes the new piece's bag slot. If nothing was worn, that slot
                // becomes empty. Later slots see the updated worn piece.
                мешок.method_5447(i, надето); // старое — в рюкзак
                боря.method_5673(место, s);
                боря.method_5946(место, 2.0f);
            }
        }
    }

    /** Просит у игрока рядом меч или броню, которые уже умеет. */
    private void просить(BoryaEntity боря, long сейчас) {
        if (ждётС >= 0) {
            // After `ЖДЁТ` ticks the wait ends. The fists remark is made only for a sword request
            // and only if the nearest player is in view.
            if (сейчас - ждётС >= ЖДЁТ) {
                ждётС = -1;
                class_1657 ты = боря.method_37908().method_18460(боря, -1.0);
                // меч не дали — говорит, что будет драться кулаками
                if (!ждётБроню && ты != null && боря.method_6057(ты))
                    Remark.сказать(боря, Lines.БОЙ_КУЛАКАМИ, null,
                            Set.of("меч"));
            }
            return;
        }
        // Outside a wait, new requests are considered only on every 40th tick of the entity's tick
        // count.
        if (боря.field_6012 % 40 != 0) return;
        if (!(боря.tasks().current() instanceof NothingToDo
                || боря.tasks().current() instanceof Follow)) return;
        class_1657 ты = боря.method_37908().method_18460(боря, ПРОСИТ_БЛИЖЕ);
        // Only a `class_3222` within `ПРОСИТ_БЛИЖЕ` blocks that passes the `method_7325` check and
        // is in view is asked.
        if (!(ты instanceof class_3222) || ты.method_7325()
                || !боря.method_6057(ты))
            return;
        // сначала просит меч, потом броню
        int меч = умеетМечДо();
        // Asks for a sword only if a new, higher tier opened, no known sword is carried, and
        // `ДеревянныеВещи.добыча()` is false.
        if (меч > просилМеч && лучшийМеч(боря).method_7960()
                && !ToolPlanner.добыча()) {
            просилМеч = меч;
            ждётС = сейчас;
            ждётБроню = false;
            боря.ответить(Lines.БОЙ_ДАЙ, ты, Set.of("меч"));
            return;
        }
        // броню — если не надето ничего, а умеет хотя бы вторую ступень
        int броня = умеетБронюДо();
        // Armour is asked for only from tier 2 up, when no armour is worn at all and
        // `ЖелезныеВещи.делает()` is false.
        if (броня >= 2 && броня > просилБроню && !естьБроня(боря)
                && !IronPlanner.делает()) {
            просилБроню = броня;
            ждётС = сейчас;
            ждётБроню = true;
            боря.ответить(Lines.БОЙ_ДАЙ, ты, Set.of("броня"));
        }
    }

    private static boolean естьБроня(BoryaEntity боря) {
        // True as soon as any slot of the armour group holds something, whatever its tier.
        for (class_1304 место : class_1304.values())
            if (место.method_5925() == class_1304.class_1305.field_6178
                    && !боря.method_6118(место).method_7960())
                return true;
        return false;
    }

    public void сохранить(class_2487 тег) {
        // Only the "already asked" tiers and the tools state are saved. Waits, fight memory and
        // pending gifts start over after loading.
        тег.method_10569("ПросилМеч", просилМеч);
        тег.method_10569("ПросилБроню", просилБроню);
        инструменты.сохранить(тег);
    }

    public void прочитать(class_2487 тег) {
        // Missing keys simply read back as whatever `method_10550` returns. The tools helper reads
        // from the same tag.
        просилМеч = тег.method_10550("ПросилМеч");
        просилБроню = тег.method_10550("ПросилБроню");
        инструменты.прочитать(тег);
    }
}
