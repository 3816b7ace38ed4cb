/*
 * Coordinates chunk generation and deletion processes for the running server, keeping at most one
 * active process per dimension in the processor map. Commands start, pause, resume, stop, remove
 * or continue tasks. A process that finishes or is stopped is handed back to both queues, and the
 * next queued tasks are pulled, deletion before generation. Forge events drive each process's tick
 * hooks, the memory protector, an ETA status text, mini tasks and listener bookkeeping. The
 * running state is mirrored into the autoRestart config so that a server start can resume work,
 * and sendData packs live progress for clients.
 */
package velrifen.common.manager;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2BooleanMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.PacketBuffer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.RegionFile;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartingEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.base.api.TextUtil;
import velrifen.base.mixins.common.storage.ChunkLoaderMixin;
import velrifen.base.mixins.common.storage.IOWorkerMixin;
import velrifen.base.mixins.common.storage.RegionFileCacheMixin;
import velrifen.common.base.IBaseTask;
import velrifen.common.base.IMiniTask;
import velrifen.common.base.ListenerStorage;
import velrifen.common.base.PregenTaskEvent;
import velrifen.common.base.ProcessListener;
import velrifen.common.base.TaskStorage;
import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.deleter.DeletionProcessor;
import velrifen.common.deleter.tasks.IDeletionTask;
import velrifen.common.generator.ChunkProcess;
import velrifen.common.generator.ChunkProcessor;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.packets.CommandPacket;
import velrifen.common.networking.packets.SyncStatePacket;
import velrifen.common.networking.packets.TaskPacket;
import velrifen.common.utils.collections.SynchronizedLong2ObjectLinkedOpenHashMap;
import velrifen.common.utils.config.config.ConfigEntry;
import velrifen.common.utils.config.internal.SpeedEntry;
import velrifen.common.utils.misc.AverageCounter;

public class ServerManager {
	public static final ServerManager INSTANCE = new ServerManager();

	/**
	 * The active process for each dimension. The same map instance is passed to both queues below.
	 */
	public Object2ObjectMap<RegistryKey<World>, IProcess<?, ?>> processor = new Object2ObjectLinkedOpenHashMap<>();
	public TaskQueue<ChunkProcess, ITask, ChunkProcessor> generation = new TaskQueue<>(true, ChunkProcessor.class, processor, TaskStorage::getGenStorage);
	public TaskQueue<ChunkDeleter, IDeletionTask, DeletionProcessor> deletion = new TaskQueue<>(false, DeletionProcessor.class, processor, TaskStorage::getDeletionStorage);
	/**
	 * Side tasks keyed by id. They are updated at the end of every server tick and dropped once
	 * update returns false.
	 */
	Map<UUID, IMiniTask> miniTasks = new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Players who receive messages through listen. The set is cleared once no process or mini task
	 * remains.
	 */
	Set<ProcessListener> listeners = new ObjectLinkedOpenHashSet<>();
	AverageCounter memoryAverage = new AverageCounter(600);
	/**
	 * Worker count used to populate both queues in init.
	 */
	int size;
	/**
	 * Records whether the ETA text was set on the last tick, so the plain server text is restored
	 * once rather than every tick.
	 */
	boolean wasActive = false;

	public void init() {
		MinecraftForge.EVENT_BUS.register(this);
		int index = PregenConfig.INSTANCE.threadingRule.get();
		int cores = Runtime.getRuntime().availableProcessors();
		// Rule 0 gives one worker, rule 1 gives half the cores, and any other rule gives cores
		// divided by 1.5, rounded, never below 1. With 8 cores: rule 1 gives 4 and rule 2 gives
		// round(5.33) = 5. With 1 core, rule 1 computes 0 and is raised to 1.
		size = index == 0 ? 1 : Math.max(1, index == 1 ? cores / 2 : Math.round(cores / 1.5f));
		generation.populate(size, ChunkProcessor::new);
		deletion.populate(size, DeletionProcessor::new);
	}

	public int getProcessors() {
		return size;
	}

	public long getSeed() {
		return this.getServer().func_71218_a(World.field_234918_g_).func_72905_C();
	}

	private MinecraftServer getServer() {
		return ServerLifecycleHooks.getCurrentServer();
	}

