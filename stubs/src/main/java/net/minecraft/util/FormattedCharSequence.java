// Stand-in for Minecraft's formatted text line: here its plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
