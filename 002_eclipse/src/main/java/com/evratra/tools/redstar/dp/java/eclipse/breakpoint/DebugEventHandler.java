/*
 * Streams breakpoint hit events to an HTTP client as newline-separated JSON. The debug event
 * listener pushes events into a bounded queue through addEvent, and watch blocks on that queue,
 * writing each event to the servlet response as it is taken.
 */
package com.evratra.tools.redstar.dp.java.eclipse.breakpoint;

import com.evratra.tools.redstar.dp.bean.BreakpointHitEvent;
import com.evratra.tools.redstar.dp.breakpoint.IDebugEventHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.debug.core.DebugPlugin;

public class DebugEventHandler implements IDebugEventHandler {

	/**
	 * Static, so shared by every instance: only the first handler to run watch registers a
	 * listener, and all later events go into that handler's queue.
	 */
	public static AtomicBoolean addedListener = new AtomicBoolean(false);
	/**
	 * Holds at most 1000 events; offer drops an event when the queue is full instead of blocking
	 * the debugger.
	 */
	private BlockingQueue<BreakpointHitEvent> queue = new ArrayBlockingQueue<BreakpointHitEvent>(1000);
	private String language;
	
	public DebugEventHandler(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
	
	@Override
	public void watch(HttpServletResponse httpServletResponse) {
		addDebugEventListener();
		try {
			while (true) {
				BreakpointHitEvent breakpointHitEvent = queue.take();
				ServletOutputStream out = httpServletResponse.getOutputStream();
				OutputStreamWriter ow = new OutputStreamWriter(out, "UTF-8");
				ow.write(new Gson().toJson(breakpointHitEvent));
				// one JSON event per line
				ow.write(10);
				ow.flush();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// the watching client went away
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
	}

	@Override
	public void addEvent(BreakpointHitEvent breakpointHitEvent) {
		queue.offer(breakpointHitEvent);
	}

	public void addDebugEventListener() {
		// compareAndSet makes the registration happen at most once even if several watch calls
		// race.
		if (addedListener.compareAndSet(false, true)) {
			DebugEventSetListener debugEventSetListener = new DebugEventSetListener(this);
			DebugPlugin.getDefault().addDebugEventListener(debugEventSetListener);
		}

	}

}
