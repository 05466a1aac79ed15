/*
 * Sends the client an electronic-signature image. The constructor checks the custom and signkey
 * parameters. process() asks JapilSign for the image path behind the key and keeps a default GIF
 * path when the lookup throws, returns null or returns anything other than code "01". For custom
 * code "1", the finally block then sets a content type from the chosen path's extension, closes
 * the header and streams that file. Other codes close the header and throw.
 */
package m2soft.rdsystem.server.core.rddbagent.dongbu;

import com.dongbu.rdserver.common.JapilSign;

import java.io.FileInputStream;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.logger.ErrorLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

public class ServiceSignImage extends AbstractService
{
	public static boolean	debug					= false;

	ErrorLogger		logger					= RdLogManager.getInstance().getErrorLog();

	String						custom					= null;
	String						signkey				= null;

	public ServiceSignImage(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception
	{
		super(o, out, response, request, iencoding, oencoding, compress);

		getParameter();
	}
	
	public void process() throws Exception
	{
		if (custom.equals("1"))
		{
			// Default path; it stays in effect unless the lookup answers with code "01".
			String content = "/www/rdserver/img/Default_Sign.gif";
			
			//----------------------------------------------------------------------
			// 전자서명 이미지 정보를 조회해 온다.
			//----------------------------------------------------------------------
			try
			{
				JapilSign sign = new JapilSign();
				// Any exception from the lookup is caught below, so the default image is still
				// sent.
				String ret = sign.SocReceiveFile(signkey);
				if (debug) logger.log(ret);
				
				if (ret != null)
				{
					// The reply is split on its first caret: "01^/img/a.jpg" gives code "01" and
					// message "/img/a.jpg", which becomes the path to send. A reply with no caret
					// is logged and the default is kept.
					int index = ret.indexOf("^");
					if (index >= 0)
					{
						String code = null;
						String message = null;

						code = ret.substring(0, index);
						message = ret.substring(index + 1);

						if (code.equals("01"))
						{
							content = message;
						}
						else
						{
							// For any code other than "01", the message is logged and the default
							// path is kept.
							logger.log(this.getClass().getName(), "process()", message, 2);
						}
					}
					else
					{
						logger.log(this.getClass().getName(), "process()", "[Sign Image] return value is not valid. - [" + ret + "]", 2);
					}
				}
				else
				{
					logger.log(this.getClass().getName(), "process()", "[Sign Image] return value is null.", 2);
				}
			}
			catch (Exception e)
			{
				logger.log(this.getClass().getName(), "process()", e, 2);
			}
			finally
			{
				// The content type has to be set before endHeader() closes the header, and it is
				// chosen from the path's extension alone.
				response.setContentType(getContentType(content));
				response.endHeader();

				//----------------------------------------------------------------------
				// 반환 데이터를 클라이언트로 전송한다.
				//----------------------------------------------------------------------
				RDOutputStream o = response.getOutputStream();
				// If this file cannot be opened, the exception leaves process() from the finally
				// block, after the header has already been closed.
				FileInputStream fis = new FileInputStream(content);

				// When available() reports 0, a single zero byte is written instead of the file's
				// contents.
				if (fis.available() == 0) {
					o.write(0);
				}
				else {
					int nRead	= 0;
					// The file is copied in 4096-byte chunks until read() returns -1.
					byte buffer[] = new byte[4096];
					while ((nRead = fis.read(buffer)) != -1) {
						o.write(buffer, 0, nRead);
					}
				}
				fis.close();
			}
		}
		else
		{
			// The header is closed before throwing, since nothing else on this path closes it.
			response.endHeader();
			throw new Exception("Customer code is not supported. [code:" + custom + "]");
		}
	}

	private void getParameter() throws Exception
	{
		custom = request.getParameter("custom");
		if (custom == null || custom.equals("")) {
			throw new Exception("Not found request parameter [custom]");
		}

		signkey = request.getParameter("signkey");
		if (signkey == null || signkey.equals("")) {
			throw new Exception("Not found request parameter [signkey]");
		}

		if (debug)
		{
			logger.log("");
			logger.log("custom = " + custom);
			logger.log("signkey = " + signkey);
		}
	}

	private String getContentType(String content)
	{
		// The path is lower-cased first, so "SIGN.JPG" also maps to image/jpeg; any other
		// extension falls back to text/html.
		String path = content.toLowerCase();
		String contentType = "text/html";

		if (path.endsWith(".gif")) {
			contentType = "image/gif";
		} else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
			contentType = "image/jpeg";
		} else if (path.endsWith(".tif") || path.endsWith(".tiff")) {
			contentType = "image/tiff";
		}

		return contentType;
	}
}
