/*
 * Tracks a window after the entity says the fish line. сказал() opens the window. подобрал()
 * closes it on the first fish picked up from a player and records who gave it and when, so дело()
 * can match pickups from that player within a minute. Depending on the current task, the pickup is
 * either left unanswered or turned into a pending Gift, which естьПодарок, подарок and забыть
 * expose until its deadline. Only ждётДо is saved, so a loaded state never has a pending gift.
 */
package net.jalvetra.friend.task;

import java.util.Locale;
import java.util.UUID;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;

/**
 * Рыба в ответ на «Сколько дашь рыбы?»: после этой реплики Боря ждёт рыбу и, получив её,
 * отвечает подарком или молча, смотря чем занят.
 */
public final class FishGift {

    /**
     * Минута в тиках.
     */
    public static final long МИНУТА = 1_200;

    /**
     * Сколько тиков подарок ждёт ответа.
     */
    static final long ЖДЁТ = 300;

    /**
     * До какого тика ждёт рыбу. {@code -1} — не ждёт.
     */
    private long ждётДо = -1L;
    /**
     * Pending gift. естьПодарок drops it once its deadline passes.
     */
    private Gift подарок;

    /**
     * Полученная рыба, от кого и до какого тика на неё можно ответить.
     */
    record Gift(class_1799 что, class_1657 от, long до) {
    }

    /**
     * Когда и от кого взял последнюю рыбу.
     */
    private long взялаВ = Long.MIN_VALUE;
    /**
     * Starts null, so дело() is false until the first fish is taken.
     */
    private UUID взялаОт;

    /**
     * Подобранное — рыба от того же игрока не позже минуты после взятой рыбы.
     */
    public boolean дело(BoryaEntity.Подобрал п) {
        // Requires fish from a known giver equal to взялаОт, picked up from взялаВ to 1200 ticks
        // after it.
        return рыба(п.что()) && п.от() != null && п.от().method_5667().equals(взялаОт)
                && п.когда() >= взялаВ
                && п.когда() - взялаВ <= МИНУТА;
    }

    /**
     * Считается ли предмет рыбой.
     */
    public static boolean рыба(class_1799 что) {
        return что.method_31574(class_1802.field_8429) || что.method_31574(class_1802.field_8373)
                || что.method_31574(class_1802.field_8209) || что.method_31574(class_1802.field_8509)
                || что.method_31574(class_1802.field_8846);
    }

    /**
     * Реплика — про «сколько дашь рыбы».
     */
    public static boolean проРыбу(Lines.Фраза фраза) {
        // Case-insensitive substring match on the phrase text; null or empty phrases never match.
        return фраза != null && !фраза.пусто()
                && фраза.текст().toLowerCase(Locale.ROOT).contains("сколько дашь рыбы");
    }

    /**
     * Сказал про рыбу — ждёт её, пока звучит реплика, и ещё минуту.
     */
    public void сказал(BoryaEntity who, Lines.Фраза фраза) {
        if (!проРыбу(фраза)) return;
        // A phrase lasting 3.5 s said at tick 1000 sets the end to 1000 + 70 + 1200 = 2270.
        ждётДо = who.method_37908().method_8510() + Math.round(фраза.длится() * 20) + МИНУТА;
        подарок = null;
        McFriend.LOGGER.info("Боря: сказал про рыбу — минуту жду рыбу, до тика {}", ждётДо);
    }

    public boolean ждёт(long сейчас) {
        // The end tick is inclusive.
        return ждётДо >= 0 && сейчас <= ждётДо;
    }

    /**
     * Подобрал рыбу, пока ждал: решает, как на неё ответить.
     */
    public void подобрал(BoryaEntity who, Drops.Taken взято) {
        long сейчас = who.method_37908().method_8510();
        if (!ждёт(сейчас)) return;
        if (взято.from() == null || !рыба(взято.what())) return;

        // Waiting ends at the first fish, so only one fish per phrase is handled.
        ждётДо = -1L;
        взялаВ = сейчас;
        взялаОт = взято.from().method_5667();
        Task дело = who.tasks().current();

        // Рыба — ответ на просьбу поесть.
        if (дело instanceof HungerTask еда && еда.просит()) {
            McFriend.LOGGER.info("Боря: рыба — ответ на просьбу еды, без «я в деле»");
            return;
        }

        if (Flowers.беда(who)) {
            McFriend.LOGGER.info("Боря: рыба молча, беда: {}", дело == null ? "-" : дело.name());
            return;
        }
        // Идёт следом: улыбается, а ответит позже.
        if (дело instanceof Follow && !Flowers.свободен(who)) {
            who.eyes().выходка(9, 1.5f);
            // While following and not free, a one-item copy waits 200 ticks instead of ЖДЁТ.
            подарок = new Gift(взято.what().method_46651(1), взято.from(), сейчас + 200);
            McFriend.LOGGER.info("Боря: рыба на ходу: улыбка, встанет за 10 с — «я в деле»");
            return;
        }
        // Busy with anything other than Grumble or YieldToBuilder: a smile only, no gift.
        if (!Flowers.свободен(who) && !(дело instanceof Grumble) && !(дело instanceof YieldToBuilder)) {
            who.eyes().выходка(9, 1.5f);
            McFriend.LOGGER.info("Боря: рыба молча, занят: {}", дело == null ? "-" : дело.name());
            return;
        }
        // Free, or busy with Grumble or YieldToBuilder: a one-item copy waits ЖДЁТ ticks.
        подарок = new Gift(взято.what().method_46651(1), взято.from(), сейчас + ЖДЁТ);
        McFriend.LOGGER.info("Боря: рыба — сейчас «я в деле»");
    }

    // Есть ли подарок, на который ещё не ответил; просроченный забывается.
    boolean естьПодарок(long сейчас) {
        // An expired gift is forgotten here, so callers only ever see one that can still be
        // answered.
        if (подарок != null && сейчас > подарок.до()) подарок = null;
        return подарок != null;
    }

    Gift подарок() {
        return подарок;
    }

    void забыть() {
        подарок = null;
    }

    public void сброс() {
        ждётДо = -1L;
        подарок = null;
    }

    public void save(class_2487 tag) {
        tag.method_10544("РыбаДо", ждётДо);
    }

    public void load(class_2487 tag) {
        // A missing key means the entity is not waiting.
        ждётДо = tag.method_10545("РыбаДо") ? tag.method_10537("РыбаДо") : -1L;
        подарок = null;
    }
}
