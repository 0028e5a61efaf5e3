/*
 * Rebuilds Quark's Ancient Tome list of valid enchantment holders on the client from the id
 * strings Quark has configured, resolved against the current registry. Quark's static fields are
 * reached only by reflection, and only when the installed Quark and Zeta versions match the pinned
 * strings exactly. The reflected Field handles are resolved on first use and cached. Each of the
 * three log messages is printed at most once per run, guarded by its AtomicBoolean. Any
 * reflection, linkage or cast error is caught, and Quark's list is left untouched.
 */
package com.brimetra.ofonsenchantments.client.compat.quark;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Keeps Quark's Ancient Tome enchantment list in step with the current client
 * registry.
 *
 * Quark classes are only reached through reflection so Ofon's Enchantments
 * remains load-safe when these optional mods are absent.
 */
public final class QuarkAncientTomeClientCompat {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Versions are compared as exact strings, so a Quark version such as "4.1-483" counts as
	 * unsupported.
	 */
	private static final String SUPPORTED_QUARK_482 = "4.1-482";
	private static final String SUPPORTED_QUARK_484 = "4.1-484";
	private static final String SUPPORTED_ZETA = "1.1-40";
	private static final String ANCIENT_TOMES_MODULE = "org.violetmoon.quark.content.tools.module.AncientTomesModule";

	private static final AtomicBoolean SUCCESS_LOGGED = new AtomicBoolean(false);
	private static final AtomicBoolean FAILURE_LOGGED = new AtomicBoolean(false);
	private static final AtomicBoolean VERSION_LOGGED = new AtomicBoolean(false);
	/**
	 * Cache of the reflected fields. Two threads racing on first use can each resolve it, but both
	 * build equivalent handles, so the last write does no harm.
	 */
	private static volatile Fields fields;

	private QuarkAncientTomeClientCompat() {
	}

	/**
	 * Rebuilds Quark's registry-holder list from its configured string ids,
	 * skipping malformed or unknown ids.
	 */
	public static void refreshValidEnchants(RegistryAccess registryAccess) {
		// Returns before any reflection when the version pair does not match, so no Quark class is
		// loaded in that case.
		if (!isSupportedVersionPair()) {
			return;
		}
		try {
			Fields f = fields;
			if (f == null) {
				f = resolveFields();
				fields = f;
			}

			List<String> configuredIds = readConfiguredIds(f.enchantNames());
			List<Holder<Enchantment>> quarkValidEnchants = readValidEnchants(f.validEnchants());
			// The null receiver reads the static field. With the check on, enchantments whose
			// maximum level is 1 are dropped below.
			boolean sanityCheck = f.sanityCheck().getBoolean(null);
			Registry<Enchantment> enchantmentRegistry = registryAccess.registryOrThrow(Registries.ENCHANTMENT);
			// The new list is built locally so that a failure during parsing or lookup leaves
			// Quark's list as it was.
			List<Holder<Enchantment>> rebuilt = new ArrayList<>(configuredIds.size());

			for (String configuredId : configuredIds) {
				final ResourceLocation id;
				try {
					// An id that fails to parse is skipped instead of aborting the whole rebuild.
					id = ResourceLocation.parse(configuredId);
				} catch (RuntimeException malformedId) {
					continue;
				}
				ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, id);
				Optional<Holder.Reference<Enchantment>> holder = enchantmentRegistry.getHolder(key);
				// Ids with no entry in this client's registry, for example from a mod the server
				// lacks, are dropped.
				if (holder.isEmpty()) {
					continue;
				}
				Holder<Enchantment> enchantment = holder.get();
				// Example: with sanityCheck on, an enchantment whose max level is 1 is skipped,
				// while one with max level 5 is kept.
				if (sanityCheck && enchantment.value().getMaxLevel() == 1) {
					continue;
				}
				rebuilt.add(enchantment);
			}

			// Holds the list's monitor so that clear and addAll form a single step for any code
			// that also locks on this list.
			synchronized (quarkValidEnchants) {
				quarkValidEnchants.clear();
				quarkValidEnchants.addAll(rebuilt);
			}
			// Only the first successful refresh is logged; later refreshes run silently.
			if (SUCCESS_LOGGED.compareAndSet(false, true)) {
				LOGGER.info("[Ofon's Enchantments] Quark Ancient Tome dedicated-client compatibility active: "
						+ "refreshed {} valid Tome enchantment holder(s) from the current client registry.",
						rebuilt.size());
			}
		} catch (ReflectiveOperationException | LinkageError | ClassCastException ex) {
			if (FAILURE_LOGGED.compareAndSet(false, true)) {
				LOGGER.error("[Ofon's Enchantments] Quark Ancient Tome compatibility could not refresh "
						+ "Quark's client holder list. Leaving Quark behavior unchanged.", ex);
			}
		}
	}


	/**
	 * Only Quark 4.1-482 or 4.1-484 together with Zeta 1.1-40 are patched; any
	 * other version pair is left alone.
	 */
	private static boolean isSupportedVersionPair() {
		Optional<String> quark = modVersion("quark");
		Optional<String> zeta = modVersion("zeta");
		// If either mod is absent, the method returns false without logging.
		if (quark.isEmpty() || zeta.isEmpty()) {
			return false;
		}
		boolean supportedQuark = SUPPORTED_QUARK_482.equals(quark.get())
				|| SUPPORTED_QUARK_484.equals(quark.get());
		boolean supported = supportedQuark
				&& SUPPORTED_ZETA.equals(zeta.get());
		if (!supported && VERSION_LOGGED.compareAndSet(false, true)) {
			LOGGER.info("[Ofon's Enchantments] Quark Ancient Tome compatibility is version-gated and will not "
					+ "patch Quark {} / Zeta {} (supported: Quark {} or {} / Zeta {}).",
					quark.get(), zeta.get(), SUPPORTED_QUARK_482, SUPPORTED_QUARK_484, SUPPORTED_ZETA);
		}
		return supported;
	}

	private static Optional<String> modVersion(String modId) {
		return ModList.get().getModContainerById(modId)
				.map(container -> container.getModInfo().getVersion().toString());
	}

	private static Fields resolveFields() throws ReflectiveOperationException {
		// Passing false defers the module's static initialisation; the class is loaded through
		// this mod's class loader.
		Class<?> moduleClass = Class.forName(
				ANCIENT_TOMES_MODULE, false, QuarkAncientTomeClientCompat.class.getClassLoader());
		// getField finds only public fields, so each name must be a public field of the module
		// class.
		Field enchantNames = moduleClass.getField("enchantNames");
		Field validEnchants = moduleClass.getField("validEnchants");
		Field sanityCheck = moduleClass.getField("sanityCheck");
		return new Fields(enchantNames, validEnchants, sanityCheck);
	}


	@SuppressWarnings("unchecked")
	private static List<String> readConfiguredIds(Field field) throws IllegalAccessException {
		// The unchecked cast is not verified here; a wrong element type surfaces as a
		// ClassCastException when an element is used.
		return (List<String>) field.get(null);
	}

	@SuppressWarnings("unchecked")
	private static List<Holder<Enchantment>> readValidEnchants(Field field) throws IllegalAccessException {
		return (List<Holder<Enchantment>>) field.get(null);
	}

	private record Fields(Field enchantNames, Field validEnchants, Field sanityCheck) {
	}
}
