/*
 * Adds, removes, lists and resumes Eclipse debugger breakpoints, and evaluates expressions in
 * suspended threads. Red star Breakpoint beans are turned into workspace line breakpoints, and
 * back through BreakpointUtils, which also matches the two forms by type, line, project and file.
 * Resuming and inspecting share findSuspendThread, which picks a suspended thread of a named
 * launch. inspect hands the evaluation to the JDT engine and waits on a CountDownLatch that the
 * nested listener releases, then reads the value or error the listener stored.
 */
package com.evratra.tools.redstar.dp.java.eclipse.breakpoint;

import com.evratra.tools.redstar.dp.bean.Breakpoint;
import com.evratra.tools.redstar.dp.bean.BreakpointOperate;
import com.evratra.tools.redstar.dp.bean.InspectRequest;
import com.evratra.tools.redstar.dp.breakpoint.IBreakpointHandler;
import com.evratra.tools.redstar.dp.common.Assert;
import com.evratra.tools.redstar.dp.common.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.debug.core.IJavaDebugTarget;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.debug.eval.IEvaluationEngine;
import org.eclipse.jdt.debug.eval.IEvaluationListener;
import org.eclipse.jdt.debug.eval.IEvaluationResult;
import org.eclipse.jdt.internal.debug.core.JDIDebugPlugin;

public class BreakpointHandler implements IBreakpointHandler {
	
	/**
	 * Key this handler is registered under; it is only stored and returned, and no breakpoint
	 * logic reads it.
	 */
	private String language;
	
