/*
 * Replaces the chunk task priority queue with one that, when polled, hands out tasks from the
 * lowest priority level upward while keeping the chosen chunks apart according to their generation
 * status. field_219420_b holds one map per level from chunk key to queued tasks, firstQueue tracks
 * the lowest level that may hold tasks, and heightMap records each chunk's lowest level so a chunk
 * is taken only from there. Adding, moving and clearing tasks keep firstQueue and heightMap
 * current; func_219417_a then picks chunks whose status ranges, taken from the radius map built in
 * the constructor, don't overlap chunks already picked in the same call. An empty Optional becomes
 * a Runnable that marks the chunk acquired in field_219423_e, and func_219416_a releases it.
 */
package velrifen.common.generator.overrider;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.ChunkTaskPriorityQueue;

public class CustomTaskPriorityQueue<T> extends ChunkTaskPriorityQueue<T>
{
    /**
     * The list index is the priority level; lower levels are served first.
     */
    protected List<Long2ObjectMap<List<Optional<T>>>> field_219420_b = new ObjectArrayList<>();
    /**
     * Lowest level that may hold tasks; updateQueueHeight raises it and Math.min lowers it when
     * tasks are added below it.
     */
    private volatile int firstQueue = this.field_219419_a;
    protected final String field_219422_d;
    /**
     * Chunks whose acquire runnable has run; their count is checked against field_219424_f when
     * polling.
     */
    protected final LongSet field_219423_e = new LongOpenHashSet();
    /**
     * Chunk key to the lowest level holding its tasks; a chunk with no queued tasks has no entry.
     */
    protected final Long2IntMap heightMap = new Long2IntLinkedOpenHashMap();
    protected final int field_219424_f;
    /**
     * Keys are either a single status index or a pair key; values are ranges from
     * calculateDistance.
     */
    protected Int2IntMap radius = new Int2IntOpenHashMap();

    public CustomTaskPriorityQueue(String name, int maxTasks) {
        super(name,maxTasks);
        this.field_219422_d = name;
        this.field_219424_f = maxTasks;

        // One insertion-ordered map per level, so chunks within a level are polled in the order
        // they were first added.
        for(int i = 0; i < this.field_219419_a; ++i) {
            this.field_219420_b.add(new Long2ObjectLinkedOpenHashMap());
        }

        //add base.
        // Single-status keys store the summed task range from that status to the next tracked one;
        // pair keys put the higher index in bits 8 and up.
        radius.put(ChunkStatus.field_222617_m.func_222584_c(),this.calculateDistance(ChunkStatus.field_222617_m,ChunkStatus.field_222613_i));
        radius.put(ChunkStatus.field_222613_i.func_222584_c(),this.calculateDistance(ChunkStatus.field_222613_i,ChunkStatus.field_222612_h));
        radius.put(ChunkStatus.field_222612_h.func_222584_c(),this.calculateDistance(ChunkStatus.field_222612_h,ChunkStatus.field_222606_b));
        this.addRadius(ChunkStatus.field_222617_m,ChunkStatus.field_222613_i);
        this.addRadius(ChunkStatus.field_222617_m,ChunkStatus.field_222612_h);
        this.addRadius(ChunkStatus.field_222617_m,ChunkStatus.field_222606_b);

        this.addRadius(ChunkStatus.field_222613_i,ChunkStatus.field_222612_h);
        this.addRadius(ChunkStatus.field_222613_i,ChunkStatus.field_222606_b);

        this.addRadius(ChunkStatus.field_222612_h,ChunkStatus.field_222606_b);
    }
    protected void addRadius(ChunkStatus left, ChunkStatus right)
    {
        // The key puts left in the upper bits, so callers pass the higher-index status first to
        // match findRadius.
        radius.put(left.func_222584_c() << 8 | right.func_222584_c(),this.calculateDistance(left,right));
    }
    protected int calculateDistance(ChunkStatus left, ChunkStatus right)
    {
        int radius = 0;
        // Walks from left through func_222593_e, adding each status's func_202128_c, and stops
        // before right or at field_223226_a_; left equal to right gives 0.
        for(ChunkStatus status = left; status != right && status != ChunkStatus.field_223226_a_; status = status.func_222593_e())
            radius += status.func_202128_c();
        return radius;
    }

