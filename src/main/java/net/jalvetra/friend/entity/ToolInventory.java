/*
 * Keeps the ally's items in one fixed inventory of ВСЕГО slots and routes every item through своя,
 * which maps it to the worn slot of its kind or -1 for a plain bag item. Insertions go through
 * distribute, which tries the worn slot and its spare before the bag, while годится applies the
 * same rule when a slot is set directly. прибрать re-sorts afterwards: it evicts misplaced items,
 * lets weight decide which item of each kind is worn and which is the spare, collects arrows and
 * refills the block slots. All of these rely on the fixed slot constants and the parallel worn and
 * spare tables.
 */
package net.jalvetra.friend.entity;

import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.item.КиркаХозяйки;
import net.jalvetra.friend.item.Чары;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.wood.Axes;
import net.minecraft.class_1277;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1831;
import net.minecraft.class_1834;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3489;

/**
 * The ally's inventory: {@link #ОБЫЧНЫХ} bag slots, then worn slots that only
 * take their own kind of item (one per tool, the arrows, the shield and two
 * block slots), then a spare slot behind each single-item worn slot.
 */
public final class ToolInventory extends class_1277 {
    /**
     * The bag holds slots 0 to 26, so this count also equals the first worn index КИРКА; changing
     * it means shifting every worn and spare constant below.
     */
    public static final int ОБЫЧНЫХ = 27;
    public static final int КИРКА = 27;
    public static final int ТОПОР = 28;
    public static final int ЛОПАТА = 29;
    public static final int МОТЫГА = 30;
    public static final int МЕЧ = 31;
    public static final int ЛУК = 32;
    public static final int СТРЕЛЫ = 33;
    public static final int ЩИТ = 34;
    public static final int БЛОКИ_1 = 35;
    public static final int БЛОКИ_2 = 36;
    // Backup slots for every kind of single-item equipment.
    public static final int ЗАПАС_КИРКА = 37;
    public static final int ЗАПАС_ТОПОР = 38;
    public static final int ЗАПАС_ЛОПАТА = 39;
    public static final int ЗАПАС_МОТЫГА = 40;
    public static final int ЗАПАС_МЕЧ = 41;
    public static final int ЗАПАС_ЛУК = 42;
    public static final int ЗАПАС_ЩИТ = 43;
    /**
     * Total slot count handed to the parent inventory; every loop over worn and spare slots runs
     * from ОБЫЧНЫХ up to this bound.
     */
    public static final int ВСЕГО = 44;

    // The worn slots shown on the screen.
    public static final int[] В_ОКНЕ = {КИРКА, ТОПОР, ЛОПАТА, МОТЫГА,
            МЕЧ, ЛУК, СТРЕЛЫ, ЩИТ};
    /**
     * Both block slots, used together as insertion targets for blocks and as the range the block
     * counters sum over.
     */
    public static final int[] БЛОКИ = {БЛОКИ_1, БЛОКИ_2};
    // The worn single-item slots that have a spare backing them.
    private static final int[] SINGLE_ITEM_SLOTS = {КИРКА, ТОПОР, ЛОПАТА, МОТЫГА, МЕЧ, ЛУК, ЩИТ};
    // The spares sit in the same order, so a worn slot's spare is at the same index.
    public static final int[] ЗАПАСНЫЕ = {ЗАПАС_КИРКА, ЗАПАС_ТОПОР, ЗАПАС_ЛОПАТА, ЗАПАС_МОТЫГА, ЗАПАС_МЕЧ, ЗАПАС_ЛУК, ЗАПАС_ЩИТ};

    /** The spare slot backing a worn slot, or {@code -1} if the slot has none. */
    public static int запасная(int worn) {
        // A linear scan over the parallel arrays; arrows and the two block slots aren't in
        // SINGLE_ITEM_SLOTS, so they get -1.
        for (int i = 0; i < SINGLE_ITEM_SLOTS.length; i++) {
            if (SINGLE_ITEM_SLOTS[i] == worn) return ЗАПАСНЫЕ[i];
        }
        return -1;
    }

