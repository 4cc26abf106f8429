/*
 * Runs one mining job: it starts only when a pickaxe is held and FriendEntity offers a reachable
 * target, walks up to the ore, then builds breaking progress every tick until the block breaks.
 * Targets that are unreachable at start, stuck in navigation or more than 100 walking ticks away
 * go back through forgetMiningTarget, which shelves them; a finished break reports through
 * onMined. Crack stages are shown with method_8517 under the friend's id and cleared whenever
 * progress is dropped or the job ends.
 */
package net.jalvetra.friend.entity;

import java.util.EnumSet;

import net.jalvetra.friend.perception.Eyes;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1352;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3489;

/**
 * Подойти к выбранной руде и сломать её киркой, копя прогресс каждый тик.
 */
public class MineGoal extends class_1352 {

    /**
     * Eye-to-centre distance at which mining starts; FriendEntity.canWalkTo also treats this range
     * as reachable without a path.
     */
    static final double REACH = 3.2;
    private static final int SWING_TICKS = 6;
    /**
     * Counts only ticks spent out of reach; at 100 the goal stops and the ore is shelved.
     */
    private static final int GIVE_UP_TICKS = 100;  // 5 с в пути к руде — дальше отказ

    private final FriendEntity friend;
    private class_2338 target;
    private double progress;
    private int walkedTicks;
    private int sinceSwing;

    public MineGoal(FriendEntity friend) {
        this.friend = friend;
        // Claims the field_18405 and field_18406 controls, so goals needing those cannot run
        // alongside it.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!friend.hasPickaxe()) return false;
        class_2338 wanted = friend.getMiningTarget();
        if (wanted == null) return false;
        if (friend.canWalkTo(wanted)) return true;
        // Дороги нет — откладываем руду.
        friend.forgetMiningTarget(wanted);
        return false;
    }

    @Override
    public boolean method_6266() {
        if (target == null || !friend.hasPickaxe()) return false;
        // Ends as soon as the block is no longer ore, for instance when something else broke it.
        if (!Eyes.isOre(friend.method_37908().method_8320(target))) return false;
        return walkedTicks < GIVE_UP_TICKS;
    }

    @Override
    public void method_6269() {
        target = friend.getMiningTarget();
        progress = 0;
        walkedTicks = 0;
        sinceSwing = 0;
    }

    @Override
    public void method_6270() {
        clearCracks();
        // Only a give-up shelves the target; other stops leave it in the queue to be chosen again.
        if (target != null && walkedTicks >= GIVE_UP_TICKS) {
            friend.forgetMiningTarget(target);
        }
        target = null;
        friend.method_5942().method_6340();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6268() {
        if (target == null) return;

        class_243 centre = class_243.method_24953(target);
        friend.method_5988().method_20248(centre.field_1352, centre.field_1351, centre.field_1350);

        double dist = friend.method_33571().method_1022(centre);
        if (dist > REACH) {
            // Очередь могла подсунуть руду ближе текущей — переключаемся на неё.
            class_2338 current = friend.getMiningTarget();
            if (current != null && !current.equals(target)
                    && friend.method_33571().method_1022(class_243.method_24953(current)) < dist) {
                clearCracks();
                target = current;
                progress = 0;
                walkedTicks = 0;
                friend.method_5942().method_6340();
                return;
            }
            // Progress resets while out of reach, so a partly cracked block restarts from zero
            // after she moves away.
            walkedTicks++;
            progress = 0;
            clearCracks();
            // Навигация застряла — откладываем руду.
            if (friend.method_5942().method_31267()) {
                friend.forgetMiningTarget(target);
                target = null;
                return;
            }
            // Навигация простаивает — сами ведём к руде.
            if (friend.method_5942().method_6357()) {
                friend.method_5942().method_6337(centre.field_1352, centre.field_1351, centre.field_1350, 1.0);
            }
            return;
        }
        // Navigation is stopped while in reach so she does not keep walking during the swing.
        friend.method_5942().method_6340();

        class_2680 state = friend.method_37908().method_8320(target);

        sinceSwing++;
        if (sinceSwing >= SWING_TICKS) {
            sinceSwing = 0;
            friend.method_6104(class_1268.field_5808);
            class_2498 sound = state.method_26231();
            friend.method_37908().method_8396(null, target, sound.method_10596(), class_3419.field_15245,
                    (sound.method_10597() + 1f) / 8f, sound.method_10599() * 0.5f);
            spitChips(state);
        }

        // Crack stage is progress times ten, capped at 9; e.g. progress 0.45 shows stage 4.
        progress += stepFor(state);
        friend.method_37908().method_8517(friend.method_5628(), target, Math.min(9, (int) (progress * 10)));

        if (progress >= 1.0) {
            // Breaks with drops enabled, credited to the friend, then clears the target so a new
            // job can start.
            friend.method_37908().method_8651(target, true, friend);
            friend.onMined(target);
            clearCracks();
            target = null;
        }
    }

    /** Доля блока, вскрываемая за тик. */
    private double stepFor(class_2680 state) {
        // E.g. tool speed 6 on hardness 3 with the right tool gives 6 / 3 / 30 ≈ 0.067 per tick,
        // about 15 ticks; speed 1 without it gives 1 / 3 / 100, about 300 ticks, which walking
        // never interrupts.
        float hardness = state.method_26214(friend.method_37908(), target);
        // Negative hardness yields no progress, so the block never breaks; zero hardness breaks it
        // in one tick.
        if (hardness < 0f) return 0;
        if (hardness == 0f) return 1;
        class_1799 tool = friend.method_6118(class_1304.field_6173);
        float speed = tool.method_7924(state);
        // Подходящий инструмент копает быстрее.
        boolean right = tool.method_7951(state);
        return speed / hardness / (right ? 30.0 : 100.0);
    }

    private void spitChips(class_2680 state) {
        if (!(friend.method_37908() instanceof class_3218 level)) return;
        // Крошки летят с той грани блока, что обращена к ней.
        class_243 centre = class_243.method_24953(target);
        class_243 toFriend = friend.method_33571().method_1020(centre);
        // The face is the axis direction closest to the vector from block centre to the friend's
        // eyes.
        class_2350 face = class_2350.method_10142(toFriend.field_1352, toFriend.field_1351, toFriend.field_1350);
        // Offset 0.55 puts the particles just outside that face, which sits 0.5 from the centre.
        class_243 spot = centre.method_1031(face.method_10148() * 0.55, face.method_10164() * 0.55, face.method_10165() * 0.55);
        level.method_14199(new class_2388(class_2398.field_11217, state),
                spot.field_1352, spot.field_1351, spot.field_1350, 6, 0.12, 0.12, 0.12, 0.02);
    }

    private void clearCracks() {
        if (target != null) {
            // Stage -1 removes the crack overlay; nothing is sent when there is no target.
            friend.method_37908().method_8517(friend.method_5628(), target, -1);
        }
    }

    public static boolean isPickaxe(class_1799 stack) {
        return stack.method_31573(class_3489.field_42614);
    }
}
