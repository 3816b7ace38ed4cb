/*
 * Lists and deletes world entries of one numeric type in one dimension. Request asks for the
 * entries and DeleteAction deletes one entry; both reply with Answer, which reaches a screen
 * implementing IWorldAcceptor on the client. The type int is always written before any entry,
 * because IWorldEntry.byId(type) picks the decoder used to read entries back. A mismatched type
 * would therefore misread the rest of the buffer.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.helpers.IWorldAcceptor;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.utils.misc.PregenAction;

public class TypePacket {
	
		

	
	public static class Request implements IPregenPacket {

		/**
		 * Entry kind, passed to IWorldEntry.byLevel on the server and echoed back in the Answer.
		 */
		int type;
		RegistryKey<World> dimension;

		public Request() {

		}

		public Request(int type, RegistryKey<World> dimension) {
			this.type = type;
			this.dimension = dimension;
		}

		@Override
		public void write(PacketBuffer buf) {
			buf.func_150787_b(type);
			buf.func_192572_a(this.dimension.func_240901_a_());
		}

		@Override
		public void read(PacketBuffer buf) {
			this.type = buf.func_150792_a();
			this.dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buf.func_192575_l());
		}

		@Override
		public void process(PlayerEntity player) {
			// A refused request, like one for an unknown dimension, still gets an empty Answer of
			// the same type, so the client receives a reply either way.
			if(!ChunkVelrifen.canDoAction(player, PregenAction.ALL_SCANNING)) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				NetworkManager.INSTANCE.sendToPlayer(new Answer(this.type), player);
				return;
			}
			WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(this.dimension);
			if(tracker == null) {
				NetworkManager.INSTANCE.sendToPlayer(new Answer(this.type), player);
				return;
			}
			// Builds the entry list for the requested type from the tracker's world.
			NetworkManager.INSTANCE.sendToPlayer(new Answer(this.type, IWorldEntry.byLevel(type, tracker.getWorld())), player);
		}

	}

	/**
	 * Deletes one entry the client chose; the entry itself travels in the packet and is decoded
	 * according to its type.
	 */
	public static class DeleteAction implements IPregenPacket {

		int type;
		RegistryKey<World> dimension;
		IWorldEntry entry;

		public DeleteAction() {

		}

		public DeleteAction(int type, RegistryKey<World> dimension, IWorldEntry entry) {
			this.type = type;
			this.dimension = dimension;
			this.entry = entry;
		}

		@Override
		public void write(PacketBuffer buf) {
			buf.func_150787_b(type);
			buf.func_192572_a(this.dimension.func_240901_a_());
			entry.write(buf);
		}

		@Override
		public void read(PacketBuffer buf) {
			this.type = buf.func_150792_a();
			this.dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buf.func_192575_l());
			// Depends on type having been read first, since byId(type) supplies the reader for the
			// entry.
			this.entry = IWorldEntry.byId(type).apply(buf);
		}

		@Override
		public void process(PlayerEntity player) {
			// Checks run in this order: non-server players, entries refused by canDelete(false),
			// missing ALL_DELETION permission, then an unknown dimension; only the last two notify
			// the player.
			if(!(player instanceof ServerPlayerEntity))
				return;
			if(!this.entry.canDelete(false))
				return;

			if(!ChunkVelrifen.canDoAction(player, PregenAction.ALL_DELETION)) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}
			WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(this.dimension);
			if(tracker == null) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_dimension"), false);
				return;
			}
			// deleteWorld carries out the deletion, and the number it returns is formatted into
			// the chat message together with the entry name.
			player.func_145747_a(TextUtil.translate("gui.chunk_pregen.dimension_screen.deleted", NUMBERS.format(entry.deleteWorld(tracker, player)), this.entry.getName()), Util.field_240973_b_);
			// Sends a fresh list built from the world after the deletion, so the client can redraw
			// from its current state.
			NetworkManager.INSTANCE.sendToPlayer(new Answer(this.type, IWorldEntry.byLevel(type, tracker.getWorld())), player);
		}

	}

	public static class Answer implements IPregenPacket {

		int type;
		/**
		 * Starts empty so that the type-only constructor yields an empty reply and read has a list
		 * to fill.
		 */
		List<IWorldEntry> list = new ObjectArrayList<>();

		public Answer() {

		}

		public Answer(int type) {
			this.type = type;
		}

		public Answer(int type, List<IWorldEntry> list) {
			this.type = type;
			this.list = list;
		}

		@Override
		public void write(PacketBuffer buf) {
			buf.func_150787_b(this.type);
			IPregenPacket.writeCollection(buf, list, IWorldEntry::write);
		}

		@Override
		public void read(PacketBuffer buf) {
			this.type = buf.func_150792_a();
			// Decodes the elements with the reader for the type just read.
			IPregenPacket.readCollection(buf, list, IWorldEntry.byId(this.type));
		}

		@Override
		public void process(PlayerEntity player) {
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		public void processClient() {
			Screen scr = Minecraft.func_71410_x().field_71462_r;
			// Delivered only when the open screen implements IWorldAcceptor; otherwise the reply
			// is dropped.
			if(scr instanceof IWorldAcceptor) {
				((IWorldAcceptor) scr).acceptWorldData(this.type, this.list);
			}
		}

	}



}
