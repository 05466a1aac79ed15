/*
 * Manual driver for trying the report-file classes and URL downloads outside the server. The path
 * constructor parses an mrd file with RdmrdFile and prints what it found, makeFile generates a
 * data file from a fixed folder and report, and getDataJsp and getMrd save a URL's response to a
 * local file. Each method catches its own exceptions and prints the stack trace, so failures never
 * reach the caller. main only runs getDataJsp with fixed arguments.
 */
package m2soft.rdsystem.server.core.rddbagent.bcqre;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdLogFile;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdmrdFile;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;

public class MrdTest {
	RdmrdFile fmrd;
	
	/**
	 * Leaves fmrd null; only the path constructor fills it.
	 */
	public MrdTest() {
		
	}
	
	public MrdTest(String path) {
		try {
			fmrd = new RdmrdFile(path);
			// The getters are printed only when _Execute reports success.
			boolean ret = fmrd._Execute();
			if(ret) {
				System.out.println(fmrd.getDatafilePath());
				System.out.println(fmrd.getusesubQuery());
				System.out.println(fmrd.getdbName());
				System.out.println(fmrd.getFieldQuery());
				System.out.println(fmrd.getfieldQueryNum());
				System.out.println(fmrd.getformType());
				System.out.println(fmrd.getInQuery());
				System.out.println(fmrd.getinQueryNum());
				System.out.println(fmrd.getMainQuery());
				System.out.println(fmrd.getserviceType());
			}
			else {
				System.out.println("excute fail");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void makeFile(String path) {
		try {
			boolean ret=false;
			// The no-argument RdLogFile writes to System.err, so generator messages appear on the
			// console.
			RdLogFile log = new RdLogFile();
			RdFileGenarator mrd =
				new RdFileGenarator(path, "D:/Work/인터넷재증명발급모듈/", "", log, "", "", false);
			ret = mrd._GenDataFile("직원신상명세_FILE.mrd", "직원신상명세_FILE.txt");
			
			if(ret)
			System.out.println("Success");
			else System.out.println("Fail!!");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getDataJsp(String jspPath, String filePath) {
		try {
			URLData url = new URLData();
			String data = url.get(jspPath);
			System.out.println(data);
			
			PrintStream fout = null;
			java.io.File f = new java.io.File(filePath);
			// A failure to create the file is only printed; the write below still runs, and its
			// exception lands in the outer catch.
			if(!f.exists()) {
				try {
					f.createNewFile();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
			FileOutputStream fo = new FileOutputStream(f);
			fout = new PrintStream(fo);
			// The text is written through PrintStream with the platform default charset.
			fout.print(data);
			
			 if (fout != null) {
			        fout.close();
			        fout = null;
			      }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getMrd(String mrdUrlPath, String mrdFilePath) {
		try {
			URLData url = new URLData();
			// URLData writes the download straight to the given path.
			url.get(mrdUrlPath, mrdFilePath);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		MrdTest mrd = new MrdTest();
		mrd.getDataJsp("http://192.168.1.73:8080/RDServer/data.jsp", "D:/Work/인터넷재증명발급모듈/재학증명서2.txt");		
	}
}
