// Stand-in for Minecraft's chat colours.
package net.minecraft;

public enum ChatFormatting { DARK_RED, GOLD, GRAY, RED, YELLOW, GREEN, AQUA, LIGHT_PURPLE }
