/*
 * Builds and starts an embedded Tomcat with one root context, whose single servlet, a Dispatcher,
 * is mapped to every path. boot returns once start has run.
 */
package com.evratra.tools.redstar.dp.facade.http;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;

/**
 * 内嵌 Tomcat：所有路径交给 Dispatcher，端口取系统属性 redstar.port
 *
 */
public class TomcatMain {

	public static final String PORT_PROPERTY = "redstar.port";

	public static final int DEFAULT_PORT = 8765;

	/**
	 * 启动 Tomcat，端口开始监听后返回
	 */
	public void boot() {
		// Eclipse's OSGi framework already owns the JVM's URL stream handler factory
		TomcatURLStreamHandlerFactory.disable();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/redstar-tomcat");
		// Integer.getInteger falls back to 8765 when redstar.port is unset or is not a number.
		tomcat.setPort(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		// Called for its side effect: it creates the default connector, without which start would
		// listen on no port.
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		// Lets the context load classes through the loader that loaded TomcatMain.
		context.setParentClassLoader(TomcatMain.class.getClassLoader());
		Tomcat.addServlet(context, "dispatcher", new Dispatcher());
		context.addServletMappingDecoded("/*", "dispatcher");
		try {
			tomcat.start();
		} catch (LifecycleException e) {
			throw new IllegalStateException("Can not start HTTP server", e);
		}
	}

}
