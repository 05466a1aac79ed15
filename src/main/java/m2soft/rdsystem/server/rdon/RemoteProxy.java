/*
 * TCP client for one RDON exchange, used in the order connect, send, receive, close. connect opens
 * the socket within the connect timeout and sets the read timeout. send writes one binary frame of
 * header fields and key/value properties, and receive reads a single text line as the reply.
 * Connection failures become RDRemoteException messages already prefixed with "0|" and an RDON
 * code.
 */
package m2soft.rdsystem.server.rdon;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Iterator;

public class RemoteProxy implements RDRemoteProtocol {

    private String rdonIP = null;

    private int rdonPort;

    private Socket socket;

    private BufferedReader in = null;

    private DataOutputStream out = null;

    /**
     * Milliseconds, applied as the socket read timeout, so a receive that waits longer throws
     * SocketTimeoutException.
     */
    private int transfer_timeout = 30 * 1000;

    /**
     * Milliseconds allowed for the TCP connect itself.
     */
    private int connect_timeout = 5 * 1000;

    /**
     * Encoding for keys and values in send and getTotalProtocolLength; a name the JVM does not
     * support makes getBytes throw UnsupportedEncodingException.
     */
    private String charset = "euc-kr";

    public RemoteProxy(String ip, int port) {
        rdonIP = ip;
        rdonPort = port;
    }

    /**
     * 서버에 Connection 을 연결 한다.
     * @throws RDRemoteException
     * @throws IOException
     */
    public void connect() throws RDRemoteException, IOException {

        SocketAddress rdonAddress = new InetSocketAddress(rdonIP, rdonPort);
        socket = new Socket();
        // Set before connecting so the read timeout already applies to the streams created
        // afterwards.
        socket.setSoTimeout(transfer_timeout);
        try {
            socket.connect(rdonAddress, connect_timeout);
        } catch (ConnectException e) {
            // Classifies by exception text: "refused" becomes RDON-004 and "timed out" becomes
            // RDON-003.
            if (e.getMessage().indexOf("refused") != -1) {
                throw new RDRemoteException(
                    FAIL
                        + SEPARATOR
                        + "[RDON-004]"
                        + " RDON과  접속할 수 없습니다. RDON이 실행중인지 확인하시기 바랍니다.");
            } else if (e.getMessage().indexOf("timed out") != -1) {
                throw new RDRemoteException(
                    FAIL
                        + SEPARATOR
                        + "[RDON-003]"
                        + " 접속 시간이 초과 하였습니다.("
                        + connect_timeout / 1000
                        + " sec)"
                        + " RDON IP를 확인하세요.");
            }
        } catch (SocketTimeoutException e) {
            // A connect exceeding connect_timeout lands here; with 5000 ms the message quotes 5
            // sec.
            throw new RDRemoteException(
                FAIL
                    + SEPARATOR
                    + "[RDON-003]"
                    + " 접속 시간이 초과 하였습니다.("
                    + connect_timeout / 1000
                    + " sec)"
                    + " RDON IP를 확인하세요.");
        }
        in =
            new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * 서버와의 Connection 을 종료 한다.
     */
    public void close() {
        // Each resource is null-checked and errors are ignored, so close can follow a failed or
        // partial connect.
        try {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        } catch (Exception ingnore) {
        }
        try {
            if (socket != null)
                socket.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Report 실행 요청을 서버로 전송한다.
     * @param info
     * @param opcode
     * @throws RDRemoteException
     * @throws IOException
     */
    public void send(RemoteInfo info, short opcode)
        throws RDRemoteException, IOException {
        // Precondition: connect has succeeded.
        if (socket == null || !socket.isConnected()) {
            throw new RDRemoteException("Socket Not Cnnected");
        }
        // Frame order: int total length, then 'S', version, reserved byte, short opcode, charset
        // code byte, and short property count. Then, for each property: a type byte, an int of key
        // plus value length, a key-length byte, the key bytes and the value bytes.
        if (out == null) {
            throw new RDRemoteException("Out Stream Not Ready");
        }
        //get total protocol length
        out.writeInt(getTotalProtocolLength(info));
        //validation code
        out.writeByte(VALIDATION_VALUE);
        //version
        out.writeByte(VERSION_VALUE);
        //reservation
        out.writeByte(RESERVATION_VALUE);
        //opcode
        out.writeShort(opcode);
        //charset
        out.writeByte(getCharsetCode());
        //property size
        out.writeShort(info.size());
        //iterate and send props
        Iterator iter = info.keySet().iterator();
        // The key length goes out as one byte, so each key must encode to at most 255 bytes. For
        // mrd=a.mrd in euc-kr the entry takes 1+4+1+3+5 bytes, with 8 in its length field. Values
        // rely on RemoteInfo.put replacing null with "".
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = info.get(key);
            byte[] key_byte = key.getBytes(charset);
            byte[] value_byte = value.getBytes(charset);

            //type
            out.writeByte(NONE_ENCODING);
            //length
            out.writeInt(key_byte.length + value_byte.length);
            //key length
            out.writeByte(key_byte.length);
            //key value
            out.write(key_byte);
            //prop value
            out.write(value_byte);
        }
    }

    /**
     * Report 실행 요청 결과 리턴 데이터를 수신한다.
     * @return
     * @throws RDRemoteException
     * @throws IOException
     */
    public String receive() throws RDRemoteException, IOException {
        // readLine returns null when RDON closes the stream before a full line, and waits at most
        // the transfer timeout.
        if (socket == null || !socket.isConnected()) {
            throw new RDRemoteException("Socket Not Cnnected");
        }
        if (in == null) {
            throw new RDRemoteException("In Stream Not Ready");
        }
        return in.readLine();
    }

    /**
     * Length of everything after the int length field: 8 header bytes plus 6 per property plus key
     * and value bytes. For one property mrd=a.mrd this is 8 + 6 + 3 + 5 = 22. It must change
     * together with send.
     */
    private int getTotalProtocolLength(RemoteInfo prop)
        throws UnsupportedEncodingException {
        int ret = 8;
        Iterator iter = prop.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = prop.get(key);
            ret += 6;
            ret += (key.getBytes(charset)).length;
            ret += (value.getBytes(charset)).length;
        }
        return ret;
    }

    /**
     * Takes seconds and stores milliseconds; it only affects a later connect.
     */
    public void setConnectTimeout(int sec) {
        this.connect_timeout = sec * 1000;
    }

    public void setTransferTimeout(int sec) {
        this.transfer_timeout = sec * 1000;
    }

    public void setCharsetEncoding(String charset) {
        this.charset = charset;
    }

    /**
     * Case-insensitive lookup in the charset table: "UTF-8" sends 0x04. A name not in the table
     * sends the euc-kr code 0x02, while the bytes are still encoded with charset.
     */
    private byte getCharsetCode() {
        for (int i = 0; i < charsetEncoding.length; i++) {
            if (charset.equalsIgnoreCase(charsetEncoding[i]))
                return charsetCode[i];
        }
        return charsetCode[1];
    }

    /**
     * Sends a sample print request to a fixed host and prints the reply line.
     */
    public static void main(String[] args) throws Exception {
        RemoteProxy proxy = new RemoteProxy("192.168.2.103", 6585);
        proxy.connect();
        RemoteInfo info = new RemoteInfo();
        info.put("mrd", "books.mrd");
        info.put("mrdparams", "/rp [TEST]");
        info.put("mrddata", "<root></root>");
        proxy.send(info, RDRemoteProtocol.SERVICE_REMOTE_PRINT);
        System.out.println(proxy.receive());
        proxy.close();
    }
}
