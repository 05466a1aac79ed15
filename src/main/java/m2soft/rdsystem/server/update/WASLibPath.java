/*
 * Derives a web application server's library directory from its home path by looking for product
 * names in the lowercased path. The checks run in the order Tomcat, Resin or WebLogic, JEUS, OC4J,
 * with "/lib" as the default, so a path that matches several names takes the first branch. Only
 * the Tomcat and JEUS cases look at the file system to choose between candidate folders.
 */
package m2soft.rdsystem.server.update;

import java.io.File;

public class WASLibPath {

	String was_rootdir;
	String was_libdir;
	
	public void setWasHomeDir(String wasdir){
		this.was_rootdir = wasdir;
		
		// For null or blank input only the root is stored; the library directory keeps its earlier
		// value, and the name checks, which would fail on null, are never reached.
		if(wasdir ==null || wasdir.trim().equals("")){
			return ;
		}
		
		/* Tomcat */
		if(isTomcat()){
			// Tomcat tries "common/lib", then "lib/common/", and falls back to "lib".
			File f = new File( wasdir + "/common/lib");
			if( !f.exists() ) {
				File f1 = new File( wasdir + "/lib/common/");
				if(!f1.exists()){
					setWasLibDir(wasdir + "/lib");
				}else{
					setWasLibDir(wasdir + "/lib/common/"	);
				}
			}else{
				setWasLibDir(wasdir + "/common/lib");
			}
			
			/* Resin, WebLogic */
		}else if(isResin() ||isWeblogic()){
			setWasLibDir(wasdir + "/lib");
		}else if(isJeus()){
			
			setWasLibDir(wasdir + "/lib/application");
			
			// JEUS prefers "lib/application" and falls back to "lib/system" when that folder is
			// missing.
			if( !new File(wasdir + "/lib/application").exists()){
				setWasLibDir(wasdir + "/lib/system");
			}
			
		/* Oracle Application Server */
		}else if(isOracleAS()){
			setWasLibDir(wasdir + "/j2ee/home/lib");
		/* 그 밖의 WAS */	
		}else{
			setWasLibDir(wasdir + "/lib");	
		}

	}
	
	public void setWasLibDir(String libdir){
		this.was_libdir = libdir;
	}
	
	public String getWasLibDir(){
		return this.was_libdir;
	}
	
	public String getWasHomeDir(){
		return this.was_rootdir;
	}
	
	boolean isWebsphere(){
		if(getWasHomeDir().toLowerCase().indexOf("websphere") != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	boolean isOracle9iAs(){
		if(getWasHomeDir().toLowerCase().indexOf("passport") != -1 ){
			return true;
		}else{
			return false;
		}
		
	}
	
	boolean isJeus(){
		if(getWasHomeDir().toLowerCase().indexOf("jeus") != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	boolean isOracleAS(){
		if(getWasHomeDir().toLowerCase().indexOf("OC4J") != -1 ||
				getWasHomeDir().toLowerCase().indexOf("oc4j")!= -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	boolean isResin(){
		if(getWasHomeDir().toLowerCase().indexOf("resin") != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	boolean isTomcat(){
		if(getWasHomeDir().toLowerCase().indexOf("tomcat") != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	boolean isWeblogic(){
		if(getWasHomeDir().toLowerCase().indexOf("weblogic") != -1 ){
			return true;
		}else{
			return false;
		}
	}
}
