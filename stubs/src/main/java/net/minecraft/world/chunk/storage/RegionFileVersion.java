// Stand-in for Minecraft's RegionFileVersion: the compression of a chunk in a region file (1 gzip, 2 zlib, 3 none).
package net.minecraft.world.chunk.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class RegionFileVersion {
	private static final RegionFileVersion[] VERSIONS = new RegionFileVersion[4];
	/** GZIP, DEFLATE, NONE */
	public static final RegionFileVersion field_227158_a_ = new RegionFileVersion(1);
	public static final RegionFileVersion field_227159_b_ = new RegionFileVersion(2);
	public static final RegionFileVersion field_227160_c_ = new RegionFileVersion(3);

	private final int id;

	private RegionFileVersion(int id) {
		this.id = id;
		VERSIONS[id] = this;
	}

	/** getId */
	public int func_227165_a_() {
		return id;
	}

	/** func_227166_a_: the version of an id, or null */
	public static RegionFileVersion func_227166_a_(int id) {
		return func_227170_b_(id) ? VERSIONS[id] : null;
	}

	/** isValid */
	public static boolean func_227170_b_(int id) {
		return id > 0 && id < VERSIONS.length;
	}

	/** wrapInput */
	public InputStream func_227168_a_(InputStream in) throws IOException {
		return id == 1 ? new GZIPInputStream(in) : id == 2 ? new InflaterInputStream(in) : in;
	}

	/** wrapOutput */
	public OutputStream func_227169_a_(OutputStream out) throws IOException {
		return id == 1 ? new GZIPOutputStream(out) : id == 2 ? new DeflaterOutputStream(out) : out;
	}
}
