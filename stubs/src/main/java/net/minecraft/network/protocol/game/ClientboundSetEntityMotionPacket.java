// Stand-in for Minecraft 1.21.1: tells the client an entity's new motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.getId();
        // Kept exact, unlike the game, which clamps each axis to ±3.9 and rounds it to steps of
        // 1/8000.
        this.motion = entity.getDeltaMovement();
    }

    public int getId() {
        return id;
    }

    @Override
    public void handle(Player clientPlayer) {
        Entity entity = clientPlayer.level().getEntity(id);
        if (entity != null) {
            entity.setDeltaMovement(motion);
        }
    }
}
