/*
 * Holds one config value and converts it between text and its typed form. Value keeps a volatile
 * current value and its default, and every write, whether from set, deserialize or reset, passes
 * through fix and then onChanged, which notifies the owning config's handler. Text read in is
 * trimmed and handed to parse, and a null result means rejected, so isValid and deserialize apply
 * the same test. Lists reuse this path with a bracketed, comma-separated form and a parser for
 * each element, and enum types match constant names ignoring case.
 */
package velrifen.common.utils.config.config;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.List;
import java.util.function.Function;

/**
 * One line of a config file: a key, its comment and a value that is read from and written as
 * text. The nested classes are the value types a ConfigSection can add.
 */
public abstract class ConfigEntry
{
	final String key;
	final String[] comment;
	/**
	 * While this is null, getPath returns the bare key and onChanged notifies no handler.
	 */
	ConfigSection section;
	ISuggestionProvider suggestions;
	
	protected ConfigEntry(String key, String[] comment)
	{
		this.key = key;
		this.comment = comment;
	}
	
	/**
	 * Returns this entry, so the result can be cast back to the type that was added.
	 */
	public ConfigEntry addSuggestionProvider(ISuggestionProvider provider)
	{
		this.suggestions = provider;
		return this;
	}
	
	public String getKey()
	{
		return key;
	}
	
	/**
	 * The section path and the key joined with dots, for example common.generator.threading-rule.
	 */
	public String getPath()
	{
		// Computed on each call rather than stored, so it always follows the section's current
		// path.
		return section == null ? key : section.getPath() + "." + key;
	}
	
	public String[] getComment()
	{
		return comment;
	}
	
	/**
	 * The values a GUI offers to pick from, or null when the value is typed in freely.
	 */
	public List<String> getOptions()
	{
		// BoolValue and EnumValue override this and ignore any provider that was set.
		return suggestions == null ? null : suggestions.getSuggestions();
	}
	
	/**
	 * One more comment line for the file (range, allowed values, format), or null.
	 */
	protected String describe()
	{
		return null;
	}
	
	public abstract String serialize();
	
	public abstract String getDefault();
	
	public abstract boolean isValid(String text);
	
	/**
	 * Parses the text into the value. Text that does not parse leaves the value alone and returns
	 * false; a number outside the range is brought into it.
	 */
	public abstract boolean deserialize(String text);
	
	public abstract void reset();
	
	protected void onChanged()
	{
		// The handler is reached through section.config, so an entry with no section, or in a
		// config with no handler, changes without notifying anyone.
		ConfigHandler handler = section == null ? null : section.config.handler;
		if(handler != null)
		{
			handler.onChanged(this);
		}
	}
	
	public interface ISuggestionProvider
	{
		List<String> getSuggestions();
	}
	
	/**
	 * Turns the elements of a ParsedArray into text and back. parse returns null for text it does
	 * not understand, and such an element is dropped.
	 */
	public interface Serializer<T>
	{
		T parse(String text);
		
		String serialize(T value);
		
		String getFormat();
	}
	
	public static abstract class Value<T> extends ConfigEntry
	{
		final T defaultValue;
		/**
		 * Volatile so that a value stored by set on one thread is seen by readers on other
		 * threads, since the get methods read it without locking.
		 */
		volatile T value;
		
		protected Value(String key, T defaultValue, String[] comment)
		{
			super(key, comment);
			this.defaultValue = defaultValue;
			this.value = defaultValue;
		}
		
		public void set(T value)
		{
			// fix runs before the value is stored, so a number is already clamped, or a list
			// already copied, when the handler is told.
			this.value = fix(value);
			onChanged();
		}
		
		protected T fix(T value)
		{
			return value;
		}
		
		protected abstract T parse(String text);
		
		protected String write(T value)
		{
			return String.valueOf(value);
		}
		
		@Override
		public String serialize()
		{
			return write(value);
		}
		
		@Override
		public String getDefault()
		{
			return write(defaultValue);
		}
		
		@Override
		public boolean isValid(String text)
		{
			// Uses the same trim and parse as deserialize, so a text is valid exactly when
			// deserialize would accept it.
			return text != null && parse(text.trim()) != null;
		}
		
		@Override
		public boolean deserialize(String text)
		{
			// A null text, or a parse result of null, leaves both the value and the handler
			// untouched.
			T result = text == null ? null : parse(text.trim());
			if(result == null)
			{
				return false;
			}
			set(result);
			return true;
		}
		
		@Override
		public void reset()
		{
			set(defaultValue);
		}
	}
	
	public static class BoolValue extends Value<Boolean>
	{
		public BoolValue(String key, boolean defaultValue, String[] comment)
		{
			super(key, defaultValue, comment);
		}
		
