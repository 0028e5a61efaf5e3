// Stand-in for FML: the loaded mods with their versions.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Adds a loaded mod; the launcher and the optional mods' stand-ins call this. */
    public void add(String modId, String version) {
        mods.put(modId, new ModContainer(new IModInfo(modId, new org.apache.maven.artifact.versioning.DefaultArtifactVersion(version))));
    }

    public void remove(String modId) {
        mods.remove(modId);
    }
}
