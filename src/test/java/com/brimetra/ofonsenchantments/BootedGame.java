/*
 * Boots the launcher once per test class and keeps its server and overworld in static fields for
 * subclasses; each test lists what it adds in spawned, and the after-each hook takes those
 * entities out again.
 */
package com.brimetra.ofonsenchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** The launcher-booted game of a test class: its server and overworld; what a test adds is removed after it. */
abstract class BootedGame {
    static MinecraftServer server;
    static ServerLevel level;
    /**
     * An instance field, so under JUnit's default one-instance-per-test lifecycle it starts empty
     * for every test.
     */
    final List<Entity> spawned = new ArrayList<>();

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        server = FMLLoader.server;
        level = server.overworld();
    }

    @AfterEach
    void remove() {
        // Players placed by a subclass are taken off the player list first, then each tracked
        // entity is discarded; for non-players the list removal finds nothing.
        spawned.forEach(entity -> {
            server.getPlayerList().getPlayers().remove(entity);
            entity.discard();
        });
    }

    static ItemStack enchanted(ItemStack stack, ResourceKey<Enchantment> key, int enchantmentLevel) {
        // Enchants the given stack in place and returns it, replacing any level it already had;
        // server is read here, so boot must have run.
        EnchantmentHelper.updateEnchantments(stack, m -> m.set(server.registryAccess().holder(key).orElseThrow(), enchantmentLevel));
        return stack;
    }
}
