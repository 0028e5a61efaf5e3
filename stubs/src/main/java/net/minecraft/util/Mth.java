// Stand-in for Minecraft 1.21.1: math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /** Turns from start toward end the short way round, by the given fraction. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * (((end - start) % 360.0F + 540.0F) % 360.0F - 180.0F);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static float sin(float radians) {
        // Exact here, while the game reads a 65536-entry table, so its values differ slightly.
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }
}
