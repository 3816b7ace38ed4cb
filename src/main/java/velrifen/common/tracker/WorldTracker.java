/*
 * Times one server world's ticks and counts its block updates and its block and fluid ticks, then
 * writes those figures, along with several size counts, to a buffer. ServerTracker calls start at
 * the world tick's START, stop at its END, and onBlockUpdate as updates arrive; it appends
 * writeTrackingData to its profiler data. getChunks and getChunk reach the world's chunks through
 * a mixin accessor and world lookups.
 */
package velrifen.common.tracker;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.village.PointOfInterestData;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.mixins.common.storage.ChunkManagerMixin;
import velrifen.base.mixins.common.storage.RegionSectionCacheMixin;
import velrifen.common.utils.misc.AverageCounter;
import velrifen.common.utils.misc.TimeTracker;

public class WorldTracker
{
    ServerWorld world;
    TimeTracker timer = new TimeTracker(40);
    AverageCounter blockUpdates = new AverageCounter(40);
    AverageCounter blockTicks = new AverageCounter(40);
    AverageCounter fluidTicks = new AverageCounter(40);
    Long2ObjectMap<Optional<PointOfInterestData>> pointsOfInterest;

    public WorldTracker(ServerWorld world)
    {
        this.world = world;
        // When the mixin accessor returns null, an empty map is used instead, so writeTrackingData
        // can always take its size.
        pointsOfInterest = ((RegionSectionCacheMixin) world.func_217443_B()).getStorage();
        if (pointsOfInterest == null) pointsOfInterest = new Long2ObjectOpenHashMap<>();
    }

    public ServerWorld getWorld()
    {
        return this.world;
    }

    /**
     * Starts the timer and records one sample for block ticks and one for fluid ticks, read from
     * func_205220_G_ and func_205219_F_ at the start of each world tick.
     */
    public void start()
    {
        this.timer.start();
        this.blockTicks.addMore(this.world.func_205220_G_().func_225420_a());
        this.blockTicks.onFinished();
        this.fluidTicks.addMore(this.world.func_205219_F_().func_225420_a());
        this.fluidTicks.onFinished();
    }

    /**
     * Ends the timer and closes the block-update sample counted by onBlockUpdate since the
     * previous stop.
     */
    public void stop()
    {
        this.timer.finish();
        this.blockUpdates.onFinished();
    }

    public void onBlockUpdate()
    {
        this.blockUpdates.addOne();
    }

    public long getAverageLag()
    {
        return this.timer.getAverage();
    }

    /**
     * Keeps only holders whose future has already completed with a chunk. getNow returns
     * field_219308_c at once when the future is not done, so the call never waits. Any exception
     * gives an empty list instead of a partial one.
     */
    public List<Chunk> getChunks()
    {
        try
        {
            List<Chunk> chunks = new ObjectArrayList<>();
            for (ChunkHolder holder : ((ChunkManagerMixin) this.world.func_72863_F().field_217237_a).getLoadedChunks())
            {
                Optional<Chunk> entry = holder.func_219297_b().getNow(ChunkHolder.field_219308_c).left();
                if (entry.isPresent())
                    chunks.add(entry.get());
            }
            return chunks;
        }
        catch (Exception e)
        {
            return Collections.emptyList();
        }
    }

    /**
     * chunkPos is a packed long. The two ChunkPos helpers split it into the two values passed to
     * the world's lookup.
     */
    public Chunk getChunk(long chunkPos)
    {
        return this.world.func_212866_a_(ChunkPos.func_212578_a(chunkPos), ChunkPos.func_212579_b(chunkPos));
    }

    /**
     * The field order must match the reader: the dimension location, the timer's average and last
     * value, five counts, then the last value and average for block updates, block ticks and fluid
     * ticks. The entity count is a long stream count cast to int.
     */
    public void writeTrackingData(PacketBuffer buffer)
    {
        buffer.func_192572_a(this.world.func_234923_W_().func_240901_a_());
        buffer.func_179254_b(this.timer.getAverage());
        buffer.func_179254_b(this.timer.getLastValue());
        buffer.func_150787_b(this.world.func_72863_F().func_73152_e());
        buffer.func_150787_b(this.pointsOfInterest.size());
        buffer.func_150787_b(this.world.field_147482_g.size());
        buffer.func_150787_b(this.world.field_175730_i.size());
        buffer.func_150787_b((int) this.world.getEntities().count());
        buffer.func_150787_b(this.blockUpdates.getLast());
        buffer.func_150787_b(this.blockUpdates.getAverage());
        buffer.func_150787_b(this.blockTicks.getLast());
        buffer.func_150787_b(this.blockTicks.getAverage());
        buffer.func_150787_b(this.fluidTicks.getLast());
        buffer.func_150787_b(this.fluidTicks.getAverage());
    }
}
