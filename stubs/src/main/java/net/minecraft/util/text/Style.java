// Stand-in for Minecraft's Style: an immutable text style; unset parts are inherited from the parent style.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * This stub's style carries no insertion text and no font, both of which Minecraft's Style holds
 * and merges from the parent.
 */
public final class Style {
	/** EMPTY */
	public static final Style field_240709_b_ = new Style(null, null, null, null, null, null, null, null);
	final Color color;
	final Boolean bold;
	final Boolean italic;
	final Boolean underlined;
	final Boolean strikethrough;
	final Boolean obfuscated;
	final ClickEvent clickEvent;
	final HoverEvent hoverEvent;

	private Style(Color color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikethrough = strikethrough;
		this.obfuscated = obfuscated;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
	}

	/** getColor */
	public Color func_240711_a_() {
		return color;
	}

	/** getHoverEvent */
	public HoverEvent func_150210_i() {
		return hoverEvent;
	}

	/** setColor */
	public Style func_240718_a_(Color color) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	/** setClickEvent */
	public Style func_240715_a_(ClickEvent event) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
	}

	/** setHoverEvent */
	public Style func_240716_a_(HoverEvent event) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
	}

	/** setUnderlined */
	public Style func_244282_c(Boolean underlined) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
	}

	/** applyFormatting: a colour replaces the colour, a style code sets its flag, RESET clears everything */
	public Style func_240712_a_(TextFormatting format) {
		switch (format) {
			case OBFUSCATED:
				return with(null, null, null, null, Boolean.TRUE);
			case BOLD:
				return with(Boolean.TRUE, null, null, null, null);
			case STRIKETHROUGH:
				return with(null, null, null, Boolean.TRUE, null);
			case UNDERLINE:
				return with(null, null, Boolean.TRUE, null, null);
			case ITALIC:
				return with(null, Boolean.TRUE, null, null, null);
			case RESET:
				return field_240709_b_;
			default:
				return func_240718_a_(Color.func_240744_a_(format));
		}
	}

	/** The given flags replace this style's where they are not null. */
	Style with(Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
		return new Style(color, bold != null ? bold : this.bold, italic != null ? italic : this.italic, underlined != null ? underlined : this.underlined, strikethrough != null ? strikethrough : this.strikethrough, obfuscated != null ? obfuscated : this.obfuscated, clickEvent, hoverEvent);
	}

	/** mergeStyle: this style with the parent's parts where this one has none */
	public Style func_240717_a_(Style parent) {
		if (this == field_240709_b_)
			return parent;
		if (parent == field_240709_b_)
			return this;
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
	}
}
