// Stand-in for Minecraft 1.21.1: where vertices go; unused without a renderer.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
