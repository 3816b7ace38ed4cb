// Stand-in for Minecraft's FolderName: a named folder inside a save.
package net.minecraft.world.storage;

public class FolderName {
	/** DATAPACKS */
	public static final FolderName field_237251_g_ = new FolderName("datapacks");
	/** DOT: the save root */
	public static final FolderName field_237253_i_ = new FolderName(".");

	private final String name;

	public FolderName(String name) {
		this.name = name;
	}

	/** getFileName */
	public String func_237255_a_() {
		return name;
	}
}
