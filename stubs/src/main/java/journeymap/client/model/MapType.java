// Stand-in for JourneyMap's MapType: a map layer of a dimension.
package journeymap.client.model;

import java.util.Objects;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;

public class MapType {
	public final String name;
	public final RegistryKey<World> dimension;

	private MapType(String name, RegistryKey<World> dimension) {
		this.name = name;
		this.dimension = dimension;
	}

	public static MapType day(RegistryKey<World> dimension) {
		return new MapType("day", dimension);
	}

	public static MapType night(RegistryKey<World> dimension) {
		return new MapType("night", dimension);
	}

	public static MapType biome(RegistryKey<World> dimension) {
		return new MapType("biome", dimension);
	}

	public static MapType topo(RegistryKey<World> dimension) {
		return new MapType("topo", dimension);
	}

	/**
	 * Ignores the player and gives no dimension, unlike JourneyMap, which takes the dimension and
	 * chunk slice from the player.
	 */
	public static MapType underground(EntityDTO player) {
		return new MapType("underground", null);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MapType && name.equals(((MapType) other).name) && Objects.equals(dimension, ((MapType) other).dimension);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, dimension);
	}

	@Override
	public String toString() {
		return name;
	}
}
