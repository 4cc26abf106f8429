/*
 * Keeps one companion's iron and furnace state, while FurnaceTask, Печка, IronPlanner and
 * ДелаетВещи do the walking and the furnace work. It caches the iron plan (расклад, recounted on
 * пересчитать or every СЧИТАТЬ ticks), remembers his own furnace and the one where his ore is
 * smelting, and counts how much of his ore and ingots lies in it. проверить compares the furnace
 * with the last look: ore or ingots of his gone, or fuel taken, become a debt on the player at the
 * furnace; a furnace that vanished becomes a broken one, with the breaker, to pick his things up
 * from. A debt is repaid by throwing the items back, or taken back by force in наказать. The
 * one-time requests for iron and for cobblestone, the furnace-placing flag that the click handler
 * reads and the window mask live here too. прочитать and сохранить keep all of it under the
 * Печка* and Железо* keys.
 */
package net.jalvetra.friend.task;

import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2609;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Запас железа Бори: расклад железа, своя печка и та, где плавится его руда, сколько его в ней,
 * долг того, кто забрал из печки, сломанная печка и просьбы.
 */
public final class IronFurnaceTask {

    /** Раз в сколько тиков пересчитывать расклад. */
    static final int СЧИТАТЬ = 20;
    /** Раз в сколько тиков смотреть в печку. */
    static final int СМОТРЕТЬ = 10;
    /** Сколько тиков злится и дуется за печку. */
    static final long ОБИДА = 1200;

    /** Чем он в печке: слитки на выходе, руда на входе, топливо в топке. */
    public enum Что {
        СЛИТКИ("слитков"), РУДА("руды"), ТОПЛИВО("топлива");

        /** Для журнала: «3 слитков». */
        final String метка;

        Что(String метка) {
            this.метка = метка;
        }
    }

    /** Своя печка и стоит ли она на улице. */
    private class_2338 печка;
    private boolean уличная;
    /** Печка, где плавится его руда. */
    private class_2338 плавит;
    /** Его в печке: руда на входе и слитки на выходе. */
    private int моё;
    /** Что было в печке при последнем взгляде; -1 — не смотрел. */
    private int былоРуды = -1, былоСлитков = -1, былоТоплива = -1;
    /** Каким топливом топил, сколько его забрали и кто. */
    private class_1792 топливо;
    private int топливаЗабрали;
    private UUID топливоЗабрал;
    /** Долг: сколько, чего, какой вещью и кто должен. */
    private int долг;
    private Что долгЧто = Что.СЛИТКИ;
    private class_1792 долгВещь;
    private UUID должник;
    /** Сломанная печка, у которой лежит его добро, и кто её сломал. */
    private class_2338 сломана;
    private UUID сломалКто;
    /** У печки уже сказал, что ждёт. */
    private boolean сказалУПечки;
    /** Ставит печку (а не верстак): щелчок по блоку пишет про печку. */
    public boolean ставитПечку;
    /** Просил железо; просил булыжник на печку. */
    private boolean просил, просилКамень;
    /** Расклад и когда посчитан; пересчитать на следующем вопросе. */
    private IronPlanner.Plan план;
    private long планВ = Long.MIN_VALUE / 2;
    private boolean пересчитать = true;
    /** Нужно ли ему железное и что показать в окне. */
    private boolean нужноЖелезное;
    private int вОкне;
    /** Последний разобранный подбор. */
    private BoryaEntity.Подобрал видел;

    /** Каждый тик — возврат долга; раз в {@link #СМОТРЕТЬ} — печка; раз в {@link #СЧИТАТЬ} — расклад. */
    public void тик(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        вернули(who);
        if (who.field_6012 % СМОТРЕТЬ == 0) проверить(who, мир);
        if (who.field_6012 % СЧИТАТЬ != 0) return;
        if (IronPlanner.делает()) {
            расклад(who, мир);
        } else {
            план = null;
            нужноЖелезное = false;
            вОкне = 0;
        }
    }

    // ============================================================= расклад ===

    /** Запас изменился — расклад посчитать заново. */
    public void пересчитать() {
        пересчитать = true;
    }

