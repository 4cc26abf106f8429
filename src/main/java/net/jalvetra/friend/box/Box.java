/*
 * Reads and changes block containers directly, without opening a screen. at turns a position into
 * its container: null for a class_2531 block, and the joined container for a class_2281 block.
 * moveOne and move take stacks out of one container and both hand them to fit, which writes them
 * into the other. count and has scan a container's contents through a filter. open and close only
 * animate the lid and play a sound, and change no contents.
 */
package net.jalvetra.friend.box;

import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2531;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2745;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3708;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/** Работа с ящиком напрямую, без экрана: его содержимое, крышка, перекладывание. */
public final class Box {

    private Box() {
    }

    /** Содержимое ящика; у двойного сундука это общий контейнер обеих половин. Сундук-ловушку не трогаем. */
    public static class_1263 at(class_1937 world, class_2338 pos) {
        // A class_2531 block yields null, so moveOne, move, count and has all give 0 or false for
        // it through their null checks.
        if (trapped(world, pos)) return null;
        class_2680 state = world.method_8320(pos);
        // For a class_2281 block the container comes from the static method_17458 with true as the
        // last argument, not from the block entity. Any other block counts only if its block
        // entity is itself a container.
        if (state.method_26204() instanceof class_2281 chest) return class_2281.method_17458(chest, state, world, pos, true);
        return world.method_8321(pos) instanceof class_1263 c ? c : null;
    }

    public static boolean trapped(class_1937 world, class_2338 pos) {
        return world.method_8320(pos).method_26204() instanceof class_2531;
    }

    /** Виден ли центр блока с глаз: луч ничего не задел или упёрся в сам этот блок. */
    public static boolean visible(class_1937 world, class_243 eyes, class_2338 pos) {
        // Casts a ray from the eye position to the block centre, method_24953 of pos, and takes
        // the first hit.
        class_3965 hit = world.method_17742(new class_3959(eyes, class_243.method_24953(pos),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        // A hit on pos itself counts as visible, so the target does not hide itself. A hit on any
        // other block returns false, including the other half of a double chest when the ray
        // crosses it first.
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17777().equals(pos);
    }

    /** Переложить первую подходящую стопку, сколько из неё влезет. */
    public static int moveOne(class_1263 own, class_1263 box, Predicate<class_1799> allowed) {
        // A null on either side moves nothing, which is what happens when at returned null.
        if (own == null || box == null) return 0;
        for (int i = 0; i < own.method_5439(); i++) {
            class_1799 stack = own.method_5438(i);
            // Empty slots and stacks the filter rejects are skipped. A stack that fits nowhere is
            // skipped below as well, so the search goes on to later slots.
            if (stack.method_7960() || !allowed.test(stack)) continue;
            int before = stack.method_7947();
            // fit writes straight into box and returns what did not fit. Example: 10 items, and
            // box holds a matching stack of 60 out of 64 plus an empty slot. 4 top up that stack,
            // 6 go into the empty slot, rest is 0 and moved is 10.
            int rest = fit(box, stack.method_46651(before));
            int moved = before - rest;
            if (moved == 0) continue;
            // The source shrinks only by what landed, so nothing is doubled or lost. A spent stack
            // is replaced in its slot by field_8037.
            stack.method_7934(moved);
            own.method_5447(i, stack.method_7960() ? class_1799.field_8037 : stack);
            own.method_5431();
            box.method_5431();
            // Returns after the first stack that moved anything, even when other stacks would also
            // fit.
            return moved;
        }
        return 0;
    }

    /** Открыть ящик. */
    public static void open(class_1937 world, class_2338 pos) {
        lid(world, pos, true);
    }

    /** Закрыть. Без этого крышка так и останется открытой. */
    public static void close(class_1937 world, class_2338 pos) {
        lid(world, pos, false);
    }

    /**
     * Крышку сундука двигает блок-событие 1 с числом смотрящих; без игрока его никто не шлёт, поэтому шлём сами.
     * У бочки крышки нет, только звук.
     */
    private static void lid(class_1937 world, class_2338 pos, boolean Open) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof class_2281) {
            // Sends block event type 1 with data 1 to open or 0 to close, in place of a viewer
            // count.
            world.method_8427(pos, state.method_26204(), 1, Open ? 1 : 0);
            // У двойного сундука вторую половину надо известить отдельно.
            class_2350 toward = class_2281.method_9758(state);
            // Only a chest whose field_12506 is not field_12569 has a second half. That half lies
            // one step from pos toward method_9758, and it gets the same event addressed to its
            // own block.
            if (state.method_11654(class_2741.field_12506) != class_2745.field_12569) {
                class_2338 other = pos.method_10093(toward);
                world.method_8427(other, world.method_8320(other).method_26204(), 1, Open ? 1 : 0);
            }
            // A single sound plays at pos for the whole chest, after both events.
            sound(world, pos, Open ? class_3417.field_14982 : class_3417.field_14823);
        } else if (state.method_26204() instanceof class_3708) {
            sound(world, pos, Open ? class_3417.field_17604 : class_3417.field_17603);
        }
    }

