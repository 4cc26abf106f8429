/*
 * Forwards two class_3218 calls to WindowBroadcast at their start: method_14199 with all its
 * arguments, and method_8444 without its class_1657 argument. The hooks are not cancellable and
 * set no value, so the original methods still run and their results are unchanged.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.okno.WindowBroadcast;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Передаёт частицы и события мира в {@link WindowBroadcast}. Сам ничего не рисует. */
@Mixin(class_3218.class)
public abstract class ServerLevelToWindow {

    @Inject(method = "method_14199(Lnet/minecraft/class_2394;DDDIDDDD)I", at = @At("HEAD"))
    private void mcfriend$частицыОкну(class_2394 что, double x, double y, double z, int сколько,
                                      double dx, double dy, double dz, double скорость,
                                      CallbackInfoReturnable<Integer> ответ) {
        // Called before the original body runs, so WindowBroadcast sees every call, whatever the
        // method then returns.
        WindowBroadcast.частицы((class_3218) (Object) this, что, x, y, z, сколько, dx, dy, dz, скорость);
    }

    @Inject(method = "method_8444", at = @At("HEAD"))
    private void mcfriend$событиеОкну(@Nullable class_1657 кто, int вид, class_2338 где,
                                      int данные, CallbackInfo ответ) {
        // кто, which may be null, is dropped; WindowBroadcast receives only the level, event kind,
        // position and data.
        WindowBroadcast.событие((class_3218) (Object) this, вид, где, данные);
    }
}
