// Stand-in for Minecraft's HoverEvent: what hovering a piece of chat text shows (text only).
package net.minecraft.util.text.event;

import net.minecraft.util.text.ITextComponent;

public class HoverEvent {
	private final Action<?> action;
	private final Object value;

	public <T> HoverEvent(Action<T> action, T value) {
		this.action = action;
		this.value = value;
	}

	/** getParameter: the value if the event has that action, else null */
	@SuppressWarnings("unchecked")
	public <T> T func_240662_a_(Action<T> action) {
		return this.action == action ? (T) value : null;
	}

	/**
	 * Only SHOW_TEXT exists here, while Minecraft adds SHOW_ITEM and SHOW_ENTITY.
	 */
	public static class Action<T> {
		/** SHOW_TEXT */
		public static final Action<ITextComponent> field_230550_a_ = new Action<>();

		private Action() {
		}
	}
}
