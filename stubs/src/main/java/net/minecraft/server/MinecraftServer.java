// Stand-in for Minecraft's MinecraftServer: the worlds of a save and an executor of work for the server thread.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import velrifen.base.mixins.common.server.MinecraftServerMixin;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.world.World;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.SaveFormat;

public abstract class MinecraftServer implements Executor, MinecraftServerMixin {
	protected final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
	protected final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
	protected final DynamicRegistries registries = new DynamicRegistries();
	protected final TemplateManager templateManager = new TemplateManager();
	protected SaveFormat.LevelSave storageSource;
	protected long nextTickTime;

	protected MinecraftServer(SaveFormat.LevelSave storageSource) {
		this.storageSource = storageSource;
	}

	@Override
	public void execute(Runnable task) {
		pendingTasks.add(task);
	}

	/** runs the work queued for the server thread */
	protected void runPendingTasks() {
		Runnable task;
		while ((task = pendingTasks.poll()) != null)
			task.run();
	}

	/** getPendingTaskCount */
	public int func_223704_be() {
		return pendingTasks.size();
	}

	@Override
	public SaveFormat.LevelSave getCurrentSave() {
		return storageSource;
	}

	@Override
	public void setServerTime(long serverTime) {
		this.nextTickTime = serverTime;
	}

	/** func_244267_aX: getDynamicRegistries */
	public DynamicRegistries func_244267_aX() {
		return registries;
	}

	/** getTemplateManager */
	public TemplateManager func_240792_aT_() {
		return templateManager;
	}

	/** func_240770_D_: the keys of the worlds */
	public Set<RegistryKey<World>> func_240770_D_() {
		return worlds.keySet();
	}

	/** getWorld */
	public ServerWorld func_71218_a(RegistryKey<World> key) {
		return worlds.get(key);
	}

	/** func_241755_D_: the overworld */
	public ServerWorld func_241755_D_() {
		return worlds.get(World.field_234918_g_);
	}

	/** func_212370_w: all worlds */
	public Iterable<ServerWorld> func_212370_w() {
		return worlds.values();
	}

	/** func_240776_a_: a folder of the save */
	public Path func_240776_a_(FolderName folder) {
		return storageSource.func_237285_a_(folder);
	}
}
