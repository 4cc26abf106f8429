/*
 * Brackets each run of class_1747's method_7712 with calls to Placed: a start call at HEAD and an
 * end call at RETURN. Both hooks test the same condition, so every start call has a matching end
 * call for the same run.
 */
package net.jalvetra.friend.mixin;

import net.jalvetra.friend.home.Placed;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Сообщает {@link Placed}, когда игрок начал и закончил ставить блок. */
@Mixin(class_1747.class)
public abstract class BlockItemPlacing {

    @Inject(method = "method_7712", at = @At("HEAD"))
    private void mcfriend$начал(class_1750 context,
                                CallbackInfoReturnable<class_1269> cir) {
        // Только когда ставит игрок и только на сервере.
        if (context.method_8036() != null && !context.method_8045().method_8608()) Placed.ставитНачал();
    }

    @Inject(method = "method_7712", at = @At("RETURN"))
    private void mcfriend$кончил(class_1750 context,
                                 CallbackInfoReturnable<class_1269> cir) {
        // Same test as at HEAD; if only one side checked it, Placed could get a start without an
        // end.
        if (context.method_8036() != null && !context.method_8045().method_8608()) Placed.ставитКончил();
    }
}
