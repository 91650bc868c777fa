/*
 * Envelope for an answer. success gives code 0, the message "success" and the data. fail gives the
 * caller's code and message and leaves data null. The fields have no accessors.
 */
package com.evratra.tools.redstar.dp.common;

/**
 * 请求结果：code 为 0 表示成功
 *
 */
public class Result<T> {

	public static final int SUCCESS = 0;

	private int code;

	private String message;

	private T data;

	public static <T> Result<T> success(T data) {
		Result<T> result = new Result<T>();
		result.code = SUCCESS;
		result.message = "success";
		result.data = data;
		return result;
	}

	public static <T> Result<T> fail(int code, String message) {
		Result<T> result = new Result<T>();
		result.code = code;
		result.message = message;
		return result;
	}

}
