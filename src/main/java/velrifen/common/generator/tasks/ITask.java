/*
 * Defines the contract for pre-generation tasks and converts them to and from NBT through a
 * registry of numeric ids. init fills the registry, saveTask tags a task's own data with its id,
 * and loadTask uses that id to pick a constructor. The same shared helpers build the task
 * description, where each entry is followed by a separator that removeLast later strips.
 */
package velrifen.common.generator.tasks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;

import velrifen.base.api.TextUtil;
import velrifen.common.base.IBaseTask;
import velrifen.common.generator.ChunkProcess;

public interface ITask extends IBaseTask<ChunkProcess> {
    /**
     * Maps each task id from getId to the NBT constructor that rebuilds that task; it is empty
     * until init runs.
     */
    Int2ObjectMap<Function<CompoundNBT, ITask>> TASK_REGISTRY = new Int2ObjectOpenHashMap<>();

    /**
     * Must run before any loadTask call, since an empty registry makes every load return null.
     */
    static void init(){
        TASK_REGISTRY.put(1, SquareTask::new);
        TASK_REGISTRY.put(2, CircleTask::new);
        TASK_REGISTRY.put(3, SquareExpansionTask::new);
        TASK_REGISTRY.put(4, CircleExpansionTask::new);
        TASK_REGISTRY.put(5, BenchmarkTask::new);
        TASK_REGISTRY.put(6, SquareAreaTask::new);
        TASK_REGISTRY.put(7, CircleAreaTask::new);
    }

    static ITask loadTask(CompoundNBT nbt){
        // A tag without an id reads as 0, which has no entry, so such a tag loads as null.
        Function<CompoundNBT, ITask> creator = TASK_REGISTRY.get(nbt.func_74762_e("id"));
        if(creator == null)
            return null;
        ITask task = creator.apply(nbt);
        // A rebuilt task whose isValid is false is dropped as null, the same as an unknown id.
        return task == null || !task.isValid() ? null : task;
    }

    static CompoundNBT saveTask(ITask task){
        if(task == null)
            return null;
        CompoundNBT nbt = task.write();
        // The id is written after the task's own data, so it overrides any id key that write()
        // might have stored.
        nbt.func_74774_a("id", task.getId());
        return nbt;
    }

    static void insert(String key, Object value, IFormattableTextComponent parent, TextFormatting... formats){
        // Appends the formatted entry and then a separator, so consecutive calls produce a
        // separator-joined list.
        parent.func_230529_a_(TextUtil.translate(key, value).func_240701_a_(formats)).func_230529_a_(TextUtil.translate("task.chunk_pregen.split"));
    }

    /**
     * Chosen when the caller passes an Object[], such as the from and to coordinate pairs, rather
     * than a single value.
     */
    static void insert(String key, Object[] value, IFormattableTextComponent parent, TextFormatting... formats){
        parent.func_230529_a_(TextUtil.translate(key, value).func_240701_a_(formats)).func_230529_a_(TextUtil.translate("task.chunk_pregen.split"));
    }

    static void removeLast(List<ITextComponent> siblings) {
        // Throws if the list is empty, so at least one insert must come before this.
        siblings.remove(siblings.size() - 1);
    }

    UUID getOwner();

    void setOwner(UUID id);

    int getGenType();

    ChunkPos getCenter();

    int getMaxRadius();

    void onCompletion(Duration worldGen, Duration light, long chunks);
}
