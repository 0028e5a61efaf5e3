// Stand-in for Blaze3D (Minecraft 1.21.1): keyboard keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_E = 69;
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {
    }

    /**
     * Ignores the scan code, and -1 gives UNKNOWN; Minecraft gives a scan-code key there.
     */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? UNKNOWN : new Key(keyCode);
    }

    public record Key(int getValue) {
    }
}
