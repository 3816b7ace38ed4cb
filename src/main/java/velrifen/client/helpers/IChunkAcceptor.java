/*
 * Callback contract for receiving chunk entries per dimension, either as a whole list or as a
 * single updated entry.
 */
package velrifen.client.helpers;

import java.util.List;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;

import velrifen.common.tracker.ChunkEntry;

public interface IChunkAcceptor {

    void acceptChunkData(RegistryKey<World> dimension, List<ChunkEntry> chunks);

    void acceptUpdateData(RegistryKey<World> dimension, ChunkEntry chunk);
}
