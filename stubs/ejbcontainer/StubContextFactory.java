/*
 * Stand-in for the application server's JNDI provider (the EJB container that RDServer's EJB services
 * talk to, e.g. JEUS or WebLogic; the host is not rebuilt). Select it with
 * -Djava.naming.factory.initial=ejbcontainer.StubContextFactory. Its context holds one EJB home,
 * "ejb/Sample" (SampleHome), and answers lookup, list and listBindings.
 */
package ejbcontainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class StubContextFactory implements InitialContextFactory {

	public Context getInitialContext(final Hashtable env) {
		final Hashtable bindings = new Hashtable();
		bindings.put("ejb/Sample", new SampleHome());
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						String op = m.getName();
						if (op.equals("lookup")) {
							Object o = bindings.get(args[0].toString());
							if (o == null) throw new NameNotFoundException(args[0].toString());
							return o;
						}
						// The name argument is ignored, so any name lists the root bindings,
						// whereas a JNDI context lists the named context and fails on an unknown
						// name.
						if (op.equals("list") || op.equals("listBindings")) {
							ArrayList list = new ArrayList();
							for (Iterator it = bindings.entrySet().iterator(); it.hasNext();) {
								Map.Entry e = (Map.Entry) it.next();
								String name = (String) e.getKey();
								list.add(op.equals("list") ? new NameClassPair(name, e.getValue().getClass().getName())
										: new Binding(name, e.getValue()));
							}
							return new ListEnumeration(list);
						}
						if (op.equals("getEnvironment")) return env;
						if (op.equals("close")) return null;
						if (op.equals("toString")) return "StubContext" + bindings.keySet();
						if (op.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
						if (op.equals("equals")) return Boolean.valueOf(proxy == args[0]);
						throw new OperationNotSupportedException(op);
					}
				});
	}

	static class ListEnumeration implements NamingEnumeration {
		private Enumeration e;

		ListEnumeration(ArrayList list) {
			e = java.util.Collections.enumeration(list);
		}

		public boolean hasMore() {
			return e.hasMoreElements();
		}

		public Object next() throws NoSuchElementException {
			return e.nextElement();
		}

		public boolean hasMoreElements() {
			return e.hasMoreElements();
		}

		public Object nextElement() {
			return e.nextElement();
		}

		public void close() {
		}
	}
}
