/*
 * Keeps per-directory user lists in a database table and answers who may use a directory. Every
 * operation goes through execute, which opens a fresh agent connection for one prepared statement
 * and binds the arguments as strings. It returns either trimmed rows or an update count; column
 * keeps the first field of each row. The SQL texts come from Message keys, and each directory path
 * goes through BeansDirAuthentication.normalize before it is bound.
 */
package m2soft.rdsystem.server.core.rddbagent.beans;

import java.util.Vector;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDJDBCHelper;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RdmrdDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Mrd 디렉토리별 사용자 권한 (DB 저장, docinfo.todb=yes): scdirectory 테이블
 */
public class Directoryauthorization
{
    public Directoryauthorization()
    {
    }

    /** sql 을 실행하여 결과의 행들(String[cols])을 돌려준다. cols 가 0 이면 갱신 건수를 Integer 로 담는다. */
    static Vector execute(String svc, String sql, String[] args, int cols) throws Exception
    {
        // A new agent per call, disconnected in finally, so no connection outlives a single
        // statement.
        RdmrdDBAgent agent = new RdmrdDBAgent(svc, RdLogManager.getInstance().getScheduleLog());
        RDJDBCHelper helper = agent.createHelper(RdmrdDBAgent.HELPER_PREPARED_STATEMENT);
        Vector rows = new Vector();
        try {
            // Thrown inside the try, so the finally still disconnects the agent.
            if (helper == null) throw new Exception(svc + " " + RdmrdDBAgent.getErrMsg());
            helper.select(sql);
            // Parameters are 1-based, so args[0] binds to the first placeholder.
            for (int i = 0; i < args.length; i++) helper.setString(i + 1, args[i]);
            if (cols == 0) {
                // With cols 0 the Vector holds one Integer, the update count, and no rows are
                // read.
                rows.addElement(new Integer(helper.executeUpdate()));
                return rows;
            }
            helper.execute();
            while (helper.next()) {
                String[] row = new String[cols];
                for (int i = 0; i < cols; i++) {
                    row[i] = helper.getString(i + 1);
                    if (row[i] != null) row[i] = row[i].trim();
                }
                rows.addElement(row);
            }
            return rows;
        } finally {
            if (helper != null) helper.close();
            agent.disconnect();
        }
    }

    /**
     * Expects rows of String[] and returns their first fields in order: rows {"a"} and {"b"} give
     * [a, b].
     */
    static Vector column(Vector rows)
    {
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) v.addElement(((String[]) rows.elementAt(i))[0]);
        return v;
    }

    public Vector getDirectoryUser(String dir, String svc) throws Exception
    {
        return column(execute(svc, Message.get("Directoryauthorization_01"), new String[] { BeansDirAuthentication.normalize(dir) }, 1));
    }

    public synchronized void insert(String dir, String users, String svc) throws Exception
    {
        // Users already listed are skipped, so repeating an insert adds no duplicate rows;
        // synchronized keeps two inserts on this instance from both passing the check.
        Vector old = getDirectoryUser(dir, svc);
        Vector add = BeansDirAuthentication.split(users);
        for (int i = 0; i < add.size(); i++)
            if (!old.contains(add.elementAt(i)))
                execute(svc, Message.get("Directoryauthorization_02"), new String[] { BeansDirAuthentication.normalize(dir), (String) add.elementAt(i) }, 0);
    }

    public void delete(String dir, String users, String svc) throws Exception
    {
        // Each named user is deleted without first checking that it was listed.
        Vector del = BeansDirAuthentication.split(users);
        for (int i = 0; i < del.size(); i++)
            execute(svc, Message.get("Directoryauthorization_03"), new String[] { BeansDirAuthentication.normalize(dir), (String) del.elementAt(i) }, 0);
    }

    public void delete(String dir, String svc) throws Exception
    {
        execute(svc, Message.get("Directoryauthorization_04"), new String[] { BeansDirAuthentication.normalize(dir) }, 0);
    }

    /** 폴더 이름이 바뀌면 그 폴더와 하위 폴더의 권한을 새 경로로 옮긴다 */
    public synchronized void rename(String oldDir, String newDir, String svc) throws Exception
    {
        String from = BeansDirAuthentication.normalize(oldDir), to = BeansDirAuthentication.normalize(newDir);
        // Reads every stored directory path, and the matching is then done in Java, not in SQL.
        Vector dirs = column(execute(svc, Message.get("Directoryauthorization_05"), new String[0], 1));
        for (int i = 0; i < dirs.size(); i++) {
            String dir = (String) dirs.elementAt(i);
            // The added '/' keeps siblings out: from "/hr" matches "/hr" and "/hr/2024", which
            // becomes to + "/2024", but not "/hrx".
            if (dir.equals(from) || dir.startsWith(from + "/"))
                execute(svc, Message.get("Directoryauthorization_06"), new String[] { to + dir.substring(from.length()), dir }, 0);
        }
    }

    public boolean IsPermittedUser(String dir, String user, String svc) throws Exception
    {
        Vector v = getDirectoryUser(dir, svc);
        // A directory with no users admits only "admin"; once any user is listed, admin needs its
        // own row too.
        return v.contains(user) || (v.isEmpty() && "admin".equals(user));
    }

    /**
     * scuser 의 사용자 중 디렉토리에 등록되지 않은 사용자
     */
    public Vector getNoDirectoryUser(String dir) throws Exception
    {
        // The service name comes from the server.servicename property, empty when unset, while the
        // other methods take it as an argument.
        String svc = RdPropertyManager.getInstance().getProperty("server.servicename", "");
        Vector users = getDirectoryUser(dir, svc);
        Vector all = column(execute(svc, Message.get("UserManagerImpl_01"), new String[0], 1));
        // removeAll drops every occurrence: all users [kim, lee, admin] minus directory users
        // [kim, admin] leaves [lee].
        all.removeAll(users);
        return all;
    }
}
