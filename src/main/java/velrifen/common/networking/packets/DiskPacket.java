/*
 * Asks for disk statistics from DiskTracker and returns them as one DiskEntry, which the client
 * passes on only if the open screen is a DiskScreen.
 */
package velrifen.common.networking.packets;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.base.api.TextUtil;
import velrifen.client.gui.DiskScreen;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.tracker.DiskTracker;

public class DiskPacket
{
	public static class Request implements IPregenPacket.IRequestPacket
	{
		@Override
		public void process(PlayerEntity player)
		{
			// A fallback entry labelled "Empty" is prepared so that a reply is still sent when
			// gathering the statistics fails.
			DiskTracker.DiskEntry entry = new DiskTracker.DiskEntry(TextUtil.literal("Empty"));
			try
			{
				entry = DiskTracker.generateStatistics();
			}
			catch(IOException e)
			{
				// On an IOException the stack trace is printed and the fallback entry is sent
				// instead.
				e.printStackTrace();
			}
			NetworkManager.INSTANCE.sendToPlayer(new Answer(entry), player);
		}
	}
	
	public static class Answer implements IPregenPacket
	{
		DiskTracker.DiskEntry entry;
		
		public Answer()
		{
		}
		
		public Answer(DiskTracker.DiskEntry entry)
		{
			this.entry = entry;
			
		}
		
		@Override
		public void write(PacketBuffer buffer)
		{
			entry.write(buffer);
		}
		
		@Override
		public void read(PacketBuffer buffer)
		{
			// The result of read is kept, so the entry that is used is the one read returns rather
			// than the blank one it was called on.
			entry = new DiskTracker.DiskEntry(TextUtil.empty()).read(buffer);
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
			if(screen instanceof DiskScreen) 
				((DiskScreen) screen).acceptData(entry);
		}
		
	}
	
}
