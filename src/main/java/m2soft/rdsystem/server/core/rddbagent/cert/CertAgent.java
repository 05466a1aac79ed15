/*
 * Serves one request that turns a report definition (MRD) and its data into a matrix result, and
 * writes the outcome to a binary response stream. process() fixes the order: parse the opcode, let
 * the subclass read parameters, fetch the MRD from a local file or over HTTP, decide the data
 * source, ask the subclass for the matrix, then write either all payloads or only the matrix.
 * State passes between steps through the instance fields: byte arrays, file names and errMsg.
 * Subclasses supply parameter parsing, file saving, backup, matrix retrieval and cleanup. Each
 * reply starts with SUCCESS or FAIL, and deleteFiles always runs at the end unless debug is on.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

import javax.servlet.http.Cookie;

import m2soft.rdsystem.server.RDDataOutputStream;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdmrdFile;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

public abstract class CertAgent {

    /**
     * Static, so switching it on affects every instance: it turns on console and log tracing and
     * keeps temporary files, because process() skips deleteFiles() while it is set.
     */
    public static boolean debug = false;

    boolean iencodingFlag = false;
    boolean encodingFlag = false;
    RDHttpRequest req;
    RDHttpResponse res;
    RDOutputStream out = null;
    RDDataOutputStream dout = null;
    RdPropertyManager rp = null;

    /**
     * Stays -1 until checkOpcode() parses the "opcode" parameter; process() stops before any other
     * step when parsing fails.
     */
    int opcode = -1;
    /**
     * Set only in process(), when the parsed MRD reports service type 12 or 16. It then chooses
     * saveAsFile() over a data download and allows the MRD backup.
     */
    boolean isAgentConnect = false;
    boolean isSaveUrl = false;
    boolean isAiscript = false;
    boolean isAiscript25 = false;

    /**
     * Status codes written first on every reply: SUCCESS ahead of the payload blocks, FAIL ahead
     * of an error message.
     */
    final int SUCCESS = 1;
    final int FAIL = 0;
    /**
     * Socket read timeout in milliseconds (180000 ms is 3 minutes), applied to every outgoing HTTP
     * fetch in getUrlData().
     */
    private final int TRANSFER_TIMEOUT = 180000;
    String mrdUrl, dataUrl, saveUrl, param, rdata, rpost, rpostType, serviceType, docNo;
    String WCWidth, WCHeight;
    String mrdName, dataName, matrixName, conversionMrdName;
    String mrdPath, dataPath, matrixPath;
    String rdID, errMsg, pageMatrix, rmultipage;
    int width, height;
    String request_charset = "";
    int realServiceType; /** 에이전트에서 받은 serviceType. birt버전이면 12 또는 16. */
    String xsldata, base64data;

    /**
     * Payloads filled during process() and written back by writeAllData() or writeMatrix(); a null
     * entry is skipped on output rather than sent empty.
     */
    byte[] mrdBytes = null, dataBytes = null, matrixBytes = null, waterMarkBytes = null;

    /**
     * All reply writes go through dout, which wraps the given stream, so output order is exactly
     * the order of the print calls.
     */
    public CertAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding) {
        iencodingFlag = iencoding;
        encodingFlag = oencoding;
        this.req = request;
        this.res = response;
        this.out = out;
        this.dout = new RDDataOutputStream(this.out);
    }

    /**
     * Runs the whole request once; subclasses can't override it, only the abstract hooks it calls.
     */
    public final void process() {
        try {
            rp = RdPropertyManager.getInstance();

        	// An absent or empty "charset" parameter falls back to the configured default charset.
        	request_charset = req.getParameter("charset");
        	if(request_charset == null || request_charset.equals("")) {
        		request_charset = Message.get("RDUtil_CharSet");
        	}
		
			// Request decoding is set only when input encoding is off and the response encoding
			// contains "UTF"; any failure from setCharacterEncoding is ignored.
			if (iencodingFlag == false) {
				if (res.getCharacterEncoding() != null) {
					if (res.getCharacterEncoding().indexOf("UTF") != -1) {
						try {
							req.setCharacterEncoding(request_charset);
						} catch (Throwable t) {
						}
					}
				}
			}

            // 01. Get OpCode
            if (checkOpcode() == false) return;

            // 02. Get Parameters
            getParameters();

            // 03. service type 확인 - birt버전인지
            if (serviceType == null || serviceType.equals("") || serviceType.equals("12") || serviceType.equals("16")) {
                // birt버전
                downloadMrd();
                // downloadMrd() leaves mrdBytes null when mrdUrl is empty, so that case lands here
                // as error 00208.
                if ( mrdBytes == null ) { writeError(ErrorMessage.get("00208")); return; }

                setBarcodeSize();

                // MRD 를 파일로 만든다.
                saveFile(mrdBytes, mrdName);

                // mrd 파일 분석
                RdmrdFile mrdfile = new RdmrdFile(mrdPath);
                // Parses the saved MRD file at mrdPath, so saveFile() must already have written
                // it; the service type read from the file, not the request parameter, decides the
                // path taken.
                mrdfile._Execute();
                this.realServiceType = mrdfile.getserviceType();

                if (this.realServiceType == 12 || this.realServiceType == 16) {
                    isAgentConnect = true;
                    // Types 12 and 16 use a converted MRD name, made by replacing ".mrd" with
                    // "_conversion.mrd", and their data file is named from that converted name.
                    conversionMrdName = RDUtil.replace(mrdName, ".mrd", "_conversion.mrd");
                    dataName = RDUtil.replace(conversionMrdName, ".mrd", ".txt");
                } else { // Standard, Chart
                    dataName = RDUtil.replace(mrdName, ".mrd", ".txt");
                }
            } else {
                // not birt버전
                // 데이터를 저장할 파일 이름을 만든다.
                dataName = RDUtil.replace(mrdName, ".mrd", ".txt");
            }

            // Matrix 를 저장할 파일 이름을 만든다.
            matrixName = RDUtil.replace(mrdName, ".mrd", ".mtx");


            // 04. 데이터 download
            if (isAgentConnect) { // birt버전
                // For agent-connected reports the data comes from saveAsFile() instead of a
                // download; a false result ends processing with no further output from this
                // method.
                if ( saveAsFile(mrdPath)==false ) return;
            } else { // not birt버전
                // A non-empty rdata parameter takes precedence over dataUrl as the data source.
                if (rdata != null && !rdata.equals("")) {
                    saveRdata();
                    if ( dataBytes == null ) { writeError(ErrorMessage.get("00209")); return; }

                    // 데이터를 File 로 만든다.
                    saveFile(dataBytes, dataName);
                } else {
                    // An empty dataUrl yields an empty array rather than null, so a report with no
                    // data source still goes on with an empty data file.
                    downloadData();
                    if ( dataBytes == null ) { writeError(ErrorMessage.get("00209")); return; }

                    // 데이터를 File 로 만든다.
                    saveFile(dataBytes, dataName);
                }
            }

            // 05. MRD 백업
            if (isSaveUrl && isAgentConnect) backUpMrd(mrdBytes, conversionMrdName);

            // 06. DocNo가 있다면 mrd와 data.txt를 파일로 저장한다.
            if (docNo != null && !docNo.equals("")) saveFilesByDocNo(mrdBytes, dataBytes);

            // 07. Get Matrix from agent
            getMatrix();
            // A null matrix without a subclass-supplied errMsg gets the generic error 00210; with
            // errMsg set, that message is sent instead.
            if ( matrixBytes == null && errMsg == null  ) { writeError(ErrorMessage.get("00210")); return; }

            // 08. Write MRD,Data,Matrix,ImageFile
            if ( matrixBytes == null && errMsg != null ) { writeError(errMsg); return; }

            // Only an empty serviceType returns the MRD, data, matrix and watermark; any explicit
            // serviceType, including 12 and 16, gets just the matrix.
            if (serviceType == null || serviceType.equals("")) {
                writeAllData();
            } else {
                writeMatrix();
            }

        } catch (NullPointerException e) {
            // NullPointerException gets a fixed message because its getMessage() may be null, and
            // writeError() calls getBytes() on its argument.
            if (debug) e.printStackTrace();
            RdLog.Log(getClass().getName(), "process", e, 2);
            try { writeError("NullPointerException"); } catch (Exception ee) {RdLog.Log(getClass().getName(), "process", ee, 2);}
        } catch (Exception e) {
            if (debug) e.printStackTrace();
            RdLog.Log(getClass().getName(), "process", e, 2);
            try { writeError(e.getMessage()); } catch (Exception ee) {RdLog.Log(getClass().getName(), "process", ee, 2);}
        } finally {
            // Runs on success, on early return and on exception alike, so temporary files are
            // removed in every case unless debug keeps them.
            if (!debug) deleteFiles();
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Get OpCode
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
	 * get OpCode
	 */
    boolean checkOpcode() throws Exception {
        // A missing, empty or non-numeric opcode such as "abc" writes "Invalid opcode!" and
        // returns false, and process() stops.
        String stropcode = req.getParameter("opcode");
        if (debug) {
            RdLog.Log("", "", "", 0);
            RdLog.Log("", "", "", 0);
            RdLog.Log("", "", "[DEBUG Cert] opcode=   " + stropcode, 0);
        }

        if (stropcode == null || stropcode.equals("")) {
            writeError("Invalid opcode!");
            return false;
        } else {
            try {
                this.opcode = Integer.parseInt(stropcode);
                return true;
            } catch (NumberFormatException ex) {
                writeError("Invalid opcode!");
                return false;
            }
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Get Parameters
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** 변수초기화 - 파라메터를 받는다.  */
    abstract void getParameters() throws Exception;


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Download MRD
// Get Mrd byte Data
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void downloadMrd() throws Exception {
        if (debug) {
            System.out.println("[DEBUG Cert] Download MRD...");
			RdLog.Log("", "", "[DEBUG Cert] Download MRD...", 0);
        }

        // Leaving mrdBytes null here is what process() reports as error 00208.
        if (mrdUrl == null || mrdUrl.equals("")) return;

        // Any MRD reference without "http:" or "https:" anywhere in it, case-insensitively, is
        // read from the local disk.
        if ((mrdUrl.toLowerCase().indexOf("http:") == -1) && (mrdUrl.toLowerCase().indexOf("https:") == -1)) {
            // 로컬 경로의 mrd가 존재할 경우

            String localPath = rp.getProperty("cert.localpath", "");
            // The local-to-web mapping is used only when both cert.localpath and cert.webpath are
            // set; otherwise the path is taken relative to the server directory.
            String webPath = rp.getProperty("cert.webpath", "");

            String tempMrdPath = "";
            if (localPath.equals("") || webPath.equals("")) {
                // The path is built by joining the server directory and mrdUrl, then checked by
                // checkServerPath(), which throws if it resolves outside that directory.
                tempMrdPath = RDUtil.getRDSERVER_DIR() + mrdUrl;
                checkServerPath(tempMrdPath);
                mrdUrl =  rp.getProperty("server.cabpath") + mrdUrl;
            } else {
                // A path that already starts with the configured local path is read as given, and
                // only the URL form gets localPath swapped for webPath.
                if (mrdUrl.startsWith(localPath)) {
                    tempMrdPath = mrdUrl;
                    mrdUrl = RDUtil.replace(mrdUrl, localPath, webPath);
                } else {
                    tempMrdPath = RDUtil.getRDSERVER_DIR() + mrdUrl;
                    checkServerPath(tempMrdPath);
                    mrdUrl =  rp.getProperty("server.cabpath") + mrdUrl;
                }
            }

			if (debug) {
                System.out.println("[DEBUG Cert] mrdPath= " + tempMrdPath);
                System.out.println("[DEBUG Cert] mrdUrl= " + mrdUrl);
                RdLog.Log("", "", "[DEBUG Cert] mrdPath= " + tempMrdPath, 0);
                RdLog.Log("", "", "[DEBUG Cert] mrdUrl= " + mrdUrl, 0);
            }

			// Only tempMrdPath is read from disk; the rewritten mrdUrl is kept for later steps.
			FileInputStream fis = null;
			try {
                File mrdFile = new File(tempMrdPath);
                // The buffer is sized to the file length, so the loop below fills it exactly.
                mrdBytes = new byte[(int) mrdFile.length()];
				fis = new FileInputStream(tempMrdPath);

                // Reads in chunks of at most 10 bytes and shrinks the last chunk to what remains.
                // For a 25-byte file it reads 10, 10, then 5, then size becomes 0, read returns 0
                // and the loop ends.
                int pos = 0, size = 10;
                while ( (size = fis.read(mrdBytes, pos, size)) > 0 ) {
                    pos += size;
                    int temp = mrdBytes.length - pos;
                    if (temp < 10) {
                        size = temp;
                    }
                }
			} catch (Exception e) {
				throw e;
			} finally {
				// Closes the stream whether the read succeeded or threw.
				if (fis != null) fis.close();
				fis = null;
			}
        } else {
            // 웹상의 경로에 존재하는 mrd일 경우

            // 03-2. URL 변경
            // 외부의 CERT 서버와 내부의 CERT 서버가 별도로 있는경우 CERT 콜하는위치 변경하기
            String tmpUrl = new String(mrdUrl);
            String changeUrl = rp.getProperty("cert.changeurl");
            if (changeUrl != null && !changeUrl.equals("")) {
                if (mrdUrl.toLowerCase().indexOf("http:") != -1) {
                    int p = mrdUrl.indexOf("/", 7);
                    tmpUrl = "http://" + changeUrl + mrdUrl.substring(p);
                } else if (mrdUrl.toLowerCase().indexOf("https:") != -1) {
                    int p = mrdUrl.indexOf("/", 8);
                    tmpUrl = "https://" + changeUrl + mrdUrl.substring(p);
                }

                if (debug) {
                    System.out.println("[DEBUG Cert] Change MRD Url...");
                    System.out.println("[DEBUG Cert] MRD Url = " + tmpUrl);
                    RdLog.Log("", "", "[DEBUG Cert] Change MRD Url...", 0);
                    RdLog.Log("", "", "[DEBUG Cert] MRD Url = " + tmpUrl, 0);
                }
            }

            // 03-3. MRD 파일 다운로드
            mrdBytes = getUrlData(tmpUrl, false);
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Download Data
// Get Data byte Data
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void downloadData() throws Exception {
        // Passes true so that a non-empty rpost turns this fetch into a POST, unlike the MRD
        // fetch.
        if (debug) {
            System.out.println("[DEBUG Cert] Download DATA...");
            System.out.println("[DEBUG Cert] dataUrl= " + dataUrl);
			RdLog.Log("", "", "[DEBUG Cert] Download DATA...", 0);
            RdLog.Log("", "", "[DEBUG Cert] dataUrl= " + dataUrl, 0);
        }

        if (dataUrl == null || dataUrl.equals("")) {
            dataBytes = new byte[0];
        } else {
            dataBytes = getUrlData(dataUrl, true);
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Save RData
// Set to byte Data
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * rdata 파라메터를 데이터로 사용한다.
	 */
    void saveRdata() throws Exception {
        // Uses the platform default charset to turn the rdata string into bytes.
        dataBytes = rdata.getBytes();
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Set Barcode Size
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void setBarcodeSize() {
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Save file
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
	 * 에이전트 연결(birt버전)이면 general mrd를 byte[]에서 File로 다시 저장한다.
     */
    abstract boolean saveAsFile(String mrdPath) throws Exception;

	/**
	 * Data/Mrd를 만든다.
	 * @param data 데이터 어레이
	 * @param fname 만들어질 파일의 이름
     */
    abstract void saveFile(byte[] data, String fname) throws Exception;


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Save Files By DocNo
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 입력받은 docNo에 해당하는 mrd/data 파일을 저장한다.
    */
    abstract void saveFilesByDocNo(byte[] mBytes, byte[] dBytes) throws Exception;


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Backup Mrd
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 변환된 mrd를 백업한다.
     */
    abstract void backUpMrd(byte[] mBytes, String conversionMrdName) throws Exception;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Get Matrix From CERT //  CERT Callback
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * call Cert
	 */
    abstract void getMatrix() throws Exception;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Write to Applet
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void writeAllData() throws Exception {
        // Reply layout: SUCCESS, then a length and the bytes for each non-null array in the order
        // MRD, data, matrix, watermark. A missing array leaves no placeholder, so the reader must
        // know which blocks to expect.
        dout.print(SUCCESS);

        if (debug) {
            System.out.println("[DEBUG Cert] Write All DATA...");
            RdLog.Log("", "", "[DEBUG Cert] Write All DATA...", 0);
        }

        if (mrdBytes != null) {
            if (debug) {
                System.out.println("[DEBUG Cert] Write mrd File !! filesize= " + mrdBytes.length);
                RdLog.Log("", "", "[DEBUG Cert] Write mrd File !! filesize= " + mrdBytes.length, 0);
            }
            dout.print(mrdBytes.length);
            dout.print(mrdBytes);
        }

        if (dataBytes != null) {
            if (debug) {
                System.out.println("[DEBUG Cert] Write data File !! filesize= " + dataBytes.length);
                RdLog.Log("", "", "[DEBUG Cert] Write data File !! filesize= " + dataBytes.length, 0);
            }
            dout.print(dataBytes.length);
            dout.print(dataBytes);
        }

        if (matrixBytes != null) {
            if (debug) {
                System.out.println("[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length);
                RdLog.Log("", "", "[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length, 0);
            }
            dout.print(matrixBytes.length);
            dout.print(matrixBytes);
        }

        if (waterMarkBytes != null) {
            if (debug) {
                System.out.println("[DEBUG Cert] Write image File !! filesize= " + waterMarkBytes.length);
                RdLog.Log("", "", "[DEBUG Cert] Write image File !! filesize= " + waterMarkBytes.length, 0);
            }
            dout.print(waterMarkBytes.length);
            dout.print(waterMarkBytes);
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Write Matrix to Applet
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void writeMatrix() throws Exception {
        // Reply layout for typed requests: SUCCESS followed only by the matrix length and bytes.
        dout.print(SUCCESS);

        if (debug) {
            System.out.println("[DEBUG Cert] Write Only Matrix...");
            RdLog.Log("", "", "[DEBUG Cert] Write Only Matrix...", 0);
        }

        if (matrixBytes != null) {
            if (debug) {
                System.out.println("[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length);
                RdLog.Log("", "", "[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length, 0);
            }
            dout.print(matrixBytes.length);
            dout.print(matrixBytes);
        }
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Write Error msg to Applet
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    void writeError(String msg) throws Exception {
        // An error reply is FAIL followed by the message bytes in the platform default charset,
        // with no length prefix, unlike the success blocks.
        dout.print(FAIL);
        dout.print(msg.getBytes());
    }


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Delete Files
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    abstract void deleteFiles();


///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// 서버와 다른 서버간 데이터 연결
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * get data from server
	 */
    byte[] getUrlData(String dataUrl, boolean isAllowedPost) throws Exception {
        // getSessionId
        RDHttpSession session = req.getSession(false);
        // Cookie names are upper-cased before comparing, so exact names are tried
        // case-insensitively in this order: JSESSIONID first, then SESSIONID.
        String[] SESSION_KEY = { "JSESSIONID", "SESSIONID"};
        String sid = null, sidKey = null;
        // With no existing session, sid and sidKey stay null and no Cookie header is sent.
        if (session != null) {
            sid = session.getId();
			if (debug) RdLog.Log("", "", "[DEBUG Cert] Session Id = ****", 0);
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (int i=0; i<SESSION_KEY.length; i++) {
                    CookieLoop :
                    for (int j=0; j<cookies.length; j++) {
                        if (cookies[j].getName().toUpperCase().equals(SESSION_KEY[i])) {
                            sidKey = cookies[j].getName();
                            if (debug) RdLog.Log("", "", "[DEBUG Cert] Session key=" + sidKey, 2);
                            break CookieLoop;
                        }
                    }
                    if (sidKey != null) break;
                }

                // If no exact name matched, the first cookie whose name contains "SESSIONID"
                // anywhere is taken as the key.
                if (sidKey == null) {
                    for (int i=0; i<cookies.length; i++) {
                        if (cookies[i].getName().toUpperCase().indexOf("SESSIONID") != -1) {
                            sidKey = cookies[i].getName();
                            if (debug) RdLog.Log("", "", "[DEBUG Cert] Session key=" + sidKey, 2);
                            break;
                        }
                    }
                }
            }
        }

        // Only spaces are percent-encoded before parsing; every other character is passed to URL
        // as it is.
        dataUrl = RDUtil.replace(dataUrl, " ", "%20");
        URL url = new URL(dataUrl);
        String host = url.getHost();
        boolean isHttps = "https".equalsIgnoreCase(url.getProtocol());
        int port = url.getPort();
        // An explicit port is kept; otherwise 443 is used for https and 80 for anything else.
        if (port == -1) port = isHttps ? 443 : 80;
        String path = url.getPath();
        String query = url.getQuery();

        Socket soc = null;
        try {
            // HTTPS goes through the JVM's default SSL socket factory, while plain HTTP uses a raw
            // socket.
            soc = isHttps ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
            soc.setSoTimeout(TRANSFER_TIMEOUT);
            OutputStream out = soc.getOutputStream();

            // path, Query
            String s,path_q;
            path_q = path;
            if (query != null && !query.equals("")) {
                path_q += "?" + query;
            }

            // Send Headers
            if (isAllowedPost && rpost != null && !rpost.equals("")) {
                // POST is chosen only when the caller allows it and rpost is non-empty; the same
                // test controls the body headers and the body below, so all three stay consistent.
                s = "POST " + path_q + " HTTP/1.0\r\n";
            } else {
                s = "GET " + path_q + " HTTP/1.0\r\n";
            }
            out.write(s.getBytes());

            s = "Host: " + host;
            // The port goes into the Host header only when it differs from the scheme's default;
            // for example, port 8080 gives "Host: example:8080".
            if (port != (isHttps ? 443 : 80)) s += ":" + port;
            s += "\r\n";
            out.write(s.getBytes());

            // HTTP/1.0 with Connection: close makes the server end the stream after the response,
            // so the body can be read until end of stream with no length parsing.
            s = "Connection: close\r\n";
            out.write(s.getBytes());

            // the client's session goes only to the host it called this server by (or cert.changeurl, that host's inside name)
            if (sidKey != null && sid != null && (host.equalsIgnoreCase(hostOf(req.getHeader("Host"))) || host.equalsIgnoreCase(hostOf(rp.getProperty("cert.changeurl"))))) {
                s = "Cookie: " + sidKey + "=" + sid + "\r\n";
                out.write(s.getBytes());
                if (debug) RdLog.Log("", "", "[DEBUG Cert] Cookie: " + sidKey + "=****", 0);
            }

            if (isAllowedPost && rpost != null && !rpost.equals("")) {
                s = new String("Content-Length:" + rpost.length() + "\r\n");
                out.write(s.getBytes());

                s = new String("Content-Type: application/x-www-form-urlencoded\r\n");
                out.write(s.getBytes());
            }

            s = "User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)\r\n";
            out.write(s.getBytes());

            // The blank line ends the headers; any POST body must come after it.
            s = "\r\n";
            out.write(s.getBytes());

            if (isAllowedPost && rpost != null && !rpost.equals("")) {
                out.write(rpost.getBytes());
            }

            out.flush();

            if (debug) RdLog.Log("", "", "[DEBUG Cert] Request ok!", 0);

            // Read the Headers
            InputStream in = soc.getInputStream();

            // Skips the status line and headers by stopping at the first empty line. '\r' is
            // ignored when tracking the last byte, so "\r\n\r\n" counts as two newlines in a row.
            // The status code is not examined, so whatever body follows is returned.
            int i = -1, last = -1;
            boolean header=true;
            while ((i = in.read()) != -1) {
                if (header == true) {
                    if (i == '\n' && last == '\n') {
                        header = false;
                        break;
                    }
                    if (i != '\r') {
                        last = i;
                    }
                }
            }

            // Read the data
            byte[] data = getBytesFromInput(in);
            // The body is everything left until the server closes the connection or the read
            // timeout fires.
            if (debug) RdLog.Log("", "", "[DEBUG Cert] Response ok!", 0);

            // The socket is also closed in the finally block, so it is released when an exception
            // skips these lines too.
            out.close();
            in.close();
            return data;
        } catch (IOException e) {
            throw e;
        } finally {
            if (soc != null) {
                try {
                    soc.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /** the host of "host[:port]", or "" */
    static String hostOf(String hostPort) {
        // Strips a trailing ":port". The colon counts only when it comes after the last ']', so
        // "[::1]:8080" gives "[::1]", "[::1]" stays whole and "example.com" is returned unchanged;
        // null gives "".
        if (hostPort == null) return "";
        int i = hostPort.lastIndexOf(':');
        return i > hostPort.lastIndexOf(']') ? hostPort.substring(0, i) : hostPort;
    }

    byte[] getBytesFromInput(InputStream in) throws IOException {
        // Copies the stream one byte at a time until end of stream; the result is empty, never
        // null, when nothing arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = -1;
        while ((i = in.read()) != -1) {
            out.write(i);
        }
        out.flush();
        out.close();
        byte[] data = out.toByteArray();
        return data;
    }

    private void checkServerPath(String path) throws Exception {
        // The trailing separator makes the prefix test match whole directories only. Canonical
        // paths resolve "..", so with a server directory of /opt/rd/ a request for "../etc/x.mrd"
        // resolves to /opt/etc/x.mrd and is rejected.
        String base = new File(RDUtil.getRDSERVER_DIR()).getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) throw new Exception("Invalid mrd path!");
    }

}
