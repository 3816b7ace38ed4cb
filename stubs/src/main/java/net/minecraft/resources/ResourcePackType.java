// Stand-in for Minecraft's ResourcePackType: client assets or server data, by the root folder of their files.
package net.minecraft.resources;

public enum ResourcePackType {
	CLIENT_RESOURCES("assets"),
	SERVER_DATA("data");

	private final String directoryName;

	ResourcePackType(String directoryName) {
		this.directoryName = directoryName;
	}

	/** getDirectoryName */
	public String func_198956_a() {
		return directoryName;
	}
}
