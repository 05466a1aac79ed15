/*
 * Reads the remote interface class from an EJB home's metadata and hands it to a ClassParser that
 * callers retrieve.
 */
package m2soft.rdsystem.server.core.ejb;

import javax.ejb.EJBHome;

import m2soft.rdsystem.server.core.plugin.ClassParser;

/** EJB Home 의 메타 데이터에서 업무(remote) 인터페이스를 읽는다. */
public class MetaParser {
	private ClassParser classParser = null;

	public MetaParser(EJBHome home) throws Exception {
		classParser = new ClassParser(home.getEJBMetaData().getRemoteInterfaceClass());
	}

	public ClassParser getClassParser() {
		return classParser;
	}
}
