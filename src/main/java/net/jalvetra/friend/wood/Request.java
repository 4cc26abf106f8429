/*
 * Holds the whole mutable state of one log-gathering job and converts it to and from a class_2487.
 * Other code reads and writes the public fields directly and moves шаг through the Step values,
 * while идёт tells whether the job is still active. save writes each persisted field under a fixed
 * English key, and load reads the same keys back, using presence checks to restore the -1 defaults
 * of optional values.
 */
package net.jalvetra.friend.wood;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2501;

/**
 * One assignment "bring me N logs".
 */
public final class Request {

    /**
     * What the friend is doing now. {@link #ДОЛОЖИТЬ}, {@link #ПРИ_ВСТРЕЧЕ}
     * and {@link #МЕСТО} mean the work itself is over.
     */
    public enum Step { ТОПОР, ИСКАТЬ, СПРОСИТЬ, ИДТИ, РУБИТЬ, СПУСК, ОТДАТЬ, СУНДУК, ПРЯТАТЬСЯ,
        /**
         * Steps are stored by name, so renaming or removing a constant makes older saves load with
         * шаг set to ИСКАТЬ.
         */
        ДОЛОЖИТЬ, ПРИ_ВСТРЕЧЕ, МЕСТО, ЖДАТЬ, КРАФТ }
    /** The player who asked, by UUID. */
    public java.util.UUID чей;
    public class_2338 откуда;
    public int сколько;
    public int нарублено;

    public Step шаг = Step.ТОПОР;
    /** Tree to chop. */
    public class_2338 дерево;
    /** Logs of the current tree, as packed positions. */
    public final it.unimi.dsi.fastutil.longs.LongArrayList брёвнаДерева = new it.unimi.dsi.fastutil.longs.LongArrayList();
    public boolean деревоГигант;
    public boolean деревоТвоё;
    public boolean можноТвоё;
    public boolean руками;
    public boolean просилТопор;
    /**
     * Always written under "until", so load reads it without a presence check.
     */
    public long ждётДо = -1;
    public boolean заМной;
    public boolean далеко;
    /** Why the request was dropped; empty if it wasn't. */
    public String бросил = "";
    /**
     * Packed positions are written as a plain long array under "no" and added back one by one on
     * load; a hash set keeps no order.
     */
    public final it.unimi.dsi.fastutil.longs.LongOpenHashSet нельзя = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    /**
     * The three position lists are stored as packed longs in list order, so that order survives a
     * save and load.
     */
    public final java.util.List<class_2338> столб = new java.util.ArrayList<>();
    public final java.util.List<class_2338> мост = new java.util.ArrayList<>();
    public final java.util.List<class_2338> ямки = new java.util.ArrayList<>();
    /** The chest to use, if any. */
    public class_2338 сундук;
    public int вСундуке;
    public boolean ужеГоворил;
    public int выбрано;
    public String вопрос = "";
    public String ответ = "";
    public boolean помощь;
    public boolean взялсяРядом;
    public boolean далекоСказал;
    public boolean ушёл;
    public boolean убежал;
    /**
     * Not written by save; a loaded request starts with it false.
     */
    public boolean другаяСказал;
    public boolean спал;
    /** Time until which the friend waits to get down, or -1. */
    public long ждуСпускаДо = -1;
    public boolean ждалСпуска;

    /**
     * Starts at -1; load checks the key's presence, so a save without it keeps -1.
     */
    public long неРаньше = -1;

    public boolean столбКТебе;
    public boolean мимоТебя;
    public boolean себе;
    public int кубик;

    public static final int ПРОСИТ = 1, САМ = 2;
    public boolean делаетТопор;

    /** The player's share, or -1 if not set. */
    public int тебе = -1;
    public int себеНадо;
    public int своих;
    public int своихПалок;
    /**
     * сменилась, переменБыло and идуОткуда are not written by save, so after load they hold their
     * initial values: false, -1 and null.
     */
    public boolean сменилась;
    public int переменБыло = -1;
    public net.minecraft.class_243 идуОткуда;

    public Request(java.util.UUID чей, class_2338 откуда) {
        this.чей = чей;
        // откуда is dereferenced here, so passing null throws NullPointerException.
        this.откуда = откуда.method_10062();
    }

    /** Whether the request is still being worked on. */
    public boolean идёт() { return шаг != Step.ДОЛОЖИТЬ && шаг != Step.ПРИ_ВСТРЕЧЕ && шаг != Step.МЕСТО; }

    public static final String ТОПОР = "топор", ТВОЁ = "твоё", СУНДУК = "сундук", РУКАМИ = "руками",
            МОЖНО = "можно", НЕЛЬЗЯ = "нельзя", ОТДАЙ = "отдай", ПУСТЬ = "пусть";

