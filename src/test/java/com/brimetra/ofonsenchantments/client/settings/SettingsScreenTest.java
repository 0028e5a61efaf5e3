package com.brimetra.ofonsenchantments.client.settings;

import static org.junit.jupiter.api.Assertions.*;

import com.brimetra.ofonsenchantments.enchantment.PowerSettings;
import com.brimetra.ofonsenchantments.enchantment.SoulSpeedSettings;
import com.brimetra.ofonsenchantments.enchantment.WindBurstSettings;
import com.brimetra.ofonsenchantments.network.PowerNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.minecraft.world.item.enchantment.Enchantments.*;

class SettingsScreenTest {
    static Minecraft mc;
    static ServerPlayer sp;

    @BeforeEach
    void reset() throws ReflectiveOperationException {
        FMLLoader.boot();
        mc = FMLLoader.minecraft;
        sp = FMLLoader.server.getPlayerList().getPlayers().get(0);
        mc.setScreen(null);
        mc.getWindow().setGuiScaledSize(427, 240);
        sp.setGameMode(GameType.SURVIVAL);
        sp.setHealth(sp.getMaxHealth());
        sp.containerMenu = sp.inventoryMenu;
        sp.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        sp.getInventory().armor.replaceAll(stack -> ItemStack.EMPTY);
        sp.getInventory().selected = 0;
        PowerSettings.setHomingEnabled(sp, true);
        PowerNetwork.sync(sp);
        FMLLoader.server.tickServer();
    }

