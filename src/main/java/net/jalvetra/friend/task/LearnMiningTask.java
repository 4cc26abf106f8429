/*
 * Runs the one-time "learn to mine" scene: equips a pickaxe, looks at it for a while, grants the
 * mine level, then opens the mine window for the player. claims lets the task start only when the
 * player is nearby and the entity is free, and keeps it once it is current; begin resets all
 * per-run fields and equips the pickaxe. tick moves through two steps, ДОСТАЁТ and then ГОВОРИТ,
 * with a hard time limit. end always restores the hands and the gaze, and marks the window as
 * pending if learning happened but the window never opened.
 */
package net.jalvetra.friend.task;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.skills.MineProgress;
import net.jalvetra.friend.skills.MineWindowOpenPayload;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_2246;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * Учится копать: достаёт кирку (сперва кирку хозяйки, иначе любую) в правую
 * руку, смотрит на неё, получает уровень шахты, говорит «научился» и потом
 * открывает окно шахты.
 */
public final class LearnMiningTask implements Task {

    /**
     * Priority reported by rank() when tasks compete.
     */
    static final int RANK = 12;

    /** Сколько тиков смотреть на руку, прежде чем научиться. */
    static final int СМОТРЕТЬ = 15;
    /** Предел в тиках, чтобы не застрять. */
    static final int ДОЛЬШЕ = 600;

    private enum Step {
        /** Смотрит на руку с киркой. */
        ДОСТАЁТ,
        /** Говорит «научился», потом открывает окно. */
        ГОВОРИТ
    }

    /**
     * Per-run state; begin resets every field, so a reused instance starts clean.
     */
    private Step шаг = Step.ДОСТАЁТ;
    private class_1657 ты;
    /**
     * Age of the entity at begin; both limits are measured from it. For example, with begin at age
     * 100, learning fires at age 115 and the task gives up once age passes 700.
     */
    private int с;
    private boolean кончил;
    /** {@code true} — уровень и эффекты уже выданы. */
    private boolean научился;
    /** {@code true} — окно уже открыто; больше не повторяем. */
    private boolean окно;

    /** Координата руки, куда Боря смотрит, пока держит кирку. */
    private class_243 рука;

    /** Сколько раз были показаны эффекты учёбы. */
    public static volatile int эффектов;

    @Override
    public String name() {
        return "учится копать";
    }

    @Override
    public String doing() {
        return шаг == Step.ДОСТАЁТ ? "достаёт кирку хозяйки" : "научился копать";
    }

    @Override
    public int rank() {
        return RANK;
    }

    @Override
    public boolean claims(BoryaEntity who) {
        // Уже учится — держится, пока не кончил.
        if (who.tasks().current() == this) return !кончил;
        // Once this task is current, the first line keeps it until кончил, even if these start
        // conditions stop holding.
        if (!Кирка.пораУчиться()) return false;
        if (!(who.method_37908() instanceof class_3218 мир)) return false;
        class_1657 ты = Кирка.ты(мир, who, 20.0);
        return Кирка.вместе(мир, who, ты)
                && Cave.свободен(who)
                && !who.bubble().говорит()
                && who.method_24828() && !who.method_5799();
    }

    @Override
    public void begin(BoryaEntity who) {
        шаг = Step.ДОСТАЁТ;
        с = who.field_6012;
        кончил = false;
        научился = false;
        окно = false;
        // Looks up the player with a radius of 28, wider than the 20 used in claims; ты may be
        // null, and every later use checks for that.
        ты = who.method_37908() instanceof class_3218 мир ? Кирка.ты(мир, who, 28.0) : null;

        // Кирку — в правую руку; то, что было в руке, — в мешок.
        who.stop();
        var кирка = найтиКирку(who);
        if (!кирка.method_7960()) {
            var вПравой = who.method_6047();
            // The item already in the hand goes into the bag first; whatever part the bag cannot
            // take stays in the hand, and the pickaxe then goes into the other slot.
            if (!вПравой.method_7960() && who.bag() instanceof class_1277 мешок) {
                var не = мешок.method_5491(вПравой.method_7972());
                who.method_6122(class_1268.field_5808,
                        не.method_7960() ? class_1799.field_8037 : не);
            }
            // Equips a one-item copy made from the found stack.
            who.method_5673(class_1304.field_6171, кирка.method_46651(1));
            who.method_5946(class_1304.field_6171, 0f);
            who.показывать(true);
        }

        // The hand point is computed once here and reused every tick, so it does not follow later
        // turns of the body. The entity still looks at it when no pickaxe was found.
        рука = гдеРука(who);
        who.eyes().смотреть(рука, false);

        McFriend.LOGGER.info("Боря: учёба кирке — достаю кирку {}",
                кирка.method_7960() ? "(кирки нет)" : кирка.method_7964().getString());
    }

    /** Кирка хозяйки в руке или мешке; иначе первая попавшаяся кирка. */
    static class_1799 найтиКирку(BoryaEntity who) {
        // Search order: the owner's pickaxe in the hand, then the first one in the bag, then any
        // pickaxe in the hand, then the first pickaxe in the bag. Returns an empty stack when
        // there is none.
        var люба = class_1799.field_8037;
        if (КиркаХозяйки.она(who.method_6047())) return who.method_6047();
        if (who.method_6047().method_7909() instanceof class_1810)
            люба = who.method_6047();
        for (int i = 0; i < who.bag().method_5439(); i++) {
            var s = who.bag().method_5438(i);
            if (КиркаХозяйки.она(s)) return s;
            if (люба.method_7960() && s.method_7909() instanceof class_1810) люба = s;
        }
        return люба;
    }

