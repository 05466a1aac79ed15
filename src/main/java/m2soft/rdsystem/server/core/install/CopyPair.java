/*
 * Holds a source file and the directory it is copied into, built from File objects or from path
 * strings.
 */
package m2soft.rdsystem.server.core.install;

import java.io.File;

public class CopyPair  {
	File f1=null;
	File f2=null;

	public CopyPair (File f1, File f2) {
		this.f1 = f1;
		this.f2 = f2;
	}

	public CopyPair (String f1, String f2) {
		this.f1 = new File(f1);
		this.f2 = new File(f2);
	}

	public File getFile1() {return f1;}
	public File getFile2() {return f2;}
	public String getString1() {return f1.toString();}
	public String getString2() {return f2.toString();}
}
