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

	/** getEnabled */
	public List<String> func_234884_a_() {
		return enabled;
	}

	/** getDisabled */
	public List<String> func_234886_b_() {
		return disabled;
	}
}
