// Stand-in for Quark (optional mod): loading it, with its library Zeta, as the mod loader would.
package org.violetmoon.quark.base;

import net.neoforged.fml.ModList;

import org.violetmoon.quark.content.tools.module.AncientTomesModule;

public final class Quark {
    public static final String MOD_ID = "quark";

    private Quark() {
    }

    /** Quark 4.1-484 with Zeta 1.1-40 join the mod list; the Ancient Tomes module starts once. */
    public static void load() {
        ModList.get().add(MOD_ID, "4.1-484");
        ModList.get().add("zeta", "1.1-40");
        AncientTomesModule.start();
    }
}