    /** The worn slot a spare backs, or {@code -1} if {@code spare} isn't one. */
    public static int главная(int spare) {
        // Inverse of запасная over the same parallel arrays; for example 41 maps back to МЕЧ, 31.
        for (int i = 0; i < ЗАПАСНЫЕ.length; i++) {
            if (ЗАПАСНЫЕ[i] == spare) return SINGLE_ITEM_SLOTS[i];
        }
        return -1;
    }
    // The bag slots, in order.
    private static final int[] MAIN_SLOTS = new int[ОБЫЧНЫХ];
    static {
        // Filled once as 0 to 26 so insertInto can walk the bag with the same array form it uses
        // for worn slots.
        for (int i = 0; i < ОБЫЧНЫХ; i++) MAIN_SLOTS[i] = i;
    }

    public ToolInventory() {
        super(ВСЕГО);
    }

    /**
     * The faded outline to draw in an empty worn slot, or null for a bag slot.
     * A spare slot shows the outline of the slot it backs.
     */
    public static class_2960 контур(int hotbar) {
        // A spare defers to its worn slot, so ЗАПАС_ЛУК (42) resolves to ЛУК (32) and gets the bow
        // outline; the recursion stops after one step because a worn slot is never a spare.
        if (главная(hotbar) >= 0) return контур(главная(hotbar));
        return switch (hotbar) {
            case КИРКА -> class_2960.method_60656("item/empty_slot_pickaxe");
            case ТОПОР -> class_2960.method_60656("item/empty_slot_axe");
            case ЛОПАТА -> class_2960.method_60656("item/empty_slot_shovel");
            case МОТЫГА -> class_2960.method_60656("item/empty_slot_hoe");
            case МЕЧ -> class_2960.method_60656("item/empty_slot_sword");
            case СТРЕЛЫ -> McFriend.id("item/empty_slot_arrows");
            case ЩИТ -> class_2960.method_60656("item/empty_armor_slot_shield");
            case БЛОКИ_1, БЛОКИ_2 -> McFriend.id("item/empty_slot_blocks");
            case ЛУК -> McFriend.id("item/empty_slot_bow");
            // Bag slots and any index outside the known worn slots land here.
            default -> null;
        };
    }

    /** The slot a stack belongs in, or -1 if it isn't worn gear. */
    public static int своя(class_1799 stack) {
        // The checks run in order, so an item matching several of them takes the first slot
        // listed.
        if (stack.method_7960()) return -1;
        if (stack.method_31573(class_3489.field_42614)) return КИРКА;
        if (stack.method_31573(class_3489.field_42612)) return ТОПОР;
        if (stack.method_31573(class_3489.field_42615)) {
            // A shovel above the allowed tier is not worn.
            return лопатаНеПоСилам(stack) ? -1 : ЛОПАТА;
        }
        if (stack.method_31573(class_3489.field_42613)) return МОТЫГА;
        if (stack.method_31573(class_3489.field_42611)) return МЕЧ;
        if (stack.method_31574(class_1802.field_8102)) return ЛУК;
        if (stack.method_31573(class_3489.field_18317)) return СТРЕЛЫ;
        if (stack.method_31574(class_1802.field_8255)) return ЩИТ;
        // Both block kinds report БЛОКИ_1; callers treat that value as meaning either block slot.
        if (блок(stack)) return БЛОКИ_1;
        return -1;
    }

    public static boolean блок(class_1799 stack) {
        // Only these two item kinds count as blocks; the block-slot routines and both block
        // counters rely on this test.
        return stack.method_31574(class_1802.field_20412) || stack.method_31574(class_1802.field_8831);
    }

    /** A shovel above the tier the ally may use. */
    public static boolean лопатаНеПоСилам(class_1799 stack) {
        // Because своя returns -1 for such a shovel, it is routed to the bag and rejected by the
        // shovel slot and its spare.
        return stack.method_31573(class_3489.field_42615) && !поСилам(stack);
    }

