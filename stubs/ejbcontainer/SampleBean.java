/*
 * Stand-in: the sample session bean of the stand-in container (see StubContextFactory).
 * select() opens a JDBC connection to the URL in the system property sample.jdbc.url, copies the rows
 * into a SerializedResultSet and closes the connection.
 */
package ejbcontainer;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import m2soft.rdsystem.server.core.ejb.SerializedResultSet;

public class SampleBean implements Sample {
	private EJBHome home;

	SampleBean(EJBHome home) {
		this.home = home;
	}

	public int add(int a, int b) {
		return a + b;
	}

	public String echo(String text) {
		return text;
	}

	public SerializedResultSet select(String sql) throws RemoteException {
		String url = System.getProperty("sample.jdbc.url");
		if (url == null) throw new RemoteException("sample.jdbc.url is not set");
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			return new SerializedResultSet(st.executeQuery(sql));
		} catch (Exception e) {
			throw new RemoteException("select failed", e);
		}
	}

	public void close() {
	}

	public EJBHome getEJBHome() {
		return home;
	}

	public Object getPrimaryKey() {
		return null;
	}

	public void remove() {
	}

	public Handle getHandle() {
		return null;
	}

	public boolean isIdentical(EJBObject obj) {
		return obj == this;
	}
}
