// Stand-in for FML: starts sponge-mixin with the mod's mixin config and makes the game's class loader.
package net.neoforged.fml.loading.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.Config;

public final class StandInBootstrap {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Only key = "value" entries with a double-quoted value match, where FML parses the whole file
     * as TOML.
     */
    private static final Pattern ENTRY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    private static String modId;
    private static String modVersion;
    private static String mixinConfig;
    private static List<IMixinConfig> mixinConfigs;
    private static TransformingClassLoader loader;

    private StandInBootstrap() {
    }

    /** Boots mixin once per JVM and returns the loader the game runs in. */
    public static synchronized ClassLoader start() {
        if (loader == null) {
            readModsToml();
            MixinBootstrap.init();
            // Always CLIENT, matching DIST, where FML takes the side from the physical side it
            // runs on.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Mixins.addConfiguration(mixinConfig);
            // Mixin takes the configs off this queue once it selects them; keep them to tell what applied.
            mixinConfigs = Mixins.getConfigs().stream().map(Config::getConfig).toList();
            StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            loader = new TransformingClassLoader(StandInBootstrap.class.getClassLoader(),
                    StandInMixinService.transformerFactory.createTransformer());
        }
        return loader;
    }

    public static ClassLoader loader() {
        return loader;
    }

    public static List<IMixinConfig> mixinConfigs() {
        return mixinConfigs;
    }

    public static String modId() {
        return modId;
    }

    public static String modVersion() {
        return modVersion;
    }

    public static String mixinConfig() {
        return mixinConfig;
    }

    /** The [[mods]] modId and version, and the [[mixins]] config of the mods.toml, line by line. */
    private static void readModsToml() {
        InputStream in = StandInBootstrap.class.getClassLoader().getResourceAsStream(MODS_TOML);
        if (in == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        String table = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().startsWith("[")) {
                    table = line.trim();
                }
                Matcher entry = ENTRY.matcher(line);
                if (entry.find()) {
                    // Only the first modId, version and mixin config are kept, where FML reads
                    // every [[mods]] and [[mixins]] entry.
                    if (table.equals("[[mods]]") && entry.group(1).equals("modId") && modId == null) {
                        modId = entry.group(2);
                    } else if (table.equals("[[mods]]") && entry.group(1).equals("version") && modVersion == null) {
                        // The version is kept as written, so ${file.jarVersion} is not replaced
                        // from the jar manifest as FML does.
                        modVersion = entry.group(2);
                    } else if (table.equals("[[mixins]]") && entry.group(1).equals("config") && mixinConfig == null) {
                        mixinConfig = entry.group(2);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Reading " + MODS_TOML, e);
        }
    }
}
