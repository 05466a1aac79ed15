/*
 * Parses a binary request body into string properties. The body is a fixed header (three single
 * bytes, a two-byte opcode, a one-byte charset index and a two-byte parameter count) followed by
 * that many key/value records, each decoded by its transfer encoding and charset and stored with
 * put. Repeated keys are joined into one string with the separator ~|~, which getParameterValues
 * splits back into an array. For opcode 192, a value under the key MrdFile is streamed to a
 * temporary file, and the stored value is that file's path. All parsing happens in the
 * constructor; a failure is logged and leaves readSuccess false with whatever pairs were stored so
 * far.
 */
package m2soft.rdsystem.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

import m2soft.rdsystem.server.core.rddbagent.util.A;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;

public class RDRequestParser extends Properties {

	static final long serialVersionUID = -2079814901871728090L;
	/**
	 * Set true only after every declared parameter has been read; stays false on a zero or
	 * negative content length or on any exception.
	 */
	boolean readSuccess = false;
    private int validation;
    private int version;
    private int reservation;
    private int opcode;
    private int charset_encoding;
    int paramCount;
    /**
     * Content length from the request, or -1 until the constructor reads it; it also serves as the
     * upper bound for each value length.
     */
    private int formDataLength = -1;
	FileOutputStream fileOut = null;
    public static boolean debug = false;
    /**
     * Enabled by server.removegarbage; when set, the opcode, the parameter count and each pair
     * length pass through RDUtil.removeGarbage before use.
     */
    static boolean isRemoveGarbage = false;
    /**
     * Charset names indexed by the one-based charset byte of the request, so byte 1 selects the
     * first entry; the static block below replaces this table from configuration.
     */
    static String[] charset = {
        "8859_1",
        "euc-kr",
        "SHIFT_JIS",
        "UTF-8",
        "GB2312",
        "Big5",
        "windows-874",
        "windows-1251",
        "windows-1258"
    };

    static {    	
    	RdPropertyManager rp = RdPropertyManager.getInstance();
    	
    	// Comma-separated list whose order defines the byte-to-charset mapping; the default
    	// repeats the built-in table.
    	String charsets = rp.getProperty("server.applycharset", "8859_1,euc-kr,SHIFT_JIS,UTF-8,GB2312,Big5,windows-874,windows-1251,windows-1258");
        
        if(charsets != null && !charsets.equals("")){
            StringTokenizer tokens = new StringTokenizer(charsets, ",");
            int size = tokens.countTokens();
            
            int i= 0;
            // Sized from countTokens so the table holds exactly the configured names and no empty
            // slots.
            charset = new String[size];
            while(tokens.hasMoreTokens())
            {
                charset[i++] = tokens.nextToken();
            }
        }
        
        String rg = rp.getProperty("server.removegarbage");
        // The comparison ignores case; any other value or an absent property leaves the flag
        // false.
        if(rg != null && rg.toLowerCase().equals("true")) isRemoveGarbage = true;
    }
    
