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
    private final java.util.Map<class_1304, class_1799> equipment = new java.util.EnumMap<>(class_1304.class);  // host side: what it wears and holds
    public void method_5673(class_1304 a0, class_1799 a1) { equipment.put(a0, a1 == null ? class_1799.field_8037 : a1); }  // equipStack
    private final java.util.Map<class_6880<?>, class_1324> attributes = new java.util.HashMap<>();
    public class_1324 method_5996(class_6880 a0) {  // getAttributeInstance: the type's registered base value, else the attribute's default
        return attributes.computeIfAbsent(a0, a -> {
            class_5132.class_5133 d = method_5864() == null ? null : net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.get(method_5864());
            Double v = d == null ? null : d.valuesForHost().get(a);
            return new class_1324(v != null ? v : class_5134.defaultForHost(a));
        });
    }
    private float health = Float.NaN;
    public float method_6032() { if (Float.isNaN(health)) health = method_6063(); return health; }  // getHealth
    public void method_6033(float a0) { health = Math.max(0, Math.min(a0, method_6063())); }  // setHealth
    public float method_6063() { return (float) method_45325(class_5134.field_23716); }  // getMaxHealth
    public double method_45325(class_6880 a0) { return method_5996(a0).method_6194(); }  // getAttributeValue
    public boolean method_29504() { return method_6032() <= 0; }  // isDead
    public boolean method_5805() { return !method_31481() && method_6032() > 0; }  // isAlive
    public void method_6025(float a0) { if (method_6032() > 0) method_6033(method_6032() + a0); }  // heal
    /** damage: refused when invulnerable to it or dead; else applyDamage, hurtTime, attacker and the age it landed, then onDeath once health runs out, else (server side) Fabric's AFTER_DAMAGE with the amount taken, not blocked. */
    public boolean method_5643(class_1282 a0, float a1) {
        if (method_5679(a0) || method_29504()) return false;
        method_6074(a0, a1);
        field_6235 = 10;
        if (a0.method_5529() instanceof class_1309 by) { method_6015(by); lastAttackedTime = field_6012; }
        if (method_29504()) method_6078(a0);
        else if (world != null && !world.field_9236) net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, a0, a1, a1, false);
        return true;
    }
    protected void method_6074(class_1282 a0, float a1) { method_6105(a0, a1); method_6066().landedForHost(a0); method_6033(method_6032() - a1); }  // applyDamage: the worn armour takes the hit (damageArmor), the damage tracker learns it, then the health goes down
    private class_1309 attacker;
    public void method_6015(class_1309 a0) { attacker = a0; }  // setAttacker
    public class_1309 method_6065() { return attacker; }  // getAttacker
    /** tick: the entity's tick and its breath (one less each tick with the eyes in water, 4 more out of it up to the full 300; no drowning), then (server side) tickMovement; a dead one is removed 20 ticks after death. */
    public void method_5773() {
        super.method_5773();
        if (method_5805()) method_5855(eyesInWaterForHost() ? Math.max(0, method_5669() - 1) : Math.min(method_5748(), method_5669() + 4));
        if (field_6235 > 0) field_6235--;
        if (world == null || world.field_9236) return;
        if (method_29504()) { if (++field_6213 >= 20) method_5650(class_1297.class_5529.field_26998); return; }
        method_6007();
    }
    /** tickMovement: the AI's turn, then travel with the movement input. */
    public void method_6007() { method_6023(); method_6091(new class_243(field_6212, 0, field_6250)); }
    protected void method_6023() { }  // tickNewAi
    public float field_6212;  // sidewaysSpeed
    public float field_6250;  // forwardSpeed
    private float movementSpeed;
    public void method_6125(float a0) { movementSpeed = a0; }  // setMovementSpeed
    public float method_6029() { return movementSpeed; }  // getMovementSpeed
    /** travel, plainly: a step of the movement speed in the direction of the input turned by the yaw (no physics). */
    public void method_6091(class_243 a0) {
        double len = Math.sqrt(a0.field_1352 * a0.field_1352 + a0.field_1350 * a0.field_1350);
        if (len < 1.0E-7) return;
        double sin = Math.sin(Math.toRadians(method_36454())), cos = Math.cos(Math.toRadians(method_36454()));
        double x = (a0.field_1352 * cos - a0.field_1350 * sin) / len * movementSpeed;
        double z = (a0.field_1350 * cos + a0.field_1352 * sin) / len * movementSpeed;
        method_5814(method_23317() + x, method_23318(), method_23321() + z);
    }
    public class_1799 method_5998(class_1268 a0) { return method_6118(method_56079(a0)); }  // getStackInHand
    public void method_6005(double a0, double a1, double a2) { }  // takeKnockback
    protected class_3414 method_6011(class_1282 a0) { return null; }  // getHurtSound
    protected void method_6013(class_1282 a0) { }  // playHurtSound
    public int method_6014() { return 0; }  // getItemUseTimeLeft
    public boolean method_6016(class_6880 a0) { return false; }  // removeStatusEffect
    public void method_6019(class_1268 a0) { }  // setCurrentHand
    public void method_6021() { }  // clearActiveItem
    public float method_6024(float a0) { return 0; }  // getLeaningPitch
    public class_1799 method_6030() { return class_1799.field_8037; }  // getActiveItem
    public boolean method_6039() { return false; }  // isBlocking
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }  // getMainHandStack
    public int method_6048() { return 0; }  // getItemUseTime
    private class_1309 attacking;
    private int lastAttackTime, lastAttackedTime;
    public class_1309 method_6052() { return attacking; }  // getAttacking
    public void method_6056(float a0) { }  // damageShield
    /** canSee: same world, within 128 blocks, and nothing solid on the line between the eyes. */
    public boolean method_6057(class_1297 a0) {
        if (a0 == null || a0.method_37908() != method_37908() || method_37908() == null) return false;
        class_243 from = method_33571(), to = a0.method_33571();
        if (from.method_1022(to) > 128) return false;
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }
    public class_1268 method_6058() { return null; }  // getActiveHand
    public boolean method_6061(class_1282 a0) { return false; }  // blockedByShield
    private class_1283 lazy_method_6066;
    public class_1283 method_6066() { if (lazy_method_6066 == null) lazy_method_6066 = new class_1283(this); return lazy_method_6066; }  // getDamageTracker
    /** onDeath: (server side) Fabric's AFTER_DEATH. */
    public void method_6078(class_1282 a0) { if (world != null && !world.field_9236) net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, a0); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }  // getOffHandStack
    private class_1282 lazy_method_6081;
    public class_1282 method_6081() { if (lazy_method_6081 == null) lazy_method_6081 = new class_1282(); return lazy_method_6081; }  // getRecentDamageSource
    public int method_6083() { return lastAttackTime; }  // getLastAttackTime
    protected void method_6087(class_1297 a0) { }  // pushAway
    protected void method_6090(class_1309 a0) { }  // takeShieldHit
    public boolean method_6092(class_1293 a0) { return false; }  // addStatusEffect
    public void method_6093() { }  // knockDownwards
    protected void method_6099(class_3218 a0, class_1282 a1, boolean a2) { }  // dropEquipment
    public boolean method_6101() { return false; }  // isClimbing
    public void method_6103(class_1297 a0, int a1) { }  // sendPickup
    public void method_6104(class_1268 a0) { }  // swingHand
    public void method_6105(class_1282 a0, float a1) { }  // damageArmor
    public boolean method_6109() { return false; }  // isBaby
    public boolean method_6113() { return method_18398().isPresent(); }  // isSleeping
    public void method_6114(class_1297 a0) { attacking = a0 instanceof class_1309 l ? l : null; lastAttackTime = field_6012; }  // onAttacking: the target and the age now
    public boolean method_6115() { return false; }  // isUsingItem
    public int method_6117() { return lastAttackedTime; }  // getLastAttackedTime: the age an attacker's damage last landed
    public class_1799 method_6118(class_1304 a0) { return equipment.getOrDefault(a0, class_1799.field_8037); }  // getEquippedStack
    protected float method_6120() { return 0; }  // getBaseMovementSpeedMultiplier
    /** tryAttack, as a mob's: the target damaged with its mob attack source at its attack-damage attribute, and onAttacking if that landed; whether it did. */
    public boolean method_6121(class_1297 a0) {
        boolean hit = a0.method_5643(method_48923().method_48812(this), (float) method_45325(class_5134.field_23721));
        if (hit) method_6114(a0);
        return hit;
    }
    public void method_6122(class_1268 a0, class_1799 a1) { method_5673(method_56079(a0), a1); }  // setStackInHand
    public boolean method_6128() { return false; }  // isFallFlying
    private class_2338 sleepingAt;
    public java.util.Optional<class_2338> method_18398() { return java.util.Optional.ofNullable(sleepingAt); }  // getSleepingPosition
    public void method_18400() { bedForHost(sleepingAt, false); sleepingAt = null; }  // wakeUp: the bed is free again
    public class_2350 method_18401() { return null; }  // getSleepingDirection
    public void method_18403(class_2338 a0) { sleepingAt = a0; bedForHost(a0, true); }  // sleep: the bed there is occupied
    private void bedForHost(class_2338 p, boolean occupied) { if (p != null && world != null && world.method_8320(p).method_26204() instanceof class_2244) world.method_8652(p, world.method_8320(p).method_11657(class_2244.field_9968, occupied), 3); }
    private class_4095 lazy_method_18868;
    public class_4095 method_18868() { if (lazy_method_18868 == null) lazy_method_18868 = new class_4095(); return lazy_method_18868; }  // getBrain
    public void method_20235(class_1792 a0, class_1304 a1) { }  // sendEquipmentBreakStatus
    public void method_29242(boolean a0) { }  // updateLimbs
    public void method_29499(class_1542 a0) { }  // triggerItemPickedUpByEntityCriteria
    public boolean method_33190() { return false; }  // canTakeDamage
    public boolean method_37222(class_1293 a0, class_1297 a1) { return false; }  // addStatusEffect
    public boolean method_42149() { return false; }  // disablesShield
    public float method_55693() { return 0; }  // getScale
    public class_1304 method_56079(class_1268 a0) { return a0 == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173; }  // getSlotForHand
    /** damageEquipment: each given slot's armour piece wears by the amount / 4, at least 1 (nothing for an amount of 0 or less). */
    public void method_57292(class_1282 a0, float a1, class_1304[] a2) {
        if (a1 <= 0) return;
        int by = (int) Math.max(1, a1 / 4);
        for (class_1304 slot : a2) if (method_6118(slot).method_7909() instanceof class_1738) method_6118(slot).method_7970(by, this, slot);
    }
}
