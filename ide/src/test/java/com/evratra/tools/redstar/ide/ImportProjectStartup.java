package com.evratra.tools.redstar.ide;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.ui.IStartup;

/**
 * Test bundle: brings the Java project of the folder named by redstar.test.project into the workspace,
 * beside a breakpoint that is no line breakpoint: one on uncaught IllegalStateExceptions.
 */
public class ImportProjectStartup implements IStartup {

	public static final String IMPORTED = "redstar test project imported";

	@Override
	public void earlyStartup() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			IProjectDescription description = workspace.loadProjectDescription(new Path(System.getProperty("redstar.test.project") + "/.project"));
			IProject project = workspace.getRoot().getProject(description.getName());
			if (!project.exists()) {
				project.create(description, null);
			}
			project.open(null);
			JDIDebugModel.createExceptionBreakpoint(workspace.getRoot(), IllegalStateException.class.getName(), false, true, false, true, new HashMap<>());
			System.out.println(IMPORTED);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

}
