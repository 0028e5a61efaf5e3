/*
 * Picks where the 20x20 settings button goes relative to the inventory panel's top-left corner,
 * trying four fixed offsets in order and returning the first that lies wholly on screen and
 * overlaps no occupied rectangle.
 */
package com.brimetra.ofonsenchantments.client.settings;

import java.util.List;

/** Чистый выбор свободной зоны для кнопки, без зависимости от Minecraft. */
public final class InventoryButtonPlacement {
    public static final int WIDTH = 20;
    public static final int HEIGHT = 20;

    private InventoryButtonPlacement() {
    }

    public record Rect(int x, int y, int width, int height) {
        /**
         * Half-open overlap test: rectangles that only share an edge, such as x 0..20 and 20..40,
         * do not intersect.
         */
        public boolean intersects(Rect other) {
            return x < other.x + other.width && x + width > other.x
                && y < other.y + other.height && y + height > other.y;
        }
    }

    /** Перебирает кандидатов по порядку; null, если все за экраном или заняты. */
    public static Rect choose(int screenWidth, int screenHeight, int left, int top,
                              List<Rect> occupied) {
        // Order is preference: 4px below the top at x + 151, then at x + 178, then 22px above the
        // top, then 168px below it.
        int[][] candidates = {
            {left + 151, top + 4}, {left + 178, top + 4},
            {left + 151, top - 22}, {left + 151, top + 168}
        };
        for (int[] candidate : candidates) {
            Rect rect = new Rect(candidate[0], candidate[1], WIDTH, HEIGHT);
            // A candidate that runs off screen is skipped, not clamped.
            if (rect.x < 0 || rect.y < 0 || rect.x + WIDTH > screenWidth
                || rect.y + HEIGHT > screenHeight) continue;
            boolean collision = false;
            for (Rect other : occupied)
                if (rect.intersects(other)) {
                    collision = true;
                    break;
                }
            if (!collision) return rect;
        }
        return null;
    }
}
