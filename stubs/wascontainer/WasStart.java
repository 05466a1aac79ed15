/*
 * Stand-in for the web application server (WebLogic, JEUS, WebSphere, ...) that runs RDServer in WAS mode:
 * an embedded Apache Tomcat 9 on 127.0.0.1 serving a web application folder (rdagent.jsp; its
 * META-INF/context.xml holds the JNDI DataSource) as /RDServer. The stand-in EJB container
 * (ejbcontainer.StubContextFactory) is the server's default JNDI provider; the servlet container's own
 * names are under java:comp/env. The server jar and its runtime jars are on the class path it runs with.
 * Usage: WasStart <webapp folder> <port>
 */
package wascontainer;

import java.io.File;

import javax.naming.Context;

import org.apache.catalina.startup.Tomcat;

public class WasStart {

	/** Starts the container (port 0: a free one, see getConnector().getLocalPort()). */
	public static Tomcat start(String webapp, int port) throws Exception {
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbcontainer.StubContextFactory");
		File dir = new File(webapp).getAbsoluteFile();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(dir.getParentFile(), "work").getPath());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		tomcat.enableNaming();
		tomcat.addWebapp("/RDServer", dir.getPath());
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start(args[0], Integer.parseInt(args[1]));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> { // SIGTERM, Ctrl-C: the application stops
			try {
				tomcat.stop();
				tomcat.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("RDServer (WAS mode): http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/RDServer/rdagent.jsp");
		tomcat.getServer().await();
	}
}
