// Stand-in for Minecraft's RegionFileCache: the open region files of one folder, by packed region position.
package net.minecraft.world.chunk.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import velrifen.base.mixins.common.storage.RegionFileCacheMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.math.ChunkPos;

public class RegionFileCache implements RegionFileCacheMixin, AutoCloseable {
	private volatile Long2ObjectLinkedOpenHashMap<RegionFile> regionCache = new Long2ObjectLinkedOpenHashMap<>();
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

	/** loadFile: the open region file of a chunk; a closed (or meanwhile deleted) one is reopened, and the oldest is closed past 256 */
	public synchronized RegionFile func_219098_a(ChunkPos pos) throws IOException {
		Long2ObjectLinkedOpenHashMap<RegionFile> cache = regionCache;
		long key = ChunkPos.func_77272_a(pos.func_222241_h(), pos.func_222242_i());
		File path = new File(folder, "r." + pos.func_222241_h() + "." + pos.func_222242_i() + ".mca");
		RegionFile file = cache.getAndMoveToFirst(key);
		// Minecraft returns any cached file as it is, without reopening a closed or deleted one.
		if (file != null && file.isOpen() && path.exists())
			return file;
		if (file != null) {
			cache.remove(key);
			file.close();
		}
		if (cache.size() >= 256)
			cache.removeLast().close();
		folder.mkdirs();
		file = new RegionFile(path, folder, sync);
		cache.putAndMoveToFirst(key, file);
		return file;
	}

	/** writeChunk: retried on a fresh file when another thread closed the cached one meanwhile */
	public synchronized void func_219100_a(ChunkPos pos, CompoundNBT nbt) throws IOException {
		for (int attempt = 0;; attempt++)
			try (DataOutputStream stream = func_219098_a(pos).func_222661_c(pos)) {
				CompressedStreamTools.func_74800_a(nbt, stream);
				return;
			} catch (ClosedChannelException e) {
				// Minecraft writes once, without retrying on a closed channel.
				if (attempt >= 2)
					throw e;
			}
	}

	/** readChunk: the stored NBT of a chunk, or null when it (or its region file) is absent */
	@Nullable
	public synchronized CompoundNBT read(ChunkPos pos) throws IOException {
		for (int attempt = 0;; attempt++) {
			if (!new File(folder, "r." + pos.func_222241_h() + "." + pos.func_222242_i() + ".mca").exists())
				return null;
			try (DataInputStream stream = func_219098_a(pos).func_222666_a(pos)) {
				return stream == null ? null : CompressedStreamTools.func_74794_a(stream);
			} catch (ClosedChannelException e) {
				if (attempt >= 2)
					throw e;
			}
		}
	}

	/** forces the written data of the open files to the disk */
	public synchronized void flush() throws IOException {
		for (RegionFile file : openFiles(false))
			if (file.isOpen())
				file.flush();
	}

	/** the cached files (taken out of the cache with clear), copied under the map's lock that the mod's synchronized cache uses */
	private List<RegionFile> openFiles(boolean clear) {
		Long2ObjectLinkedOpenHashMap<RegionFile> cache = regionCache;
		synchronized (cache) {
			List<RegionFile> files = new ArrayList<>(cache.values());
			if (clear)
				cache.clear();
			return files;
		}
	}

	@Override
	public synchronized void close() throws IOException {
		for (RegionFile file : openFiles(true))
			file.close();
	}
}
