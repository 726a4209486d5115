// Stand-in for Minecraft's food values: how much hunger a food restores.
package net.minecraft.world.food;

public record FoodProperties(int nutrition) {
}
