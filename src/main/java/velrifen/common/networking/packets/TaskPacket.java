/*
 * Groups the packets behind the task management screen. The client sends Action or RequestTasks;
 * the server checks the COMMANDS permission, applies any change through ServerManager, and answers
 * with AnswerTasks. On the client, AnswerTasks's processClient hands the task lists to an open
 * TaskScreen. RequestSpeeds and AnswerSpeeds follow the same request-and-answer path for per-world
 * chunks-per-tick figures, which go to any open screen implementing ISpeedReceiver. Each packet's
 * read must consume fields in exactly the order its write produced them.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.objects.Object2BooleanLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2FloatLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.Util;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.gui.commands.TaskScreen;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.misc.PregenAction;

public class TaskPacket {


	/**
	 * Asks the server to change one named task, with the int choosing the operation as laid out in
	 * the switch in process.
	 */
	public static class Action implements IPregenPacket {

		/**
		 * Operation code: 0 pause, 1 resume, 2 stop, 3 continue, 4 remove; any other value changes
		 * nothing, but the task list is still sent back.
		 */
		int action;
		String taskName;

		/**
		 * The empty constructor leaves both fields for read to fill on the receiving side.
		 */
		public Action() {

		}

		public Action(int action, String taskName) {
			this.action = action;
			this.taskName = taskName;
		}

		@Override
		public void write(PacketBuffer buf) {
			// Writes the code before the name; read takes them back in this same order.
			buf.func_150787_b(action);
			buf.func_180714_a(taskName);
		}

		@Override
		public void read(PacketBuffer buf) {
			this.action = buf.func_150792_a();
			this.taskName = buf.func_218666_n();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void process(PlayerEntity player) {
			// A denied player gets a chat message and no task list, so the screen is not
			// refreshed.
			if(!ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS)) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}

			switch(action) {
				case 0:
					// Each case forwards the manager's status messages to the player through the
					// callback.
					ServerManager.INSTANCE.pauseTask(taskName, m -> {
						player.func_145747_a(m, Util.field_240973_b_);
					});
					break;
				case 1:
					ServerManager.INSTANCE.resumeTask(taskName, m -> {
						player.func_145747_a(m, Util.field_240973_b_);
					});
					break;
				case 2:
					ServerManager.INSTANCE.stopTask(taskName, m -> {
						player.func_145747_a(m, Util.field_240973_b_);
					}, false);
					break;
				case 3:
					// Continue is the only operation that also passes a value taken from the
					// player.
					ServerManager.INSTANCE.continueTask(taskName, player.func_110124_au(), m -> {
						player.func_145747_a(m, Util.field_240973_b_);
					});
					break;
				case 4:
					ServerManager.INSTANCE.removeTask(taskName, m -> {
						player.func_145747_a(m, Util.field_240973_b_);
					});
					break;
			}

			// Runs after any code, including unknown ones, so a permitted client always gets the
			// current task list back.
			NetworkManager.INSTANCE.sendToPlayer(ServerManager.INSTANCE.getTasks(AnswerTasks::new), player);

		}

	}

	/**
	 * A plain refresh request that carries no data; the answer is the same AnswerTasks sent after
	 * an Action.
	 */
	public static class RequestTasks implements IPregenPacket.IRequestPacket {

		@Override
		public void process(PlayerEntity player) {
			if(!ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS)) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}
			NetworkManager.INSTANCE.sendToPlayer(ServerManager.INSTANCE.getTasks(AnswerTasks::new), player);
		}
	}


	/**
	 * Builder shape for task snapshots: AnswerTasks's three-argument constructor matches apply,
	 * which lets AnswerTasks::new serve as one.
	 */
	public interface TaskFunction<T> {

		T apply(List<ITask> tasks, List<IDeletionTask> deletionTasks, Object2BooleanMap<UUID> ids);
	}

	public static class AnswerTasks implements IPregenPacket {

		/**
		 * The lists start empty so that a packet made with the no-argument constructor can be
		 * filled by read.
		 */
		List<ITask> tasks = new ObjectArrayList<>();
		List<IDeletionTask> deletions = new ObjectArrayList<>();
		/**
		 * One boolean per task UUID; the linked map keeps insertion order when read rebuilds it.
		 */
		Object2BooleanMap<UUID> activeTasks = new Object2BooleanLinkedOpenHashMap<>();

		public AnswerTasks() {

		}

		public AnswerTasks(List<ITask> list, List<IDeletionTask> deletion, Object2BooleanMap<UUID> activeTasks) {
			this.tasks = list;
			this.deletions = deletion;
			this.activeTasks = activeTasks;
		}

		@Override
		public void write(PacketBuffer buf) {
			// Each task is turned into the form ITask.saveTask returns and written element by
			// element; deletion tasks follow, then the map.
			IPregenPacket.writeCollection(buf, tasks, (task, s) -> {
				s.func_150786_a(ITask.saveTask(task));
			});
			IPregenPacket.writeCollection(buf, deletions, (del, s) -> {
				s.func_150786_a(IDeletionTask.saveTask(del));
			});

			IPregenPacket.writeMap(buf, activeTasks, PacketBuffer::func_179252_a, PacketBuffer::writeBoolean);

		}

		@Override
		public void read(PacketBuffer buf) {
			// Reads back in write order, loading each element through the matching loadTask.
			IPregenPacket.readCollection(buf, tasks, s -> {
				return ITask.loadTask(s.func_150793_b());
			});
			IPregenPacket.readCollection(buf, deletions, s -> {
				return IDeletionTask.loadTask(s.func_150793_b());
			});
			IPregenPacket.readMap(buf, activeTasks, PacketBuffer::func_179253_g, PacketBuffer::readBoolean);
		}

		@Override
		public void process(PlayerEntity player) {
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		public void processClient() {
			// Replies that arrive while another screen, or none, is open are dropped.
			Screen scr = Minecraft.func_71410_x().field_71462_r;
			if(scr instanceof TaskScreen) {
				((TaskScreen) scr).acceptTasks(tasks, deletions, activeTasks);
			}
		}

	}

	/**
	 * Implemented by screens that want the speed figures carried by AnswerSpeeds.
	 */
	public interface ISpeedReceiver {
		void acceptSpeedData(Object2FloatMap<RegistryKey<World>> map);
	}

	public static class RequestSpeeds implements IPregenPacket.IRequestPacket {

		@Override
		public void process(PlayerEntity player) {
			if(!ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS)) {
				player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
				return;
			}
			// The linked map keeps the order in which the server lists its worlds, so the client
			// sees the worlds in that order.
			Object2FloatMap<RegistryKey<World>> speeds = new Object2FloatLinkedOpenHashMap<>();
			// Adds one entry per world key the server reports, valued by ServerManager's
			// chunks-per-tick for that world.
			for(RegistryKey<World> key : ServerLifecycleHooks.getCurrentServer().func_240770_D_()) {
				speeds.put(key, ServerManager.INSTANCE.getChunksPerTick(key));
			}
			NetworkManager.INSTANCE.sendToPlayer(new AnswerSpeeds(speeds), player);
		}
	}

	public static class AnswerSpeeds implements IPregenPacket {

		Object2FloatMap<RegistryKey<World>> speeds = new Object2FloatLinkedOpenHashMap<>();

		public AnswerSpeeds(){

		}

		public AnswerSpeeds(Object2FloatMap<RegistryKey<World>> speeds) {
			this.speeds = speeds;
		}

		@Override
		public void write(PacketBuffer buf) {
			// Each key goes over the wire as its location only, followed by its float speed; read
			// rebuilds the RegistryKey from that location.
			IPregenPacket.writeMap(buf, speeds, (s, key) -> {
				s.func_192572_a(key.func_240901_a_());
			}, PacketBuffer::writeFloat);
		}

		@Override
		public void read(PacketBuffer buf) {
			 IPregenPacket.readMap(buf, speeds, s -> {
				return RegistryKey.func_240903_a_(Registry.field_239699_ae_, s.func_192575_l());
			}, PacketBuffer::readFloat);
		}

		@Override
		public void process(PlayerEntity player) {
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		public void processClient() {
			Screen scr = Minecraft.func_71410_x().field_71462_r;
			// The data is delivered only if the open screen implements ISpeedReceiver.
			if(scr instanceof ISpeedReceiver) {
				((ISpeedReceiver) scr).acceptSpeedData(speeds);
			}
		}

	}



}
