// Stand-in for the game class class_1308 (entity/mob/MobEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/mob/MobEntity */
public class class_1308 extends class_1309 implements class_9460, class_9817, class_8152 {
    public class_1308() {  }
    public class_1308(class_1299<? extends class_1308> a0, class_1937 a1) { super(a0, a1); if (a1 != null && !a1.field_9236) method_5959(); }  // a server-side mob registers its goals (initGoals)
    public int field_6191;  // ambientSoundChance
    public class_1355 field_6201 = new class_1355();  // goalSelector
    public class_1334 field_6204 = new class_1334(this);  // jumpControl
    public class_1335 field_6207 = new class_1335(this);  // moveControl
    public void method_5930(float a0) { field_6250 = a0; }  // setForwardSpeed
    /** tickNewAi: the goals, the navigation, the mob's own tick, then its move control. */
    protected void method_6023() { field_6201.method_6275(); method_5942().tickForHost(); method_5958(); field_6207.method_6240(); }
    public void method_6125(float a0) { super.method_6125(a0); method_5930(a0); }  // setMovementSpeed (a mob walks forward at it)
    public void method_5932(boolean a0, boolean a1) { }  // -
    public void method_5938(float a0) { field_6212 = a0; }  // setSidewaysSpeed
    private class_1408 lazy_method_5942;
    public class_1408 method_5942() { if (lazy_method_5942 == null) lazy_method_5942 = new class_1408(this); return lazy_method_5942; }  // getNavigation
    public class_1315 method_5943(class_5425 a0, class_1266 a1, class_3730 a2, class_1315 a3) { return null; }  // initialize
    public boolean method_5947() { return false; }  // isPersistent
    protected void method_5949(class_1542 a0) { }  // loot
    public void method_5952(boolean a0) { }  // setCanPickUpLoot
    protected void method_5958() { }  // mobTick
    protected void method_5959() { }  // initGoals
    public boolean method_5961() { return false; }  // isLeftHanded
    public class_1335 method_5962() { return field_6207; }  // getMoveControl
    private class_1330 lazy_method_5963;
    protected class_1330 method_5963() { if (lazy_method_5963 == null) lazy_method_5963 = new class_1330(); return lazy_method_5963; }  // createBodyControl
    public void method_5966() { }  // playAmbientSound
    public void method_5971() { }  // setPersistent
    public boolean method_5974(double a0) { return false; }  // canImmediatelyDespawn
    public void method_5977(boolean a0) { }  // setAiDisabled
    private class_1309 target;
    public void method_5980(class_1309 a0) { target = a0; }  // setTarget
    private class_1413 lazy_method_5985;
    public class_1413 method_5985() { if (lazy_method_5985 == null) lazy_method_5985 = new class_1413(); return lazy_method_5985; }  // getVisibilityCache
    public int method_5986() { return 0; }  // getMaxHeadRotation
    public boolean method_5987() { return false; }  // isAiDisabled
    private class_1333 lazy_method_5988;
    public class_1333 method_5988() { if (lazy_method_5988 == null) lazy_method_5988 = new class_1333(); return lazy_method_5988; }  // getLookControl
    protected class_1269 method_5992(class_1657 a0, class_1268 a1) { return class_1269.field_5811; }  // interactMob
    /** Host side: a player's right click on the mob, as MobEntity.interact hands it to interactMob. */
    public class_1269 interactForHost(class_1657 p, class_1268 h) { return method_5992(p, h); }
    public class_1334 method_5993() { return field_6204; }  // getJumpControl
    protected class_3414 method_5994() { return null; }  // getAmbientSound
    public void method_7217(boolean a0) { }  // setBaby
    public boolean method_17326() { return false; }  // cannotDespawn
    public int method_20240() { return 0; }  // getMaxLookYawChange
    public boolean method_20820(class_1799 a0) { return false; }  // canGather
    public static class_5132.class_5133 method_26828() { return new class_5132.class_5133(); }  // createMobAttributes
    public class_1309 method_5968() { return target; }  // getTarget
}
