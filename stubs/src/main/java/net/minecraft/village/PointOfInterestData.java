// Stand-in for Minecraft's PointOfInterestData: the points of interest of one chunk section.
package net.minecraft.village;

public class PointOfInterestData {
}
