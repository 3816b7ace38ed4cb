// Stand-in for Minecraft's DatapackCodec: the enabled and disabled data packs of a world.
package net.minecraft.util.datafix.codec;

import java.util.List;

public class DatapackCodec {
	private final List<String> enabled;
	private final List<String> disabled;

	public DatapackCodec(List<String> enabled, List<String> disabled) {
		this.enabled = enabled;
		this.disabled = disabled;
	}
}
