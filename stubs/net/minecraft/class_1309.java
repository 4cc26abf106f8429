// Stand-in for the game class class_1309 (entity/LivingEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/LivingEntity */
public class class_1309 extends class_1297 {
    public class_1309() {  }
    public class_1309(class_1299<? extends class_1309> a0, class_1937 a1) { super(a0, a1); }
    public int field_6213;  // deathTime
    public float field_6220;  // prevBodyYaw
    public int field_6222;  // itemUseTimeLeft
    public float field_6229;  // lastHandSwingProgress
    public int field_6235;  // hurtTime
    public float field_6241;  // headYaw
    public float field_6251;  // handSwingProgress
    public boolean field_6252;  // handSwinging
    public float field_6259;  // prevHeadYaw
    public class_1268 field_6266;  // preferredHand
    public class_1799 field_6277 = class_1799.field_8037;  // activeItemStack
    public int field_6279;  // handSwingTicks
    public float field_6283;  // bodyYaw
    public class_8080 field_42108 = new class_8080();  // limbAnimator
    public void method_5673(class_1304 a0, class_1799 a1) { }  // equipStack
    public class_1324 method_5996(class_6880 a0) { return null; }  // getAttributeInstance
    public class_1799 method_5998(class_1268 a0) { return class_1799.field_8037; }  // getStackInHand
    public void method_6005(double a0, double a1, double a2) { }  // takeKnockback
    protected class_3414 method_6011(class_1282 a0) { return null; }  // getHurtSound
    protected void method_6013(class_1282 a0) { }  // playHurtSound
    public int method_6014() { return 0; }  // getItemUseTimeLeft
    public void method_6015(class_1309 a0) { }  // setAttacker
    public boolean method_6016(class_6880 a0) { return false; }  // removeStatusEffect
    public void method_6019(class_1268 a0) { }  // setCurrentHand
    public void method_6021() { }  // clearActiveItem
    public float method_6024(float a0) { return 0; }  // getLeaningPitch
    public void method_6025(float a0) { }  // heal
    public class_1799 method_6030() { return class_1799.field_8037; }  // getActiveItem
    public float method_6032() { return 0; }  // getHealth
    public void method_6033(float a0) { }  // setHealth
    public boolean method_6039() { return false; }  // isBlocking
    public class_1799 method_6047() { return class_1799.field_8037; }  // getMainHandStack
    public int method_6048() { return 0; }  // getItemUseTime
    public class_1309 method_6052() { return this; }  // getAttacking
    public void method_6056(float a0) { }  // damageShield
    public boolean method_6057(class_1297 a0) { return false; }  // canSee
    public class_1268 method_6058() { return null; }  // getActiveHand
    public boolean method_6061(class_1282 a0) { return false; }  // blockedByShield
    public float method_6063() { return 0; }  // getMaxHealth
    public class_1309 method_6065() { return this; }  // getAttacker
    private class_1283 lazy_method_6066;
    public class_1283 method_6066() { if (lazy_method_6066 == null) lazy_method_6066 = new class_1283(); return lazy_method_6066; }  // getDamageTracker
    protected void method_6074(class_1282 a0, float a1) { }  // applyDamage
    public void method_6078(class_1282 a0) { }  // onDeath
    public class_1799 method_6079() { return class_1799.field_8037; }  // getOffHandStack
    private class_1282 lazy_method_6081;
    public class_1282 method_6081() { if (lazy_method_6081 == null) lazy_method_6081 = new class_1282(); return lazy_method_6081; }  // getRecentDamageSource
    public int method_6083() { return 0; }  // getLastAttackTime
    protected void method_6087(class_1297 a0) { }  // pushAway
    protected void method_6090(class_1309 a0) { }  // takeShieldHit
    public void method_6091(class_243 a0) { }  // travel
    public boolean method_6092(class_1293 a0) { return false; }  // addStatusEffect
    public void method_6093() { }  // knockDownwards
    protected void method_6099(class_3218 a0, class_1282 a1, boolean a2) { }  // dropEquipment
    public boolean method_6101() { return false; }  // isClimbing
    public void method_6103(class_1297 a0, int a1) { }  // sendPickup
    public void method_6104(class_1268 a0) { }  // swingHand
    public void method_6105(class_1282 a0, float a1) { }  // damageArmor
    public boolean method_6109() { return false; }  // isBaby
    public boolean method_6113() { return false; }  // isSleeping
    public void method_6114(class_1297 a0) { }  // onAttacking
    public boolean method_6115() { return false; }  // isUsingItem
    public int method_6117() { return 0; }  // getLastAttackedTime
    public class_1799 method_6118(class_1304 a0) { return class_1799.field_8037; }  // getEquippedStack
    protected float method_6120() { return 0; }  // getBaseMovementSpeedMultiplier
    public boolean method_6121(class_1297 a0) { return false; }  // tryAttack
    public void method_6122(class_1268 a0, class_1799 a1) { }  // setStackInHand
    public void method_6125(float a0) { }  // setMovementSpeed
    public boolean method_6128() { return false; }  // isFallFlying
    public java.util.Optional<class_2338> method_18398() { return java.util.Optional.empty(); }  // getSleepingPosition
    public void method_18400() { }  // wakeUp
    public class_2350 method_18401() { return null; }  // getSleepingDirection
    public void method_18403(class_2338 a0) { }  // sleep
    private class_4095 lazy_method_18868;
    public class_4095 method_18868() { if (lazy_method_18868 == null) lazy_method_18868 = new class_4095(); return lazy_method_18868; }  // getBrain
    public void method_20235(class_1792 a0, class_1304 a1) { }  // sendEquipmentBreakStatus
    public void method_29242(boolean a0) { }  // updateLimbs
    public void method_29499(class_1542 a0) { }  // triggerItemPickedUpByEntityCriteria
    public boolean method_29504() { return false; }  // isDead
    public boolean method_33190() { return false; }  // canTakeDamage
    public boolean method_37222(class_1293 a0, class_1297 a1) { return false; }  // addStatusEffect
    public boolean method_42149() { return false; }  // disablesShield
    public double method_45325(class_6880 a0) { return 0; }  // getAttributeValue
    public float method_55693() { return 0; }  // getScale
    public class_1304 method_56079(class_1268 a0) { return null; }  // getSlotForHand
    public void method_57292(class_1282 a0, float a1, class_1304[] a2) { }  // damageEquipment
}
