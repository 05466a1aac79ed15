package m2soft.rdsystem.server.core.rddbagent.util;

import java.io.File;

/**
 * Stand-in for the maker's licence file decoder (its format and key are not part of this project).
 * It always refuses, so the licence check in L answers its licence error.
 */
public class Cd {

	public byte[] Decode(File licenseFile) throws Exception {
		throw new Exception("licence decoder not available");
	}
}
