// Stand-in for the game class class_1799 (item/ItemStack): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** item/ItemStack */
public class class_1799 implements class_9322 {
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56438((v, b) -> { }, b -> class_1799.field_8037);  // OPTIONAL_PACKET_CODEC  // OPTIONAL_PACKET_CODEC
    /** getMiningSpeedMultiplier: a mining tool's material speed on the blocks of its mineable tag; 1 for anything else, the empty hand too. */
    public float method_7924(class_2680 a0) { return !method_7960() && item instanceof class_1766 t ? t.miningSpeedForHost(a0) : 1; }  // getMiningSpeedMultiplier
    /** getMaxDamage: a tool's or sword's by its material, an armour piece's own, a bow's 384, a shield's 336; 0 for anything else. */
    public int method_7936() { return method_7960() ? 0 : item instanceof class_1831 t && t.method_8022() != null ? t.method_8022().durabilityForHost() : item instanceof class_1738 a ? a.durabilityForHost() : item instanceof class_1753 ? 384 : item instanceof class_1819 ? 336 : 0; }
    /** isSuitableFor: a mining tool takes the blocks of its mineable tag that its material is strong enough for: iron, copper and lapis ores need stone or better, gold, redstone, diamond and emerald ores iron or better, obsidian, crying obsidian and ancient debris diamond or better. */
    public boolean method_7951(class_2680 a0) {
        if (a0 == null || method_7960() || !(item instanceof class_1766 t) || !t.mineableForHost(a0)) return false;
        class_1832 m = t.method_8022();
        int tier = m == class_1834.field_8927 ? 1 : m == class_1834.field_8923 ? 2 : m == class_1834.field_8930 ? 3 : m == class_1834.field_22033 ? 4 : 0;  // wood and gold 0
        int need = a0.method_26164(class_3481.field_28988) || a0.method_26164(class_3481.field_29195) || a0.method_26164(class_3481.field_28991) ? 1
                : a0.method_26164(class_3481.field_23062) || a0.method_26164(class_3481.field_28990)
                        || a0.method_26164(class_3481.field_28989) || a0.method_26164(class_3481.field_29194) ? 2
                : a0.method_27852(class_2246.field_10540) || a0.method_27852(class_2246.field_22423) || a0.method_27852(class_2246.field_22109) ? 3 : 0;
        return need <= tier;
    }
    public boolean method_7963() { return method_7936() > 0 && !method_57826(class_9334.field_49630); }  // isDamageable: a maximum damage above 0 and not unbreakable
    public class_2561 method_7964() { class_2561 own = method_57824(class_9334.field_50239); return own != null ? own : method_7909().nameForHost(); }  // getName: the name set on the stack, else the item's
    /** damage: on the server, adds the amount to a damageable stack's damage (not for a player in creative); at the maximum the stack goes down by one and the holder's sendEquipmentBreakStatus is called for the item and slot. */
    public void method_7970(int a0, class_1309 a1, class_1304 a2) {
        if (!method_7963() || a1.method_37908() == null || a1.method_37908().field_9236) return;
        if (a1 instanceof class_1657 p && p.method_31549().field_7477) return;
        damage += a0;
        if (damage < method_7936()) return;
        class_1792 was = method_7909();
        method_7934(1);
        a1.method_20235(was, a2);
    }
    public boolean method_31573(class_6862 a0) { return a0 != null && !method_7960() && a0.containsForHost(item); }  // isIn
    public class_2520 method_57358(class_7225.class_7874 a0) { return method_57376(a0, new class_2487()); }  // encode
    /** fromNbt: the item by its registry id, the count and the damage; empty for an unknown id. */
    public static java.util.Optional<class_1799> method_57360(class_7225.class_7874 l, class_2520 n) {
        if (!(n instanceof class_2487 c)) return java.util.Optional.empty();
        class_2960 id = class_2960.method_12829(c.method_10558("id"));
        class_1792 i = id == null ? null : class_7923.field_41178.method_10223(id);
        if (i == null) return java.util.Optional.empty();
        class_1799 s = new class_1799(i, c.method_10573("count", 99) ? c.method_10550("count") : 1);
        s.damage = c.method_10550("damage");
        return java.util.Optional.of(s);
    }
    /** encode into the given compound: the item's registry id, the count and, when damaged, the damage. */
    public class_2520 method_57376(class_7225.class_7874 a0, class_2520 a1) {
        class_2487 c = (class_2487) a1;
        class_2960 id = class_7923.field_41178.method_10221(method_7909());
        c.method_10582("id", id == null ? "minecraft:air" : id.toString());
        c.method_10569("count", method_7947());
        if (damage != 0) c.method_10569("damage", damage);
        return c;
    }
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();
    @SuppressWarnings("unchecked") public <T> T method_57379(class_9331<? super T> k, T v) { return (T) components.put(k, v); }  // set
    /** get: the stack's own component, else the item's default one. */
    @SuppressWarnings("unchecked") public <T> T method_57824(class_9331<? extends T> k) { return (T) (components.containsKey(k) ? components.get(k) : item == null ? null : item.componentForHost(k)); }
    public boolean method_57826(class_9331 a0) { return method_57824(a0) != null; }  // contains
    private class_9304 lazy_method_58657;
    public class_9304 method_58657() { if (lazy_method_58657 == null) lazy_method_58657 = new class_9304(); return lazy_method_58657; }  // getEnchantments
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);  // EMPTY
    private final class_1792 item;
    private int count;
    private int damage;
    public class_1799(class_1935 i) { this(i, 1); }
    public class_1799(class_1935 i, int n) { item = i == null ? null : i.method_8389(); count = n; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }  // getItem: air when empty
    public int method_7947() { return method_7960() ? 0 : count; }  // getCount
    public void method_7939(int n) { count = n; }  // setCount
    public void method_7933(int n) { count += n; }  // increment
    public void method_7934(int n) { count -= n; }  // decrement
    public boolean method_7960() { return item == null || count <= 0 || item == class_1802.field_8162; }  // isEmpty
    public int method_7914() { return item == null ? 64 : item.method_7882(); }  // getMaxCount
    public class_1799 method_7972() { class_1799 c = new class_1799(item, count); c.damage = damage; c.components.putAll(components); return c; }  // copy
    public class_1799 method_46651(int n) { class_1799 c = method_7972(); c.count = n; return c; }  // copyWithCount
    public class_1799 method_7971(int n) { int k = Math.min(n, method_7947()); class_1799 c = method_46651(k); count -= k; return c; }  // split
    public boolean method_31574(class_1792 i) { return item == i; }  // isOf
    public int method_7919() { return damage; }  // getDamage
    public void method_7974(int d) { damage = d; }  // setDamage
    public static boolean method_7984(class_1799 a, class_1799 b) { return a.item == b.item; }  // areItemsEqual
    public static boolean method_7973(class_1799 a, class_1799 b) { return a.item == b.item && a.method_7947() == b.method_7947(); }  // areEqual
    public static boolean method_31577(class_1799 a, class_1799 b) { return a.item == b.item; }  // areItemsAndComponentsEqual
    @Override public String toString() { return method_7947() + " " + item; }
}
