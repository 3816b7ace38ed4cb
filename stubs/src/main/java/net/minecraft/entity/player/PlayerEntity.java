// Stand-in for Minecraft's PlayerEntity: a player, with a name, an id, a permission level and the messages it was sent.
package net.minecraft.entity.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class PlayerEntity extends LivingEntity {
	private final String name;
	private volatile int permissionLevel;
	private final List<ITextComponent> messages = new CopyOnWriteArrayList<>();

	protected PlayerEntity(World world, UUID id, String name, int permissionLevel) {
		super(EntityType.field_200729_aH, world);
		this.uuid = id;
		this.name = name;
		this.permissionLevel = permissionLevel;
	}

	/** getScoreboardName */
	public String func_195047_I_() {
		return name;
	}

	/** hasPermissionLevel */
	public boolean func_211513_k(int level) {
		return permissionLevel >= level;
	}

	/** the level the server's operator list gives this player (what /op and /deop change) */
	public void setPermissionLevel(int level) {
		this.permissionLevel = level;
	}

	/** sendMessage */
	@Override
	public void func_145747_a(ITextComponent message, UUID sender) {
		messages.add(message);
	}

	/** sendStatusMessage: to the chat, or to the bar above the hotbar */
	public void func_146105_b(ITextComponent message, boolean actionBar) {
		// actionBar is ignored here: both kinds land in the one message list.
		messages.add(message);
	}

	/** the messages this player was sent, oldest first */
	public List<ITextComponent> getMessages() {
		return messages;
	}
}
