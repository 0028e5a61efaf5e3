// Stand-in for Minecraft 1.21.1: a registry of ids to values, keeping insertion order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <T, V extends T> V register(Registry<T> registry, ResourceLocation id, V value) {
        registry.registerHolder(id, value);
        return value;
    }

    public Holder.Reference<T> registerHolder(ResourceLocation id, T value) {
        Holder.Reference<T> holder = byId.get(id);
        // A repeated id rebinds the existing holder to the new value, where the game's registry
        // throws on a duplicate key; registries here are never frozen either.
        if (holder == null) {
            holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
            byId.put(id, holder);
        } else {
            holder.bindValue(value);
        }
        return holder;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        for (Holder.Reference<T> holder : byId.values()) {
            if (holder.value() == value) {
                return holder.key().location();
            }
        }
        return null;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return key.registry().equals(this.key.location()) ? Optional.ofNullable(byId.get(key.location())) : Optional.empty();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Iterable<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
