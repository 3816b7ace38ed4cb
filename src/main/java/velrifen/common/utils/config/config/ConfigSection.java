/*
 * Holds one level of a config's tree: each section keeps its sub sections and entries in the order
 * they were added. The typed add methods wrap a new entry and pass it to add, which ties the entry
 * to this section and hands it to the config. Readers get copied lists taken under the section's
 * lock, so they can walk the tree while entries are still being added.
 */
package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

/**
 * A named group of entries and sub sections. Its path is the names from the top section down,
 * joined with dots.
 */
public class ConfigSection
{
	final Config config;
	final ConfigSection parent;
	final String name;
	/**
	 * Linked maps keep insertion order, which is the order the file writer uses. Entries are keyed
	 * by their key, so a second entry with the same key replaces the first.
	 */
	final Map<String, ConfigSection> sections = new Object2ObjectLinkedOpenHashMap<>();
	final Map<String, ConfigEntry> entries = new Object2ObjectLinkedOpenHashMap<>();
	
	ConfigSection(Config config, ConfigSection parent, String name)
	{
		this.config = config;
		this.parent = parent;
		this.name = name;
	}
	
	public synchronized ConfigSection addSubSection(String name)
	{
		// Asking twice for the same name returns the section made the first time.
		return sections.computeIfAbsent(name, key -> new ConfigSection(config, this, key));
	}
	
	public ConfigEntry.BoolValue addBool(String key, boolean defaultValue, String... comment)
	{
		return add(new ConfigEntry.BoolValue(key, defaultValue, comment));
	}
	
	public ConfigEntry.IntValue addInt(String key, int defaultValue, String... comment)
	{
		return add(new ConfigEntry.IntValue(key, defaultValue, comment));
	}
	
	public ConfigEntry.DoubleValue addDouble(String key, double defaultValue, String... comment)
	{
		return add(new ConfigEntry.DoubleValue(key, defaultValue, comment));
	}
	
	public ConfigEntry.StringValue addString(String key, String defaultValue, String... comment)
	{
		return add(new ConfigEntry.StringValue(key, defaultValue, comment));
	}
	
	public <E extends Enum<E>> ConfigEntry.EnumValue<E> addEnum(String key, E defaultValue, Class<E> type, String... comment)
	{
		return add(new ConfigEntry.EnumValue<>(key, defaultValue, type, comment));
	}
	
	public <E extends Enum<E>> ConfigEntry.EnumList<E> addEnumList(String key, List<E> defaultValue, Class<E> type, String... comment)
	{
		return add(new ConfigEntry.EnumList<>(key, defaultValue, type, comment));
	}
	
	public <T> ConfigEntry.ParsedArray<T> addParsedArray(String key, List<T> defaultValue, ConfigEntry.Serializer<T> serializer, String... comment)
	{
		return add(new ConfigEntry.ParsedArray<>(key, defaultValue, serializer, comment));
	}
	
	/**
	 * An entry added after the handler registered reads its value from the file right here.
	 */
	protected <T extends ConfigEntry> T add(T entry)
	{
		entry.section = this;
		synchronized(this)
		{
			entries.put(entry.getKey(), entry);
		}
		// The config is told outside this section's lock, after the entry's section is set.
		config.onEntryAdded(entry);
		return entry;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		// Rebuilt on each call by walking up the parents, e.g. section "b" under "a" gives "a.b".
		return parent == null ? name : parent.getPath() + "." + name;
	}
	
	public ConfigSection getParent()
	{
		return parent;
	}
	
	public synchronized ConfigSection getSubSection(String name)
	{
		return sections.get(name);
	}
	
	public synchronized List<ConfigSection> getSubSections()
	{
		// A copy, so the caller can iterate while others add.
		return new ObjectArrayList<>(sections.values());
	}
	
	public synchronized List<ConfigEntry> getEntries()
	{
		return new ObjectArrayList<>(entries.values());
	}
}
