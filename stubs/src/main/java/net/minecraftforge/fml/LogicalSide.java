// Stand-in for Forge's LogicalSide: whether code runs on the logical client or the logical server.
package net.minecraftforge.fml;

public enum LogicalSide {
	CLIENT,
	SERVER;

	public boolean isClient() {
		return this == CLIENT;
	}
}
