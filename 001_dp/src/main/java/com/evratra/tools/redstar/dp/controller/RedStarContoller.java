/*
 * Routes each redstar operation to a handler registered for its language and wraps the outcome in
 * a Result. There are three registries, for breakpoints, debug events and launches. Each public
 * call reads the language from its argument, looks up the handler through a private check method,
 * and delegates. Breakpoint and launch calls catch any exception and return a fail result with
 * their own numeric code, while eventWatch lets exceptions reach its caller.
 */
package com.evratra.tools.redstar.dp.controller;

import com.evratra.tools.redstar.dp.bean.Breakpoint;
import com.evratra.tools.redstar.dp.bean.BreakpointOperate;
import com.evratra.tools.redstar.dp.bean.InspectRequest;
import com.evratra.tools.redstar.dp.bean.RemoteDebugConfiguration;
import com.evratra.tools.redstar.dp.breakpoint.IBreakpointHandler;
import com.evratra.tools.redstar.dp.breakpoint.IDebugEventHandler;
import com.evratra.tools.redstar.dp.common.Assert;
import com.evratra.tools.redstar.dp.common.Result;
import com.evratra.tools.redstar.dp.launch.ILaunchHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * redstar总控器
 * 
 *
 */
public class RedStarContoller {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * threads that skip the synchronized block.
	 */
	private static volatile RedStarContoller redStarContoller;

	/**
	 * Keyed by the language string exactly as given at registration, so lookups are
	 * case-sensitive: "Java" does not find a handler registered as "java".
	 */
	private Map<String, IBreakpointHandler> language2BreakpointHandler = new LinkedHashMap<String, IBreakpointHandler>();

	private Map<String, IDebugEventHandler> language2DebugEventHandler = new LinkedHashMap<String, IDebugEventHandler>();
	
	private Map<String, ILaunchHandler> language2LaunchHandler = new LinkedHashMap<String, ILaunchHandler>();
	
	private RedStarContoller() {
		
	}

	/**
	 * The first null check avoids locking once the instance exists. The second, inside the lock,
	 * stops two racing threads from each creating one.
	 */
	public static RedStarContoller getInstance() {
		if (redStarContoller == null) {
			synchronized (RedStarContoller.class) {
				if (redStarContoller == null) {
					redStarContoller = new RedStarContoller();
				}
			}
		}
		return redStarContoller;
	}

	/**
	 * 注册断点处理器
	 * 
	 * @param language
	 * @param breakpointHandler
	 */
	public void registerBreakpointHandler(String language, IBreakpointHandler breakpointHandler) {
		// Registering the same language again replaces the earlier handler.
		language2BreakpointHandler.put(language, breakpointHandler);
	}

	/**
	 * 注册调试消息处理器
	 * 
	 * @param language
	 * @param debugEventHandler
	 */
	public void registerDebugEventHandler(String language, IDebugEventHandler debugEventHandler) {
		language2DebugEventHandler.put(language, debugEventHandler);
	}
	
	/**
	 * 注册远程调试配置处理器
	 * @param language
	 * @param launchHandler
	 */
	public void registerLaunchHandler(String language,ILaunchHandler launchHandler){
		language2LaunchHandler.put(language, launchHandler);
	}

	/**
	 * 获取所有断点
	 * 
	 * @param language
	 * @return
	 */
	public Result<List<Breakpoint>> queryAllBreakpoints(String language) {
		// The lookup sits inside the try, so an exception from the language check behaves like one
		// from the handler and comes back as a code-1001 fail result.
		try {
			IBreakpointHandler breakpointHandler = getBreakpointHandlerAndCheck(language);
			return breakpointHandler.queryAllBreakpoints();
		}catch (Exception e) {
			e.printStackTrace();
			// The text joins the exception class and message. For example, an
			// IllegalStateException with message "x" yields "class
			// java.lang.IllegalStateException--x". The other methods use the same format with
			// codes 1002 to 1007.
			return Result.fail(1001,e.getClass() + "--" + e.getMessage());
		}
	}

