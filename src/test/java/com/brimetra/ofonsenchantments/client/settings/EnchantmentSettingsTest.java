/*
 * Exercises the enchantment settings screen and its packets through a booted client and server
 * sharing one player. reset() runs before and after every test, restoring the window size, game
 * mode, health, menu, inventory and homing, so tests don't depend on order. give() writes
 * enchantments into a slot and ticks the server so the client copy follows; send() posts payloads
 * from the client and returns a three-letter code of what the server changed. drawn() and rows()
 * read the text log of a rendered frame, and widget() and click() find and press the open screen's
 * widgets by type and label.
 */
package com.brimetra.ofonsenchantments.client.settings;

import static net.minecraft.world.item.enchantment.Enchantments.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brimetra.ofonsenchantments.client.settings.InventoryButtonPlacement.Rect;
import com.brimetra.ofonsenchantments.enchantment.*;
import com.brimetra.ofonsenchantments.network.FireAspectNetwork.SetEnabled;
import com.brimetra.ofonsenchantments.network.PowerNetwork;
import com.brimetra.ofonsenchantments.network.PowerNetwork.*;
import com.brimetra.ofonsenchantments.network.SoulSpeedNetwork.SetEffectiveLevel;
import com.brimetra.ofonsenchantments.network.WindBurstNetwork.*;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.*;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.*;

class EnchantmentSettingsTest {
    /**
     * One accepted request of each kind, with slot 0 wherever a slot is taken and level 2 asked of
     * Soul Speed IV boots.
     */
    static final List<CustomPacketPayload> VALID = List.of(new SetPower(0, 2), new SetFortify(0, 0), new SetEnabled(0, 0),
            new SetEffectiveLevel(2, 4), new SetHomingEnabled(0));
    Minecraft mc;
    ServerPlayer sp;

    @BeforeEach
    @AfterEach
    void reset() throws ReflectiveOperationException {
        FMLLoader.boot();
        mc = FMLLoader.minecraft;
        sp = FMLLoader.server.getPlayerList().getPlayers().get(0);
        mc.setScreen(null);
        mc.getWindow().setGuiScaledSize(427, 240);
        sp.setGameMode(GameType.SURVIVAL);
        sp.setHealth(20);
        // Puts back the inventory menu that a test may have swapped for a container.
        sp.containerMenu = sp.inventoryMenu;
        sp.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        sp.getInventory().armor.replaceAll(stack -> ItemStack.EMPTY);
        sp.getInventory().selected = 0;
        // Homing is turned on and synced to the client, so both sides start alike.
        PowerSettings.setHomingEnabled(sp, true);
        PowerNetwork.sync(sp);
        FMLLoader.server.tickServer();
    }

    /** Slot -1: the feet. */
    ItemStack give(Item item, int slot, Object... enchantments) {
        ItemStack stack = new ItemStack(item);
        // Arguments alternate key and level.
        EnchantmentHelper.updateEnchantments(stack, m -> {
            for (int i = 0; i < enchantments.length; i += 2)
                m.set(sp.registryAccess().holder((ResourceKey<Enchantment>) enchantments[i]).orElseThrow(), (int) enchantments[i + 1]);
        });
        (slot < 0 ? sp.getInventory().armor : sp.getInventory().items).set(Math.max(slot, 0), stack);
        // Ticks so the change can reach the client.
        FMLLoader.server.tickServer();
        return stack;
    }

    ItemStack equip(int windBurst, int fireAspect, int power, int soulSpeed) {
        give(Items.DIAMOND_BOOTS, -1, SOUL_SPEED, soulSpeed);
        return give(Items.MACE, 0, WIND_BURST, windBurst, FIRE_ASPECT, fireAspect, POWER, power);
    }

    /** Sends from the client; M: held item changed, B: boots changed, H: homing turned off on the server. */
    String send(List<CustomPacketPayload> payloads) {
        payloads.forEach(PacketDistributor::sendToServer);
        // Each place reads - when unchanged; custom data appears only once a setting is stored.
        return (sp.getInventory().items.get(0).has(DataComponents.CUSTOM_DATA) ? "M" : "-")
                + (sp.getInventory().armor.get(0).has(DataComponents.CUSTOM_DATA) ? "B" : "-")
                + (PowerSettings.homingEnabled(sp) ? "-" : "H");
    }

    String drawn() {
        return String.join("\n", mc.renderScreen(0, 0).lines);
    }

    List<String> rows() {
        // Collects the text drawn white at x=51, where the row titles stand.
        return Pattern.compile("text \"([^\"]*)\" at 51,\\d+ #FFFFFF").matcher(drawn()).results().map(r -> r.group(1)).toList();
    }

    AbstractWidget widget(Class<?> type, String label) {
        // A null label matches any widget; when several match, the last child wins, and no match
        // throws.
        return (AbstractWidget) mc.screen.children().stream().filter(c -> type.isInstance(c)
                && (label == null || ((AbstractWidget) c).getMessage().getString().equals(label))).reduce((a, b) -> b).orElseThrow();
    }

