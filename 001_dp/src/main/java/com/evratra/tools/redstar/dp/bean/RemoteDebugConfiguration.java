/*
 * Plain bean for a remote debug launch. It holds the name the launch is later started and
 * addressed by, the host and port to attach to, the project it debugs and a VM connector id. The
 * setters check nothing.
 */
package com.evratra.tools.redstar.dp.bean;

/**
 * 远程调试配置
 *
 */
public class RemoteDebugConfiguration {

	private String language;

	/**
	 * 配置名称
	 */
	private String name;

	private String hostname;

	/**
	 * Port of the debuggee's JDWP agent. The tests pass a free local port.
	 */
	private int port;

	private String projectName;

	/**
	 * The tests set this to true.
	 */
	private boolean allowTerminal;

	/**
	 * Connector id. The tests pass org.eclipse.jdt.launching.socketAttachConnector, which attaches
	 * to a VM that is already listening.
	 */
	private String vmConnector;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isAllowTerminal() {
		return allowTerminal;
	}

	public void setAllowTerminal(boolean allowTerminal) {
		this.allowTerminal = allowTerminal;
	}

	public String getVmConnector() {
		return vmConnector;
	}

	public void setVmConnector(String vmConnector) {
		this.vmConnector = vmConnector;
	}

}
