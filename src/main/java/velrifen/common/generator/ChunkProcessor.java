/*
 * Drives one chunk pregeneration task through repeated tick hooks, once prepaireTask and then
 * startTask have run. onTickStop pulls chunk entries from the ChunkProcess into a main queue.
 * Entries needing a sub pass go to a light queue, either directly or later through chunksToLight
 * once ChunkUnloader reports them unloaded, and finished entries go to the unloader. The queue
 * callbacks onMainPassFinished and onLightPassFinished keep the done counters that feed the speed
 * counters, the periodic status line, the stuck check and the client data. Work time is the
 * current segment since start plus the time banked in the task on pause or stop.
 */
package velrifen.common.generator;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ForkJoinWorkerThread;

import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Util;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.TextFormatting;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.base.api.TextUtil;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;
import velrifen.common.manager.ServerManager;
import velrifen.common.utils.collections.FIFOQueue;
import velrifen.common.utils.misc.Area;
import velrifen.common.utils.misc.IntCounter;

public class ChunkProcessor implements IProcess<ChunkProcess, ITask>
{
  public static Logger LOGGER = LogManager.getLogger("Pregen");
  
  /**
   * Fed each tick with the cumulative main pass count, meaning chunks done plus the partial
   * progress of the main queue; its total value is reported as the shaping speed.
   */
  IntCounter gen_speed = new IntCounter(400 * 50);
  /**
   * Fed with the light pass count; its total value is the active speed used for the time estimate
   * and for the speed stored per dimension.
   */
  IntCounter light_speed = new IntCounter(400 * 50);
  /**
   * Fed with the same count as gen_speed; a full window totalling zero or less while the main
   * queue works is treated as a stall.
   */
  IntCounter timeout = new IntCounter(120 * 20);
  PrepareProgress progress = null;
  ITask task;
  String taskName;
  ChunkProcess process = null;

  /**
   * Main pass queue; each entry it finishes is handed to onMainPassFinished.
   */
  GeneratorQueue mainQueue = new GeneratorQueue(1000, 1, true, this::onMainPassFinished);
  /**
   * Sub pass queue; its active file count is set in startTask, and each entry it finishes is
   * handed to onLightPassFinished.
   */
  GeneratorQueue lightQueue = new GeneratorQueue(750, 3, false, this::onLightPassFinished);
  ChunkUnloader unloader = new ChunkUnloader();
  /**
   * Entries that finished the main pass but must wait before the light pass; toLight holds the sum
   * of their total sizes.
   */
  FIFOQueue<ChunkEntry> chunksToLight = new FIFOQueue<>();

  Instant start;
  /**
   * Work time at which the main pass ran out of work; while null, completion reports the full work
   * time for both durations.
   */
  Duration terrainFinish = null;
  boolean multithreaded = false;
  boolean wasFull = false;

  /**
   * normalDone and lightDone count chunks through the main and light passes; toLight counts chunks
   * waiting in chunksToLight.
   */
  long normalDone = 0, lightDone = 0, toLight = 0;

  /**
   * Shared by onTickStart (only while preparing) and onTickStop; it paces the 20-tick reports and
   * the periodic speed storing.
   */
  int ticker = 0;

  /**
   * The task's own pause state, separate from the server pause flag passed to onTickStop.
   */
  boolean unpaused = true;
  /**
   * Set by prepaireTask and required by startTask, which clears it again.
   */
  boolean prepaire = false;

  @Override
  public void prepaireTask(PrepareProgress progress, String taskName)
  {
    this.progress = progress;
    this.taskName = taskName;
    this.prepaire = true;
  }

  @Override
  public boolean startTask(ITask task, ChunkProcess process)
  {
    // Rejects the start unless prepaireTask ran first and any preparation progress is still alive.
    if(process == null || task == null || !prepaire || progress != null && !progress.isAlive()) return false;

    this.gen_speed.clear();
    this.light_speed.clear();
    this.chunksToLight.clear();
    this.timeout.clear();

    this.normalDone = this.lightDone = this.toLight = 0;
    this.ticker = 0;

    this.task = task;
    this.process = process;
    this.start = Instant.now();
    this.unpaused = true;
    this.prepaire = false;
    this.wasFull = false;
    // Clearing progress ends the preparation messages sent from onTickStart.
    this.progress = null;
    this.multithreaded = PregenConfig.INSTANCE.threadScheduler.get();
    // Multithreaded runs let the light queue work on 3 files at once, otherwise 1.
    this.lightQueue.setActiveFiles(multithreaded ? 3 : 1);

    return true;
  }

