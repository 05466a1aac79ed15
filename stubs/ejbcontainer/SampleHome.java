/*
 * Stand-in: the EJB home of the sample bean in the stand-in container (StubContextFactory binds it as
 * "ejb/Sample"). create() hands out a new bean; the metadata names the remote interface Sample.
 */
package ejbcontainer;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

public class SampleHome implements EJBHome {

	public Sample create() {
		return new SampleBean(this);
	}

	public EJBMetaData getEJBMetaData() {
		final EJBHome home = this;
		return new EJBMetaData() {
			public EJBHome getEJBHome() {
				return home;
			}

			public Class getHomeInterfaceClass() {
				return SampleHome.class;
			}

			public Class getRemoteInterfaceClass() {
				return Sample.class;
			}

			public Class getPrimaryKeyClass() {
				return null;
			}

			public boolean isSession() {
				return true;
			}

			public boolean isStatelessSession() {
				return true;
			}
		};
	}

	public HomeHandle getHomeHandle() {
		return null;
	}

	public void remove(Handle handle) {
	}

	public void remove(Object primaryKey) {
	}
}
