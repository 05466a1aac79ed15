/*
 * Sends one remote report request to RDON and turns every outcome into a result string: the RDON
 * reply line, or "0|" plus an error code and message. remoteReport validates the request and may
 * register it with a shared UserStatusManager. It then connects a RemoteProxy with retries, sends
 * the request, reads one reply line and may log a success to the database. When no reply arrives
 * and retransmission is on, the request is serialized into a directory that RDRemoteRepeater
 * rescans, and the repeater calls back with isRetry true.
 */
package m2soft.rdsystem.server.rdon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.session.RDIDGenerator;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

/**
 * 원격으로 RDON에게 report 실행 요청을 보내는 클래스
 * @see RDRemoteProtocol
 *
 */
public class RDRemoteAgent implements RDRemoteProtocol {
    /**
     * Charset name handed to RemoteProxy for encoding keys and values; defaults to euc-kr.
     */
    private String charset;

    /**
     * Seconds; RemoteProxy multiplies both timeouts by 1000.
     */
    private int connect_timeout;

    /**
     * Also the number of seconds quoted in the RDON-003 transfer timeout message.
     */
    private int transfer_timeout;

    /**
     * Extra connect attempts after the first one; 0 means a single attempt.
     */
    private int cntReconnection;

    private boolean isRetransmission = false;

    /**
     * Retransmission directory, built the same way as in RDRemoteRepeater so both classes use one
     * directory.
     */
    private String filePath;

    private boolean isWriteDbLog;

    /**
     * Shared by all instances; when null, remoteReport skips the login and logout bookkeeping.
     */
    private static UserStatusManager userStatusManager = null;

    public RDRemoteAgent() {
        initProperty();
    }

    /**
     * RDON으로 원격 report 실행 요청을 한다.
     * @param param RemoteInfo 정보
     * @return RDON 응답(성공 시 1로 시작) 또는 0|[RDON-ERR] MSG
     */
    public String remoteReport(RemoteInfo param) {
        return remoteReport(param, false);
    }

    /**
     * RDRemoteRepeater passes true and the public overload passes false; true keeps a failing
     * retry from writing a second copy of the request.
     */
    String remoteReport(RemoteInfo info, boolean isRetry) {
        RemoteProxy proxy = null;
        String ret = null;
        boolean isSuccess = false, isReceive = false;
        Properties prop = null;
        try {
            checkParam(info);

            // Master met@info 에 원격 출력 로그
            if (userStatusManager != null) {
                // prop is only created here, so a non-null prop tells the finally block to pair
                // this loggedIn with a loggedOut.
                prop = new Properties();
                prop.put("id", "");
                prop.put("ip", "Remote Report");
                prop.put("file", info.get("mrd"));
                prop.put("now", Long.toString(System.currentTimeMillis()));
                userStatusManager.loggedIn(prop);
            }

            String rdonIp = info.get(RDON_IP);
            int rdonPort;
            try {
                // checkParam already rejected a missing port, but RemoteInfo.put stores "" for
                // null, so "" or "abc" still fails here and becomes RDON-001.
                rdonPort = Integer.parseInt(info.get(RDON_PORT));
            } catch (NumberFormatException e) {
                throw new RDRemoteException(
                    "[RDON-001]" + "필수 파라미터가 올바르지 않습니다.(rdonport)");
            }

            proxy = new RemoteProxy(rdonIp, rdonPort);
            proxy.setConnectTimeout(connect_timeout);
            proxy.setTransferTimeout(transfer_timeout);
            proxy.setCharsetEncoding(charset);

            //네트웍오류시 재시도 횟수 처리
            for (int i = 0; i <= cntReconnection; i++) {
                // Makes cntReconnection + 1 attempts. With 2, failures on attempts 0 and 1 are
                // ignored and only the third failure is rethrown. The same proxy is reused because
                // connect builds a new socket each time.
                try {
                    proxy.connect();
                    break;
                } catch (IOException e) {
                    if (i == cntReconnection) {
                        throw e;
                    }
                } catch (RDRemoteException e) {
                    if (i == cntReconnection) {
                        throw e;
                    }
                }
            }

            //iWebprint 처리
            if (info.get(TRAY) != null && !info.get(TRAY).equals("")) {
            }

            // Only reached after a successful connect, because the last failed attempt rethrows.
            proxy.send(info, SERVICE_REMOTE_PRINT);
            ret = proxy.receive();
            // readLine yields null when RDON closes without a line. That case and an empty line
            // both end as RDON-007 with isReceive still false, so the request can be queued for
            // retransmission.
            if (ret == null || ret.equals("")) {
                throw new RDRemoteException(
                    "0|[RDON-007]"
                        + " RDON으로 부터 정상적인 응답을 받지 못했습니다.("
                        + ret
                        + ")");
            }
            isReceive = true;
            // Success means the reply starts with "1"; any other reply is still returned unchanged
            // to the caller.
            if (ret.startsWith("1")) {
                isSuccess = true;
            }
            // The database log is written only for successful replies, and only when remote.log.db
            // is set.
            if (isWriteDbLog && isSuccess) {
                RemoteDBLogger dblogger = new RemoteDBLogger();
                dblogger.insertLog(info);
            }
            
            
        } catch (RDRemoteException e) {
            RdLog.Log(
                "RDRemoteAgent",
                "remoteReport()",
                e.toString()
                    + "\nRdonIP="
                    + info.get("rdonip")
                    + ", MRD="
                    + info.get("mrd"), 2);
            // RDRemoteException messages carry their own code, such as RDON-001 from checkParam or
            // RDON-004 from RemoteProxy.connect.
            ret = FAIL + SEPARATOR + e.getMessage();
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and SocketException are both IOException subclasses, so they
            // must be caught before the general IOException handler to get their own codes; a read
            // exceeding the transfer timeout lands here.
            RdLog.Log(
                "RDRemoteAgent",
                "remoteReport()",
                e.toString()
                    + "\nRdonIP="
                    + info.get("rdonip")
                    + ", MRD="
                    + info.get("mrd"), 2);
            ret =
                FAIL
                    + SEPARATOR
                    + "[RDON-003]"
                    + " 전송 시간이 초과 하였습니다.("
                    + transfer_timeout
                    + " sec)";
        } catch (SocketException e) {
            RdLog.Log(
                "RDRemoteAgent",
                "remoteReport()",
                e.toString()
                    + "\nRdonIP="
                    + info.get("rdonip")
                    + ", MRD="
                    + info.get("mrd"), 2);
            ret = FAIL + SEPARATOR + "[RDON-005]" + " RDON과 접속이 끊어졌습니다.";
        } catch (IOException e) {
            RdLog.Log(
                "RDRemoteAgent",
                "remoteReport()",
                "IOException: RdonIP="
                    + info.get("rdonip")
                    + ": MRD="
                    + info.get("mrd"), 2);
            RdLog.Log("RDRemoteAgent", "remoteReport()", e, 2);
            ret = FAIL + SEPARATOR + "[RDON-006]" + " 입출력 중에 오류가 발생했습니다.";
        } finally {
            // Closing errors are ignored so they cannot replace the result string already chosen.
            try {
                if (proxy != null)
                    proxy.close();
            } catch (Exception ingnore) {
            }

            // Logs out the same Properties object that was logged in. After that, any failure
            // before a reply is written for retransmission, including missing parameters and
            // refused connections. This happens when retransmission is on and the call is not a
            // retry.
            if (prop != null) {
                userStatusManager.loggedOut(prop);
            }
            
            // 실패한 데이터 저장
            if (!isReceive && isRetransmission && !isRetry)
                writeRemoteInfo(info);
        }
        return ret;
    }

