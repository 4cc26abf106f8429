// Stand-in for the game class class_1297 (entity/Entity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/Entity */
public class class_1297 implements class_5568, class_2165, class_1275, class_9221, class_9015 {
    public it.unimi.dsi.fastutil.objects.Object2DoubleMap<class_6862<class_3611>> field_5964 = new it.unimi.dsi.fastutil.objects.Object2DoubleArrayMap<>();  // fluidHeight
    public double field_5969;  // prevZ
    public double field_5971;  // lastRenderY
    public boolean field_5976;  // horizontalCollision
    public float field_5982;  // prevYaw
    public double field_5989;  // lastRenderZ
    public float field_6004;  // prevPitch
    public boolean field_6007;  // velocityDirty
    public class_2945 field_6011;  // dataTracker
    public int field_6012;  // age
    public double field_6014;  // prevX
    public double field_6036;  // prevY
    public double field_6038;  // lastRenderX
    public class_243 field_17046 = class_243.field_1353;  // movementMultiplier
    public boolean method_5624() { return false; }  // isSprinting
    public void method_5636(float a0) { }  // setBodyYaw
    public boolean method_5643(class_1282 a0, float a1) { return false; }  // damage
    public void method_5646() { fireTicksForHost = 0; }  // extinguish
    public class_2487 method_5647(class_2487 a0) { method_5652(a0); return a0; }  // writeNbt: the entity's own data
    public void method_5652(class_2487 a0) { }  // writeCustomDataToNbt
    private class_2561 customName;
    public void method_5665(class_2561 a0) { customName = a0; }  // setCustomName
    private int air = 300;  // host side: the breath left, full at the start
    public int method_5669() { return air; }  // getAir
    public boolean method_5679(class_1282 a0) { return false; }  // isInvulnerableTo
    public boolean method_5681() { return false; }  // isSwimming
    public void method_5684(boolean a0) { }  // setInvulnerable
    public boolean method_5692(class_6862<class_3611> t, double d) { return false; }  // updateMovementInFluid  // updateMovementInFluid
    protected void method_5693(class_2945.class_9222 a0) { }  // initDataTracker
    public float method_5695(float a0) { return 0; }  // getPitch
    public void method_5697(class_1297 a0) { }  // pushAwayFrom
    public boolean method_5701() { return false; }  // isSilent
    public void method_5702(class_2183.class_2184 a0, class_243 a1) { }  // lookAt
    private boolean sneaking;
    public boolean method_5715() { return sneaking; }  // isSneaking
    /** Host side: the sneak key held or let go. */
    public void sneakingForHost(boolean s) { sneaking = s; }
    public float method_5718() { return 0; }  // getBrightnessAtEyes
    public class_243 method_5720() { return method_5828(1); }  // getRotationVector
    public void method_5728(boolean a0) { }  // setSprinting
    public class_2350 method_5735() { return class_2350.method_10139(class_3532.method_15357(yaw / 90.0 + 0.5)); }  // getHorizontalFacing: from the yaw
    /** raycast: marches from the eyes along the look in steps of 0.05 to the first non-air block; a miss at the far end otherwise. */
    public class_239 method_5745(double a0, float a1, boolean a2) {
        class_243 from = method_33571(), dir = method_5828(a1);
        for (double d = 0; d <= a0; d += 0.05) {
            class_243 at = from.method_1019(dir.method_1021(d));
            class_2338 p = class_2338.method_49638(at);
            if (world != null && !world.method_8320(p).method_26215()) return new class_3965(at, class_2350.method_10142(-dir.field_1352, -dir.field_1351, -dir.field_1350), p, false);
        }
        class_243 end = from.method_1019(dir.method_1021(a0));
        return class_3965.method_17778(end, class_2350.method_10142(-dir.field_1352, -dir.field_1351, -dir.field_1350), class_2338.method_49638(end));
    }
    public int method_5748() { return 300; }  // getMaxAir
    public void method_5749(class_2487 a0) { }  // readCustomDataFromNbt
    public float method_5751() { return type != null ? type.eyeHeightForHost() : 0.85f * method_17682(); }  // getStandingEyeHeight: as its type was built
    public java.util.Set<String> method_5752() { return new java.util.HashSet<>(); }  // getCommandTags
    public void method_5759(double a0, double a1, double a2, float a3, float a4, int a5) { }  // updateTrackedPositionAndAngles
    public boolean method_5765() { return false; }  // hasVehicle
    public boolean method_5767() { return false; }  // isInvisible
    public boolean method_5771() { return false; }  // isInLava
    public class_1542 method_5775(class_1799 a0) { return null; }  // dropStack
    public boolean method_5777(class_6862 t) { return world != null && world.method_8316(class_2338.method_49638(method_33571())).method_15767(t); }  // isSubmergedIn: the block at the eyes holds a fluid of that tag
    public boolean method_5780(java.lang.String a0) { return false; }  // addCommandTag
    public void method_5783(class_3414 a0, float a1, float a2) { }  // playSound
    public float method_5791() { return 0; }  // getHeadYaw
    public void method_5796(boolean a0) { }  // setSwimming
    public boolean method_5799() { class_2338 p = method_24515(); return world != null && (world.method_8316(p).method_15767(class_3486.field_15517) || world.method_8316(p.method_10084()).method_15767(class_3486.field_15517)); }  // isTouchingWater: water at the feet or the body
    public void method_5803(boolean a0) { }  // setSilent
    public boolean method_5809() { return fireTicksForHost > 0; }  // isOnFire
    public boolean method_5810() { return false; }  // isPushable
    public class_243 method_5828(float a0) {  // getRotationVec: the look direction from pitch and yaw
        double p = Math.toRadians(method_36455()), y = Math.toRadians(-method_36454());
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
    public void method_5847(float a0) { }  // setHeadYaw
    public int method_5850() { return 0; }  // getSafeFallDistance
    public class_1297 method_5854() { return this; }  // getVehicle
    public void method_5855(int a0) { air = a0; }  // setAir
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }  // requestTeleport
    public double method_5861(class_6862 a0) { if (world == null) return 0; double h = 0; class_2338 p = method_24515(); for (int dy = 0; dy < 3; dy++) { class_2338 q = p.method_10086(dy); class_3610 f = world.method_8316(q); if (!f.method_15767(a0)) break; h = q.method_10264() + f.method_15763(world, q) - py; } return Math.max(0, h); }  // getFluidHeight: how deep in that fluid the feet stand
    public boolean method_5863() { return false; }  // canHit
    public boolean method_5869() { return method_5777(class_3486.field_15517); }  // isSubmergedInWater
    public void method_5875(boolean a0) { }  // setNoGravity
    public void method_5880(boolean a0) { }  // setCustomNameVisible
    public void method_5982() { }  // checkDespawn
    public boolean method_7325() { return false; }  // isSpectator
    public float method_17681() { return dimensionsForHost().comp_2185(); }  // getWidth: as its type was built
    public float method_17682() { return dimensionsForHost().comp_2186(); }  // getHeight: as its type was built
    /** Host side: the size its type was built with (an entity made without a type has the stand-in's default size). */
    private class_4048 dimensionsForHost() { return type != null ? type.method_18386() : new class_4048(); }
    public boolean method_18276() { return false; }  // isInSneakingPose
    private class_4050 pose = class_4050.field_18076;
    public class_4050 method_18376() { return pose; }  // getPose
    public void method_18380(class_4050 a0) { pose = a0; }  // setPose
    public boolean method_20232() { return false; }  // isInSwimmingPose
    public void method_20803(int a0) { fireTicksForHost = a0; }  // setFireTicks
    public class_2338 method_23314() { return class_2338.method_49637(px, py - 0.500001, pz); }  // getVelocityAffectingPos
    public double method_23323(double a0) { return 0; }  // getBodyY
    public void method_24203(double a0, double a1, double a2) { method_5814(a0, a1, a2); }  // refreshPositionAfterTeleport
    public boolean method_24828() { return world != null && !world.method_8320(class_2338.method_49637(px, py - 0.01, pz)).method_26215(); }  // isOnGround: something under the feet
    public boolean method_27298() { return false; }  // shouldSpawnSprintingParticles
    public double method_29241() { return 0; }  // getSwimHeight
    public class_243 method_30950(float a0) { return null; }  // getLerpedPos
    public class_1297 method_31483() { return this; }  // getFirstPassenger
    public void method_38785() { }  // onLanding
    public boolean method_41328(class_4050 a0) { return pose == a0; }  // isInPose
    public void method_42147(java.util.function.BiConsumer<class_5715<?>, class_3218> c) { }  // updateEventHandler
    public boolean method_48105(class_3218 w, double x, double y, double z, java.util.Set<class_2709> f, float yaw, float pitch) { return true; }  // teleport
    private class_8109 lazy_method_48923;
    public class_8109 method_48923() { if (lazy_method_48923 == null) lazy_method_48923 = new class_8109(); return lazy_method_48923; }  // getDamageSources
    public float method_49476() { return 0; }  // getStepHeight
    public class_5455 method_56673() { return null; }  // getRegistryManager
    private final class_5819 random = class_5819.method_43047();  // one random per entity, as the game gives each
    public class_5819 method_59922() { return random; }  // getRandom
    public class_2561 method_5476() { return method_5477(); }  // getDisplayName: the name (no team here to colour it)
    /** getName: the custom name where set, else its type's name. */
    public class_2561 method_5477() { return customName != null ? customName : type == null ? class_2561.method_43473() : type.method_5897(); }
    