	/**
	 * A running ChunkProcessor reports its live speed. Otherwise the configured speed for the
	 * dimension is used, or 1 when none is configured.
	 */
	public float getChunksPerTick(RegistryKey<World> dimension) {
		IProcess<?, ?> process = this.processor.get(dimension);
		if (process instanceof ChunkProcessor) {
			return ((ChunkProcessor) process).getActiveSpeed();
		} else {
			SpeedEntry entry = PregenConfig.INSTANCE.mappedSpeedConfig.get(dimension);
			return entry == null ? 1f : entry.getSpeed();
		}
	}

	/**
	 * Collects the task id and running flag of every process that currently has a task, then hands
	 * them to the creator together with both queues' task lists.
	 */
	public <T> T getTasks(TaskPacket.TaskFunction<T> creator) {
		Object2BooleanMap<UUID> map = new Object2BooleanLinkedOpenHashMap<>();
		for (IProcess<?, ?> value : this.processor.values()) {
			UUID id = value.getTaskId();
			if (id == null) {
				continue;
			}
			map.put(id, value.isRunning());
		}
		return creator.apply(this.generation.getTasks(), this.deletion.getTasks(), map);
	}

	public void startMiniTask(UUID taskId, IMiniTask task) {
		this.miniTasks.put(taskId, task);
	}

	public void interruptMiniTask(UUID taskId) {
		IMiniTask task = this.miniTasks.remove(taskId);
		if (task != null) {
			task.interrupt();
		}
	}

	public boolean hasRetroBlockingTask() {
		for (IProcess<?, ?> process : this.processor.values()) {
			if (process.isBlockingRetrogen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Refuses everything while a benchmark runs. Listeners are only registered when the queue
	 * accepted the task. The return value is always 0 for the command system.
	 */
	public int startTask(IBaseTask<?> task, UUID id, Consumer<ITextComponent> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(TextUtil.translate("command.chunk_pregen.benchmark.active_queue"));
			return 0;
		}
		if (this.getServer() instanceof DedicatedServer && Runtime.getRuntime().availableProcessors() <= 1 && PregenConfig.INSTANCE.showDockerWarning.get()) {
			listener.accept(TextUtil.translate("command.chunk_pregen.misc.docker").func_230531_f_().func_240699_a_(TextFormatting.DARK_RED));
		}
		if (task instanceof ITask) {
			ITask gen = (ITask) task;
			// Tasks started for the preview owner keep their existing owner instead of being
			// reassigned to it.
			if (!ProcessListener.PREVIEW.getOwner().equals(id)) {
				gen.setOwner(id);
			}
			if (this.generation.startTask(gen, listener, this.getServer())) {
				this.updateListeners(id, true);
			}
		} else if (task instanceof IDeletionTask) {
			if (this.deletion.startTask((IDeletionTask) task, listener, this.getServer())) {
				this.updateListeners(id, true);
			}
		}
		// Persists whether anything now runs, so a restart knows to resume.
		this.updateAutoRestart();
		return 0;
	}

	public int pauseTask(String taskName, Consumer<ITextComponent> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(TextUtil.translate("command.chunk_pregen.benchmark.pause"));
			return 0;
		}
		boolean found = false;
		// A null name matches every process; otherwise names compare case-insensitively. Only
		// running processes are paused. The error message appears when nothing matched or nothing
		// was running.
		for (IProcess<?, ?> entry : this.processor.values()) {
			if (taskName != null && !taskName.equalsIgnoreCase(entry.getTaskName())) {
				continue;
			}
			if (entry.isRunning()) {
				entry.pauseTask();
				found = true;
				listener.accept(TextUtil.translate("command.chunk_pregen.process.pause", entry.getTaskName()));
			}
		}
		if (!found) {
			listener.accept(TextUtil.translate("command.chunk_pregen.process.pause.error"));
		}
		return 0;
	}

	public int resumeTask(String taskName, Consumer<ITextComponent> listener) {
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			listener.accept(TextUtil.translate("command.chunk_pregen.benchmark.resume"));
			return 0;
		}
		boolean found = false;
		// Mirrors pauseTask, except it resumes only processes that are not running.
		for (IProcess<?, ?> entry : this.processor.values()) {
			if (taskName != null && !taskName.equalsIgnoreCase(entry.getTaskName())) {
				continue;
			}
			if (!entry.isRunning()) {
				entry.resumeTask();
				found = true;
				listener.accept(TextUtil.translate("command.chunk_pregen.process.resume", entry.getTaskName()));
			}
		}
		if (!found) {
			listener.accept(TextUtil.translate("command.chunk_pregen.process.resume.error"));
		}
		return 0;
	}

