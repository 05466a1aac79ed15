/*
 * One callable unit of a web service plugin: the plain method name, the name that tells overloads
 * apart, and a return kind code. The code is written as the third field of each method line.
 */
package m2soft.rdsystem.server.core.plugin;

public class ServiceUnitInfo {
	private String methodName;
	private String rdMethodName;
	private int returnType;

	/** returnType : 0 RETURNABLE, 1 VOID, 2 RETURN */
	public ServiceUnitInfo(String methodName, String rdMethodName, int returnType) {
		this.methodName = methodName;
		this.rdMethodName = rdMethodName;
		this.returnType = returnType;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getRDMethodName() {
		return rdMethodName;
	}

	public int getReturnType() {
		return returnType;
	}
}
