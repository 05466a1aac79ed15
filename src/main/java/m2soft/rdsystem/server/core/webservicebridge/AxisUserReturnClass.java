package m2soft.rdsystem.server.core.webservicebridge;

import m2soft.rdsystem.server.core.plugin.UserReturnClass;

/**
 * Axis WSDL2Java 가 만든 bean 클래스. 인스턴스 getter 하나가 컬럼 하나이다
 * (static getTypeDesc/getSerializer/getDeserializer 와 getClass 는 빠진다).
 */
public class AxisUserReturnClass extends UserReturnClass {

	public AxisUserReturnClass(Class c) {
		super(c);
	}
}
