// Stand-in for Forge's InputEvent: raw mouse and key input from the window.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	/** a mouse button pressed or released (GLFW button, action and modifiers); canceling stops it reaching the game */
	@Cancelable
	public static class RawMouseEvent extends InputEvent {
		private final int button;
		private final int action;
		private final int mods;

		public RawMouseEvent(int button, int action, int mods) {
			this.button = button;
			this.action = action;
			this.mods = mods;
		}

		public int getButton() {
			return button;
		}

		public int getAction() {
			return action;
		}
	}

	/** a key pressed, repeated or released (GLFW key, scan code, action and modifiers) */
	public static class KeyInputEvent extends InputEvent {
		private final int key;
		private final int scanCode;
		private final int action;
		private final int modifiers;

		public KeyInputEvent(int key, int scanCode, int action, int modifiers) {
			this.key = key;
			this.scanCode = scanCode;
			this.action = action;
			this.modifiers = modifiers;
		}

		public int getKey() {
			return key;
		}

		public int getAction() {
			return action;
		}

		public int getModifiers() {
			return modifiers;
		}
	}
}