	/**
	 * Set interrupt to true when work should continue after the next start (shutdown, memory
	 * protector). The autoRestart flag is then left set, and onServerStarted resumes from it.
	 */
	public int stopTask(String taskName, Consumer<ITextComponent> listener, boolean interrupt) {
		boolean found = false;
		// Removal goes through the iterator so the map can shrink during the loop. Each stopped
		// process is handed to both queues, because the map does not record which queue it came
		// from.
		Iterator<IProcess<?, ?>> iter = this.processor.values().iterator();
		while (iter.hasNext()) {
			IProcess<?, ?> entry = iter.next();
			if (taskName != null && !taskName.equalsIgnoreCase(entry.getTaskName())) {
				continue;
			}
			listener.accept(TextUtil.translate("command.chunk_pregen.process.stop", entry.getTaskName()));
			entry.stopTask();
			found = true;
			this.generation.consume(entry);
			this.deletion.consume(entry);
			iter.remove();
		}
		if (!found) {
			listener.accept(TextUtil.translate("command.chunk_pregen.process.stop.error"));
		} else {
			this.listeners.clear();
			MinecraftForge.EVENT_BUS.post(new PregenTaskEvent.StoppedAll());
		}
		if (!this.isRunning() && !interrupt) {
			PregenConfig.INSTANCE.autoRestart.set(false);
			PregenConfig.INSTANCE.save();
		}
		if (BenchmarkManager.INSTANCE.isBenchmarkRunning()) {
			BenchmarkManager.INSTANCE.interruptBenchmark();
		}
		return 0;
	}

	/**
	 * Stops the matching process first, then drops queued tasks with that name from both queues
	 * and reports the combined count.
	 */
	public int removeTask(String taskName, Consumer<ITextComponent> listener) {
		this.stopTask(taskName, listener, false);
		int total = this.generation.removeTasks(taskName) + this.deletion.removeTasks(taskName);
		listener.accept(total > 0 ? TextUtil.translate("command.chunk_pregen.process.remove", total) : TextUtil.translate("command.chunk_pregen.process.remove.error"));
		return 0;
	}

	/**
	 * Deletion is tried first; generation is only tried when no deletion task with that name
	 * continued.
	 */
	public int continueTask(String name, UUID id, Consumer<ITextComponent> listener) {
		if (this.deletion.continueTask(name, listener, this.getServer())) {
			this.updateListeners(id, true);
			this.updateAutoRestart();
		} else if (this.generation.continueTask(name, listener, this.getServer())) {
			this.updateListeners(id, true);
			this.updateAutoRestart();
		} else {
			listener.accept(TextUtil.translate("command.chunk_pregen.process.continue.error"));
		}
		return 0;
	}

	/**
	 * Starts as many deletion tasks as the queue allows. Generation tasks are only pulled when no
	 * deletion task started, so queued deletions always run ahead of generation.
	 */
	public int continueTask(Consumer<ITextComponent> listener) {
		this.updateListeners(null, true);
		MinecraftServer server = this.getServer();
		boolean noneStarted = true;
		while (this.deletion.findNextTask(listener, server, true)) {
			noneStarted = false;
		}
		if (noneStarted) {
			while (this.generation.findNextTask(listener, server, true)) {
				noneStarted = false;
			}
		}
		this.updateAutoRestart();
		return 0;
	}

