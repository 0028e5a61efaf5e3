/*
 * Mod entry point, built by the loader with the mod event bus. It registers the Wind Burst and
 * Soul Speed effects and four network listeners on that bus. It then hooks the admin command onto
 * the game-wide NeoForge bus, which is where command registration events fire.
 */
package com.brimetra.ofonsenchantments;

import com.brimetra.ofonsenchantments.enchantment.SoulSpeedEffects;
import com.brimetra.ofonsenchantments.enchantment.WindBurstEffects;
import com.brimetra.ofonsenchantments.network.FireAspectNetwork;
import com.brimetra.ofonsenchantments.network.PowerNetwork;
import com.brimetra.ofonsenchantments.network.SoulSpeedNetwork;
import com.brimetra.ofonsenchantments.network.WindBurstNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(OfonsEnchantments.MOD_ID)
public final class OfonsEnchantments {
	public static final String MOD_ID = "ofons_enchantments";

	public OfonsEnchantments(IEventBus modBus) {
		WindBurstEffects.register(modBus);
		SoulSpeedEffects.register(modBus);
		modBus.addListener(WindBurstNetwork::register);
		modBus.addListener(FireAspectNetwork::register);
		modBus.addListener(PowerNetwork::register);
		modBus.addListener(SoulSpeedNetwork::register);
		NeoForge.EVENT_BUS.addListener(TrialSpawnerAdminCommand::onRegisterCommands);
	}
}
