/*
 * Plain bean for one line breakpoint: where it sits, given by project, file path within the
 * project, type and line, plus an optional condition and a hit count. Every field has a plain
 * getter and setter, and nothing is checked.
 */
package com.evratra.tools.redstar.dp.bean;

/**
 * 断点
 *
 */
public class Breakpoint {

	/**
	 * 断点的语言
	 */
	private String language;

	/**
	 * 项目名
	 */
	private String projectName;

	/**
	 * 文件在项目中的路径
	 */
	private String filePath;

	/**
	 * 类型全名
	 */
	private String typeName;

	/**
	 * One-based line in the source file. The tests put 13 here for the line in the demo's tick
	 * method that builds message.
	 */
	private int lineNumber;

	/**
	 * Character offsets of the breakpoint. The tests send -1 for both charStart and charEnd.
	 */
	private int charStart;

	private int charEnd;

	/**
	 * 断点条件
	 */
	private String condition;

	/**
	 * Stays 0 unless set. The tests' breakpoint JSON never carries it.
	 */
	private int hitCount;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getCharStart() {
		return charStart;
	}

	public void setCharStart(int charStart) {
		this.charStart = charStart;
	}

	public int getCharEnd() {
		return charEnd;
	}

	public void setCharEnd(int charEnd) {
		this.charEnd = charEnd;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

}
