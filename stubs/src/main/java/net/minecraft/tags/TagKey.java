// Stand-in for Minecraft 1.21.1: a tag, holding its member ids (tags are built in, not loaded).
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<ResourceLocation> members) {
    public static <T> TagKey<T> of(String id, String... members) {
        return new TagKey<>(ResourceLocation.parse(id),
                Set.of(java.util.Arrays.stream(members).map(ResourceLocation::parse).toArray(ResourceLocation[]::new)));
    }

    public boolean contains(ResourceLocation id) {
        return members.contains(id);
    }
}
