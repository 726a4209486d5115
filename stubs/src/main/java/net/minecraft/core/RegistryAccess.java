// Stand-in for Minecraft's registry access, passed when reading recipe results.
package net.minecraft.core;

public final class RegistryAccess {
}
