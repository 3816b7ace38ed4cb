// Stand-in for Forge's InputEvent: raw mouse and key input from the window.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * KeyInputEvent carries no key data here, unlike Forge's.
 */
public class InputEvent extends Event {
	/** a mouse button pressed or released (GLFW button and action); canceling stops it reaching the game */
	@Cancelable
	public static class RawMouseEvent extends InputEvent {
		private final int button;
		private final int action;

		public RawMouseEvent(int button, int action) {
			this.button = button;
			this.action = action;
		}

		public int getButton() {
			return button;
		}

		public int getAction() {
			return action;
		}
	}

	/** a key pressed, repeated or released */
	public static class KeyInputEvent extends InputEvent {
	}
}
