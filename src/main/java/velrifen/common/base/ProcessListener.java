/*
 * Identifies who receives process messages: the server console (a null owner) or a player UUID.
 * Identity rests only on the owner, so two listeners with the same UUID are equal and hash alike,
 * which lets them serve as map keys. create maps null to SERVER and the PREVIEW UUID to PREVIEW,
 * so those two are reused instead of being built anew.
 */
package velrifen.common.base;

import com.google.common.base.Objects;

import java.util.UUID;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;
import velrifen.common.networking.NetworkManager;

public class ProcessListener {
	public static final ProcessListener SERVER = new ProcessListener(null);
	/**
	 * Its UUID is random for each run, so a preview id saved as text and read after a restart
	 * becomes an ordinary player listener.
	 */
	public static final ProcessListener PREVIEW = new ProcessListener(UUID.randomUUID());

	public static ProcessListener create(String text) {
		// "server" is matched case-insensitively; any other text must be a valid UUID or
		// UUID.fromString throws.
		return create(text.equalsIgnoreCase("server") ? null : UUID.fromString(text));
	}

	public static ProcessListener create(UUID id) {
		return id == null ? SERVER
				: (id.equals(PREVIEW.getOwner()) ? PREVIEW
						: new ProcessListener(id));
	}

	UUID owner;

	public ProcessListener(UUID owner) {
		this.owner = owner;
	}

	public void sendMessage(ITextComponent component) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		// A null owner means the console, so the message goes to the server itself.
		if (this.owner == null) {
			server.func_145747_a(component, Util.field_240973_b_);
			return;
		}
		// Players are looked up by UUID in the server's player list; an offline player gets
		// nothing.
		PlayerEntity player = server.func_184103_al().func_177451_a(this.owner);
		if (player == null)
			return;
		// Players without the mod's network channel get the component through
		// TextUtil.serverTranslate first.
		player.func_145747_a(NetworkManager.INSTANCE.isInstalled(player) ? component : TextUtil.serverTranslate(component), Util.field_240973_b_);
	}

	public UUID getOwner() {
		return this.owner;
	}

	public String save() {
		return owner == null ? "server" : this.owner.toString();
	}

	/**
	 * The null owner hashes to 0, consistent with equals treating two null owners as equal.
	 */
	@Override
	public int hashCode() {
		return owner == null ? 0 : this.owner.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof ProcessListener)
			return Objects.equal(((ProcessListener) obj).owner, this.owner);
		return false;
	}

}
