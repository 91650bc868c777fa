/*
 * Carries one expression-evaluation request as plain fields with getters and setters. The
 * controller reads only its language to pick a breakpoint handler, then passes the whole request
 * to that handler's inspect method.
 */
package com.evratra.tools.redstar.dp.bean;

public class InspectRequest {

	/**
	 * 表达式
	 */
	private String expression;
	
	
	/**
	 * 执行表达式在哪一个线程名
	 */
	private String threadName;
	
		
	/**
	 * 所属的远程配置名称
	 */
	private String launchName;
	
	/**
	 * 项目名
	 */
	private String projectName;
	
	/**
	 * 远程追踪的语言
	 */
	private String language;


	public String getExpression() {
		return expression;
	}


	public void setExpression(String expression) {
		this.expression = expression;
	}


	public String getThreadName() {
		return threadName;
	}


	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}


	public String getLaunchName() {
		return launchName;
	}


	public void setLaunchName(String launchName) {
		this.launchName = launchName;
	}


	public String getProjectName() {
		return projectName;
	}


	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}


	/**
	 * The language has to match a key registered with the controller exactly, otherwise the
	 * inspect call comes back as a fail result with code 1007.
	 */
	public String getLanguage() {
		return language;
	}


	public void setLanguage(String language) {
		this.language = language;
	}
	
	

	
}
