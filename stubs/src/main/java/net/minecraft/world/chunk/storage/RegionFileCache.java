// Stand-in for Minecraft's RegionFileCache: the open region files of one folder, by packed region position.
package net.minecraft.world.chunk.storage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import velrifen.base.mixins.common.storage.RegionFileCacheMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.math.ChunkPos;

public class RegionFileCache implements RegionFileCacheMixin, AutoCloseable {
	private Long2ObjectLinkedOpenHashMap<RegionFile> regionCache = new Long2ObjectLinkedOpenHashMap<>();
	private final File folder;
	private final boolean sync;

	public RegionFileCache(File folder, boolean sync) {
		this.folder = folder;
		this.sync = sync;
	}

	@Override
	public void setRegionCache(Long2ObjectLinkedOpenHashMap<RegionFile> cache) {
		this.regionCache = cache;
	}

	@Override
	public Long2ObjectLinkedOpenHashMap<RegionFile> getRegionCache() {
		return regionCache;
	}

	/** loadFile: the open region file of a chunk; a closed one is reopened, and the oldest is closed past 256 */
	public synchronized RegionFile func_219098_a(ChunkPos pos) throws IOException {
		Long2ObjectLinkedOpenHashMap<RegionFile> cache = regionCache;
		long key = ChunkPos.func_77272_a(pos.func_222241_h(), pos.func_222242_i());
		RegionFile file = cache.getAndMoveToFirst(key);
		if (file != null && file.isOpen())
			return file;
		if (file != null)
			cache.remove(key);
		if (cache.size() >= 256)
			cache.removeLast().close();
		folder.mkdirs();
		file = new RegionFile(new File(folder, "r." + pos.func_222241_h() + "." + pos.func_222242_i() + ".mca"), folder, sync);
		cache.putAndMoveToFirst(key, file);
		return file;
	}

	/** writeChunk */
	public synchronized void func_219100_a(ChunkPos pos, CompoundNBT nbt) throws IOException {
		try (DataOutputStream stream = func_219098_a(pos).func_222661_c(pos)) {
			CompressedStreamTools.func_74800_a(nbt, stream);
		}
	}

	@Override
	public synchronized void close() throws IOException {
		for (RegionFile file : regionCache.values())
			file.close();
		regionCache.clear();
	}
}
