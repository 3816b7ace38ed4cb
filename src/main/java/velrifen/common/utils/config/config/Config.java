package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

/**
 * The layout of one config file: its top sections, and every entry by its dotted path.
 */
public class Config
{
	final String name;
	final Map<String, ConfigSection> sections = new Object2ObjectLinkedOpenHashMap<>();
	final Map<String, ConfigEntry> entries = new Object2ObjectLinkedOpenHashMap<>();
	ConfigHandler handler;
	
	public Config(String name)
	{
		this.name = name;
	}
	
	/**
	 * Adding a name twice returns the section that already exists.
	 */
	public synchronized ConfigSection add(String name)
	{
		// Sections added here have no parent, so their path starts with their own name.
		return sections.computeIfAbsent(name, key -> new ConfigSection(this, null, key));
	}
	
	public String getName()
	{
		return name;
	}
	
	public synchronized List<ConfigSection> getSections()
	{
		return new ObjectArrayList<>(sections.values());
	}
	
	/**
	 * The section at this path of names, or null.
	 */
	public synchronized ConfigSection getSection(String... path)
	{
		// An empty path returns null.
		ConfigSection result = null;
		for(String name : path)
		{
			result = result == null ? sections.get(name) : result.getSubSection(name);
			if(result == null)
			{
				return null;
			}
		}
		return result;
	}
	
	public synchronized ConfigEntry getEntry(String path)
	{
		return entries.get(path);
	}
	
	public synchronized List<ConfigEntry> getEntries()
	{
		return new ObjectArrayList<>(entries.values());
	}
	
	void onEntryAdded(ConfigEntry entry)
	{
		ConfigHandler handler;
		// The handler is read under the lock but called after it is released, so handler code
		// never runs while holding this config's monitor.
		synchronized(this)
		{
			entries.put(entry.getPath(), entry);
			handler = this.handler;
		}
		if(handler != null)
		{
			handler.onEntryAdded(entry);
		}
	}
}