    /** Точка правой руки: чуть впереди и сбоку, на высоте чуть выше середины тела. */
    static class_243 гдеРука(BoryaEntity who) {
        // Converts the body angle from degrees to radians. At angle 0 the sine is 0, so x gets
        // +0.3, z gets +0.55, and y rises to 58% of the height.
        float угол = who.field_6283 * 0.017453292F;
        double вперёд = 0.55;
        double влево = 0.3;
        return new class_243(
                who.method_23317() - class_3532.method_15374(угол) * вперёд + class_3532.method_15362(угол) * влево,
                who.method_23318() + who.method_17682() * 0.58,
                who.method_23321() + class_3532.method_15362(угол) * вперёд + class_3532.method_15374(угол) * влево);
    }

    @Override
    public void tick(BoryaEntity who) {
        if (кончил) return;
        // The time limit is checked before anything else, so the task also ends during ГОВОРИТ if
        // the bubble never closes. In that case end leaves the window pending.
        if (who.field_6012 - с > ДОЛЬШЕ) { кончил = true; return; }

        who.eyes().смотреть(рука, false);

        if (шаг == Step.ДОСТАЁТ) {
            // No learning happens before 15 ticks have passed since begin.
            if (who.field_6012 - с >= СМОТРЕТЬ) научиться(who);
            return;
        }

        // Договорил — открываем окно.
        if (!who.bubble().моя(this)) {
            открытьОкно(who);
            кончил = true;
        }
    }

    /**
     * Момент «научился»: уровень шахты, искры, звуки и надписи, потом реплика.
     * Окно — когда договорит или если сказать не вышло.
     */
    private void научиться(BoryaEntity who) {
        // The step changes first, so the next tick goes on to the bubble check.
        шаг = Step.ГОВОРИТ;

        // Level and progress are granted only if the skill is not already known, so repeating the
        // scene adds no extra level.
        if (!Кирка.умеет()) {
            if (MineProgress.показСтенки() == null || MineProgress.показУзлы() == null)
                MineProgress.показать(List.of(), List.of("к1"));
            MineProgress.плюсУровень();
            // Waiting for the first dig is set up only when the player's client can receive the
            // window packet.
            if (ты instanceof class_3222 игрок
                    && ServerPlayNetworking.canSend(игрок, MineWindowOpenPayload.TYPE))
                MineProgress.ждатьПервоеКопание();
        }
        научился = true;
        if (who.method_37908() instanceof class_3218 мир) {
            мир.method_14199(class_2398.field_11211,
                    who.method_23317(), who.method_23318() + 1, who.method_23321(),
                    40, 0.5, 0.9, 0.5, 0.05);
        }
        who.показалУровень();

        if (ты != null) {
            ты.method_7353(class_2561.method_43469("mcfriend.mine.level",
                    MineProgress.уровень()), true);
            ты.method_17356(class_3417.field_26980, class_3419.field_15248, 1f, 1f);
            ты.method_17356(class_3417.field_14793.comp_349(), class_3419.field_15248, 0.8f, 1f);
            ты.method_7353(class_2561.method_43471("mcfriend.mine.learned")
                    .method_27692(class_124.field_1060), false);
        }
        эффектов++;
        McFriend.LOGGER.info("Боря: учёба кирке — как новый уровень: искры,"
                + " звук, строка «уровень шахты {}», зелёная надпись",
                MineProgress.уровень());

        McFriend.LOGGER.info("Боря: учёба кирке — научился копать: «Деревянная"
                + " кирка» открыта, уровень шахты {}, вместе {} мин, руды {}",
                MineProgress.уровень(), MineProgress.вместеВШахте() / 1200L,
                MineProgress.рудыУчёбы());
        // If the line could not be said, the window opens right away, because the bubble check
        // would never fire.
        if (!Remark.сказать(who, Lines.ШАХТА_НАУЧИЛСЯ, this)) { открытьОкно(who); кончил = true; }
    }

    /** Окно шахты — один раз. */
    private void открытьОкно(BoryaEntity who) {
        if (окно) return;
        // The flag is set even when послатьОкно sends nothing, so a client that cannot receive the
        // packet is never asked again.
        окно = true;
        who.кирка().окноЖдёт = false;
        послатьОкно(ты);
    }

    /** Шлёт окно шахты игроку, если его клиент принимает этот пакет. */
    static void послатьОкно(class_1657 ты) {
        if (ты instanceof class_3222 игрок
                && ServerPlayNetworking.canSend(игрок, MineWindowOpenPayload.TYPE)) {
            ServerPlayNetworking.send(игрок, new MineWindowOpenPayload());
            McFriend.LOGGER.info("Боря: учёба кирке — окно шахты у тебя");
        }
    }

    @Override
    public boolean done(BoryaEntity who) {
        return кончил;
    }

    @Override
    public void end(BoryaEntity who) {
        // Runs whether the task finished or timed out, so hands, tools and gaze are always
        // restored.
        who.показывать(false);
        ReceivedItemTask.убратьИзРуки(who);
        who.инструментДля(class_2246.field_10418.method_9564());
        Gaze.отпустить(who, рука);
        // Научился, но окно не открылось — оно будет ждать.
        if (научился && !окно) who.кирка().окноЖдёт = true;
        // Drops the player and point references so the instance holds nothing between runs.
        ты = null;
        рука = null;
    }
}
