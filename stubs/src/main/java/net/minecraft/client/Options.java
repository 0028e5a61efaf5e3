// Stand-in for Minecraft 1.21.1: the client's options; here its key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory));

    /**
     * This only rebinds the mapping; Minecraft's setKey also saves the options.
     */
    public void setKey(KeyMapping mapping, InputConstants.Key key) {
        mapping.setKey(key);
    }
}
