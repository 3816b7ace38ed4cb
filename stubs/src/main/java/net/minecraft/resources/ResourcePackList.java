// Stand-in for Minecraft's ResourcePackList: the packs a world can enable; here the game's classpath is the only pack.
package net.minecraft.resources;

public class ResourcePackList {
}
