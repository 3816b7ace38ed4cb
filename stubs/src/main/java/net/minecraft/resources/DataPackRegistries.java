// Stand-in for Minecraft's DataPackRegistries: the data-pack contents of a world.
package net.minecraft.resources;

public class DataPackRegistries {
}
