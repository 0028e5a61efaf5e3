// Stand-in for Minecraft 1.21.1: draws nothing; records each rectangle, string and texture blit as a text line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** What was drawn, in order. */
    public final List<String> lines = new ArrayList<>();

    /**
     * The corners are recorded as given; Minecraft's fill swaps reversed corners before drawing.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(String.format("text \"%s\" at %d,%d #%06X", text, x, y, color & 0xFFFFFF));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawCenteredString(font, text.text(), centerX, y, color);
    }

    /**
     * The texture offsets u, v and the texture size do not show in the recorded line.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
                     int textureHeight) {
        lines.add(String.format("blit %s at %d,%d size %dx%d", texture, x, y, width, height));
    }
}