  @Override
  public boolean isMultithreaded()
  {
    return this.multithreaded;
  }

  @Override
  public boolean isBlockingRetrogen()
  {
    return true;
  }

  @Override
  public String getTaskName()
  {
    return this.taskName;
  }

  public ITask getTask()
  {
    return this.task;
  }

  @Override
  public UUID getTaskId()
  {
    return this.task == null ? null : this.task.getTaskId();
  }

  @Override
  public boolean isRunning()
  {
    return this.unpaused;
  }

  @Override
  public void pauseTask()
  {
    if(this.process == null || !unpaused) return;
    // Banks the time since start in the task so getWorkTime keeps counting it.
    if(this.task != null) this.task.addActiveTime(Duration.between(this.start, Instant.now()).toMillis());
    this.unpaused = false;
  }

  @Override
  public void resumeTask()
  {
    if(this.process == null || unpaused) return;
    this.unpaused = true;
    // Clearing the timeout keeps a window filled while paused from tripping the stuck check right
    // after resuming; the new start begins the next time segment.
    this.timeout.clear();
    this.start = Instant.now();
  }

  @Override
  public void stopTask()
  {
    this.prepaire = false;
    if(this.process == null) return;
    // Removes the stored task record, then interrupts the process, both queues and every entry
    // still waiting in the unloader.
    TaskStorage.getGenStorage().stopTask(getTaskName());
    this.process.interrupt();
    this.mainQueue.interrupt();
    this.lightQueue.interrupt();
    this.unloader.forceFinish(this.process);
    this.chunksToLight.clear();
    this.process = null;
    if(this.task != null)
    {
      // A paused task banked its time when it was paused.
      if(this.unpaused) this.task.addActiveTime(Duration.between(this.start, Instant.now()).toMillis());
      this.task = null;
    }
    if(this.progress != null)
    {
      this.progress.interruptTask();
      this.progress = null;
    }
  }

  @Override
  public void onTickStart()
  {
    // While preparing, every 20th call checks that preparation is alive and broadcasts its
    // progress; the first call reports because ticker starts at 0.
    if(this.progress != null && (ticker++) % 20 == 0)
    {
      if(!this.progress.isAlive())
      {
        stopTask();
        return;
      }
      long value = this.progress.getValue();
      long max = this.progress.getMax();
      // For example 250 of 1000 gives 25.0.
      double percent = (double) value / (double) max * 100;

      ServerManager.INSTANCE.listen(TextUtil.translate("process.chunk_pregen.prepare", NUMBERS.format(value), NUMBERS.format(max), ItemStack.field_111284_a.format(percent)).func_240699_a_(TextFormatting.AQUA));
    }
  }

  @Override
  public void onTickStop(boolean paused)
  {
    // Skips everything without a task or while the server is paused; the task's own pause only
    // stops new work from being drained.
    if(this.process == null || paused) return;
    // Entries the unloader saw unloaded that still need work land in chunksToLight, and their
    // sizes add to toLight.
    this.toLight += this.unloader.process(this.chunksToLight);
    this.process.onTick();
    if(this.unpaused)
    {
      // Single-threaded tasks with a sub pass feed the light queue directly and bypass the main
      // queue, except BLOCK_POST, whose main pass marks the primers as decorated.
      if(!this.multithreaded && this.process.getTaskType().hasSubTask() && this.process.getTaskType() != GenerationType.BLOCK_POST)
        this.process.drainIntoQueue(this.lightQueue);
      else
      {
        this.process.drainIntoQueue(this.mainQueue);
        // Moves waiting entries into the light queue in order and stops at the first one it
        // refuses; an entry is only dequeued after it was accepted.
        while(!this.chunksToLight.isEmpty() && this.lightQueue.enqueue(this.chunksToLight.first()))
          this.toLight -= this.chunksToLight.dequeue().getTotalSize();
      }
    }
    this.mainQueue.tick();
    this.lightQueue.tick();
    this.gen_speed.setNewValue(this.normalDone + this.mainQueue.getSubProgress());
    this.timeout.setNewValue(this.normalDone + this.mainQueue.getSubProgress());
    // The light counter is not fed until some light work has begun.
    if(this.lightDone > 0 || this.lightQueue.getSubProgress() > 0)
      this.light_speed.setNewValue(this.lightDone + this.lightQueue.getSubProgress());
    // Every 20 ticks while running, the status line is built from the configured loggers joined by
    // the split text, and the stuck check runs.
    if((this.ticker++) % 20 == 0 && this.unpaused)
    {
      IFormattableTextComponent text = TextUtil.translate("process.chunk_pregen.logger_split").func_230531_f_();
      List<ChunkLogger> logger = PregenConfig.INSTANCE.loggerOrder.get();
      for(int i = 0, m = logger.size(); i < m; i++)
      {
        ChunkLogger log = logger.get(i);
        log.append(text, this);
        if(i != m - 1) text.func_230529_a_(TextUtil.translate("process.chunk_pregen.logger_split"));
      }
      ServerManager.INSTANCE.listen(text);
      // On a stall the worker stacks are logged, the main queue tries to unstick itself, and the
      // timeout window restarts.
      if(!this.mainQueue.isNotWorking() && this.timeout.isFull() && this.timeout.getTotalValue() <= 0)
      {
        this.printThreadPool();
        this.mainQueue.attemptUnstucking();
        this.timeout.clear();
      }
    }
    if(this.task != null)
    {
      // prev is true only when light_speed has just become full, so the speed is stored once on
      // that change and then every 24000 ticks (20 * 60 * 20) while it stays full.
      if(this.wasFull != this.light_speed.isFull())
      {
        boolean prev = !this.wasFull;
        this.wasFull = this.light_speed.isFull();
        if(prev) PregenConfig.INSTANCE.storeSpeed(this.task.dimension(), this.light_speed.getTotalValue());
      }
      else if(this.wasFull && this.ticker % (20 * 60 * 20) == 0) PregenConfig.INSTANCE.storeSpeed(this.task.dimension(), this.light_speed.getTotalValue());
    }
    this.process.getProvider().func_212863_j_().func_215588_z_();

    // Completion needs the process done, both queues and the unloader idle, and the task unpaused.
    if(this.process.isDone() && this.mainQueue.isNotWorking() && this.lightQueue.isNotWorking() && this.unloader.isFinished() && this.unpaused) this.onTaskFinished();
  }

