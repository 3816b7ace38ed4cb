// Stand-in for Minecraft's DimensionStructuresSettings: the separation settings of each structure.
package net.minecraft.world.gen.settings;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.gen.feature.structure.Structure;

public class DimensionStructuresSettings {
	private final Map<Structure<?>, StructureSeparationSettings> settings = new HashMap<>();

	public void put(Structure<?> structure, StructureSeparationSettings value) {
		settings.put(structure, value);
	}

	/** getSeparationSettings */
	public StructureSeparationSettings func_236197_a_(Structure<?> structure) {
		return settings.get(structure);
	}
}
