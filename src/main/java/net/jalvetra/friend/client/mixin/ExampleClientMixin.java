/*
 * Hooks the start of method_1514 in class_310, client side only, through a Mixin injection; the
 * injected handler takes the callback info and performs no work of its own.
 */
package net.jalvetra.friend.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_310.class)
public class ExampleClientMixin {
    /**
     * The HEAD injection point runs the handler before any of the target method's own code.
     */
    @Inject(at = @At("HEAD"), method = "method_1514")
    private void init(CallbackInfo info) {
        // This code is injected into the start of MinecraftClient.run()V
    }
}
