// Stand-in for Minecraft's WorldLightManager: the block and sky light engine of a world (light values are not computed here).
package net.minecraft.world.lighting;

public class WorldLightManager {
}
