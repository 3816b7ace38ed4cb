package velrifen.common.utils.misc;

import java.lang.reflect.Field;

/**
 * Reads fields that may or may not exist, such as fields other mods add to host classes.
 */
public class ReflectionHelper {
	/**
	 * The value of the first of the named fields that the class declares, or null when none
	 * exists or it can't be read.
	 */
	public static Object getValueSafe(Class<?> owner, Object instance, String[] fieldNames) {
		// Names are tried in order, so the first one that resolves wins; a failure only moves on
		// to the next name.
		for(String name : fieldNames) {
			try {
				// Only fields declared by this exact class are found, not inherited ones.
				Field field = owner.getDeclaredField(name);
				field.setAccessible(true);
				// For a static field the instance is ignored, so null may be passed.
				return field.get(instance);
			}
			catch(Exception e) {
			}
		}
		return null;
	}
}