    private boolean isEmpty(Optional<T> optional) {
        return !optional.isPresent();
    }

    protected void updateQueueHeight() {
        // Only moves upward; callers that add tasks below firstQueue lower it themselves.
        while(firstQueue < this.field_219419_a && this.field_219420_b.get(this.firstQueue).isEmpty()) {
            ++firstQueue;
        }

    }

    protected void func_219407_a(int oldPriority, ChunkPos chunkPos, int newPriority) {
        // Priorities at or past the level count are not stored, so nothing is moved.
        if (oldPriority < this.field_219419_a) {
            List<Optional<T>> list = this.field_219420_b.get(oldPriority).remove(chunkPos.func_201841_a());
            // Recomputed before the tasks are re-added; if newPriority is lower, the Math.min
            // below brings firstQueue back down.
            if (oldPriority == this.firstQueue) {
                this.updateQueueHeight();
            }

            if (list != null && !list.isEmpty()) {
                (this.field_219420_b.get(newPriority).computeIfAbsent(chunkPos.func_201841_a(), (key) -> {
                    return Lists.newArrayList();
                })).addAll(list);
                this.firstQueue = Math.min(this.firstQueue, newPriority);
            }
            // Runs even when no tasks moved, so a chunk whose list was removed loses or changes
            // its height entry.
            this.updateHeight(chunkPos.func_201841_a());
        }
    }


    public void updateHeight(long chunk)
    {
        // Starting at firstQueue is enough because no level below it holds tasks.
        for(int i = this.firstQueue; i < this.field_219419_a; ++i)
        {
            if (this.field_219420_b.get(i).containsKey(chunk))
            {
                this.heightMap.put(chunk,i);
                return;
            }
        }
        this.heightMap.remove(chunk);
    }

    protected void func_219412_a(Optional<T> task, long chunkPos, int priority) {
        (this.field_219420_b.get(priority).computeIfAbsent(chunkPos, (key) -> {
            return Lists.newArrayList();
        })).add(task);
        this.firstQueue = Math.min(this.firstQueue, priority);
        this.updateHeight(chunkPos);
    }


    protected void func_219416_a(long chunkPos, boolean clear) {
        for (Long2ObjectMap<List<Optional<T>>> long2ObjectMap : this.field_219420_b) {
            List<Optional<T>> list = long2ObjectMap.get(chunkPos);
            if (list != null)
            {
                // With clear false only the empty Optionals, the acquire placeholders, are
                // dropped; real tasks stay queued.
                if (clear)
                    list.clear();
                else
                    list.removeIf(this::isEmpty);
                if (list.isEmpty())
                    long2ObjectMap.remove(chunkPos);
            }
        }

        this.updateQueueHeight();
        // Releases the chunk so it no longer counts against field_219424_f.
        this.field_219423_e.remove(chunkPos);
        this.updateHeight(chunkPos);
    }


    private Runnable acquire(long chunk)
    {
        // Deferred: the chunk counts as acquired only when the consumer runs this.
        return () -> {
            this.field_219423_e.add(chunk);
        };
    }


