/*
 * Deletes saved chunks that lie outside a square of half-width radius around a center chunk, by
 * scanning the dimension's region files instead of building a shape. Regions that lie wholly
 * within the square are skipped. In every other region, each of the 1024 local slots that is
 * outside the square and passes the region file's check is marked in a BitSet, keyed by the
 * region's packed coordinates. getTaskSize runs the same scan without collecting and caches the
 * count; createTask refreshes that count, and write saves it under the cache key.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.BitSet;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public class DeletionExcess extends BaseDeletionTask {


    ChunkPos center;
    int radius;
    /**
     * -1 means not yet counted; a real count is zero or more.
     */
    long cachedSize = -1;

    public DeletionExcess(CompoundNBT tag) {
        super(tag);
        this.center = new ChunkPos(tag.func_74763_f("center"));
        this.radius = tag.func_74762_e("radius");
        // Without a cache key, the count is recomputed on the first getTaskSize call.
        this.cachedSize = tag.func_74764_b("cache") ? tag.func_74763_f("cache") : -1;
    }

    public DeletionExcess(String name, RegistryKey<World> dimension, ChunkPos center, int radius) {
        super(name, dimension);
        this.center = center;
        this.radius = radius;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT nbt = super.write();
        nbt.func_74768_a("radius", this.radius);
        nbt.func_74772_a("center", this.center.func_201841_a());
        if (this.cachedSize != -1) {
            nbt.func_74772_a("cache", this.cachedSize);
        }
        return nbt;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public ITextComponent getShapeName() {
        return TextUtil.translate("task.chunk_pregen.shape_type.excess");
    }

    @Override
    public int getMaxRadius() {
        return this.radius;
    }

    @Override
    public ChunkPos getCenter() {
        return this.center;
    }

    @Override
    public long getTaskSize() {
        // The first call scans every region file; later calls reuse the stored count.
        return this.cachedSize == -1 ? (this.cachedSize = this.calculateCacheSize()) : this.cachedSize;
    }

    @Override
    public void append(IFormattableTextComponent builder) {
        ITask.insert("task.chunk_pregen.task_type", TextUtil.translate("task.chunk_pregen.shape_type.excess"), builder, TextFormatting.DARK_PURPLE);
        ITask.insert("task.chunk_pregen.x_coord", this.center.field_77276_a, builder, TextFormatting.YELLOW);
        ITask.insert("task.chunk_pregen.z_coord", this.center.field_77275_b, builder, TextFormatting.YELLOW);
        // The single radius is shown under the min-radius label.
        ITask.insert("task.chunk_pregen.min_radius", this.radius, builder, TextFormatting.BLUE);
    }

    @Override
    public ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress) {
        Long2ObjectMap<BitSet> toDelete = new Long2ObjectOpenHashMap<>();
        long total = 0;
        // 1024 per region file, one for each chunk slot a region holds.
        progress.setMax(this.getRegionFiles().size() * 1024L);
        for (Path subFile : this.getRegionFiles()) {
            // Stops scanning once progress reports not alive; the deleter is still built from
            // whatever was collected so far.
            if (!progress.isAlive()) {
                break;
            }
            String[] name = subFile.getFileName().toString().split("\\.");
            // The file name split on dots gives the region's x and z; shifting left by 5 gives its
            // first chunk, taken relative to the center. For r.2.-1.mca and center (0,0), that
            // gives minX 64 and minZ -32.
            int minX = (Integer.parseInt(name[1]) << 5) - this.center.field_77276_a;
            int minZ = (Integer.parseInt(name[2]) << 5) - this.center.field_77275_b;
            // A region is skipped when its first chunk and the chunk just past its last both fit
            // within the square. With radius 100 and center (0,0), r.0.0 (0 to 32) is skipped,
            // while r.3.0 (96 to 128) is scanned.
            if (minX >= -this.radius && minX + 32 <= this.radius && minZ >= -this.radius && minZ + 32 <= this.radius) {
                progress.growValue(1024);
                continue;
            }
            try (RegionFile file = new RegionFile(subFile.toFile(), subFile.getParent().toFile(), false)) {
                BitSet set = new BitSet(1024);
                for (int i = 0; i < 1024; i++) {
                    // Slot i maps to local x = i % 32 and z = i / 32, so bit i matches the slot
                    // checked in the region file.
                    int x = i % 32 + minX;
                    int z = i / 32 + minZ;
                    // A chunk is taken when it is outside the square on either axis and the region
                    // file's check on its local slot passes. With radius 10 and center (0,0), slot
                    // 15 of r.0.0 has x 15 and is taken.
                    if ((x > this.radius || x < -this.radius || z > this.radius || z < -this.radius) && file.func_222662_b(new ChunkPos(i % 32, i / 32))) {
                        set.set(i);
                        total++;
                    }
                }
                // Regions with nothing to delete stay out of the map.
                if (!set.isEmpty()) {
                    toDelete.put(ChunkPos.func_77272_a(Integer.parseInt(name[1]), Integer.parseInt(name[2])), set);
                }
                progress.growValue(1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The count of chunks queued for deletion replaces the cached size.
        this.cachedSize = total;
        return new ChunkDeleter(this.dimension, this.getSaveFile(), world).init(toDelete, this.center, progress);
    }

    /**
     * Applies the same tests as createTask, counting matches without collecting them, updating
     * progress or checking whether it is alive.
     */
    private long calculateCacheSize() {
        long total = 0;
        for (Path subFile : this.getRegionFiles()) {
            String[] name = subFile.getFileName().toString().split("\\.");
            int minX = (Integer.parseInt(name[1]) << 5) - this.center.field_77276_a;
            int minZ = (Integer.parseInt(name[2]) << 5) - this.center.field_77275_b;
            if (minX >= -this.radius && minX + 32 <= this.radius && minZ >= -this.radius && minZ + 32 <= this.radius) {
                continue;
            }
            try (RegionFile file = new RegionFile(subFile.toFile(), subFile.getParent().toFile(), false)) {
                for (int i = 0; i < 1024; i++) {
                    int x = i % 32 + minX;
                    int z = i / 32 + minZ;
                    if ((x > this.radius || x < -this.radius || z > this.radius || z < -this.radius) && file.func_222662_b(new ChunkPos(i % 32, i / 32))) {
                        total++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return total;
    }
}