	/**
	 * Also called with null from onServerStarted purely to start queued work. After removing the
	 * finished process, the next tasks are pulled in the same deletion-first order as
	 * continueTask. Messages go to the listeners because no command sender exists here.
	 */
	public void onTaskFinished(RegistryKey<World> type) {
		IProcess<?, ?> entry = this.processor.remove(type);
		if (entry != null) {
			this.generation.consume(entry);
			this.deletion.consume(entry);
		}
		this.updateListeners(null, true);
		Consumer<ITextComponent> listener = this::listen;
		MinecraftServer server = this.getServer();
		boolean noneStarted = true;
		while (this.deletion.findNextTask(listener, server, true)) {
			noneStarted = false;
		}
		if (noneStarted) {
			while (this.generation.findNextTask(listener, server, true)) {
				noneStarted = false;
			}
		}
		// Only when nothing new started and nothing still runs is the benchmark notified and the
		// listener set emptied.
		if (noneStarted && !this.isRunning()) {
			BenchmarkManager.INSTANCE.onBenchmarksFinished(this::listen);
			if (this.shouldFinishListening()) {
				this.listeners.clear();
			}
		}
		this.updateAutoRestart();
	}

	public void listen(ITextComponent text) {
		for (ProcessListener listener : this.listeners) {
			listener.sendMessage(text);
		}
	}

