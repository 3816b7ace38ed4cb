/*
 * Carries the control-panel traffic for pregeneration tasks. A Request returns task counts and the
 * player's listener state, and Action applies one numbered command and then sends that same state
 * again. GenTask and DeletionTask submit a serialized task to ServerManager, and RequestPerms with
 * AnswerPerms reports which PregenAction values the player may use. Handlers that touch tasks
 * first check PregenAction.COMMANDS, and client-side handlers pass their fields on only when the
 * open screen is a PregenMenu.
 */
package velrifen.common.networking.packets;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Util;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.ChunkVelrifen;
import velrifen.base.api.TextUtil;
import velrifen.client.gui.PregenMenu;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.utils.misc.PregenAction;

public class CommandPacket
{
	public static class Request implements IPregenPacket.IRequestPacket
	{
		@Override
		public void process(PlayerEntity player)
		{
			processPlayer(player);
		}
		
		/**
		 * Shared with Action so that every handled command ends with a fresh state reply.
		 */
		public static void processPlayer(PlayerEntity player)
		{
			// Without the COMMANDS permission all three counts stay zero, but the listener fields
			// are still filled in.
			int[] result = new int[3];
			if(ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS))
				result = ServerManager.INSTANCE.getTasks((G, D, A) ->{
					int[] output = new int[3];
					// The first slot adds the sizes of the first two collections, and the second
					// slot holds the size of the third. The third slot counts the false values in
					// the third collection; for example, values {true, false, false} give 2.
					output[0] = G.size() + D.size();
					output[1] = A.size();
					for(boolean entry : A.values())
						output[2] += entry ? 0 : 1;
					return output;
				});
			NetworkManager.INSTANCE.sendToPlayer(new Answer(TaskStorage.getListeners().getState(player.func_110124_au()),ServerManager.INSTANCE.isListening(player.func_110124_au()),result[0],result[1],result[2]), player);
		}
		
	}
	
	public static class Answer implements IPregenPacket
	{
		int listeningState;
		boolean listening;
		int totalTasks, runningTasks, pausedTasks;
		
		public Answer()
		{
		}
		
		
		public Answer(int listeningState, boolean listening, int totalTasks, int runningTasks,	int pausedTasks)
		{
			this.listeningState = listeningState;
			this.listening = listening;
			this.totalTasks = totalTasks;
			this.runningTasks = runningTasks;
			this.pausedTasks = pausedTasks;
		}

		@Override
		public void write(PacketBuffer buffer)
		{
			// The five values are written in this order, and read must consume them in the same
			// order.
			buffer.func_150787_b(listeningState);
			buffer.writeBoolean(listening);
			buffer.func_150787_b(totalTasks);
			buffer.func_150787_b(runningTasks);
			buffer.func_150787_b(pausedTasks);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			listeningState = buffer.func_150792_a();
			listening = buffer.readBoolean();
			totalTasks = buffer.func_150792_a();
			runningTasks = buffer.func_150792_a();
			pausedTasks = buffer.func_150792_a();
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		private void processClient()
		{
			Screen screen = Minecraft.func_71410_x().field_71462_r;
			if(screen instanceof PregenMenu) 
				((PregenMenu) screen).receiveData(listeningState,listening,totalTasks,runningTasks,pausedTasks);
		}
		
	}
	
	public static class Action implements IPregenPacket
	{
		int action;
		
		public Action()
		{
		}
		
		public Action(int action)
		{
			this.action = action;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_150787_b(action);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			action = buffer.func_150792_a();
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			// Codes 0 to 4 manage tasks and require the COMMANDS permission, while codes 5 to 9
			// only change the sender's own listener registration and are not checked.
			if(action < 5)
			{
	    		if(!ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS))
				{
					player.func_146105_b(TextUtil.translate("network.chunk_pregen.failures.no_permissions"), false);
					return;
				}
				switch(action)
				{
				// The lambdas send each message produced by ServerManager back to the acting
				// player.
				case 0: ServerManager.INSTANCE.pauseTask(null, T -> player.func_145747_a(T,Util.field_240973_b_)); break;
				case 1: ServerManager.INSTANCE.resumeTask(null, T -> player.func_145747_a(T,Util.field_240973_b_)); break;
				case 2: ServerManager.INSTANCE.stopTask(null, T -> player.func_145747_a(T,Util.field_240973_b_), false); break;
				case 3: ServerManager.INSTANCE.continueTask(T -> player.func_145747_a(T,Util.field_240973_b_)); break;
				case 4: ServerManager.INSTANCE.removeTask(null, T -> player.func_145747_a(T,Util.field_240973_b_)); break;
				}
			}
			else
			{
				switch(action)
				{
				// Codes 5 and 6 both register the player in the task-storage listeners and differ
				// only in the boolean flag.
				case 5: TaskStorage.getListeners().add(player.func_110124_au(),true); break;
				case 6: TaskStorage.getListeners().add(player.func_110124_au(),false); break;
				case 7: TaskStorage.getListeners().remove(player.func_110124_au()); break;
				// Codes 8 and 9 register or remove the player with ServerManager itself, which is
				// a separate registration from codes 5 to 7.
				case 8: ServerManager.INSTANCE.addListener(player.func_110124_au()); break;
				case 9: ServerManager.INSTANCE.removeListener(player.func_110124_au()); break;
				}
			}
			// The state is resent after any code that is not denied, including codes outside 0 to
			// 9. A denied code returns earlier and gets no refresh.
			Request.processPlayer(player);
		}
		
	}
	
	public static class GenTask implements IPregenPacket
	{
		ITask task;
		
		public GenTask()
		{
		}
		
		public GenTask(ITask task)
		{
			this.task = task;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			// The task is sent as a single object produced by ITask.saveTask and rebuilt by
			// ITask.loadTask on the other side.
			buffer.func_150786_a(ITask.saveTask(task));
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			task = ITask.loadTask(buffer.func_150793_b());
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			// A task that could not be loaded, or a sender without permission, is ignored without
			// a message.
			if(task != null && ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS))
				ServerManager.INSTANCE.startTask(task, player.func_110124_au(), T -> player.func_145747_a(T,Util.field_240973_b_));
		}
		
	}
	
	public static class DeletionTask implements IPregenPacket
	{
		IDeletionTask task;
		
		public DeletionTask()
		{
		}
		
		public DeletionTask(IDeletionTask task)
		{
			this.task = task;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			buffer.func_150786_a(IDeletionTask.saveTask(task));
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			task = IDeletionTask.loadTask(buffer.func_150793_b());
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			// Follows the same rule as GenTask, but the task passed to startTask is an
			// IDeletionTask.
			if(task != null && ChunkVelrifen.canDoAction(player, PregenAction.COMMANDS))
				ServerManager.INSTANCE.startTask(task, player.func_110124_au(), T -> player.func_145747_a(T,Util.field_240973_b_));
		}
		
	}
	
	public static class RequestPerms implements IPregenPacket.IRequestPacket
	{
		@Override
		public void process(PlayerEntity player)
		{
			// The reply lists only the PregenAction values that ChunkVelrifen.getValidActions
			// allows for this player.
			NetworkManager.INSTANCE.sendToPlayer(new AnswerPerms(ChunkVelrifen.getValidActions(player)), player);
		}
		
	}
	
	public static class AnswerPerms implements IPregenPacket
	{
		List<PregenAction> perms = new ObjectArrayList<>();
		
		public AnswerPerms()
		{
		}
		public AnswerPerms(List<PregenAction> perms)
		{
			this.perms = perms;
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			IPregenPacket.writeCollectionReverse(buffer, perms, PacketBuffer::func_179249_a);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			// Each enum value is read back from PregenAction.class into the list created by the
			// field initializer, in the order the write loop sent them.
			IPregenPacket.readCollection(buffer, perms, T->T.func_179257_a(PregenAction.class));
		}
		
		@Override
		public void process(PlayerEntity player)
		{
			processClient();
		}

		@OnlyIn(Dist.CLIENT)
		private void processClient()
		{
			Screen screen = Minecraft.func_71410_x().field_71462_r;
			// Only a PregenMenu receives the list, and with any other screen open it is dropped.
			if(screen instanceof PregenMenu) 
				((PregenMenu) screen).receivePermissions(perms);
		}
		
	}
	
}
