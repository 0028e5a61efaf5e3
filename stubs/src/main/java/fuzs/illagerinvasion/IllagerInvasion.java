// Stand-in for Illager Invasion (optional mod): loading it as the mod loader would.
package fuzs.illagerinvasion;

import net.neoforged.fml.ModList;

public final class IllagerInvasion {
    public static final String MOD_ID = "illagerinvasion";

    private IllagerInvasion() {
    }

    public static void load() {
        ModList.get().add(MOD_ID, "21.1.0");
    }
}
