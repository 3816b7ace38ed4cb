// Stand-in for Minecraft's KeyBinding: a named action on a key, held or not.
package net.minecraft.client.settings;

public class KeyBinding {
	private final int keyCode;
	private boolean pressed;

	/** description and category are translation keys for the controls screen, which this client has not */
	public KeyBinding(String description, int keyCode, String category) {
		this.keyCode = keyCode;
	}

	/** the GLFW key it is bound to */
	public int getKeyCode() {
		return keyCode;
	}

	/** isKeyDown */
	public boolean func_151470_d() {
		return pressed;
	}

	/** setPressed */
	public void func_225593_a_(boolean pressed) {
		this.pressed = pressed;
	}
}
