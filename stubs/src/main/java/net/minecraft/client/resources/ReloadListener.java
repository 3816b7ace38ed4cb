// Stand-in for Minecraft's ReloadListener: prepares data in the background, then applies it on the game thread.
package net.minecraft.client.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.profiler.IProfiler;
import net.minecraft.resources.IFutureReloadListener;
import net.minecraft.resources.IResourceManager;

public abstract class ReloadListener<T> implements IFutureReloadListener {
	@Override
	public final CompletableFuture<Void> func_215226_a(IStage stage, IResourceManager resourceManager, IProfiler preparationsProfiler, IProfiler reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
		return CompletableFuture.supplyAsync(() -> func_212854_a_(resourceManager, preparationsProfiler), backgroundExecutor).thenCompose(stage::func_216872_a).thenAcceptAsync(data -> func_212853_a_(data, resourceManager, reloadProfiler), gameExecutor);
	}

	/** prepare */
	protected abstract T func_212854_a_(IResourceManager resourceManager, IProfiler profiler);

	/** apply */
	protected abstract void func_212853_a_(T data, IResourceManager resourceManager, IProfiler profiler);
}
