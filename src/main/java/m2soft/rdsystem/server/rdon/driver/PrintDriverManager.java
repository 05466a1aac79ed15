/*
 * Keeps a catalogue of printer drivers in an XML file, where each Driver element holds one or more
 * os elements, and each os element holds four selected codes and a list of tray elements. The
 * constructor loads the file through the inherited buildXML. Every lookup walks the DOM held in
 * root and matches trimmed name attributes. search and getAllDrivers turn os elements into
 * PrinterDriver objects, while insert, delete and updateSelectedTray change the DOM and then call
 * transfer, so the file is rewritten after each successful change.
 */
package m2soft.rdsystem.server.rdon.driver;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrintDriverManager extends XMLManager{

	public static final String ELEMENT_NAME_DRIVER = "Driver";
	public static final String ELEMENT_NAME_OS = "os";
	public static final String ELEMENT_NAME_TRAY = "tray";
	
	/**
	 * Parsing happens here, so a new manager reflects the file as it is at construction; if
	 * parsing fails, root stays null and the later lookups throw NullPointerException.
	 */
	public PrintDriverManager(String xmlPath){
		super(xmlPath);
		buildXML();
	}
	
	/**
	 * Returns the first Driver element, in document order, whose trimmed name equals driverName
	 * exactly and case-sensitively, or null if none does. getElementsByTagName matches Driver
	 * elements at any depth below root, not only direct children. Every Driver must carry a name
	 * attribute, because getNamedItem returns null for a missing one and the chained call would
	 * then throw.
	 */
	public Node searchByDriverName(String driverName){
		Node currDriver;
		
		NodeList list = root.getElementsByTagName(ELEMENT_NAME_DRIVER);               //get list of "Driver" child elements
		for(int i=0; i<list.getLength(); i++){
			currDriver = list.item(i);
			String currName = currDriver.getAttributes().getNamedItem("name").getNodeValue().trim();     //read current driver's name
			if(currName.equals(driverName)){         //if meets given driver name, return
				return currDriver;
			}
		}
		return null;
	}
	
	/**
	 * Finds the os entry named osName under the driver named driverName and builds a PrinterDriver
	 * from it through the constructor that takes stored codes, so the selected names are looked up
	 * from those codes. Returns null when either the driver or the os name is absent; with
	 * duplicate os names under one driver, the first one wins.
	 */
	public PrinterDriver search(String driverName, String osName){
		Node driver = searchByDriverName(driverName);          //search driver by name
		if(driver == null){                           //if not found, return null
			return null;
		}
		NodeList osList =  ((Element)driver).getElementsByTagName(ELEMENT_NAME_OS);              //if meets, search element using os name
		Node currOs;
		for(int i=0; i<osList.getLength(); i++){
			currOs = osList.item(i);
			String currName = currOs.getAttributes().getNamedItem("name").getNodeValue().trim();
			if(currName.equals(osName)){
				// code1 to code4 hold the four selected tray codes in slot order, and all four
				// attributes must be present on the matching os element.
				String[] selectedCodes = { 
							currOs.getAttributes().getNamedItem("code1").getNodeValue().trim(), 
							currOs.getAttributes().getNamedItem("code2").getNodeValue().trim(), 
							currOs.getAttributes().getNamedItem("code3").getNodeValue().trim(),
							currOs.getAttributes().getNamedItem("code4").getNodeValue().trim() };
				NodeList trayList = ((Element)currOs).getElementsByTagName(ELEMENT_NAME_TRAY);
				// Both arrays are indexed alike, so trayCode[j] and trayName[j] describe the same
				// tray element; an os with no trays gives two empty arrays.
				String[] trayCode = new String[trayList.getLength()];
				String[] trayName = new String[trayList.getLength()];
				Node currTray;
				for(int j=0; j<trayList.getLength(); j++){
					currTray = trayList.item(j);
					trayCode[j] = currTray.getAttributes().getNamedItem("traycode").getNodeValue().trim();
					trayName[j] = currTray.getAttributes().getNamedItem("trayname").getNodeValue().trim();
				}
				// Diagnostic output is governed by the static debug flag, which every manager
				// instance shares.
				if(debug){
					System.out.println("============= Searched Driver Info =============");
					System.out.println("driver=" + driverName);
					System.out.println("os=" + osName);
					System.out.println("tray1=" + selectedCodes[0]);
					System.out.println("tray2=" + selectedCodes[1]);
					System.out.println("tray3=" + selectedCodes[2]);
					System.out.println("tray4=" + selectedCodes[3]);
					for(int j=0; j<trayList.getLength(); j++){
						System.out.println("trayInfi" + (j+1) + "=" + trayCode[j] + " : " + trayName[j]);
					}
					System.out.println("============= Searched Driver Info =============");
				}
				return new PrinterDriver(driverName, osName, trayCode, trayName, selectedCodes);       //return as PrinterDriver object and return
			}
		}
		return null;                          //cannot found os name, return null
	}

	/**
	 * Adds one driver/os pair and persists it, returning false if that pair already exists or if
	 * building or writing the XML throws. When the driver name exists, only a new os element is
	 * appended to it; otherwise a fresh Driver element wrapping that os element is added under
	 * root. Example: inserting (D, win) when D already has mac leaves D with mac and then win.
	 */
	public boolean insert(PrinterDriver driverInfo){
		Node existDriver = searchByDriverName(driverInfo.getDriverName());         //first, if exists driver name case, append only
		try{
			// This check runs before any DOM change, so a rejected duplicate leaves the document
			// untouched.
			if(search(driverInfo.getDriverName(), driverInfo.getOsName()) != null){                //if already exists, coud't add
				return false;
			}
			
			Element element;
			if(existDriver != null){
				element = document.createElement(ELEMENT_NAME_OS);
				element.setAttribute("name", driverInfo.getOsName());      //operating system name
				// selectedCodes needs at least four entries; indexing past its end throws, and the
				// catch below turns that into false.
				String[] selectedCodes = driverInfo.getSelectedCodes();
				element.setAttribute("code1", selectedCodes[0]);
				element.setAttribute("code2", selectedCodes[1]);
				element.setAttribute("code3", selectedCodes[2]);
				element.setAttribute("code4", selectedCodes[3]);
				
				Element trayElement;                                                   //"tray" element
				// The tray count comes from the trayCode array, so trayName must be at least as
				// long as trayCode.
				for(int i=0; i<driverInfo.getTrayCount(); i++){
					trayElement = document.createElement(ELEMENT_NAME_TRAY);
					trayElement.setAttribute("traycode", driverInfo.getTrayCode()[i]);
					trayElement.setAttribute("trayname", driverInfo.getTrayName()[i]);
					element.appendChild(trayElement);
				}
				existDriver.appendChild(element);
			}
			else{
				element = document.createElement(ELEMENT_NAME_DRIVER);
				element.setAttribute("name", driverInfo.getDriverName());         //driver name
				
				Element childElement = document.createElement(ELEMENT_NAME_OS);
				childElement.setAttribute("name", driverInfo.getOsName());      //operating system name
				String[] selectedCodes = driverInfo.getSelectedCodes();
				childElement.setAttribute("code1", selectedCodes[0]);
				childElement.setAttribute("code2", selectedCodes[1]);
				childElement.setAttribute("code3", selectedCodes[2]);
				childElement.setAttribute("code4", selectedCodes[3]);
	
				Element trayElement;                                                   //"tray" element
				for(int i=0; i<driverInfo.getTrayCount(); i++){
					trayElement = document.createElement(ELEMENT_NAME_TRAY);
					trayElement.setAttribute("traycode", driverInfo.getTrayCode()[i]);
					trayElement.setAttribute("trayname", driverInfo.getTrayName()[i]);
					childElement.appendChild(trayElement);
				}
				
				element.appendChild(childElement);
				root.appendChild(element);
			}
			// transfer rethrows write failures as RuntimeException, which the catch below turns
			// into false; the element added above stays in the in-memory document in that case.
			transfer();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}				
	}
	
	/**
	 * Removes the os entry named osName from the driver named driverName and rewrites the file;
	 * when either is not found it returns false and nothing is written.
	 */
	public boolean delete(String driverName, String osName){
		Node driver = searchByDriverName(driverName);          //search driver by name
		if(driver == null){                           //if not found, return false
			return false;
		}
		NodeList osList =  ((Element)driver).getElementsByTagName(ELEMENT_NAME_OS);              //if meets, search element using os name
		Node currOs;
		for(int i=0; i<osList.getLength(); i++){
			currOs = osList.item(i);
			String currName = currOs.getAttributes().getNamedItem("name").getNodeValue().trim();
			if(currName.equals(osName)){
				// When this os is the driver's only one, the whole Driver element is removed
				// instead, so no Driver is left without an os entry. root.removeChild requires the
				// Driver to be a direct child of root, which holds for Driver elements added by
				// insert.
				if(osList.getLength() == 1){
					root.removeChild(driver);
				}
				else{
					driver.removeChild(currOs);
				}
				transfer();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Flattens the file into one PrinterDriver per os element, walking drivers and then their os
	 * entries in document order. Example: drivers A (win, mac) and B (win) give three entries,
	 * A/win, A/mac and B/win. The list is empty when the file has no Driver element.
	 */
	public ArrayList getAllDrivers(){
		ArrayList ret = new ArrayList();
		Node currDriver, currOs, currTray;
		NodeList driverList = root.getElementsByTagName(ELEMENT_NAME_DRIVER);           //driver node list
		for(int i=0; i<driverList.getLength(); i++){
			currDriver = driverList.item(i);
			String driverName = currDriver.getAttributes().getNamedItem("name").getNodeValue().trim();       //read current driver name
			NodeList osList = ((Element)currDriver).getElementsByTagName(ELEMENT_NAME_OS);
			for(int j=0; j<osList.getLength(); j++){
				currOs = osList.item(j);
				String osName = currOs.getAttributes().getNamedItem("name").getNodeValue().trim();          //read current os name
				String[] selectedCodes = { 
						currOs.getAttributes().getNamedItem("code1").getNodeValue().trim(), 
						currOs.getAttributes().getNamedItem("code2").getNodeValue().trim(), 
						currOs.getAttributes().getNamedItem("code3").getNodeValue().trim(), 
						currOs.getAttributes().getNamedItem("code4").getNodeValue().trim() };
				NodeList trayList = ((Element)currOs).getElementsByTagName(ELEMENT_NAME_TRAY);
				String[] trayCode = new String[trayList.getLength()];
				String[] trayName = new String[trayList.getLength()];
				for(int k=0; k<trayList.getLength(); k++){
					currTray = trayList.item(k);
					trayCode[k] = currTray.getAttributes().getNamedItem("traycode").getNodeValue().trim();
					trayName[k] = currTray.getAttributes().getNamedItem("trayname").getNodeValue().trim();
				}
				ret.add(new PrinterDriver(driverName, osName, trayCode, trayName, selectedCodes));
			}	
		}
		return ret;
	}
	
	/**
	 * Replaces the four selected codes of one driver/os pair and rewrites the file. selected must
	 * hold at least four tray names, and each name is mapped to its code through getCodeByName on
	 * the entry found by search. Example: trays (1, Upper) and (2, Lower) with selected {Lower,
	 * Upper, Upper, Lower} set code1 to code4 to 2, 1, 1, 2. Returns false if the pair is missing.
	 */
	public boolean updateSelectedTray(String driverName, String osName, String[] selected){
		PrinterDriver printerDriver = search(driverName, osName);
		if(printerDriver == null){
			return false;
		}
		// The DOM node is looked up again because search returns a separate PrinterDriver object,
		// not the os node whose attributes must change; driver cannot be null here since search
		// has just found it.
		Node driver = searchByDriverName(driverName);          //search driver by name
		NodeList osList = ((Element)driver).getElementsByTagName(ELEMENT_NAME_OS);
		Node currOs;
		for(int i=0; i<osList.getLength(); i++){
			currOs = osList.item(i);
			String currName = currOs.getAttributes().getNamedItem("name").getNodeValue().trim();
			if(currName.equals(osName)){
				currOs.getAttributes().getNamedItem("code1").setNodeValue(printerDriver.getCodeByName(selected[0]));
				currOs.getAttributes().getNamedItem("code2").setNodeValue(printerDriver.getCodeByName(selected[1]));
				currOs.getAttributes().getNamedItem("code3").setNodeValue(printerDriver.getCodeByName(selected[2]));
				currOs.getAttributes().getNamedItem("code4").setNodeValue(printerDriver.getCodeByName(selected[3]));
				transfer();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so turning it on affects every PrintDriverManager; only search prints with it.
	 */
	public static boolean debug = false;
}
