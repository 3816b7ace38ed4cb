// Stand-in for Minecraft's CompressedStreamTools: reads and writes a root compound, plain or gzipped.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {
	/** read: a root compound (type byte, empty name, payload) */
	public static CompoundNBT func_74794_a(DataInput input) throws IOException {
		byte type = input.readByte();
		if (type != 10)
			throw new IOException("Root tag must be a named compound tag");
		input.readUTF();
		return (CompoundNBT) NBTTypes.read(type, input, 0);
	}

	/** write: a root compound with an empty name */
	public static void func_74800_a(CompoundNBT compound, DataOutput output) throws IOException {
		output.writeByte(compound.func_74732_a());
		output.writeUTF("");
		compound.func_74734_a(output);
	}

	/** readCompressed: a gzipped root compound */
	public static CompoundNBT func_74796_a(InputStream stream) throws IOException {
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
			return func_74794_a(input);
		}
	}

	/** writeCompressed: a gzipped root compound */
	public static void func_74799_a(CompoundNBT compound, OutputStream stream) throws IOException {
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
			func_74800_a(compound, output);
		}
	}

	/** readCompressed from a file */
	public static CompoundNBT func_244263_a(File file) throws IOException {
		try (InputStream stream = new FileInputStream(file)) {
			return func_74796_a(stream);
		}
	}

	/** writeCompressed to a file */
	public static void func_244264_a(CompoundNBT compound, File file) throws IOException {
		try (OutputStream stream = new FileOutputStream(file)) {
			func_74799_a(compound, stream);
		}
	}
}
