// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.util.text.event;

public class ClickEvent {
	private final Action action;
	private final String value;

	public ClickEvent(Action action, String value) {
		this.action = action;
		this.value = value;
	}

	/** getAction */
	public Action func_150669_a() {
		return action;
	}

	/** getValue */
	public String func_150668_b() {
		return value;
	}

	public enum Action {
		/**
		 * Minecraft also has OPEN_FILE, CHANGE_PAGE and COPY_TO_CLIPBOARD.
		 */
		OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND
	}
}
