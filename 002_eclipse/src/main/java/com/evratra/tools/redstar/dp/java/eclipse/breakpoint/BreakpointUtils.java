/*
 * Translates between Eclipse debug breakpoints and red star Breakpoint beans. Only JDT line
 * breakpoints are converted; any other kind yields null, which callers filter out or treat as no
 * match. isSameBreakpoint compares the two forms by type name, line number, project name and
 * project-relative file path, ignoring condition, hit count and character range.
 */
package com.evratra.tools.redstar.dp.java.eclipse.breakpoint;

import com.evratra.tools.redstar.dp.bean.Breakpoint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.internal.debug.core.breakpoints.JavaLineBreakpoint;

public class BreakpointUtils {
	
	
	/**
	 * convert eclipse breakpoints to red star breakpoints, leaving out those that are no line breakpoints
	 * */
	public static List<Breakpoint> toRedStarBreakpoints(IBreakpoint[] eclipseBreakpoints) {
		List<Breakpoint> breakpointList = new ArrayList<>();
		// A null array gives an empty list, and a breakpoint whose marker cannot be read is logged
		// and left out.
		if(eclipseBreakpoints != null) {
			for(IBreakpoint eclipseBreakpoint :  eclipseBreakpoints) {
				try {
					Breakpoint rsBreakpoint = BreakpointUtils.toRedStarBreakpoint(eclipseBreakpoint);
					// only line breakpoints are converted
					if(rsBreakpoint != null) {
						breakpointList.add(rsBreakpoint);
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		return breakpointList;
	}

	/**
	 * whether a converted breakpoint stands where the breakpoint to find does
	 * */
	public static boolean isSameBreakpoint(Breakpoint breakpointToFind, Breakpoint rsBreakpoint) {
		// A null converted breakpoint never matches; breakpointToFind must have non-null type
		// name, project name and file path, since equals is called on them.
		return rsBreakpoint != null && breakpointToFind.getTypeName().equals(rsBreakpoint.getTypeName())
				&& breakpointToFind.getLineNumber() == rsBreakpoint.getLineNumber()
				&& breakpointToFind.getProjectName().equals(rsBreakpoint.getProjectName())
				&& breakpointToFind.getFilePath().equals(rsBreakpoint.getFilePath());
	}

	/**
	 * convert eclipse breakpoint to red star breakpoint
	 * */
	public static Breakpoint toRedStarBreakpoint(IBreakpoint eclipseBreakpoint) throws CoreException {
		if(eclipseBreakpoint == null) {
			return null;
		}
		if(eclipseBreakpoint instanceof JavaLineBreakpoint) {
			JavaLineBreakpoint javaLineBreakpoint = (JavaLineBreakpoint)eclipseBreakpoint;
			Breakpoint rsBreakpoint = new Breakpoint();
			// The language is always set to "java", whichever handler asked.
			rsBreakpoint.setLanguage("java");
			rsBreakpoint.setTypeName(javaLineBreakpoint.getTypeName());
			rsBreakpoint.setLineNumber(javaLineBreakpoint.getLineNumber());
			rsBreakpoint.setHitCount(javaLineBreakpoint.getHitCount());
			rsBreakpoint.setCondition(javaLineBreakpoint.getCondition());
			rsBreakpoint.setCharStart(javaLineBreakpoint.getCharStart());
			rsBreakpoint.setCharEnd(javaLineBreakpoint.getCharEnd());
			// The project and file come from the breakpoint's marker resource.
			IProject project = javaLineBreakpoint.getMarker().getResource().getProject();
			rsBreakpoint.setProjectName(project.getName());
			IFile file = project.getFile(javaLineBreakpoint.getMarker().getResource().getFullPath());
			String pathInProject = file.getProjectRelativePath().toString();
			// Keeps the path from its first '/' onward, so "a/b/C.java" becomes "/b/C.java"; a
			// path with no '/' makes indexOf return -1 and substring throw.
			pathInProject = pathInProject.substring(pathInProject.indexOf("/"));
			rsBreakpoint.setFilePath(pathInProject);
			return rsBreakpoint;
		}
		return null;
		
	}

}
