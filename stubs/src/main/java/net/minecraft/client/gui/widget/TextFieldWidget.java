// Stand-in for Minecraft's TextFieldWidget: an editable line of text with a cursor, a length limit, a validator and a responder.
package net.minecraft.client.gui.widget;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class TextFieldWidget extends Widget {
	private final FontRenderer font;
	private String text = "";
	private int maxLength = 32;
	private int cursor;
	private boolean editable = true;
	private boolean drawBackground = true;
	private String suggestion;
	private Predicate<String> validator = value -> true;
	private Consumer<String> responder;

	public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent title) {
		super(x, y, width, height, title);
		this.font = font;
	}

	/** setResponder: called with the new text after every change */
	public void func_212954_a(Consumer<String> responder) {
		this.responder = responder;
	}

	/** setValidator: a text the validator refuses is not taken */
	public void func_200675_a(Predicate<String> validator) {
		this.validator = validator;
	}

	/** setMaxStringLength: cuts the text when it is longer */
	public void func_146203_f(int length) {
		this.maxLength = length;
		if (text.length() > length) {
			text = text.substring(0, length);
			changed();
		}
	}

	/** getText */
	public String func_146179_b() {
		return text;
	}

	/** setText */
	public void func_146180_a(String value) {
		if (!validator.test(value))
			return;
		text = value.length() > maxLength ? value.substring(0, maxLength) : value;
		cursor = text.length();
		changed();
	}

	/** inserts at the cursor as far as the length limit allows */
	private void write(String value) {
		int room = maxLength - text.length();
		if (room <= 0)
			return;
		String insert = value.length() > room ? value.substring(0, room) : value;
		String result = text.substring(0, cursor) + insert + text.substring(cursor);
		if (!validator.test(result))
			return;
		text = result;
		cursor += insert.length();
		changed();
	}

	private void delete(int amount) {
		int from = Math.max(0, Math.min(cursor, cursor + amount));
		int to = Math.min(text.length(), Math.max(cursor, cursor + amount));
		if (from == to)
			return;
		String result = text.substring(0, from) + text.substring(to);
		if (!validator.test(result))
			return;
		text = result;
		cursor = from;
		changed();
	}

	private void changed() {
		if (responder != null)
			responder.accept(text);
	}

	private void setCursor(int position) {
		cursor = Math.max(0, Math.min(text.length(), position));
	}

	/** setEnabled: whether the text can be edited */
	public void func_146184_c(boolean enabled) {
		this.editable = enabled;
	}

	/** setFocused2 */
	public void func_146195_b(boolean focused) {
		func_230996_d_(focused);
	}

	/** setEnableBackgroundDrawing */
	public void func_146185_a(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	/** setSuggestion: grey hint text drawn after the text */
	public void func_195612_c(String suggestion) {
		this.suggestion = suggestion;
	}

	private boolean canWrite() {
		return field_230694_p_ && func_230999_j_() && editable;
	}

	@Override
	public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
		if (!canWrite())
			return false;
		// Only these keys are handled here; Minecraft's field also does select-all, copy, cut,
		// paste, Shift selection and Ctrl word jumps.
		switch (keyCode) {
			case 259: // backspace
				delete(-1);
				return true;
			case 261: // delete
				delete(1);
				return true;
			case 262: // right
				setCursor(cursor + 1);
				return true;
			case 263: // left
				setCursor(cursor - 1);
				return true;
			case 268: // home
				cursor = 0;
				return true;
			case 269: // end
				cursor = text.length();
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean func_231042_a_(char character, int modifiers) {
		if (!canWrite() || character < ' ' || character == 127 || character == '\u00a7')
			return false;
		write(Character.toString(character));
		return true;
	}

	@Override
	public boolean func_231044_a_(double mouseX, double mouseY, int button) {
		if (!field_230694_p_)
			return false;
		boolean inside = mouseX >= field_230690_l_ && mouseX < field_230690_l_ + field_230688_j_ && mouseY >= field_230691_m_ && mouseY < field_230691_m_ + field_230689_k_;
		// Focus always follows the click here, while Minecraft's field keeps its focus on an
		// outside click when set not to lose it.
		func_230996_d_(inside);
		if (inside && button == 0)
			setCursor((int) (mouseX - field_230690_l_ - (drawBackground ? 4 : 0)) / 6);
		return inside && button == 0;
	}

	@Override
	public void func_230431_b_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
		int x = drawBackground ? field_230690_l_ + 4 : field_230690_l_;
		int y = drawBackground ? field_230691_m_ + (field_230689_k_ - 8) / 2 : field_230691_m_;
		int end = text.isEmpty() ? x : font.func_243246_a(matrix, new StringTextComponent(text), x, y, editable ? 0xE0E0E0 : 0x707070);
		// The suggestion is drawn whenever it is set, where Minecraft draws it only with the
		// cursor at the end and the text under its limit.
		if (suggestion != null && !suggestion.isEmpty())
			font.func_243246_a(matrix, new StringTextComponent(suggestion), end, y, 0x808080);
	}
}
