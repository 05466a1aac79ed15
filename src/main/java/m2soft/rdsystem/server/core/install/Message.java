/*
 * Loads localized message text and a few server settings, keeping them in static fields shared by
 * every caller. The first call to get, getInstallMsg, getInt or getcontentType creates a Message,
 * whose constructor runs loadProperties. Before that, the plain getters return null or their
 * fallback. loadProperties reads settings from RdPropertyManager, then picks the message file by
 * language.
 */
package m2soft.rdsystem.server.core.install;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.logger.RdLogManager;

public class Message{
	
	private static BufferedInputStream breader1 = null;
	private static Properties p = null;
	private static String language = null;
	private static String usercharset = null;
	private static String createtable = null;
	private static String sessiontimeout = null;
	private static Message msg = null;
	public final static String KOREAN = "korean";
	public final static String JAPANESE = "japanese";
	public final static String CHINESE = "chinese";
	public final static String ENGLISH = "english";
	
	int type = 0;
	public Message(){
		loadProperties();
	}

	private static void loadProperties(){
		String prop_messagepath = "message.properties";
        try{
			RdProperties rp = RdPropertyManager.getInstance();
			// An exception is logged and stops the remaining assignments. A null language keeps
			// message.properties.
			language = rp.getProperty("server.language",KOREAN).toLowerCase();
			usercharset = rp.getProperty("server.userdefinecharset","EUC_KR");
			createtable = rp.getProperty("server.createtable","TRUE");
			sessiontimeout = rp.getProperty("server.sessiontimeout","3");
        }catch(Exception e){
            RdLogManager.getInstance().getErrorLog().log(Message.class.getName(),"loadProperties", e, 0);
        }
			
		// Only korean uses message.properties. English, japanese or any other value uses
		// engmessage.properties.
		if ( (language != null) && (!language.equals(KOREAN))) 
			prop_messagepath = "engmessage.properties";
        
        breader1 = null;
        p = null;
        
        try{
        	//프로퍼티 파일의 경로 지정
        	InputStream input = Message.class.getResourceAsStream(prop_messagepath);

			//프로퍼티 파일로 BufferedInputStream을 만든다
			breader1 = new BufferedInputStream(input);

			//프로퍼티 객체 생성
			p = new Properties();

			//Properties 로드
			p.load(breader1);

			//BufferedInputStream 종료
			breader1.close();

        }catch(Exception e){
			RdLogManager.getInstance().getErrorLog().log(Message.class.getName(),"loadProperties", e, 0);
        }
	}
	
	public static String getLanguage(){
        return language;
    }
	
	public static String get(String m){
		String r = null;
        if ( msg == null ) msg = new Message();
		try{
            // Properties.load reads the file as ISO-8859-1, so taking those bytes back and
            // decoding them with the platform default charset recovers text stored in that
            // charset. A key absent from the file makes getProperty return null, and the call on
            // it throws; the catch logs this and returns the key itself.
            if ( p != null)
			r = new String(p.getProperty(m,null).getBytes("8859_1"));
            else
                r = m;
		}catch(Exception e){
			RdLogManager.getInstance().getErrorLog().log(Message.class.getName(),"get", e, 0);
            r = m;
		}
		return r;
    }
    
    public static String getInstallMsg(String m){
		String r = null;
		if ( msg == null ) msg = new Message();
		try{
			// Unlike get, a missing key returns the key without logging, and an unloaded file
			// returns null instead of the key.
			if ( p != null)
			r = new String(p.getProperty(m,null).getBytes("8859_1"));
		}catch(Exception e){
			// 로그를 기록하지 않는다
			r = m;
		}
		return r;
    }
	
	public static int getInt(String m){
		String r = null;
        if ( msg == null ) msg = new Message();
		try{			
            if ( p != null)
			r = p.getProperty(m,null);
            else //로드가 제대로 되지 않은 경우
				r = "0";
		}catch(Exception e){
			RdLogManager.getInstance().getErrorLog().log(Message.class.getName(),"getInt", e, 0);
			r = "0";
		}
		// A key absent from a loaded file gives null, which Integer.parseInt rejects with
		// NumberFormatException. An unloaded file gives 0.
		return Integer.parseInt(r);
	}
	
	public static String getUserCharset(){
		return usercharset;
	}
	
	public static String getcontentType(){
		String r = "text/html;charset=euc-kr";
		if ( msg == null ) msg = new Message();
		// A set charset wins, e.g. UTF-8 gives text/html; charset=UTF-8. Only an empty or missing
		// one falls back to the language: japanese gives SHIFT_JIS, and english keeps the euc-kr
		// default.
		if ((usercharset == null) || (usercharset.equals("")) ) {
			if ( language != null ){
				if ( language.equals(KOREAN) )
					r = "text/html;charset=EUC_KR";
				else if (language.equals(JAPANESE) )
					r = "text/html;charset=SHIFT_JIS";
				else if (language.equals(CHINESE) )
					r = "text/html;charset=gb2312";
			} 
		} else {
			r = "text/html; charset="+usercharset;
		}
		
        return r;
	}
	
	public static String getCreatetable(){
		if ( createtable == null )
			createtable = "TRUE";
		return createtable;
	}
	
	public static String getSessionTimeout(){
		// Falls back to 1 only when the setting was empty or never loaded. An absent
		// server.sessiontimeout already reads as 3.
		if ( sessiontimeout == null || sessiontimeout.equals("") )
			sessiontimeout = "1";
		return sessiontimeout;
	}
}
