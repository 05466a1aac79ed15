/*
 * Stand-in for Dongbu's printer-list driver (m2soft.db.tps.driver.DongbuPrinterList, a customer package
 * not in the tree). The assignments are lines "<mrd name>|<print type>|<printer>" in the file of the
 * system property dongbu.printerlist; the answer is each printer of the report and type followed by "|".
 */
package m2soft.db.tps.driver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DongbuPrinterList {

    public String getPrinterList(String mrdname, String prntype) throws IOException {
        StringBuffer ret = new StringBuffer();
        BufferedReader in = new BufferedReader(new FileReader(System.getProperty("dongbu.printerlist", "printerlist.txt")));
        try {
            for (String s; (s = in.readLine()) != null; ) {
                String[] t = s.split("\\|");
                if (t.length == 3 && t[0].trim().equalsIgnoreCase(mrdname) && t[1].trim().equalsIgnoreCase(prntype))
                    ret.append(t[2].trim()).append('|');
            }
        } finally {
            in.close();
        }
        return ret.toString();
    }
}
