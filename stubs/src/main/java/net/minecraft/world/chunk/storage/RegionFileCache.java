// Stand-in for Minecraft's RegionFileCache: the open region files of one folder, by packed region position.
package net.minecraft.world.chunk.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import velrifen.base.mixins.common.storage.RegionFileCacheMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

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

	/** loadFile: the open region file of a chunk, opened (and the oldest closed past 256) when needed */
	public synchronized RegionFile func_219098_a(ChunkPos pos) throws IOException {
		long key = ChunkPos.func_77272_a(pos.func_222241_h(), pos.func_222242_i());
		RegionFile file = regionCache.getAndMoveToFirst(key);
		if (file != null)
			return file;
		if (regionCache.size() >= 256)
			regionCache.removeLast().close();
		folder.mkdirs();
		file = new RegionFile(new File(folder, "r." + pos.func_222241_h() + "." + pos.func_222242_i() + ".mca"), folder, sync);
		regionCache.putAndMoveToFirst(key, file);
		return file;
	}

	public synchronized DataInputStream read(ChunkPos pos) throws IOException {
		return func_219098_a(pos).func_222666_a(pos);
	}

	public synchronized DataOutputStream write(ChunkPos pos) throws IOException {
		return func_219098_a(pos).func_222661_c(pos);
	}

	@Override
	public synchronized void close() throws IOException {
		for (RegionFile file : regionCache.values())
			file.close();
		regionCache.clear();
	}
}