		public boolean get()
		{
			return value;
		}
		
		@Override
		protected Boolean parse(String text)
		{
			// Only the words true and false parse, in any letter case; yes, 1 or an empty string
			// give null and are rejected.
			return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
		}
		
		@Override
		public List<String> getOptions()
		{
			return ObjectArrayList.wrap(new String[]{"true", "false"});
		}
	}
	
	public static class IntValue extends Value<Integer>
	{
		int min = Integer.MIN_VALUE;
		int max = Integer.MAX_VALUE;
		
		public IntValue(String key, int defaultValue, String[] comment)
		{
			super(key, defaultValue, comment);
		}
		
		public int get()
		{
			return value;
		}
		
		public IntValue setRange(int min, int max)
		{
			this.min = min;
			this.max = max;
			// Writes value directly, so narrowing the range clamps the current value without
			// calling onChanged. The stored default is not clamped, but reset still passes it
			// through fix.
			this.value = fix(value);
			return this;
		}
		
		public IntValue setMin(int min)
		{
			return setRange(min, max);
		}
		
		@Override
		protected Integer fix(Integer value)
		{
			// Clamps into min and max: with min 1 and max 8, 0 becomes 1 and 12 becomes 8. If min
			// is above max the result is always min, because the outer Math.max applies min last.
			return Math.max(min, Math.min(max, value));
		}
		
		@Override
		protected Integer parse(String text)
		{
			try
			{
				// Text outside the int range throws NumberFormatException, so an overflowing
				// number is rejected rather than clamped.
				return Integer.parseInt(text);
			}
			catch(NumberFormatException e)
			{
				return null;
			}
		}
		
		@Override
		protected String describe()
		{
			if(min == Integer.MIN_VALUE && max == Integer.MAX_VALUE)
			{
				return null;
			}
			// An open side prints as a dash: min 1 with no max gives "Range: 1 ~ -".
			return "Range: " + (min == Integer.MIN_VALUE ? "-" : Integer.toString(min)) + " ~ " + (max == Integer.MAX_VALUE ? "-" : Integer.toString(max));
		}
	}
	
	public static class DoubleValue extends Value<Double>
	{
		double min = -Double.MAX_VALUE;
		double max = Double.MAX_VALUE;
		
		public DoubleValue(String key, double defaultValue, String[] comment)
		{
			super(key, defaultValue, comment);
		}
		
		public double get()
		{
			return value;
		}
		
		public DoubleValue setRange(double min, double max)
		{
			this.min = min;
			this.max = max;
			this.value = fix(value);
			return this;
		}
		
		@Override
		protected Double fix(Double value)
		{
			return Math.max(min, Math.min(max, value));
		}
		
		@Override
		protected Double parse(String text)
		{
			try
			{
				double result = Double.parseDouble(text);
				// NaN would pass through fix unchanged, because Math.max and Math.min return NaN,
				// and infinity would be silently turned into a bound.
				return Double.isNaN(result) || Double.isInfinite(result) ? null : result;
			}
			catch(NumberFormatException e)
			{
				return null;
			}
		}
		
		@Override
		protected String describe()
		{
			// Unlike IntValue, both bounds are printed even when only one was set.
			return min == -Double.MAX_VALUE && max == Double.MAX_VALUE ? null : "Range: " + min + " ~ " + max;
		}
	}
	
	public static class StringValue extends Value<String>
	{
		public StringValue(String key, String defaultValue, String[] comment)
		{
			super(key, defaultValue, comment);
		}
		
		public String get()
		{
			return value;
		}
		
		@Override
		protected String parse(String text)
		{
			// Any trimmed text is accepted, including an empty one; only a null text is refused,
			// by the callers.
			return text;
		}
		
		/**
		 * The current value is offered as well, so a value the provider does not know stays
		 * selectable.
		 */
		@Override
		public List<String> getOptions()
		{
			List<String> options = super.getOptions();
			if(options == null)
			{
				return null;
			}
			List<String> result = new ObjectArrayList<>(options);
			// With options [a, b] and current value c, the result is [c, a, b]; the provider's own
			// list is copied and left unchanged.
			if(!result.contains(value))
			{
				result.add(0, value);
			}
			return result;
		}
	}
	
	public static class EnumValue<E extends Enum<E>> extends Value<E>
	{
		final Class<E> type;
		
		public EnumValue(String key, E defaultValue, Class<E> type, String[] comment)
		{
			super(key, defaultValue, comment);
			this.type = type;
		}
		
		public E get()
		{
			return value;
		}
		
		@Override
		protected E parse(String text)
		{
			return byName(type, text);
		}
		
		@Override
		protected String write(E value)
		{
			return value.name();
		}
		
