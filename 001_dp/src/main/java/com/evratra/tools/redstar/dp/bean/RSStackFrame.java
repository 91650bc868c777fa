/*
 * Plain bean for one frame of a suspended thread's stack: its line, method name and source name.
 */
package com.evratra.tools.redstar.dp.bean;

/**
 * 断点触发时的一个堆栈帧
 *
 */
public class RSStackFrame {

	private int lineNumber;

	private String methodName;

	/**
	 * A bare file name, such as "Main.java" in the tests' event frames.
	 */
	private String sourceName;

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

}
