// Stand-in for Minecraft's CrashReportCategory: a named list of details of a crash report.
package net.minecraft.crash;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReportCategory {
	private final String name;
	private final Map<String, String> details = new LinkedHashMap<>();

	public CrashReportCategory(String name) {
		this.name = name;
	}

	/** addDetail */
	public CrashReportCategory func_71507_a(String key, Object value) {
		// A repeated key overwrites its earlier value in place; the game keeps every detail that
		// was added.
		details.put(key, String.valueOf(value));
		return this;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("-- ").append(name).append(" --");
		for (Map.Entry<String, String> detail : details.entrySet())
			builder.append("\n\t").append(detail.getKey()).append(": ").append(detail.getValue());
		return builder.toString();
	}
}
