package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds a Config to its file. The file is plain text: '#' comment lines, a [section.path] line
 * before the entries of each section, and one key=value line per entry, lists as [a, b].
 */
public class ConfigHandler
{
	final FileSystemWatcher watcher;
	final Config config;
	final ConfigSettings settings;
	/**
	 * Views are bound while onChanged may iterate them outside the handler's lock, hence a
	 * concurrent map and copy-on-write lists.
	 */
	final Map<ConfigEntry, List<MappedConfig<?, ?>>> mapped = new ConcurrentHashMap<>();
	/**
	 * The raw values of the file as last read or written, by entry path. Entries added later look
	 * their value up here.
	 */
	final Map<String, String> fileValues = new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Null while no file is loaded; save(), reload() and flush() then do nothing and entries keep
	 * their defaults.
	 */
	Path file;
	/**
	 * The text last read or written; reload() ignores a file equal to it, so the watcher event
	 * caused by our own save changes nothing.
	 */
	String lastContent;
	/**
	 * Set when an entry added after load found no usable value in the file; flush() then writes
	 * it.
	 */
	boolean dirty;
	
	ConfigHandler(FileSystemWatcher watcher, Config config, ConfigSettings settings)
	{
		this.watcher = watcher;
		this.config = config;
		this.settings = settings;
		config.handler = this;
	}
	
	/**
	 * Reads the file, or writes it when it is missing. A per-world config whose world is not
	 * there yet is read later by load().
	 */
	public void register()
	{
		load();
	}
	
	/**
	 * Reads every entry from the file; an entry missing from it, or not parsable, gets its default
	 * and the file is written again so that it holds every entry.
	 */
	public synchronized void load()
	{
		Path base = settings.proxy.getBaseFolder(watcher.getConfigDir());
		// No base folder yet: the config stays unloaded and file keeps its earlier value.
		if(base == null)
		{
			return;
		}
		// For example folder "pregen" and name "general" give base/pregen/general.cfg; an empty
		// folder puts the file straight in base.
		Path target = (settings.folder.isEmpty() ? base : base.resolve(settings.folder)).resolve(config.getName() + ".cfg");
		String text;
		try
		{
			text = read(target);
		}
		catch(IOException e)
		{
			watcher.getLogger().error("Could not read config " + target, e);
			return;
		}
		// Only set after a successful read, so a failed read leaves the previous state untouched.
		this.file = target;
		this.lastContent = text;
		fileValues.clear();
		if(text != null)
		{
			parse(text, fileValues);
		}
		// A missing file always counts as incomplete, so it gets written with every default.
		boolean complete = text != null;
		for(ConfigEntry entry : config.getEntries())
		{
			// &= rather than && so every entry is still applied after the first miss.
			complete &= apply(entry);
		}
		if(!complete)
		{
			save();
		}
		// Runs after save(), which creates the folder; watch() skips a folder that does not exist.
		watcher.watch(this);
		watcher.getLogger().info("Loaded config " + getName() + " from " + target);
	}
	
	/**
	 * Forgets the file and puts every entry back to its default, until the next load().
	 */
	public synchronized void unload()
	{
		if(file == null)
		{
			return;
		}
		this.file = null;
		this.lastContent = null;
		this.dirty = false;
		fileValues.clear();
		for(ConfigEntry entry : config.getEntries())
		{
			entry.reset();
		}
		watcher.getLogger().info("Unloaded config " + getName());
	}
	
	/**
	 * Writes every entry to the file. Does nothing while the config has no file (before
	 * register(), or a per-world config without a world).
	 */
	public synchronized void save()
	{
		if(file == null)
		{
			return;
		}
		String text = write();
		try
		{
			Files.createDirectories(file.getParent());
			// Written to a sibling .tmp file and moved over, so the file is never seen half
			// written; where an atomic move is unsupported a plain replace is used.
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.write(temp, text.getBytes(StandardCharsets.UTF_8));
			this.lastContent = text;
			try
			{
				Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			}
			catch(AtomicMoveNotSupportedException e)
			{
				Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
			}
			// Entries added later look up the values just written, not the old file.
			fileValues.clear();
			parse(text, fileValues);
			this.dirty = false;
		}
		catch(IOException e)
		{
			watcher.getLogger().error("Could not save config " + file, e);
		}
	}
	
	public ConfigSettings.IConfigProxy getProxy()
	{
		return settings.proxy;
	}
	
	public Config getConfig()
	{
		return config;
	}
	
	public String getName()
	{
		// E.g. "pregen/general"; screens and packets find the handler by this name.
		return settings.folder.isEmpty() ? config.getName() : settings.folder + "/" + config.getName();
	}
	
	public synchronized Path getFile()
	{
		return file;
	}
	
	/**
	 * Every entry's path with its value as text, in file order.
	 */
	public Map<String, String> getValues()
	{
		Map<String, String> result = new Object2ObjectLinkedOpenHashMap<>();
		for(ConfigEntry entry : config.getEntries())
		{
			result.put(entry.getPath(), entry.serialize());
		}
		return result;
	}
	
