// Stand-in for Minecraft's IFormattableTextComponent: a text component whose style and siblings can be changed.
package net.minecraft.util.text;

public interface IFormattableTextComponent extends ITextComponent {
	/** setStyle */
	IFormattableTextComponent func_240703_c_(Style style);

	/** append: adds a sibling */
	IFormattableTextComponent func_230529_a_(ITextComponent sibling);

	/** appendString: adds a plain text sibling */
	default IFormattableTextComponent func_240702_b_(String text) {
		return func_230529_a_(new StringTextComponent(text));
	}

	/** mergeStyle: applies one formatting to this component's style */
	default IFormattableTextComponent func_240699_a_(TextFormatting formatting) {
		return func_240703_c_(func_150256_b().func_240712_a_(formatting));
	}

	/** mergeStyle: applies each formatting in order */
	default IFormattableTextComponent func_240701_a_(TextFormatting... formatting) {
		Style style = func_150256_b();
		for (TextFormatting format : formatting)
			style = style.func_240712_a_(format);
		return func_240703_c_(style);
	}
}