	@SubscribeEvent
	public void onTick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			// Iterates over a copy because process callbacks may add or remove map entries during
			// the loop, for example through onTaskFinished.
			for (IProcess<?, ?> process : new ObjectArrayList<>(this.processor.values())) {
				process.onTickStart();
			}
		} else {
			int limit = PregenConfig.INSTANCE.playerLimit.get();
			// A negative limit disables the pause. With limit 3, three online players pause the
			// processes and two do not. A limit of 0 pauses them at any player count.
			boolean paused = limit >= 0 && limit <= ServerLifecycleHooks.getCurrentServer().func_71233_x();
			long startTime = System.currentTimeMillis();
			for (IProcess<?, ?> process : new ObjectArrayList<>(this.processor.values())) {
				process.onTickStop(paused);
			}
			if (!paused && this.processor.size() > 0 && PregenConfig.INSTANCE.enableMemoryProtector.get()) {
				this.memoryAverage.addMore(this.freeMemory());
				this.memoryAverage.onFinished();
				// Average free memory in MB below the configured minimum triggers the protector.
				// It stops everything with interrupt set, so autoRestart stays on. It then saves
				// every level with its flag temporarily cleared and restored, and exits the
				// server.
				if (PregenConfig.INSTANCE.requiredFreeMemory.get() > this.memoryAverage.getAverage()) {
					this.stopTask(null, text -> {
					}, true);
					for (ServerWorld level : ServerLifecycleHooks.getCurrentServer().func_212370_w()) {
						boolean prev = level.field_73058_d;
						level.field_73058_d = false;
						level.func_217445_a(null, true, false);
						level.field_73058_d = prev;
					}
					ChunkVelrifen.LOGGER.info("Chunk Pregenerators Memory Protector is enabled. (Can be disabled in the config)");
					ChunkVelrifen.LOGGER.info("Free Memory [" + this.memoryAverage.getAverage() + "MB] is below the suggested safe value [" + PregenConfig.INSTANCE.requiredFreeMemory.get() + "MB]");
					ChunkVelrifen.LOGGER.info("This risks World Corruption due to running out of ram.");
					ChunkVelrifen.LOGGER.info("To prevent this a forceful restart is being done!");
					ChunkVelrifen.LOGGER.info("The Worlds and Pregen Progress have been saved!");
					ChunkVelrifen.LOGGER.info("Restarting now!");
					ServerLifecycleHooks.handleExit(0);
				}
			}
			if (this.processor.size() > 0 && PregenConfig.INSTANCE.enableLoginWarning.get()) {
				MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
				long longest = 0;
				for (IProcess<?, ?> process : this.processor.values()) {
					longest = Math.max(longest, process.getExpectedTime());
				}
				// Uses the longest expected time of any process. For example, 3,725,000 ms is
				// shown as 01:02:05, followed by a new line and the server's normal text.
				IFormattableTextComponent time = new StringTextComponent("Pregeneration Active! ETA: ~" + DurationFormatUtils.formatDuration(longest, "HH:mm:ss")).func_240699_a_(TextFormatting.RED);
				server.func_147134_at().func_151315_a(new StringTextComponent("").func_230529_a_(time).func_240702_b_("\n").func_230529_a_(new StringTextComponent(server.func_71273_Y())));
				this.wasActive = true;
			} else if (this.wasActive) {
				this.wasActive = false;
				MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
				server.func_147134_at().func_151315_a(new StringTextComponent(server.func_71273_Y()));
			}
			boolean removed = false;
			Iterator<IMiniTask> iter = this.miniTasks.values().iterator();
			while (iter.hasNext()) {
				// Mini tasks receive the tick's start time. Listeners are only cleared when a mini
				// task ended on this tick and no other work remains.
				if (!iter.next().update(startTime)) {
					iter.remove();
					removed = true;
				}
			}
			if (removed && this.shouldFinishListening()) {
				this.listeners.clear();
			}
		}
	}

	/**
	 * Layout: process count, then per process the dimension id, a client data id byte and its
	 * payload. After that come the mini task count and, per overlay mini task, its id, data id
	 * byte and payload. An empty array means nothing is active.
	 */
	public byte[] sendData() {
		if (this.processor.isEmpty() && this.miniTasks.isEmpty()) {
			return new byte[0];
		}
		PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
		buf.writeInt(this.processor.size());
		for (Object2ObjectMap.Entry<RegistryKey<World>, IProcess<?, ?>> entry : this.processor.object2ObjectEntrySet()) {
			buf.func_192572_a(entry.getKey().func_240901_a_());
			buf.writeByte(entry.getValue().getClientDataId());
			PacketBuffer payload = new PacketBuffer(Unpooled.buffer());
			entry.getValue().sendClientData(payload);
			byte[] data = new byte[payload.writerIndex()];
			payload.readBytes(data);
			buf.func_179250_a(data);
		}
		// The count is written before the entries, so it must be computed with the same
		// hasClientOverlay filter the loop below applies.
		int usableMiniTasks = 0;
		for (IMiniTask task : this.miniTasks.values()) {
			if (task.hasClientOverlay()) {
				usableMiniTasks++;
			}
		}
		buf.writeInt(usableMiniTasks);
		for (Map.Entry<UUID, IMiniTask> entry : this.miniTasks.entrySet()) {
			IMiniTask task = entry.getValue();
			if (!task.hasClientOverlay()) {
				continue;
			}
			buf.func_179252_a(entry.getKey());
			buf.writeByte(task.getClientDataId());
			PacketBuffer payload = new PacketBuffer(Unpooled.buffer());
			task.writeData(payload);
			byte[] data = new byte[payload.writerIndex()];
			payload.readBytes(data);
			buf.func_179250_a(data);
		}
		byte[] data = new byte[buf.writerIndex()];
		buf.readBytes(data);
		return data;
	}

	public void addListener(UUID id) {
		this.listeners.add(ProcessListener.create(id));
	}

	/**
	 * Adds the player unless listener storage ignores that id. With triggerAuto set, the whole
	 * current set is also passed to the storage.
	 */
	public void updateListeners(UUID id, boolean triggerAuto) {
		ListenerStorage storage = TaskStorage.getListeners();
		if (!storage.isIgnoring(id)) {
			this.listeners.add(ProcessListener.create(id));
		}
		if (triggerAuto) {
			TaskStorage.getListeners().updateListeners(this.listeners);
		}
	}

	public void removeListener(UUID id) {
		this.listeners.remove(ProcessListener.create(id));
	}

	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		this.removeListener(event.getEntity().func_110124_au());
		NetworkManager.INSTANCE.onPlayerLeft(event.getEntity(), true);
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		UUID id = event.getEntity().func_110124_au();
		NetworkManager.INSTANCE.sendToPlayer(new SyncStatePacket(), event.getEntity());
		// Records a new player in listener storage once, passing the inverted overlay setting.
		// Players marked as auto-listening are added to the live set.
		if (this.getServer().func_71264_H() && !TaskStorage.getListeners().contains(id)) {
			TaskStorage.getListeners().add(id, !PregenConfig.INSTANCE.pregenOverlay.isEnabled());
		}
		if (TaskStorage.getListeners().isAutoListening(id)) {
			this.listeners.add(ProcessListener.create(id));
		}
	}

	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onPlayerServerJoinEvent(ClientPlayerNetworkEvent.LoggedInEvent event) {
		NetworkManager.INSTANCE.sendToServer(new SyncStatePacket());
		if (PregenConfig.INSTANCE.pregenOverlay.isEnabled()) {
			NetworkManager.INSTANCE.sendToServer(new CommandPacket.Action(6));
		}
	}

	@SubscribeEvent
	@OnlyIn(Dist.CLIENT)
	public void onPlayerServerLeaveEvent(ClientPlayerNetworkEvent.LoggedOutEvent event) {
		NetworkManager.INSTANCE.onPlayerLeft(event.getPlayer(), false);
	}

	@SubscribeEvent
	public void onServerStopped(FMLServerStoppingEvent event) {
		// Interrupting stop keeps autoRestart set, so unfinished work resumes on the next start.
		this.stopTask(null, text -> {
		}, true);
	}

	@SubscribeEvent
	public void onServerStarted(FMLServerStartingEvent event) {
		// Makes sure listener storage holds an entry for the null id before any task can start.
		if (!TaskStorage.getListeners().contains(null)) {
			TaskStorage.getListeners().add(null, true);
		}
		if (PregenConfig.INSTANCE.autoRestart.get()) {
			this.onTaskFinished(null);
		}
	}

	@SubscribeEvent
	public void onWorldLoad(WorldEvent.Load event) {
		IWorld world = event.getWorld();
		if (world instanceof ServerWorld) {
			try {
				// Replaces the world's region file cache with a synchronized copy so that it can
				// be used from the worker threads. Any failure is printed and world loading
				// continues.
				RegionFileCacheMixin mixin = (RegionFileCacheMixin) ((IOWorkerMixin) ((ChunkLoaderMixin) ((ServerWorld) world).func_72863_F().field_217237_a).getWorker()).getStorage();
				Long2ObjectLinkedOpenHashMap<RegionFile> cache = mixin.getRegionCache();
				mixin.setRegionCache(new SynchronizedLong2ObjectLinkedOpenHashMap<>(cache));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the config only when the stored flag differs from the current state, avoiding a write
	 * on every call.
	 */
	private void updateAutoRestart() {
		ConfigEntry.BoolValue value = PregenConfig.INSTANCE.autoRestart;
		if (value.get() != this.isRunning()) {
			value.set(this.isRunning());
			PregenConfig.INSTANCE.save();
		}
	}

	public boolean hasProcessorsLeft() {
		return !this.generation.isEmpty();
	}

	public boolean isRunning() {
		return this.processor.size() > 0;
	}

	public boolean isRunning(RegistryKey<World> type) {
		return this.processor.get(type) != null;
	}

	public boolean shouldFinishListening() {
		return this.processor.isEmpty() && this.miniTasks.isEmpty();
	}

	/**
	 * Indices 0 to 2 sum total, generated and lit chunks over every ChunkProcessor. Indices 3 to 5
	 * hold the same values for the target dimension only, or stay 0.
	 */
	public long[] getData(RegistryKey<World> target) {
		long[] data = new long[6];
		for (IProcess<?, ?> entry : this.processor.values()) {
			if (entry instanceof ChunkProcessor) {
				ChunkProcessor process = (ChunkProcessor) entry;
				data[0] += process.getTotal();
				data[1] += process.getGenDone();
				data[2] += process.getLightDone();
			}
		}
		IProcess<?, ?> entry = this.processor.get(target);
		if (entry instanceof ChunkProcessor) {
			ChunkProcessor process = (ChunkProcessor) entry;
			data[3] += process.getTotal();
			data[4] += process.getGenDone();
			data[5] += process.getLightDone();
		}
		return data;
	}

	public boolean isListening(UUID id) {
		return this.listeners.contains(ProcessListener.create(id));
	}

	/**
	 * Maximum heap minus the heap already reserved plus the unused part of that reservation,
	 * shifted right by 20 to get MB. Example: max 4096 MB, total 3072 MB and free 512 MB give 1536
	 * MB.
	 */
	int freeMemory() {
		Runtime rn = Runtime.getRuntime();
		return (int) ((rn.maxMemory() - rn.totalMemory() + rn.freeMemory()) >> 20);
	}
}
