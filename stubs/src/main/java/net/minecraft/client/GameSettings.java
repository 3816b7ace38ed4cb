// Stand-in for Minecraft's GameSettings: the client options the code touches.
package net.minecraft.client;

import net.minecraft.client.settings.KeyBinding;

public class GameSettings {
	/** keyBindings */
	public KeyBinding[] field_74324_K = new KeyBinding[0];
	/** syncChunkWrites */
	public boolean field_241568_aS_ = true;
}
