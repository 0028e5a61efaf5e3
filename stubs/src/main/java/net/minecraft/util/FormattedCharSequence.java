// Stand-in for Minecraft 1.21.1: one laid-out line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
