/*
 * Exposes the arrow's private inGround field for reading through a generated accessor.
 */
package com.brimetra.ofonsenchantments.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractArrow.class)
public interface AbstractArrowAccessor {
    @Accessor("inGround")
    boolean ofon$isInGround();
}
