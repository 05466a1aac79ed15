/*
 * Parses a JEUS deployment descriptor and returns the trimmed text of every export-name element,
 * skipping blank ones, in document order.
 */
package m2soft.rdsystem.server.core.ejb;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/** JEUS 배치 서술자(jeus-ejb-dd_*.xml)의 export-name 목록 */
public class JeusDDFileParser {

	public static ArrayList getExportNames(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// This parser feature turns off loading of the external DTD the descriptor declares, so
		// parsing does not have to fetch it.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		NodeList nodes = f.newDocumentBuilder().parse(file).getElementsByTagName("export-name");
		ArrayList names = new ArrayList();
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getTextContent().trim();
			if (!name.equals("")) names.add(name);
		}
		return names;
	}
}
