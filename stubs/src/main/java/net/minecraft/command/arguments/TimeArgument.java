// Stand-in for Minecraft's TimeArgument: a duration in ticks, written as a number with unit d (days), s (seconds) or t/none (ticks).
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class TimeArgument implements ArgumentType<Integer> {
	/**
	 * Fixed English messages; the game shows translated ones.
	 */
	private static final SimpleCommandExceptionType INVALID_UNIT = new SimpleCommandExceptionType(new LiteralMessage("Invalid unit"));
	private static final SimpleCommandExceptionType INVALID_TICK_COUNT = new SimpleCommandExceptionType(new LiteralMessage("Tick count must be non-negative"));

	/** func_218091_a: time */
	public static TimeArgument func_218091_a() {
		return new TimeArgument();
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		float amount = reader.readFloat();
		String unit = reader.readUnquotedString();
		int ticksPerUnit = unit.isEmpty() || unit.equals("t") ? 1 : unit.equals("s") ? 20 : unit.equals("d") ? 24000 : 0;
		if (ticksPerUnit == 0)
			throw INVALID_UNIT.createWithContext(reader);
		int ticks = Math.round(amount * ticksPerUnit);
		if (ticks < 0)
			throw INVALID_TICK_COUNT.createWithContext(reader);
		return ticks;
	}
}