    static ItemStack give(Item item, int slot, Object... enchantments) {
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, m -> {
            for (int i = 0; i < enchantments.length; i += 2)
                m.set(sp.registryAccess().holder((ResourceKey<Enchantment>) enchantments[i]).orElseThrow(), (int) enchantments[i + 1]);
        });
        (slot < 0 ? sp.getInventory().armor : sp.getInventory().items).set(Math.max(slot, 0), stack);
        FMLLoader.server.tickServer();
        return stack;
    }

    static String drawn() {
        return String.join("\n", mc.renderScreen(0, 0).lines);
    }

    static List<String> rows() {
        Matcher m = Pattern.compile("text \"([^\"]*)\" at 51,\\d+ #FFFFFF").matcher(drawn());
        return m.results().map(r -> r.group(1)).toList();
    }

    static AbstractWidget widget(Class<?> type, String label) {
        return (AbstractWidget) mc.screen.children().stream().filter(c -> type.isInstance(c)
                && (label == null || ((AbstractWidget) c).getMessage().getString().equals(label))).reduce((a, b) -> b).orElseThrow();
    }

    static void click(String label) {
        click(widget(Button.class, label));
    }

    static void click(AbstractWidget widget) {
        mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    static void openFromInventory() {
        mc.setScreen(new InventoryScreen(mc.player));
        click(widget(InventorySettingsButton.class, null));
    }

    @Test
    void boundKeyOpensTheScreenOnTheNextTick() {
        KeyMapping key = mc.options.keyMappings.stream()
                .filter(k -> k.getName().equals("key.ofons_enchantments.open_settings")).findFirst().orElseThrow();
        assertTrue(key.isUnbound());
        mc.options.setKey(key, InputConstants.getKey(79, 0));
        try {
            mc.pressKey(79);
            assertNull(mc.screen);
            mc.tick();
            assertInstanceOf(EnchantmentSettingsScreen.class, mc.screen);
            mc.pressKey(InputConstants.KEY_E);
            assertNull(mc.screen);

            mc.setScreen(new InventoryScreen(mc.player));
            mc.pressKey(79);
            mc.setScreen(null);
            mc.tick();
            assertNull(mc.screen, "a press inside a screen is not queued");
            mc.pressKey(79);
            mc.pressKey(79);
            mc.tick();
            mc.setScreen(null);
            mc.tick();
            assertNull(mc.screen, "the second press of the same tick is dropped");
        } finally {
            mc.options.setKey(key, InputConstants.UNKNOWN);
        }
    }

    @Test
    void inventoryGearOpensTheScreenAndDoneOrInventoryKeyGoBack() {
        InventoryScreen inventory = new InventoryScreen(mc.player);
        mc.setScreen(inventory);
        AbstractWidget gear = widget(InventorySettingsButton.class, null);
        assertEquals(List.of(inventory.getGuiLeft() + 151, inventory.getGuiTop() + 4), List.of(gear.getX(), gear.getY()));
        assertTrue(drawn().contains("blit ofons_enchantments:textures/gui/enchantment_settings_gear.png at 278,43"));
        click(gear);
        assertInstanceOf(EnchantmentSettingsScreen.class, mc.screen);
        click("Done");
        assertSame(inventory, mc.screen);
        click(widget(InventorySettingsButton.class, null));
        mc.pressKey(InputConstants.KEY_E);
        assertSame(inventory, mc.screen);
        assertEquals(1, inventory.children().stream().filter(c -> c instanceof InventorySettingsButton).count());
    }

    @Test
    void gearFollowsTheFreeSpotAndHidesWithoutOne() {
        InventoryScreen inventory = new InventoryScreen(mc.player);
        mc.setScreen(inventory);
        AbstractWidget gear = widget(InventorySettingsButton.class, null);
        click("R");
        assertEquals(276, gear.getX());
        mc.renderScreen(0, 0);
        assertEquals(List.of(353, 41), List.of(gear.getX(), gear.getY()));

        mc.getWindow().setGuiScaledSize(160, 166);
        mc.setScreen(new InventoryScreen(mc.player));
        gear = widget(InventorySettingsButton.class, null);
        assertFalse(gear.visible || drawn().contains("blit"));
        click(gear);
        assertInstanceOf(InventoryScreen.class, mc.screen);

        sp.setGameMode(GameType.CREATIVE);
        mc.getWindow().setGuiScaledSize(427, 240);
        mc.setScreen(new InventoryScreen(mc.player));
        assertTrue(mc.screen.children().stream().noneMatch(c -> c instanceof InventorySettingsButton));

        assertEquals(new InventoryButtonPlacement.Rect(278, 54, 20, 20), InventoryButtonPlacement.choose(427, 240, 100, 50,
                List.of(new InventoryButtonPlacement.Rect(251, 54, 27, 1))));
        assertEquals(new InventoryButtonPlacement.Rect(251, 28, 20, 20), InventoryButtonPlacement.choose(427, 240, 100, 50,
                List.of(new InventoryButtonPlacement.Rect(255, 50, 50, 10))));
        assertEquals(new InventoryButtonPlacement.Rect(251, 188, 20, 20), InventoryButtonPlacement.choose(427, 240, 100, 20,
                List.of(new InventoryButtonPlacement.Rect(260, 20, 30, 20))));
        assertNull(InventoryButtonPlacement.choose(427, 237, 100, 50, List.of(new InventoryButtonPlacement.Rect(250, 20, 60, 40))));
    }

    @Test
    void choiceClicksTravelToTheServerAndBack() {
        ItemStack mace = give(Items.MACE, 0, WIND_BURST, 4, FIRE_ASPECT, 3, POWER, 6);
        ItemStack boots = give(Items.DIAMOND_BOOTS, -1, SOUL_SPEED, 4);
        openFromInventory();
        click("I: 7");
        click("Off");
        assertEquals(1, WindBurstSettings.get(mace));
        assertFalse(WindBurstSettings.fortify(mc.player.getMainHandItem()));
        assertTrue(drawn().contains("✓ I: 7") && drawn().contains("\"7 blocks\""));
        assertFalse(widget(Button.class, "✓ I: 7").active);
        click(">");
        click("II");
        click("Off");
        assertEquals(2, SoulSpeedSettings.get(boots));
        assertEquals(2, SoulSpeedSettings.get(mc.player.getItemBySlot(EquipmentSlot.FEET)));
        assertEquals(List.of("✓ II", "✓ Off"), mc.screen.children().stream()
                .map(c -> ((AbstractWidget) c).getMessage().getString()).filter(s -> s.startsWith("✓")).toList());
        click(">");
        click("Off");
        assertFalse(PowerSettings.homingEnabled(sp) || PowerSettings.clientHomingEnabled());
    }

    @Test
    void rowsFollowProviderOrderPageAndRebuildOnTick() {
        openFromInventory();
        assertEquals(List.of(), rows());
        assertTrue(drawn().contains("Hold or wear an item") && drawn().contains("More settings"));

        give(Items.MACE, 0, WIND_BURST, 4, FIRE_ASPECT, 3, POWER, 6);
        give(Items.DIAMOND_BOOTS, -1, SOUL_SPEED, 4);
        mc.tick();
        assertEquals(List.of("Wind Burst height", "Wind Burst fortify"), rows());
        assertTrue(drawn().contains("\"1 / 3\""));
        click(">");
        assertEquals(List.of("Soul Speed level", "Fire Aspect"), rows());
        mc.screen.mouseScrolled(200, 120, 0, -1);
        assertEquals(List.of("Power homing"), rows());
        assertFalse(widget(Button.class, ">").active);
        mc.screen.mouseScrolled(5, 5, 0, 1);
        assertEquals(List.of("Power homing"), rows());
        mc.screen.mouseScrolled(200, 120, 0, 1);
        click("<");
        assertEquals(List.of("Wind Burst height", "Wind Burst fortify"), rows());

        give(Items.MACE, 0, WIND_BURST, 3, FIRE_ASPECT, 2, POWER, 5);
        mc.tick();
        assertEquals(List.of("Soul Speed level"), rows());
    }
}
