package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Arrays;

import m2soft.rdsystem.server.core.rddbagent.role.ReportSecurityManagerImpl;
import m2soft.rdsystem.server.master.manager.LoginManager;
import m2soft.rdsystem.server.master.properties.AuthException;

/**
 * 마스터(관리 콘솔) 로그인: BeansAuthentication 으로 사용자를 확인한다.
 * loginType "db" 는 scuser 테이블, "role.dll" 은 역할 파일(MD5 암호)의 사용자.
 */
public class LoginManagerImpl implements LoginManager
{
    /** 사용자 그룹("Administrator" 또는 "Users")을 돌려주고, 틀리면 AuthException */
    public String login(String user, String password, String loginType) throws AuthException
    {
        if (user == null || password == null) throw new AuthException("no user");
        try {
            return new BeansAuthentication().getAuthentication(user, password, loginType == null ? "db" : loginType);
        } catch (AuthException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthException(e.toString());
        }
    }

    /** 역할 파일에 있는 사용자는 role.dll, 그 밖에는 db 로 확인한다 */
    public String login(String user, String password) throws Exception
    {
        boolean inRoleFile = Arrays.asList(new ReportSecurityManagerImpl().getUserIds()).contains(user);
        return login(user, password, inRoleFile ? "role.dll" : "db");
    }
}
