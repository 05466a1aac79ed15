package m2soft.rdsystem.server.dm.client;

import java.io.File;

/**
 * The files of one scheduled report result, to be copied to the DM companion.
 */
public class DMItem {

	String id;
	String subdir;
	String pure;
	File mrd;
	File txt;
	File html;

	public DMItem(String id, String subdir, String pure, File mrd, File txt, File html) {
		this.id = id;
		this.subdir = subdir;
		this.pure = pure;
		this.mrd = mrd;
		this.txt = txt;
		this.html = html;
	}

	public String getID() {
		return id;
	}

	public String getSubdir() {
		return subdir;
	}

	public String getPureFilename() {
		return pure;
	}

	public File getMrdFile() {
		return mrd;
	}

	public File getTxtFile() {
		return txt;
	}

	public File getHtmlFile() {
		return html;
	}
}