    /**
     * Copies settings from the shared RemotePropertyManager once per agent; RDRemoteRepeater
     * builds a new agent per retry, so each retry picks them up again.
     */
    private void initProperty() {
        RemotePropertyManager rp = RemotePropertyManager.getInstance();

        charset = rp.getProperty("remote.charset", "euc-kr");
        connect_timeout = rp.getInt("remote.socket.connecttimeout");
        transfer_timeout = rp.getInt("remote.socket.transfertimeout");
        cntReconnection = rp.getInt("remote.reconnection");
        isRetransmission = rp.getBoolean("remote.retransmission");
        isWriteDbLog = rp.getBoolean("remote.log.db");
        filePath =
            RdPropertyManager.getInstance().getProperty("server.webpath")
                + "/"
                + rp.getProperty(
                    "remote.retransmission.filepath",
                    "RDServer/report/remote");
    }

    // RDONIP RDONPORT MRD 가 반드시 들어 왔는지 check
    private void checkParam(RemoteInfo req) throws RDRemoteException {
        // Checks only for absent keys; empty values pass, and only the port is checked again
        // later.
        if (req.get("rdonip") == null) {
            throw new RDRemoteException(
                "[RDON-001]" + "필수 파라미터가 부족합니다.(rdonip)");
        } else if (req.get("rdonport") == null) {
            throw new RDRemoteException(
                "[RDON-001]" + "필수 파라미터가 부족합니다.(rdonport)");
        } else if (req.get("mrd") == null) {
            throw new RDRemoteException(
                "[RDON-001]" + "필수 파라미터가 부족합니다.(mrd)");
        }
    }

    /**
     * Serializes the request to filePath/<next id>.inf, creating the directory if needed;
     * RDRemoteRepeater reads it back with readObject. Any failure is logged and the request is
     * dropped.
     */
    private void writeRemoteInfo(RemoteInfo info) {
        try {
            File directory = new File(filePath);
            if (!directory.exists())
                directory.mkdirs();

            String fileName = filePath + "/" + RDIDGenerator.getNextId() + ".inf";

            ObjectOutputStream out =
                new ObjectOutputStream(new FileOutputStream(fileName));
            out.writeObject(info);
            out.flush();
            out.close();
        } catch (Exception e) {
            RdLog.Log("RDRemoteAgent", "writeRemoteInfo()", e, 2);
        }
    }

    /**
     * @return Returns the userStatusManager.
     */
    public static UserStatusManager getUserStatusManager() {
        return userStatusManager;
    }

    /**
     * @param userStatusManager The userStatusManager to set.
     */
    public static void setUserStatusManager(UserStatusManager userStatusManager) {
        RDRemoteAgent.userStatusManager = userStatusManager;
    }
}
