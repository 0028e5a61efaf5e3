package com.brimetra.ofonsenchantments.client.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Реестр client-side источников пунктов экрана настроек. */
public final class EnchantmentSettingsRegistry {
    /**
     * LinkedHashMap keeps registration order, which is the order rows appear in. Access goes only
     * through the synchronized methods.
     */
    private static final Map<String, Provider> PROVIDERS = new LinkedHashMap<>();

    private EnchantmentSettingsRegistry() {
    }

    @FunctionalInterface
    /** Provider строит пункты по состоянию, прочитанному из этого player. */
    public interface Provider {
        List<Entry> create(LocalPlayer player);
    }

    /** Общая визуальная модель одного ряда настроек. */
    public record Entry(String id, Component group, Component label, Supplier<Component> value,
                        Component description, BooleanSupplier enabled, Runnable action,
                        List<Choice> choices) {
        public Entry {
            Objects.requireNonNull(id);
            Objects.requireNonNull(group);
            Objects.requireNonNull(label);
            Objects.requireNonNull(value);
            Objects.requireNonNull(description);
            Objects.requireNonNull(enabled);
            Objects.requireNonNull(action);
            // The copy keeps later changes to the caller's list out of the entry. A null list or a
            // null element throws here.
            choices = List.copyOf(choices);
            // Blank ids are rejected here, as they are for providers in register.
            if (id.isBlank()) throw new IllegalArgumentException("A setting needs an ID");
        }

        /** Пункт без choices показывается одной кнопкой со значением. */
        public Entry(String id, Component group, Component label, Supplier<Component> value,
                     Component description, BooleanSupplier enabled, Runnable action) {
            this(id, group, label, value, description, enabled, action, List.of());
        }
    }

    /** Одна видимая кнопка явного выбора внутри ряда. */
    public record Choice(Supplier<Component> label, BooleanSupplier selected, Runnable action) {
        public Choice {
            Objects.requireNonNull(label);
            Objects.requireNonNull(selected);
            Objects.requireNonNull(action);
        }
    }

    /** Добавляет источник под уникальным id; пустой или повторный id даёт exception. */
    public static synchronized void register(String id, Provider provider) {
        Objects.requireNonNull(id);
        Objects.requireNonNull(provider);
        // Ids must be unique. A provider that may be registered twice has to guard itself, as
        // FireAspectSettingsProvider does.
        if (id.isBlank() || PROVIDERS.containsKey(id))
            throw new IllegalArgumentException("Duplicate or empty settings provider: " + id);
        PROVIDERS.put(id, provider);
    }

    /** Собирает пункты всех источников для player; при null возвращает пустой список. */
    public static synchronized List<Entry> collect(@Nullable LocalPlayer player) {
        // With no player there is no state to read, so no entries are produced.
        if (player == null) return List.of();
        List<Entry> result = new ArrayList<>();
        for (Provider provider : PROVIDERS.values()) {
            List<Entry> entries = provider.create(player);
            // A provider may return null to mean "no entries". A null element inside a returned
            // list makes the final copy throw.
            if (entries != null) result.addAll(entries);
        }
        return List.copyOf(result);
    }
}
