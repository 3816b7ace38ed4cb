/*
 * Snapshot of one chunk's contents: packed position, per-type lists of IWorldEntry and a
 * random-ticking block count. fromChunk builds it from a live Chunk through IWorldEntry.byChunk
 * for type ids 0 to 3, summing ticking counts from its sections. write and fromNetwork use one
 * fixed order: position, then for each type 0 to 3 a count and its entries, then the ticking
 * count, so both sides must agree on that order and on the IWorldEntry.byId readers. The count
 * getters sum entry counts through IWorldEntry.count.
 */
package velrifen.common.tracker;

import com.google.common.collect.Lists;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkSection;

import velrifen.base.mixins.common.chunk.ChunkSectionMixin;
import velrifen.common.tracker.types.IWorldEntry;
import velrifen.common.tracker.types.TileEntry;

public class ChunkEntry {

    long pos;
    // Entry lists by type id: 0 tiles, 1 entities, 3 blocks
    Int2ObjectMap<List<IWorldEntry>> data;
    int randomTicking;

    public ChunkEntry(long pos, Int2ObjectMap<List<IWorldEntry>> data, int randomTicking) {
        this.pos = pos;
        this.data = data;
        this.randomTicking = randomTicking;
    }

    /**
     * Horizontal distance in blocks from position to the chunk's centre, truncated. Example: chunk
     * (1,0) has centre x 24, z 8; position x 40, z 8 gives 16.
     */
    public int getDistance(BlockPos position) {
        int x = (position.func_177958_n() - ((ChunkPos.func_212578_a(this.pos) << 4) + 8));
        int z = (position.func_177952_p() - ((ChunkPos.func_212579_b(this.pos) << 4) + 8));
        return (int) Math.sqrt(x * x + z * z);
    }

    public int getX() {
        return ChunkPos.func_212578_a(this.pos);
    }

    public int getZ() {
        return ChunkPos.func_212579_b(this.pos);
    }

    public long getPos() {
        return this.pos;
    }

    /**
     * Lazy casting view; a wrong class throws only when an element is read, and a type id absent
     * from the map fails here.
     */
    public <T extends IWorldEntry> List<T> get(int type, Class<T> clz) {
        return Lists.transform(this.data.get(type), clz::cast);
    }

    /**
     * Number of entries, not the sum of their counts; the type must be present.
     */
    public int getTypes(int type) {
        return this.data.get(type).size();
    }

    public int getTiles() {
        return IWorldEntry.count(this.data.get(0));
    }

    public int getTickingTiles() {
        int total = 0;
        // Assumes every type-0 entry is a TileEntry; only ticking ones add their count.
        for (TileEntry entry : Lists.transform(this.data.get(0), TileEntry.class::cast)) {
            if (entry.isTicking()) {
                total += entry.getCount();
            }
        }
        return total;
    }

    public int getEntities() {
        return IWorldEntry.count(this.data.get(1));
    }

    public int getBlocks() {
        return IWorldEntry.count(this.data.get(3));
    }

    public int getTickingBlocks() {
        // Fixed when the entry was built, not derived from the entry lists.
        return this.randomTicking;
    }

    public void write(PacketBuffer buffer) {
        buffer.writeLong(this.pos);
        // All four type ids must be present; this order must match fromNetwork.
        for (int i = 0; i < 4; i++) {
            List<IWorldEntry> entries = this.data.get(i);
            buffer.func_150787_b(entries.size());
            entries.forEach(entry -> entry.write(buffer));
        }
        buffer.func_150787_b(this.randomTicking);
    }

    public static ChunkEntry fromNetwork(PacketBuffer buffer) {
        Int2ObjectMap<List<IWorldEntry>> data = new Int2ObjectLinkedOpenHashMap<>();
        long pos = buffer.readLong();
        for (int i = 0; i < 4; i++) {
            List<IWorldEntry> list = new ObjectArrayList<>();
            // The reader is chosen by type id, so entries are decoded with the same type they were
            // written under.
            Function<PacketBuffer, IWorldEntry> creator = IWorldEntry.byId(i);
            int size = buffer.func_150792_a();
            for (int j = 0; j < size; j++) {
                list.add(creator.apply(buffer));
            }
            data.put(i, list);
        }
        // The ticking count is read last, as write puts it last.
        return new ChunkEntry(pos, data, buffer.func_150792_a());
    }

    public static ChunkEntry fromChunk(Chunk chunk) {
        Int2ObjectMap<List<IWorldEntry>> data = new Int2ObjectLinkedOpenHashMap<>();
        int randomCount = 0;
        for (int i = 0; i < 4; i++) {
            data.put(i, IWorldEntry.byChunk(i, chunk));
        }
        for (ChunkSection section : chunk.func_76587_i()) {
            // Null sections are skipped, and a section adds its ticking block count only when it
            // passes both checks.
            if (section != null) {
                if (!section.func_76663_a() && section.func_76675_b()) {
                    randomCount += ((ChunkSectionMixin) section).getTickingBlocksCount();
                }
            }
        }
        // Stored as the packed long that getX and getZ unpack.
        return new ChunkEntry(chunk.func_76632_l().func_201841_a(), data, randomCount);
    }
}
