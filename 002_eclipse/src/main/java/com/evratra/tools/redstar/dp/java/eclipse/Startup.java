/*
 * Registers the Java and Scala handlers when the workbench starts. earlyStartup first calls boot
 * on a TomcatMain, then gives the RedStarContoller singleton a breakpoint, debug event and launch
 * handler under each of the keys "java" and "scala". Each handler is built with the same key it is
 * registered under.
 */
package com.evratra.tools.redstar.dp.java.eclipse;

import com.evratra.tools.redstar.dp.controller.RedStarContoller;
import com.evratra.tools.redstar.dp.facade.http.TomcatMain;
import com.evratra.tools.redstar.dp.java.eclipse.breakpoint.BreakpointHandler;
import com.evratra.tools.redstar.dp.java.eclipse.breakpoint.DebugEventHandler;
import com.evratra.tools.redstar.dp.java.eclipse.launch.LaunchHandler;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	private static final String JAVA = "java";
	private static final String SCALA = "scala";
	
	/**
	 * Runs once at workbench startup; the controller's registry is filled only here, after boot
	 * returns.
	 */
	@Override
	public void earlyStartup() {
		TomcatMain tomcatMain = new TomcatMain();
		tomcatMain.boot();
		RedStarContoller.getInstance().registerBreakpointHandler(JAVA, new BreakpointHandler(JAVA));
		RedStarContoller.getInstance().registerDebugEventHandler(JAVA,new DebugEventHandler(JAVA));
		RedStarContoller.getInstance().registerLaunchHandler(JAVA, new LaunchHandler(JAVA));
		
		RedStarContoller.getInstance().registerBreakpointHandler(SCALA, new BreakpointHandler(SCALA));
		RedStarContoller.getInstance().registerDebugEventHandler(SCALA,new DebugEventHandler(SCALA));
		RedStarContoller.getInstance().registerLaunchHandler(SCALA, new LaunchHandler(SCALA));
	}
	
}