	public BreakpointHandler(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	
	public void addBreakpoint(Breakpoint breakpoint) throws Exception {
		
		// The file is resolved inside the named workspace project, so getFilePath must be relative
		// to that project.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().getProject(breakpoint.getProjectName()).getFile(breakpoint.getFilePath());
		String typeName = breakpoint.getTypeName();
		int lineNumber = breakpoint.getLineNumber();
		int charStart = breakpoint.getCharStart();
		int charEnd = breakpoint.getCharEnd() ; 
		boolean register = true; 
		Map<String,Object> attributes = new HashMap<>();
		// Starts with a hit count of -1 so none applies, and register true adds the breakpoint to
		// the platform breakpoint manager at creation; attributes starts out empty.
		IJavaLineBreakpoint javaLineBreakpoint = JDIDebugModel.createLineBreakpoint(resource, typeName, lineNumber, charStart, charEnd, -1, register, attributes);
		String condition = breakpoint.getCondition();
		// A null, empty or whitespace-only condition leaves the breakpoint unconditional;
		// otherwise it suspends when the condition is true.
		if(condition != null && !"".equals(condition.trim())) {
			javaLineBreakpoint.setCondition(condition);
			javaLineBreakpoint.setConditionEnabled(true);
			javaLineBreakpoint.setConditionSuspendOnTrue(true);
		}
		int hitCount = breakpoint.getHitCount();
		// Zero or a negative count keeps the -1 set at creation.
		if(hitCount > 0) {
			javaLineBreakpoint.setHitCount(hitCount);
		}
		
	}


	public void removeBreakpoint(Breakpoint breakpoint) throws CoreException {
		// find returns null rather than an empty array when nothing matches, which turns into the
		// exception below.
		IBreakpoint[] breakpointToRemove = find(breakpoint);
		if(breakpointToRemove == null) {
			throw new IllegalArgumentException("Can not find breakpoint");
		}
		DebugUITools.deleteBreakpoints(breakpointToRemove, null, null);
		
	}

	@Override
	public Result<List<Breakpoint>> queryAllBreakpoints() {
		// Non-line breakpoints are dropped by the conversion, so the list can be shorter than the
		// manager's array.
		IBreakpoint[] allBreakPoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
		return Result.success(BreakpointUtils.toRedStarBreakpoints(allBreakPoints));
	}

	@Override
	public void resumeBreakpoint(BreakpointOperate breakpointOperate)
			throws CoreException {
		// A null request is ignored without error, while a request with a null or empty launch
		// name throws.
		if(breakpointOperate == null) {
			return;
		}
		if(breakpointOperate.getLaunchName() != null && !"".equals(breakpointOperate.getLaunchName())) {
			IThread foundThread = findSuspendThread(breakpointOperate.getLaunchName(), breakpointOperate.getThreadName(), breakpointOperate.getBreakpoint());
			foundThread.resume();
			return;
		}
		throw new IllegalArgumentException("launchName need to set");
		
	}


	
	/**
	 * Scans only debug targets whose launch configuration name equals launchNameToFind, and among
	 * their threads only suspended ones. A thread is chosen if its name equals a non-empty
	 * threadNameToFind or if any of its breakpoints matches breakpointToFind; either match is
	 * enough. Later matches overwrite earlier ones, so with two suspended threads named "main" in
	 * the launch, the last one listed is returned.
	 */
	private IThread findSuspendThread(String launchNameToFind,String threadNameToFind,Breakpoint breakpointToFind) throws DebugException, CoreException {
		IThread foundThread = null;
		for(IDebugTarget debugTarget : DebugPlugin.getDefault().getLaunchManager().getDebugTargets()) {
			String launchName = debugTarget.getLaunch().getLaunchConfiguration().getName();
				if(launchNameToFind.equals(launchName)) {
					IThread[] threads = debugTarget.getThreads();
					if(threads != null) {
						for(IThread thread : threads) {
							if(thread.isSuspended()) {
								if(threadNameToFind != null && !"".equals(threadNameToFind)) {
									if(thread.getName().equals(threadNameToFind)) {
										foundThread = thread;
									} 
								}
								if(breakpointToFind != null) {
									IBreakpoint[] breakpoints = thread.getBreakpoints();
									for(IBreakpoint breakpoint : breakpoints) {
										Breakpoint rsBreakpoint = BreakpointUtils.toRedStarBreakpoint(breakpoint);
										if(BreakpointUtils.isSameBreakpoint(breakpointToFind, rsBreakpoint)) {
											foundThread = thread;
										}
									}
								}
							}
						}
					}
				}
		}
		Assert.isNull(foundThread, "Can not find suspended thread");
		return foundThread;
	}
	
	private IBreakpoint[] find(Breakpoint breakpointToFind) {
		// Returns a one-element array holding the first registered breakpoint that matches; a
		// breakpoint whose conversion throws is logged and skipped.
		IBreakpoint[] allBreakPoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
		for(IBreakpoint breakpoint: allBreakPoints) {
			try {
				Breakpoint rsBreakpoint = BreakpointUtils.toRedStarBreakpoint(breakpoint);
				if(BreakpointUtils.isSameBreakpoint(breakpointToFind, rsBreakpoint)) {
					return new IBreakpoint[] { breakpoint };
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String inspect(InspectRequest inspectRequest) throws Exception {
		// The thread is looked up by launch and thread name only, with no breakpoint to match.
		IThread foundThread = findSuspendThread(inspectRequest.getLaunchName(), inspectRequest.getThreadName(), null);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(inspectRequest.getProjectName());
		IJavaProject javaProject = JavaCore.create(project);
		String expression = inspectRequest.getExpression();
		IJavaDebugTarget debugTarget = (IJavaDebugTarget)foundThread.getDebugTarget();
		// The engine compiles against the named project's classpath and runs in the target VM of
		// the found thread.
		IEvaluationEngine engine = JDIDebugPlugin.getDefault().getEvaluationEngine(javaProject, debugTarget);
		// Reads the JDT preference on whether breakpoints can suspend during evaluation,
		// defaulting to true when unset.
		boolean hitBreakpoints = Platform.getPreferencesService().getBoolean(JDIDebugPlugin.getUniqueIdentifier(),
				JDIDebugModel.PREF_SUSPEND_FOR_BREAKPOINTS_DURING_EVALUATION, true, null);
		CountDownLatch countdownlatch = new CountDownLatch(1);
		RedStarJavaEvaluationListener redStarJavaEvaluationListener = new RedStarJavaEvaluationListener(countdownlatch);
		// Evaluates in the top stack frame of the thread; evaluate returns before the result is
		// ready and reports it to the listener.
		engine.evaluate(expression, (IJavaStackFrame)foundThread.getStackFrames()[0], redStarJavaEvaluationListener, DebugEvent.EVALUATION,
				hitBreakpoints);
		// await has no timeout, so this call blocks until evaluationComplete counts the latch
		// down.
		countdownlatch.await();
		if(redStarJavaEvaluationListener.getThrowable() != null) {
			throw redStarJavaEvaluationListener.getThrowable();
		}
		return redStarJavaEvaluationListener.getResultStr();
		
	}
	
	/**
	 * Carries one evaluation result back to the thread waiting in inspect: it stores either a
	 * value string or an exception, then releases the latch.
	 */
	public static class RedStarJavaEvaluationListener implements IEvaluationListener {

		private String resultStr;
		
		private Exception throwable;
		private CountDownLatch countdownlatch;
		
		public RedStarJavaEvaluationListener(CountDownLatch countdownlatch) {
			this.countdownlatch = countdownlatch;
		}
		
		
		@Override
		public void evaluationComplete(IEvaluationResult evaluationResult) {
			try {
				// an expression that does not compile or that throws has no value
				if(evaluationResult.hasErrors()) {
					this.throwable = evaluationResult.getException() != null ? evaluationResult.getException()
							: new IllegalArgumentException(String.join("; ", evaluationResult.getErrorMessages()));
				} else {
					this.resultStr = evaluationResult.getValue().getValueString();
				}
			} catch (DebugException e) {
				e.printStackTrace();
				this.throwable = e;
			}
			// Runs on every path, including after a DebugException, so inspect is never left
			// waiting once a result arrives.
			this.countdownlatch.countDown();
		}
		
		

		public String getResultStr() {
			return resultStr;
		}


		public Exception getThrowable() {
			return throwable;
		}
		
		
	}

}
