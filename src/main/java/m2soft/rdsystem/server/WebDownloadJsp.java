/*
 * Sends a file named by request parameters to the raw output stream, writing headers through
 * Response and then the file bytes. The file parameter is resolved under a reports directory
 * beside the working directory's parent. A filename parameter takes precedence and is resolved
 * under server.webpath or, when that is unset, the grandparent of the working directory. The
 * content type comes from the name's suffix, and a missing file gets a 404 text response that
 * points at the server.webpath setting.
 */
package m2soft.rdsystem.server;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

public class WebDownloadJsp {

    public static boolean debug = false;
    /**
     * Captured once at class load; the default base directories are derived from it.
     */
    static String user_dir = null;
    
    RDHttpRequest request;
    String host;
    String ua;
    OutputStream out;
    
    static {
    	
        user_dir = System.getProperty("user.dir");
        
    }

    public WebDownloadJsp(RDHttpRequest request, String host, String ua, OutputStream out){
    	this.request = null;
    	this.host = null;
    	this.ua = null;
    	this.out = null;
        this.request = request;
        this.host = host;
        this.ua = ua;
        this.out = out;
    }

    public void process() throws IOException{
        String ip = request.getRemoteAddr();
        // These locals shadow the host and ua fields and take their values from the request
        // itself.
        String host = request.getHeader("host");
        String ua = request.getUserAgent();
        if(debug) {
            System.out.println("WebDownloadJsp() request ip >> " + ip + "");
            System.out.println("WebDownloadJsp() request host >> " + host + "");
            System.out.println("WebDownloadJsp() request user-agent >> " + ua + "");
        }
        
        String file = request.getParameter("file");
        String filename = request.getParameter("filename");
        String abspath = request.getParameter("abspath");
        
        String realfile = null;
        
        if(file != null && !file.equals("")){

            // Example: a working directory of /opt/rd/bin gives /opt/rd/reports.
            File target_dir = new File(new File(user_dir).getParentFile().getAbsolutePath() + "/reports");
	
            if(!target_dir.exists())
            {
                if(debug) System.out.println("target dir not found: " + target_dir);
            }

            // No separator is added, so file is expected to start with one: /opt/rd/reports plus
            // /a.mrd gives /opt/rd/reports/a.mrd.
            realfile = target_dir + file;

            // A file value containing .. ends the request with no response written.
            if(file.indexOf("..") != -1){

                return;
            }

        }
        
        if(filename != null && !filename.equals("")){
        	
        	// Reassigned so the content type below is chosen from filename.
        	file = filename;
        	
        	String webpath = null;
        	RdPropertyManager rp = RdPropertyManager.getInstance();
        	webpath = rp.getProperty("server.webpath", null);
        	
        	File target_dir;

            if(webpath == null){

                // Without server.webpath, a working directory of /opt/rd/bin gives /opt/rd.
                target_dir = new File(new File(user_dir).getParent()).getParentFile().getAbsoluteFile();
            }
            else target_dir = new File(webpath);
            
            if(abspath != null && abspath.equals("1"))                
                realfile = filename;            
            else if(!new File(target_dir, filename).getCanonicalPath().startsWith(target_dir.getCanonicalPath() + File.separator))
                return;
            else
                realfile = target_dir + "/" + filename;
        }
        
        // Neither parameter produced a path, so nothing is written.
        if(realfile == null){
            return;
        }
        
        RDHttpResponse response = new Response(out);
        File f = new File(realfile);
        FileInputStream fin = null;
		
        if(debug)System.out.println("try webdownload: " + f);
        
        try{            
			if(f.exists()){
				
				// Suffix matching is case-sensitive, so a.MRD falls through to the default
				// octet-stream type.
				if(file.endsWith("mrd") || file.endsWith("txt")){
					response.setContentType("application/octet-stream");
				}
				else if(file.endsWith("html") || file.endsWith("htm")){
					response.setContentType("text/html");
				}
				else if(file.endsWith("png")){
					response.setContentType("image/png");
				}
				else if(file.endsWith("gif")){
                    response.setContentType("image/gif");
				}
				else if(file.endsWith("jpg") || file.endsWith("jpeg")){
                    response.setContentType("image/jpeg");
				}
				else if(file.endsWith("cab")){
                    response.setContentType("application/x-cab-compressed");
				}
				else{
					response.setContentType("application/octet-stream");
				}

				long size = f.length();
				if(debug) System.out.println("WebDownloadJsp: file size=" + size);
				// Content-Length comes from File.length before any bytes are sent.
				response.setHeader("Content-Length", String.valueOf(size));
				
				response.endHeader();			
		        
				fin = new FileInputStream(f);
				byte[] buf = new byte[1024];
				int real = 0;
				int totsize = 0;				
				// Copies in 1024-byte chunks; the loop ends at end of file or after the first read
				// shorter than the buffer, writing any partial chunk first.
				while(true){
					real = 0;
					try{
						real = fin.read(buf);
						if(real == -1) real = 0;
					}catch(EOFException ef){
						real = 0;
					}
					if(real > 0){
						if(real == 1024){
							totsize += real;
							out.write(buf);
						}
						else if(real < 1024){
							totsize += real;
							out.write(buf, 0, real);
							break;
						}
					}					
					else break;
				}
				if(debug) System.out.println("WebDownloadJsp: webdownload ok. " + f + " real write size :" + totsize + "");
				
				if(fin != null) fin.close();
			}
			else{
                		
				if(debug) System.out.println("WebDownloadJsp: file not found " + f);
				if(ua == null) ua = "";				
				
                // Status 404 with a plain-text body naming the missing path and the configured
                // server.webpath.
                response.setContentType(404, "text/plain");                

				response.endHeader();

				String msg = "File not found : " + f + "\r\n";

				msg += "Please check the value of server.webpath(" + getValueFromRDProp("server.webpath") + ") in rd.properties" + "\r\n";
                
                if(debug) System.out.println(msg);               

                out.write(msg.getBytes());

			}

            out.flush();
        
        }
        catch(IOException e){
			// Closes the input when writing fails, then rethrows so the caller sees the error.
			if(fin != null) fin.close();
			
			throw e;
		}
    }
    
    /**
     * Returns an empty string when the key is not configured.
     */
    public String getValueFromRDProp(String key){
    	
    	RdPropertyManager rp = RdPropertyManager.getInstance();
    	return rp.getProperty(key, "");

    }    
    
}
