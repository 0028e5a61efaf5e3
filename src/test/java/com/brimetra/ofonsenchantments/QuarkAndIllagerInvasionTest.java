/*
 * Checks how the mod behaves alongside Quark's anvil, Quark's Ancient Tome list and Illager
 * Invasion's Imbuing table. The helpers build stacks from key and level pairs and render an anvil
 * result as its enchantment list plus cost, so expected and actual values compare as strings. The
 * tests change shared static state that outlives them: game mode, Quark module fields and ModList
 * entries.
 */
package com.brimetra.ofonsenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fuzs.illagerinvasion.IllagerInvasion;
import fuzs.illagerinvasion.world.inventory.ImbuingMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.violetmoon.quark.base.Quark;
import org.violetmoon.quark.content.tools.module.AncientTomesModule;

/** Quark's anvil and Ancient Tome list, and Illager Invasion's Imbuing table: issue 11. */
class QuarkAndIllagerInvasionTest {
    private static ServerPlayer player;
    private static RegistryAccess registries;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        FMLLoader.boot();
        player = FMLLoader.player;
        registries = player.level().registryAccess();
    }

    /**
     * orElseThrow fails the test if the key is not in the player's registries.
     */
    private static Holder<Enchantment> holder(ResourceKey<Enchantment> key) {
        return registries.holder(key).orElseThrow();
    }

    /** An item, or an enchanted book holding the enchantments, given as key and level pairs. */
    private static ItemStack item(Item item, Object... enchantments) {
        ItemStack stack = new ItemStack(item);
        // Even indices hold enchantment keys and odd ones hold Integer levels. An odd-length array
        // throws ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        for (int i = 0; i < enchantments.length; i += 2) {
            Holder<Enchantment> enchantment = holder((ResourceKey<Enchantment>) enchantments[i]);
            int level = (Integer) enchantments[i + 1];
            EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(enchantment, level));
        }
        return stack;
    }

    /** The anvil's result and cost for the two inputs. */
    private static String anvil(ItemStack left, ItemStack right) {
        // The right input goes in first, so the result worked out when the left slot changes sees
        // both inputs.
        AnvilMenu menu = new AnvilMenu(1, player.getInventory());
        menu.setItem(1, 0, right);
        menu.setItem(0, 0, left);
        ItemStack result = menu.getItems().get(2);
        // getEnchantmentsForCrafting reads a book's stored enchantments and any other item's own
        // enchantments, so books and tools render alike.
        return EnchantmentHelper.getEnchantmentsForCrafting(result) + " cost " + menu.getCost();
    }

    /**
     * Renders the list that an enchanted book holding these pairs reports, to build expected
     * strings.
     */
    private static String enchantments(Object... enchantments) {
        return EnchantmentHelper.getEnchantmentsForCrafting(item(Items.ENCHANTED_BOOK, enchantments)).toString();
    }

    @Test
    void quarkAnvilDropsAnOverLevelBookEnchantmentTheItemCannotTake() {
        Quark.load();
        player.setGameMode(GameType.SURVIVAL);
        // In survival, the Silk Touch II plus Sharpness III book on a blank sword yields only
        // Sharpness III at cost 3.
        ItemStack book = item(Items.ENCHANTED_BOOK, Enchantments.SILK_TOUCH, 2, Enchantments.SHARPNESS, 3);
        assertEquals(enchantments(Enchantments.SHARPNESS, 3) + " cost 3", anvil(new ItemStack(Items.DIAMOND_SWORD), book));
        assertEquals(enchantments(Enchantments.SHARPNESS, 6) + " cost 0",
                anvil(item(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 6), item(Items.ENCHANTED_BOOK, Enchantments.SILK_TOUCH, 1)));

        String kept = enchantments(Enchantments.SILK_TOUCH, 2, Enchantments.SHARPNESS, 3) + " cost 5";
        assertEquals(enchantments(Enchantments.SILK_TOUCH, 2) + " cost 2",
                anvil(item(Items.DIAMOND_SWORD, Enchantments.SILK_TOUCH, 1), item(Items.ENCHANTED_BOOK, Enchantments.SILK_TOUCH, 2)));
        assertEquals(enchantments(Enchantments.SILK_TOUCH, 1) + " cost 1",
                anvil(new ItemStack(Items.DIAMOND_SWORD), item(Items.ENCHANTED_BOOK, Enchantments.SILK_TOUCH, 1)));
        // The same book onto a blank book keeps both enchantments at cost 5. Creative mode, or
        // removing quark from ModList, also keeps both.
        assertEquals(kept, anvil(new ItemStack(Items.ENCHANTED_BOOK), book));
        player.setGameMode(GameType.CREATIVE);
        assertEquals(kept, anvil(new ItemStack(Items.DIAMOND_SWORD), book));
        player.setGameMode(GameType.SURVIVAL);
        // quark stays removed from ModList for the rest of the run unless a later test adds it
        // back.
        ModList.get().remove("quark");
        assertEquals(kept, anvil(new ItemStack(Items.DIAMOND_SWORD), book));
    }

    /** Quark's creative tab asks the tome item for its stacks; the enchantments they hold. */
    private static List<Holder<Enchantment>> creativeTabTomes() {
        List<Holder<Enchantment>> tomes = new ArrayList<>();
        // The stacks are built against the client level's registries.
        for (ItemStack tome : AncientTomesModule.ancient_tome.appendItemsToCreativeTab(FMLLoader.minecraft.level.registryAccess())) {
            tomes.addAll(((ItemEnchantments) tome.get(AncientTomesModule.tomeEnchantments)).keySet());
        }
        return tomes;
    }

    @Test
    void ancientTomeListIsRebuiltFromItsConfiguredIdsForTheSupportedVersions() {
        Quark.load();
        // The configured ids include a malformed string and an unknown id, and neither appears in
        // the result. With sanityCheck on, Silk Touch is also left out, while with it off all
        // three known ids come back in order.
        AncientTomesModule.enchantNames = List.of("minecraft:sharpness", "Not An Id!", "minecraft:unknown", "minecraft:silk_touch",
                "minecraft:power");
        // The stale entry is a direct holder rather than a registry reference. The expected
        // registry holders in the result show the list was rebuilt.
        Holder<Enchantment> stale = Holder.direct(holder(Enchantments.POWER).value());
        AncientTomesModule.validEnchants = new ArrayList<>(List.of(stale));
        AncientTomesModule.sanityCheck = true;
        assertEquals(List.of(holder(Enchantments.SHARPNESS), holder(Enchantments.POWER)), creativeTabTomes());
        AncientTomesModule.sanityCheck = false;
        assertEquals(List.of(holder(Enchantments.SHARPNESS), holder(Enchantments.SILK_TOUCH), holder(Enchantments.POWER)),
                creativeTabTomes());

        // For Quark 4.1-483 with Zeta 1.1-40 and Quark 4.1-484 with Zeta 1.1-41, the list is left
        // stale. Setting Quark 4.1-482 with Zeta 1.1-40 rebuilds it again to three entries.
        for (String[] versions : new String[][] {{"4.1-483", "1.1-40"}, {"4.1-484", "1.1-41"}}) {
            ModList.get().add("quark", versions[0]);
            ModList.get().add("zeta", versions[1]);
            AncientTomesModule.validEnchants = new ArrayList<>(List.of(stale));
            assertEquals(List.of(stale), creativeTabTomes());
        }
        ModList.get().add("quark", "4.1-482");
        ModList.get().add("zeta", "1.1-40");
        assertEquals(3, creativeTabTomes().size());
    }

    @Test
    void imbuingTableRefusesSilkTouchOnAnythingButAPickaxe() {
        IllagerInvasion.load();
        // Slot 1 takes the item, slot 0 takes the book and slot 2 holds the result. invalidState
        // reads 0 when the combination is accepted and 5 for Silk Touch on a sword.
        ImbuingMenu menu = new ImbuingMenu(2, player.getInventory());
        menu.setItem(1, 0, new ItemStack(Items.DIAMOND_SWORD));
        menu.setItem(0, 0, item(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        assertEquals(5, menu.getItems().get(2).getEnchantmentLevel(holder(Enchantments.SHARPNESS)));
        assertEquals(0, menu.invalidState.get());

        menu.setItem(0, 0, item(Items.ENCHANTED_BOOK, Enchantments.SILK_TOUCH, 1));
        assertTrue(menu.getItems().get(2).isEmpty());
        assertEquals(5, menu.invalidState.get());

        menu.setItem(1, 0, new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(1, menu.getItems().get(2).getEnchantmentLevel(holder(Enchantments.SILK_TOUCH)));
        assertEquals(0, menu.invalidState.get());
    }
}