    /** Расклад железа: свежий, если запас менялся или прошло {@link #СЧИТАТЬ} тиков. */
    public IronPlanner.Plan расклад(BoryaEntity who, class_3218 мир) {
        long сейчас = мир.method_8510();
        if (план == null || пересчитать || сейчас - планВ >= СЧИТАТЬ) {
            план = IronPlanner.посчитать(who, мир);
            планВ = сейчас;
            пересчитать = false;
            нужноЖелезное = план.нужно > 0;
            вОкне = IronPlanner.маска(план);
            // Iron covers everything now, so a later shortage may be asked about again.
            if (план.неХватает() <= 0) просил = false;
        }
        return план;
    }

    /** Нужна ли ему железная вещь — по последнему раскладу. */
    public boolean нужноЖелезное() {
        return нужноЖелезное;
    }

    /** Нужные железные вещи — биты для окна. */
    public int вОкне() {
        return вОкне;
    }

    // =============================================================== печка ===

    /** Печка, где плавится его руда, или null. */
    public class_2338 плавит() {
        return плавит;
    }

    /** Сколько его в печке. */
    public int моёВПечке() {
        return моё;
    }

    /** Начать плавку в этой печке. */
    public void начать(class_3218 мир, class_2338 где) {
        плавит = где.method_10062();
        моё = 0;
        топливаЗабрали = 0;
        топливоЗабрал = null;
        сказалУПечки = false;
        снимок(мир);
        McFriend.LOGGER.info("Боря: железо — плавлю в печке {}", плавит.method_23854());
    }

    /** Плавка кончилась: его в печке нет. */
    public void кончить() {
        if (плавит != null) McFriend.LOGGER.info("Боря: железо — с печкой {} всё", плавит.method_23854());
        плавит = null;
        моё = 0;
        топливаЗабрали = 0;
        топливоЗабрал = null;
        сказалУПечки = false;
        былоРуды = былоСлитков = былоТоплива = -1;
    }

    /** Положил в печку руды. */
    public void положилРуды(class_3218 мир, int сколько) {
        моё += Math.max(0, сколько);
        снимок(мир);
        пересчитать = true;
    }

    /** Положил в топку топливо. */
    public void положилТопливо(class_3218 мир, class_1792 что) {
        топливо = что;
        снимок(мир);
    }

    /** Забрал из печки слитки. */
    public void забралСлитки(class_3218 мир, int сколько) {
        моё = Math.max(0, моё - Math.max(0, сколько));
        снимок(мир);
        пересчитать = true;
    }

    /** Подложил своё топливо вместо забранного. */
    public void топливоПодложил() {
        топливаЗабрали = 0;
        топливоЗабрал = null;
        былоТоплива = -1;
    }

    /** Сколько его топлива забрали из топки. */
    public int топливаЗабрали() {
        return топливаЗабрали;
    }

    public boolean сказалУПечки() {
        return сказалУПечки;
    }

    public void сказалУПечки(boolean да) {
        сказалУПечки = да;
    }

    /** Своя печка. */
    public class_2338 печка() {
        return печка;
    }

    /** Поставил свою печку (или забыл её — null); {@code уличная} — стоит вне дома. */
    public void печка(class_2338 где, boolean уличная) {
        печка = где == null ? null : где.method_10062();
        this.уличная = где != null && уличная;
        if (где != null) просилКамень = false;
    }

    /** Своя печка стоит на улице. */
    public boolean уличная() {
        return уличная;
    }

    /** Запомнить, что в печке сейчас: руда, слитки и его топливо. */
    private void снимок(class_3218 мир) {
        class_2609 f = плавит == null ? null : Печка.тут(мир, плавит);
        if (f == null) {
            былоРуды = былоСлитков = былоТоплива = -1;
            return;
        }
        былоРуды = Печка.руды(f);
        былоСлитков = Печка.слитков(f);
        былоТоплива = топлива(f);
    }

    private int топлива(class_2609 f) {
        class_1799 s = f.method_5438(Печка.ТОПЛИВО);
        return топливо != null && s.method_31574(топливо) ? s.method_7947() : 0;
    }

