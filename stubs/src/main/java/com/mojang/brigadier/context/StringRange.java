// Stand-in for brigadier's StringRange: a start and end cursor in the command text.
package com.mojang.brigadier.context;

/**
 * Lacks brigadier's getEnd, getLength and get methods.
 */
public class StringRange {
	private final int start;
	private final int end;

	public StringRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public static StringRange at(int pos) {
		return new StringRange(pos, pos);
	}

	public static StringRange between(int start, int end) {
		return new StringRange(start, end);
	}

	public static StringRange encompassing(StringRange a, StringRange b) {
		return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
	}

	public int getStart() {
		return start;
	}

	public boolean isEmpty() {
		return start == end;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StringRange && ((StringRange) o).start == start && ((StringRange) o).end == end;
	}

	@Override
	public int hashCode() {
		return 31 * start + end;
	}

	@Override
	public String toString() {
		return "StringRange{start=" + start + ", end=" + end + "}";
	}
}
