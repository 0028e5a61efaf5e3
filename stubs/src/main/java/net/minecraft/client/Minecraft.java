// Stand-in for Minecraft 1.21.1: the client, joined to the integrated server as single player runs.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private MinecraftServer singleplayerServer;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Creates the client (its options and key mappings exist from here on). */
    public static Minecraft create() {
        instance = new Minecraft();
        return instance;
    }

    /** Joins the server's world: a ServerPlayer on the server and this client's LocalPlayer, connected, then logged in. */
    public ServerPlayer joinSinglePlayer(MinecraftServer server) {
        singleplayerServer = server;
        level = new ClientLevel(server.overworld().dimension(), server.registryAccess());
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld());
        serverPlayer.setPermissionLevel(4);
        player = new LocalPlayer(this, level);
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        level.addFreshEntity(player);
        serverPlayer.connection.setClientPlayer(player);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        return serverPlayer;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ClientTickEvent.Pre, the screen's tick, then ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key press, as the keyboard handler passes it on: to the open screen, else to the key mappings. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        } else {
            KeyMapping.click(InputConstants.getKey(keyCode, 0));
        }
    }

    /** Draws one frame of the open screen (Render.Pre, render, Render.Post) and returns what was drawn. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, 0.0F)).isCanceled()) {
            screen.render(graphics, mouseX, mouseY, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, 0.0F));
        }
        return graphics;
    }

    /** Draws one frame of the level from the player's eyes: each other living entity, posed at its offset, then RenderLivingEvent.Post. */
    public void renderLevel(float partialTick) {
        for (Entity entity : level.getEntities()) {
            if (entity instanceof LivingEntity living && entity != player) {
                PoseStack pose = new PoseStack();
                Vec3 offset = entity.position().subtract(player.getEyePosition());
                pose.translate(offset.x, offset.y, offset.z);
                NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<LivingEntity, Object>(living, partialTick, pose,
                        new MultiBufferSource() { }, 15728880));
            }
        }
    }
}
