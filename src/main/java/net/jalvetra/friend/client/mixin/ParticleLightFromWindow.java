/*
 * Replaces the light value a particle reads, but only while a BoryaMenuScreen is open. When the
 * client world's method_22340 is false at the particle's block and ChunkCache holds that section,
 * the light comes from the cache instead; otherwise the original method runs unchanged.
 */
package net.jalvetra.friend.client.mixin;

import net.jalvetra.friend.client.okno.BoryaMenuScreen;
import net.jalvetra.friend.client.okno.ChunkCache;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_703.class)
public abstract class ParticleLightFromWindow
{
	@Shadow
	protected double field_3874;
	@Shadow
	protected double field_3854;
	@Shadow
	protected double field_3871;
	@Shadow
	@Final
	protected class_638 field_3851;

	@Inject(
		method = "method_3068",
		at = @At(
			value = "HEAD"
		),
		cancellable = true
	)
	private void applyWindowLight(float partialTicks, CallbackInfoReturnable<Integer> result)
	{
		// Any other screen, or none, returns without setting a value, so the original computation
		// proceeds.
		if (!(
			class_310.method_1551().field_1755 instanceof BoryaMenuScreen
		))
		{
			return;
		}
		// The block position is built from the particle's three shadowed coordinates.
		class_2338 pos = class_2338.method_49637(
			this.field_3874,
			this.field_3854,
			this.field_3871
		);
		if (
			!this.field_3851.method_22340(pos)
			&& ChunkCache.ОН.есть(pos)
		)
		{
			// Setting the return value cancels the target, so method_23794 evaluated against the
			// cache replaces the original lookup.
			result.setReturnValue(
				class_761.method_23794(
					ChunkCache.ОН,
					pos
				)
			);
		}
	}
}