  /**
   * Builds one message holding the stack trace of each fork-join worker thread in the pool from
   * Util.func_215072_e, and logs it.
   */
  public void printThreadPool()
  {
    IFormattableTextComponent component = TextUtil.translate("process.chunk_pregen.stuck.start");
    for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
    {
      Thread thread = entry.getKey();
      if(!(thread instanceof ForkJoinWorkerThread) || ((ForkJoinWorkerThread)thread).getPool() != Util.func_215072_e()) continue;
      IFormattableTextComponent threadData = TextUtil.translate("process.chunk_pregen.stuck.thread", thread.getName());

      for(StackTraceElement element : entry.getValue())
        threadData.func_240702_b_(element.toString()).func_230529_a_(TextUtil.translate("process.chunk_pregen.stuck.split"));

      component.func_230529_a_(threadData);
    }
    ChunkVelrifen.LOGGER.info(component.getString());
  }

  protected void onTaskFinished()
  {
    ServerManager.INSTANCE.listen(TextUtil.translate("process.chunk_pregen.finish.cleanup"));
    this.process.getProvider().func_217210_a(false);
    ServerManager.INSTANCE.listen(TextUtil.translate("process.chunk_pregen.finish", this.getTime(), this.process.getTotalChunks()));
    // Time and chunk total are read before process.onTaskFinished runs and process is cleared, and
    // the task's dimension is read before task is cleared.
    Duration time = this.getWorkTime();
    long total = this.process.getTotalChunks();
    this.process.onTaskFinished();
    this.process = null;
    this.task.onCompletion(this.terrainFinish == null ? time : this.terrainFinish, time, total);
    TaskStorage.getGenStorage().removeTask(this.task.getName());
    ServerManager.INSTANCE.onTaskFinished(task.dimension());
    this.task = null;
  }

  protected void onMainPassFinished(ChunkEntry file)
  {
    // Every entry that finishes the main pass counts toward normalDone, whatever route it takes
    // next.
    this.normalDone += file.getTotalSize();
    // Records the work time as terrainFinish once the process has no more chunks and the main
    // queue is idle.
    if(this.process.isDone() && this.mainQueue.isNotWorking()) this.terrainFinish = this.getWorkTime();
    // One route is taken: unloaded entries count as light done; while running, entries needing a
    // sub pass go straight to an idle light queue; skipped entries lose the skip and, with a sub
    // pass, wait in chunksToLight; the rest go to the unloader.
    if(file.isUnloaded()) this.lightDone += file.getTotalSize();
    else if(this.unpaused && file.hasSubTask() && !file.isTaskFinished() && this.lightQueue.isNotWorking() && this.lightQueue.enqueue(file)) return;//Successful enqueued
    else if(file.isSkipped())
    {
      file.removeSkip();
      if(file.hasSubTask()) {
        this.chunksToLight.enqueue(file);
        this.toLight += file.getTotalSize();
      }
      return;
    }
    else this.unloader.enqueue(file);
  }

