/*
 * Holds one data-object field's name, type name and value as strings, set once in the constructor
 * and only read afterwards.
 */
package m2soft.rdsystem.server.core.ejb;

/** 데이터 객체 필드 하나의 이름, 타입명, 값 */
public class EJBField {
	private String name;
	private String typeName;
	private String value;

	public EJBField(String name, String typeName, String value) {
		this.name = name;
		this.typeName = typeName;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getValueString() {
		return value;
	}
}
