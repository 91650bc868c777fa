/*
 * Holds one breakpoint hit as plain fields: the launch, the event kind, the breakpoints hit
 * together, the thread name and id, and the stack frames. Setters fill in most fields, but the
 * frame list has no setter and is filled through the list its getter returns.
 */
package com.evratra.tools.redstar.dp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 断点触发事件
 * 
 *
 */

public class BreakpointHitEvent {

	/**
	 * 事件的触发的启动配置名词
	 */
	private String launchName;

	/**
	 * 事件类型
	 */
	private int eventKind;

	/**
	 * 本次事件关联的哪些断点被触发，为哪些断点创建的此事件，因为断点可能同时被触发
	 */
	private List<Breakpoint> hitBreakpoints;

	/**
	 * 断点被触发的线程名称
	 */
	private String threadName;

	/**
	 * 断点被触发的线程id
	 */
	private long threadId;
	
	/**
	 * 断点触发时的堆栈帧信息
	 */
	private List<RSStackFrame> rsstackFrameList;
	
	
	
	public String getLaunchName() {
		return launchName;
	}

	public void setLaunchName(String launchName) {
		this.launchName = launchName;
	}

	public List<Breakpoint> getHitBreakpoints() {
		return hitBreakpoints;
	}

	public void setHitBreakpoints(List<Breakpoint> hitBreakpoints) {
		this.hitBreakpoints = hitBreakpoints;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public int getEventKind() {
		return eventKind;
	}

	public void setEventKind(int eventKind) {
		this.eventKind = eventKind;
	}


	/**
	 * Creates an empty list on the first call and keeps it, so callers never get null. Later calls
	 * return that same list, and frames added to it stay on this event.
	 */
	public List<RSStackFrame> getRsstackFrameList() {
		if(rsstackFrameList == null){
			rsstackFrameList = new ArrayList<RSStackFrame>();
		}
		return rsstackFrameList;
	}

	/**
	 * The stack frame list is not part of this text.
	 */
	@Override
	public String toString() {
		return "BreakpointHitEvent [launchName=" + launchName + ", eventKind=" + eventKind + ", hitBreakpoints="
				+ hitBreakpoints + ", threadName=" + threadName + ", threadId=" + threadId + "]";
	}

	
	
	
	
}
