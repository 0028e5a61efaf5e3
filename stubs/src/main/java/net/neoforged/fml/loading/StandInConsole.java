// Stand-in for FML: the start command's console: boots the mod, prints what it loaded, then runs each input line as a command of the player.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StandInConsole {
    private StandInConsole() {
    }

    public static void run() throws ReflectiveOperationException, IOException {
        FMLLoader.boot();
        System.out.println("Mod: " + FMLLoader.modId + " (" + FMLLoader.mod.getClass().getName() + ")");
        System.out.println("Mixins applied: " + FMLLoader.appliedMixins());
        System.out.println("Event bus subscribers: " + FMLLoader.subscribers);
        System.out.println("Payloads to the server: " + PayloadRegistrar.TO_SERVER.keySet());
        System.out.println("Payloads to the client: " + PayloadRegistrar.TO_CLIENT.keySet());
        System.out.println("Commands: " + FMLLoader.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(CommandNode::getName).toList());
        System.out.println("Entity effect types: " + BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE.keySet());
        System.out.println("Location based effect types: " + BuiltInRegistries.ENCHANTMENT_LOCATION_BASED_EFFECT_TYPE.keySet());
        System.out.println("Type commands as the player, one a line:");
        List<String> chat = FMLLoader.player.chat;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            int seen = chat.size();
            System.out.println("> " + line);
            FMLLoader.server.getCommands().performPrefixedCommand(FMLLoader.player.createCommandSourceStack(), line);
            chat.subList(seen, chat.size()).forEach(System.out::println);
        }
    }
}
