/*
 * Wraps the method_33813 check inside class_3218's method_18765, so its result is combined with
 * NightSkip.можно for this level by a logical AND.
 */
package net.jalvetra.friend.mixin;

import java.util.List;

import net.jalvetra.friend.home.NightSkip;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5838;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Ночь пропускается, только если спят игроки и {@link NightSkip} тоже разрешает.
 */
@Mixin(class_3218.class)
public abstract class SkipNightWithBorya {

    @Redirect(method = "method_18765",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_5838;method_33813(ILjava/util/List;)Z"))
    private boolean mcfriend$иБоряСпит(class_5838 статус, int процент, List<class_3222> игроки) {
        // Both values are computed before they are combined, so NightSkip.можно runs on every
        // check, even when the players' test already fails. For example, if the players are asleep
        // but можно is false, the redirect returns false.
        boolean игрокиСпят = статус.method_33813(процент, игроки);
        boolean боряСпит = NightSkip.можно((class_3218) (Object) this);
        return игрокиСпят && боряСпит;
    }
}
