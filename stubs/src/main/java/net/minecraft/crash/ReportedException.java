// Stand-in for Minecraft's ReportedException: an unchecked exception carrying a crash report.
package net.minecraft.crash;

public class ReportedException extends RuntimeException {
	public ReportedException(CrashReport report) {
		// The message is the full report text; Minecraft's gives only the description.
		super(report.toString(), report.func_71505_b());
	}
}