	/**
	 * 添加断点
	 * 
	 * @param breakpoint
	 * @return
	 */
	public Result<String> addBreakpoint(Breakpoint breakpoint) {
		try {
			// A null breakpoint throws here, inside the try, so it also becomes a code-1002 fail
			// result.
			String language = breakpoint.getLanguage();
			IBreakpointHandler breakpointHandler = getBreakpointHandlerAndCheck(language);
			breakpointHandler.addBreakpoint(breakpoint);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1002, e.getClass() + "--" + e.getMessage());
		}
		return Result.success("");
	}

	/**
	 * 删除断点
	 * 
	 * @param breakpoint
	 * @return
	 */
	public Result<String> removeBreakpoint(Breakpoint breakpoint) {
		try {
			String language = breakpoint.getLanguage();
			IBreakpointHandler breakpointHandler = getBreakpointHandlerAndCheck(language);
			breakpointHandler.removeBreakpoint(breakpoint);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1003, e.getClass() + "--" + e.getMessage());
		}
		return Result.success("");
	}
	
	/**
	 * 恢复某个线程执行
	 * @param breakpointOperate
	 * @return
	 */
	public Result<String> resumeBreakpoint(BreakpointOperate breakpointOperate){
		try {
			String language = breakpointOperate.getLanguage();
			IBreakpointHandler breakpointHandler = getBreakpointHandlerAndCheck(language);
			breakpointHandler.resumeBreakpoint(breakpointOperate);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1006, e.getClass() + "--" + e.getMessage());
		}
		return Result.success("");
	}
	
	/**
	 * 获取表达式或者变量的值
	 * @param inspectRequest
	 * @return
	 */
	public Result<String> inspectExpressionOrVariable(InspectRequest inspectRequest){
		// Declared outside the try so the success path can return it. A null from the handler
		// becomes a success result with null data.
		String data = null;
		try {
			String language = inspectRequest.getLanguage();
			IBreakpointHandler breakpointHandler = getBreakpointHandlerAndCheck(language);
			data = breakpointHandler.inspect(inspectRequest);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1007, e.getClass() + "--" + e.getMessage());
		}
		return Result.success(data);
	}
	

	/**
	 * 新增远程调试配置
	 * @param remoteDebugConfiguration
	 * @return
	 */
	public Result<String> addLaunchDebug(RemoteDebugConfiguration remoteDebugConfiguration) {
		try {
			ILaunchHandler launchHandler = getLaunchHandlerAndCheck(remoteDebugConfiguration.getLanguage());
			launchHandler.addLaunchDebug(remoteDebugConfiguration);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1004, e.getClass() + "--" + e.getMessage());
		}
		return Result.success("");
	}
	
	
	/**
	 * 启动某一个远程调试
	 * @param remoteDebugConfiguration
	 * @return
	 */
	public Result<String> bootLaunchDebug(RemoteDebugConfiguration remoteDebugConfiguration) {
		try {
			ILaunchHandler launchHandler = getLaunchHandlerAndCheck(remoteDebugConfiguration.getLanguage());
			// Only the configuration name reaches the handler; the language is used just to choose
			// which launch handler runs.
			launchHandler.lauch(remoteDebugConfiguration.getName());
		} catch (Exception e) {
			e.printStackTrace();
			return Result.fail(1005, e.getClass() + "--" + e.getMessage());
		}
		return Result.success("");
	}
	

	/**
	 * 事件广播
	 * 
	 * @param httpServletResponse
	 * @param language
	 */
	public void eventWatch(HttpServletResponse httpServletResponse, String language) {
		// There is no try here, so any exception from the lookup or from watch propagates to
		// Dispatcher.service instead of becoming a Result.
		IDebugEventHandler debugEventHandler = getDebugEventHandlerAndCheck(language);
		debugEventHandler.watch(httpServletResponse);
	}


	// private method
	private IBreakpointHandler getBreakpointHandlerAndCheck(String language) {
		// Checks the language first, then the handler found for it. If either check throws, its
		// message ends up in the calling method's fail result.
		Assert.isNullOrEmpty(language, "laguage parameter need to provide");
		IBreakpointHandler breakpointHandler = language2BreakpointHandler.get(language);
		Assert.isNull(breakpointHandler, "Can not support language:" + language);
		return breakpointHandler;
	}

	private IDebugEventHandler getDebugEventHandlerAndCheck(String language) {
		Assert.isNullOrEmpty(language, "laguage parameter need to provide");
		IDebugEventHandler debugEventHandler = language2DebugEventHandler.get(language);
		Assert.isNull(debugEventHandler, "Can not support language:" + language);
		return debugEventHandler;
	}
	
	private ILaunchHandler getLaunchHandlerAndCheck(String language) {
		Assert.isNullOrEmpty(language, "laguage parameter need to provide");
		ILaunchHandler launchHandler = language2LaunchHandler.get(language);
		Assert.isNull(launchHandler, "Can not support language:" + language);
		return launchHandler;
	}
}
