package velrifen.common.manager;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

import velrifen.base.api.TextUtil;
import velrifen.common.base.ProcessListener;
import velrifen.common.base.TaskStorage;
import velrifen.common.commands.arguments.ISuggestableEnum;
import velrifen.common.generator.tasks.BenchmarkTask;

/**
 * Tracks one benchmark run: the player who started it and the result of each benchmark task,
 * reported together once every task has ended. While it runs no other task may start.
 */
public class BenchmarkManager {
	/**
	 * One shared tracker, so only one benchmark run can be recorded at a time.
	 */
	public static final BenchmarkManager INSTANCE = new BenchmarkManager();
	
	boolean running = false;
	UUID player;
	List<Result> results = new ObjectArrayList<>();
	
	public boolean isBenchmarkRunning() {
		return running;
	}
	
	/**
	 * Called after the benchmark tasks were started, since starting a task is refused while a
	 * benchmark runs.
	 */
	public void startBenchmark(UUID player) {
		this.player = player;
		// Results left over from an earlier run are dropped before this run's results come in.
		this.results.clear();
		this.running = true;
	}
	
	public void interruptBenchmark() {
		this.running = false;
		this.player = null;
		this.results.clear();
		// The tasks it queued go with it, so none of them runs later as a plain task.
		TaskStorage.getGenStorage().getTaskEntries().stream().filter(BenchmarkTask.class::isInstance).forEach(task -> TaskStorage.getGenStorage().removeTask(task.getName()));
	}
	
	public void addBenchmarkResult(long plannedChunks, long doneChunks, Duration light, Duration worldGen, boolean small, RegistryKey<World> dimension) {
		// Results that arrive after an interrupt or after the report are ignored.
		if(!running) return;
		results.add(new Result(plannedChunks, doneChunks, light, worldGen, dimension));
	}
	
	/**
	 * Reports the results to the listeners and the starting player once nothing is left running; does nothing when no benchmark runs.
	 */
	public void onBenchmarksFinished(Consumer<ITextComponent> listener) {
		if(!running) return;
		// Cleared before reporting, so a second call returns early and the results are reported
		// only once.
		running = false;
		// The player who started the benchmark gets the results even when not listening to tasks.
		ProcessListener starter = ProcessListener.create(player);
		if(!ServerManager.INSTANCE.listeners.contains(starter)) listener = listener.andThen(starter::sendMessage);
		player = null;
		long chunks = 0;
		Duration total = Duration.ZERO;
		listener.accept(TextUtil.translate("command.chunk_pregen.benchmark.results").func_240699_a_(TextFormatting.GOLD));
		// The total counts chunks done, not planned, and adds up the light times. For example, 600
		// chunks in 30 s plus 600 in 30 s gives 1200 chunks in 60 s.
		for(Result result : results) {
			chunks += result.doneChunks;
			total = total.plus(result.light);
			listener.accept(result.toText());
		}
		listener.accept(TextUtil.translate("command.chunk_pregen.benchmark.total", TextUtil.NUMBERS.format(chunks), TextUtil.getTime(total.toMillis()), TextUtil.FLOATING_NUMBERS.format(perSecond(chunks, total))).func_240699_a_(TextFormatting.GOLD));
		results.clear();
	}
	
	/**
	 * Chunks per second from whole milliseconds. For example, 1200 chunks in 60000 ms gives 20.0.
	 * A zero duration gives 0 instead of a division.
	 */
	static double perSecond(long chunks, Duration time) {
		return time.isZero() ? 0D : chunks * 1000D / time.toMillis();
	}
	
	static class Result {
		long plannedChunks;
		long doneChunks;
		Duration light;
		Duration worldGen;
		RegistryKey<World> dimension;
		
		public Result(long plannedChunks, long doneChunks, Duration light, Duration worldGen, RegistryKey<World> dimension) {
			this.plannedChunks = plannedChunks;
			this.doneChunks = doneChunks;
			this.light = light;
			this.worldGen = worldGen;
			this.dimension = dimension;
		}
		
		IFormattableTextComponent toText() {
			// Both times run from the task's start: the whole task took light.
			return TextUtil.translate("command.chunk_pregen.benchmark.result", TextUtil.dimension(dimension), TextUtil.NUMBERS.format(doneChunks), TextUtil.NUMBERS.format(plannedChunks), TextUtil.getTime(worldGen.toMillis()), TextUtil.getTime(light.toMillis()), TextUtil.FLOATING_NUMBERS.format(perSecond(doneChunks, light))).func_240699_a_(TextFormatting.AQUA);
		}
	}
	
	public enum BenchmarkSize implements ISuggestableEnum {
		SMALL_TASK(true),
		LARGE_TASK(false);
		
		boolean small;
		
		BenchmarkSize(boolean small) {
			this.small = small;
		}
		
		public boolean isSmall() {
			return small;
		}
		
		@Override
		public ITextComponent createSuggestion() {
			return TextUtil.translate(small ? "command.chunk_pregen.benchmark.size.small" : "command.chunk_pregen.benchmark.size.large");
		}
	}
}
