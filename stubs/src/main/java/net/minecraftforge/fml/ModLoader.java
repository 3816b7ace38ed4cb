// Stand-in for Forge's ModLoader: scans the classpath's class files with asm for annotations (the @Mod classes and ModList's scan data), constructs each mod with its own mod event bus in context and posts the mod lifecycle events.
package net.minecraftforge.fml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

public class ModLoader {
	private static final ModLoader INSTANCE = new ModLoader();
	private static final Type MOD = Type.getType(Mod.class);
	private static final Pattern TOML_STRING = Pattern.compile("\\s*(\\w+)\\s*=\\s*\"([^\"]*)\".*");
	/** the mod event bus of each constructed mod, by id */
	private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
	private boolean loaded;

	public static ModLoader get() {
		return INSTANCE;
	}

	/**
	 * Once per process: finds and constructs the mods for FMLEnvironment.dist, then posts FMLClientSetupEvent
	 * (client only) and FMLLoadCompleteEvent to every mod bus.
	 */
	public synchronized void loadMods() {
		if (loaded)
			return;
		loaded = true;
		Map<String, String> modClasses = new LinkedHashMap<>();
		// Mods come from the @Mod classes found in every classpath folder and jar, not from mod
		// files described by mods.toml as in Forge.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.isEmpty())
				scan(Paths.get(entry), modClasses);
		}
		Map<String, String> names = displayNames();
		names.put("minecraft", "Minecraft");
		names.put("forge", "Forge");
		ModList.get().addMod(new ModContainer(new ModInfo("minecraft", names)));
		ModList.get().addMod(new ModContainer(new ModInfo("forge", names)));
		for (String modId : modClasses.keySet())
			ModList.get().addMod(new ModContainer(new ModInfo(modId, names)));
		for (Map.Entry<String, String> mod : modClasses.entrySet()) {
			IEventBus bus = new EventBus();
			modBuses.put(mod.getKey(), bus);
			FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
			try {
				// Mods are built one after another on this thread, and the first failure stops
				// loading with later mods unbuilt; Forge constructs them in parallel and reports
				// the gathered errors together.
				Class.forName(mod.getValue()).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Could not construct mod " + mod.getKey(), e);
			} finally {
				FMLJavaModLoadingContext.set(null);
			}
		}
		// Only FMLClientSetupEvent and FMLLoadCompleteEvent are posted; Forge's loading also posts
		// FMLCommonSetupEvent, FMLDedicatedServerSetupEvent and the inter-mod events.
		if (FMLEnvironment.dist.isClient())
			postEvent(new FMLClientSetupEvent());
		postEvent(new FMLLoadCompleteEvent());
	}

	/** posts an event to the mod bus of every mod */
	public void postEvent(Event event) {
		for (IEventBus bus : modBuses.values())
			bus.post(event);
	}

	/** records every class annotation of a classpath folder or jar; @Mod classes by id */
	private static void scan(Path entry, Map<String, String> modClasses) {
		ModFileScanData data = new ModFileScanData();
		try {
			if (Files.isDirectory(entry)) {
				List<Path> files;
				try (Stream<Path> walk = Files.walk(entry)) {
					files = walk.filter(file -> file.toString().endsWith(".class")).collect(Collectors.toList());
				}
				for (Path file : files) {
					try (InputStream in = Files.newInputStream(file)) {
						scanClass(in, data, modClasses);
					}
				}
			} else if (entry.toString().endsWith(".jar") && Files.isRegularFile(entry)) {
				try (ZipFile jar = new ZipFile(entry.toFile())) {
					for (ZipEntry file : Collections.list(jar.entries())) {
						if (!file.getName().endsWith(".class"))
							continue;
						try (InputStream in = jar.getInputStream(file)) {
							scanClass(in, data, modClasses);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Could not scan " + entry, e);
		}
		if (!data.getAnnotations().isEmpty())
			ModList.get().addScanData(data);
	}

	private static void scanClass(InputStream in, ModFileScanData data, Map<String, String> modClasses) throws IOException {
		ClassReader reader;
		try {
			reader = new ClassReader(in);
		} catch (IllegalArgumentException e) {
			return; // a class file version asm does not read
		}
		String className = Type.getObjectType(reader.getClassName()).getClassName();
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
				Type type = Type.getType(descriptor);
				data.getAnnotations().add(new ModFileScanData.AnnotationData(type, className));
				if (!type.equals(MOD))
					return null;
				return new AnnotationVisitor(Opcodes.ASM9) {
					@Override
					public void visit(String name, Object value) {
						if ("value".equals(name))
							modClasses.put((String) value, className);
					}
				};
			}
		}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
	}

	/** displayName by modId from every META-INF/mods.toml on the classpath */
	private static Map<String, String> displayNames() {
		Map<String, String> names = new HashMap<>();
		try {
			Enumeration<URL> files = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
			while (files.hasMoreElements()) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
					String modId = null;
					String name = null;
					// Only single-line quoted modId and displayName values are read, not full TOML
					// as Forge parses it, so a multi-line or unquoted value is not seen.
					for (String line; (line = reader.readLine()) != null;) {
						Matcher match = TOML_STRING.matcher(line);
						if (line.trim().startsWith("[")) {
							modId = null;
							name = null;
						} else if (match.matches() && match.group(1).equals("modId")) {
							modId = match.group(2);
						} else if (match.matches() && match.group(1).equals("displayName")) {
							name = match.group(2);
						}
						if (modId != null && name != null)
							names.put(modId, name);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return names;
	}

	private static class ModInfo implements IModInfo {
		private final String modId;
		private final String displayName;

		ModInfo(String modId, Map<String, String> names) {
			this.modId = modId;
			this.displayName = names.getOrDefault(modId, modId);
		}

		@Override
		public String getModId() {
			return modId;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}
}
