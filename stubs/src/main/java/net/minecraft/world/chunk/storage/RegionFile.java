// Stand-in for Minecraft's RegionFile: 32x32 chunks in the .mca layout (8 KiB header of offsets and timestamps, 4 KiB sectors, length + compression byte + data; oversized chunks in c.X.Z.mcc files).
package net.minecraft.world.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.BitSet;

import javax.annotation.Nullable;

import net.minecraft.util.math.ChunkPos;

public class RegionFile implements AutoCloseable {
	private static final int SECTOR = 4096;
	private final FileChannel channel;
	private final Path folder;
	private final boolean sync;
	private final ByteBuffer header = ByteBuffer.allocateDirect(8192);
	private final IntBuffer offsets;
	private final IntBuffer timestamps;
	private final BitSet usedSectors = new BitSet();

	public RegionFile(File file, File folder, boolean sync) throws IOException {
		this.folder = folder.toPath();
		this.sync = sync;
		this.offsets = header.asIntBuffer();
		offsets.limit(1024);
		header.position(4096);
		this.timestamps = header.asIntBuffer();
		this.channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE, sync ? StandardOpenOption.DSYNC : StandardOpenOption.READ);
		usedSectors.set(0, 2);
		header.position(0);
		int read = channel.read(header, 0);
		if (read != -1 && read < 8192)
			throw new IOException("Region file " + file + " has truncated header: " + read);
		for (int i = 0; i < 1024; i++) {
			int entry = offsets.get(i);
			if (entry == 0)
				continue;
			int start = entry >> 8 & 16777215, count = entry & 255;
			if (start >= 2 && count > 0)
				usedSectors.set(start, start + count);
		}
	}

	private static int index(ChunkPos pos) {
		return (pos.field_77276_a & 31) + (pos.field_77275_b & 31) * 32;
	}

	private Path externalFile(ChunkPos pos) {
		return folder.resolve("c." + pos.field_77276_a + "." + pos.field_77275_b + ".mcc");
	}

	/** getChunkDataInputStream: the chunk's decompressed data, or null when absent or unreadable */
	@Nullable
	public synchronized DataInputStream func_222666_a(ChunkPos pos) throws IOException {
		int entry = offsets.get(index(pos));
		if (entry == 0)
			return null;
		int start = entry >> 8 & 16777215, count = entry & 255;
		ByteBuffer data = ByteBuffer.allocate(count * SECTOR);
		channel.read(data, start * (long) SECTOR);
		data.flip();
		if (data.remaining() < 5)
			return null;
		int length = data.getInt();
		byte type = data.get();
		if (length == 0 || length - 1 > data.remaining() && (type & 128) == 0)
			return null;
		InputStream raw;
		if ((type & 128) != 0) {
			Path external = externalFile(pos);
			if (!Files.isRegularFile(external))
				return null;
			raw = Files.newInputStream(external);
		} else {
			byte[] bytes = new byte[length - 1];
			data.get(bytes);
			raw = new ByteArrayInputStream(bytes);
		}
		RegionFileVersion version = RegionFileVersion.func_227166_a_(type & 127);
		return version == null ? null : new DataInputStream(version.func_227168_a_(raw));
	}

	/** doesChunkExist: an entry that points at a well-formed record in this file */
	public synchronized boolean func_222662_b(ChunkPos pos) {
		int entry = offsets.get(index(pos));
		if (entry == 0)
			return false;
		int start = entry >> 8 & 16777215, count = entry & 255;
		try {
			if (start < 2 || count == 0 || (start + count) * (long) SECTOR > channel.size() + SECTOR)
				return false;
			ByteBuffer head = ByteBuffer.allocate(5);
			channel.read(head, start * (long) SECTOR);
			head.flip();
			if (head.remaining() != 5)
				return false;
			int length = head.getInt();
			byte type = head.get();
			if ((type & 128) != 0)
				return RegionFileVersion.func_227170_b_(type & 127) && Files.isRegularFile(externalFile(pos));
			return RegionFileVersion.func_227170_b_(type) && length > 0 && length - 1 <= count * SECTOR;
		} catch (IOException e) {
			return false;
		}
	}

	/** contains: the header has an entry for the chunk */
	public synchronized boolean func_222667_d(ChunkPos pos) {
		return offsets.get(index(pos)) != 0;
	}

	/** getChunkDataOutputStream: the chunk is written, zlib compressed, when the stream closes */
	public DataOutputStream func_222661_c(ChunkPos pos) throws IOException {
		RegionFileVersion version = RegionFileVersion.field_227159_b_;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				RegionFile.this.write(pos, toByteArray(), version.func_227165_a_());
			}
		};
		return new DataOutputStream(version.func_227169_a_(bytes));
	}

	private synchronized void write(ChunkPos pos, byte[] data, int type) throws IOException {
		int index = index(pos);
		int old = offsets.get(index);
		boolean external = data.length + 5 > 255 * SECTOR;
		ByteBuffer record = ByteBuffer.allocate(external ? 5 : data.length + 5);
		record.putInt(external ? 1 : data.length + 1);
		record.put((byte) (external ? type | 128 : type));
		if (!external)
			record.put(data);
		record.flip();
		int count = (record.remaining() + SECTOR - 1) / SECTOR;
		// The old sectors are freed before free space is sought, so the new record may land on
		// them; Minecraft instead frees them only after the new record and the header have been
		// written.
		if (old != 0)
			usedSectors.clear(old >> 8 & 16777215, (old >> 8 & 16777215) + (old & 255));
		int start = 2;
		while (true) {
			start = usedSectors.nextClearBit(start);
			int used = usedSectors.nextSetBit(start);
			if (used == -1 || used - start >= count)
				break;
			start = used;
		}
		if (external) {
			Path temp = Files.createTempFile(folder, "tmp", null);
			Files.write(temp, data);
			Files.move(temp, externalFile(pos), StandardCopyOption.REPLACE_EXISTING);
		} else
			Files.deleteIfExists(externalFile(pos));
		ByteBuffer padded = ByteBuffer.allocate(count * SECTOR);
		padded.put(record);
		padded.flip();
		channel.write(padded, start * (long) SECTOR);
		usedSectors.set(start, start + count);
		offsets.put(index, start << 8 | count);
		timestamps.put(index, (int) (System.currentTimeMillis() / 1000L));
		writeHeader();
	}

	private void writeHeader() throws IOException {
		header.position(0);
		channel.write(header, 0);
		if (sync)
			channel.force(true);
	}

	/** forces the written data to the disk */
	public synchronized void flush() throws IOException {
		channel.force(true);
	}

	/** whether the file is still open */
	boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public void close() throws IOException {
		try {
			long end = usedSectors.length() * (long) SECTOR;
			if (channel.size() < end) {
				ByteBuffer zero = ByteBuffer.allocate(1);
				channel.write(zero, end - 1);
			}
			channel.force(true);
		} finally {
			channel.close();
		}
	}
}
