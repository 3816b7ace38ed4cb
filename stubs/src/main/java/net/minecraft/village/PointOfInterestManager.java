// Stand-in for Minecraft's PointOfInterestManager: the points of interest of a dimension (here the bells of structures, as meeting points), kept per section and stored in its poi folder.
package net.minecraft.village;

import java.io.File;
import java.util.Map;
import java.util.Optional;

import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.IntArrayNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;
import net.minecraft.world.chunk.ChunkSection;
import net.minecraft.world.chunk.storage.RegionSectionCache;

public class PointOfInterestManager extends RegionSectionCache<PointOfInterestData> {
	public PointOfInterestManager(File folder, boolean sync) {
		super(folder, sync);
	}

	@Override
	protected CompoundNBT writeSection(PointOfInterestData data) {
		ListNBT records = new ListNBT();
		for (Map.Entry<BlockPos, String> entry : data.records.entrySet()) {
			CompoundNBT record = new CompoundNBT();
			record.func_218657_a("pos", new IntArrayNBT(new int[] { entry.getKey().func_177958_n(), entry.getKey().func_177956_o(), entry.getKey().func_177952_p() }));
			record.func_74778_a("type", entry.getValue());
			// Every record is saved with zero free tickets in this stub; Minecraft saves each
			// point's remaining ticket count.
			record.func_74768_a("free_tickets", 0);
			records.add(record);
		}
		CompoundNBT nbt = new CompoundNBT();
		nbt.func_218657_a("Records", records);
		nbt.func_74757_a("Valid", true);
		return nbt;
	}

	@Override
	protected PointOfInterestData readSection(CompoundNBT nbt) {
		PointOfInterestData data = new PointOfInterestData();
		ListNBT records = nbt.func_150295_c("Records", 10);
		for (int i = 0; i < records.size(); i++) {
			int[] pos = records.func_150305_b(i).func_74759_k("pos");
			if (pos.length == 3)
				data.records.put(new BlockPos(pos[0], pos[1], pos[2]), records.func_150305_b(i).func_74779_i("type"));
		}
		return data;
	}

	/** checkConsistencyWithBlocks: the column's sections the storage does not know yet are read from the poi folder, or else found from the blocks */
	public synchronized void checkConsistencyWithBlocks(ChunkPos pos, ChunkSection[] sections) {
		if (loadColumn(pos))
			return;
		for (int y = 0; y < 16; y++) {
			long key = SectionPos.func_218166_b(pos.field_77276_a, y, pos.field_77275_b);
			if (getStorage().containsKey(key))
				continue;
			ChunkSection section = sections[y];
			PointOfInterestData data = null;
			// Only bells are scanned for, each stored as minecraft:meeting; Minecraft's check
			// looks for the blocks of every point-of-interest type.
			if (section != null && section.func_235962_a_(state -> state.func_177230_c() == Blocks.BELL)) {
				data = new PointOfInterestData();
				for (int index = 0; index < 4096; index++)
					if (section.func_177485_a(index & 15, index >> 8, index >> 4 & 15).func_177230_c() == Blocks.BELL)
						data.records.put(new BlockPos((pos.field_77276_a << 4) + (index & 15), (y << 4) + (index >> 8), (pos.field_77275_b << 4) + (index >> 4 & 15)), "minecraft:meeting");
				markDirty(key);
			}
			getStorage().put(key, Optional.ofNullable(data));
		}
	}
}
