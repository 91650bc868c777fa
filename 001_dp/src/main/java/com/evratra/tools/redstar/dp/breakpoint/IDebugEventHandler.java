/*
 * Defines the per-language event channel the controller looks up for watch requests. Watchers pass
 * in their servlet response, and producers push breakpoint hits through addEvent.
 */
package com.evratra.tools.redstar.dp.breakpoint;

import com.evratra.tools.redstar.dp.bean.BreakpointHitEvent;

import javax.servlet.http.HttpServletResponse;

public interface IDebugEventHandler {

	
	/**
	 * 处理事件的语言
	 * @return
	 */
	public String getLanguage();
	
	
	/**
	 * 前端watch事件
	 * @param httpServletResponse
	 */
	public void watch(HttpServletResponse httpServletResponse);
	
	/**
	 * 新增加事件，本方法使用者是发消息的人，所有watch的消息者都可以
	 * 收到
	 * @param breakpointHitEvent
	 */
	public void addEvent(BreakpointHitEvent breakpointHitEvent);
	
}
