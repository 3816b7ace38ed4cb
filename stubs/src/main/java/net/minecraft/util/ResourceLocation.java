// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.util;

public class ResourceLocation implements Comparable<ResourceLocation> {
	protected final String namespace;
	protected final String path;

	public ResourceLocation(String id) {
		int split = id.indexOf(':');
		this.namespace = split > 0 ? id.substring(0, split) : "minecraft";
		this.path = split >= 0 ? id.substring(split + 1) : id;
		// Bad characters throw IllegalArgumentException here, where Minecraft throws its own
		// ResourceLocationException, a RuntimeException, which is also what its tryCreate catches.
		if (!isValid(namespace, "_-.") || !isValid(path, "_-./"))
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + id);
	}

	public ResourceLocation(String namespace, String path) {
		this(namespace + ":" + path);
	}

	private static boolean isValid(String text, String extra) {
		for (char c : text.toCharArray())
			if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0))
				return false;
		return true;
	}

	/** tryCreate: null for an invalid id. */
	public static ResourceLocation func_208304_a(String id) {
		try {
			return new ResourceLocation(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** getPath */
	public String func_110623_a() {
		return path;
	}

	/** getNamespace */
	public String func_110624_b() {
		return namespace;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResourceLocation && namespace.equals(((ResourceLocation) other).namespace) && path.equals(((ResourceLocation) other).path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public int compareTo(ResourceLocation other) {
		int result = path.compareTo(other.path);
		return result != 0 ? result : namespace.compareTo(other.namespace);
	}
}
