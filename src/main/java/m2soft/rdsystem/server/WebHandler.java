/*
 * Serves one accepted socket connection per thread, acting as a small HTTP server that also speaks
 * a tiny binary session protocol. run() reads the first byte to choose a path. 'G' or 'P' starts
 * an HTTP GET or POST, 'X' starts a session command frame, and anything else closes the
 * connection. For HTTP it collects header bytes until a blank line and parses the request line,
 * query string and headers into a Parameters object. It then buffers the body in memory, or hands
 * the raw stream on for multipart uploads, and the decoded path picks one handler class that
 * writes its reply to the socket's output stream.
 */
package m2soft.rdsystem.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.jdbc.CInfo;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;
import m2soft.rdsystem.server.requestservice.RDServerExportDaemonManager;
import m2soft.rdsystem.server.requestservice.ServerSideFileViewForWindows;
import m2soft.rdsystem.server.session.SessionServerManager;
import m2soft.rdsystem.server.session.client.SessionItem;

/**
 * Handles one client connection; the socket passed to the constructor belongs to this thread and
 * is closed in run()'s finally block.
 */
public class WebHandler extends Thread {

  /**
   * When true, turns on console tracing, appends each request header to head.log, shows the test
   * form for GET uploads and enables the data.jsp and datafetch.jsp test pages.
   */
  public static boolean debug = false;

  /**
   * Values stored in run()'s local mode so later steps know whether a body must be read.
   */
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;
  Socket soc = null;
  
  static SimpleDateFormat format = null;

  /**
   * Written to only by the scstart.jsp branch, and only in debug mode.
   */
  private RdFileLogger clusteringLog = RdLogManager.getInstance().getClusteringLog();

  static {
	  
	  format = new SimpleDateFormat("yyyyMMdd-HHmmss");
	  
  }
  public WebHandler(Socket soc) {
    // The thread name carries the peer address, so a thread dump shows which client each handler
    // serves.
    super("RDServer WebHandler: " + soc.getInetAddress());
    this.soc = soc;    
  }

  /**
   * Created lazily by the first /rdserverexport/ request and then shared by every later handler
   * thread.
   */
  static RDServerExportDaemonManager service = null;