    /**
     * Посмотреть в печку: пропала — сломана; его руды или слитков стало меньше — долг на того, кто
     * у печки; топлива убыло не по одному на горение — забрали.
     */
    public void проверить(BoryaEntity who, class_3218 мир) {
        if (плавит == null) {
            // His own furnace, gone while nothing smelted in it, is just forgotten.
            if (печка != null && мир.method_8477(печка) && Печка.тут(мир, печка) == null) {
                McFriend.LOGGER.info("Боря: железо — своей печки {} больше нет", печка.method_23854());
                печка(null, false);
            }
            return;
        }
        // An unloaded furnace cannot be told from a broken one, so it is left until it loads.
        if (!мир.method_8477(плавит)) return;
        class_2609 f = Печка.тут(мир, плавит);
        if (f == null) {
            сломана = плавит;
            сломалКто = Печка.ктоСломал(мир, плавит);
            if (плавит.equals(печка)) печка(null, false);
            McFriend.LOGGER.info("Боря: железо — печку {} сломали{}, моего в ней было {}",
                    плавит.method_23854(), сломалКто == null ? "" : " (кто — знаю)", моё);
            плавит = null;
            моё = 0;
            топливаЗабрали = 0;
            былоРуды = былоСлитков = былоТоплива = -1;
            пересчитать = true;
            return;
        }
        int руды = Печка.руды(f), слитков = Печка.слитков(f), топлива = топлива(f);
        if (былоРуды >= 0) {
            // Smelting turns ore into ingots one for one, so only taking makes the sum drop; other
            // people's items above his share may come and go.
            int было = Math.min(былоРуды + былоСлитков, моё);
            int стало = руды + слитков;
            if (стало < было) {
                int взяли = было - стало;
                Что что = слитков < былоСлитков ? Что.СЛИТКИ : Что.РУДА;
                моё -= взяли;
                class_3222 кто = Печка.ктоУПечки(мир, плавит);
                if (кто != null) {
                    задолжал(что, что == Что.СЛИТКИ ? class_1802.field_8620 : class_1802.field_33400,
                            взяли, кто.method_5667());
                }
                McFriend.LOGGER.info("Боря: железо — из печки {} взяли моего {} {}{}", плавит.method_23854(),
                        взяли, что.метка, кто == null ? ", кто — не видел" : "");
                пересчитать = true;
            }
            // A burning furnace with ore eats one fuel item at a time; anything else is taken.
            if (топливо != null && былоТоплива >= 0 && топлива < былоТоплива) {
                int ушло = былоТоплива - топлива;
                if (!(ушло == 1 && руды > 0 && Печка.горит(мир, f) > 0)) {
                    топливаЗабрали += ушло;
                    class_3222 кто = Печка.ктоУПечки(мир, плавит);
                    if (кто != null) топливоЗабрал = кто.method_5667();
                    McFriend.LOGGER.info("Боря: железо — из топки {} забрали {} топлива", плавит.method_23854(), ушло);
                }
            }
        }
        былоРуды = руды;
        былоСлитков = слитков;
        былоТоплива = топлива;
    }

    // ================================================================ долг ===

    private void задолжал(Что что, class_1792 вещь, int сколько, UUID кто) {
        // A new debtor or a new kind replaces the old debt; the same one adds up.
        if (долг > 0 && кто.equals(должник) && что == долгЧто) {
            долг += сколько;
        } else {
            долг = сколько;
            долгЧто = что;
        }
        долгВещь = вещь;
        должник = кто;
    }

    /** Топливо забрали, а подложить нечем — это долг. */
    public void долгЗаТопливо() {
        if (топливаЗабрали <= 0) return;
        if (топливоЗабрал != null) задолжал(Что.ТОПЛИВО, топливо, топливаЗабрали, топливоЗабрал);
        топливаЗабрали = 0;
        топливоЗабрал = null;
    }

    /** Сколько ему должны. */
    public int долг() {
        return долг;
    }

    /** Чего должны — для журнала. */
    public String долгЧто() {
        return долгЧто.метка;
    }

    /** Должник, если он в этом мире. */
    public class_1657 должник(class_3218 мир) {
        return долг > 0 && должник != null ? мир.method_18470(должник) : null;
    }

    /** Что сказать должнику. */
    public class_2960 фразаВерни() {
        return switch (долгЧто) {
            case СЛИТКИ -> Lines.ПЕЧКА_ВЕРНИ_СЛИТКИ;
            case РУДА -> Lines.ПЕЧКА_ВЕРНИ_РУДУ;
            case ТОПЛИВО -> Lines.ПЕЧКА_ВЕРНИ_ТОПЛИВО;
        };
    }

