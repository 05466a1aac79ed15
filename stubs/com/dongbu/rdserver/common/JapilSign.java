/*
 * Stand-in for Dongbu's electronic-signature client (com.dongbu.rdserver.common.JapilSign), which cannot
 * be had here. The sign server's images are files "<signkey>.gif|.jpg|.jpeg|.tif" in the directory of the
 * system property japilsign.dir (default /www/rdserver/img/sign). Answers "code^message":
 * "01^<image path>" found, "02^..." not found, "99^..." invalid key.
 */
package com.dongbu.rdserver.common;

import java.io.File;

public class JapilSign {
    private static final String[] EXT = {".gif", ".jpg", ".jpeg", ".tif"};

    public String SocReceiveFile(String signkey) {
        if (signkey == null || !signkey.matches("[A-Za-z0-9_.-]+") || signkey.startsWith("."))
            return "99^invalid sign key [" + signkey + "]";
        String dir = System.getProperty("japilsign.dir", "/www/rdserver/img/sign");
        for (int i = 0; i < EXT.length; i++) {
            File f = new File(dir, signkey + EXT[i]);
            if (f.isFile()) return "01^" + f.getPath();
        }
        return "02^sign image not found [" + signkey + "]";
    }
}
