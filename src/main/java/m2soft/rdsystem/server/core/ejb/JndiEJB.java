/*
 * Walks a JNDI context depth-first and returns the names of all non-context bindings, with the
 * names of subcontexts joined by '/' as a path prefix.
 */
package m2soft.rdsystem.server.core.ejb;

import java.util.ArrayList;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/** JNDI 컨텍스트에 등록된 이름(하위 컨텍스트 포함)을 모은다. */
public class JndiEJB {
	private Context ctx = null;

	public JndiEJB(Context ctx) {
		this.ctx = ctx;
	}

	public String[] getEJBNames() throws NamingException {
		ArrayList names = new ArrayList();
		collect(ctx, "", names);
		return (String[]) names.toArray(new String[names.size()]);
	}

	private void collect(Context c, String prefix, ArrayList names) throws NamingException {
		NamingEnumeration e = c.listBindings("");
		while (e.hasMore()) {
			Binding b = (Binding) e.next();
			if (b.getObject() instanceof Context) {
				// Subcontexts are descended into rather than listed, so a context "ejb" holding
				// "Foo" yields only "ejb/Foo".
				collect((Context) b.getObject(), prefix + b.getName() + "/", names);
			} else {
				names.add(prefix + b.getName());
			}
		}
	}
}