		@Override
		public List<String> getOptions()
		{
			List<String> result = new ObjectArrayList<>();
			for(E entry : type.getEnumConstants())
			{
				result.add(entry.name());
			}
			return result;
		}
		
		@Override
		protected String describe()
		{
			return "Allowed: " + String.join(", ", getOptions());
		}
	}
	
	/**
	 * A list written on one line as [first, second, ...]. Elements that do not parse are dropped.
	 */
	public static abstract class ListValue<T> extends Value<List<T>>
	{
		protected ListValue(String key, List<T> defaultValue, String[] comment)
		{
			// The default is copied into an unmodifiable list, so later changes to the caller's
			// list do not reach getDefault or reset.
			super(key, ObjectLists.unmodifiable(new ObjectArrayList<>(defaultValue)), comment);
		}
		
		public List<T> get()
		{
			return value;
		}
		
		@Override
		protected List<T> fix(List<T> value)
		{
			// Each set copies the list and wraps it as unmodifiable, so get returns a snapshot
			// that callers cannot change.
			return ObjectLists.unmodifiable(new ObjectArrayList<>(value));
		}
		
		protected abstract T parseElement(String text);
		
		protected abstract String writeElement(T element);
		
		@Override
		protected List<T> parse(String text)
		{
			// Brackets are optional: "[A, B]" and "A, B" parse alike, but an opening bracket
			// without a closing one rejects the whole text.
			if(text.startsWith("["))
			{
				if(!text.endsWith("]"))
				{
					return null;
				}
				text = text.substring(1, text.length() - 1);
			}
			List<T> result = new ObjectArrayList<>();
			// Empty and unparseable elements are dropped without failing the list: "[A, , X]" with
			// X unknown yields [A], and "[]" yields an empty list, which is accepted.
			for(String element : text.split(","))
			{
				element = element.trim();
				T parsed = element.isEmpty() ? null : parseElement(element);
				if(parsed != null)
				{
					result.add(parsed);
				}
			}
			return result;
		}
		
		@Override
		protected String write(List<T> value)
		{
			StringBuilder builder = new StringBuilder("[");
			for(int i = 0, m = value.size(); i < m; i++)
			{
				// Elements are joined with a comma and a space, so text from write parses back to
				// the same list only while no element's text contains a comma.
				builder.append(i == 0 ? "" : ", ").append(writeElement(value.get(i)));
			}
			return builder.append("]").toString();
		}
	}
	
	public static class EnumList<E extends Enum<E>> extends ListValue<E>
	{
		final Class<E> type;
		
		public EnumList(String key, List<E> defaultValue, Class<E> type, String[] comment)
		{
			super(key, defaultValue, comment);
			this.type = type;
		}
		
		@Override
		protected E parseElement(String text)
		{
			return byName(type, text);
		}
		
		@Override
		protected String writeElement(E element)
		{
			return element.name();
		}
		
		@Override
		protected String describe()
		{
			StringBuilder builder = new StringBuilder("Allowed: ");
			E[] values = type.getEnumConstants();
			for(int i = 0; i < values.length; i++)
			{
				builder.append(i == 0 ? "" : ", ").append(values[i].name());
			}
			return builder.toString();
		}
	}
	
	public static class ParsedArray<T> extends ListValue<T>
	{
		final Serializer<T> serializer;
		
		public ParsedArray(String key, List<T> defaultValue, Serializer<T> serializer, String[] comment)
		{
			super(key, defaultValue, comment);
			this.serializer = serializer;
		}
		
		/**
		 * The same list as get().
		 */
		public List<T> getValue()
		{
			return value;
		}
		
		/**
		 * The view is rebuilt by the handler whenever this array changes, including on reloads.
		 */
		public <K, V> MappedConfig<K, V> createdMappedConfig(ConfigHandler handler, Function<T, K> key, Function<T, V> value)
		{
			MappedConfig<K, V> result = new MappedConfig<>(this, key, value);
			handler.bind(this, result);
			return result;
		}
		
		@Override
		protected T parseElement(String text)
		{
			// When the serializer returns null, the element is dropped, because parse keeps only
			// non-null results.
			return serializer.parse(text);
		}
		
		@Override
		protected String writeElement(T element)
		{
			return serializer.serialize(element);
		}
		
		@Override
		protected String describe()
		{
			return "Each element: " + serializer.getFormat();
		}
	}
	
	/**
	 * Scans the constants in declaration order and returns the first whose name matches ignoring
	 * case; a null text matches nothing, because equalsIgnoreCase returns false for null.
	 */
	static <E extends Enum<E>> E byName(Class<E> type, String text)
	{
		for(E entry : type.getEnumConstants())
		{
			if(entry.name().equalsIgnoreCase(text))
			{
				return entry;
			}
		}
		return null;
	}
}
