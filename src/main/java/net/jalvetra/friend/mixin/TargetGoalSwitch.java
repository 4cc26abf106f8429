/*
 * Hooks the start of class_1405's method_6266 for goals that implement Enemies.Targeting and aim
 * at a player. At most once per 10 ticks of the mob's field_6012, the mob looks for a closer valid
 * target and ends the current chase if one exists. The only state is the per-instance
 * lastCheckTick, which successive calls on the same goal share.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.task.Enemies;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1405;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Цель, охотящаяся на игрока, не чаще раза в 10 тиков проверяет, нет ли подходящей
 * цели ближе текущей; если есть — продолжать нынешнюю цель не нужно.
 */
@Mixin(class_1405.class)
public abstract class TargetGoalSwitch {

    @Shadow
    @Final
    protected class_1308 field_6660;

    @Unique
    private int lastCheckTick = -1_073_741_824;

    @Inject(method = "method_6266", at = @At("HEAD"), cancellable = true)
    private void keepNearestTarget(CallbackInfoReturnable<Boolean> info) {
        // A plain return leaves the decision to the original method, which runs unchanged.
        if (!(this instanceof Enemies.Targeting цель) || !цель.mcfriend$наИгрока()
                || field_6660.method_37908().field_9236 || field_6660.field_6012 - lastCheckTick < 10) {
            return;
        }
        lastCheckTick = field_6660.field_6012;
        class_1309 сейчас = field_6660.method_5968();
        if (сейчас != null
                && Enemies.ближеДругой(field_6660, сейчас, цель.mcfriend$условия())) {
            // Setting a return value cancels the original method, so the goal reports false.
            info.setReturnValue(false);
        }
    }
}
