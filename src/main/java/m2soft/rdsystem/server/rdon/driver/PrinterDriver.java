/*
 * Holds one driver/os entry: parallel tray code and tray name arrays, plus four selected tray
 * slots kept both as codes and as names. One constructor derives the selected codes from the tray
 * list. The other takes stored codes and derives the matching names. The two lookup methods
 * translate between a tray's code and its name by position.
 */
package m2soft.rdsystem.server.rdon.driver;

public class PrinterDriver{
	private final int SELECTED_COUNT = 4;
	private String driverName;
	private String osName;
	private String[] trayCode;
	private String[] trayName;
	public String[] selectedCodes = { "", "", "", "" };
	public String[] selectedNames = { "", "", "", "" };
	
	/**
	 * Fills selectedCodes from the trays, but leaves selectedNames as empty strings.
	 */
	public PrinterDriver(String driverName, String osName, String[] trayCode, String[] trayName){
		this.driverName = driverName;
		this.osName = osName;
		this.trayCode = trayCode;
		this.trayName = trayName;
		
		initSelectedCodes();
	}
	
	public PrinterDriver(String driverName, String osName, String[] trayCode, String[] trayName, String[] selectedCodes){
		this.driverName = driverName;
		this.osName = osName;
		this.trayCode = trayCode;
		this.trayName = trayName;
		this.selectedCodes = selectedCodes;
		
		initSelectedNames();
	}
	
	/**
	 * Copies the first four tray codes; with fewer trays the last tray code fills the remaining
	 * slots, so codes A and B give A, B, B, B. At least one tray is required, since with none the
	 * padding loop reads trayCode[-1] and throws ArrayIndexOutOfBoundsException.
	 */
	private void initSelectedCodes(){
		int trayCount = getTrayCount();
		if(trayCount >= SELECTED_COUNT){
			for(int i=0; i<SELECTED_COUNT; i++){
				selectedCodes[i] = trayCode[i];
			}
		}
		else{
			for(int i=0; i<trayCount; i++){
				selectedCodes[i] = trayCode[i];
			}
			for(int i=trayCount; i<SELECTED_COUNT; i++){
				selectedCodes[i] = trayCode[trayCount-1];
			}
		}
	}
	
	/**
	 * A selected code that matches no tray gives a null name in that slot.
	 */
	private void initSelectedNames(){
		for(int i=0; i<SELECTED_COUNT; i++){
			selectedNames[i] = getNameByCode(selectedCodes[i]);
		}
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getOsName() {
		return osName;
	}
	
	public void setOsName(String osName){
		this.osName = osName;
	}

	public String[] getTrayName() {
		return trayName;
	}

	public void setTrayName(String[] trayName) {
		this.trayName = trayName;
	}

	public String[] getTrayCode() {
		return trayCode;
	}

	public void setTrayCode(String[] trayCode) {
		this.trayCode = trayCode;
	}

	public String[] getSelectedCodes() {
		return selectedCodes;
	}

	public void setSelectedCodes(String[] selectedCodes) {
		this.selectedCodes = selectedCodes;
	}

	/**
	 * Returns the code at the first position whose name equals name, or null if there is none;
	 * trayCode must be at least as long as trayName.
	 */
	public String getCodeByName(String name){
		for(int i=0; i<trayName.length; i++){
			if(trayName[i].equals(name)){
				return trayCode[i];
			}
		}
		return null;
	}
	
	public String getNameByCode(String code){
		for(int i=0; i<trayCode.length; i++){
			if(trayCode[i].equals(code)){
				return trayName[i];
			}
		}
		return null;
	}
	
	public int getTrayCount(){
		return trayCode.length;
	}
}
