// Stand-in for the game class class_1657 (entity/player/PlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/player/PlayerEntity */
public class class_1657 extends class_1309 {
    public class_1723 field_7498;  // playerScreenHandler
    public class_1703 field_7512;  // currentScreenHandler
    private class_1702 lazy_method_7344;
    public class_1702 method_7344() { if (lazy_method_7344 == null) lazy_method_7344 = new class_1702(); return lazy_method_7344; }  // getHungerManager
    public void method_7346() { }  // closeHandledScreen
    public void method_7355() { }  // sendAbilitiesUpdate
    public java.util.OptionalInt method_17355(class_3908 f) { return java.util.OptionalInt.empty(); }  // openHandledScreen
    public void method_17356(class_3414 a0, class_3419 a1, float a2, float a3) { }  // playSoundToPlayer
    public class_1661 method_31548() { return null; }  // getInventory
    private class_1656 lazy_method_31549;
    public class_1656 method_31549() { if (lazy_method_31549 == null) lazy_method_31549 = new class_1656(); return lazy_method_31549; }  // getAbilities
    private final com.mojang.authlib.GameProfile profile;
    public class_1657(class_1937 w, com.mojang.authlib.GameProfile p) { super(null, w); profile = p; }
    public class_1657() { this(null, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "Player")); }
    public com.mojang.authlib.GameProfile method_7334() { return profile; }  // getGameProfile
    public java.util.UUID method_5667() { return profile.getId(); }
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }  // getName
    public class_2561 method_5476() { return method_5477(); }
    public void method_7353(class_2561 t, boolean overlay) { System.out.println(t.getString()); }  // sendMessage
}
