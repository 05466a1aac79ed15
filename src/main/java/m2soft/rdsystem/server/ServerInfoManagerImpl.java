/*
 * Builds a fresh ServerInformation on every call from the licence state in L and the session limit
 * in RDSessionManager, so it reflects their current values.
 */
package m2soft.rdsystem.server;

import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.session.RDSessionManager;
import m2soft.rdsystem.server.master.manager.ServerInfoManager;
import m2soft.rdsystem.server.master.properties.ServerInformation;

/** 서버 정보 (버전, 유니코드, 라이트, 사용자 수): 라이센스 상태에서 읽는다. */
public class ServerInfoManagerImpl implements ServerInfoManager {

    public ServerInformation getServerInformation() {
        return new ServerInformation(L.getLiteVersion(), L.isUnicodeVersion(), RDSessionManager.getLimitCount(),
                L.isLiteVersion());
    }
}
