// Stand-in for Minecraft's IFutureReloadListener: a part of the game that reloads with the resource packs.
package net.minecraft.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.profiler.IProfiler;

public interface IFutureReloadListener {
	/** reload */
	CompletableFuture<Void> func_215226_a(IStage stage, IResourceManager resourceManager, IProfiler preparationsProfiler, IProfiler reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

	interface IStage {
		/** markCompleteAwaitingOthers */
		<T> CompletableFuture<T> func_216872_a(T value);
	}
}
