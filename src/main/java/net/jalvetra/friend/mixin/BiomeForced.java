/*
 * Overrides both precipitation checks of class_1959 while Weather.навязано is set, and leaves them
 * alone when it is null. Each handler runs at HEAD; when forcing, it sets a return value, which
 * cancels the original method. Otherwise the original runs unchanged.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.perception.Weather;
import net.minecraft.class_1959;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Подмена погоды на лету, там, где биом спрашивают сам.
 *
 * <p>{@code method_48163} — «бывают ли тут осадки вообще».
 * {@code method_48162} — «какого именно», дождь или снег. Обе подменяются только когда
 * осадки навязаны.
 */
@Mixin(class_1959.class)
public abstract class BiomeForced {

    @Inject(method = "method_48163", at = @At("HEAD"), cancellable = true)
    private void mcfriend$естьОсадки(CallbackInfoReturnable<Boolean> cir) {
        // Any forced type counts as having precipitation, whatever the biome's own data says.
        if (Weather.навязано != null) cir.setReturnValue(true);
    }

    @Inject(method = "method_48162", at = @At("HEAD"), cancellable = true)
    private void mcfriend$какиеОсадки(class_2338 pos,
                                      CallbackInfoReturnable<class_1959.class_1963> cir) {
        // Read once into a local, so the null check and the returned value are the same object
        // even if the field changes in between.
        class_1959.class_1963 навязано = Weather.навязано;
        if (навязано != null) cir.setReturnValue(навязано);
    }
}
