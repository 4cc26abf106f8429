/*
 * Exposes the non-public method_22946 of class_4592 as a callable method returning its class_630
 * parts, for code outside that class.
 */
package net.jalvetra.friend.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4592;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_4592.class)
public interface ModelHeads {
    @Invoker("method_22946")
    Iterable<class_630> mcfriend$headParts();
}
