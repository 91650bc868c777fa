/*
 * Serves redstar's HTTP API as a bare servlet. service matches the URI, query string and method
 * against fixed paths, parses a JSON body into a bean with Gson, calls the shared controller, and
 * writes its Result back as JSON. Branches are tried in order, and each one that writes a result
 * returns at once. A request matching no branch gets no body written. The lifecycle methods do
 * nothing.
 */
package com.evratra.tools.redstar.dp.facade.http;

import com.evratra.tools.redstar.dp.bean.Breakpoint;
import com.evratra.tools.redstar.dp.bean.BreakpointOperate;
import com.evratra.tools.redstar.dp.bean.InspectRequest;
import com.evratra.tools.redstar.dp.bean.RemoteDebugConfiguration;
import com.evratra.tools.redstar.dp.common.Result;
import com.evratra.tools.redstar.dp.controller.RedStarContoller;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * redstar HTTP 请求分发
 * 
 *
 */
public class Dispatcher implements Servlet {

	
	private static final String REDSTAR_LAUNCH_DEBUG_JAVA_PATH = "/redstar/launch-debug";
	
	private static final String REDSTAR_BREAKPOINT_JAVA_PATH = "/redstar/breakpoint";
	
	/**
	 * Resolves to "/redstar/breakpoint/resume", which the exact path comparisons keep apart from
	 * the plain breakpoint path.
	 */
	private static final String REDSTAR_BREAKPOINT_JAVA_RESUME_PATH = REDSTAR_BREAKPOINT_JAVA_PATH + "/resume";

	private static final String REDSTAR_DEBUG_EVENT_JAVA_WATCH_PATH = "/redstar/debug-event/watch";
	
	private static final String REDSTAR_DEBUG_EVENT_JAVA_INSPECT_PATH = "/redstar/debug-event/inspect";
	
	/**
	 * Taken once when the servlet is created, so every request shares the same controller and its
	 * registered handlers.
	 */
	private RedStarContoller redStarContoller = RedStarContoller.getInstance();

	@Override
	public void destroy() {

	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {

	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		String path = httpServletRequest.getRequestURI();
		String method = httpServletRequest.getMethod();
		
		System.out.println("method:" + method);
		
		// getRequestURI 不含查询串，带 language 参数的路径需补上查询串再匹配
		String queryString = httpServletRequest.getQueryString();
		// For example, URI "/redstar/breakpoint" with query "language=java" gives
		// "/redstar/breakpoint?language=java", which passes the prefix test below.
		String pathWithQuery = queryString == null ? path : path + "?" + queryString;
		
		// language must be the first query parameter: "?x=1&language=java" fails this prefix test,
		// and the request falls through to the other checks.
		String  queryBreakpointPrefix = REDSTAR_BREAKPOINT_JAVA_PATH +  "?language=";
		
		//查询所有断点
		if(pathWithQuery.startsWith(queryBreakpointPrefix) && "GET".equalsIgnoreCase(method)){
			String language = httpServletRequest.getParameter("language");
			Result<List<Breakpoint>> result = redStarContoller.queryAllBreakpoints(language);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
		//新增断点
		if(REDSTAR_BREAKPOINT_JAVA_PATH.equals(path) && "PUT".equalsIgnoreCase(method)){
			String requestBody = readRequestBody(request);
			// If the body parses to null, the controller's language read throws inside its try,
			// and the client gets a fail result.
			Breakpoint breakpoint = new Gson().fromJson(requestBody, Breakpoint.class);
			Result<String> result = redStarContoller.addBreakpoint(breakpoint);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
		//删除断点
		if(REDSTAR_BREAKPOINT_JAVA_PATH.equals(path) && "DELETE".equalsIgnoreCase(method)){
			String requestBody = readRequestBody(request);
			Breakpoint breakpoint = new Gson().fromJson(requestBody, Breakpoint.class);
			Result<String> result = redStarContoller.removeBreakpoint(breakpoint);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
		//新增远程调试配置
		if(REDSTAR_LAUNCH_DEBUG_JAVA_PATH.equals(path) && "PUT".equalsIgnoreCase(method)){
			String requestBody = readRequestBody(request);
			RemoteDebugConfiguration remoteDebugConfiguration = new Gson().fromJson(requestBody, RemoteDebugConfiguration.class);
			Result<String> result = redStarContoller.addLaunchDebug(remoteDebugConfiguration);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}

		//启动远程调试
		if(REDSTAR_LAUNCH_DEBUG_JAVA_PATH.equals(path) && "POST".equalsIgnoreCase(method)){
			String requestBody = readRequestBody(request);
			RemoteDebugConfiguration remoteDebugConfiguration = new Gson().fromJson(requestBody, RemoteDebugConfiguration.class);
			Result<String> result = redStarContoller.bootLaunchDebug(remoteDebugConfiguration);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
		//事件广播watch事件
		String  eventWatchPrefix = REDSTAR_DEBUG_EVENT_JAVA_WATCH_PATH +  "?language=";
		// Matched on URI and query only, so any HTTP method is accepted. There is no return, but
		// the later exact-path checks cannot match this path, so service ends once watch returns.
		if(pathWithQuery.startsWith(eventWatchPrefix)){
			String language = httpServletRequest.getParameter("language");
			HttpServletResponse httpServletResponse = (HttpServletResponse)response;
			redStarContoller.eventWatch(httpServletResponse, language);
		}
		
		//恢复某个线程执行
		if(REDSTAR_BREAKPOINT_JAVA_RESUME_PATH.equals(path)){
			String requestBody = readRequestBody(request);
			BreakpointOperate breakpointOperate = new Gson().fromJson(requestBody, BreakpointOperate.class);
			Result<String> result = redStarContoller.resumeBreakpoint(breakpointOperate);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
		//inspect 
		if(REDSTAR_DEBUG_EVENT_JAVA_INSPECT_PATH.equals(path)){
			String requestBody = readRequestBody(request);
			InspectRequest inspectRequest = new Gson().fromJson(requestBody, InspectRequest.class);
			Result<String> result = redStarContoller.inspectExpressionOrVariable(inspectRequest);
			response.getWriter().write(new Gson().toJson(result));
			return;
		}
		
	}

	
	private String readRequestBody(ServletRequest request) throws IOException, UnsupportedEncodingException {
		// getContentLength returns -1 when the length is unknown, which selects the read-until-end
		// branch.
		int len = request.getContentLength();
		ServletInputStream servletInputStream = request.getInputStream();
		// a chunked body has no content length
		if (len < 0) {
			return new String(servletInputStream.readAllBytes(), "UTF-8");
		}
		// Sized from the declared length. If the stream ends early, only the bytes read are
		// decoded: a declared 10 with 6 received gives a 6-byte string, and a length of 0 gives an
		// empty string.
		byte[] buffer = new byte[len];
		// 单次 read 可能读不满，循环读到 len 或流结束
		int total = 0;
		while (total < len) {
			int count = servletInputStream.read(buffer, total, len - total);
			if (count < 0) {
				break;
			}
			total += count;
		}
		return new String(buffer, 0, total, "UTF-8");
	}
	

}
