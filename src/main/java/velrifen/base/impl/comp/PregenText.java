package velrifen.base.impl.comp;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.TextFieldWidget;

import velrifen.base.api.TextUtil;

/**
 * Text field whose text, filter, hint and callback live in a TextState, so the typed text
 * survives the widget being rebuilt on every init.
 */
public class PregenText extends TextFieldWidget {
	
	TextState state;
	
	public PregenText(FontRenderer font, int x, int y, int width, int height) {
		this(font, x, y, width, height, new TextState("", ""));
	}
	
	public PregenText(FontRenderer font, int x, int y, int width, int height, TextState state) {
		super(font, x, y, width, height, TextUtil.literal(state.hint));
		this.state = state;
		// Any length is taken, as a config value can be longer than the default limit of 32. The
		// stored text is set before the filter, so it is always taken over.
		this.func_146203_f(Integer.MAX_VALUE);
		this.func_146180_a(state.value);
		this.func_200675_a(state.filter);
		// The responder is hooked up after the initial text, so building the widget does not fire
		// the callback.
		this.func_212954_a(state::onChanged);
		this.state.setOwner(this);
		this.updateHint();
	}
	
	/**
	 * The hint shows while the field is empty.
	 */
	void updateHint() {
		// Passing null removes the hint once there is text.
		this.func_195612_c(this.func_146179_b().isEmpty() ? this.state.hint : null);
	}
	
	/**
	 * The defaults are no filter (every text passes), an empty hint and no callback.
	 */
	public static class TextState {
		String value;
		String hint;
		Predicate<String> filter;
		Consumer<String> callback;
		PregenText owner;
		
		public TextState(String value, String hint) {
			this(value, text -> true, hint);
		}
		
		public TextState(String value, Predicate<String> filter) {
			this(value, filter, "");
		}
		
		public TextState(String value, Predicate<String> filter, String hint) {
			this.value = value;
			this.filter = filter;
			this.hint = hint;
		}
		
		/**
		 * The callback gets the text after every change, typed or set.
		 */
		public TextState setCallback(Consumer<String> callback) {
			this.callback = callback;
			return this;
		}
		
		public String getValue() {
			return this.value;
		}
		
		/**
		 * With a widget attached, a text the filter refuses is not taken.
		 */
		public void setValue(String value) {
			// Without a widget the text is taken unfiltered and the callback still fires.
			if(this.owner != null) this.owner.func_146180_a(value);
			else this.onChanged(value);
		}
		
		/**
		 * Replaces the filter and then sets the text, so the text must suit the new filter.
		 */
		public void setFilter(Predicate<String> filter, String value) {
			this.filter = filter;
			// Keeps the widget's filter in step before the text is set against it.
			if(this.owner != null) this.owner.func_200675_a(filter);
			this.setValue(value);
		}
		
		void setOwner(PregenText owner) {
			this.owner = owner;
		}
		
		public PregenText getOwner() {
			return this.owner;
		}
		
		void onChanged(String text) {
			// The value is stored before the callback runs, so getValue already returns the new
			// text there.
			this.value = text;
			if(this.owner != null) this.owner.updateHint();
			if(this.callback != null) this.callback.accept(text);
		}
	}
}
