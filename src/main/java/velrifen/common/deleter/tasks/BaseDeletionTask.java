/*
 * Holds the state every chunk-deletion task shares: a name, a target dimension, a random task id
 * and the accumulated active time. These are written to and read back from NBT under fixed keys.
 * Subclasses supply a shape by reporting its center and radius, appending their fields to the
 * description and building a ChunkDeleter. The asynchronous createTask runs that build on a given
 * executor. The region-file helpers resolve the dimension's region folder and list its .mca files,
 * for subclasses that scan saved data.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import velrifen.base.api.TextUtil;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.misc.Area;

public abstract class BaseDeletionTask implements IDeletionTask {

    String name;

    RegistryKey<World> dimension;
    /**
     * Replaced by the stored id when the NBT holds a taskId key; otherwise each instance gets a
     * fresh random id.
     */
    UUID taskId = UUID.randomUUID();
    long activeTime = 0;

    public BaseDeletionTask(CompoundNBT nbt) {
        // The dim string becomes a ResourceLocation wrapped as a world key, matching the location
        // string that write stores.
        this(nbt.func_74779_i("name"), RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(nbt.func_74779_i("dim"))));
        if (nbt.func_186855_b("taskId")) {
            this.taskId = nbt.func_186857_a("taskId");
        }
        // A missing active_time key reads as 0.
        this.activeTime = nbt.func_74763_f("active_time");
    }

    public BaseDeletionTask(String name, RegistryKey<World> dimension) {
        this.name = name;
        this.dimension = dimension;
    }

    public abstract void append(IFormattableTextComponent builder);

    public abstract ChunkDeleter createTask(ServerWorld world, IProcess.PrepareProgress progress);

    @Override
    public boolean isValid() {
        return this.dimension != null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public UUID getTaskId() {
        return this.taskId;
    }

    @Override
    public Area getArea() {
        // Square area from the subclass's center and max radius; DeletionCircleArea, whose box
        // need not be square, overrides this.
        return new Area(getCenter(), getMaxRadius());
    }

    @Override
    public RegistryKey<World> dimension() {
        return this.dimension;
    }

    @Override
    public void addActiveTime(long amount) {
        this.activeTime += amount;
    }

    @Override
    public long getActiveTime() {
        return this.activeTime;
    }

    @Override
    public IFormattableTextComponent getTaskDescription() {
        IFormattableTextComponent builder = TextUtil.literal(this.name);
        // Name and dimension go in first, then the subclass's append adds its shape fields to the
        // same builder; the sibling list is then passed to ITask.removeLast before the whole is
        // wrapped.
        ITask.insert("task.chunk_pregen.name", this.getName(), builder, TextFormatting.AQUA);
        ITask.insert("task.chunk_pregen.dimension", TextUtil.dimension(this.dimension()), builder, TextFormatting.GREEN);
        this.append(builder);
        ITask.removeLast(builder.func_150253_a());
        return TextUtil.translate("task.chunk_pregen.wrap", builder);
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("name", this.name);
        // Stored as the key's location string so the NBT constructor can rebuild the key.
        tag.func_74778_a("dim", this.dimension.func_240901_a_().toString());
        tag.func_186854_a("taskId", this.taskId);
        tag.func_74772_a("active_time", this.activeTime);
        return tag;
    }

    @Override
    public CompletableFuture<ChunkDeleter> createTask(ServerWorld world, Executor exe, IProcess.PrepareProgress progress) {
        // Runs the subclass's synchronous build on exe; anything it throws completes the returned
        // future exceptionally instead of reaching the caller.
        return CompletableFuture.supplyAsync(() -> this.createTask(world, progress), exe);
    }

    protected Path getSaveFile() {
        // Save root: the parent of the folder the running server resolves for this FolderName
        // entry.
        return ServerLifecycleHooks.getCurrentServer().func_240776_a_(FolderName.field_237253_i_).getParent();
    }

    protected boolean isRegionFile(Path path) {
        // Only names ending in .mca pass; other files in the region folder are ignored.
        return path.getFileName().toString().endsWith(".mca");
    }

    protected List<Path> getRegionFiles() {
        // Lists the region folder of this task's dimension, resolved under the save root. A
        // missing or unreadable folder gives an empty list, so callers see no regions rather than
        // an error.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(DimensionType.func_236031_a_(this.dimension(), this.getSaveFile().toFile()).toPath().resolve("region"), this::isRegionFile)) {
            return ObjectIterators.pour(stream.iterator());
        } catch (IOException e) {
            return ObjectLists.emptyList();
        }
    }

}
