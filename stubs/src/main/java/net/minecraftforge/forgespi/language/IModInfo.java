// Stand-in for Forge's IModInfo: the description of a loaded mod.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
	String getModId();

	String getDisplayName();
}