    @Nullable
    public Stream<Either<T, Runnable>> func_219417_a()
    {
        // Returns null when acquired chunks have reached field_219424_f or no level holds tasks.
        if (this.field_219423_e.size() < this.field_219424_f && this.firstQueue < this.field_219419_a)
        {
            // Caps how many entries this call returns, counting tasks rather than chunks, e.g.
            // 1000 acquired chunks leave room for 24.
            int roomLeft = 1024 - this.field_219423_e.size();
            List<Either<T, Runnable>> list = new ObjectArrayList<>();
            // Chunks picked in this call, with the status they were picked at; only these are
            // checked for spacing.
            Long2ObjectMap<ChunkStatus> statusMap = new Long2ObjectLinkedOpenHashMap();//current tracking map.
            for(int priorityId = this.firstQueue; priorityId < this.field_219419_a && list.size()<roomLeft; ++priorityId)
            {
                if (!this.field_219420_b.get(priorityId).isEmpty())
                {
                    // Levels below 33 all use field_222617_m; a higher level passes priorityId -
                    // 33 to func_222581_a, e.g. level 35 passes 2.
                    ChunkStatus currentStatus = priorityId<33? ChunkStatus.field_222617_m : ChunkStatus.func_222581_a(priorityId - 33);
                    Iterator<Long2ObjectMap.Entry<List<Optional<T>>>> iter = Long2ObjectMaps.fastIterator(this.field_219420_b.get(priorityId));
                    while(iter.hasNext() && list.size()<roomLeft) {
                        Long2ObjectMap.Entry<List<Optional<T>>> entry = iter.next();
                        long chunk = entry.getLongKey();
                        // Skips a chunk that also has tasks at a lower level, since it is taken
                        // from that level first.
                        if(this.heightMap.get(chunk)<priorityId)
                            continue;
                        if (this.canTaskBeExecuted(chunk,currentStatus,statusMap))
                        {
                            statusMap.put(chunk,currentStatus);
                            for (Optional<T> optional : entry.getValue())
                                list.add(optional.<Either<T, Runnable>>map(Either::left).orElseGet(() -> Either.right(this.acquire(chunk))));
                            // The entry is removed before updateHeight so that the chunk's next
                            // lowest level, if any, is recorded.
                            iter.remove();
                            this.updateHeight(chunk);
                            // At field_222613_i only one chunk is taken per level in each call.
                            if(currentStatus==ChunkStatus.field_222613_i)
                                break;
                        }
                    }
                }
            }
            // Moves firstQueue past levels that iter.remove has emptied.
            this.updateQueueHeight();
            return list.stream();
        }
        else
            return null;
    }
    protected boolean canTaskBeExecuted(long chunk, ChunkStatus status, Long2ObjectMap<ChunkStatus> statusMap)
    {
        int askX = ChunkPos.func_212578_a(chunk);
        int askZ = ChunkPos.func_212579_b(chunk);
        // Chunks at the same status must be more than twice that status's range apart.
        int doubleDistance = this.radius.get(status.func_222584_c())*2;
        for(Long2ObjectMap.Entry<ChunkStatus> entry : Long2ObjectMaps.fastIterable(statusMap))
        {
            ChunkStatus other = entry.getValue();
            int distance = 0;
            if (other==status)
                distance = doubleDistance;
            else
                distance = this.radius.get(this.findRadius(other,status))+1;
            long pos = entry.getLongKey();
            // Rejects when both axis gaps are within distance, e.g. distance 6 with a picked chunk
            // at 0,0 rejects 6,2 but allows 7,0.
            if (distance >= Math.abs(ChunkPos.func_212578_a(pos) - askX) && distance >= Math.abs(ChunkPos.func_212579_b(pos) - askZ))
                return false;
        }
        return true;
    }
    //radius map key for a status pair, higher status index in the upper bits
    protected int findRadius(ChunkStatus left, ChunkStatus right)
    {
        // Order-independent, e.g. indices 2 and 5 in either order give 5 << 8 | 2 = 1282.
        return left.func_222584_c()>right.func_222584_c() ? left.func_222584_c()<<8|right.func_222584_c() : right.func_222584_c()<<8|left.func_222584_c();
    }
    public String toString() {
        // Shows the queue name and the current firstQueue.
        return this.field_219422_d + " " + this.firstQueue + "...";
    }
}
