/*
 * Manages db-login users through Directoryauthorization.execute against the service named by
 * server.servicename, with each query text taken from Message by key. The boolean from addUser and
 * deleteUser tells whether anything changed.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.master.manager.UserManager;

/**
 * 스케쥴 사용자(scuser 테이블) 관리: 로그인 유형 "db" 의 사용자
 */
public class UserManagerImpl implements UserManager
{
    private String svc()
    {
        return RdPropertyManager.getInstance().getProperty("server.servicename", "");
    }

    public String[] getUserIds() throws Exception
    {
        Vector v = Directoryauthorization.column(Directoryauthorization.execute(svc(), Message.get("UserManagerImpl_01"), new String[0], 1));
        return (String[]) v.toArray(new String[v.size()]);
    }

    /** 사용자의 그룹, 없는 사용자면 null */
    public String getUserGroup(String id) throws Exception
    {
        Vector v = Directoryauthorization.execute(svc(), Message.get("BeansAuthentication_getAuthentication_01"), new String[] { id }, 3);
        // The lookup shares its query with the login check and asks for three columns. The group
        // is the third column, so an unknown id gives null.
        return v.isEmpty() ? null : ((String[]) v.elementAt(0))[2];
    }

    /** 사용자 추가, 이미 있으면 false */
    public boolean addUser(String id, String password, String group) throws Exception
    {
        // An existing group means the id is taken, so nothing is inserted.
        if (getUserGroup(id) != null) return false;
        Directoryauthorization.execute(svc(), Message.get("UserManagerImpl_02"), new String[] { id, password, group }, 0);
        return true;
    }

    /** 사용자 삭제, 없으면 false */
    public boolean deleteUser(String id) throws Exception
    {
        Vector v = Directoryauthorization.execute(svc(), Message.get("UserManagerImpl_03"), new String[] { id }, 0);
        // With 0 as the last argument, the first element is read as an Integer count, and any
        // count above zero counts as deleted.
        return ((Integer) v.elementAt(0)).intValue() > 0;
    }
}
