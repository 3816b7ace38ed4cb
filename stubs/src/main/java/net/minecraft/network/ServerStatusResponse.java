// Stand-in for Minecraft's ServerStatusResponse: what the server list shows (the message of the day).
package net.minecraft.network;

import net.minecraft.util.text.ITextComponent;

/**
 * Holds only the description, unlike Minecraft's.
 */
public class ServerStatusResponse {
	private ITextComponent description;

	/** getServerDescription */
	public ITextComponent func_151317_a() {
		return description;
	}

	/** setServerDescription */
	public void func_151315_a(ITextComponent description) {
		this.description = description;
	}
}
