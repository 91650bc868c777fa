/*
 * Listens to platform debug events and turns each breakpoint suspension into a BreakpointHitEvent
 * for its DebugEventHandler. For events whose detail is BREAKPOINT it records the event kind, the
 * launch configuration name and the thread's line breakpoints, then reads the thread's name, id
 * and stack frames through JDI. The finished event is queued on the handler even when reading the
 * frames fails partway.
 */
package com.evratra.tools.redstar.dp.java.eclipse.breakpoint;

import com.evratra.tools.redstar.dp.bean.BreakpointHitEvent;
import com.evratra.tools.redstar.dp.bean.RSStackFrame;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.Location;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;

import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.internal.debug.core.model.JDIThread;

public class DebugEventSetListener implements IDebugEventSetListener {
	
	private DebugEventHandler debugEventHandler;
	
	public DebugEventSetListener(DebugEventHandler debugEventHandler) {
		this.debugEventHandler = debugEventHandler;
	}
	
	public void handleDebugEvents(DebugEvent[] events) {
		if(events == null) {
			return;
		}
		for(DebugEvent debugEvent : events) {
			if(debugEvent != null) {
				// Only events whose detail is BREAKPOINT are handled; resume, step and other
				// suspends are skipped.
				switch(debugEvent.getDetail()) {
				case DebugEvent.BREAKPOINT: {
					BreakpointHitEvent breakpointHitEvent = new BreakpointHitEvent();
					breakpointHitEvent.setEventKind(debugEvent.getKind());
					// The cast assumes every breakpoint event comes from a JDT thread.
					JDIThread jdiThread = (JDIThread)debugEvent.getSource();
					String launchName = jdiThread.getLaunch().getLaunchConfiguration().getName();
					breakpointHitEvent.setLaunchName(launchName);
					IBreakpoint[] eclipseBreakpoints = jdiThread.getBreakpoints();
					breakpointHitEvent.setHitBreakpoints(BreakpointUtils.toRedStarBreakpoints(eclipseBreakpoints));
					try {
						ThreadReference threadReference = jdiThread.getUnderlyingThread();
						String threadName = threadReference.name();
						long threadId = threadReference.uniqueID();
						// set before the frames: a frame without source information ends them
						breakpointHitEvent.setThreadName(threadName);
						breakpointHitEvent.setThreadId(threadId);
						// frames requires the thread to be suspended, otherwise
						// IncompatibleThreadStateException is thrown and no frames are added.
						List<StackFrame> stackFrames = threadReference.frames();
						if(stackFrames != null) {
							// Frames are added from the top of the stack down, so index 0 is the
							// frame where the thread stopped.
							for(StackFrame stackFrame : stackFrames) {
								Location location = stackFrame.location();
								RSStackFrame rsstackFrame = new RSStackFrame();
								rsstackFrame.setLineNumber(location.lineNumber());
								rsstackFrame.setMethodName(location.method().name());
								rsstackFrame.setSourceName(location.sourceName());
								breakpointHitEvent.getRsstackFrameList().add(rsstackFrame);
							}
						}
						
					} catch (IncompatibleThreadStateException e) {
						e.printStackTrace();
					} catch (AbsentInformationException e) {
						e.printStackTrace();
					}
					// Queued even after a caught JDI exception, so the event may carry no frames
					// or only some of them.
					debugEventHandler.addEvent(breakpointHitEvent);
					break;
				}
				default: 
					break;
				}
			}
		}
	}

}
