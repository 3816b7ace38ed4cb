// Stand-in for Minecraft's RegionSectionCache: per-section data (such as points of interest) kept by packed section position and stored in region files a chunk column at a time ({DataVersion, Sections:{"<y>": data}}).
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

	/** the stored form of a section's data */
	protected CompoundNBT writeSection(R data) {
		// An empty tag for any data, where Minecraft encodes the data with the cache's codec.
		return new CompoundNBT();
	}

	/** a section's data read back, or null */
	protected R readSection(CompoundNBT nbt) {
		// Always null here, so every loaded section is empty. Minecraft decodes it with the codec.
		return null;
	}

	/** marks a section to be written with its column */
	protected synchronized void markDirty(long section) {
		dirtySections.add(section);
	}

	/** reads a column's stored sections into the storage where it has none yet (empty for sections without data); whether the column was stored */
	public synchronized boolean loadColumn(ChunkPos pos) {
		CompoundNBT root;
		try {
			root = worker.read(pos);
		} catch (IOException e) {
			root = null;
		}
		if (root == null)
			return false;
		CompoundNBT sections = root.func_74775_l("Sections");
		for (int y = 0; y < 16; y++) {
			long key = SectionPos.func_218166_b(pos.field_77276_a, y, pos.field_77275_b);
			if (!storage.containsKey(key))
				storage.put(key, Optional.ofNullable(sections.func_74764_b(Integer.toString(y)) ? readSection(sections.func_74775_l(Integer.toString(y))) : null));
		}
		return true;
	}

	/** saveColumn: writes the column's sections when one of them changed */
	public void func_219112_a(ChunkPos pos) {
		CompoundNBT sections = new CompoundNBT();
		boolean dirty = false;
		synchronized (this) {
			for (int y = 0; y < 16; y++) {
				long key = SectionPos.func_218166_b(pos.field_77276_a, y, pos.field_77275_b);
				dirty |= dirtySections.remove(key);
				Optional<R> section = storage.get(key);
				if (section != null && section.isPresent())
					sections.func_218657_a(Integer.toString(y), writeSection(section.get()));
			}
		}
		if (!dirty)
			return;
		CompoundNBT root = new CompoundNBT();
		root.func_74768_a("DataVersion", 2586);
		root.func_218657_a("Sections", sections);
		try {
			worker.func_227093_a_(pos, root);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to save section data of " + pos, e);
		}
	}

	/** writes every column with a changed section */
	public void saveAll() {
		LongOpenHashSet columns = new LongOpenHashSet();
		synchronized (this) {
			for (long section : dirtySections)
				columns.add(ChunkPos.func_77272_a(SectionPos.func_218173_b(section), SectionPos.func_218153_d(section)));
		}
		for (long column : columns)
			func_219112_a(new ChunkPos(column));
	}

	@Override
	public void close() throws Exception {
		saveAll();
		worker.close();
	}
}
