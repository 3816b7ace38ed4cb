// Stand-in for Minecraft's ChunkStatus: the generation steps, each with the range of neighbours it needs.
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChunkStatus {
	private static final List<ChunkStatus> STATUSES = new ArrayList<>();
	/** EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, BIOMES, NOISE, SURFACE, CARVERS, LIQUID_CARVERS, FEATURES, LIGHT, SPAWN, HEIGHTMAPS, FULL */
	public static final ChunkStatus field_223226_a_ = new ChunkStatus("empty", null, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222606_b = new ChunkStatus("structure_starts", field_223226_a_, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222607_c = new ChunkStatus("structure_references", field_222606_b, 8, Type.PROTOCHUNK);
	public static final ChunkStatus field_222608_d = new ChunkStatus("biomes", field_222607_c, 0, Type.PROTOCHUNK);
	/**
	 * NOISE has task range 0 here and FEATURES 1; Minecraft gives both 8.
	 */
	public static final ChunkStatus field_222609_e = new ChunkStatus("noise", field_222608_d, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222610_f = new ChunkStatus("surface", field_222609_e, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222611_g = new ChunkStatus("carvers", field_222610_f, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222612_h = new ChunkStatus("liquid_carvers", field_222611_g, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222613_i = new ChunkStatus("features", field_222612_h, 1, Type.PROTOCHUNK);
	public static final ChunkStatus field_222614_j = new ChunkStatus("light", field_222613_i, 1, Type.PROTOCHUNK);
	public static final ChunkStatus field_222615_k = new ChunkStatus("spawn", field_222614_j, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222616_l = new ChunkStatus("heightmaps", field_222615_k, 0, Type.PROTOCHUNK);
	public static final ChunkStatus field_222617_m = new ChunkStatus("full", field_222616_l, 0, Type.LEVELCHUNK);
	/** the status still needed at each distance from a FULL chunk */
	private static final List<ChunkStatus> STATUS_BY_RANGE = Arrays.asList(field_222617_m, field_222613_i, field_222612_h, field_222606_b, field_222606_b, field_222606_b, field_222606_b, field_222606_b, field_222606_b, field_222606_b, field_222606_b, field_222606_b);

	private final String name;
	private final ChunkStatus parent;
	private final int taskRange;
	private final int index;
	private final Type type;

	private ChunkStatus(String name, ChunkStatus parent, int taskRange, Type type) {
		this.name = name;
		this.parent = parent == null ? this : parent;
		this.taskRange = taskRange;
		this.type = type;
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

	/** getTaskRange: how far around a chunk this step reads its neighbours, which must have reached its parent first
	 * (the ranges fit the statuses that the ticket levels give around a chunk: FULL 0, FEATURES 1, LIQUID_CARVERS 2, STRUCTURE_STARTS 3 to 11) */
	public int func_202128_c() {
		return taskRange;
	}

	/** getType: a proto chunk below FULL, a level chunk at FULL */
	public Type func_202129_d() {
		return type;
	}

	/** isAtLeast */
	public boolean func_209003_a(ChunkStatus other) {
		return index >= other.index;
	}

	/** getDistance: how far from a FULL chunk this status is still needed (FULL 0, FEATURES 1, LIQUID_CARVERS 2, up to 11) */
	public static int func_222599_a(ChunkStatus status) {
		int distance = 0;
		while (distance + 1 < STATUS_BY_RANGE.size() && status.index <= STATUS_BY_RANGE.get(distance + 1).index)
			distance++;
		return distance;
	}

	/** maxDistance */
	public static int func_222600_b() {
		return STATUS_BY_RANGE.size() - 1;
	}

	/** getStatus: the status a chunk at this distance from a FULL chunk must reach */
	public static ChunkStatus func_222581_a(int distance) {
		if (distance >= STATUS_BY_RANGE.size())
			return field_223226_a_;
		return distance < 0 ? field_222617_m : STATUS_BY_RANGE.get(distance);
	}

	/** byName: EMPTY for an unknown name */
	public static ChunkStatus func_222591_a(String name) {
		for (ChunkStatus status : STATUSES)
			if (status.name.equals(name))
				return status;
		return field_223226_a_;
	}

	/** getAll */
	public static List<ChunkStatus> func_222582_a() {
		return STATUSES;
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Type {
		PROTOCHUNK,
		LEVELCHUNK
	}
}
