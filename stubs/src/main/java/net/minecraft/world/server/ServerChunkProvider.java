// Stand-in for Minecraft's ServerChunkProvider: a dimension's chunk manager, generator and tickets.
package net.minecraft.world.server;

import velrifen.base.mixins.common.storage.ServerChunkProviderMixin;

import net.minecraft.world.gen.ChunkGenerator;

public class ServerChunkProvider implements ServerChunkProviderMixin {
	/** chunkManager, generator */
	public final ChunkManager field_217237_a;
	public final ChunkGenerator field_186029_c;
	private final TicketManager distanceManager;

	public ServerChunkProvider(ChunkManager chunkManager, ChunkGenerator generator, TicketManager ticketManager) {
		this.field_217237_a = chunkManager;
		this.field_186029_c = generator;
		this.distanceManager = ticketManager;
	}

	/** getLoadedChunksCount */
	public int func_73152_e() {
		return field_217237_a.holders.size();
	}

	@Override
	public boolean syncChunkUpdates() {
		return false;
	}

	@Override
	public ChunkHolder getChunkIfPresent(long pos) {
		return field_217237_a.holders.get(pos);
	}

	@Override
	public TicketManager getTicketManager() {
		return distanceManager;
	}
}