    /**
     * Whether the ally may use a tool of this tier: axes, shovels and hoes by
     * the tools skill, pickaxes by the pickaxe stage, anything else always.
     */
    public static boolean поСилам(class_1799 stack) {
        // The tier comes from tier(); for example an iron axe is tier 3 and passes only when
        // OpenSkills.инструменты() returns at least 3. Swords, bows, shields and other items fall
        // through to true.
        return (stack.method_31573(class_3489.field_42612)
                || stack.method_31573(class_3489.field_42615)
                || stack.method_31573(class_3489.field_42613))
                ? tier(stack) <= OpenSkills.инструменты()
                : stack.method_31573(class_3489.field_42614)
                        ? tier(stack) <= Кирка.ступеньКирки()
                        : true;
    }

    /** How good a pickaxe, axe, shovel or hoe is at its job; 0 for anything else. */
    public static int весИнструмента(class_1799 stack) {
        // Shovels are scored here rather than through weight, because своя gives -1 for a shovel
        // above the allowed tier and weight would then return 0; this way such a shovel still gets
        // 1,000 plus its rank.
        if (stack.method_31573(class_3489.field_42615)) {
            // Tier 0 means not a tool, so it never earns the 10,000 bonus, even when the skill
            // level is 0.
            return (tier(stack) > 0 && tier(stack) <= OpenSkills.инструменты() ? 10_000 : 1_000)
                    + rank(stack, ЛОПАТА);
        }
        // Swords, bows, shields, arrows and blocks drop out here with 0.
        int slot = своя(stack);
        if (slot != КИРКА && slot != ТОПОР && slot != МОТЫГА) return 0;
        return weight(slot, stack);
    }

    /**
     * The slots an item may sit in: a single-item slot plus its spare, or
     * both block slots for blocks.
     */
    private static int[] candidateSlots(int slot) {
        // Blocks may go into either block slot, so both are returned.
        if (slot == БЛОКИ_1) {
            return БЛОКИ;
        }
        int spare = запасная(slot);
        // Arrows have no spare, so they only try their own slot.
        return spare >= 0 ? new int[]{slot, spare} : new int[]{slot};
    }

    /** Whether {@code stack} may be placed in slot {@code slot}. */
    public static boolean годится(int slot, class_1799 stack) {
        // Bag slots take anything, and an empty stack may be put anywhere, which keeps clearing a
        // worn slot always allowed.
        if (slot < ОБЫЧНЫХ || stack.method_7960()) return true;
        int expected = своя(stack);
        // своя reports БЛОКИ_1 for every block, so either block slot checks against that value.
        if (slot == БЛОКИ_1 || slot == БЛОКИ_2) return expected == БЛОКИ_1;
        // Example: a sword offered to slot 41 gives home 31, matching своя's МЕЧ; offered to slot
        // 28 it fails, because 28 is not a spare and does not equal 31.
        int home = главная(slot);
        // A spare accepts whatever its worn slot does.
        return expected == (home >= 0 ? home : slot);
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        // Reuses годится so this override and direct slot writes apply one rule.
        return годится(slot, stack);
    }

