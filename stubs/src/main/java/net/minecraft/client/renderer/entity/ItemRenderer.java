// Stand-in for Minecraft 1.21.1: draws nothing; records each item it would draw with its pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** What was drawn, in order. */
    public final List<String> rendered = new ArrayList<>();

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                             MultiBufferSource buffers, Level level, int packedLight, int packedOverlay, int seed) {
        // Renders nothing, unlike the game: it only records item, context, entity type, seed and
        // pose, and ignores buffers, light and overlay.
        rendered.add("item " + stack.getItem() + " " + context + " on " + entity.getType() + " seed " + seed + " pose "
                + pose.last().toString(java.text.NumberFormat.getNumberInstance(java.util.Locale.ROOT)).replace('\n', ' ').trim());
    }
}