	/**
	 * Sets the entries named by path to the given text; unknown paths and text that does not
	 * parse are skipped. Returns the entries whose value changed. Nothing is saved here.
	 */
	public synchronized List<ConfigEntry> applyValues(Map<String, String> values)
	{
		List<ConfigEntry> changed = new ObjectArrayList<>();
		for(Map.Entry<String, String> value : values.entrySet())
		{
			ConfigEntry entry = config.getEntry(value.getKey());
			if(entry == null)
			{
				continue;
			}
			String before = entry.serialize();
			// Compared as text, so input that parses to the current value is not reported as
			// changed.
			if(entry.deserialize(value.getValue()) && !before.equals(entry.serialize()))
			{
				changed.add(entry);
			}
		}
		return changed;
	}
	
	/**
	 * Reads the file again after it changed on disk. Returns the entries whose value changed;
	 * nothing when the file holds what was last read or written.
	 */
	public synchronized List<ConfigEntry> reload()
	{
		List<ConfigEntry> changed = new ObjectArrayList<>();
		if(file == null)
		{
			return changed;
		}
		String text;
		try
		{
			text = read(file);
		}
		catch(IOException e)
		{
			watcher.getLogger().error("Could not reload config " + file, e);
			return changed;
		}
		// A deleted file keeps the current values; an unchanged file returns an empty list.
		if(text == null || text.equals(lastContent))
		{
			return changed;
		}
		this.lastContent = text;
		fileValues.clear();
		parse(text, fileValues);
		for(ConfigEntry entry : config.getEntries())
		{
			String before = entry.serialize();
			// Entries the edited file no longer holds fall back to their default and count as
			// changed.
			apply(entry);
			if(!before.equals(entry.serialize()))
			{
				changed.add(entry);
			}
		}
		return changed;
	}
	
	/**
	 * Writes the file if entries were added after loading that it does not hold yet.
	 */
	public synchronized boolean flush()
	{
		if(!dirty)
		{
			return false;
		}
		save();
		return true;
	}
	
	synchronized void onEntryAdded(ConfigEntry entry)
	{
		// Entries added before load() get their value during load() instead.
		if(file != null && !apply(entry))
		{
			this.dirty = true;
		}
	}
	
	void onChanged(ConfigEntry entry)
	{
		List<MappedConfig<?, ?>> views = mapped.get(entry);
		if(views != null)
		{
			for(MappedConfig<?, ?> view : views)
			{
				view.rebuild();
			}
		}
	}
	
	void bind(ConfigEntry.ParsedArray<?> array, MappedConfig<?, ?> view)
	{
		mapped.computeIfAbsent(array, key -> new CopyOnWriteArrayList<>()).add(view);
	}
	
	/**
	 * False when the file has no usable value for the entry, which then gets its default.
	 */
	private boolean apply(ConfigEntry entry)
	{
		String raw = fileValues.get(entry.getPath());
		if(raw != null && entry.deserialize(raw))
		{
			return true;
		}
		// Any entry without a usable value ends at its default, never at a stale value.
		entry.reset();
		return false;
	}
	
	private static String read(Path path) throws IOException
	{
		// Null marks a missing file; an empty file still parses to no values.
		return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : null;
	}
	
	/**
	 * Lines are trimmed; blank and '#' lines are skipped. "[general]" then "size = 5" puts
	 * "general.size" -> "5". Keys split at the first '=', so values may hold '='; a line without a
	 * key before '=' is ignored, and a repeated key keeps its last value.
	 */
	static void parse(String text, Map<String, String> output)
	{
		String section = "";
		for(String line : text.split("\r?\n"))
		{
			line = line.trim();
			if(line.isEmpty() || line.startsWith("#"))
			{
				continue;
			}
			if(line.startsWith("[") && line.endsWith("]"))
			{
				// The header holds the full dotted path, not a name relative to the section
				// before; "[]" returns to top-level keys.
				section = line.substring(1, line.length() - 1).trim();
				continue;
			}
			int index = line.indexOf('=');
			if(index > 0)
			{
				String key = line.substring(0, index).trim();
				output.put(section.isEmpty() ? key : section + "." + key, line.substring(index + 1).trim());
			}
		}
	}
	
	private String write()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("# Config ").append(getName()).append('\n');
		builder.append("# Lines starting with # are comments. A [section] line starts a section, key=value sets one of its entries.\n");
		builder.append("# Lists are written as [first, second, ...].\n");
		for(ConfigSection section : config.getSections())
		{
			writeSection(builder, section);
		}
		return builder.toString();
	}
	
	private void writeSection(StringBuilder builder, ConfigSection section)
	{
		// The full path is written, matching what parse() expects.
		builder.append('\n').append('[').append(section.getPath()).append("]\n");
		for(ConfigEntry entry : section.getEntries())
		{
			builder.append('\n');
			for(String line : entry.getComment())
			{
				builder.append("# ").append(line).append('\n');
			}
			String info = entry.describe();
			if(info != null)
			{
				builder.append("# ").append(info).append('\n');
			}
			// A comment line, so parse() never reads it as a value.
			builder.append("# Default: ").append(entry.getDefault()).append('\n');
			builder.append(entry.getKey()).append('=').append(entry.serialize()).append('\n');
		}
		// Sub sections come after this section's entries; written before, those entries would be
		// read into the last sub section.
		for(ConfigSection child : section.getSubSections())
		{
			writeSection(builder, child);
		}
	}
}