    /**
     * An item that doesn't belong in the slot goes to its own slot or the bag
     * instead; whatever finds no room stays where it was put.
     */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Out-of-range indices go straight to the parent unchanged, as do accepted items.
        if (slot < 0 || slot >= ВСЕГО || годится(slot, stack)) {
            super.method_5447(slot, stack);
            return;
        }
        // The slot is cleared first, so its previous content is replaced just as a plain write
        // would replace it.
        method_54454().set(slot, class_1799.field_8037);
        class_1799 leftover = distribute(stack);
        if (!leftover.method_7960()) {
            // Leftover that fits neither its own slots nor the bag is stored in the requested slot
            // even though годится rejects it there; прибрать later tries to move it out.
            method_54454().set(slot, leftover);
        }
        method_5431();
    }

    /** Route a loose item into its slot or the bag. */
    @Override
    public class_1799 method_5491(class_1799 stack) {
        if (stack.method_7960()) return class_1799.field_8037;
        // insertInto may store the very object it is given in an empty slot, so working on a copy
        // leaves the caller's stack untouched; the return value is what did not fit.
        class_1799 copy = stack.method_7972();
        class_1799 leftover = distribute(copy);
        method_5431();
        return leftover;
    }

    @Override
    public boolean method_27070(class_1799 stack) {
        // Reports room without moving anything: an empty slot that годится accepts, or a stack of
        // the same item and components below its own maximum. Any empty bag slot therefore gives
        // true.
        for (int i = 0; i < ВСЕГО; i++) {
            class_1799 existing = method_5438(i);
            if (existing.method_7960()) {
                if (годится(i, stack)) return true;
            } else if (class_1799.method_31577(existing, stack) && existing.method_7947() < existing.method_7914()) {
                return true;
            }
        }
        return false;
    }

    private class_1799 distribute(class_1799 stack) {
        // Own slots first, then the bag; for example a pickaxe with КИРКА taken and ЗАПАС_КИРКА
        // empty lands in the spare before the bag is tried.
        int slot = своя(stack);
        if (slot >= 0) stack = insertInto(candidateSlots(slot), stack);
        if (!stack.method_7960()) stack = insertInto(MAIN_SLOTS, stack);
        // Normalizes an emptied remainder to the shared empty stack.
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }

    private class_1799 insertInto(int[] slots, class_1799 stack) {
        // The first pass only tops up existing matching stacks, so partial stacks fill before any
        // empty slot is used.
        for (int i : slots) {
            if (stack.method_7960()) return class_1799.field_8037;
            class_1799 target = method_54454().get(i);
            if (!target.method_7960() && class_1799.method_31577(target, stack)) {
                // Room is bounded by both the item's own maximum and the inventory's per-slot
                // maximum.
                int space = Math.min(target.method_7914(), method_5444()) - target.method_7947();
                if (space > 0) {
                    int move = Math.min(space, stack.method_7947());
                    target.method_7933(move);
                    stack.method_7934(move);
                }
            }
        }
        for (int i : slots) {
            if (stack.method_7960()) return class_1799.field_8037;
            class_1799 target = method_54454().get(i);
            if (target.method_7960()) {
                // Second pass: an empty slot takes the stack itself when it fits, or a split-off
                // part of cap items otherwise. Example: 100 items with a cap of 64 put 64 here and
                // carry 36 on to the next empty slot.
                int cap = Math.min(stack.method_7914(), method_5444());
                if (stack.method_7947() <= cap) {
                    method_54454().set(i, stack);
                    return class_1799.field_8037;
                }
                method_54454().set(i, stack.method_7971(cap));
            }
        }
        return stack.method_7960() ? class_1799.field_8037 : stack;
    }

    /**
     * Sort the bag back into place.
     *
     * @return whether anything actually moved
     */
    public boolean прибрать() {
        // No slot counts as in use, so every worn slot may be upgraded.
        return прибрать(Set.of());
    }

    /**
     * Sort the bag back into place.
     *
     * @param inHand single-item slots the ally is using right now; their item
     *               moves to the spare slot (or the bag) instead of being
     *               swapped for a better one.
     * @return whether anything actually moved
     */
    public boolean прибрать(java.util.Set<Integer> inHand) {
        boolean moved = false;

        // Move anything that doesn't belong in a worn or spare slot to the bag.
        for (int i = ОБЫЧНЫХ; i < ВСЕГО; i++) {
            class_1799 stack = method_54454().get(i);
            if (!stack.method_7960() && !годится(i, stack)) {
                method_54454().set(i, class_1799.field_8037);
                class_1799 leftover = insertInto(MAIN_SLOTS, stack);
                if (!leftover.method_7960()) {
                    // With a full bag the item is put back in its slot.
                    method_54454().set(i, leftover);
                }
                moved = true;
            }
        }

        // Every single-item slot takes the best item of its kind from its spare
        // and the bag, and the spare then takes the best of the rest; a tool
        // that loses goes to where the winner came from.
        for (int j = 0; j < SINGLE_ITEM_SLOTS.length; j++) {
            // SINGLE_ITEM_SLOTS and ЗАПАСНЫЕ are read at the same index j, which is what pairs
            // each worn slot with its spare.
            int slot = SINGLE_ITEM_SLOTS[j];
            int spare = ЗАПАСНЫЕ[j];
            if (inHand.contains(slot)) {
                // In use: the worn item moves to its spare if that is free,
                // otherwise to the bag; it stays only if neither has room.
                class_1799 worn = method_54454().get(slot);
                if (!worn.method_7960()) {
                    method_54454().set(slot, class_1799.field_8037);
                    // The spare is only tried when it is empty, so an item already in the spare is
                    // never merged with or displaced by the worn one.
                    class_1799 leftover = method_54454().get(spare).method_7960()
                            ? insertInto(new int[]{spare}, worn)
                            : worn;
                    if (!leftover.method_7960()) leftover = insertInto(MAIN_SLOTS, leftover);
                    if (leftover.method_7960()) {
                        moved = true;
                    } else {
                        // Neither the spare nor the bag had room, so the item returns to the worn
                        // slot and nothing counts as moved.
                        method_54454().set(slot, leftover);
                    }
                }
                // Only the spare is upgraded from the bag.
                moved |= bestSwapInto(spare, slot, MAIN_SLOTS);
                continue;
            }
            // Order matters: the spare is compared first so the worn slot holds the better of the
            // two, then the bag may beat that, and only then does the spare take the best of what
            // is left in the bag. Example by weight: worn stone, spare iron, bag diamond ends as
            // worn diamond, spare iron, bag stone.
            moved |= bestSwapInto(slot, slot, new int[]{spare});
            moved |= bestSwapInto(slot, slot, MAIN_SLOTS);
            moved |= bestSwapInto(spare, slot, MAIN_SLOTS);
        }

        // Arrows in the bag go to the arrow slot.
        for (int i = 0; i < ОБЫЧНЫХ; i++) {
            class_1799 stack = method_54454().get(i);
            // Only bag stacks that своя sends to СТРЕЛЫ are moved; whatever the arrow slot cannot
            // hold stays in the bag slot.
            if (своя(stack) == СТРЕЛЫ) {
                int before = stack.method_7947();
                class_1799 rest = insertInto(new int[]{СТРЕЛЫ}, stack);
                method_54454().set(i, rest);
                // A partial move counts as well as a complete one.
                moved |= rest.method_7947() != before || rest.method_7960();
            }
        }

        // Top up the block slots from the bag.
        moved |= добратьБлоки();

        // The change notice is sent once at the end rather than per step.
        if (moved) method_5431();
        return moved;
    }

    /**
     * Put the best {@code from} item (by {@link #weight}) into {@code target},
     * swapping only if it beats what's there.
     */
    private boolean bestSwapInto(int target, int root, int[] from) {
        int best = -1;
        // The baseline is the target's own item scored as the root kind; root is passed separately
        // because a spare slot's index never equals what своя returns, so scoring by target would
        // always give 0. An empty target scores 0, so any fitting item wins.
        int bestWeight = weight(root, method_54454().get(target));
        for (int i : from) {
            if (i == target) continue;
            class_1799 stack = method_54454().get(i);
            if (своя(stack) != root) continue;
            int w = weight(root, stack);
            // Strictly greater, so equal items never swap and repeated sorting stops reporting
            // moves.
            if (w > bestWeight) {
                bestWeight = w;
                best = i;
            }
        }
        if (best < 0) return false;
        class_1799 worn = method_54454().get(target);
        // A plain swap: the displaced item, possibly empty, goes to the slot the winner came from.
        method_54454().set(target, method_54454().get(best));
        method_54454().set(best, worn);
        return true;
    }

    /** When both block slots are empty, move plain blocks from the bag into them. */
    public boolean дополнитьБлоки() {
        if (!method_54454().get(БЛОКИ_1).method_7960() || !method_54454().get(БЛОКИ_2).method_7960()) return false;
        boolean moved = false;
        for (int i = 0; i < ОБЫЧНЫХ; i++) {
            class_1799 stack = method_54454().get(i);
            if (блок(stack)) {
                int before = stack.method_7947();
                // insertInto merges into and fills both block slots, so several bag stacks may
                // pour in until both slots are full.
                class_1799 rest = insertInto(БЛОКИ, stack);
                method_54454().set(i, rest);
                moved |= rest.method_7960() || rest.method_7947() != before;
            }
        }
        if (moved) method_5431();
        return moved;
    }

    /**
     * Fill empty block slots with whole stacks from the bag, then top up the
     * block slots with matching blocks from the bag.
     */
    public boolean добратьБлоки() {
        boolean moved = false;
        // An empty block slot takes a whole stack from the bag.
        for (class_1792 block : new class_1792[]{
                class_1802.field_8831, class_1802.field_20412}) {
            for (int slot : БЛОКИ) {
                if (!method_54454().get(slot).method_7960()) continue;
                for (int i = 0; i < ОБЫЧНЫХ; i++) {
                    class_1799 stack = method_54454().get(i);
                    if (stack.method_31574(block)) {
                        // The whole stack object moves over and its bag slot is emptied; break
                        // then goes on to the next empty block slot.
                        method_54454().set(slot, stack);
                        method_54454().set(i, class_1799.field_8037);
                        moved = true;
                        break;
                    }
                }
            }
        }
        // Then each block slot is topped up with the same kind of block from the bag.
        for (int slot : БЛОКИ) {
            class_1799 have = method_54454().get(slot);
            // Only a slot holding a block is topped up.
            if (!блок(have)) continue;
            // Stops once the slot reaches the stack's own maximum; only bag stacks with the same
            // item and components are drawn from.
            for (int i = 0; i < ОБЫЧНЫХ && have.method_7947() < have.method_7914(); i++) {
                class_1799 stack = method_54454().get(i);
                if (stack.method_7960() || !class_1799.method_31577(have, stack)) continue;
                int take = Math.min(have.method_7914() - have.method_7947(), stack.method_7947());
                have.method_7933(take);
                stack.method_7934(take);
                // A drained bag stack is replaced with the shared empty stack.
                if (stack.method_7960()) method_54454().set(i, class_1799.field_8037);
                moved = true;
            }
        }
        if (moved) method_5431();
        return moved;
    }

    /**
     * Counts items in both block slots together; for example 64 and 20 give 84.
     */
    public int блоковВЯчейке() {
        int count = 0;
        for (int slot : БЛОКИ) {
            class_1799 stack = method_54454().get(slot);
            if (блок(stack)) count += stack.method_7947();
        }
        return count;
    }

    /** Plain blocks sitting in the bag. */
    public int блоковВМешке() {
        // Same block test as the block slots, over bag slots 0 to 26 only.
        int count = 0;
        for (int i = 0; i < ОБЫЧНЫХ; i++) {
            class_1799 stack = method_54454().get(i);
            if (блок(stack)) count += stack.method_7947();
        }
        return count;
    }

    /**
     * How good an item is in a worn slot; the higher one takes the slot.
     * 0 if the item doesn't belong in that slot.
     */
    static int weight(int slot, class_1799 stack) {
        // Items of another kind and empty stacks score 0, which is also the baseline bestSwapInto
        // uses for an empty slot.
        if (stack.method_7960() || своя(stack) != slot) return 0;
        // Shields rank by remaining durability in whole thousands, so 2,500 remaining scores 102
        // and anything below 1,000 scores a flat 100.
        if (slot == ЩИТ) return 100 + Math.max(0, stack.method_7936() - stack.method_7919()) / 1000;
        if (slot == МЕЧ) {
            // A sword the ally knows how to use beats any he doesn't; then the stronger one wins.
            int tier = Снаряжение.ступеньМеча(stack);
            // A sword counts as known when its tier is positive and either Gear.умеетНаСтенде
            // reaches that tier or the fight skill named "м" plus the tier is open. Example: a
            // known sword with strength 7.0 scores 1,070, an unknown one with 8.0 only 180.
            boolean know = tier > 0 && (Снаряжение.умеетНаСтенде >= tier
                    || OpenSkills.открыт("fight", "м" + tier));
            return (know ? 1000 : 100) + Math.round(Снаряжение.силаМеча(stack) * 10f);
        }
        // Bows rank by the enchantment level Enchantments.уровень reports, on top of 100.
        if (slot == ЛУК) return 100 + Чары.уровень(stack, class_1893.field_9103);
        int tier = tier(stack);
        if (slot == КИРКА) {
            // The tier gate and the special case apply only while Кирка.какВИгре() is true;
            // otherwise every pickaxe uses the tier and speed rule below.
            if (Кирка.какВИгре()) {
                // A pickaxe the ally may not use scores below any he may.
                if (!поСилам(stack)) return 10 + tier;
                if (КиркаХозяйки.она(stack)) return 100_000;
            }
            // Tiers 1 and 2 score 101 or 102, while tier 3 and up score 1,000 plus dig speed on a
            // fixed block, so those are ordered by real speed rather than by tier.
            return tier < 3 ? 100 + tier : 1000 + speed(stack, class_2246.field_10340.method_9564());
        }
        // A tool of a tier the ally may use beats any he may not.
        boolean know = tier > 0 && tier <= OpenSkills.инструменты();
        // Axes are ordered by Axes.ранг within each group.
        if (slot == ТОПОР) return (know ? 10000 : 1000) + Axes.ранг(stack);
        // The remaining kinds other than shovels and hoes score by tier alone, on a base of 100 or
        // 10.
        if (slot != ЛОПАТА && slot != МОТЫГА) return (know ? 100 : 10) + tier;
        // Shovels and hoes use rank, which places gold ones lowest.
        return (know ? 10000 : 1000) + rank(stack, slot);
    }

    /**
     * How fast a shovel digs dirt, or a hoe its own block; a gold tool always
     * ranks below any other.
     */
    static int rank(class_1799 stack, int slot) {
        boolean dirt = slot == ЛОПАТА;
        // Shovels are timed on one fixed block, hoes on another.
        class_2680 state = (dirt ? class_2246.field_10566 : class_2246.field_10359).method_9564();
        boolean gold = stack.method_7909() instanceof class_1831 digger
                && digger.method_8022() == class_1834.field_8929;
        // The 499 cap in speed keeps a gold tool at no more than 500, the lowest score any other
        // tool can get.
        return (gold ? 1 : 500) + speed(stack, state);
    }

    /** A tool's dig speed on a block in tenths, with Efficiency added, capped at 499. */
    static int speed(class_1799 stack, class_2680 block) {
        // Example: a raw speed of 6.0 with an Efficiency bonus of 2 becomes 8.0 and returns 80.
        double now = stack.method_7924(block);
        // The bonus is only added when the tool beats bare speed 1.0, so a tool not suited to the
        // block gains nothing.
        if (now > 1.0d) now += Чары.эффективность(stack);
        return (int) Math.min(499, Math.round(now * 10d));
    }

    /** The tool's material stage: wood 1, stone and gold 2, iron 3, diamond 4, stronger 5, not a tool 0. */
    static int tier(class_1799 stack) {
        // Anything not of this tool class is tier 0, which keeps it out of every tier gate above.
        if (!(stack.method_7909() instanceof class_1831 tool)) return 0;
        if (tool.method_8022() == class_1834.field_8922) return 1;
        if (tool.method_8022() == class_1834.field_8927
                || tool.method_8022() == class_1834.field_8929) return 2;
        if (tool.method_8022() == class_1834.field_8923) return 3;
        if (tool.method_8022() == class_1834.field_8930) return 4;
        // Any material not listed above counts as the top stage.
        return 5;
    }

}