  protected void onLightPassFinished(ChunkEntry file)
  {
    // Entries finishing the light pass count toward lightDone and then wait for unloading.
    this.lightDone += file.getTotalSize();
    this.unloader.enqueue(file);
  }

  protected Duration getWorkTime()
  {
    // abs() makes the order of the two instants irrelevant; time banked in the task is added to
    // the current segment.
    Duration duration = Duration.between(Instant.now(), this.start).abs();
    return this.task == null ? duration : duration.plusMillis(this.task.getActiveTime());
  }

  protected String getTime()
  {
    return DurationFormatUtils.formatDuration(this.getWorkTime().toMillis(), "HH:mm:ss");
  }

  public long getTotal()
  {
    return this.process != null ? this.process.getTotalChunks() : 0L;
  }

  public long getGenDone()
  {
    // Single-threaded runs report the light counter as the generation count.
    return this.multithreaded ? this.gen_speed.getLastValue() : this.light_speed.getLastValue();
  }

  public long getLightDone()
  {
    return this.light_speed.getLastValue();
  }

  public float getActiveSpeed()
  {
    return this.light_speed.getTotalValue();
  }

  @Override
  public long getExpectedTime()
  {
    if(this.process == null) return 0L;
    float speed = this.light_speed.getTotalValue();
    if(speed <= 0.0F) return 0;
    // Remaining chunks are divided by the speed, truncated, then multiplied by 50, the
    // milliseconds of one server tick; 10000 remaining at 20 gives 500, so 25000.
    return (long) ((this.process.getTotalChunks() - this.lightDone) / speed) * 50L;
  }

  @Override
  public byte getClientDataId()
  {
    return 1;
  }

  @Override
  public void sendClientData(PacketBuffer buffer)
  {
    // The client reads these fields in this order: an idle flag, the name, the generation type (-1
    // without a task) and three memory values. Then comes either the running block or the two
    // preparation progress values.
    buffer.writeBoolean(this.prepaire || task == null || process == null);
    buffer.func_180714_a(this.taskName);
    buffer.writeByte(this.task == null ? -1 : this.task.getGenType());
    Runtime runtime = Runtime.getRuntime();
    buffer.writeLong(runtime.totalMemory());
    buffer.writeLong(runtime.maxMemory());
    buffer.writeLong(runtime.freeMemory());
    if(!this.prepaire && this.task != null && this.process != null)
    {
      buffer.writeBoolean(this.unpaused);
      if(this.process.isValidating())
      {
        buffer.writeBoolean(true);
        long progress[] = this.process.getValidationProgress();
        buffer.writeLong(progress[0]);
        buffer.writeLong(progress[1]);
      }
      else buffer.writeBoolean(false);
      buffer.writeBoolean(this.multithreaded);
      buffer.writeLong(this.getWorkTime().toMillis());//RunTime
      buffer.writeLong(this.process.getTotalChunks());
      // Single-threaded tasks with a sub pass, except BLOCK_POST, feed only the light queue in
      // onTickStop, so the light counter stands in for the shaping speed.
      buffer.writeLong(!this.multithreaded && this.process.getTaskType().hasSubTask() ? this.light_speed.getLastValue() : this.gen_speed.getLastValue());//Shape Speed last
      buffer.writeFloat(!this.multithreaded && this.process.getTaskType().hasSubTask() ? this.light_speed.getTotalValue() : this.gen_speed.getTotalValue());//Shape Speed Total
      buffer.writeLong(this.light_speed.getLastValue());//light speed last
      buffer.writeFloat(this.light_speed.getTotalValue());//light speed total
      buffer.writeInt(this.process.getPointsOfInterest());
      buffer.writeInt(this.process.getLoadedChunks());
      buffer.writeLong(this.toLight);
      buffer.writeInt(this.unloader.getChunksToUnload());
      Area area = this.lightQueue.getWorkingArea();
      // A presence flag comes before the optional working area.
      buffer.writeBoolean(area != null);
      if(area != null) area.write(buffer);
      buffer.func_179252_a(this.task.getTaskId());
    }
    else
    {
      buffer.writeLong(this.progress == null ? 0L : this.progress.getValue());//Progress
      buffer.writeLong(this.progress == null ? 0L : this.progress.getMax());//MaxValue
    }
  }
}