    /** Годится ли вещь в уплату долга. */
    private boolean вДолг(class_1799 s) {
        if (s.method_7960()) return false;
        return долгЧто == Что.ТОПЛИВО ? долгВещь != null && s.method_31574(долгВещь) : IronPlanner.железо(s);
    }

    /** Должник кинул ему то, что должен: долг меньше. */
    private void вернули(BoryaEntity who) {
        BoryaEntity.Подобрал п = who.подобрал();
        // Compared by identity, so each pickup record is handled once.
        if (п == null || п == видел) return;
        видел = п;
        if (долг <= 0 || п.от() == null || !п.от().method_5667().equals(должник) || !вДолг(п.что())) return;
        долг = Math.max(0, долг - п.что().method_7947());
        McFriend.LOGGER.info("Боря: железо — ты вернул {}, должен ещё {}", п.что().method_7947(), долг);
        пересчитать = true;
    }

    /**
     * Не вернул вовремя: отнимает у игрока долг (своё — в мешок, что не влезло — под ноги),
     * злится за печку и дуется на него; без игрока — только злится. Долг снят.
     */
    public void наказать(BoryaEntity who, class_3218 мир, class_3222 игрок) {
        long сейчас = мир.method_8510();
        int отнял = 0;
        if (игрок != null && долг > 0) {
            отнял = Печка.отнять(игрок, долгЧто, долгВещь, долг);
            class_1792 что = долгВещь != null ? долгВещь
                    : долгЧто == Что.РУДА ? class_1802.field_33400 : class_1802.field_8620;
            for (int n = отнял; n > 0; ) {
                int k = Math.min(n, что.method_7882());
                class_1799 остаток = who.stow(new class_1799(что, k));
                if (!остаток.method_7960()) who.method_5775(остаток);
                n -= k;
            }
            who.дуться(игрок, сейчас + ОБИДА);
        }
        who.обиделсяЗаПечку(сейчас + ОБИДА);
        McFriend.LOGGER.info("Боря: железо — не вернул {} {}: отнял {}, злюсь", долг, долгЧто.метка, отнял);
        долг = 0;
        должник = null;
        долгВещь = null;
        пересчитать = true;
    }

    // ===================================================== сломанная печка ===

    /** Сломанная печка, у которой лежит его добро, или null. */
    public class_2338 сломана() {
        return сломана;
    }

    /** Кто сломал печку, если он в этом мире. */
    public class_1657 сломалКто(class_3218 мир) {
        return сломалКто == null ? null : мир.method_18470(сломалКто);
    }

    /** Забыть сломанную печку. */
    public void сломануЗабыть() {
        сломана = null;
        сломалКто = null;
    }

    /** Подобрать у сломанной печки своё: руду, слитки, уголь, топливо и саму печку. */
    public void подобратьСЗемли(BoryaEntity who, class_3218 мир) {
        if (сломана == null) return;
        var взял = Drops.gather(who, new class_238(сломана).method_1014(3.0), who::stow,
                (class_1542 лежит) -> своё(лежит.method_6983()));
        McFriend.LOGGER.info("Боря: железо — подобрал у сломанной печки {}: {}", сломана.method_23854(), взял.size());
        сломануЗабыть();
        пересчитать = true;
    }

    private boolean своё(class_1799 s) {
        return IronPlanner.железо(s) || IronPlanner.уголь(s) || s.method_31574(class_1802.field_8732)
                || топливо != null && s.method_31574(топливо);
    }

    // ============================================================= просьбы ===

    /** Просил ли уже железо. */
    public boolean просил() {
        return просил;
    }

    public void попросил() {
        просил = true;
    }

    /** Просил ли уже булыжник на печку. */
    public boolean просилКамень() {
        return просилКамень;
    }

    public void попросилКамень() {
        просилКамень = true;
    }

