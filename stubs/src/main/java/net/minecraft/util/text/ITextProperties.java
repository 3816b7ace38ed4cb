// Stand-in for Minecraft's ITextProperties: text that can be walked piece by piece with its style.
package net.minecraft.util.text;

import java.util.Optional;

public interface ITextProperties {
	/** visit: hands every non-empty piece with its effective style to the acceptor until one returns a value */
	<T> Optional<T> func_230439_a_(IStyledTextAcceptor<T> acceptor, Style style);

	default String getString() {
		StringBuilder builder = new StringBuilder();
		func_230439_a_((style, text) -> {
			builder.append(text);
			return Optional.empty();
		}, Style.field_240709_b_);
		return builder.toString();
	}

	@FunctionalInterface
	interface IStyledTextAcceptor<T> {
		Optional<T> accept(Style style, String text);
	}
}
