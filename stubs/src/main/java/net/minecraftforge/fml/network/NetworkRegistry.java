// Stand-in for Forge's NetworkRegistry: creates the named channels of the mods.
package net.minecraftforge.fml.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public class NetworkRegistry {
	private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

	/** newSimpleChannel: one channel per name (this start connects two sides of the same build, so versions are not compared) */
	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		SimpleChannel channel = new SimpleChannel(name);
		if (CHANNELS.putIfAbsent(name, channel) != null)
			throw new IllegalArgumentException("Network channel " + name + " already registered.");
		return channel;
	}
}
