// Stand-in for Minecraft's IServerConfiguration: the settings of a world.
package net.minecraft.world.storage;

public interface IServerConfiguration {
}
