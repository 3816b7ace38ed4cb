package velrifen.client.preview.world;

import java.nio.ByteBuffer;

/**
 * Per-dimension store of preview data. Each file type keeps one fixed-size record per chunk, so a
 * chunk's record sits at its index times the type's offset.
 */
public interface IFileProvider {
	
	/**
	 * Fills target with the chunk's record and returns true, or returns false when the chunk has
	 * no record. target must hold at least type.getOffset() bytes.
	 */
	boolean read(FileType type, int chunkX, int chunkZ, ByteBuffer target);
	
	/**
	 * Writes the first type.getOffset() bytes of data as the chunk's record.
	 */
	void write(FileType type, int chunkX, int chunkZ, ByteBuffer data);
	
	/**
	 * Goes up by one every time the stored data is wiped, so holders of older data know to drop
	 * it.
	 */
	int getVersion();
	
	/**
	 * Records sit at index times offset, so changing an offset misaligns existing files.
	 * CHUNK_DATA is 1 + 64 + 1024 = 1089 bytes.
	 */
	public enum FileType {
		/**
		 * A flag byte (present, slime chunk, lighting done), 16 biome ids and 256 block colours.
		 */
		CHUNK_DATA("chunks", 1 + 16 * 4 + 256 * 4),
		/**
		 * 256 block heights as shorts.
		 */
		HEIGHT_DATA("heights", 256 * 2);
		
		/**
		 * Used as the file name suffix, so each type needs its own.
		 */
		String extension;
		int offset;
		
		FileType(String extension, int offset) {
			this.extension = extension;
			this.offset = offset;
		}
		
		public String getExtension() {
			return this.extension;
		}
		
		/**
		 * Bytes stored per chunk.
		 */
		public int getOffset() {
			return this.offset;
		}
	}
}
