// Stand-in for Minecraft's TranslationTextComponent: a language key plus arguments, resolved through LanguageMap when read.
package net.minecraft.util.text;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationTextComponent extends TextComponent {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
	private final String key;
	private final Object[] args;

	public TranslationTextComponent(String key) {
		this(key, new Object[0]);
	}

	public TranslationTextComponent(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	/** getKey */
	public String func_150268_i() {
		return key;
	}

	/** getFormatArgs */
	public Object[] func_150271_j() {
		return args;
	}

	@Override
	public String func_150261_e() {
		return "";
	}

	@Override
	public IFormattableTextComponent func_230532_e_() {
		Object[] copy = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			copy[i] = args[i] instanceof ITextComponent ? ((ITextComponent) args[i]).func_230531_f_() : args[i];
		return new TranslationTextComponent(key, copy);
	}

	/** The translated pattern with %s, %n$s and %% filled in; component arguments keep their own styles. */
	@Override
	public <T> Optional<T> visitSelf(IStyledTextAcceptor<T> acceptor, Style style) {
		String pattern = LanguageMap.func_74808_a().func_230503_a_(key);
		Matcher matcher = FORMAT.matcher(pattern);
		int start = 0;
		int next = 0;
		while (matcher.find()) {
			Optional<T> result = text(acceptor, style, pattern.substring(start, matcher.start()));
			if (result.isPresent())
				return result;
			start = matcher.end();
			String type = matcher.group(2);
			if ("%".equals(type)) {
				result = text(acceptor, style, "%");
			} else if ("s".equals(type)) {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				// An index outside the arguments, like an unsupported conversion, is passed on as
				// its literal match in this stub; Minecraft treats either as a format error and
				// shows the whole translated pattern as plain text.
				result = index >= 0 && index < args.length ? arg(acceptor, style, args[index]) : text(acceptor, style, matcher.group());
			} else {
				result = text(acceptor, style, matcher.group());
			}
			if (result.isPresent())
				return result;
		}
		return text(acceptor, style, pattern.substring(start));
	}

	private static <T> Optional<T> arg(IStyledTextAcceptor<T> acceptor, Style style, Object arg) {
		return arg instanceof ITextComponent ? ((ITextComponent) arg).func_230439_a_(acceptor, style) : text(acceptor, style, String.valueOf(arg));
	}

	private static <T> Optional<T> text(IStyledTextAcceptor<T> acceptor, Style style, String text) {
		return text.isEmpty() ? Optional.empty() : acceptor.accept(style, text);
	}
}
