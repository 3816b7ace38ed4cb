// Stand-in for Minecraft's RegionSectionCache: per-section data (such as points of interest) stored in region files, written a chunk column at a time.
package net.minecraft.world.chunk.storage;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.SectionPos;

public class RegionSectionCache<R> implements RegionSectionCacheMixin<R>, AutoCloseable {
	private Long2ObjectMap<Optional<R>> storage = new Long2ObjectOpenHashMap<>();
	private final LongSet dirtySections = new LongOpenHashSet();
	private final IOWorker worker;

	public RegionSectionCache(File folder, boolean sync) {
		this.worker = new IOWorker(folder, sync);
	}

	@Override
	public void setStorage(Long2ObjectMap<Optional<R>> storage) {
		this.storage = storage;
	}

	@Override
	public Long2ObjectMap<Optional<R>> getStorage() {
		return storage;
	}

	@Override
	public IOWorker getIOWorker() {
		return worker;
	}

	/** saveColumn: writes the column's sections when one of them changed (the stored form keeps which sections hold data) */
	public void func_219112_a(ChunkPos pos) {
		CompoundNBT sections = new CompoundNBT();
		boolean dirty = false;
		synchronized (this) {
			for (int y = 0; y < 16; y++) {
				long key = SectionPos.func_218166_b(pos.field_77276_a, y, pos.field_77275_b);
				dirty |= dirtySections.remove(key);
				Optional<R> section = storage.get(key);
				if (section != null && section.isPresent())
					sections.func_218657_a(Integer.toString(y), new CompoundNBT());
			}
		}
		if (!dirty)
			return;
		CompoundNBT root = new CompoundNBT();
		root.func_218657_a("Sections", sections);
		try {
			worker.func_227093_a_(pos, root);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to save section data of " + pos, e);
		}
	}

	@Override
	public void close() throws Exception {
		worker.close();
	}
}
