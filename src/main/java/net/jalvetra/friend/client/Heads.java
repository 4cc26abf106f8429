/*
 * Finds where a mob's head is in the world for a given tickProgress. где sets the renderer's own
 * model to the mob's angles through поставить, builds a matrix stack in the order the class
 * comment describes, then walks the model's parts with обойти. A shared BoxCandidate keeps the
 * biggest box met so far, and its centre is turned into world coordinates. Mobs that are not
 * class_1309, babies, and renderers that are not class_922 all give null.
 */
package net.jalvetra.friend.client;

import net.jalvetra.friend.client.mixin.ModelHeads;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3882;
import net.minecraft.class_4587;
import net.minecraft.class_4592;
import net.minecraft.class_5597;
import net.minecraft.class_583;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.joml.Vector3f;

/**
 * Где у моба голова, в мире, под текущим тиком анимации. Та же модель,
 * что рисует моба, ставится с теми же углами поворота, после — обычная
 * геометрия.
 */
@Environment(EnvType.CLIENT)
public final class Heads {

    /** Сдвиг вниз, который делается перед моделью живой сущности. */
    private static final float СТЕРЖЕНЬ = 1.501f;

    private Heads() {}

    /** Центр самой крупной коробки головы в мировых координатах, или null (в том числе для детёнышей). */
    public static class_243 где(class_1297 entity, float tickProgress) {
        if (!(entity instanceof class_1309 mob) || mob.method_6109()) return null;

        class_897<?> renderer = class_310.method_1551()
                .method_1561().method_3953(entity);
        if (!(renderer instanceof class_922<?, ?> wrapped)) return null;

        class_583<?> model = wrapped.method_4038();
        // Body yaw, head yaw and pitch are each taken at tickProgress from a pair of fields, so
        // the result matches the frame being drawn rather than the last tick.
        float bodyYaw = class_3532.method_17821(tickProgress, mob.field_6220, mob.field_6283);
        float headYaw = class_3532.method_17821(tickProgress, mob.field_6259, mob.field_6241);
        float pitch = class_3532.method_16439(tickProgress, mob.field_6004, mob.method_36455());

        // The head angle is passed relative to the body (headYaw minus bodyYaw, through
        // method_15393). поставить must run before the walk so that the parts already carry these
        // angles when обойти reads their poses.
        поставить(model, mob, tickProgress, class_3532.method_15393(headYaw - bodyYaw), pitch);

        // Each transform applies to everything after it, so the order is fixed: move to the mob's
        // position, turn by 180 minus bodyYaw, flip x and y, scale, then shift down by СТЕРЖЕНЬ.
        // For example, with scale 1 the shift is 1.501 units in model space.
        class_4587 stack = new class_4587();
        stack.method_22904(class_3532.method_16436(tickProgress, mob.field_6014, mob.method_23317()),
                class_3532.method_16436(tickProgress, mob.field_6036, mob.method_23318()),
                class_3532.method_16436(tickProgress, mob.field_5969, mob.method_23321()));
        stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - bodyYaw));
        stack.method_22905(-1, -1, 1);
        float scale = mob.method_55693();
        stack.method_22905(scale, scale, scale);
        stack.method_46416(0, -СТЕРЖЕНЬ, 0);

        // берём самую крупную коробку; у моделей с одним корнем — только
        // те, в пути которых есть «head». Список голов берётся через примесь.
        BoxCandidate лучший = new BoxCandidate();
        // Only three model kinds are searched. Any other model leaves лучший untouched, so the
        // method returns null.
        if (model instanceof class_3882 headed) {
            обойти(headed.method_2838(), stack, лучший, false);
        } else if (model instanceof class_5597<?> single) {
            обойти(single.method_32008(), stack, лучший, true);
        } else if (model instanceof class_4592<?> animal) {
            // The cast relies on the ModelHeads mixin being applied to class_4592.
            Iterable<class_630> roots = ((ModelHeads) animal).mcfriend$headParts();
            for (class_630 root : roots) обойти(root, stack, лучший, false);
        }
        // объём starts at -1, so a negative value here means no box was visited.
        if (лучший.объём < 0) return null;
        return new class_243(лучший.середина.x(), лучший.середина.y(), лучший.середина.z());
    }

    /** petOnly — брать только коробки, в пути которых есть «head». */
    private static void обойти(class_630 part, class_4587 stack,
                               BoxCandidate лучший, boolean petOnly) {
        // method_35745 calls the lambda for every cuboid with that part's pose already applied to
        // the stack.
        part.method_35745(stack, (pose, path, index, cuboid) -> {
            if (petOnly && !path.contains("head")) return;
            float объём = (cuboid.field_3648 - cuboid.field_3645)
                    * (cuboid.field_3647 - cuboid.field_3644)
                    * (cuboid.field_3646 - cuboid.field_3643);
            // Because the test is strict, a box that only ties the best keeps the one visited
            // first.
            if (объём <= лучший.объём) return;
            лучший.объём = объём;
            // Dividing the sum of the two edges by 32 halves it to get the midpoint and also
            // divides by 16. For example, edges 0 and 8 give 8 / 32 = 0.25.
            лучший.середина.set((cuboid.field_3645 + cuboid.field_3648) / 32.0f,
                    (cuboid.field_3644 + cuboid.field_3647) / 32.0f,
                    (cuboid.field_3643 + cuboid.field_3646) / 32.0f);
            // The midpoint is transformed in place and only when the best box changes, so середина
            // always holds world coordinates of the current best.
            pose.method_23761().transformPosition(лучший.середина);
        });
    }

    @Environment(EnvType.CLIENT)
    private static final class BoxCandidate {
        float объём = -1;
        final Vector3f середина = new Vector3f();
    }

    /**
     * Swing is capped at 1 and age is field_6012 plus the fraction t. method_2816 is called before
     * method_2819, both on the same model.
     */
    private static void поставить(class_583 model, class_1309 mob, float t, float headDelta, float pitch) {
        float limb = mob.field_42108.method_48572(t);
        float swing = Math.min(1.0f, mob.field_42108.method_48570(t));
        float age = mob.field_6012 + t;
        model.method_2816(mob, limb, swing, t);
        model.method_2819(mob, limb, swing, age, headDelta, pitch);
    }
}
