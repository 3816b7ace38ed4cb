// Stand-in for Minecraft's ChunkStatus: the generation steps, each with the range of neighbours it needs.
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.List;

public class ChunkStatus {
	private static final List<ChunkStatus> STATUSES = new ArrayList<>();
	/** EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, BIOMES, NOISE, SURFACE, CARVERS, LIQUID_CARVERS, FEATURES, LIGHT, SPAWN, HEIGHTMAPS, FULL */
	public static final ChunkStatus field_223226_a_ = new ChunkStatus("empty", null, 0);
	public static final ChunkStatus field_222606_b = new ChunkStatus("structure_starts", field_223226_a_, 0);
	public static final ChunkStatus field_222607_c = new ChunkStatus("structure_references", field_222606_b, 8);
	public static final ChunkStatus field_222608_d = new ChunkStatus("biomes", field_222607_c, 0);
	public static final ChunkStatus field_222609_e = new ChunkStatus("noise", field_222608_d, 0);
	public static final ChunkStatus field_222610_f = new ChunkStatus("surface", field_222609_e, 0);
	public static final ChunkStatus field_222611_g = new ChunkStatus("carvers", field_222610_f, 0);
	public static final ChunkStatus field_222612_h = new ChunkStatus("liquid_carvers", field_222611_g, 0);
	public static final ChunkStatus field_222613_i = new ChunkStatus("features", field_222612_h, 8);
	public static final ChunkStatus field_222614_j = new ChunkStatus("light", field_222613_i, 1);
	public static final ChunkStatus field_222615_k = new ChunkStatus("spawn", field_222614_j, 0);
	public static final ChunkStatus field_222616_l = new ChunkStatus("heightmaps", field_222615_k, 0);
	public static final ChunkStatus field_222617_m = new ChunkStatus("full", field_222616_l, 0);

	private final String name;
	private final ChunkStatus parent;
	private final int taskRange;
	private final int index;

	private ChunkStatus(String name, ChunkStatus parent, int taskRange) {
		this.name = name;
		this.parent = parent == null ? this : parent;
		this.taskRange = taskRange;
		this.index = STATUSES.size();
		STATUSES.add(this);
	}

	/** getIndex */
	public int func_222584_c() {
		return index;
	}

	/** getParent */
	public ChunkStatus func_222593_e() {
		return parent;
	}

	/** getTaskRange: how far around a chunk this step reads its neighbours */
	public int func_202128_c() {
		return taskRange;
	}

	/** getName */
	public String func_222596_d() {
		return name;
	}

	/** isAtLeast */
	public boolean func_209003_a(ChunkStatus other) {
		return index >= other.index;
	}

	/** getDistance: how far from a FULL chunk this status is still needed */
	public static int func_222599_a(ChunkStatus status) {
		int distance = 0;
		for (ChunkStatus current = field_222617_m; current != status; current = current.parent)
			distance += current.parent.taskRange;
		return distance;
	}

	/** maxDistance */
	public static int func_222600_b() {
		return func_222599_a(field_223226_a_);
	}

	/** getStatus: the status a chunk at this distance from a FULL chunk must reach */
	public static ChunkStatus func_222581_a(int distance) {
		ChunkStatus result = field_223226_a_;
		for (ChunkStatus current = field_222617_m; ; current = current.parent) {
			if (func_222599_a(current) >= distance)
				return current;
			if (current == field_223226_a_)
				return result;
		}
	}

	/** byName */
	public static ChunkStatus func_222591_a(String name) {
		for (ChunkStatus status : STATUSES)
			if (status.name.equals(name))
				return status;
		return field_223226_a_;
	}

	public static List<ChunkStatus> func_222582_a() {
		return STATUSES;
	}

	@Override
	public String toString() {
		return name;
	}
}
