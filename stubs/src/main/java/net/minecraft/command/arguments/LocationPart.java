// Stand-in for Minecraft's LocationPart: one coordinate, absolute or relative (~) to the source's position.
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LocationPart {
	private static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected a block position"));
	private static final SimpleCommandExceptionType MIXED = new SimpleCommandExceptionType(new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));

	private final boolean relative;
	private final double value;

	public LocationPart(boolean relative, double value) {
		this.relative = relative;
		this.value = value;
	}

	/** The coordinate, given the source's coordinate on this axis. */
	public double get(double base) {
		return relative ? value + base : value;
	}

	public boolean isRelative() {
		return relative;
	}

	/** A block coordinate: an int, or "~" with an optional decimal offset. */
	public static LocationPart parseInt(StringReader reader) throws CommandSyntaxException {
		if (reader.canRead() && reader.peek() == '^')
			throw MIXED.createWithContext(reader);
		if (!reader.canRead())
			throw EXPECTED_INT.createWithContext(reader);
		boolean relative = reader.peek() == '~';
		if (relative)
			reader.skip();
		double value = 0;
		if (reader.canRead() && reader.peek() != ' ')
			value = relative ? reader.readDouble() : reader.readInt();
		return new LocationPart(relative, value);
	}
}
