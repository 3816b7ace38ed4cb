/*
 * Drives a client progress screen for one task. Start replaces the current screen with a
 * ProgressScreen that receives the previous screen and the task id. Update and Complete then reach
 * that screen only while the open screen implements IProgressListener. Cancel goes the other way
 * and interrupts the mini task with the given id through ServerManager.
 */
package velrifen.common.networking.packets;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.gui.ProgressScreen;
import velrifen.client.helpers.IProgressListener;
import velrifen.common.manager.ServerManager;
import velrifen.common.networking.IPregenPacket;

public class ProgressPacket
{
    public static class Start implements IPregenPacket {
        
        long max;
        UUID taskId;
        ITextComponent message;
    
        public Start() {}
        
        public Start(long max, UUID taskId, ITextComponent message) {
            this.max = max;
            this.taskId = taskId;
            this.message = message;
        }
    
        @Override
        public void write(PacketBuffer buffer) {
            // read must take back max, taskId and message in this order, and the message is passed
            // on to ProgressScreen.
            buffer.func_179254_b(max);
            buffer.func_179252_a(taskId);
            buffer.func_179256_a(message);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            max = buffer.func_179260_f();
            taskId = buffer.func_179253_g();
            message = buffer.func_179258_d();
        }
        
        @Override
        public void process(PlayerEntity player) {
            processClient();
        }
    
        /**
         * Forge removes client-only methods on a dedicated server, so process must only be called
         * on the client.
         */
        @OnlyIn(Dist.CLIENT)
        public void processClient() {
            Minecraft mc = Minecraft.func_71410_x();
            // mc.field_71462_r is read as a constructor argument before the new screen is set, so
            // ProgressScreen receives the screen that was open until now.
            mc.func_147108_a(new ProgressScreen(
                    mc.field_71462_r,
                    taskId, max, message
            ));
        }
    }
    
    public static class Update implements IPregenPacket {
        
        long current;
        long max;
    
        public Update() {}
        
        public Update(long current, long max) {
            this.current = current;
            this.max = max;
        }
    
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179254_b(current);
            buffer.func_179254_b(max);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            current = buffer.func_179260_f();
            max = buffer.func_179260_f();
        }
        
        @Override
        public void process(PlayerEntity player) {
            processClient();
        }
    
        @OnlyIn(Dist.CLIENT)
        public void processClient() {
            // If another screen has opened since Start, the update is dropped, and nothing is
            // buffered for later.
            Screen screen = Minecraft.func_71410_x().field_71462_r;
            if(screen instanceof IProgressListener) {
                ((IProgressListener) screen).updateProgress(current, max);
            }
        }
    }
    
    /**
     * Carries only the task id that Start announced.
     */
    public static class Cancel implements IPregenPacket {
        
        UUID taskId;
    
        public Cancel() {}
        
        public Cancel(UUID taskId) {
            this.taskId = taskId;
        }
        
        @Override
        public void write(PacketBuffer buffer) {
            buffer.func_179252_a(taskId);
        }
    
        @Override
        public void read(PacketBuffer buffer) {
            taskId = buffer.func_179253_g();
        }
        
        @Override
        public void process(PlayerEntity player) {
            ServerManager.INSTANCE.interruptMiniTask(taskId);
        }
    }
    
    /**
     * Has no payload, like any IRequestPacket, yet is handled on the client, where it tells the
     * open progress listener that the task completed.
     */
    public static class Complete implements IPregenPacket.IRequestPacket {
    
        @Override
        public void process(PlayerEntity player) {
            processClient();
        }
    
        @OnlyIn(Dist.CLIENT)
        public void processClient() {
            Screen screen = Minecraft.func_71410_x().field_71462_r;
            if(screen instanceof IProgressListener) {
                ((IProgressListener) screen).onCompleted();
            }
        }
    
    }
}
