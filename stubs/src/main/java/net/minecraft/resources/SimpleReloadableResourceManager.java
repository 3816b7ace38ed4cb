// Stand-in for Minecraft's SimpleReloadableResourceManager: the files of one pack type found on the classpath, and the listeners that reload from them.
package net.minecraft.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.profiler.IProfiler;
import net.minecraft.util.ResourceLocation;

public class SimpleReloadableResourceManager implements IResourceManager {
	private final String root;
	private final List<IFutureReloadListener> reloadListeners = new CopyOnWriteArrayList<>();

	public SimpleReloadableResourceManager(ResourcePackType type) {
		this.root = type.func_198956_a();
	}

	/** addReloadListener */
	public void func_219534_a(IFutureReloadListener listener) {
		reloadListeners.add(listener);
	}

	/** reloadResources: every listener prepares on the background executor; once all are prepared they apply on the game executor */
	public CompletableFuture<Void> func_219537_a(Executor backgroundExecutor, Executor gameExecutor) {
		CompletableFuture<Void> allPrepared = new CompletableFuture<>();
		List<CompletableFuture<?>> prepared = new ArrayList<>();
		List<CompletableFuture<Void>> done = new ArrayList<>();
		for (IFutureReloadListener listener : reloadListeners) {
			CompletableFuture<Void> reached = new CompletableFuture<>();
			prepared.add(reached);
			IFutureReloadListener.IStage stage = new IFutureReloadListener.IStage() {
				@Override
				public <T> CompletableFuture<T> func_216872_a(T value) {
					reached.complete(null);
					return allPrepared.thenApply(ignored -> value);
				}
			};
			CompletableFuture<Void> future = listener.func_215226_a(stage, this, IProfiler.EMPTY, IProfiler.EMPTY, backgroundExecutor, gameExecutor);
			future.whenComplete((result, error) -> reached.complete(null));
			done.add(future);
		}
		CompletableFuture.allOf(prepared.toArray(new CompletableFuture[0])).thenRun(() -> allPrepared.complete(null));
		return CompletableFuture.allOf(done.toArray(new CompletableFuture[0]));
	}

	@Override
	public IResource func_199002_a(ResourceLocation location) throws IOException {
		String name = root + "/" + location.func_110624_b() + "/" + location.func_110623_a();
		// Takes the first match on the classpath, while Minecraft searches its packs from the last
		// added, so that later packs override earlier ones.
		URL url = getClass().getClassLoader().getResource(name);
		if (url == null)
			throw new FileNotFoundException(location.toString());
		InputStream in = url.openStream();
		return new IResource() {
			@Override
			public InputStream func_199027_b() {
				return in;
			}

			@Override
			public void close() throws IOException {
				in.close();
			}
		};
	}

	/** every file under root/namespace/path on the classpath, as namespace:path/relative */
	@Override
	public Collection<ResourceLocation> func_199003_a(String path, Predicate<String> filter) {
		Collection<ResourceLocation> result = new TreeSet<>();
		try {
			Enumeration<URL> roots = getClass().getClassLoader().getResources(root + "/");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				for (String file : listFiles(url))
					addIfMatching(result, file, path, filter);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return result;
	}

	/** the files below a classpath root folder, as paths relative to it */
	private List<String> listFiles(URL url) throws IOException {
		List<String> files = new ArrayList<>();
		if ("jar".equals(url.getProtocol())) {
			JarURLConnection connection = (JarURLConnection) url.openConnection();
			connection.setUseCaches(false);
			try (JarFile jar = connection.getJarFile()) {
				String prefix = root + "/";
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					if (!entry.isDirectory() && entry.getName().startsWith(prefix))
						files.add(entry.getName().substring(prefix.length()));
				}
			}
		} else {
			Path folder;
			try {
				folder = Paths.get(url.toURI());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			try (Stream<Path> walk = Files.walk(folder)) {
				walk.filter(Files::isRegularFile).forEach(file -> files.add(folder.relativize(file).toString().replace('\\', '/')));
			}
		}
		return files;
	}

	private static void addIfMatching(Collection<ResourceLocation> result, String file, String path, Predicate<String> filter) {
		int split = file.indexOf('/');
		if (split < 0)
			return;
		String inside = file.substring(split + 1);
		if (!inside.startsWith(path + "/") || !filter.test(inside.substring(inside.lastIndexOf('/') + 1)))
			return;
		ResourceLocation location = ResourceLocation.func_208304_a(file.substring(0, split) + ":" + inside);
		if (location != null)
			result.add(location);
	}
}
