// Stand-in for Minecraft's CrashReport: a description, the cause and named categories of details.
package net.minecraft.crash;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
	private final String description;
	private final Throwable cause;
	private final List<CrashReportCategory> categories = new ArrayList<>();

	public CrashReport(String description, Throwable cause) {
		this.description = description;
		this.cause = cause;
	}

	/** makeCrashReport */
	public static CrashReport func_85055_a(Throwable cause, String description) {
		return new CrashReport(description, cause);
	}

	/** makeCategory: adds a new category of details */
	public CrashReportCategory func_85058_a(String name) {
		CrashReportCategory category = new CrashReportCategory(name);
		categories.add(category);
		return category;
	}

	/** getCrashCause */
	public Throwable func_71505_b() {
		return cause;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(description).append(": ").append(cause);
		for (CrashReportCategory category : categories)
			builder.append('\n').append(category);
		return builder.toString();
	}
}
