package m2soft.rdsystem.server.dm;

import java.io.OutputStream;

import m2soft.rdsystem.server.Parameters;

/**
 * /dm/image/<file>: an image the DM upload stored under RDSERVER_DIR/reports/data.
 */
public class ImageJsp extends FileJsp {

	public ImageJsp(Parameters params, String host, String ua, OutputStream out) {
		super(params, host, ua, out);
		dir = dir + "/reports/data";
	}
}