    AbstractWidget gear() {
        return widget(InventorySettingsButton.class, null);
    }

    void click(String label) {
        click(widget(Button.class, label));
    }

    void click(AbstractWidget widget) {
        // Left button, one pixel inside the widget's top-left corner.
        mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    @Test
    void boundKeyOpensTheScreenOnTheNextTickOnlyFromTheGame() {
        KeyMapping key = mc.options.keyMappings.stream()
                .filter(k -> k.getName().equals("key.ofons_enchantments.open_settings")).findFirst().orElseThrow();
        // The key ships unbound; once bound, it opens the screen only on the next tick, and E
        // closes it.
        assertTrue(key.isUnbound());
        mc.options.setKey(key, InputConstants.getKey(79, 0));
        try {
            mc.pressKey(79);
            mc.tick();
            assertInstanceOf(EnchantmentSettingsScreen.class, mc.screen);
            mc.pressKey(InputConstants.KEY_E);
            assertNull(mc.screen);

            mc.pressKey(79);
            mc.pressKey(79);
            mc.setScreen(new InventoryScreen(mc.player));
            mc.tick();
            assertInstanceOf(InventoryScreen.class, mc.screen);
            mc.setScreen(null);
            mc.tick();
            assertNull(mc.screen, "presses meeting an open screen are dropped");
        } finally {
            // Unbinds again even on failure, so later tests see the default.
            mc.options.setKey(key, InputConstants.UNKNOWN);
        }
    }

    @Test
    void inventoryGearOpensTheScreenAndDoneOrInventoryKeyGoBack() {
        InventoryScreen inventory = new InventoryScreen(mc.player);
        mc.setScreen(inventory);
        assertTrue(drawn().contains("blit ofons_enchantments:textures/gui/enchantment_settings_gear.png at 278,43"));
        click(gear());
        assertInstanceOf(EnchantmentSettingsScreen.class, mc.screen);
        click("Done");
        // Done returns to the very inventory instance, and so does E.
        assertSame(inventory, mc.screen);
        click(gear());
        mc.pressKey(InputConstants.KEY_E);
        assertSame(inventory, mc.screen);
    }

    @Test
    void gearTakesTheFirstFreeSpotFollowsTheInventoryAndHidesWithoutOne() {
        mc.setScreen(new InventoryScreen(mc.player));
        AbstractWidget gear = gear();
        // Opening the recipe book moves the gear on the next render.
        click("R");
        mc.renderScreen(0, 0);
        assertEquals(List.of(353, 41), List.of(gear.getX(), gear.getY()), "re-placed beside the opened recipe book");

        // At 160×166 no spot is free: the gear is hidden, draws nothing and ignores clicks.
        mc.getWindow().setGuiScaledSize(160, 166);
        mc.setScreen(new InventoryScreen(mc.player));
        gear = gear();
        assertFalse(gear.visible || drawn().contains("blit"));
        click(gear);
        assertInstanceOf(InventoryScreen.class, mc.screen);
        mc.getWindow().setGuiScaledSize(427, 240);
        // A subclass of InventoryScreen gets no gear, and neither does creative mode.
        mc.setScreen(new InventoryScreen(mc.player) {
        });
        assertTrue(mc.screen.children().stream().noneMatch(c -> c instanceof InventorySettingsButton));
        sp.setGameMode(GameType.CREATIVE);
        mc.setScreen(new InventoryScreen(mc.player));
        assertTrue(mc.screen.children().stream().noneMatch(c -> c instanceof InventorySettingsButton));

        // With a 27-wide blocker at x=251 the button takes the next spot, 251 + 27 = 278; a
        // 237-high screen with a 60×40 blocker leaves none, so null.
        assertEquals(new Rect(278, 54, 20, 20), InventoryButtonPlacement.choose(427, 240, 100, 50, List.of(new Rect(251, 54, 27, 1))));
        assertEquals(new Rect(251, 188, 20, 20), InventoryButtonPlacement.choose(427, 240, 100, 20, List.of(new Rect(260, 20, 30, 20))));
        assertNull(InventoryButtonPlacement.choose(427, 237, 100, 50, List.of(new Rect(250, 20, 60, 40))));
    }

    @Test
    void choiceClicksTravelToTheServerAndBack() {
        ItemStack mace = equip(4, 3, 6, 4);
        mc.setScreen(new InventoryScreen(mc.player));
        click(gear());
        click("I: 7");
        click("Off");
        assertEquals(List.of(1, false), List.of(WindBurstSettings.get(mace), WindBurstSettings.fortify(mace)));
        assertTrue(drawn().contains("\"7 blocks\"") && !widget(Button.class, "✓ I: 7").active);
        click(">");
        click("II");
        click("Off");
        assertEquals(List.of(2, false), List.of(SoulSpeedSettings.get(mc.player.getItemBySlot(EquipmentSlot.FEET)),
                FireAspectSettings.enabled(mc.player.getMainHandItem())));
        assertEquals(List.of("✓ II", "✓ Off"), mc.screen.children().stream()
                .map(c -> ((AbstractWidget) c).getMessage().getString()).filter(s -> s.startsWith("✓")).toList());
        give(Items.DIAMOND_BOOTS, -1, SOUL_SPEED, 5);
        click("I");
        assertEquals(1, SoulSpeedSettings.get(mc.player.getItemBySlot(EquipmentSlot.FEET)), "Soul Speed V boots take a level too");
        // The third page's Off turns homing off on the server and in the client's copy.
        click(">");
        click("Off");
        assertFalse(PowerSettings.homingEnabled(sp) || PowerSettings.clientHomingEnabled());
    }

    @Test
    void rowsFollowProviderOrderPageAndRebuildOnTick() {
        mc.setScreen(new EnchantmentSettingsScreen(null));
        // With no item there are no rows, only the hint and link text.
        assertEquals(List.of(), rows());
        assertTrue(drawn().contains("Hold or wear an item") && drawn().contains("More settings"));
        equip(4, 3, 6, 4);
        // Rows rebuild on the client tick after the gear changes.
        mc.tick();
        assertEquals(List.of("Wind Burst height", "Wind Burst fortify"), rows());
        assertTrue(drawn().contains("\"1 / 3\""));
        click(">");
        assertEquals(List.of("Soul Speed level", "Fire Aspect"), rows());
        // Scrolling down over the list pages forward; at 5,5 scrolling is ignored, and > is
        // inactive on the last page.
        mc.screen.mouseScrolled(200, 120, 0, -1);
        assertEquals(List.of("Power homing"), rows());
        assertFalse(widget(Button.class, ">").active);
        mc.screen.mouseScrolled(5, 5, 0, 1);
        assertEquals(List.of("Power homing"), rows());
        mc.screen.mouseScrolled(200, 120, 0, 1);
        click("<");
        assertEquals(List.of("Wind Burst height", "Wind Burst fortify"), rows());
        // Wind Burst III, Fire Aspect II and Power V give no rows; the IV boots still do.
        equip(3, 2, 5, 4);
        mc.tick();
        assertEquals(List.of("Soul Speed level"), rows());
    }

    @Test
    void serverRefusesOutOfRangeValuesAndOtherSlots() {
        equip(4, 3, 6, 4);
        // Each payload here is out of range or names another slot, so nothing changes.
        assertEquals("---", send(List.of(new SetPower(0, 0), new SetPower(0, 5), new SetPower(9, 2), new SetPower(1, 2),
                new SetFortify(0, 2), new SetFortify(1, 0), new SetEnabled(0, 2), new SetEnabled(9, 0), new SetEnabled(1, 0),
                new SetEffectiveLevel(5, 4), new SetEffectiveLevel(-1, 4), new SetEffectiveLevel(2, 3), new SetHomingEnabled(2))));
        // With levels other than Wind Burst IV, Fire Aspect III, Power VI and Soul Speed IV, every
        // valid request is refused.
        equip(3, 2, 5, 3);
        assertEquals("---", send(VALID));
        equip(5, 2, 5, 5);
        assertEquals("---", send(VALID));
    }

    @Test
    void serverRefusesSpectatorsTheDeadOpenContainersAndSwitchedSlots() {
        equip(4, 3, 6, 4);
        // A spectator or a dead player changes nothing.
        sp.setGameMode(GameType.SPECTATOR);
        assertEquals("---", send(VALID));
        sp.setGameMode(GameType.SURVIVAL);
        sp.setHealth(0);
        assertEquals("---", send(VALID));
        sp.setHealth(20);
        sp.containerMenu = new AbstractContainerMenu(1) {
        };
        // With a container open, only homing changes.
        assertEquals("--H", send(VALID));
        sp.containerMenu = sp.inventoryMenu;
        give(Items.MACE, 1, WIND_BURST, 4, FIRE_ASPECT, 3);
        // With slot 1 selected, the boots change but neither mace does.
        sp.getInventory().selected = 1;
        assertEquals("-BH", send(VALID), "requests for slot 0 do not land on the newly selected item");
        assertFalse(sp.getMainHandItem().has(DataComponents.CUSTOM_DATA));
        sp.getInventory().selected = 0;
        // Back on slot 0 all requests apply, and the client reads power 2, fortify and Fire Aspect
        // off, Soul Speed 2 and homing off.
        assertEquals("MBH", send(VALID));
        ItemStack held = mc.player.getMainHandItem();
        assertEquals(List.of(2, false, false, 2, false), List.of(WindBurstSettings.get(held), WindBurstSettings.fortify(held),
                FireAspectSettings.enabled(held), SoulSpeedSettings.get(mc.player.getItemBySlot(EquipmentSlot.FEET)),
                PowerSettings.clientHomingEnabled()));
    }
}
