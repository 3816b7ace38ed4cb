// Stand-in for Minecraft's Util: clocks, the shared worker pool, translation keys and small helpers.
package net.minecraft.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class Util {
	/** DUMMY_UUID: the nil UUID */
	public static final UUID field_240973_b_ = new UUID(0L, 0L);
	private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
	private static final ForkJoinPool SERVER_EXECUTOR = new ForkJoinPool(Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), pool -> {
		ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
		thread.setName("Worker-Main-" + WORKER_COUNT.getAndIncrement());
		thread.setDaemon(true);
		return thread;
	}, null, true);

	/** milliTime: a monotonic clock in milliseconds */
	public static long func_211177_b() {
		return System.nanoTime() / 1000000L;
	}

	/** getServerExecutor: the shared background worker pool */
	public static ExecutorService func_215072_e() {
		return SERVER_EXECUTOR;
	}

	/** makeTranslationKey: "type.namespace.path" with '/' turned into '.' */
	public static String func_200697_a(String type, ResourceLocation id) {
		// A null id gives "type.unregistered" in this stub, while Minecraft gives
		// "type.unregistered_sadface".
		return id == null ? type + ".unregistered" : type + "." + id.func_110624_b() + "." + id.func_110623_a().replace('/', '.');
	}

	/** func_240982_a_: a consumer that prefixes each message before passing it on */
	public static Consumer<String> func_240982_a_(String prefix, Consumer<String> consumer) {
		return message -> consumer.accept(prefix + message);
	}

	/** copyBetweenDirs: copies file (inside source) to the same relative place inside target */
	public static void func_240984_a_(Path source, Path target, Path file) throws IOException {
		Path destination = target.resolve(source.relativize(file).toString());
		if (Files.isDirectory(file)) {
			Files.createDirectories(destination);
		} else {
			Path parent = destination.getParent();
			if (parent != null)
				Files.createDirectories(parent);
			Files.copy(file, destination, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
