/*
 * Converts string values into typed call arguments. Values are matched by position to the
 * comma-separated type names, and the resulting objects are kept for getObjects.
 */
package m2soft.rdsystem.server.core.ejb;

import java.util.StringTokenizer;

/** ',' 로 구분된 타입명 목록에 맞춰 문자열 값들을 호출 인자 객체로 바꾼다. */
public class RDArguments {
	private Object[] objects = null;

	public RDArguments(String params, String[] values) throws Exception {
		// A null or empty type list gives an empty argument array, whatever the values are.
		if (params == null || params.equals("")) {
			objects = new Object[0];
			return;
		}
		StringTokenizer st = new StringTokenizer(params, ",");
		objects = new Object[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			String type = st.nextToken().trim();
			// Values missing at the end become null.
			String v = (values != null && i < values.length) ? values[i] : null;
			objects[i] = toObject(type, v);
		}
	}

	private static Object toObject(String type, String v) throws Exception {
		// Primitive types need a value; a null one throws a NullPointerException at trim.
		if (type.equals("int")) return Integer.valueOf(v.trim());
		if (type.equals("long")) return Long.valueOf(v.trim());
		if (type.equals("short")) return Short.valueOf(v.trim());
		if (type.equals("byte")) return Byte.valueOf(v.trim());
		if (type.equals("float")) return Float.valueOf(v.trim());
		if (type.equals("double")) return Double.valueOf(v.trim());
		if (type.equals("boolean")) return Boolean.valueOf(v.trim());
		if (type.equals("char") || type.equals("java.lang.Character")) return v == null ? null : Character.valueOf(v.charAt(0));
		if (v == null || type.equals("java.lang.String")) return v;
		// Any other type is built through its public one-String constructor; for example "int,
		// java.lang.String" with ["5", "x"] gives [5, "x"].
		return Class.forName(type).getConstructor(new Class[] { String.class }).newInstance(new Object[] { v });
	}

	public Object[] getObjects() {
		return objects;
	}
}
