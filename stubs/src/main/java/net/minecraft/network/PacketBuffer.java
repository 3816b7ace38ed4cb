// Stand-in for Minecraft's PacketBuffer: a netty ByteBuf with Minecraft's wire formats (varints, strings, ids, UUIDs).
package net.minecraft.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;

/**
 * Wraps a ByteBuf instead of extending it as Minecraft's class does, so only the methods below
 * exist.
 */
public class PacketBuffer {
	private final ByteBuf buf;

	public PacketBuffer(ByteBuf buf) {
		this.buf = buf;
	}

	/** writeVarInt */
	public PacketBuffer func_150787_b(int value) {
		while ((value & -128) != 0) {
			buf.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		buf.writeByte(value);
		return this;
	}

	/** readVarInt */
	public int func_150792_a() {
		int result = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35)
				throw new RuntimeException("VarInt too big");
			byte b = buf.readByte();
			result |= (b & 127) << shift;
			if ((b & 128) == 0)
				return result;
		}
	}

	/** writeVarLong */
	public PacketBuffer func_179254_b(long value) {
		while ((value & -128L) != 0L) {
			buf.writeByte((int) (value & 127L) | 128);
			value >>>= 7;
		}
		buf.writeByte((int) value);
		return this;
	}

	/** readVarLong */
	public long func_179260_f() {
		long result = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70)
				throw new RuntimeException("VarLong too big");
			byte b = buf.readByte();
			result |= (long) (b & 127) << shift;
			if ((b & 128) == 0)
				return result;
		}
	}

	/** writeByteArray */
	public PacketBuffer func_179250_a(byte[] array) {
		func_150787_b(array.length);
		buf.writeBytes(array);
		return this;
	}

	/** readByteArray */
	public byte[] func_179251_a() {
		// Allocates whatever length was read, without Minecraft's DecoderException when that
		// length exceeds the readable bytes.
		byte[] array = new byte[func_150792_a()];
		buf.readBytes(array);
		return array;
	}

	/** writeString */
	public PacketBuffer func_180714_a(String value) {
		// No length check, unlike Minecraft, which throws EncoderException for a string over 32767
		// encoded bytes.
		return func_179250_a(value.getBytes(StandardCharsets.UTF_8));
	}

	/** readString */
	public String func_218666_n() {
		// No limit, unlike Minecraft, whose plain string read caps strings at 32767 characters.
		return new String(func_179251_a(), StandardCharsets.UTF_8);
	}

	/** readString with a length limit */
	public String func_150789_c(int maxLength) {
		String value = func_218666_n();
		if (value.length() > maxLength)
			throw new RuntimeException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
		return value;
	}

	/** writeResourceLocation */
	public PacketBuffer func_192572_a(ResourceLocation id) {
		return func_180714_a(id.toString());
	}

	/** readResourceLocation */
	public ResourceLocation func_192575_l() {
		return new ResourceLocation(func_218666_n());
	}

	/** writeUniqueId */
	public PacketBuffer func_179252_a(UUID id) {
		buf.writeLong(id.getMostSignificantBits());
		buf.writeLong(id.getLeastSignificantBits());
		return this;
	}

	/** readUniqueId */
	public UUID func_179253_g() {
		return new UUID(buf.readLong(), buf.readLong());
	}

	/** writeCompoundTag: a 0 byte for null, else the root compound in NBT format */
	public PacketBuffer func_150786_a(CompoundNBT compound) {
		if (compound == null) {
			buf.writeByte(0);
			return this;
		}
		try {
			CompressedStreamTools.func_74800_a(compound, new ByteBufOutputStream(buf));
		} catch (IOException e) {
			throw new RuntimeException("Failed to write NBT", e);
		}
		return this;
	}

	/** readCompoundTag: null when a 0 byte was written */
	public CompoundNBT func_150793_b() {
		int start = buf.readerIndex();
		if (buf.readByte() == 0)
			return null;
		buf.readerIndex(start);
		try {
			// No size limit, unlike Minecraft, which caps a received compound at 2097152 bytes.
			return CompressedStreamTools.func_74794_a(new ByteBufInputStream(buf));
		} catch (IOException e) {
			throw new RuntimeException("Failed to read NBT", e);
		}
	}

	/** writeTextComponent: the component as chat JSON */
	public PacketBuffer func_179256_a(ITextComponent component) {
		return func_180714_a(ITextComponent.Serializer.func_150696_a(component));
	}

	/** readTextComponent */
	public IFormattableTextComponent func_179258_d() {
		return ITextComponent.Serializer.func_240643_a_(func_150789_c(262144));
	}

	/** writeEnumValue: the ordinal as a VarInt */
	public PacketBuffer func_179249_a(Enum<?> value) {
		return func_150787_b(value.ordinal());
	}

	/** readEnumValue */
	public <T extends Enum<T>> T func_179257_a(Class<T> type) {
		return type.getEnumConstants()[func_150792_a()];
	}

	public PacketBuffer writeLong(long value) {
		buf.writeLong(value);
		return this;
	}

	public long readLong() {
		return buf.readLong();
	}

	public PacketBuffer writeInt(int value) {
		buf.writeInt(value);
		return this;
	}

	public int readInt() {
		return buf.readInt();
	}

	public PacketBuffer writeBoolean(boolean value) {
		buf.writeBoolean(value);
		return this;
	}

	public boolean readBoolean() {
		return buf.readBoolean();
	}

	public PacketBuffer writeByte(int value) {
		buf.writeByte(value);
		return this;
	}

	public byte readByte() {
		return buf.readByte();
	}

	public PacketBuffer writeFloat(float value) {
		buf.writeFloat(value);
		return this;
	}

	public float readFloat() {
		return buf.readFloat();
	}

	public PacketBuffer readBytes(byte[] bytes) {
		buf.readBytes(bytes);
		return this;
	}

	public int writerIndex() {
		return buf.writerIndex();
	}

	public int readableBytes() {
		return buf.readableBytes();
	}
}
