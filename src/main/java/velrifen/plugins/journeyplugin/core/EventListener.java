/*
 * Hands each pregenerated chunk to JourneyMap on the client. The server chunk is copied into a
 * chunk bound to the client level and queued as a one-off mapping task. Chunks from a different
 * world than the client's are dropped.
 */
package velrifen.plugins.journeyplugin.core;

import journeymap.client.JourneymapClient;

import net.minecraft.client.Minecraft;
import net.minecraft.network.play.server.SChunkDataPacket;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeContainer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunk;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import velrifen.common.base.PregenEvent;

public class EventListener {

    @SubscribeEvent
    public void onChunkGenerated(PregenEvent.Generated event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Nothing is done unless both client fields are set.
        if(mc.field_71439_g != null && mc.field_71441_e != null) {
			if(!event.getWorld().func_234923_W_().equals(mc.field_71441_e.func_234923_W_())) {
				return;
			}
            IChunk access = event.getChunk();
            // Only full Chunk instances can be copied; any other IChunk is skipped.
            if (access instanceof Chunk) {
                JourneymapClient map = JourneymapClient.getInstance();
                // Mapping is switched on first, so JourneyMap is active before the task is queued.
                if (!map.isMapping()) {
                    map.startMapping();
                }
                try {
                    map.queueOneOff(new MappingTask(toClientChunk((Chunk) access, mc.field_71441_e), event.getWorld().func_234923_W_()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	//Converts server chunk to a client chunk
    private Chunk toClientChunk(Chunk serverChunk, World clientLevel) {
		ChunkPos pos = serverChunk.func_76632_l();
		// The chunk is serialized into a chunk packet, and that packet's data is then read back
		// into a new Chunk created for clientLevel.
		SChunkDataPacket data = new SChunkDataPacket(serverChunk, 65535);

		// With no biome data in the packet, the container stays null and is passed on as null.
		BiomeContainer container = data.func_244296_i() == null ? null : new BiomeContainer(Minecraft.func_71410_x().func_147114_u().func_239165_n_().func_243612_b(Registry.field_239720_u_), data.func_244296_i());
		Chunk chunk = new Chunk(clientLevel, pos, container);
		chunk.func_177417_c(true);
		chunk.func_227073_a_(container, data.func_186946_a(), data.func_218710_g(), data.func_149276_g());
		return chunk;
    }
}
