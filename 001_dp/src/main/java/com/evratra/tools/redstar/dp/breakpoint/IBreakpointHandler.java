package com.evratra.tools.redstar.dp.breakpoint;

import com.evratra.tools.redstar.dp.bean.Breakpoint;
import com.evratra.tools.redstar.dp.bean.BreakpointOperate;
import com.evratra.tools.redstar.dp.bean.InspectRequest;
import com.evratra.tools.redstar.dp.common.Result;

import java.util.List;

/**
 * 管理断点的接口，处置特定语言
 * 
 *
 */
public interface IBreakpointHandler {

	/**
	 * 处理断点的语言
	 * @return
	 */
	public String getLanguage();
	
	/**
	 * 添加断点
	 * @param breakpoint
	 * @throws Exception 
	 */
	public void addBreakpoint(Breakpoint breakpoint) throws Exception;
	
	/**
	 * 移除断点
	 * @param breakpoint
	 * @throws Exception 
	 */
	public void removeBreakpoint(Breakpoint breakpoint) throws Exception;
	
	
	/**
	 * 获取所有断点
	 * @return
	 */
	public Result<List<Breakpoint>> queryAllBreakpoints();
	
	
	/**
	 * 恢复某个线程
	 * @param breakpointOperate
	 * @throws Exception
	 */
	public void resumeBreakpoint(BreakpointOperate breakpointOperate) throws Exception;
	
	/**
	 * 获取表达式或者变量的值
	 * @param inspectRequest
	 * @return
	 * @throws Exception
	 */
	public String inspect(InspectRequest inspectRequest) throws Exception;
	
}
