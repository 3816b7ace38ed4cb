/*
 * Builds list entries that tally block entities by type across a server world's loaded chunks or
 * within one chunk, and can remove every block entity of an entry's type. getLevel and getChunk
 * count entities per type, note the block found at the first one's position and whether any of
 * them ticks, then turn each tally into a TileEntry. getBlockEntities is the shared walk over
 * loaded chunks that getLevel and deleteWorld use. The packet constructor and write must stay in
 * step, since each reads or writes the block id and the ticking flag after the base fields.
 */
package velrifen.common.tracker.types;

import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.block.Block;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import velrifen.base.mixins.common.chunk.ChunkHolderMixin;
import velrifen.base.mixins.common.storage.ChunkManagerMixin;
import velrifen.common.tracker.WorldTracker;

public class TileEntry extends BaseWorldEntry
{
    int blockId;
    boolean isTicking;

    /**
     * Resolves both registry objects to numeric ids through getId, so only ids are stored and
     * sent.
     */
    public TileEntry(TileEntityType<?> type, int total, Block block, boolean isTicking)
    {
        this(getId(ForgeRegistries.TILE_ENTITIES, type), total, getId(ForgeRegistries.BLOCKS, block), isTicking);
    }

    public TileEntry(int id, int total, int blockId, boolean isTicking)
    {
        super(id, total);
        this.blockId = blockId;
        this.isTicking = isTicking;
    }

    /**
     * Reads the block id and then the ticking flag, the same order write emits them after the base
     * fields.
     */
    public TileEntry(PacketBuffer buf)
    {
        super(buf);
        this.blockId = buf.func_150792_a();
        this.isTicking = buf.readBoolean();
    }


    public boolean isTicking()
    {
        return isTicking;
    }

    /**
     * Looks the block up again by its stored id each call.
     */
    public Block getType()
    {
        return ((ForgeRegistry<Block>)ForgeRegistries.BLOCKS).getValue(blockId);
    }

    @Override
    protected ResourceLocation getKey(int id)
    {
        return ((ForgeRegistry<TileEntityType<?>>)ForgeRegistries.TILE_ENTITIES).getKey(id).func_240901_a_();
    }

    @Override
    public ITextComponent getName()
    {
        return getType().func_235333_g_();
    }

    @Override
    public void write(PacketBuffer buf)
    {
        super.write(buf);
        buf.func_150787_b(this.blockId);
        buf.writeBoolean(this.isTicking);
    }

    /**
     * Deletion is allowed for both the world-wide and the per-chunk list.
     */
    @Override
    public boolean canDelete(boolean isChunk)
    {
        return true;
    }

    /**
     * Returns how many block entities were removed, or 0 when the stored id no longer maps to a
     * registered type.
     */
    @Override
    public int deleteWorld(WorldTracker tracker, PlayerEntity player)
    {
        TileEntityType<?> type = ((ForgeRegistry<TileEntityType<?>>)ForgeRegistries.TILE_ENTITIES).getValue(id);
        if(type == null)
            return 0;
        // Matches are gathered first and removed afterwards, so the world is not changed while the
        // chunks' entity maps are still being walked; the list is presized with the entry's
        // recorded count.
        List<TileEntity> entities = new ObjectArrayList<>(count);
        getBlockEntities(tracker.getWorld(), (c, e) -> {
            if(e.func_200662_C() != type)
                return;
            entities.add(e);
        });
        entities.forEach(e -> tracker.getWorld().func_217377_a(e.func_174877_v(), false));
        return entities.size();
    }

    @Override
    public int deleteChunk(WorldTracker tracker, long chunkIndex)
    {
        Chunk chunk = tracker.getChunk(chunkIndex);
        if(chunk == null)
            return 0;
        TileEntityType<?> type = ((ForgeRegistry<TileEntityType<?>>)ForgeRegistries.TILE_ENTITIES).getValue(id);
        if(type == null)
            return 0;
        // Copies the chunk's entities into a new list so that filtering and removal do not touch
        // the chunk's own map while it is in use.
        List<TileEntity> entities = new ObjectArrayList<>(chunk.func_177434_r().values());
        entities.removeIf(e -> e.func_200662_C() != type);
        entities.forEach(e -> tracker.getWorld().func_217377_a(e.func_174877_v(), false));
        return entities.size();
    }

    /**
     * Counts per type over all loaded chunks; a type is marked ticking if at least one of its
     * entities implements ITickableTileEntity, even when others do not.
     */
    public static List<IWorldEntry> getLevel(ServerWorld level)
    {
        Map<TileEntityType<?>, Block> typeMap = new Object2ObjectLinkedOpenHashMap<>();
        Set<TileEntityType<?>> ticking = new ObjectOpenHashSet<>();
        Counter<TileEntityType<?>> counter = new Counter<>();
        getBlockEntities(level, (c, e) -> {
            // putIfAbsent keeps the block at the first entity's position, so later entities of the
            // same type with another block do not change the entry.
            typeMap.putIfAbsent(e.func_200662_C(), c.func_180495_p(e.func_174877_v()).func_177230_c());
            counter.add(e.func_200662_C());
            if(e instanceof ITickableTileEntity)
                ticking.add(e.func_200662_C());
        });
        return counter.map((l, v) -> new TileEntry(l, v, typeMap.get(l), ticking.contains(l)));
    }

    public static List<IWorldEntry> getChunk(Chunk chunk)
    {
        Map<TileEntityType<?>, Block> typeMap = new Object2ObjectLinkedOpenHashMap<>();
        Set<TileEntityType<?>> ticking = new ObjectOpenHashSet<>();
        Counter<TileEntityType<?>> counter = new Counter<>();
        for(TileEntity e : chunk.func_177434_r().values())
        {
            typeMap.putIfAbsent(e.func_200662_C(), chunk.func_180495_p(e.func_174877_v()).func_177230_c());
            counter.add(e.func_200662_C());
            if(e instanceof ITickableTileEntity)
                ticking.add(e.func_200662_C());
        }
        return counter.map((l, v) -> new TileEntry(l, v, typeMap.get(l), ticking.contains(l)));
    }

    /**
     * Visits every block entity of each loaded chunk, passing the owning chunk along so callers
     * can read block states there.
     */
    public static void getBlockEntities(ServerWorld level, BiConsumer<Chunk, TileEntity> result)
    {
        for(ChunkHolder holder : ((ChunkManagerMixin)level.func_72863_F().field_217237_a).getLoadedChunks())
        {
            ChunkHolderMixin mixin = (ChunkHolderMixin)holder;
            // The chunk exposed through the holder mixin is used first; the holder's future is
            // only consulted when that is null.
            Chunk chunk = mixin.getLoadingChunk();

            if(chunk == null)
            {
                // getNow(null) never blocks: a future that has not completed yields null and the
                // holder is skipped.
                Either<IChunk, ChunkHolder.IChunkLoadingError> either = holder.func_225410_b(ChunkStatus.field_222617_m).getNow(null);
                if(either == null)
                    continue;
                // The left side carries the chunk; an error on the right side, or a result that is
                // not a full Chunk, also skips the holder.
                IChunk testChunk = either.left().orElse(null);
                if(!(testChunk instanceof Chunk))
                    continue;
                chunk = (Chunk)testChunk;
            }
            Chunk finalChunk = chunk;
            chunk.func_177434_r().values().forEach(e -> {
                result.accept(finalChunk, e);
            });
        }
    }
}
