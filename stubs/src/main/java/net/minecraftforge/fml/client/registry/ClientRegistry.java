// Stand-in for Forge's ClientRegistry: adds key bindings to the client's options.
package net.minecraftforge.fml.client.registry;

import java.util.Arrays;

import net.minecraft.client.GameSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
	public static void registerKeyBinding(KeyBinding key) {
		GameSettings settings = Minecraft.func_71410_x().field_71474_y;
		KeyBinding[] keys = Arrays.copyOf(settings.field_74324_K, settings.field_74324_K.length + 1);
		keys[keys.length - 1] = key;
		settings.field_74324_K = keys;
	}
}
