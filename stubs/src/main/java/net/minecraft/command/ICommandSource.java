// Stand-in for Minecraft's ICommandSource: what receives a command source's messages (the console, a player).
package net.minecraft.command;

import java.util.UUID;

import net.minecraft.util.text.ITextComponent;

public interface ICommandSource {
	/** sendMessage */
	void func_145747_a(ITextComponent component, UUID senderId);

	/** shouldReceiveFeedback */
	boolean func_195039_a();

	/** shouldReceiveErrors */
	boolean func_195040_b();

	/** allowLogging */
	boolean func_195041_r_();
}
