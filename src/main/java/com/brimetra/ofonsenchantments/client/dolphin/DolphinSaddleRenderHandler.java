/*
 * Draws a saddle item on any dolphin ridden by a player, on the client, after the dolphin itself
 * has rendered. The pose stack is pushed, then rotated to the dolphin's interpolated body yaw,
 * lifted onto its back, tipped and shrunk before the item renderer draws the saddle. The stack is
 * popped at the end so the transforms do not leak into later rendering.
 */
package com.brimetra.ofonsenchantments.client.dolphin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brimetra.ofonsenchantments.OfonsEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

@EventBusSubscriber(modid = OfonsEnchantments.MOD_ID, value = Dist.CLIENT)
public final class DolphinSaddleRenderHandler {
	/**
	 * A single saddle stack is created when the class loads and reused for every frame and every
	 * dolphin.
	 */
	private static final ItemStack SADDLE = Items.SADDLE.getDefaultInstance();

	private DolphinSaddleRenderHandler() {
	}

	@SubscribeEvent
	public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
		// Only the first passenger is checked, so a dolphin whose first rider is not a player
		// shows no saddle.
		if (!(event.getEntity() instanceof Dolphin dolphin) || !(dolphin.getFirstPassenger() instanceof Player)) {
			return;
		}

		PoseStack pose = event.getPoseStack();
		pose.pushPose();
		// Turn with the dolphin's body, as its model is drawn, so the saddle follows its heading.
		pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(event.getPartialTick(), dolphin.yBodyRotO, dolphin.yBodyRot)));
		// Sit the saddle item on the ridden dolphin's back.
		pose.translate(0.0D, 0.42D, 0.02D);
		// Rotates 90 degrees about X so the flat item lies along the back instead of standing
		// upright.
		pose.mulPose(Axis.XP.rotationDegrees(90.0F));
		pose.scale(0.62F, 0.62F, 0.62F);
		// The FIXED display context is used with the event's packed light, so the saddle takes the
		// dolphin's lighting. The dolphin's id serves as the render seed.
		Minecraft.getInstance().getItemRenderer().renderStatic(dolphin, SADDLE, ItemDisplayContext.FIXED,
				false, pose, event.getMultiBufferSource(), dolphin.level(), event.getPackedLight(),
				OverlayTexture.NO_OVERLAY, dolphin.getId());
		pose.popPose();
	}
}
