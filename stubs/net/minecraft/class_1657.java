// Stand-in for the game class class_1657 (entity/player/PlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/PlayerEntity */
public class class_1657 extends class_1309 {
    public class_1723 field_7498;  // playerScreenHandler
    public class_1703 field_7512;  // currentScreenHandler
    private class_1702 lazy_method_7344;
    public class_1702 method_7344() { if (lazy_method_7344 == null) lazy_method_7344 = new class_1702(); return lazy_method_7344; }  // getHungerManager
    public void method_7346() { field_7512 = field_7498; }  // closeHandledScreen
    public void method_7355() { }  // sendAbilitiesUpdate
    private int syncId;
    public java.util.OptionalInt method_17355(class_3908 f) {  // openHandledScreen: the factory's menu becomes the current one
        if (f == null) return java.util.OptionalInt.empty();
        if (field_7512 != field_7498) method_7346();
        syncId = syncId % 100 + 1;
        class_1703 menu = f.createMenu(syncId, method_31548(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        field_7512 = menu;
        return java.util.OptionalInt.of(syncId);
    }
    public void method_17356(class_3414 a0, class_3419 a1, float a2, float a3) { }  // playSoundToPlayer
    private final class_1661 inventory = new class_1661(this);
    public class_1661 method_31548() { return inventory; }  // getInventory
    /** getEquippedStack: the hands are the inventory's selected slot and its off-hand slot. */
    public class_1799 method_6118(class_1304 s) { return s == class_1304.field_6173 ? inventory.method_7391() : s == class_1304.field_6171 ? inventory.offHandForHost.get(0) : super.method_6118(s); }
    public void method_5673(class_1304 s, class_1799 v) { if (s == class_1304.field_6173) inventory.field_7547.set(inventory.field_7545, v == null ? class_1799.field_8037 : v); else if (s == class_1304.field_6171) inventory.offHandForHost.set(0, v == null ? class_1799.field_8037 : v); else super.method_5673(s, v); }  // equipStack
    private class_1656 lazy_method_31549;
    public class_1656 method_31549() { if (lazy_method_31549 == null) lazy_method_31549 = new class_1656(); return lazy_method_31549; }  // getAbilities
    private final com.mojang.authlib.GameProfile profile;
    public class_1657(class_1937 w, com.mojang.authlib.GameProfile p) {
        super(class_1299.field_6097, w); profile = p;
        // the game's player attributes where they differ from the attributes' own defaults: movement speed 0.1, attack damage 1
        method_5996(class_5134.field_23719).method_6192(0.1);
        method_5996(class_5134.field_23721).method_6192(1.0);
    }
    public class_1657() { this(null, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Player")); }
    /** attack, the host's part of the player's click on an entity (Fabric's AttackEntityCallback is fired before it by whoever plays the click): the target damaged with the player's attack source (he is source and attacker) at his attack-damage attribute, and onAttacking if that landed. */
    public void method_7324(class_1297 a0) { if (a0.method_5643(new class_1282("player", this, this), (float) method_45325(class_5134.field_23721))) method_6114(a0); }  // attack
    public com.mojang.authlib.GameProfile method_7334() { return profile; }  // getGameProfile
    public java.util.UUID method_5667() { return profile.getId(); }
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }  // getName
    public class_2561 method_5476() { return method_5477(); }
    public void method_7353(class_2561 t, boolean overlay) { System.out.println(t.getString()); }  // sendMessage
    private boolean sprinting;
    /** isSprinting / setSprinting: the player keeps his flag as his input sets it (other entities never sprint here). */
    public boolean method_5624() { return sprinting; }  // isSprinting
    public void method_5728(boolean v) { sprinting = v; }  // setSprinting
}
