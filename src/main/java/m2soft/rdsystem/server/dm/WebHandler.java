/*
 * Serves one accepted socket connection on its own thread, choosing a protocol from the first byte
 * read. An 'R' byte starts a binary peer command: the next byte names the command, the matching
 * handler reads its payload with DataInputStream and usually writes a short reply. Any other first
 * byte is parsed as a minimal HTTP request, treated as POST only for 'P' or 'p', and dispatched by
 * path to FileJsp, WebDownloadJsp or ImageJsp. Uploads write an .html file under the ocxhtm
 * directory and .mrd, .txt, image and .imagelink files under reports/data, each inside the sent
 * subdirectory. Deletes remove that same set, using the .imagelink file to find the images. Both
 * paths close the output stream and socket in finally blocks.
 */
package m2soft.rdsystem.server.dm;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import m2soft.rdsystem.server.Parameters;
import m2soft.rdsystem.server.WebDownloadJsp;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rdscheduler.RDScheduleMan;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Handles exactly one connection; the owning Server and the socket come from the constructor and
 * are used only by this thread.
 */
public class WebHandler extends Thread {

	Socket soc = null;

	Server server = null;

	/**
	 * Shared timestamp pattern for web.log lines; the head.log code declares its own local format
	 * with a different pattern instead.
	 */
	static SimpleDateFormat format = null;

	/**
	 * Upload root taken from RDUtil.getRDSERVER_DIR(); the two directories below are resolved
	 * against it.
	 */
	static File dmdir = null;

	/**
	 * Receives the uploaded .html files, one subdirectory per upload subdir.
	 */
	static File dmdir_ocxhtmdir = null;

	/**
	 * Receives .mrd, .txt, image and .imagelink files, mirroring the subdirectories under ocxhtm.
	 */
	static File dmdir_datadir = null;

	/**
	 * Enables console tracing and the clustering log message in processDmSendSid.
	 */
	public static boolean debug = false;

	static ErrorLogger errorLogger = RdLogManager.getInstance().getErrorLog();

	private RdFileLogger clusteringLog = RdLogManager.getInstance().getClusteringLog();

	public WebHandler(Server server, Socket soc) {
		this.server = server;
		this.soc = soc;
	}

	/**
	 * Remote address, set at the start of run; processDmUpload's trace output reads it.
	 */
	String ip = null;

	static {
		// Runs once when the class loads, so every handler shares these directories.
		format = new SimpleDateFormat("yyyyMMdd-HHmmss");

		String upload_base_dir = RDUtil.getRDSERVER_DIR();
		dmdir = new File(upload_base_dir);
		dmdir_ocxhtmdir = new File(dmdir, "ocxhtm");
		dmdir_datadir = new File(dmdir, "reports/data");

		if (!dmdir_ocxhtmdir.exists()) {
			// mkdir creates only ocxhtm itself, while mkdirs below also creates the intermediate
			// reports directory.
			dmdir_ocxhtmdir.mkdir();
		}
		if (!dmdir_datadir.exists()) {
			dmdir_datadir.mkdirs();
		}
	}

