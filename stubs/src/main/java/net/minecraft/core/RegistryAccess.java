// Stand-in for Minecraft 1.21.1: the dynamic registries of a world.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries;

    /**
     * Unlike Minecraft's RegistryAccess, which is an interface, this stub is a class built from
     * the listed registries, and a repeated key keeps the last one.
     */
    public RegistryAccess(Registry<?>... registries) {
        this.registries = new java.util.HashMap<>();
        for (Registry<?> registry : registries) {
            this.registries.put(registry.key().location(), registry);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key.location()));
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) {
        Registry<T> registry = (Registry<T>) registries.get(key.registry());
        return registry == null ? Optional.empty() : registry.getHolder(key);
    }
}
