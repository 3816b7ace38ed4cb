// Stand-in for Minecraft's LanguageMap: English translations from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.util.text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LanguageMap {
	private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
	private static volatile LanguageMap instance;
	private final Map<String, String> entries = new HashMap<>();
	private final Set<File> scanned = new HashSet<>();

	/**
	 * This stub merges the en_us.json of every namespace found on the class path, a later file
	 * overwriting earlier keys; Minecraft's default language map reads only the minecraft
	 * namespace's file.
	 */
	private LanguageMap() {
		for (String root : System.getProperty("java.class.path", "").split(File.pathSeparator))
			if (!root.isEmpty())
				scanRoot(new File(root));
		try {
			ClassLoader loader = LanguageMap.class.getClassLoader();
			Enumeration<URL> roots = loader.getResources("assets");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if ("file".equals(url.getProtocol()))
					scanRoot(Paths.get(url.toURI()).getParent().toFile());
				else if ("jar".equals(url.getProtocol()))
					scanRoot(new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not list the language files", e);
		}
	}

	/** getInstance */
	public static LanguageMap func_74808_a() {
		if (instance == null) {
			synchronized (LanguageMap.class) {
				if (instance == null)
					instance = new LanguageMap();
			}
		}
		return instance;
	}

	/** func_230506_b_: whether a translation exists for the key */
	public boolean func_230506_b_(String key) {
		return entries.containsKey(key);
	}

	/** func_230503_a_: the translation, or the key itself when there is none */
	public String func_230503_a_(String key) {
		String value = entries.get(key);
		return value != null ? value : key;
	}

	private void scanRoot(File root) {
		if (!scanned.add(root.getAbsoluteFile()))
			return;
		try {
			if (root.isDirectory()) {
				File assets = new File(root, "assets");
				if (!assets.isDirectory())
					return;
				try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets.toPath())) {
					for (Path namespace : namespaces) {
						Path file = namespace.resolve("lang").resolve("en_us.json");
						if (Files.isRegularFile(file))
							try (InputStream stream = Files.newInputStream(file)) {
								load(stream);
							}
					}
				}
			} else if (root.isFile() && root.getName().endsWith(".jar")) {
				try (JarFile jar = new JarFile(root)) {
					Enumeration<JarEntry> files = jar.entries();
					while (files.hasMoreElements()) {
						JarEntry entry = files.nextElement();
						if (LANG_FILE.matcher(entry.getName()).matches())
							try (InputStream stream = jar.getInputStream(entry)) {
								load(stream);
							}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not read the language files of " + root, e);
		}
	}

	private void load(InputStream stream) {
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : json.entrySet())
				entries.put(entry.getKey(), entry.getValue().getAsString());
		} catch (IOException e) {
			throw new IllegalStateException("Could not read a language file", e);
		}
	}
}
