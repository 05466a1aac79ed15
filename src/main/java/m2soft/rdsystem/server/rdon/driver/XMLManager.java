/*
 * Loads an XML file into a DOM document, exposes its root element to subclasses, and writes the
 * whole document back to the same path after changes. Subclasses call buildXML once before using
 * root. They then change the tree and call transfer, or use the helper methods, which change
 * root's direct children and write at once.
 */
package m2soft.rdsystem.server.rdon.driver;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XMLManager {

	/**
	 * Static, so the first successful parse in any instance sets it, and nothing here resets it to
	 * false.
	 */
	public static boolean isInit = false;
	protected String xmlPath = null;
	protected Document document = null;
	protected Element root = null;

	public XMLManager(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	/**
	 * On any parse failure the stack trace is printed, and document, root and isInit are left
	 * unchanged.
	 */
	public void buildXML() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dbuilder = factory.newDocumentBuilder();
			document = dbuilder.parse(xmlPath);
			root = document.getDocumentElement();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		isInit = true;
	}

	public abstract boolean insert(PrinterDriver driverInfo);
	
	/**
	 * Serializes the full document over the file at xmlPath, replacing its contents. Failures are
	 * rethrown as RuntimeException, so a failed save reaches the caller.
	 */
	protected void transfer() {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult stream = new StreamResult(xmlPath);
			transformer.transform(source, stream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	protected void insertNode(Node node) {
		root.appendChild(node);
		transfer();
	}
	
	public abstract boolean delete(String driverName, String osName);
	
	/**
	 * node must be a direct child of root; otherwise the DOM throws before transfer runs, and
	 * nothing is written.
	 */
	protected void deleteNode(Node node) {
		root.removeChild(node);
		transfer();
	}

	protected void updateElement(Element newElement, Element oldElement) {
		root.replaceChild(newElement, oldElement);
		transfer();
	}
	
	public abstract PrinterDriver search(String driverName, String osName);
}
