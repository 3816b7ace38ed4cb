// Stand-in for Minecraft's SChunkDataPacket: a chunk's sections, biomes and heightmaps as sent to a client.
package net.minecraft.network.play.server;

import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkSection;

public class SChunkDataPacket {
	private final PacketBuffer data = new PacketBuffer(Unpooled.buffer());
	private final int[] biomes;
	private final int availableSections;

	public SChunkDataPacket(Chunk chunk, int sectionMask) {
		int mask = 0;
		ChunkSection[] sections = chunk.func_76587_i();
		for (int i = 0; i < sections.length; i++)
			if ((sectionMask & 1 << i) != 0 && sections[i] != null && !sections[i].func_76663_a())
				mask |= 1 << i;
		this.availableSections = mask;
		chunk.write(data, mask);
		this.biomes = chunk.func_225549_i_() == null ? null : chunk.func_225549_i_().func_227055_a_(chunk.func_177412_p().func_241828_r().func_243612_b(net.minecraft.util.registry.Registry.field_239720_u_));
	}

	/** getBiomes */
	public int[] func_244296_i() {
		return biomes;
	}

	/** getReadBuffer */
	public PacketBuffer func_186946_a() {
		return data;
	}

	/** getHeightmapTags: the client rebuilds the heightmaps from the blocks */
	public CompoundNBT func_218710_g() {
		// Always empty in this stub, unlike Minecraft, which sends the chunk's heightmaps.
		return new CompoundNBT();
	}

	/** getAvailableSections */
	public int func_149276_g() {
		return availableSections;
	}
}