    public RDRequestParser(RDHttpRequest request) {
        try{

            if(debug){
            	try{
            		// The debug log is appended to across requests rather than overwritten.
            		File f = new File(RDUtil.getPropDir() + "/request_params.log");
            		if(!f.exists()){
            			f.createNewFile();
            		}
            		fileOut = new FileOutputStream(RDUtil.getPropDir() + "/request_params.log", true);
            		
            	}catch(Exception fe){}
            }
            
            DataInputStream din = new DataInputStream(request.getInputStream());
            if(din==null){
                System.out.println("ReadFormProcess -- getInputStream() is NULL");
                RdLog.Log((this.getClass()).getName(), "ReadFormProcess", "getInputStream() is NULL", 0);
            }
            else{

                //get total content-length
                formDataLength = request.getContentLength();
                // A missing (-1) or zero length skips parsing entirely, so readSuccess stays
                // false.
                if(formDataLength > 0){
                	
                    if(debug)System.out.println(">>>>>>>>>>>>>>>>>>Request total content-length: " + formDataLength + ": host :" + request.getRemoteAddr() + ": time=" + System.currentTimeMillis());
                    
                    // Header fields must be read in exactly this order because the stream is
                    // consumed sequentially.
                    validation = din.readUnsignedByte();
                    if(debug) System.out.println("validation: " + ((char)validation));
                    version = din.readUnsignedByte();
                    if(debug) System.out.println("version: " + version);
                    reservation = din.readUnsignedByte();
                    if(debug) System.out.println("reservation: " + reservation);
                    if(isRemoveGarbage)opcode = RDUtil.removeGarbage(din.readUnsignedShort());
                    else opcode = din.readUnsignedShort();
                    // Stored before the parameters so the opcode 192 check in the loop can read it
                    // back with getProperty.
                    put("opcode", Integer.toString(opcode));
                    if(debug) System.out.println("opcode: " + opcode);
                    charset_encoding = din.readUnsignedByte();
                    if(debug) System.out.println("charset_encoding: " + charset_encoding + " (" + charset[charset_encoding-1] + ")");
                    // The byte is one-based: a value of 4 with the default table gives charset[3],
                    // UTF-8.
                    put("charset", charset[charset_encoding-1]);
                    
                    if(debug){
                		fileOut.write(("Request Time -------------  " + new Date().toString()).getBytes());
                		fileOut.write("\n".getBytes());                    
                		fileOut.write("opcode".getBytes());
                		fileOut.write("=".getBytes());
                		fileOut.write(String.valueOf(opcode).getBytes());
                		fileOut.write("\n".getBytes());
                		fileOut.write("charset".getBytes());
                		fileOut.write("=".getBytes());
                		fileOut.write(charset[charset_encoding-1].getBytes());
                		fileOut.write("\n".getBytes());
                    }                    
                    
                    if(isRemoveGarbage)paramCount = RDUtil.removeGarbage(din.readUnsignedShort());
                    else paramCount = din.readUnsignedShort();
                    if(debug) System.out.println("paramcount: " + paramCount);

                    int pair_total_data_length;
                    byte[] key_data_buf;
                    int key_data_length;
                    int value_length;
                    byte[] value_data_buf;
                    
                    int transfer_encoding;
                    
                    String key, value;
                    for(int i=0; i<paramCount; i++){
                        
                        // Each record is an encoding byte, a four-byte total length of key plus
                        // value, a one-byte key length, the key bytes and then the value bytes.
                        transfer_encoding = din.readUnsignedByte();

                        if(isRemoveGarbage)pair_total_data_length = RDUtil.removeGarbage(din.readInt());
                        else pair_total_data_length = din.readInt();
                        key_data_length = din.readUnsignedByte();

                        key_data_buf = new byte[key_data_length];
                        
                        din.readFully(key_data_buf);
                        
                        // Example: a total of 10 with a key length of 3 leaves a 7-byte value; a
                        // negative result, or one above the whole body length, aborts parsing
                        // through the IOException.
                        value_length = pair_total_data_length - key_data_length;
                        if(value_length < 0 || value_length > formDataLength) throw new IOException("invalid pair length: " + pair_total_data_length);
                        value_data_buf = new byte[value_length];
                        
                        if(getProperty("opcode").equals("192")){
                            // The key is decoded early here only to recognise MrdFile before the
                            // value bytes are consumed.
                            String tempKey = getKeyValue(transfer_encoding,key_data_buf,charset_encoding);
                            
                            if (tempKey.equals("MrdFile")){
                                // the value is stored in a temp file; its path becomes the value
                                String aTempFilePath = saveMrdToTempDir(din,value_length);
                                value_data_buf = aTempFilePath.getBytes();
                                // Records the byte count streamed to the file, since the stored
                                // value is only the path.
                                put("MrdFileSize",value_length+"");
                            } else {
                                din.readFully(value_data_buf);
                            }
                        } else {
                            din.readFully(value_data_buf);
                        }

                        // Only indexes 1 to 5 decode with the table entry; any other index uses
                        // the platform default charset and ignores the transfer encoding.
                        switch(charset_encoding){
                        case 1: //8859_1
                        case 2: //euc-kr
                        case 3: //SHIFT_JIS
                        case 4: //UTF-8
                        case 5: //GB2312
                            // Transfer encoding 2 is percent-decoded to raw bytes first, then read
                            // in the request charset.
                            if(transfer_encoding == 2){ // url-encoded
                                key = new String(urldecode(key_data_buf), charset[charset_encoding-1]);
                                value = new String(urldecode(value_data_buf), charset[charset_encoding-1]);
                            }
                            else if(transfer_encoding == 3){
                                key = new String(A.unprocess(new String(key_data_buf), transfer_encoding), charset[charset_encoding-1]);
                                    value = new String(A.unprocess(new String(value_data_buf), transfer_encoding), charset[charset_encoding-1]);

                            }
                            else{
                                key = new String(key_data_buf, charset[charset_encoding-1]);
                                // The temp file path was turned into bytes with the platform
                                // default charset, so it is decoded the same way to round-trip.
                                if (key.equals("MrdFile") && getProperty("opcode").equals("192"))
                                    value = new String(value_data_buf);
                                else
                                    value = new String(value_data_buf, charset[charset_encoding-1]); //original sequence
                            }
                            break;
                        default:
                            key = new String(key_data_buf);
                            value = new String(value_data_buf);
                        }

                        // Only the key is trimmed; values keep any surrounding whitespace.
                        if(key != null) key=key.trim();

                        // A key seen again is appended to the earlier value rather than replacing
                        // it.
                        put(key, value);
                        if(debug){
                        	System.out.println(i + ": " + key + "=" + value);
                        	fileOut.write(key.getBytes());
                        	fileOut.write("=".getBytes());
                        	fileOut.write(value.getBytes());
                        	fileOut.write("\n".getBytes());
                        }
                    }
                    readSuccess = true;

                    if(debug){
                        Cookie[] cookies = request.getCookies();
                        if(cookies != null){
                            System.out.println(">>>>>>>>>>>>>>>>>>Request Cookies informations; cookies count = " + cookies.length + ": date=" + new java.util.Date() );
                            for(int i=0;i < cookies.length;i++){
                                System.out.println(cookies[i].getName() + "=" + cookies[i].getValue() + "(path=" + cookies[i].getPath() + ")");           
                            }
                        }
                        else System.out.println(">>>>>>>>>>>>>>>>>>Request Cookies informations is NULL");
                    }       
                    
                    if(debug && fileOut != null){
                        fileOut.close();
                    }
                    din.close();
                }
                else{
                	if(debug && fileOut != null){
	                    fileOut.close();
	                }                	
                    System.out.println("ReadFormProcess -- getInputStream data length 0");
                    RdLog.Log((this.getClass()).getName(), "ReadFormProcess", "getInputStream data length 0", 0);
                }
            }
        }
        catch(Throwable fe){
        	// Catching Throwable keeps any malformed body from escaping the constructor, so
        	// callers must check readSuccess.
        	RdLog.Log((this.getClass()).getName(), "ReadFormProcess", fe, 0);
            
        }        
    }