	@Override
	public void run() {

		OutputStream out = null;
		try {
			// Remote IP plus local port form hostName, which processDmSendSid records with the
			// scheduled task.
			ip = soc.getInetAddress().getHostAddress();
			int port = soc.getLocalPort();

			String hostName = ip + ":" + port;

			InputStream http_in = soc.getInputStream();
			out = soc.getOutputStream();

			// G or g selects GET and P or p selects POST. Any other byte except 'R' also falls
			// through to HTTP parsing as GET, with that byte kept as the first header byte.
			int ch = http_in.read();
			int mode = 0; // 1:POST

			if (ch == 'G' || ch == 'g') {

				mode = 0;

			} else if (ch == 'P' || ch == 'p') {// POST

				mode = 1;

			} else if (ch == 'R') {// DM client command

				// The second byte picks the command; each handler reads its own payload from the
				// same stream.
				int command = http_in.read();

				try {
					if (command == 'U') { // Upload
						if (debug) {
							System.out.println("Uploading request has been arrived...");
						}
						processDmUpload(http_in, out);
					} else if (command == 'W') {
						if (debug) {
							System.out.println("Sid handling request has been arrived...");
						}
						processDmSendSid(http_in, out, hostName);
					} else if (command == 'A') { // Are you alive
						processDmAlive(http_in, out);
					} else if (command == 'D') { // Delete
						processDmDelete(http_in, out);
					} else if (command == 'R') {
						processResurrection(http_in, out);
					} else if (command == 'X') {
						processRemoteDeath(http_in, out);
					} else if (command == 'S') {
						// Replies with the single byte 1 whether or not a schedule server exists.
						if (AgentProcess.getScheduleServer() != null) {
							AgentProcess.getScheduleServer().startSchedule();
						}
						out.write(1);
						out.flush();
					} else {
						if (errorLogger != null) {
							errorLogger.log("WebHandler", "processDm()", "dm client unknown command(" + (char) command + ")",
									0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorLogger != null) {
						errorLogger.log("WebHandler", "processDm()", e, 0);
					}
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
							if (debug) {
								System.out.println("out instance has been flushed and closed");
							}
						} catch (Exception e) {
							System.out.println("WebHandler out.close : " + e);
						}
					}
					if (soc != null) {
						try {
							soc.close();
						} catch (Exception e) {
							System.out.println("WebHandler soc.close : " + e);
						}
					}
				}
				// Skips the HTTP code. The outer finally still runs and closes the stream and
				// socket a second time, catching and printing any error.
				return;
			}

			// The header ends at a blank line. For "...\r\n\r\n", the first '\n' sets lastenter,
			// '\r' leaves it set, and the second '\n' ends the header; any other byte clears
			// lastenter.
			boolean head = true; // head가 끝났는지를 나타낸다.
			boolean lastenter = false; // head가 현재 enter까지 왔는지를 나타낸다.
			ByteArrayOutputStream headBuffer = new ByteArrayOutputStream();
			ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream();

			// The first byte was already consumed to pick the mode, so it is written back to keep
			// the request line whole.
			headBuffer.write(ch);

			String pathinfo = null;
			String query_string = null;

			Parameters params = new Parameters();
			params.setRemoteAddr(ip);

			if (mode == 0) {
				params.setMethod("GET");
			} else {
				params.setMethod("POST");
			}

			// This loop only gathers header bytes; once the header ends, the body is read and the
			// request handled, then break leaves the loop.
			while ((ch = http_in.read()) != -1) {
				if (head) {
					headBuffer.write(ch);
					if (ch == '\n') {
						if (lastenter) {
							head = false;

							headBuffer.flush();
							headBuffer.close();

							//head 를 로그파일로 기록한다.
							String heads = new String(headBuffer.toByteArray());
							try {
								FileWriter headLog = new FileWriter("head.log", true);
								headLog.write("------------------------------\r\n");
								headLog.write("ip: " + ip + "\r\n");
								long current = System.currentTimeMillis();
								SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
								String date = format.format(new Date(current));
								headLog.write(date + "\r\n");
								headLog.write(heads);
								headLog.write("\r\n");
								headLog.flush();
								headLog.close();
							} catch (Exception e) {
								System.out.println(e);
							}

							BufferedReader head_in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(headBuffer.toByteArray())));

							String line = head_in.readLine(); // e.g. GET /index.html HTTP/1.1

							// The URI lies between the first and last spaces. "GET
							// /dm/pub/a.txt?x=1 HTTP/1.1" gives "/dm/pub/a.txt?x=1", which splits
							// into path "/dm/pub/a.txt" and query "x=1".
							int idx = line.indexOf(" ");
							int idx2 = line.lastIndexOf(" ");
							String uri = line.substring(idx + 1, idx2);

							int idx_q = uri.indexOf("?");

							if (idx_q == -1) {
								pathinfo = uri;
								query_string = null;
							} else {
								pathinfo = uri.substring(0, idx_q);
								query_string = uri.substring(idx_q + 1);
							}

							if (debug) {
								System.out.println("query string : " + query_string);
							}

							if (query_string != null) {
								// Pairs are split on '&', and pairs without '=' are dropped. Only
								// the value is URL-decoded; if decoding throws, the key is still
								// stored with an empty value.
								StringTokenizer tokens = new StringTokenizer(query_string, "&");
								while (tokens.hasMoreTokens()) {
									String pair = tokens.nextToken();
									ch = pair.indexOf("=");
									if (ch != -1) {
										String key = pair.substring(0, ch);
										String raw_value = pair.substring(ch + 1);
										String value = "";
										try {
											value = URLDecoder.decode(raw_value);
										} catch (Exception e) {
											System.out.println(raw_value + ": " + e);
										}

										params.put(key, value);
									}
								}
							}

							String user_agent = null;
							String cookie_head = null;
							String length_head = null;
							String headerLine = null;
							String host = null;
							String referer = "";

							// Reading stops at the first blank line. Recognised headers are
							// captured, and every line containing a colon is also stored through
							// setHeader.
							while ((headerLine = head_in.readLine()) != null) {

								if (debug) {
									System.out.println(headerLine);
								}

								if (headerLine.equals("")) {
									break;
								}

								String lowerCaseHeaderLine = headerLine.toLowerCase();

								if (lowerCaseHeaderLine.startsWith("user-agent:")) {
									user_agent = headerLine.substring("user-agent:".length()).trim();
								} else if (lowerCaseHeaderLine.startsWith("host:")) {
									host = headerLine.substring("host:".length()).trim();

								} else if (lowerCaseHeaderLine.startsWith("cookie:")) {
									cookie_head = headerLine.substring("cookie:".length()).trim();
									params.setCookieHeader(cookie_head);
								} else if (lowerCaseHeaderLine.startsWith("content-length:")) {
									length_head = headerLine.substring("content-length:".length()).trim();
								} else if (lowerCaseHeaderLine.startsWith("referer:")) {
									referer = headerLine.substring("referer:".length()).trim();
								} else if (lowerCaseHeaderLine.startsWith("content-type:")) {
									String content_type = headerLine.substring("content-type:".length()).trim();
								}

								int headPos = headerLine.indexOf(":");
								if (headPos != -1) {
									String key = headerLine.substring(0, headPos).trim();
									String val = headerLine.substring(headPos + 1).trim();
									params.setHeader(key, val);
								}
							}

							if (user_agent == null) {
								user_agent = "";
							}

							head_in.close();

							// A POST reads exactly Content-Length bytes, e.g. "5" gives five
							// reads. If the header is missing or not numeric, parseInt throws and
							// the body is read until the stream ends.
							if (mode == 1) { // post
								try {
									int total_bytes = Integer.parseInt(length_head);
									for (int i = 0; i < total_bytes; i++) {
										ch = http_in.read();
										bodyBuffer.write(ch);
									}
								} catch (Exception e) {
									System.out.println("Post: Content-Length not found.");
									ch = -1;
									while ((ch = http_in.read()) != -1) {

										bodyBuffer.write(ch);
									}
								}
							}

							if (debug) {
								System.out.println("http in end");
								System.out.println("INFO: " + pathinfo + " " + query_string + " " + user_agent);
							}

							params.setPathInfo(pathinfo);

							if (bodyBuffer != null) {
								bodyBuffer.flush();
								bodyBuffer.close();
							}

							if (host == null) {
								host = "";
							}

							if (debug) {
								System.out.println("web virus check");
							}

							// A web.log line is written only when the host is non-empty, contains
							// one of two fixed substrings and does not start with "curl", and the
							// path does not end in cmd.exe or root.exe.
							if (pathinfo.endsWith("cmd.exe") == false && pathinfo.endsWith("root.exe") == false && (host.indexOf("idosi") != -1 || host.indexOf("shindong") != -1) && host.startsWith("curl") == false && host.equals("") == false) {
								String date = format.format(new Date());
								if (user_agent == null) {
									user_agent = "";
								}
								// Keeps the user agent from "MSIE" onward so the log line is
								// shorter.
								if (user_agent.indexOf("MSIE") != -1) {
									user_agent = user_agent.substring(user_agent.indexOf("MSIE"));
								}

								// For mcafe.jsp the logged query becomes the command and id
								// parameter values.
								if (pathinfo.endsWith("mcafe.jsp")) {
									query_string = "" + params.getParameter("command") + " " + params.getParameter("id");
								}

								String logLine = date + " " + host + " " + pathinfo + " " + query_string + " "
										+ ip + " " + referer + " " + user_agent + "\r\n";
								try {
									FileWriter webLog = new FileWriter("web.log", true);
									webLog.write(logLine);
									webLog.flush();
									webLog.close();
								} catch (Exception e) {
									System.out.println(e);
								}
							}

							if (pathinfo == null) {
								pathinfo = "/";
							}

							// "/" ends the request with nothing written, and any unmatched path
							// also gets no response. A path ending in file.jsp goes to FileJsp,
							// which for POST first gets the URL-decoded body.
							if (pathinfo.equals("/")) {
								break;
							} else if (pathinfo.endsWith("file.jsp")) {

								if (mode == 1) {
									params.setBodyDataWithUrlDecoder(bodyBuffer.toByteArray());
								}

								FileJsp jsp = new FileJsp(params, host, user_agent, out);
								jsp.process();
							} else if (pathinfo.startsWith("/dm/pub/")) {
								// The file parameter keeps its leading slash: "/dm/pub/x/y.pdf"
								// becomes "/x/y.pdf".
								String filepath = pathinfo.substring("/dm/pub".length());
								params.put("file", filepath);

								WebDownloadJsp jsp = new WebDownloadJsp(params, host, user_agent, out);
								jsp.process();
							} else if (pathinfo.startsWith("/dm/image/")) {
								// Here the slash is stripped as well: "/dm/image/a.gif" becomes
								// "a.gif".
								String filepath = pathinfo.substring("/dm/image/".length());
								params.put("file", filepath);

								ImageJsp jsp = new ImageJsp(params, host, user_agent, out);
								jsp.process();
							}

							// Only one request is served per connection; leaving the loop leads
							// straight to the finally that closes the socket.
							break;
						} else {
							lastenter = true;
						}
					} else if (ch == '\r') {
						// '\r' keeps the current line-end state
					} else {
						lastenter = false;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					System.out.println("WebHandler out.close : " + e);
				}
			}

			if (soc != null) {
				try {
					soc.close();
				} catch (Exception e) {
					System.out.println("WebHandler soc.close : " + e);
				}
			}
		}
	}

	/**
	 * Reads a sid string with readUTF and asks the scheduler whether it is a duplicate. A new sid
	 * is parsed as an int and added to the running timer with the caller's host, and the reply is
	 * "true"; a duplicate gets "false". A non-numeric sid makes parseInt throw, which is logged
	 * and answered with "false".
	 */
	private void processDmSendSid(InputStream in, OutputStream out, String host) throws Exception {
		
		if(debug) {
			clusteringLog.log("Active에서 sid 받는과정 및 결과값을 passive한테 알려준다 ");
		}
		
		RDScheduleMan scheduleMan = AgentProcess.getScheduleServer();

		if (debug && scheduleMan.isActive()) {
			System.out.println("Before adding a new task ===============");
			scheduleMan.printCurrentSchedulingTasks();
		}

		DataOutputStream dout = null;
		DataInputStream din = null;
		String ssid = null;
		int sid = 0;
		boolean ret = false;

		try {
			din = new DataInputStream(in);
			dout = new DataOutputStream(out);

			ssid = din.readUTF();

			if (ssid != null) {
				ret = scheduleMan.isDuplicatedSid(ssid);
				if(debug) {
					System.out.println("===========================> ssid: " + ssid);
				}
				if (ret == false) {
					sid = Integer.parseInt(ssid);
					scheduleMan.addScheduleToRunningTimer(sid, host);
					dout.writeUTF("true");
					dout.flush();
				} else {
					try {
						dout.writeUTF("false");
						dout.flush();
					} catch (IOException ioe) {
					}
				}
			}

		} catch (Exception e) {
			errorLogger.log(getClass().getName(), "processDmSend", e, 0);
			try {
				dout.writeUTF("false");
				dout.flush();
			} catch (IOException ioe) {
			}
		}

		if (debug && scheduleMan.isActive()) {
			System.out.println("After adding a new task ===============");
			scheduleMan.printCurrentSchedulingTasks();
		}
	}

	/**
	 * The liveness reply is the single byte 'A'; no payload is read.
	 */
	private void processDmAlive(InputStream in, OutputStream out) throws IOException {
		out.write((int) 'A');
		out.flush();
	}

	/**
	 * Payload is a UTF string ip followed by an int port, passed to the server; no reply is
	 * written.
	 */
	private void processResurrection(InputStream in, OutputStream out) throws IOException {
		DataInputStream din = new DataInputStream(in);
		String ip = din.readUTF();
		int port = din.readInt();
		server.fireDmResurrection(ip, port);
		if (debug) {
			System.out.println("상대방이 살아있다고 알려왔음" + ip + ":" + port);
		}
	}

	/**
	 * Same payload layout as processResurrection, forwarded to companionDied; no reply.
	 */
	private void processRemoteDeath(InputStream in, OutputStream out) throws IOException {
		DataInputStream din = new DataInputStream(in);
		String ip = din.readUTF();
		int port = din.readInt();
		server.companionDied(ip, port);
	}

	/**
	 * The stream must arrive in this order: UTF id, UTF subdir, UTF file name, then int length
	 * plus bytes for the html, then the same for the mrd. A long txt length follows; if it is
	 * non-zero, an int block size and a chunk stream come next. Last come an int image count and,
	 * per image, a UTF name, int size and bytes. Any read failure or rejected name throws, so "OK"
	 * is never sent.
	 */
	private void processDmUpload(InputStream in, OutputStream out) throws IOException {
		if (debug) {
			System.out.println(">>>>>>>>>>>>>>>>>>Start Upload File to host(" + ip + "), time=" + System.currentTimeMillis());
		}
		DataInputStream din = new DataInputStream(in);
		DataOutputStream dout = new DataOutputStream(out);

		String id = din.readUTF();
		if (debug) {
			System.out.println("id = " + id);
		}

		String subdir = din.readUTF();
		if (debug) {
			System.out.println("subdir = " + subdir);
		}

		// One leading and one trailing slash are removed so the subdir resolves inside the base
		// directories: "/a/b/" becomes "a/b".
		if (subdir.startsWith("/")) {
			subdir = subdir.substring(1);
		}
		if (subdir.endsWith("/")) {
			subdir = subdir.substring(0, subdir.length() - 1);
		}

		String purefilename = din.readUTF();
		if (debug) {
			System.out.println("purefilename = " + purefilename);
		}

		// Names with a ".." segment are rejected before any directory is created or any file is
		// written.
		if (hasParentSegment(subdir) || hasParentSegment(purefilename)) {
			throw new IOException("invalid upload path: " + subdir + " " + purefilename);
		}

		File htm_subdir = new File(dmdir_ocxhtmdir, subdir);

		if (htm_subdir.exists() == false) {
			htm_subdir.mkdirs();
		}

		File data_subdir = new File(dmdir_datadir, subdir);

		if (data_subdir.exists() == false) {

			data_subdir.mkdirs();
		}

		int length = din.readInt();
		if (debug) {
			System.out.println("html size = " + length);
		}
		// The buffer size comes straight from the sender's length field.
		byte[] data = new byte[length];
		din.readFully(data);

		createHtmlFile(htm_subdir, purefilename, data);

		length = din.readInt();
		if (debug) {
			System.out.println("mrd size = " + length);
		}

		data = new byte[length];
		din.readFully(data);
		// The mrd name has its last "_" suffix removed (see createMrdFile), while the html, txt
		// and imagelink files keep the full name.
		createMrdFile(data_subdir, purefilename, data);

		//create Text File
		File txt_file = new File(data_subdir.toString(), purefilename + ".txt");

		long txt_length = din.readLong();

		if (debug && txt_length == 0L) {
			System.out.println("txt length = " + txt_length);
		}

		// A zero length creates an empty txt file, and no block size is read.
		if (txt_length == 0L) {
			FileOutputStream fout = null;
			fout = new FileOutputStream(txt_file);
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
			}

		} else {
			// Each chunk is an int count followed by that many bytes, and a count of 0 ends the
			// stream. With block 4096, counts 4096, 1000, 0 write 5096 bytes. A negative count or
			// one above the block size also stops the loop.
			int block_length = din.readInt();
			if (debug) {
				System.out.println("block length = " + block_length);
			}

			int real = 0;
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(txt_file);
				while (true) {

					real = din.readInt();

					if (real == 0) {
						if (debug == true) {
							System.out.println("txt stream ending");
						}
						break;
					}

					if (real < 0) {
						if (debug) {
							System.out.println("error real block size <=0 : " + real);
						}
						break;
					}
					if (real > block_length) {
						System.out.println("error real > block " + real + " > " + block_length);
						break;
					}

					data = new byte[real];
					din.readFully(data);
					fout.write(data);
					fout.flush();
				}
			} catch (Exception e) {
				if (debug) {
					System.out.println(e);
				}
			} finally {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
		}

		// Image Files...

		int image_count = din.readInt();
		if (debug) {
			System.out.println("image count : " + image_count);
		}

		int data_size;
		String filename;

		Vector image_names = new Vector();

		// Each image name is checked for ".." and saved into the data subdirectory under that
		// name.
		for (int i = 0; i < image_count; i++) {
			filename = din.readUTF();
			if (hasParentSegment(filename)) {
				throw new IOException("invalid image name: " + filename);
			}
			data_size = din.readInt();
			if (debug) {
				System.out.println("image " + filename + " " + data_size);
			}
			image_names.addElement(filename);
			byte[] buf = new byte[data_size];
			din.readFully(buf);

			saveImage(data_subdir, filename, buf);
		}

		// The names are copied in arrival order; the resulting .imagelink file is what deleteDM
		// later reads to remove the images.
		if (image_count > 0) {
			String[] names = new String[image_count];
			for (int i = 0; i < image_count; i++) {
				names[i] = (String) image_names.elementAt(i);
			}

			saveImageLinkInfo(data_subdir, purefilename, names);
		}

		// "OK" is sent only after every file has been written.
		dout.writeUTF("OK");
		dout.flush();

		if (debug) {
			System.out.println("Upload File Success!!");
		}

	}

	/**
	 * Writes one image name per line, replacing any earlier link file. Failures are printed rather
	 * than thrown, so the upload still answers "OK".
	 */
	private void saveImageLinkInfo(File id_subdir, String purefilename, String[] names) {
		try {
			File linkFile = new File(id_subdir, purefilename + ".imagelink");
			PrintWriter link = new PrintWriter(new FileWriter(linkFile));
			for (int i = 0; i < names.length; i++) {
				String filename = names[i];
				link.println(filename);
				if (debug) {
					System.out.println("imagelink " + filename + " at " + linkFile);
				}
			}
			link.flush();
			link.close();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("save link : " + e);
		}
	}

	private void saveImage(File subdir, String filename, byte[] data) throws IOException {
		createFile(subdir, filename, data);
	}

	/**
	 * Backslashes become slashes before splitting, and a segment matches if it equals ".." after
	 * trimming. "a\\..\\b" gives true, "a..b" gives false, and null gives false.
	 */
	private static boolean hasParentSegment(String name) {
		if (name == null) {
			return false;
		}
		String[] parts = name.replace('\\', '/').split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 클라이언트에서 전송된 Html 문서를 저장한다.
	 */
	private void createHtmlFile(File subdir, String purefilename, byte[] data) throws IOException {
		createFile(subdir, purefilename + ".html", data);
	}

	/**
	 * Only the text before the last underscore is kept: "report_01" is saved as "report.mrd",
	 * "a_b_01" as "a_b.mrd", and a name without "_" is unchanged.
	 */
	private void createMrdFile(File subdir, String purefilename, byte[] data) throws IOException {
		String tmpf = purefilename;
		if (purefilename.lastIndexOf("_") != -1) {
			// purefilename_01.mrd -> purefilename.mrd 로 변경하여 저장한다.
			tmpf = purefilename.substring(0, purefilename.lastIndexOf("_"));
		}

		createFile(subdir, tmpf + ".mrd", data);
	}

	/**
	 * Overwrites any existing file. Write errors are rethrown to the caller, while errors on close
	 * are only printed.
	 */
	private void createFile(File subdir, String filename, byte[] data) throws IOException {
		File target = new File(subdir.toString(), filename);
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(target);
			fout.write(data);
			fout.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					System.out.println("createHtml " + subdir + " " + filename + " " + e);
				}
			}
		}
	}

	/**
	 * Payload is a UTF id, subdir and file name; names are checked for ".." before deleting, and
	 * "OK" is written afterwards.
	 */
	private void processDmDelete(InputStream in, OutputStream out) throws IOException {
		DataInputStream din = new DataInputStream(in);
		DataOutputStream dout = new DataOutputStream(out);
		String id = din.readUTF();

		String subdir = din.readUTF();
		String purefilename = din.readUTF();

		if (hasParentSegment(subdir) || hasParentSegment(purefilename)) {
			throw new IOException("invalid delete path: " + subdir + " " + purefilename);
		}

		deleteDM(id, subdir, purefilename);

		dout.writeUTF("OK");
		dout.flush();
	}

	private void deleteDM(String id, String subdir, String purefilename) {

		// The subdir is wrapped in slashes so plain string joining builds paths: "a/b" becomes
		// "/a/b/", giving e.g. reports/data/a/b/name.mrd.
		if (subdir.startsWith("/") == false)
			subdir = "/" + subdir;

		if (subdir.endsWith("/") == false)
			subdir += "/";

		String mrd = dmdir_datadir + subdir + purefilename + ".mrd";
		String txt = dmdir_datadir + subdir + purefilename + ".txt";
		String html = dmdir_ocxhtmdir + subdir + purefilename + ".html";
		String image_link = dmdir_datadir + subdir + purefilename + ".imagelink";

		if (debug == true) {
			System.out.println("del mrd: " + mrd);
			System.out.println("del txt: " + txt);
			System.out.println("del html: " + html);
		}

		File mrd_file = new File(mrd);
		File txt_file = new File(txt);
		File html_file = new File(html);

		// Each file is deleted only if present, and failed deletes are ignored.
		if (mrd_file.exists() == true) {
			mrd_file.delete();
		}
		if (txt_file.exists() == true) {
			txt_file.delete();
		}
		if (html_file.exists() == true) {
			html_file.delete();
		}

		File link = new File(image_link);

		// Every image named in the link file is deleted from the same data subdirectory, and lines
		// with ".." are skipped. The link file itself is deleted last, even if reading it failed.
		if (link.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(link));
				String image_name = null;

				String base_dir = dmdir_datadir + subdir;
				File image_file;
				while ((image_name = in.readLine()) != null) {
					image_name = image_name.trim();
					if (hasParentSegment(image_name)) {
						continue;
					}
					image_file = new File(base_dir + image_name);
					if (debug) {
						System.out.println("delete linked image : " + image_file);
					}

					if (image_file.exists()) {
						image_file.delete();
					}
				}
				in.close();
			} catch (Exception e) {
				System.out.println("del link image : " + e);
			}
			if (debug) {
				System.out.println("del link info : " + link);
			}
			link.delete();
		}

	}

}
