// Stand-in for Forge's ObfuscationReflectionHelper: finds a member by its SRG name (the stand-ins use SRG names as they are).
package net.minecraftforge.fml.common;

import java.lang.reflect.Method;

public class ObfuscationReflectionHelper {
	public static Method findMethod(Class<?> type, String name, Class<?>... parameters) {
		try {
			Method method = type.getDeclaredMethod(name, parameters);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new UnableToFindMethodException(e);
		}
	}

	public static class UnableToFindMethodException extends RuntimeException {
		public UnableToFindMethodException(Exception cause) {
			super(cause);
		}
	}
}