	/**
	 * Creates an empty parser with no parsed input and readSuccess false.
	 */
	RDRequestParser() {
	}

	/**
	 * Returns the request content length, or -1 when the constructor never reached that step.
	 */
	public int getBodyTotalLength() {
		return formDataLength;
	}

    /**
     * Overloads Properties.put for String arguments, and calls in this class with two Strings
     * resolve here. Example: put("k","1") followed by put("k","2") stores "1~|~2".
     */
    void put(String key, String value) {
        if (containsKey(key)) {
            String old = getProperty(key);
            value = old + "~|~" + value;
        }

        super.put(key, value);
    }

    public String getParameter(String s) {
        return getProperty(s);
    }

    /**
     * Splits a joined value on ~|~. Examples: "a~|~b" gives [a, b], "a~|~" gives [a, ""] and
     * "~|~x" gives ["", x]. An empty value gives one empty string, and a missing key gives an
     * empty array.
     */
    public String[] getParameterValues(String key) {
        String[] list;
        String q = getProperty(key);

        if (q == null) {
            return new String[0];
        }

        Vector<String> v = new Vector<String>();

        if (!q.equals("")) {
            while (true) {
                // A lone separator yields two empty values.
                if (q.equals("~|~")) {
                    v.addElement("");
                    v.addElement("");
                    break;
                }
                
                int i=q.indexOf("~|~");
                
                if (i == -1) {
                    v.addElement(q);
                    break;
                }

                if (i == 0) {
                    v.addElement("");
                    q = q.substring("~|~".length());
                }else {
                    try {
                        String value = q.substring(0, i);
                        v.addElement(value);
                        q = q.substring(i + "~|~".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("parsing ReadFromProcess : " + e);
                    	break;
                    }                        

                }
            }
        } else {
            v.addElement("");
        }

        int size = v.size();
        list = new String[size];

        for (int i = 0; i < size; i++){
            list[i] = v.elementAt(i);
        }

        return list;
    }

    /**
     * Percent-decodes bytes: %XY becomes one byte from two hex digits of either case, + becomes a
     * space, and other bytes are copied. Example: %41 gives 4*16+1 = 65. A non-hex digit writes 0
     * for that escape, and the two following bytes are skipped regardless.
     */
    static byte[] urldecode(byte[] s) {

        int size = s.length;
        ByteArrayOutputStream dout = new ByteArrayOutputStream();

        int code = 0;
        int tmp = 0;
        
        for (int i=0; i < size; i++) {
            if (s[i] == '%') {
                code = 0;
                tmp = 0;
                for (int k = 1; (i + k) < size; k++) {
                    if (s[i + k] == 'a' || s[i + k]
                    == 'b' || s[i + k] == 'c' || s[i + k]
                    == 'd' || s[i + k] == 'e' || s[i + k]
                    == 'f') {

                        tmp = (s[i + k]-'a') + 10;
                    }
                    else if (s[i + k]=='A' || s[i
                    + k]=='B' || s[i + k]=='C' || s[i + k
                    ]=='D' || s[i + k]=='E' || s[i + k
                    ]=='F') {

                        tmp = (s[i + k]-'A') + 10;
                    }
                    else if(Character.isDigit((char)s[i + k]))
                    {
                        tmp = s[i + k] - '0';
                    }
                    else{
                        code = 0;
                        break;
                    }
                    if(k == 1) code += tmp * 16;
                    else{
                        code += tmp;
                        break;
                    }
                }
                dout.write(code);
                // Skips the two escape digits; the loop's i++ then moves past the last one.
                i += 2;
            }
            else if (s[i] == '+') {
                dout.write(' ');
            }
            else {
                dout.write(s[i]);
            }
        }

        byte[] d = dout.toByteArray();
        return d;
    }
    
    /**
     * Reads exactly fileSize bytes from the stream into memory and writes them to a new
     * rdtemp*.mrd file in the default temp directory. Returns the absolute path, or an empty
     * string if the temp file could not be created; read and write errors are only printed.
     */
    public String saveMrdToTempDir(DataInputStream dataIn, int fileSize){
        String aTempFilePath = null;
        byte mrd_bytes[] = new byte[fileSize];
        File mrdFile = null;
        FileOutputStream out = null;
        
        try { // create temp file
                
            mrdFile = File.createTempFile("rdtemp", ".mrd");

            aTempFilePath = mrdFile.getAbsolutePath();
            out = new FileOutputStream(mrdFile);
    
            // put binary data to mrd file
                
            dataIn.readFully(mrd_bytes);
            out.write(mrd_bytes);
    
        } catch (Exception e) {
            System.out.println("RDRequestParser: saveMrdFile: Exception reported: " + e.getMessage());
            if(debug) e.printStackTrace();
            
        } finally {
            
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {

                }
            }
        }
        // Callers call getBytes on the result, so null is replaced by an empty string.
        if (aTempFilePath == null) {
            aTempFilePath = "";
        }
        
        return aTempFilePath;
        
    }
    
    /**
     * Decodes a key the same way as the constructor's table-charset branch for encoding 2,
     * encoding 3 and all others. Returns null if decoding throws, for example on an unsupported
     * charset name.
     */
    public String getKeyValue(int encodingType, byte[] keyValue, int charsetEncoding) {
        String key = null;
        try {
            if (encodingType == 2) { // url-encoded
                key = new String(urldecode(keyValue),RDRequestParser.charset[charsetEncoding-1]);
            } else if(encodingType == 3) {
                key = new String(A.unprocess(new String(keyValue), encodingType), RDRequestParser.charset[charsetEncoding-1]);
            } else{
                key = new String(keyValue, RDRequestParser.charset[charsetEncoding-1]);
            }
        } catch (Exception e) {
            System.out.println("RDRequestParser: getKeyValue: Exception reported: " + e.getMessage());
            if(debug) e.printStackTrace();
        }
        return key;
    }

}
