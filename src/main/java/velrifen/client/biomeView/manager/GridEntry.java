/*
 * Holds one region of 32×32 chunks for a biome map: 16 biome ids per chunk on a 4×4 grid, the
 * structures found in each chunk, and the slime chunks. The data is filled either by `update`,
 * which queries the world provider chunk by chunk, or by `load`, which decodes a gzip stream in
 * the layout `save` writes. Both paths set `generated` and, if a texture is attached, paint the
 * region's 512×512 pixels. `preloadTexture` attaches a texture, `drawToTexture` paints if needed
 * and uploads, `render` binds and draws, and `remove` releases the texture under `lock`, which
 * `load` and `update` also take before painting, rechecking the texture inside it.
 */
package velrifen.client.biomeView.manager;

import com.mojang.blaze3d.matrix.MatrixStack;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.shorts.Short2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.shorts.Short2ObjectMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.gen.feature.StructureFeature;

import velrifen.client.biomeView.texture.TextureManager;
import velrifen.client.biomeView.utils.IAreaRenderer;

public class GridEntry
{
	/**
	 * Packed region coordinates, decoded by getRegionX and getRegionZ.
	 */
	final long regionFile;
	/**
	 * The GridManager renderIndex at creation; GridManager discards results whose index no longer
	 * matches its own.
	 */
	final int renderIndex;
	TextureManager.MiniTexture texture;
	/**
	 * Indexed as [chunk][cell], where chunk = chunkZ*32 + chunkX within the region and cell =
	 * (z/4)*4 + x/4 within the chunk. 1024 × 16 ints is exactly the 65536 bytes that load and save
	 * move.
	 */
	int[][] biomeData = new int[1024][16];
	/**
	 * Keyed by chunk index (0..1023, stored as a short). Each value maps a structure to a packed
	 * position long that EntryIterator reads back as an offset within that chunk.
	 */
	Short2ObjectMap<Object2LongMap<StructureFeature<?, ?>>> structures = new Short2ObjectLinkedOpenHashMap<>();
	LongList slimeChunks = new LongArrayList();
	boolean generated = false;
	boolean structuresGenerated = false;
	int uploaded = 0;
	/**
	 * Guards the texture field so pixels are never painted into a texture that remove is
	 * releasing.
	 */
	Object lock = new Object();
	Path baseFolder;

	public GridEntry(long regionFile, int renderIndex)
	{
		this.regionFile = regionFile;
		this.renderIndex = renderIndex;
	}

	public long getRegionFile()
	{
		return regionFile;
	}

	public int getRenderIndex()
	{
		return renderIndex;
	}

	public int getRegionX()
	{
		return ChunkPos.func_212578_a(regionFile);
	}

	public int getRegionZ()
	{
		return ChunkPos.func_212579_b(regionFile);
	}

	public int getBiomeId(int offsetX, int offsetZ)
	{
		// Offsets are block offsets within the region (0..511). For example, (37, 20) gives chunk
		// (20>>4)<<5 | 37>>4 = 32|2 = 34 and cell ((20&15)>>2)<<2 | (37&15)>>2 = 4|1 = 5.
		return this.biomeData[offsetZ >> 4 << 5 | offsetX >> 4][(offsetZ & 15) >> 2 << 2 | (offsetX & 15) >> 2];
	}

	public boolean isGenerated()
	{
		return this.generated;
	}

	public LongList getSlimeChunks()
	{
		return this.slimeChunks;
	}

	/**
	 * Each call builds a fresh iterator, but that iterator returns the same PositionedStructure
	 * every time, so callers must copy values they keep past the next call to next().
	 */
	public Iterable<PositionedStructure> getStructures()
	{
		return () -> {
			return new EntryIterator(this.structures.short2ObjectEntrySet().iterator());
		};
	}