  /**
   * Method run.
   * 
   * @see java.lang.Runnable#run()
   */
  public void run() {
    // Declared outside the try so the finally block can flush and close it however the request
    // ends.
    OutputStream out = null;

    try {
      // Stays null unless a multipart POST hands over the unread socket stream for the upload
      // handler.
      InputStream requestBodyInputStream = null;

      String ip = soc.getInetAddress().getHostAddress();
      InputStream http_in = soc.getInputStream();
      out = soc.getOutputStream();

      // This first byte is consumed here to choose the protocol; for HTTP it is written back into
      // m_head later so the request line stays whole.
      int i = http_in.read();
      int mode = 0;// GET Method

      // Only the first letter is checked, in either case; any other HTTP method, such as HEAD,
      // reaches the final else and is closed with no reply.
      if (i == 71 /* 'G' */ || i == 103 /* 'g' */) {
        // GET method
        mode = METHOD_GET;
        if (debug)
          System.out.println("\n\nWebHandler: run: GET 방식");
      } else if (i == 80 /* 'P' */ || i == 112 /* 'p' */) {
        // POST method
        mode = METHOD_POST;
        if (debug)
          System.out.println("\n\nWebHandler: run: POST 방식");
      } else if (i == 88 /* 'X' */) {
        /*
         * 1: check 2: new session 3: destroy session 4: renew session
         * 5: new friend session 6: check friend session
         */
        http_in.read(); // skipped
        // An 'X' frame is laid out as 'X', two ignored bytes, a command byte, and then, for
        // commands 2 to 6, a one-byte length followed by that many bytes of SessionItem data.
        http_in.read(); // skipped
        int command = http_in.read();
        // Command 1 is a liveness probe answered with a single byte 1 before the client check, so
        // any peer may send it.
        if (command == 1) {
          int alive = 1;
          out.write(alive);
          http_in.close();
          return;
        }

        // session commands only from this machine, the cluster servers and rd.properties server.sessionclientip
        if (!SessionServerManager.isSessionClient(soc.getInetAddress())) {
          http_in.close();
          return;
        }

        if (command == 2) {
        	
        	if(debug)
        		Server.debugPrint("RDServer: WebHandler 0x02- new SessionItem received");
        	
          // The length is a single unsigned byte, so an item sent in this frame is at most 255
          // bytes long.
          int data_length = http_in.read();

          byte[] data = new byte[data_length];

          http_in.read(data);
          
          SessionItem item = new SessionItem(data);
          SessionServerManager.addSessionItem(item);
          // The single byte 1 acknowledges that the item was added.
          out.write(1);

        } else if (command == 3) {
        	
        	if(debug)
        		Server.debugPrint("RDServer: WebHandler 0x03- delete SessionItem received");
        	
          int data_length = http_in.read();

          byte[] data = new byte[data_length];

          http_in.read(data);

          SessionItem item = new SessionItem(data);
          SessionServerManager.destroySession(item);
          
          // Acknowledged with 1 once destroySession returns.
          out.write(1);

        } else if (command == 4) {
        	
        	if(debug)
        		Server.debugPrint("RDServer: WebHandler 0x04- renew SessionItem received");
        	
          int data_length = http_in.read();

          byte[] data = new byte[data_length];

          http_in.read(data);

          SessionItem item = new SessionItem(data);
          SessionServerManager.renewSessionItem(item);
          // Acknowledged with 1 after the session is renewed.
          out.write(1);

        } else if(command == 5){
          int data_length = http_in.read();

          byte[] data = new byte[data_length];

          http_in.read(data);

          SessionItem item = new SessionItem(data);
          
          // Registers an item sent by a peer server; the reply byte 1 follows.
          SessionServerManager.addFriendSessionItem(item);
          out.write(1);

          if(debug)
          	Server.debugPrint("RDServer: WebHandler 0x05- friend new SessionItem received: "+item);
        } else if(command == 6){
          int data_length = http_in.read();

          byte[] data = new byte[data_length];

          http_in.read(data);

          SessionItem item = new SessionItem(data);
          
          // Command 6 is the only one whose reply varies: 1 for a valid friend session, 0
          // otherwise.
          boolean ret = SessionServerManager.isValidFriendSession(item);
          
          if(ret)
            out.write(1);
          else
            out.write(0);

          if(debug)
            Server.debugPrint("RDServer: WebHandler 0x06- response for isexitSessionItem="+item+", return="+ret);
        }

        // Command numbers outside 1 to 6 fall through here and get no reply byte.
        http_in.close();
        return;
      } else {
        http_in.close();
        return;
      }

      // Header end is found with a small state machine: carriage returns are ignored, and a line
      // feed seen while lastenter is true ends the header. For "Host: a\r\n\r\n" the first LF sets
      // lastenter, the CR leaves it set and the second LF ends the header.
      boolean head = true;// head가 처리중인 flag
      boolean lastenter = false;// 13 10이 연속 두번 들어온 flag
      ByteArrayOutputStream m_head = new ByteArrayOutputStream();
      ByteArrayOutputStream m_body = new ByteArrayOutputStream();
      // Puts back the method letter consumed by the first read.
      m_head.write(i);
      // 이전에 읽은 m_head의 맨 첫바이트를 담는다
      Parameters params = new Parameters();
      params.setRemoteAddr(ip);
      if (mode == METHOD_GET)
        params.setMethod("GET");
      else
        params.setMethod("POST");

      String s = null;
      String host = null;
      String user_agent = null;
      String cookie_head = null;
      String length_head = null;
      String pathinfo = null;
      String query_string = null;
      // Starts as an empty string rather than null, so a POST with no Content-Type header still
      // takes the buffered-body branch below.
      String content_type = "";

      // Every branch taken at header end leaves the loop with break, so it never reads past the
      // body except in the read-to-end fallback.
      while ((i = http_in.read()) != -1) {
        if (debug)
          System.out.write(i);

        if (head) {
          m_head.write(i);
          if (i == '\n') {
            if (lastenter) {
              // \n\n header end
              head = false;
              m_head.flush();
              m_head.close();
              // The joined header text is used only for the debug log file.
              String heads = new String(m_head.toByteArray());
              if (debug) {
                try {
                  FileWriter head_log = new FileWriter("head.log", true);
                  head_log.write("------------------------------\r\n");
                  head_log.write("ip: " + ip + "\r\n");
                  long current = System.currentTimeMillis();
                  SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
                  String date = format.format(new Date(current));
                  head_log.write(date + "\r\n");

                  head_log.write(heads);
                  head_log.write("\r\n");
                  head_log.flush();
                  head_log.close();
                } catch (Exception e) {
                	
                  e.printStackTrace();
                  System.out.println(e);
                }
              }

              BufferedReader head_in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                  m_head.toByteArray())));

              // The URI is taken between the first and last space of the request line; "GET
              // /RDServer/download.jsp?file=x HTTP/1.0" gives "/RDServer/download.jsp?file=x".
              String line = head_in.readLine();
              int index = line.indexOf(" ");
              int index2 = line.lastIndexOf(" ");
              String uri = line.substring(index + 1, index2);

              // 쿼리 스트링이 있는지 검사
              int index_q = uri.indexOf("?");
              // The split is at the first '?', so the example above yields pathinfo
              // "/RDServer/download.jsp" and query_string "file=x".
              if (index_q == -1) {
                // 없다.
                pathinfo = uri;
                query_string = null;
              }
              else {
                // 있다.
                pathinfo = uri.substring(0, index_q);
                query_string = uri.substring(index_q + 1);
              }
              if (debug) {
                System.out.println("WebHandler: query string=" + query_string);
              }
              if (query_string != null) {
                // query string 파싱
                StringTokenizer st = new StringTokenizer(query_string, "&");
                while (st.hasMoreTokens()) {
                  String pair = st.nextToken();
                  i = pair.indexOf("=");
                  if (i != -1) {
                    String key = pair.substring(0, i);
                    String v = pair.substring(i + 1);
                    String value = "";
                    try {
                      value = java.net.URLDecoder.decode(v);
                    } catch (Exception e) {
                      // ignore error.. unsopport encoding error
                      System.out.println(v + ": " + e);
                    }
                    params.put(key, value);
                  }
                }

              }

              // The remaining lines are headers, up to the empty line that ends the header block.
              while ((s = head_in.readLine()) != null) {
                if (debug) {
                  System.out.println("WebHandler: " + s);
                }
                if (s.equals(""))
                  break; // m_head 마지막 하나의 Carrage Return과 Line Feed로
                // 헤더와 Body를 구분한다

                String ss = s.toLowerCase();
                if (ss.startsWith("user-agent:")) {
                  user_agent = s.substring(11).trim();

                }
                else if (ss.startsWith("host:")) {
                  host = s.substring(5).trim();
                }
                else if (ss.startsWith("cookie:")) {
                  cookie_head = s.substring(7).trim();
                  params.setCookieHeader(cookie_head);
                }
                else if (ss.startsWith("content-length:")) {
                  length_head = s.substring(15).trim();
                }
                else if (ss.startsWith("content-type:")) {
                  content_type = s.substring(13).trim();
                }

                // 헤더 입력
                int ind = s.indexOf(":");
                if (ind != -1) {
                  String key = s.substring(0, ind).trim();
                  String value = s.substring(ind + 1).trim();
                  params.setHeader(key, value);
                }
              }

              // user agent null 처리
              if (user_agent == null)
                user_agent = "";

              // The header buffer is fully parsed at this point; only the socket stream is still
              // read afterward.
              head_in.close();

              // GET 방식은 body가 없으므로 헤더 끝에서 읽기를 마친다
              if (mode == METHOD_GET)
                break;

              // content type이 기록되지 않은 경우 처리( rdclient, upload예외처리)
              if (mode == METHOD_POST) {
                if (content_type == null) {
                  System.out.println("WebHandler: run: post http request content-type is null. error");
                  break;
                } else {
                  // Multipart bodies are not read here. The socket stream is left at the first
                  // body byte and passed to the upload handler.
                  if (content_type.toLowerCase().indexOf("multipart/form-data") != -1) {
                    // multipart body는 스트림을 그대로 넘긴다
                    if (debug)
                      System.out.println("WebHandler: run: post file upload: body inputstream asign requestBodyInputStream.");

                    requestBodyInputStream = http_in;
                    break;
                  } else {
                    try {
                      if (debug)
                        System.out.println("WebHandler: run: memory buf stores the post body stream bytes.");
                      
                      // Copies exactly Content-Length bytes. A missing header makes parseInt(null)
                      // throw, and the catch then reads until the peer closes its side.
                      int size = Integer.parseInt(length_head);

                      for (int c = 0; c < size; c++) {
                        m_body.write(http_in.read());
                      }

                    } catch (Exception e) {
                      // Content-Length가 없거나 잘못된 경우 스트림 끝까지 읽는다
                      System.out.println("WehHandler: run: post method Content-Length not found.");
                      
                      int b = -1;

                      while ((b = http_in.read()) != -1) {
                        m_body.write(b);
                      }
                    }
                    break;
                  }
                }
              }
            }

            // Records that this byte was a line feed, so a second one (after an optional CR) ends
            // the header.
            lastenter = true;
          }
          else if (i == '\r') {
            // 캐리지 리턴은 무시
          }
          else {
            // Any byte other than CR or LF means the current line has content, so a blank line has
            // not been reached yet.
            lastenter = false;
          }
          // Skips the rest of the loop body; the header branch handles every byte while head is
          // true.
          continue;
        }
      }// while ((i = http_in.read()) != -1)

      if (debug) {
        System.out.println("WebHandler: http in end");
        System.out.println("WebHandler: pathinfo=" + pathinfo + ", qs=" + query_string + " ua=" + user_agent);
      }

      // 파라미터 세팅
      params.setPathInfo(pathinfo);
      // 앞쪽의 연속된 '/'를 하나로 줄인다

      if (pathinfo != null) {
        // Reduces leading slashes to one in the local copy used for routing; setPathInfo has
        // already stored the original. For "//x/y" the first non-slash is at j=2, so substring(1)
        // gives "/x/y", while "/x" is left unchanged.
        int len = pathinfo.length();
        for (int j = 0; j < len; j++) {
          if (pathinfo.charAt(j) == '/') {
            // 무시
          }
          else {
            if (j > 1)
              pathinfo = pathinfo.substring(j - 1);
            break;
          }
        }
      }

      // close() has no effect on a ByteArrayOutputStream, so the handlers below can still call
      // toByteArray().
      if (m_body != null) {
        m_body.flush();
        m_body.close();
      } else {
        System.out.println("WehHandler: run: m_body is null at m_body.close.");
      }

      // An empty host keeps the later indexOf and startsWith calls on host from failing.
      if (host == null) {
        if (debug)
          System.out.println("WehHandler: run: host header is null");
        host = "";
      }
      // For certain host names, on paths that do not end in .exe, a user agent that contains the
      // token searched for below is cut to begin at that token.
      if (!pathinfo.endsWith("cmd.exe") && !pathinfo.endsWith("root.exe") && !pathinfo.endsWith(".exe")
          && (host.indexOf("host-one.example") != -1 || host.indexOf("host-two.example") != -1)
          && !host.startsWith("curl") && !host.equals("")) {
        if (user_agent == null)
          user_agent = "";

        if (user_agent.indexOf("MSIE") != -1) {
          user_agent = user_agent.substring(user_agent.indexOf("MSIE"));
        }
      }

      if (pathinfo == null)
        pathinfo = "/";
      // Percent escapes in the path are decoded with the platform default charset before routing,
      // so "/RDServer/reports/a%20b.mrd" becomes "/RDServer/reports/a b.mrd".
      pathinfo = URLDecoder.decode(pathinfo);

      // Routing takes the first matching test, so the order of these branches decides which
      // handler gets a path; the root path "/" is claimed here first.
      if (pathinfo.endsWith("rdagent.jsp") || pathinfo.equals("/")) {
        // rdviewer application

        if (mode == METHOD_POST) {
          String c_type = content_type.toLowerCase();
          // Octet-stream bodies go through the request parser; any other POST body is read as
          // URL-encoded form data.
          if (c_type.indexOf("octet") != -1) {
            // rdviewer post body
            params.setBodyDataWithRDRequestParser(m_body.toByteArray());

          } else {
            // 그외방식
            params.setBodyDataWithUrlDecoder(m_body.toByteArray());
          }
        }
        RDAgentJsp p = new RDAgentJsp(params, host, user_agent, out);
        try {
          // Anything the handler throws is only printed, and the finally block still closes the
          // connection.
          p.process();
        } catch (Throwable te) {
          te.printStackTrace();
        }
        return;
      } else if (pathinfo.startsWith("/RDServer/reports/")) {
        // "/RDServer/reports/" is 18 characters, so substring(17) keeps its last slash:
        // "/RDServer/reports/a.pdf" gives file "/a.pdf".
        String filepath = pathinfo.substring(17);

        params.put("file", filepath);

        WebDownloadJsp p = new WebDownloadJsp(params, host, user_agent, out);
        p.process();

      } else if (pathinfo.startsWith("/RDServer/download.jsp")) {
        // The download page reads its target from the query parameters already parsed.
        WebDownloadJsp p = new WebDownloadJsp(params, host, user_agent, out);
        p.process();

      } else if (pathinfo.startsWith("/RDServer/m2soft/JLogScheduleview.jsp")) {
        // The log viewer pages read their form fields from a URL-encoded body.
        params.setBodyDataWithUrlDecoder(m_body.toByteArray());
        // 로그메니져
        WebScheduleLogJsp p = new WebScheduleLogJsp(params, host, user_agent, out);
        p.process();

      } else if (pathinfo.startsWith("/RDServer/m2soft/LogManager_View.jsp")) {
        params.setBodyDataWithUrlDecoder(m_body.toByteArray());
        // 로그메니져
        WebLogManagerJsp p = new WebLogManagerJsp(params, out);
        p.process();

  
      } 
      else if (pathinfo.startsWith("/RDServer/scstart.jsp") || pathinfo.equals("/")) {
    	  
    if (debug)
      clusteringLog.log("sid를 받음.");
    	  
  // Replies with a raw HTTP/1.0 200 header and a short body: "1" when the schedule is added,
  // "0|reinput" when addScheduleToRunningTimer returns false, "0|" plus the exception text on
  // failure, and "0|" when no schedule server exists.
  if (AgentProcess.getScheduleServer() != null) {
    String ssid = params.getParameter("sid");
    int sid = 0;
    boolean ret = false;
    try {
      // A missing or non-numeric sid makes the Integer constructor throw NumberFormatException,
      // which the catch turns into a "0|" reply.
      sid = (new Integer(ssid)).intValue();
      ret = AgentProcess.getScheduleServer().addScheduleToRunningTimer(sid, host);
      
      if (ret) {
        out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
        out.write("1".getBytes());
      } else {
        out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
        out.write("0|reinput".getBytes());
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
      out.write(("0|" + ex.toString()).getBytes());
    }
  } else {
    out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
    out.write("0|".getBytes());
  }
  
}
      else if (pathinfo.startsWith("/RDServer/scdelete.jsp") || pathinfo.equals("/")) {
        // Same pattern as scstart: "1" on success and "0|" plus the error on failure, but a bare
        // "0" when no schedule server is running.
        if (AgentProcess.getScheduleServer() != null) {
          String ssid = params.getParameter("sid");
          int sid = 0;
          try {
            sid = (new Integer(ssid)).intValue();
            AgentProcess.getScheduleServer().delScheduleToRunningTimer(sid,host);
            
            out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
            out.write("1".getBytes());
          } catch (Throwable ex) {
            ex.printStackTrace();
            out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
            out.write(("0|" + ex.toString()).getBytes());
          }
        } else {
          out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
          out.write("0".getBytes());
        }
      }
      /*
       * uploadf==> through fileupload...
       */
      else if (pathinfo.endsWith("uploadf.jsp")) {
        // Uploads need a POST; a GET gets an empty reply, or a simple test form in debug mode.
        if (mode == METHOD_GET) {
          System.out.println("WebHandler: upload must be POST method.");
          if (debug) {
            out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
            out
                .write("<html><body><form method=post enctype=multipart/form-data action=uploadf.jsp>"
                    .getBytes());
            out.write("<input type=text name=a><input type=file name=f1><input type=submit value=send></form></body></html>"
                .getBytes());
          }
          return;
        } else {
          // requestBodyInputStream is set only by multipart POSTs; other POSTs reach this point
          // with null, which is logged and still passed on.
          if (requestBodyInputStream == null) {
            System.out.println("WebHandler: run: error fileupload multipart processing. requestBodyInputStream is null");            
          }
          UploadFileJsp p = new UploadFileJsp(params, host, user_agent, requestBodyInputStream, out);
          p.process();
          
          if (debug)
            System.out.println("WebHandler: run: fileupload ok");
        }
        return;
      }
      // Dogshop Sample
      else if (pathinfo.equals("/dogshop/menu.jsp")) {
        System.out.println("dogshop menu sample");
        if (mode == METHOD_POST) {

          // The sample passes multipart and octet-stream bodies through as raw bytes and
          // URL-decodes all other types.
          String type = params.getContentType().toLowerCase();
          
          if (type.startsWith("multipart/form-data")) {
            params.setBodyData(m_body.toByteArray());
            
          } else if (type.startsWith("application/octet-stream")) {
            params.setBodyData(m_body.toByteArray());
            
          } else if (type.startsWith("application/x-www-form-urlencoded")) {
            params.setBodyDataWithUrlDecoder(m_body.toByteArray());
            
          } else {
            System.out.println("POST method content type is " + type);
            params.setBodyDataWithUrlDecoder(m_body.toByteArray());
          }
        }

        DogShopMenuJsp p = new DogShopMenuJsp(params, host, user_agent, out);
        try {
          p.process();
        } catch (Throwable ex) {
          ex.printStackTrace();
        }
        return;
      }
      else if (pathinfo.indexOf(".cab") != -1 || pathinfo.startsWith("/RDServer/ocxhtm/") || pathinfo.equals("/RDServer/rdviewer.js")) {
        
          // Cab files, ocxhtm files and rdviewer.js are served by WebDownloadJsp under the full
          // decoded path as filename.
          params.put("filename", pathinfo);
          WebDownloadJsp p = new WebDownloadJsp(params, host, user_agent, out);
          p.process();
          return;
      }
      // ----------------아래서부터는 비지니스로직부분이다---------
      else if (pathinfo.indexOf("/rdserverexport/") != -1 ) {
        try {
          
          params.setBodyDataWithUrlDecoder(m_body.toByteArray());
          // The shared export manager is built on first use and kept in the static field for later
          // requests.
          if (service == null)
            service = new RDServerExportDaemonManager();
          
          // When the OS is unsupported the reply depends on the client: the export agent user
          // agent gets a "0|10|" status line naming the OS, and any other client gets a script
          // alert.
          if(!RDServerExportDaemonManager.isSupportedOS()){
            out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n".getBytes());
            
            if(user_agent.equals("ReportDesignerExportAgent"))
              out.write(("0|10|Server Side Export is supported only on the Microsoft Windows platform("+System.getProperty("os.name").toLowerCase()+")").getBytes());
            else
              out.write("<script>alert('Server Side Export is supported only on the Microsoft Windows platform');</script>".getBytes());
            return;
          }else
            service.process(params, host, user_agent, out);
        } catch (Throwable ex) {
          // On failure only "0|" and the error text are written, with no HTTP status line before
          // them.
          out.write(("0|" + ex.toString()).getBytes());
          if(debug)
            ex.printStackTrace();
        }
        return;
      }
      else if (pathinfo.endsWith("rdviewer.jsp")) {//서버사이드뷰
        try {
          
          params.setBodyDataWithUrlDecoder(m_body.toByteArray());
          // This local variable hides the static service field within this block.
          ServerSideFileViewForWindows service = new ServerSideFileViewForWindows(params, host, user_agent, out);
          service.process();
    
        } catch (Throwable ex) {
          out.write(("0|" + ex.toString()).getBytes());
          if(debug)
            ex.printStackTrace();
        }
        return;
      }
      else if (pathinfo.endsWith("rdviewer")) {
          try {
            
            params.setBodyDataWithUrlDecoder(m_body.toByteArray());
            ServerSideFileViewForWindows service = new ServerSideFileViewForWindows(params, host, user_agent, out);
            service.process();
            
          } catch (Throwable ex) {
            out.write(("0|" + ex.toString()).getBytes());
            if(debug)
              ex.printStackTrace();
          }
          return;
        }
      else if (pathinfo.endsWith("data.jsp") && debug) {//datafetch page
          try {
            Response response = new Response( out );
            response.setContentType( "text/html" );
            response.endHeader();
         
            CInfo[] cinfo = AgentProcess.getConnectionManager().getPoolsInfo();
            
            out.write("<html><head><title>Report Designer Server Data Fetch Test Page</title></head>\r\n".getBytes());
            out.write("<body>\r\n".getBytes());
            out.write("<form action=\"datafetch.jsp\" method=\"post\">\r\n".getBytes());
            
            
            // A null or empty pool list shows an error line in place of the radio buttons.
            if( cinfo == null || cinfo.length <= 0 ) {
              out.write ( ("<li><font color=#FF0033>Error!! Not found service name</font></li><br><br>\r\n").getBytes() );
              
            } else {
              for(int j = 0; j < cinfo.length; j++ ) {
                if( j == 0 )
                  out.write( new StringBuffer().append("<input type=radio name=service value=").append( cinfo[j].get1 ).append(" checked>"+cinfo[j].get1+"<br>\r\n").toString().getBytes());
                else
                out.write( new StringBuffer().append("<input type=radio name=service value=").append( cinfo[j].get1 ).append(">"+cinfo[j].get1+"<br>\r\n").toString().getBytes());
              }
            }
            out.write ( "<textarea name=selectquery rows=10 cols=83>".getBytes() );
            out.write ( " SELECT DOCS_ID,PROTOCOL,LOCATION,CERT_DATE,VERSION_STAMP, FILE_SIZE,TITLE,SOURCE_TYPE,DOC_TYPE,ATTACH_CNT FROM CERT_DOCS WHERE CERT_DOCS.DOCS_ID < 10265".getBytes() );
            out.write ( "</textarea>\r\n".getBytes() );
            out.write ( "<input type=submit value=\"submit\">\r\n".getBytes() );
            
            out.write ( "</font>\r\n".getBytes() );
            
            out.write( "</form>\r\n".getBytes() );
            out.write( "</body>".getBytes() );
            out.write( "</html>".getBytes() );
            
          } catch (Throwable ex) {
            out.write(("0|" + ex.toString()).getBytes());
            ex.printStackTrace();
          }
          return;
      }
      else if (pathinfo.endsWith("datafetch.jsp") && debug) {//datafetch page
        try {
          String rdid = new Long( System.currentTimeMillis() ).toString();
          
          params.replace("&content-type", "application/octet-stream");
          params.replace("&rdclient", "RD.Viewer");
          params.replace("&rdid", rdid);
          params.replace("&user-agent", "ReportDesigner");
          params.replace("&cache-control", "no-cache");
          
          // The posted form, such as the chosen service and query, is decoded between the two
          // groups of replace calls.
          params.setBodyDataWithUrlDecoder( m_body.toByteArray() );
          params.replace("RDID", rdid); // rdid is same at &rdid
          params.replace("opcode", "106");
          params.replace("pwkey", RDDBAgent.PWKEY_AGENT);
          params.replace("checkcache", "0");
          params.replace("RDParam", "");
          params.replace("charset", "EUC_KR");
          params.replace("User-Agent", "ReportDesigner");
          params.replace("checkcachedate", "0");
          params.replace("LoginID", "");
          params.replace("ComName", "SAMPLEPC");
          params.replace("cachedate", "0");
          params.replace("queryinfo", "1");
          params.replace("RDClient", "RD.Viewer");
          params.replace("RDFile", "test.mrd");
          params.replace("performance", "true" );
          
          RDAgentJsp p = new RDAgentJsp(params, host, "ReportDesigner", out);
          
          p.process();
          
          params.replace("&content-type", "application/octet-stream");
          params.replace("&rdclient", "RD.Viewer");
          params.replace("&rdid", new StringBuffer().append("-").append(rdid).toString());
          params.replace("&user-agent", "ReportDesigner");
          params.replace("&cache-control", "no-cache");
          params.replace("RDID", new StringBuffer().append("-").append(rdid).toString());
          params.replace("opcode", "99");
          params.replace("pwkey", RDDBAgent.PWKEY_AGENT);
          params.replace("RDParam", "");
          params.replace("charset", "UTF-8");
          params.replace("User-Agent", "ReportDesigner");
          params.replace("LoginID", "");
          params.replace("RDClient", "RD.Viewer");
          params.replace("performance", "true" );
          p = null;
          p = new RDAgentJsp(params, host, "ReportDesigner", out);
          p.process();
          
        } catch( java.net.SocketException se ) {
          // do nothing
        } catch (Throwable te) {
          te.printStackTrace();
        }
        return;
      }
      else {
        // 일반 INDEX
        Index indexjsp = new Index(params, host, user_agent, out);
        indexjsp.process();
      }
    } catch (Exception e) {
      // Request failures are reported only in debug mode; the client may have received part of a
      // reply.
      if (debug)
        System.out.println("WebHandler: " + e);
	  } finally {
	    // Runs for every return inside the try. It flushes and closes the output, then the socket,
	    // and ignores errors from either step.
	    if (out != null) {
	      try {
	        out.flush();
	        out.close();
	        if (debug)
	          System.out.println("WebHandler: flushed closed");
	      }
	      catch (Throwable e) {
	        if (debug) {
	          e.printStackTrace();
	          System.out.println("WebHandler out.close : " + e);
	        }
	      }
	    }
      if (soc != null) {
        try {
          // Closing the socket also closes its input stream, including one handed to the upload
          // handler.
          soc.close();

        }
        catch (Exception e) {
          if (debug) {
            e.printStackTrace();
            System.out.println("WebHandler soc.close : " + e);
          }
        }
      }
	  }
  }

}
