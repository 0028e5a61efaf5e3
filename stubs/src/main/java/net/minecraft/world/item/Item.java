// Stand-in for Minecraft 1.21.1: an item type, known by its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceLocation id;
    private final String descriptionId;

    public Item(ResourceLocation id, String descriptionId) {
        this.id = id;
        this.descriptionId = descriptionId;
    }

    public Item(String id) {
        this(ResourceLocation.parse(id), "item." + ResourceLocation.parse(id).getNamespace() + "." + ResourceLocation.parse(id).getPath());
    }

    public ResourceLocation id() {
        return id;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        // Gives the full namespaced id, while Minecraft's Item gives only the path of its registry
        // key.
        return id.toString();
    }
}