	public void load(IWorldProvider worldProvider, Registry<StructureFeature<?, ?>> registry, byte[] data)
	{
		// Stream layout, the reverse of save: 65536 bytes of big-endian ints for the biome grid,
		// then a count of structure chunks, then for each chunk a short index, an entry count and
		// that many (registry id int, position long) pairs.
		try (DataInputStream stream = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))))
		{
			byte[] biomeBuffer = new byte[65536];
			stream.readFully(biomeBuffer);
			IntBuffer buffer = ByteBuffer.wrap(biomeBuffer).asIntBuffer();
			for (int i = 0; i < 1024; i++)
			{
				buffer.get(this.biomeData[i]);
				// Slime chunks are appended to the existing list rather than replacing it.
				this.loadSlimeChunkInfo(worldProvider, i);
			}


			Short2ObjectMap<Object2LongMap<StructureFeature<?, ?>>> newStructure = new Short2ObjectLinkedOpenHashMap<>();
			int structureSize = stream.readInt();

			for (int i = 0; i < structureSize; i++)
			{
				short index = stream.readShort();
				int count = stream.readInt();
				Object2LongMap<StructureFeature<?, ?>> struct = new Object2LongLinkedOpenHashMap<>();

				for (int j = 0; j < count; j++)
				{
					// Ids are resolved through the registry passed in, so it must number
					// structures the same way as the registry used by save.
					struct.put(registry.func_148745_a(stream.readInt()), stream.readLong());
				}

				newStructure.put(index, struct);
			}
			// The structure map is swapped in only after it is fully decoded, whereas biome data
			// was already written in place as it was read.
			this.structures = newStructure;
			this.generated = true;

			// The texture is checked outside the lock and again inside it, because remove may set
			// it to null in between.
			if (texture != null)
			{
				texture.prepCache();
				synchronized (this.lock)
				{
					if (texture != null)
					{
						this.uploadPixels(worldProvider);
					}
				}
			}
		} catch (Exception e)
		{
			// Failures are printed and swallowed. If one happens before the end, this call does
			// not set generated.
			e.printStackTrace();
		}
	}

	public byte[] save(Registry<StructureFeature<?, ?>> structures)
	{
		// Sized for exactly 1024 × 16 ints; the whole backing array is written below.
		ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
		IntBuffer buffer = byteBuffer.asIntBuffer();
		for (int i = 0; i < 1024; i++)
		{
			buffer.put(this.biomeData[i]);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Leaving the try closes the stream and finishes the gzip output before toByteArray runs.
		// After an exception, whatever bytes were written so far are still returned.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream))))
		{
			out.write(byteBuffer.array());
			out.writeInt(this.structures.size());
			for (Short2ObjectMap.Entry<Object2LongMap<StructureFeature<?, ?>>> entry : this.structures.short2ObjectEntrySet())
			{
				out.writeShort(entry.getShortKey());
				out.writeInt(entry.getValue().size());
				for (Object2LongMap.Entry<StructureFeature<?, ?>> struct : entry.getValue().object2LongEntrySet())
				{
					// Structures are written as ids from the registry passed in, matching the
					// lookup that load performs.
					out.writeInt(structures.func_148757_b(struct.getKey()));
					out.writeLong(struct.getLongValue());
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return stream.toByteArray();
	}

	public void update(IWorldProvider worldProvider)
	{
		// An entry that is already generated, by either path, is not sampled again.
		if (this.generated) return;
		for (int i = 0; i < 1024; i++)
		{
			this.generateBiomeData(i, worldProvider, this.biomeData[i]);
			this.loadSlimeChunkInfo(worldProvider, i);
		}
		this.generated = true;
		try
		{
			if (texture != null)
			{
				texture.prepCache();
				synchronized (this.lock)
				{
					if (texture != null)
					{
						this.uploadPixels(worldProvider);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean preloadTexture(TextureManager manager)
	{
		if (this.texture == null)
		{
			this.texture = manager.allocateTexture(this.regionFile);
		}

		return this.texture == null;
	}

	private void generateBiomeData(int index, IWorldProvider worldProvider, int[] target)
	{
		// The index packs chunkX in its low 5 bits and chunkZ above them. For region (1, -1) and
		// index 33, this gives chunk (33, -31), block X 528 and block Z -496.
		int realX = (ChunkPos.func_212578_a(regionFile) * 32 + (index & 0b11111)) * 16;
		int realZ = (ChunkPos.func_212579_b(regionFile) * 32 + (index >> 5)) * 16;

		for (int i = 0; i < 16; i++)
		{
			// Addition binds before >>, so cell i samples (realX + (i%4)*4) >> 2 at height 64. For
			// example, i = 6 with realX 528 gives 536 >> 2 = 134.
			target[i] = worldProvider.getBiomeId(worldProvider.getBiome(realX + i % 4 * 4 >> 2, 64, realZ + i / 4 * 4 >> 2));
		}

		Object2LongMap<StructureFeature<?, ?>> structureList = worldProvider.getStructuresForChunk(realX >> 4, realZ >> 4);
		// Only chunks with at least one structure get a key, which keeps the saved structure list
		// short.
		if (structureList.size() > 0)
		{
			this.structures.put((short) index, structureList);
		}
	}

	private void loadSlimeChunkInfo(IWorldProvider worldProvider, int index)
	{
		// Uses the same chunk index layout as biomeData, written with % and / instead of masks.
		int realX = this.getRegionX() * 32 + index % 32;
		int realZ = this.getRegionZ() * 32 + index / 32;
		if (worldProvider.isSlimeChunk(realX, realZ))
		{
			this.slimeChunks.add(ChunkPos.func_77272_a(realX, realZ));
		}
	}

	public void drawToTexture(TextureManager manager, IWorldProvider worldProvider)
	{
		if (this.texture == null) return;
		// Paints here only if load or update has not already prepared the cache, then uploads in
		// either case.
		if (!this.texture.isPrepped())
		{
			this.texture.prepCache();
			this.uploadPixels(worldProvider);
		}

		this.texture.uploadImage();
	}

	private void uploadPixels(IWorldProvider worldProvider)
	{
		for (int i = 0; i < 1024; i++)
		{
			// Chunk i becomes a 16×16 pixel tile at (i%32*16, i/32*16), so each block in the
			// region is one pixel.
			int realX = i % 32 * 16;
			int realZ = i / 32 * 16;
			this.storeImage(i, realX, realZ, this.biomeData[i], worldProvider);
		}
	}

	public void render(MatrixStack matrixStack, IAreaRenderer renderer)
	{
		if (this.texture == null) return;
		this.texture.bindTexture();
		// Drawn in block units, so region X 3 spans blocks 1536 to 2048.
		renderer.renderArea(matrixStack, this.getRegionX() * 512, this.getRegionZ() * 512, 512, 512);
	}

	public void remove(TextureManager manager)
	{
		if (this.texture == null) return;
		synchronized (this.lock)
		{
			// Done under the lock so load or update cannot paint between the release and the field
			// becoming null.
			this.texture.releaseCache();
			manager.releaseTexture(this.regionFile);
			this.texture = null;
		}
	}

	private void storeImage(int index, int posX, int posZ, int[] biomeData, IWorldProvider worldProvider)
	{
		for (int i = 0; i < 256; i++)
		{
			int offsetX = i % 16;
			int offsetZ = i / 16;

			// Each 4×4 group of pixels shares one biome cell, using the same cell formula as
			// getBiomeId.
			this.texture.addPixel(posX + offsetX, posZ + offsetZ, worldProvider.getBiomeColor(biomeData[(offsetZ >> 2 << 2 | offsetX >> 2)]));
		}
	}

	/**
	 * Flattens chunk entries, and the structure entries inside each, into one sequence.
	 * chunkIterator stays null only when the map was empty at construction, which hasNext treats
	 * as exhausted.
	 */
	private static class EntryIterator implements Iterator<PositionedStructure>
	{
		PositionedStructure value = new PositionedStructure();
		Iterator<Short2ObjectMap.Entry<Object2LongMap<StructureFeature<?, ?>>>> iterator;
		int xOff, zOff;
		Iterator<Object2LongMap.Entry<StructureFeature<?, ?>>> chunkIterator;

		public EntryIterator(Iterator<Short2ObjectMap.Entry<Object2LongMap<StructureFeature<?, ?>>>> iterator)
		{
			this.iterator = iterator;
			if (iterator.hasNext())
			{
				this.nextEntry(iterator.next());
			}
		}

		private void nextEntry(Short2ObjectMap.Entry<Object2LongMap<StructureFeature<?, ?>>> entry)
		{
			short index = entry.getShortKey();
			this.xOff = (index & 0b11111) * 16;
			this.zOff = (index >> 5) * 16;
			this.chunkIterator = entry.getValue().object2LongEntrySet().iterator();
		}

		@Override
		public boolean hasNext()
		{
			return this.chunkIterator != null && (this.chunkIterator.hasNext() || this.iterator.hasNext());
		}

		@Override
		public PositionedStructure next()
		{
			// Skips exhausted chunk maps, recomputing the chunk's block offsets for each new
			// entry.
			while (!this.chunkIterator.hasNext())
			{
				if (!this.iterator.hasNext()) throw new NoSuchElementException();
				this.nextEntry(this.iterator.next());
			}
			Object2LongMap.Entry<StructureFeature<?, ?>> entry = this.chunkIterator.next();
			long offset = entry.getLongValue();
			int x = BlockPos.func_218290_b(offset);
			int z = BlockPos.func_218282_d(offset);
			// The stored position is added to the chunk's offset within the region. For example,
			// chunk index 33 contributes (16, 16).
			return this.value.set(this.xOff + x, this.zOff + z, entry.getKey());
		}
	}

	/**
	 * Mutable holder reused by EntryIterator; the offsets are block offsets within the region.
	 */
	public static class PositionedStructure
	{
		int xOffset, zOffset;
		StructureFeature<?, ?> structure;

		public PositionedStructure set(int x, int z, StructureFeature<?, ?> structure)
		{
			this.xOffset = x;
			this.zOffset = z;
			this.structure = structure;
			return this;
		}

		public StructureFeature<?, ?> getStructure()
		{
			return this.structure;
		}

		public int getXOffset()
		{
			return this.xOffset;
		}

		public int getZOffset()
		{
			return this.zOffset;
		}
	}
}
