// Stand-in for Minecraft's StructureSeparationSettings: spacing, separation and salt of a structure.
package net.minecraft.world.gen.settings;

public class StructureSeparationSettings {
	private final int spacing, separation, salt;

	public StructureSeparationSettings(int spacing, int separation, int salt) {
		this.spacing = spacing;
		this.separation = separation;
		this.salt = salt;
	}

	/** spacing */
	public int func_236668_a_() {
		return spacing;
	}

	/** separation */
	public int func_236671_b_() {
		return separation;
	}

	/** salt */
	public int func_236673_c_() {
		return salt;
	}
}