    public class_2487 save() {
        class_2487 t = new class_2487();
        t.method_25927("who", чей);
        t.method_10544("from", откуда.method_10063());
        t.method_10569("want", сколько);
        t.method_10569("have", нарублено);

        t.method_10582("step", шаг.name());
        // A null tree writes no "tree" key, and load turns the absent key back into null.
        if (дерево != null) t.method_10544("tree", дерево.method_10063());
        t.method_10556("yours", можноТвоё);
        t.method_10556("hands", руками);
        t.method_10556("asked", просилТопор);
        t.method_10544("until", ждётДо);
        t.method_10556("follow", заМной);
        t.method_10556("far", далеко);
        t.method_10582("quit", бросил);
        t.method_10566("no", new class_2501(нельзя.toLongArray()));
        t.method_10566("pillar", new class_2501(столб.stream().mapToLong(class_2338::method_10063).toArray()));
        t.method_10566("bridge", new class_2501(мост.stream().mapToLong(class_2338::method_10063).toArray()));
        t.method_10566("holes", new class_2501(ямки.stream().mapToLong(class_2338::method_10063).toArray()));
        // The chest count is written only together with a chest, so with no chest вСундуке reloads
        // as 0.
        if (сундук != null) { t.method_10544("chest", сундук.method_10063()); t.method_10569("inChest", вСундуке); }
        t.method_10556("already", ужеГоворил);
        t.method_10569("chosen", выбрано);
        t.method_10582("question", вопрос);
        t.method_10582("answer", ответ);
        t.method_10556("slept", спал);
        t.method_10556("help", помощь);
        // Like нельзя, the tree's logs are already packed longs and go into the array unchanged.
        t.method_10566("treeLogs", new class_2501(брёвнаДерева.toLongArray()));
        t.method_10556("treeGiant", деревоГигант);
        t.method_10556("treeYours", деревоТвоё);
        t.method_10556("helpStarted", взялсяРядом);
        t.method_10556("helpFarSaid", далекоСказал);
        t.method_10556("helpYouLeft", ушёл);
        t.method_10556("helpYouRan", убежал);
        t.method_10544("waitDown", ждуСпускаДо);
        t.method_10556("waitedDown", ждалСпуска);

        t.method_10544("notBefore", неРаньше);

        t.method_10556("pillarToYou", столбКТебе);
        t.method_10556("pastYou", мимоТебя);
        t.method_10556("self", себе);
        t.method_10569("die", кубик);

        t.method_10556("makeAxe", делаетТопор);

        t.method_10569("yourShare", тебе);
        t.method_10569("selfNeed", себеНадо);
        t.method_10569("ownLogs", своих);
        t.method_10569("ownSticks", своихПалок);
        return t;
    }

    public static Request load(class_2487 t) {
        // Rebuilds through the constructor, so the saved start position passes through the same
        // method_10062 step as a new request's.
        Request р = new Request(t.method_25926("who"), class_2338.method_10092(t.method_10537("from")));
        р.сколько = t.method_10550("want");
        р.нарублено = t.method_10550("have");

        try { р.шаг = Step.valueOf(t.method_10558("step")); }
        catch (IllegalArgumentException беда) { р.шаг = Step.ИСКАТЬ; } // unknown step: start searching again
        // Checks "tree" with the same type argument used for "chest", so an absent key yields null
        // instead of a decoded position.
        р.дерево = t.method_10573("tree", 4) ? class_2338.method_10092(t.method_10537("tree")) : null;
        р.можноТвоё = t.method_10577("yours");
        р.руками = t.method_10577("hands");
        р.просилТопор = t.method_10577("asked");
        р.ждётДо = t.method_10537("until");
        р.заМной = t.method_10577("follow");
        р.далеко = t.method_10577("far");
        р.бросил = t.method_10558("quit");
        // Loaded elements go into the final collections the field initializers already created;
        // each list fills from its own key, so reading "bridge" before "pillar" changes nothing.
        for (long к : t.method_10565("no")) р.нельзя.add(к);
        for (long к : t.method_10565("bridge")) р.мост.add(class_2338.method_10092(к));
        for (long к : t.method_10565("pillar")) р.столб.add(class_2338.method_10092(к));
        for (long к : t.method_10565("holes")) р.ямки.add(class_2338.method_10092(к));
        if (t.method_10573("chest", 4)) { р.сундук = class_2338.method_10092(t.method_10537("chest")); р.вСундуке = t.method_10550("inChest"); }
        р.ужеГоворил = t.method_10577("already");
        р.выбрано = t.method_10550("chosen");
        р.вопрос = t.method_10558("question");
        р.ответ = t.method_10558("answer");
        р.спал = t.method_10577("slept");
        р.помощь = t.method_10577("help");
        for (long к : t.method_10565("treeLogs")) р.брёвнаДерева.add(к);
        р.деревоГигант = t.method_10577("treeGiant");
        р.деревоТвоё = t.method_10577("treeYours");
        р.взялсяРядом = t.method_10577("helpStarted");
        р.далекоСказал = t.method_10577("helpFarSaid");
        р.ушёл = t.method_10577("helpYouLeft");
        р.убежал = t.method_10577("helpYouRan");
        // waitDown, notBefore and yourShare are read only when present, so data saved without them
        // restores -1 rather than a missing key's default.
        р.ждуСпускаДо = t.method_10545("waitDown") ? t.method_10537("waitDown") : -1;
        р.ждалСпуска = t.method_10577("waitedDown");

        р.неРаньше = t.method_10545("notBefore") ? t.method_10537("notBefore") : -1;

        р.столбКТебе = t.method_10577("pillarToYou");
        р.мимоТебя = t.method_10577("pastYou");
        р.себе = t.method_10577("self");
        р.кубик = t.method_10550("die");

        р.делаетТопор = t.method_10577("makeAxe");

        р.тебе = t.method_10545("yourShare") ? t.method_10550("yourShare") : -1;
        р.себеНадо = t.method_10550("selfNeed");
        р.своих = t.method_10550("ownLogs");
        р.своихПалок = t.method_10550("ownSticks");
        return р;
    }
}
