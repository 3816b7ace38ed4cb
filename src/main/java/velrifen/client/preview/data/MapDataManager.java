package velrifen.client.preview.data;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import velrifen.client.preview.world.IFileProvider;
import velrifen.client.preview.world.WorldSeed;

/**
 * Owns the preview data files of every previewed dimension, kept in
 * previewData/&lt;namespace&gt;/&lt;path&gt;/r.&lt;x&gt;.&lt;z&gt;.&lt;type&gt; with one file per
 * region (32x32 chunks) and file type.
 */
public class MapDataManager {
	
	/**
	 * Open files per dimension; the least recently used ones are closed past this count.
	 */
	private static final int MAX_OPEN_FILES = 64;
	
	/**
	 * computeIfAbsent creates each dimension's store only once, even under concurrent calls.
	 */
	Map<RegistryKey<World>, DimensionFiles> dimensions = new ConcurrentHashMap<>();
	
	/**
	 * Calling this again for the same dimension returns the same store.
	 */
	public IFileProvider generateForDimension(RegistryKey<World> dimension) {
		return this.dimensions.computeIfAbsent(dimension, key -> {
			ResourceLocation id = key.func_240901_a_();
			// For example, previewData/minecraft/overworld for the id minecraft:overworld.
			return new DimensionFiles(new File(new File(WorldSeed.getMapFolder(), id.func_110624_b()), id.func_110623_a()));
		});
	}
	
	/**
	 * Wipes the data of every dimension (used when the seed changes). The stores stay usable and
	 * start out empty.
	 */
	public void clearDimensions() {
		for(DimensionFiles files : this.dimensions.values()) {
			files.clear();
		}
	}
	
	/**
	 * Closes every file for good; later reads find nothing and writes are dropped.
	 */
	public void kill() {
		for(DimensionFiles files : this.dimensions.values()) {
			files.close();
		}
		// After this, generateForDimension makes fresh stores. Stores still held elsewhere stay
		// closed.
		this.dimensions.clear();
	}
	
	static class DimensionFiles implements IFileProvider {
		
		File folder;
		/**
		 * Keeps files in use order: the first entry is the least recently used one, and it is
		 * evicted first.
		 */
		Object2ObjectLinkedOpenHashMap<String, FileChannel> openFiles = new Object2ObjectLinkedOpenHashMap<>();
		/**
		 * getVersion reads this without the lock, hence volatile.
		 */
		volatile int version = 0;
		boolean closed = false;
		
		public DimensionFiles(File folder) {
			this.folder = folder;
		}
		
		@Override
		public synchronized boolean read(FileType type, int chunkX, int chunkZ, ByteBuffer target) {
			FileChannel channel = this.getFile(type, chunkX, chunkZ, false);
			if(channel == null) return false;
			long position = getPosition(type, chunkX, chunkZ);
			try {
				// A file that ends before this record's end means the record was never written.
				if(channel.size() < position + type.getOffset()) return false;
				target.clear();
				// Limited to one record, so a larger target still receives exactly one record.
				// Positional reads may return fewer bytes, so the loop continues from what has
				// arrived so far.
				target.limit(type.getOffset());
				while(target.hasRemaining()) {
					if(channel.read(target, position + target.position()) < 0) return false;
				}
				target.flip();
				return true;
			}
			catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		public synchronized void write(FileType type, int chunkX, int chunkZ, ByteBuffer data) {
			FileChannel channel = this.getFile(type, chunkX, chunkZ, true);
			if(channel == null) return;
			long position = getPosition(type, chunkX, chunkZ);
			// The duplicate leaves the caller's position and limit untouched. Writing always
			// starts at byte 0 of data.
			ByteBuffer buffer = data.duplicate();
			buffer.position(0);
			buffer.limit(type.getOffset());
			try {
				while(buffer.hasRemaining()) {
					// Positional writes do not move the channel position. The loop repeats until
					// the whole record is written.
					channel.write(buffer, position + buffer.position());
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public int getVersion() {
			return this.version;
		}
		
		public synchronized void clear() {
			this.closeFiles();
			// Files are closed before the folder is removed. The version rises only after removal,
			// so readers who see the new version find no old files.
			WorldSeed.remove(this.folder, true);
			this.version++;
		}
		
		public synchronized void close() {
			this.closeFiles();
			this.closed = true;
		}
		
		private void closeFiles() {
			for(FileChannel channel : this.openFiles.values()) {
				try {
					channel.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			this.openFiles.clear();
		}
		
		/**
		 * Returns null once closed, or when the file is missing and create is false.
		 */
		private FileChannel getFile(FileType type, int chunkX, int chunkZ, boolean create) {
			if(this.closed) return null;
			// The arithmetic shift floors, so chunk -1 lies in region -1.
			String name = "r." + (chunkX >> 5) + "." + (chunkZ >> 5) + "." + type.getExtension();
			FileChannel channel = this.openFiles.getAndMoveToLast(name);
			if(channel != null) return channel;
			File file = new File(this.folder, name);
			// Reads never create empty files.
			if(!create && !file.exists()) return null;
			try {
				// Recreates the folder after clear removed it.
				this.folder.mkdirs();
				channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
			}
			catch(IOException e) {
				e.printStackTrace();
				return null;
			}
			this.openFiles.putAndMoveToLast(name, channel);
			// The new channel was put last, so the evicted one is always an older file.
			if(this.openFiles.size() > MAX_OPEN_FILES) {
				try {
					this.openFiles.removeFirst().close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			return channel;
		}
		
		/**
		 * A region holds 1024 records, so a CHUNK_DATA file reaches at most 1024 * 1089 = 1115136
		 * bytes.
		 */
		private static long getPosition(FileType type, int chunkX, int chunkZ) {
			// Records run row by row through the region: local x 3, z 2 is record 67.
			return (long)(((chunkZ & 31) << 5) | (chunkX & 31)) * type.getOffset();
		}
	}
}
