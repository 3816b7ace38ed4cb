// Stand-in for brigadier's built-in exception types, with brigadier's messages.
package com.mojang.brigadier.exceptions;

public class BuiltInExceptions {
	private static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType("Expected integer");
	private static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(value -> "Invalid integer '" + value + "'");

	public SimpleCommandExceptionType readerExpectedInt() {
		return READER_EXPECTED_INT;
	}

	public DynamicCommandExceptionType readerInvalidInt() {
		return READER_INVALID_INT;
	}
}
