/*
 * Both checks throw IllegalArgumentException with the caller's message when the value is null (or,
 * for the string check, empty), and otherwise return quietly.
 */
package com.evratra.tools.redstar.dp.common;

/**
 * 参数检查，不满足时抛出带消息的异常
 *
 */
public class Assert {

	public static void isNullOrEmpty(String value, String message) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void isNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}

}
