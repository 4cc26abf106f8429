/*
 * Records, per mob, the level tick of its latest voice event and exposes it to Enemies through
 * Enemies.Voiced. Two HEAD hooks update the same field, one on method_5966 and one on method_6013.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.task.Enemies;
import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_3414;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Запоминает тик, когда моб последний раз подал голос сам или вскрикнул от урона.
 */
@Mixin(class_1308.class)
public abstract class MobVoice implements Enemies.Voiced {

    /** Тик последнего звука; Long.MIN_VALUE — ещё не звучал. */
    @Unique
    private long mcfriend$звучал = Long.MIN_VALUE;

    @Override
    public long mcfriend$звучал() {
        return mcfriend$звучал;
    }

    /** Обычный звук моба; у некоторых его нет. */
    @Shadow protected abstract class_3414 method_5994();

    /** Моб подал голос — если он не молчалив и звук у него есть. */
    @Inject(method = "method_5966", at = @At("HEAD"))
    private void mcfriend$подалГолос(CallbackInfo info) {
        class_1308 сам = (class_1308) (Object) this;
        // Updates only when field_9236 is false, method_5701 is false, and method_5994 returns a
        // sound. Mobs without a sound never update the tick here.
        if (!сам.method_37908().field_9236 && !сам.method_5701() && method_5994() != null)
            mcfriend$звучал = сам.method_37908().method_8510();
    }

    /** Звук от урона. */
    @Inject(method = "method_6013", at = @At("HEAD"))
    private void mcfriend$крикнул(class_1282 откуда, CallbackInfo info) {
        class_1308 сам = (class_1308) (Object) this;
        // Unlike the hook above, there is no sound check: this updates the tick even for mobs
        // whose method_5994 returns null.
        if (!сам.method_37908().field_9236 && !сам.method_5701())
            mcfriend$звучал = сам.method_37908().method_8510();
    }
}