    private static void sound(class_1937 world, class_2338 pos, class_3414 sound) {
        // Plays at the block centre with null as the player, volume 0.5 and a pitch of 0.9 plus
        // 0.1 times the value from method_8409().method_43057().
        world.method_43128(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                sound, class_3419.field_15245, 0.5f, world.method_8409().method_43057() * 0.1f + 0.9f);
    }

    /** Сколько подходящих предметов в ящике. */
    public static int count(class_1263 c, Predicate<class_1799> filter) {
        // Sums item counts, not slots, so two matching stacks of 64 give 128.
        if (c == null) return 0;
        int total = 0;
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 s = c.method_5438(i);
            if (!s.method_7960() && filter.test(s)) total += s.method_7947();
        }
        return total;
    }

    /**
     * Same test as count, but it stops at the first match.
     */
    public static boolean has(class_1263 c, Predicate<class_1799> filter) {
        if (c == null) return false;
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 s = c.method_5438(i);
            if (!s.method_7960() && filter.test(s)) return true;
        }
        return false;
    }

    /** Перекладывание из from в to, не больше limit предметов. Пишет напрямую в контейнеры. */
    public static int move(class_1263 from, class_1263 to, Predicate<class_1799> filter, int limit) {
        // A limit of 0 or below does nothing.
        if (from == null || to == null || limit <= 0) return 0;
        int moved = 0;
        for (int i = 0; i < from.method_5439() && moved < limit; i++) {
            class_1799 s = from.method_5438(i);
            if (s.method_7960() || !filter.test(s)) continue;
            // Takes at most what is left of the limit. Example: limit 20 with two stacks of 16.
            // The first gives 16, the second only 4, and the loop ends with moved at 20.
            int take = Math.min(s.method_7947(), limit - moved);
            class_1799 portion = s.method_46651(take);
            int rest = fit(to, portion);
            int done = take - rest;
            // A stack that moves nothing ends the whole pass, so later stacks are not tried.
            // moveOne instead goes on to the next slot.
            if (done == 0) break;
            s.method_7934(done);
            if (s.method_7960()) from.method_5447(i, class_1799.field_8037);
            else from.method_5447(i, s);
            moved += done;
        }
        // Both containers are marked once, at the end, and only if something moved.
        if (moved > 0) {
            from.method_5431();
            to.method_5431();
        }
        return moved;
    }

    /** Докладывает в неполные стопки, потом в пустые слоты; возвращает, сколько не влезло. */
    private static int fit(class_1263 c, class_1799 s) {
        // Works in two passes: first it tops up matching stacks, then it fills empty slots. Items
        // therefore merge before any new slot is used, and every change is written into c
        // directly.
        int rest = s.method_7947();
        for (int i = 0; i < c.method_5439() && rest > 0; i++) {
            class_1799 slot = c.method_5438(i);
            if (slot.method_7960() || !class_1799.method_31577(slot, s)) continue;
            // Room is the smaller of the stack's own maximum and the container's method_5444,
            // minus what the slot holds. A slot at or above that limit is skipped.
            int room = Math.min(slot.method_7914(), c.method_5444()) - slot.method_7947();
            if (room <= 0) continue;
            int put = Math.min(room, rest);
            slot.method_7933(put);
            c.method_5447(i, slot);
            rest -= put;
        }
        for (int i = 0; i < c.method_5439() && rest > 0; i++) {
            if (!c.method_5438(i).method_7960()) continue;
            class_1799 probe = s.method_46651(1);
            // An empty slot is used only if method_5437 accepts a one-item probe of the same item.
            if (!c.method_5437(i, probe)) continue;
            // Each empty slot takes at most one full stack under both limits. Example: rest 150
            // with limits of 64 gives 64, 64 and then 22.
            int put = Math.min(Math.min(s.method_7914(), c.method_5444()), rest);
            c.method_5447(i, s.method_46651(put));
            rest -= put;
        }
        return rest;
    }
}
