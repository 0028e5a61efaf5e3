// Stand-in for FML: does FML's part in the game's class loader: constructs the mod, registers its subscribers, posts the registration events and starts the game.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.launch.StandInBootstrap;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** Single player: the client runs beside the integrated server. */
    public static final Dist DIST = Dist.CLIENT;

    // What the boot loaded.
    public static String modId;
    public static Object mod;
    public static IEventBus modBus;
    public static final List<String> subscribers = new ArrayList<>();
    public static MinecraftServer server;
    public static Minecraft minecraft;
    public static ServerPlayer player;

    private FMLLoader() {
    }

    public static synchronized void boot() throws ReflectiveOperationException {
        if (mod != null) {
            return;
        }
        modId = StandInBootstrap.modId();
        ModList.get().add(modId, StandInBootstrap.modVersion());
        modBus = BusBuilder.builder().build();
        List<Class<?>> classes = new ArrayList<>();
        for (String name : findModClasses()) {
            classes.add(Class.forName(name, false, FMLLoader.class.getClassLoader()));
        }
        for (Class<?> type : classes) {
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) {
                // Only a constructor taking just the IEventBus is looked up, unlike NeoForge,
                // which also accepts constructors taking the ModContainer or Dist; any other
                // constructor makes getConstructor throw NoSuchMethodException.
                mod = type.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !(annotation.modid().isEmpty() || annotation.modid().equals(modId))
                    || !List.of(annotation.value()).contains(DIST)) {
                continue;
            }
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            subscribers.add(type.getName());
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // Unlike FML, which hands control back to the game's own startup, this boot creates the
        // client, starts the integrated server and joins the single player world itself.
        minecraft = Minecraft.create();
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        server = MinecraftServer.startIntegrated();
        player = minecraft.joinSinglePlayer(server);
    }

    /** Class names of the mixins merged into their targets (each target loaded, as the game would). */
    public static Set<String> appliedMixins() {
        Set<String> applied = new TreeSet<>();
        for (IMixinConfig config : StandInBootstrap.mixinConfigs()) {
            for (String target : config.getTargets()) {
                try {
                    Class<?> type = Class.forName(target, false, FMLLoader.class.getClassLoader());
                    Stream.concat(Stream.of(type.getDeclaredMethods()), Stream.of(type.getDeclaredFields()))
                            .map(member -> member.getAnnotation(MixinMerged.class))
                            .filter(Objects::nonNull)
                            .forEach(merged -> applied.add(merged.mixin()));
                } catch (ClassNotFoundException e) {
                    // A @Pseudo target that is not installed.
                }
            }
        }
        return applied;
    }

    /** The classes beside the mods.toml that carry @Mod or @EventBusSubscriber, outside the mixin package. */
    private static List<String> findModClasses() {
        URL toml = FMLLoader.class.getClassLoader().getResource(StandInBootstrap.MODS_TOML);
        List<String> mixinPackages = StandInBootstrap.mixinConfigs().stream()
                .map(config -> config.getMixinPackage().replace('.', '/')).toList();
        try {
            Path root = modRoot(toml);
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.toList();
            }
            List<String> found = new ArrayList<>();
            for (Path file : files) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (name.endsWith(".class") && mixinPackages.stream().noneMatch(name::startsWith) && isModClass(file)) {
                    found.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
            return found;
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Scanning the mod beside " + toml, e);
        }
    }

    private static Path modRoot(URL toml) throws IOException, URISyntaxException {
        URI uri = toml.toURI();
        if (uri.getScheme().equals("jar")) {
            FileSystem jar;
            try {
                jar = FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                jar = FileSystems.getFileSystem(uri);
            }
            return jar.getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    private static boolean isModClass(Path file) throws IOException {
        boolean[] found = {false};
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    found[0] |= descriptor.equals(MOD) || descriptor.equals(SUBSCRIBER);
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
        return found[0];
    }
}
