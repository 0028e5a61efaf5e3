// Stand-in for Minecraft 1.21.1: a named key binding with its queue of presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/**
 * Unlike Minecraft's key map, this list holds every mapping ever constructed, and none is ever
 * removed.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Key key, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, net.neoforged.neoforge.client.settings.KeyConflictContext.UNIVERSAL, InputConstants.getKey(keyCode, 0), category);
    }

    /** A press of the key: every mapping bound to it and active now queues a click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key) && key != InputConstants.UNKNOWN && mapping.conflictContext.isActive()) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * The scanCode argument is ignored here; Minecraft's method compares it when keyCode is the
     * unknown key.
     */
    public boolean matches(int keyCode, int scanCode) {
        return key != InputConstants.UNKNOWN && key.getValue() == keyCode;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    public String getName() {
        return name;
    }
}
