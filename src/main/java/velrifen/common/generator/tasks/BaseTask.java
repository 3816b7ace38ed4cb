/*
 * Describes and builds chunk pre-generation jobs. It holds what every job shape shares: a name, a
 * target dimension, a generation type index, an id, an optional owner, an events flag and
 * accumulated active time. Subclasses add their geometry, extend write() and the NBT constructor
 * with their own keys, add shape-specific lines through append, and build the ChunkProcess through
 * the abstract createTask. The asynchronous createTask overload runs that builder on a supplied
 * executor.
 */
package velrifen.common.generator.tasks;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import velrifen.base.api.TextUtil;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.GenerationType;
import velrifen.common.manager.IProcess;
import velrifen.common.utils.misc.Area;

public abstract class BaseTask implements ITask {
    String name;
    RegistryKey<World> dimension;
    int genType;
    /**
     * A new task gets a random id; the NBT constructor replaces it with the saved one when
     * present, so a reloaded task keeps its identity.
     */
    UUID taskId = UUID.randomUUID();
    UUID owner;
    boolean throwEvents = true;
    /**
     * Running total fed by addActiveTime and persisted under active_time, so it survives save and
     * reload.
     */
    long activeTime = 0L;

    public BaseTask(CompoundNBT nbt){
        // Rebuilds the dimension key from the saved dim string and reads the name and the
        // generation type index through the plain constructor before the optional keys are
        // applied.
        this(nbt.func_74779_i("name"), RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(nbt.func_74779_i("dim"))), nbt.func_74762_e("genType"));
        // write() stores events only when it is true, so an absent key reads back as false.
        this.throwEvents = nbt.func_74767_n("events");
        this.activeTime = nbt.func_74763_f("active_time");
        // An old or hand-made tag without taskId keeps the random id from the field initialiser.
        if(nbt.func_186855_b("taskId")) {
            this.taskId = nbt.func_186857_a("taskId");
        }
        if(nbt.func_186855_b("owner")){
            this.owner = nbt.func_186857_a("owner");
        }
    }

    public BaseTask(String name, RegistryKey<World> dimension, int genType) {
        this.name = name;
        this.dimension = dimension;
        this.genType = genType;
    }

    @Override
    public void setOwner(UUID id) {
        this.owner = id;
    }

    public BaseTask setThrowEvents() {
        this.throwEvents = true;
        return this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public RegistryKey<World> dimension() {
        return this.dimension;
    }

    @Override
    public int getGenType() {
        return this.genType;
    }

    @Override
    public UUID getTaskId() {
        return this.taskId;
    }

    @Override
    public UUID getOwner() {
        return this.owner;
    }

    @Override
    public Area getArea() {
        // The area is the square around getCenter with getMaxRadius as its half-size, so each
        // subclass's radius rule also decides the reported area.
        return new Area(getCenter(), getMaxRadius());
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
        // The name literal is the root, and each insert adds a value followed by a separator as
        // siblings.
        IFormattableTextComponent text = TextUtil.literal(name);
        ITask.insert("task.chunk_pregen.name", getName(), text, TextFormatting.AQUA);
        ITask.insert("task.chunk_pregen.dimension", TextUtil.dimension(this.dimension()), text, TextFormatting.GREEN);
        // genType is used as an index into GenerationType.values(), so it must be within that
        // array's length or this throws.
        ITask.insert("task.chunk_pregen.genType", GenerationType.values()[genType].createText(), text, TextFormatting.AQUA);
        append(text);
        // Every insert ends with a separator, so the last sibling is always the trailing separator
        // and is dropped here before wrapping.
        ITask.removeLast(text.func_150253_a());
        return TextUtil.translate("task.chunk_pregen.wrap", text);
    }

    public abstract void append(IFormattableTextComponent builder);

    @Override
    public boolean isValid() {
        // Only the dimension is checked; ITask.loadTask discards tasks that fail this.
        return this.dimension != null;
    }

    @Override
    public CompoundNBT write() {
        CompoundNBT nbt = new CompoundNBT();
        nbt.func_74778_a("name", this.name);
        nbt.func_74778_a("dim", this.dimension.func_240901_a_().toString());
        // The generation type index is stored as a single byte.
        nbt.func_74774_a("genType", (byte)this.genType);
        nbt.func_186854_a("taskId", this.taskId);
        nbt.func_74772_a("active_time", this.activeTime);
        if(this.throwEvents)
            nbt.func_74757_a("events", this.throwEvents);
        if(this.owner != null)
            nbt.func_186854_a("owner", this.owner);
        return nbt;
    }

    @Override
    public void onCompletion(Duration worldGen, Duration light, long chunks) {

    }

    @Override
    public CompletableFuture<ChunkProcess> createTask(ServerWorld world, Executor exe, IProcess.PrepareProgress progress) {
        // Runs the subclass's shape building on the given executor and completes the future with
        // the process, or exceptionally if building throws.
        return CompletableFuture.supplyAsync(() -> createTask(world, progress), exe);
    }

    public abstract ChunkProcess createTask(ServerWorld world, IProcess.PrepareProgress progress);
}
