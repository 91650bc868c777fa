/*
 * Plain bean for a request aimed at one thread of a named remote launch, which a resume can extend
 * with a breakpoint.
 */
package com.evratra.tools.redstar.dp.bean;

/**
 * 对挂起线程的操作请求
 *
 */
public class BreakpointOperate {

	private String language;

	/**
	 * 所属的远程配置名称
	 */
	private String launchName;

	/**
	 * The thread is picked by name. The tests use "main".
	 */
	private String threadName;

	/**
	 * May be left unset: the tests resume both with a breakpoint object and without one.
	 */
	private Breakpoint breakpoint;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLaunchName() {
		return launchName;
	}

	public void setLaunchName(String launchName) {
		this.launchName = launchName;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public Breakpoint getBreakpoint() {
		return breakpoint;
	}

	public void setBreakpoint(Breakpoint breakpoint) {
		this.breakpoint = breakpoint;
	}

}
