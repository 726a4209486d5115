// Stand-in for the game's interaction outcome.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
