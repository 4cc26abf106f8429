/*
 * Reports block changes made through class_2818's method_12010 to Placed, after the chunk has
 * applied them.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.home.Placed;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Ловит любую смену блока на сервере и сообщает о ней {@link Placed}. */
@Mixin(class_2818.class)
public abstract class ChunkBlockChange {

    /**
     * Hooked at RETURN so the old state is available from the return value and the new state from
     * the argument.
     */
    @Inject(method = "method_12010", at = @At("RETURN"))
    private void mcfriend$сменился(class_2338 pos, class_2680 state, boolean moved,
                                   CallbackInfoReturnable<class_2680> cir) {
        // null — блок и так стоял таким.
        class_2680 было = cir.getReturnValue();
        // Only a different block counts. A state change within the same block (equal method_26204
        // results) is ignored, as are changes in levels that are not a class_3218.
        if (было != null && было.method_26204() != state.method_26204()
                && ((class_2818) (Object) this).method_12200() instanceof class_3218 server) {
            Placed.сменился(server, pos, было, state);
        }
    }
}
