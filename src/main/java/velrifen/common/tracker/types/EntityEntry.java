/*
 * Counts and removes entities of one type, keyed by their numeric id in the entity registry. Level
 * counts walk the world's func_241136_z_() entities, while chunk counts and chunk deletion query
 * the chunk with a box covering its full column, from the chunk's origin to 16 blocks across and
 * func_217301_I() high. Players are never counted. Deletion calls func_70106_y on each matched
 * entity and reports how many the query returned.
 */
package velrifen.common.tracker.types;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.common.tracker.WorldTracker;

public class EntityEntry extends BaseWorldEntry {

	public EntityEntry(int id, int count) {
		super(id, count);
	}
	
	public EntityEntry(PacketBuffer buf) {
		super(buf);
	}
	
	public EntityType<?> getEntity(){
		return ((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getValue(this.id);
	}
	
	@Override
	protected ResourceLocation getKey(int id) {
		return ((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getKey(id).func_240901_a_();
	}
	
	@Override
	public ITextComponent getName() {
		return getEntity().func_212546_e();
	}

	@Override
	public boolean canDelete(boolean chunk) {
		return true;
	}

	@Override
	public int deleteWorld(WorldTracker tracker, PlayerEntity player) {
		EntityType<?> type = ((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getValue(this.id);
		// An id with no registered type deletes nothing.
		if(type == null) return 0;
		// The predicate removes each entity as it is matched and returns true, so the size of the
		// returned list equals the number removed.
		return tracker.getWorld().func_217482_a(type, entity -> {
			entity.func_70106_y();
			return true;
		}).size();
	}

	@Override
	public int deleteChunk(WorldTracker tracker, long position) {
		EntityType<?> type = ((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getValue(this.id);
		if(type == null) return 0;
		// A chunk the tracker does not return yields 0.
		Chunk chunk = tracker.getChunk(position);
		if(chunk == null) return 0;
		ServerWorld level = tracker.getWorld();
		ChunkPos pos = new ChunkPos(position);
		AxisAlignedBB box = new AxisAlignedBB(pos.func_206849_h(), pos.func_206849_h().func_177982_a(16, level.func_217301_I(), 16));
		List<Entity> list = new ObjectArrayList<>();
		// list collects every entity that passed the predicate, which gives the count.
		chunk.func_217313_a(type, box, list, entity -> {
			entity.func_70106_y();
			return true;
		});
		return list.size();
	}
	
	
	public static List<IWorldEntry> getLevel(ServerWorld level){
		Counter<EntityType<?>> counter = new Counter<>();
		
		level.func_241136_z_().forEach(entity -> {
			if(entity instanceof PlayerEntity)
				return;
			counter.add(entity.func_200600_R());
		});
		// Types are converted to registry ids only after counting, in first-seen order.
		return counter.map((type, count) -> new EntityEntry(((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getID(type), count));
	}
	
	public static List<IWorldEntry> getChunk(Chunk chunk){
		World level = chunk.func_177412_p();
		Counter<EntityType<?>> counter = new Counter<>();
		AxisAlignedBB box = new AxisAlignedBB(chunk.func_76632_l().func_206849_h(), chunk.func_76632_l().func_206849_h().func_177982_a(16, level.func_217301_I(), 16));
		// Entities are only counted through the filter, nothing is collected
		chunk.func_177430_a(Entity.class, box, new EmptyList<Entity>(), entity -> {
			// Players return before the add, so they never reach the tally.
			if(entity instanceof PlayerEntity)
				return false;
			counter.add(entity.func_200600_R());
			return true;
		});
		
		return counter.map((type, count) -> new EntityEntry(((ForgeRegistry<EntityType<?>>)ForgeRegistries.ENTITIES).getID(type), count));
	}
	
	
	/**
	 * Discards everything added: size is always 0 and get returns null, so the chunk query can
	 * feed the filter without building a list.
	 */
	private static class EmptyList<T> extends AbstractList<T> {

		@Override
		public int size() {
			return 0;
		}
		
		@Override
		public void add(int index,T element) {
		}
		
		@Override
		public boolean addAll(Collection<? extends T> c) {
			return false;
		}

		@Override
		public T get(int index) {
			return null;
		}
		
    }
    
}
