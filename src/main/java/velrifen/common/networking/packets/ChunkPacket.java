/*
 * Groups the network messages behind the chunk view of one dimension. A Request is checked against
 * the CHUNK_SCANNING permission and answered with an Answer holding one ChunkEntry per tracked
 * chunk, built in parallel by FetchTask. RemoveAction and TPAction carry a packed chunk position
 * with the dimension: the first deletes data through an IWorldEntry and replies with a
 * SingleAnswer holding the refreshed entry, and the second moves the player there. Every message
 * writes the dimension first and reads its fields back in the order it wrote them. The answers
 * hand their data on only when the open screen implements IChunkAcceptor.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;
import java.util.function.Function;

import net.minecraft.block.PortalInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.util.ITeleporter;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.helpers.IChunkAcceptor;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.ChunkEntry;
import velrifen.common.tracker.ServerTracker;
import velrifen.common.tracker.WorldTracker;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.utils.misc.PregenAction;

public class ChunkPacket
{
	/**
	 * Asks for the full chunk list of one dimension and carries nothing but the dimension key.
	 */
	public static class Request implements IPregenPacket
	{
		RegistryKey<World> dimension;
		
		public Request()
		{
		}
		
		public Request(RegistryKey<World> dimension)
		{
			this.dimension = dimension;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_192572_a(dimension.func_240901_a_());
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			// Mirrors write: the dimension is the only field, so nothing may be added to one
			// method without the other.
			dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			// A denied request still gets an empty Answer, so the client always receives a reply
			// for its dimension.
			if(!ChunkVelrifen.canDoAction(player, PregenAction.CHUNK_SCANNING))
			{
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				NetworkManager.INSTANCE.sendToPlayer(new Answer(dimension), player);
				return;
			}

			WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(dimension);
			
			// An unknown dimension is answered the same way, with an Answer whose list is empty.
			if(tracker == null)
			{
				NetworkManager.INSTANCE.sendToPlayer(new Answer(dimension), player);
				return;
			}
			// FetchTask.fetch blocks this handler until every chunk of the tracker has been turned
			// into a ChunkEntry.
			NetworkManager.INSTANCE.sendToPlayer(new Answer(dimension,FetchTask.fetch(tracker)),player);
		}
		
	}
	
	public static class Answer implements IPregenPacket
	{
		RegistryKey<World> dimension;
		/**
		 * Starts as an empty list so that the one-argument constructor sends zero entries and read
		 * has a list to fill.
		 */
		List<ChunkEntry> data = new ObjectArrayList<>();
		
		public Answer()
		{
		}
		public Answer(RegistryKey<World> dimension)
		{
			this.dimension = dimension;
		}
		public Answer(RegistryKey<World> dimension, List<ChunkEntry> data)
		{
			this.dimension = dimension;
			this.data = data;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_192572_a(dimension.func_240901_a_());
			IPregenPacket.writeCollection(buffer, data, ChunkEntry::write);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
			// Entries are appended to the list created by the field initializer, which the
			// no-argument constructor leaves in place.
			IPregenPacket.readCollection(buffer, data, ChunkEntry::fromNetwork);
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		public void processClient()
		{
			Screen screen = Minecraft.func_71410_x().field_71462_r;
			// When the open screen does not implement IChunkAcceptor the received data is dropped.
			if(screen instanceof IChunkAcceptor) 
			{
				((IChunkAcceptor) screen).acceptChunkData(dimension,data);
			}
		}
		
	}
	
	/**
	 * Carries a single updated ChunkEntry, sent after a deletion so the client can replace one
	 * entry instead of reloading the list.
	 */
	public static class SingleAnswer implements IPregenPacket
	{
		RegistryKey<World> dimension;
		ChunkEntry entry;
		
		public SingleAnswer()
		{
		}
		public SingleAnswer(RegistryKey<World> dimension, ChunkEntry entry)
		{
			this.dimension = dimension;
			this.entry = entry;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_192572_a(dimension.func_240901_a_());
			entry.write(buffer);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
			entry = ChunkEntry.fromNetwork(buffer);
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			processClient();
		}

		
		@OnlyIn(Dist.CLIENT)
		public void processClient()
		{
			Screen screen = Minecraft.func_71410_x().field_71462_r;
			if(screen instanceof IChunkAcceptor) 
			{
				((IChunkAcceptor) screen).acceptUpdateData(dimension,entry);
			}
		}
		
	}
	
	/**
	 * Asks the receiving side to delete the data of one chunk, with the deletion kind given by the
	 * serialized IWorldEntry.
	 */
	public static class RemoveAction implements IPregenPacket
	{
		RegistryKey<World> dimension;
		long position;
		int type;
		IWorldEntry entry;
		
		public RemoveAction()
		{
		}
		
		public RemoveAction(RegistryKey<World> dimension, long position, int type, IWorldEntry entry)
		{
			this.dimension = dimension;
			this.position = position;
			this.type = type;
			this.entry = entry;
		}

		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_192572_a(dimension.func_240901_a_());
			buffer.writeLong(position);
			buffer.func_150787_b(type);
			entry.write(buffer);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
			position = buffer.readLong();
			// The integer written after the position picks the entry parser through
			// IWorldEntry.byId, and that parser then reads the entry body from the same buffer.
			entry = IWorldEntry.byId(buffer.func_150792_a()).apply(buffer);
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			// The handler acts only when the sender is a ServerPlayerEntity, and it returns
			// silently for any other PlayerEntity.
			if(!(player instanceof ServerPlayerEntity))
				return;
			// Entries that refuse deletion are dropped without a message, and this check runs
			// before the permission check.
			if(!entry.canDelete(true))
				return;
			if(!ChunkVelrifen.canDoAction(player, PregenAction.CHUNK_DELETION))
			{
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}
			WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(dimension);
			if(tracker == null)
			{
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_dimension"), false);
				return;
			}
			// The deletion runs inside this call, and the number it returns is formatted into the
			// message together with the entry name.
			player.func_145747_a(TextUtil.translate("gui.chunk_pregen.dimension_screen.deleted", NUMBERS.format(entry.deleteChunk(tracker, position)),entry.getName()), Util.field_240973_b_);
			// The chunk is read again after the deletion, so the SingleAnswer reflects the state
			// that remains.
			NetworkManager.INSTANCE.sendToPlayer(new SingleAnswer(dimension,ChunkEntry.fromChunk(tracker.getChunk(position))),player);
		}
	}
	
	/**
	 * Teleports the requesting player to a chunk of the given dimension, with the chunk packed as
	 * a long in the same way as in RemoveAction.
	 */
	public static class TPAction implements IPregenPacket
	{
		RegistryKey<World> dimension;
		long position;
		
		public TPAction()
		{
		}
		
		public TPAction(RegistryKey<World> dimension, long position)
		{
			this.dimension = dimension;
			this.position = position;
		}

		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_192572_a(dimension.func_240901_a_());
			buffer.writeLong(position);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			dimension = RegistryKey.func_240903_a_(Registry.field_239699_ae_, buffer.func_192575_l());
			position = buffer.readLong();
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			if(!ChunkVelrifen.canDoAction(player, PregenAction.CHUNK_TP))
			{
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}
			WorldTracker tracker = ServerTracker.INSTANCE.getWorldTracker(dimension);
			if(tracker == null)
			{
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_dimension"), false);
				return;
			}
			// Passing Direction.UP makes teleportEntity shift the target one step along that
			// direction before moving the player.
			teleportEntity(player, tracker.getWorld(), new ChunkPos(position).func_206849_h().func_177982_a(8,(int) player.func_226278_cu_(),8), Direction.UP);
		}

		/**
		 * Puts the entity on the block next to destinationpos, either in place or across
		 * dimensions.
		 */
		public static void teleportEntity(Entity entity, ServerWorld destination, BlockPos destinationpos, Direction direction)
		{
			entity.func_213319_R();
			// Target is the block next to the destination in the given direction, centered on the block
			double x = destinationpos.func_177958_n() + direction.func_82601_c() + 0.5F;
			// Only a downward direction adds the extra -1, so for Direction.DOWN the target ends
			// up two blocks below destinationpos.
			double y = destinationpos.func_177956_o() + direction.func_96559_d() + (direction.func_176740_k() == Direction.Axis.Y && direction.func_176743_c() == Direction.AxisDirection.NEGATIVE ? -1 : 0);
			double z = destinationpos.func_177952_p() + direction.func_82599_e() + 0.5F;
			// When the two dimension keys differ, the move goes through changeDimension with a
			// TeleportInfo holding the computed coordinates. Otherwise the entity is moved
			// directly within its current world.
			if(!entity.field_70170_p.func_234923_W_().func_240901_a_().equals(destination.func_234923_W_().func_240901_a_()))
			{
				entity.changeDimension(destination, new TeleportInfo(x, y, z));
			}
			else
			{
				entity.func_70634_a(x, y, z);
			}
		}

		/**
		 * Supplies changeDimension with a fixed target instead of the default placement logic.
		 */
		private static final class TeleportInfo implements ITeleporter
		{
			private final double x;
			private final double y;
			private final double z;

			public TeleportInfo(double x,double y,double z)
			{
				this.x = x;
				this.y = y;
				this.z = z;
			}
			
			@Override
			public Entity placeEntity(Entity entity, ServerWorld currentWorld, ServerWorld destWorld, float yaw, Function<Boolean, Entity> repositionEntity)
			{
				// Hands false to the repositioning callback, so placement follows the PortalInfo
				// built below.
				return repositionEntity.apply(false);
			}

			@Override
			public PortalInfo getPortalInfo(Entity entity, ServerWorld destWorld, Function<ServerWorld, PortalInfo> defaultPortalInfo)
			{
				// Uses the coordinates computed in teleportEntity and takes the remaining values
				// from the entity itself.
				return new PortalInfo(new Vector3d(x, y, z), Vector3d.field_186680_a, entity.field_70177_z, entity.field_70125_A);
			}
		}
	}
	
	/**
	 * Builds the ChunkEntry list for every chunk of one WorldTracker in parallel on the common
	 * ForkJoinPool.
	 */
	private static class FetchTask extends RecursiveAction
	{
		/**
		 * Present because RecursiveAction is Serializable.
		 */
		private static final long serialVersionUID = 7982665640808749376L;
		WorldTracker tracker;
		List<ChunkEntry> result = new ObjectArrayList<>();
		private FetchTask(WorldTracker tracker)
		{
			this.tracker = tracker;
		}

		@Override
		protected void compute()
		{
			List<ForkJoinTask<ChunkEntry>> tasks = new ObjectArrayList<>();
			// Each chunk becomes its own adapted task, so conversions can run on separate pool
			// threads.
			for(Chunk chunk : tracker.getChunks())
			{
				tasks.add(ForkJoinTask.adapt(() ->{
					return ChunkEntry.fromChunk(chunk);
				}));
			}
			// invokeAll returns only after every task has completed, which makes the raw results
			// below safe to read.
			invokeAll(tasks);
			// Results are collected in the order of tracker.getChunks(), not in the order the
			// tasks finished. A tracker with no chunks yields an empty list.
			for(ForkJoinTask<ChunkEntry> entry : tasks)
				result.add(entry.getRawResult());
		}

		public static List<ChunkEntry> fetch(WorldTracker tracker)
		{
			FetchTask task = new FetchTask(tracker);
			// invoke waits for compute to finish, so result is complete by the time it is
			// returned.
			ForkJoinPool.commonPool().invoke(task);
			task.quietlyJoin();
			return task.result;
		}
	}
	
}