    /**
     * Просит ли он эту вещь: в уплату долга; железо, пока его не хватает; уголь на своё сырьё;
     * булыжник, пока просил его на печку.
     */
    public boolean просит(BoryaEntity who, class_1799 stack) {
        if (долг > 0 && вДолг(stack)) return true;
        if (!IronPlanner.делает()) return false;
        if (IronPlanner.железо(stack)) return план != null && план.неХватает() > 0;
        if (IronPlanner.уголь(stack)) {
            return IronPlanner.угляУНего(who) < IronPlanner.угляНа(IronPlanner.сырьяУНего(who));
        }
        return просилКамень && ToolPlanner.камень(stack) && ToolPlanner.камняУНего(who) < Печка.БУЛЫЖНИКА;
    }

    // ============================================================== запись ===

    public void сохранить(class_2487 tag) {
        if (печка != null) tag.method_10544("ПечкаСвоя", печка.method_10063());
        tag.method_10556("ПечкаУличная", уличная);
        if (плавит != null) tag.method_10544("ПечкаПлавит", плавит.method_10063());
        tag.method_10569("ПечкаМоё", моё);
        if (топливо != null) tag.method_10582("ПечкаТопливо", class_7923.field_41178.method_10221(топливо).toString());
        tag.method_10569("ПечкаТопливаЗабрали", топливаЗабрали);
        if (топливоЗабрал != null) tag.method_25927("ПечкаТопливоЗабрал", топливоЗабрал);
        if (сломана != null) tag.method_10544("ПечкаСломана", сломана.method_10063());
        if (сломалКто != null) tag.method_25927("ПечкаСломалКто", сломалКто);
        tag.method_10556("ПечкаКаменьПросил", просилКамень);
        tag.method_10556("ЖелезоПросил", просил);
        // The debt is written only together with its debtor.
        if (долг > 0 && должник != null) {
            tag.method_10569("ЖелезоДолг", долг);
            tag.method_10569("ЖелезоДолгЧто", долгЧто.ordinal());
            if (долгВещь != null) tag.method_10582("ЖелезоДолгВещь", class_7923.field_41178.method_10221(долгВещь).toString());
            tag.method_25927("ЖелезоДолжник", должник);
        }
    }

    public void прочитать(class_2487 tag) {
        печка = tag.method_10545("ПечкаСвоя") ? class_2338.method_10092(tag.method_10537("ПечкаСвоя")) : null;
        уличная = печка != null && tag.method_10577("ПечкаУличная");
        плавит = tag.method_10545("ПечкаПлавит") ? class_2338.method_10092(tag.method_10537("ПечкаПлавит")) : null;
        моё = плавит == null ? 0 : Math.max(0, tag.method_10550("ПечкаМоё"));
        топливо = вещь(tag.method_10558("ПечкаТопливо"));
        топливаЗабрали = Math.max(0, tag.method_10550("ПечкаТопливаЗабрали"));
        топливоЗабрал = tag.method_25928("ПечкаТопливоЗабрал") ? tag.method_25926("ПечкаТопливоЗабрал") : null;
        сломана = tag.method_10545("ПечкаСломана") ? class_2338.method_10092(tag.method_10537("ПечкаСломана")) : null;
        сломалКто = tag.method_25928("ПечкаСломалКто") ? tag.method_25926("ПечкаСломалКто") : null;
        просилКамень = tag.method_10577("ПечкаКаменьПросил");
        просил = tag.method_10577("ЖелезоПросил");
        if (tag.method_25928("ЖелезоДолжник")) {
            долг = Math.max(0, tag.method_10550("ЖелезоДолг"));
            int что = tag.method_10550("ЖелезоДолгЧто");
            // An unknown kind falls back to ingots.
            долгЧто = что >= 0 && что < Что.values().length ? Что.values()[что] : Что.СЛИТКИ;
            долгВещь = вещь(tag.method_10558("ЖелезоДолгВещь"));
            должник = tag.method_25926("ЖелезоДолжник");
        } else {
            долг = 0;
            должник = null;
            долгВещь = null;
        }
        // The furnace is looked at afresh after loading.
        былоРуды = былоСлитков = былоТоплива = -1;
        пересчитать = true;
    }

    /** Вещь по её id в реестре; пустой или неизвестный id — null. */
    private static class_1792 вещь(String id) {
        class_2960 ключ = id == null || id.isEmpty() ? null : class_2960.method_12829(id);
        if (ключ == null) return null;
        return class_7923.field_41178.method_17966(ключ).orElse(null);
    }
}
