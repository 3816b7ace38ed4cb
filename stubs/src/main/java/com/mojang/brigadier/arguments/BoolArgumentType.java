// Stand-in for brigadier's BoolArgumentType: true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Offers no suggestions or examples, while brigadier's offers true and false.
 */
public class BoolArgumentType implements ArgumentType<Boolean> {
	public static BoolArgumentType bool() {
		return new BoolArgumentType();
	}

	@Override
	public Boolean parse(StringReader reader) throws CommandSyntaxException {
		return reader.readBoolean();
	}
}
