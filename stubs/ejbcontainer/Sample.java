/*
 * Stand-in: the remote (business) interface of the sample EJB deployed in the stand-in container
 * (StubContextFactory). It stands for a customer's session bean that RDServer lists, describes and calls.
 */
package ejbcontainer;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import m2soft.rdsystem.server.core.ejb.SerializedResultSet;

public interface Sample extends EJBObject {

	public int add(int a, int b) throws RemoteException;

	public String echo(String text) throws RemoteException;

	/** Runs the query on the database named by the system property sample.jdbc.url and returns its rows. */
	public SerializedResultSet select(String sql) throws RemoteException;

	public void close() throws RemoteException;
}