    private static int nextId = 1;
    private int id = nextId++;
    private java.util.UUID uuid = java.util.UUID.randomUUID();
    private class_1299<?> type;
    protected class_1937 world;
    private double px, py, pz;
    private float yaw, pitch;
    private int fireTicksForHost;  // host side: ticks left burning
    private class_1297.class_5529 removal;
    private class_243 velocity = class_243.field_1353;
    public class_1297(class_1299<?> t, class_1937 w) { type = t; world = w; class_2945.class_9222 b = new class_2945.class_9222(this); method_5693(b); field_6011 = b.method_56911(); }
    public class_2945 method_5841() { return field_6011; }  // getDataTracker
    public class_1297() { }
    /** Host side: sets the world of an entity created without one. */
    public void setWorldForHost(class_1937 w) { world = w; }
    /** Host side: sets the type of an entity created without one. */
    public void setTypeForHost(class_1299<?> t) { if (type == null) type = t; }
    public int method_5628() { return id; }  // getId
    public java.util.UUID method_5667() { return uuid; }  // getUuid
    public String method_5845() { return uuid.toString(); }  // getUuidAsString
    public class_1299<?> method_5864() { return type; }  // getType
    public class_1937 method_37908() { return world; }  // getWorld
    public net.minecraft.server.MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }  // getServer
    public double method_23317() { return px; }  // getX
    public double method_23318() { return py; }  // getY
    public double method_23321() { return pz; }  // getZ
    public int method_31477() { return class_3532.method_15357(px); }  // getBlockX
    public int method_31478() { return class_3532.method_15357(py); }  // getBlockY
    public int method_31479() { return class_3532.method_15357(pz); }  // getBlockZ
    public class_243 method_19538() { return new class_243(px, py, pz); }  // getPos
    public class_2338 method_24515() { return class_2338.method_49637(px, py, pz); }  // getBlockPos
    public void method_5814(double x, double y, double z) { px = x; py = y; pz = z; }  // setPosition
    public void method_5808(double x, double y, double z, float yw, float pt) { method_5814(x, y, z); yaw = yw; pitch = pt; }  // refreshPositionAndAngles
    public void method_23327(double x, double y, double z) { method_5814(x, y, z); }
    public float method_36454() { return yaw; }  // getYaw
    public float method_36455() { return pitch; }  // getPitch
    public void method_36456(float v) { yaw = v; }  // setYaw
    public void method_36457(float v) { pitch = v; }  // setPitch
    public class_243 method_18798() { return velocity; }  // getVelocity
    public void method_18799(class_243 v) { velocity = v; }  // setVelocity
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }  // setVelocity
    public class_238 method_5829() { double w = method_17681() / 2.0; return new class_238(px - w, py, pz - w, px + w, py + method_17682(), pz + w); }  // getBoundingBox: its width and height from the feet
    public double method_5649(double x, double y, double z) { double a = px - x, b = py - y, c = pz - z; return a * a + b * b + c * c; }  // squaredDistanceTo
    public double method_5707(class_243 v) { return method_5649(v.field_1352, v.field_1351, v.field_1350); }  // squaredDistanceTo
    public double method_5858(class_1297 e) { return method_5649(e.px, e.py, e.pz); }  // squaredDistanceTo
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }  // distanceTo
    public boolean method_31481() { return removal != null; }  // isRemoved
    public class_1297.class_5529 method_35049() { return removal; }  // getRemovalReason
    public void method_5650(class_1297.class_5529 r) { boolean was = removal != null; removal = r; if (!was && world instanceof class_3218 w && w.entitiesForHost().contains(this)) net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(this, w); }  // remove: leaving a server world unloads it there
    public void method_31472() { method_5650(class_1297.class_5529.field_26999); }  // discard
    public boolean method_5805() { return !method_31481(); }  // isAlive
    public void method_5773() { field_6012++; if (fireTicksForHost > 0) fireTicksForHost = method_5799() || rainedOnForHost() ? 0 : fireTicksForHost - 1; }  // tick: fire burns down, water or rain puts it out
    /** Host side (the game's isBeingRainedOn): rain at its block or at the top of its body. */
    private boolean rainedOnForHost() { return world != null && (world.method_8520(method_24515()) || world.method_8520(class_2338.method_49637(px, method_5829().field_1325, pz))); }
    public class_243 method_33571() { return new class_243(px, py + method_5751(), pz); }  // getEyePos
    public double method_23320() { return py + method_5751(); }  // getEyeY
    /** Host side: whether the block at the eyes holds water. */
    public boolean eyesInWaterForHost() { return method_5777(class_3486.field_15517); }
    public class_1923 method_31476() { return new class_1923(method_24515()); }  // getChunkPos
    /** entity/Entity.RemovalReason */
    public enum class_5529 {
        field_26998, field_27000, field_27001, field_26999, field_27002;
        public boolean method_31486() { return this == field_26998 || this == field_26999; }  // shouldDestroy: killed or discarded
    }
}
