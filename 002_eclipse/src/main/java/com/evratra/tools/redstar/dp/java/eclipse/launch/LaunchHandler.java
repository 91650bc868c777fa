/*
 * Creates and starts Eclipse remote Java application debug configurations for a language-specific
 * handler. addLaunchDebug copies a RemoteDebugConfiguration's name, host, port, project, terminate
 * flag and VM connector into a new working copy of the remote Java launch type and saves it. lauch
 * later looks up a saved configuration by name and type and starts it in debug mode, so a
 * configuration must be saved before it can be launched by name.
 */
package com.evratra.tools.redstar.dp.java.eclipse.launch;

import com.evratra.tools.redstar.dp.bean.RemoteDebugConfiguration;
import com.evratra.tools.redstar.dp.common.Assert;
import com.evratra.tools.redstar.dp.launch.ILaunchHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public class LaunchHandler  implements ILaunchHandler
{
	private static final String DEBUG_LAUNCH_MODE = "debug";
	
	/**
	 * Reported by getLanguage; assigned only by the constructor.
	 */
	private String language = null;
	
	public LaunchHandler(String language)
	{
		this.language = language;
	}

	@Override
	public String getLanguage()
	{
		return language;
	}
	
	@Override
	public void addLaunchDebug(RemoteDebugConfiguration remoteDebugConfiguration) throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		ILaunchConfigurationType remoteJavaType = launchManager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION);
	  
		String debugCfgName = remoteDebugConfiguration.getName();
	   // A null container stores the configuration in workspace metadata instead of in a project
	   // file.
	   ILaunchConfigurationWorkingCopy workingCopy = remoteJavaType.newInstance(null, debugCfgName);
       
        Map<String, String> map = new HashMap<String, String>();
        map.put("hostname",
        		remoteDebugConfiguration.getHostname());
        // The connect map holds strings only, so a port of 8000 is stored as "8000".
        map.put("port",
            remoteDebugConfiguration.getPort() + "");
      
        workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP,
           map);
      
        workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,
        		remoteDebugConfiguration.getProjectName());

        workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE,
        		remoteDebugConfiguration.isAllowTerminal());

        
        workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR,
        		remoteDebugConfiguration.getVmConnector());

        // Without saving, the working copy is discarded and lauch cannot find the configuration.
        workingCopy.doSave();
	}

	@Override
	public void lauch(String debugConfigName) throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		
		ILaunchConfigurationType remoteJavaType = launchManager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION);
	
		// the last remote Java configuration with the given name is used
		ILaunchConfiguration debugConfiguration = null;
		ILaunchConfiguration[] lauchCfgs = launchManager.getLaunchConfigurations();
		if(lauchCfgs != null)
		{
			for(ILaunchConfiguration lauchCfg:lauchCfgs)
			{
				if(debugConfigName.equals(lauchCfg.getName()))
				{
					// Skips configurations of other launch types that share the name.
					if(remoteJavaType.equals( lauchCfg.getType()))
					{
					  debugConfiguration = lauchCfg;
					}
				}
			}
		}
		// The lookup result is null here when no configuration matched both the name and the
		// remote Java type.
		Assert.isNull(debugConfiguration, "Can not find remote debug configuration:" + debugConfigName);
		
		DebugUITools.launch(debugConfiguration,DEBUG_LAUNCH_MODE, false);
	}
	
}
