/*
 * Before Quark's ancient tome item builds its creative-tab stacks, hands the same registry access
 * to QuarkAncientTomeClientCompat so that its valid enchantment set is refreshed first. The target
 * is named by string, marked pseudo and has remapping off, so the mixin can name a class that is
 * not on the compile path.
 */
package com.brimetra.ofonsenchantments.mixin.client.compat.quark;

import com.brimetra.ofonsenchantments.client.compat.quark.QuarkAncientTomeClientCompat;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.violetmoon.quark.content.tools.item.AncientTomeItem", remap = false)
public abstract class AncientTomeItemMixin {
    @Inject(
            method = "appendItemsToCreativeTab(Lnet/minecraft/core/RegistryAccess;)Ljava/util/List;",
            at = @At("HEAD"),
            remap = false
    )
    private void ofonsEnchantments$refreshQuarkTomeHolders(RegistryAccess registryAccess, CallbackInfoReturnable<List<ItemStack>> cir) {
        // This runs at the head of the method, so the list built afterwards uses the refreshed
        // set.
        QuarkAncientTomeClientCompat.refreshValidEnchants(registryAccess);
    }
}
