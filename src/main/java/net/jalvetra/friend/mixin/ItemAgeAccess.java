/*
 * Generates a setter for class_1542's field_7204, used by casting a class_1542 to this interface.
 */
package net.jalvetra.friend.mixin;

import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Задаёт возраст выпавшего предмета. */
@Mixin(class_1542.class)
public interface ItemAgeAccess {

    @Accessor("field_7204")
    void mcfriend$возраст(int age);
}
