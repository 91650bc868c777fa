/*
 * Declares a per-language handler that registers remote debug configurations and starts launches
 * by name, either possibly throwing.
 */
package com.evratra.tools.redstar.dp.launch;

import com.evratra.tools.redstar.dp.bean.RemoteDebugConfiguration;

public interface ILaunchHandler {

    public String getLanguage();

    public void addLaunchDebug(RemoteDebugConfiguration configuration) throws Exception;

    public void lauch(String launchName) throws Exception;

}
