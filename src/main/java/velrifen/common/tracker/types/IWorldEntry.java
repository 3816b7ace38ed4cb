/*
 * Sets the common contract for tallied world contents, plus static dispatch from a numeric type
 * id: 0 to TileEntry, 1 to EntityEntry, 2 to BiomeEntry, 3 to BlockEntry. Sender and receiver must
 * agree on these ids, since byId picks the decoder from the id alone.
 */
package velrifen.common.tracker.types;

import java.util.List;
import java.util.function.Function;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;

import velrifen.common.tracker.WorldTracker;

public interface IWorldEntry {
	
	public ITextComponent getName();
	public ResourceLocation getKey();
	public int getCount();
	
	public void write(PacketBuffer buffer);
	
	public boolean canDelete(boolean chunk);
	public int deleteWorld(WorldTracker tacker, PlayerEntity player);
	public int deleteChunk(WorldTracker tracker, long position);
	
	public static int count(List<IWorldEntry> list) {
		int result = 0;
		// Sums into an int, so totals beyond Integer.MAX_VALUE wrap around.
		for(int i = 0, m = list.size(); i < m; i++) {
			result+= list.get(i).getCount();
		}
		return result;
	}
	
	/**
	 * Returns a constructor that reads one entry from a buffer; an unknown id throws
	 * IllegalStateException.
	 */
	public static Function<PacketBuffer, IWorldEntry> byId(int id){
		switch(id) {
			case 0: return TileEntry::new;
			case 1: return EntityEntry::new;
			case 2: return BiomeEntry::new;
			case 3: return BlockEntry::new;
			default: throw new IllegalStateException("Unknown Type!"); 
		}
	}
	
	public static List<IWorldEntry> byChunk(int id, Chunk chunk){
		switch(id) {
			case 0: return TileEntry.getChunk(chunk);
			case 1: return EntityEntry.getChunk(chunk);
			case 2: return BiomeEntry.getChunk(chunk);
			case 3: return BlockEntry.getChunk(chunk);
			default: throw new IllegalStateException("Unsupported Type");
		}
	}
	
	/**
	 * Id 2 has no level-wide listing and throws like any unknown id.
	 */
	public static List<IWorldEntry> byLevel(int id, ServerWorld level) {
		switch(id) {
			case 0: return TileEntry.getLevel(level);
			case 1: return EntityEntry.getLevel(level);
			case 3: return BlockEntry.getLevel(level);
			default: throw new IllegalStateException("Unsupported Type");
		}
	}
}
