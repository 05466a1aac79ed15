/*
 * Wraps the value a reflected method returned, classifies its runtime class, and maps it to an RD
 * type code and maximum length. The constructor records the class and name-based flags, then calls
 * process(), which reads both the runtime class and the declared return type name from the
 * MethodComposer. Data-object results are opened up by reading public fields named in the field
 * table from PluginMethod, giving Properties of values or EJBField arrays. Static versions do the
 * same for any object, such as elements from getObjectArray.
 */
package m2soft.rdsystem.server.core.plugin;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import m2soft.rdsystem.server.core.ejb.EJBField;
import m2soft.rdsystem.server.core.ejb.SerializedResultSet;

public final class PluginResult {
	private MethodComposer ejbMethod = null;
	private Object result = null;
	/**
	 * Runtime class of result, which can differ from the declared return type that
	 * getReturnTypeName() reports.
	 */
	private java.lang.Class c = null;
	private boolean isPrimitive = false;
	private boolean isBoolean = false;

	private java.lang.String returnTypeName = null;
	private byte rdType = 0;
	private int maxLength = 0;
	private String unique_methodname = null;

	/**
	 * result must not be null, because its class is read at once; ejbMethod must be non-null
	 * unless the result is a String, since process() falls through to getReturnTypeName() for
	 * every other class.
	 */
	public PluginResult(MethodComposer ejbMethod, Object result, String unique_methodname) {
		this.result = result;
		this.ejbMethod = ejbMethod;
		c = result.getClass();
		this.unique_methodname = unique_methodname;

		String fullClassName = c.getName();

		returnTypeName = PluginMethod.processReturnTypeName(c);

		// String and result-set names fall into the empty branch, so isPrimitive stays false; only
		// the seven primitive names listed next set it, and char is not among them.
		if (returnTypeName.equals("java.lang.String") || returnTypeName.equals("java.lang.ResultSet") || returnTypeName
				.equals("m2soft.rdsystem.server.core.ejb.SerializedResultSet")) {
		} else if (returnTypeName.equals("int") || returnTypeName.equals("byte") || returnTypeName.equals("short") || returnTypeName.equals("long") || returnTypeName.equals("float") || returnTypeName
				.equals("double") || returnTypeName.equals("boolean")) {
			isPrimitive = true;
		}

		if (returnTypeName.equals("java.lang.Boolean")) isBoolean = true;
		process();
	}

	// PRIMITIVE and String에 대해 사용한다.
	public String getStringValue() {
		return result.toString();
	}

	/**
	 * Comes from the method's declared type, not from returnTypeName, which was built from the
	 * runtime class.
	 */
	public String getReturnTypeName() {
		return ejbMethod.getReturnTypeName();
	}

	public byte getRDType() {
		return rdType;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public Class getReturnClass() {
		return c;
	}

	// 클래스(배열이면 원소 타입)의 RD 타입 코드. -99 는 지원하지 않는 타입
	public static int getRdTypeFor(Class type) {
		while (type.isArray()) type = type.getComponentType();
		// Array dimensions are stripped first, so int[][] and Integer both yield 4; Boolean shares
		// code 4 with Integer, and Byte shares 5 with Short.
		if (type == String.class) return 12;
		if (type == Integer.class || type == int.class || type == Boolean.class || type == boolean.class) return 4;
		if (type == Long.class || type == long.class) return -5;
		if (type == Double.class || type == double.class) return 8;
		if (type == Float.class || type == float.class) return 6;
		if (type == Short.class || type == short.class || type == Byte.class || type == byte.class) return 5;
		if (type == Character.class || type == char.class) return 1;
		return -99;
	}

	public static int getMaxLength(Class type) {
		int rd = getRdTypeFor(type);
		// For example String[] gives 12 and so 16383, char gives 1, an unsupported class gives 0,
		// and every other supported type gives 22.
		return rd == 12 ? 16383 : rd == 1 ? 1 : rd == -99 ? 0 : 22;
	}

	// 결과 클래스에 따라 RD 타입 코드와 최대 길이를 정한다.
	public void process() {
		// These values do not all match getRdTypeFor and getMaxLength: primitive byte gets -4 here
		// but 5 there, and primitive boolean gets length 1 while Boolean gets 22, so the two
		// tables are not interchangeable.
		if (c.isPrimitive()) {
			if (c.equals(boolean.class)) {
				rdType = 4;
				maxLength = 1;
			} else if (c.equals(byte.class)) {
				rdType = -4;
				maxLength = 22;
			} else if (c.equals(char.class)) {
				rdType = 1;
				maxLength = 1;
			} else if (c.equals(double.class)) {
				rdType = 8;
				maxLength = 22;
			} else if (c.equals(float.class)) {
				rdType = 6;
				maxLength = 22;
			} else if (c.equals(int.class)) {
				rdType = 4;
				maxLength = 22;
			} else if (c.equals(long.class)) {
				rdType = -5;
				maxLength = 22;
			} else if (c.equals(short.class)) {
				rdType = 5;
				maxLength = 22;
			}

		} else if (c.equals(String.class) || getReturnTypeName().equals("java.lang.String")) {
			rdType = 12;
			maxLength = 16383;
		} else if (c.equals(Boolean.class) || getReturnTypeName().equals("boolean")) {
			rdType = 4;
			maxLength = 22;
		} else if (c.equals(Byte.class) || getReturnTypeName().equals("byte")) {
			rdType = 5;
			maxLength = 22;
		} else if (c.equals(Character.class) || getReturnTypeName().equals("char")) {
			rdType = 1;
			maxLength = 1;
		} else if (c.equals(Double.class) || getReturnTypeName().equals("double")) {
			rdType = 8;
			maxLength = 22;
		} else if (c.equals(Float.class) || getReturnTypeName().equals("float")) {
			rdType = 6;
			maxLength = 22;
		} else if (c.equals(Integer.class) || getReturnTypeName().equals("int")) {
			rdType = 4;
			maxLength = 22;
		} else if (c.equals(Long.class) || getReturnTypeName().equals("long")) {
			rdType = -5;
			maxLength = 22;
		} else if (c.equals(Short.class) || getReturnTypeName().equals("short")) {
			rdType = 5;
			maxLength = 22;
		} else {
			// maxLength keeps its initial 0 here, since process() runs once from the constructor.
			rdType = -99;
		}

	}

	/**
	 * For declared type java.lang.String and unique name getMessage(int,String) this gives
	 * String_getMessage(int,String); primitive names and names without a dot are used whole.
	 */
	public String getReturnVarName() {
		String rname = getReturnTypeName();
		if (isPrimitive()) {
			return rname + "_" + unique_methodname;
		} else {
			int index = rname.lastIndexOf(".");
			if (index == -1) {
				return rname + "_" + unique_methodname;
			} else {
				String rname2 = rname.substring(index + 1);
				return rname2 + "_" + unique_methodname;
			}
		}

	}

	public boolean isArray() {
		return c.isArray();
	}

	public Object getObject() {
		return result;
	}

	/**
	 * Array.get boxes primitive elements, so int[]{1,2} becomes Integer 1 and Integer 2;
	 * Array.getLength throws IllegalArgumentException when result is not an array.
	 */
	public Object[] getObjectArray() {
		int size = getArrayLength();
		Object[] retArrayObj = new Object[size];
		for (int i = 0; i < size; i++) {
			retArrayObj[i] = Array.get(result, i);
		}

		return retArrayObj;
	}

	public int getArrayLength() {
		return Array.getLength(result);
	}

	public boolean isPrimitive() {
		return isPrimitive;
	}

	// dataObj의 필드들 이름과 타입명을 Properties로 리턴한다
	// 프로그래머가 쉽게 사용할 수 있도록...
	public static Properties getFieldTypesFor(Object obj)
			throws ClassNotFoundException {
		Properties p = PluginMethod.getHumanlyReturnFields(obj.getClass());
		return p;

	}

	// dataObj의 필드들 이름과 값을 Properties로 리턴한다
	// 프로그래머가 쉽게 사용할 수 있도록...
	public static Properties getFieldValuesFor(Object obj)
			throws ClassNotFoundException, NoSuchFieldException,
				   IllegalAccessException {
		Class obj_class = obj.getClass();
		Properties props = new Properties();

		Properties p = getFieldTypesFor(obj);
		int size = p.size();

		// values가 있는 Properties를 추출한다.
		Enumeration keys = p.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String type_name = p.getProperty(name);
			// getField finds public fields only, inherited ones included, so every name in the
			// type table must be a public field of the runtime class or NoSuchFieldException is
			// thrown.
			Field field = obj_class.getField(name);
			Object raw = field.get(obj);
			String value = raw == null ? null : raw.toString();
			// Null values are skipped because Properties, as a Hashtable, rejects null values; the
			// result can therefore hold fewer names than the type table.
			if (value != null) props.put(name, value);
		}
		return props;

	}

	// EJB 메소드의 리턴타입의 필드들에대한 Property를 강제로 만들어 낸다.
	public Properties getFieldTypes() throws ClassNotFoundException {
		// Uses the declared return type, while getFieldValues reads those fields from the runtime
		// class c on result.
		Properties p = PluginMethod.getHumanlyReturnFields(ejbMethod.getReturnType());
		return p;
	}

	public Properties getFieldValues() throws ClassNotFoundException,
			NoSuchMethodException, java.lang.IllegalAccessException, NoSuchFieldException {
		Properties props = new Properties();

		Properties p = getFieldTypes();
		int size = p.size();

		// values가 있는 Properties를 추출한다.
		Enumeration keys = p.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String type_name = p.getProperty(name);
			Field field = c.getField(name);
			Object raw = field.get(result);
			String value = raw == null ? null : raw.toString();
			if (value != null) props.put(name, value);
		}
		return props;
	}

	/**
	 * True for results classified as primitive, String, result set or a basic data object per
	 * PluginMethod; main treats false as a data object, or an array of them, to be read field by
	 * field.
	 */
	public boolean isExpectedReturnType() {
		boolean ok = true;
		if (isPrimitive) {
			ok = true;
		} else if (isString()) {
			ok = true;
		} else if (isResultSet()) {
			ok = true;
		} else if (PluginMethod.isBasicDataObject(returnTypeName)) {
			ok = true;
		} else {
			ok = false;
		}
		return ok;
	}

	public boolean isString() {
		if (returnTypeName.equals("java.lang.String")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isResultSet() {
		// Tested on the instance rather than on a type name, so any ResultSet implementation
		// counts.
		if (result instanceof ResultSet || result instanceof SerializedResultSet) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isBoolean() {
		return isBoolean;
	}

	public static EJBField[] getEJBFieldsFor(Object obj)
			throws ClassNotFoundException, NoSuchFieldException,
				   IllegalAccessException {
		Properties types = getFieldTypesFor(obj);
		Properties values = getFieldValuesFor(obj);

		Vector v = new Vector();
		int size = values.size();
		// Iterates the value table, so fields whose value was null get no EJBField; the order
		// follows Hashtable enumeration, not field declaration order.
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String type = types.getProperty(name);
			String value = values.getProperty(name);
			v.addElement(new EJBField(name, type, value));
		}
		size = v.size();
		EJBField[] fields = new EJBField[size];
		for (int i = 0; i < size; i++) {
			fields[i] = (EJBField) v.elementAt(i);
		}
		return fields;
	}

	public EJBField[] getEJBFields() throws ClassNotFoundException,
			NoSuchFieldException, IllegalAccessException, NoSuchMethodException {
		// Same assembly as getEJBFieldsFor, but driven by the declared return type through
		// getFieldTypes and getFieldValues.
		Properties types = getFieldTypes();
		Properties values = getFieldValues();

		Enumeration keys = values.keys();
		Vector v = new Vector();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			String type = types.getProperty(name);
			String value = values.getProperty(name);
			v.addElement(new EJBField(name, type, value));
		}

		int size = v.size();
		EJBField[] fields = new EJBField[size];
		for (int i = 0; i < size; i++) {
			fields[i] = (EJBField) v.elementAt(i);
		}

		return fields;
	}

	/**
	 * Shows the order in which a caller inspects a result: unexpected types first (arrays of data
	 * objects, then single data objects), then expected arrays, then single values by kind.
	 */
	public static void main(String[] args) throws Exception {
		MethodComposer mc = null;
		Object obj = null;

		// 리턴값을 구한다.
		PluginResult result = new PluginResult(mc, obj, "getMessage(int,String)");

		// 우선, 리턴타입이 String, DataObject, PRIMITIVE인지, ResultSet인지
		// 배열타입인지를 확인한다.
		if (!result.isExpectedReturnType()) {
			if (result.isArray()) {  // if the return type is array.
				int size = result.getArrayLength();

				Object[] list = result.getObjectArray();  // return type not primitive.
				for (int i = 0; i < size; i++) {
					Object array_obj = list[i];
					EJBField[] fields = PluginResult.getEJBFieldsFor(array_obj);

					for (int j = 0; j < fields.length; j++) {
						EJBField f = fields[j];
						f.getName();
						f.getTypeName();
						f.getValueString();
					}
				}
			} else {
				EJBField[] fields = result.getEJBFields();
				for (int j = 0; j < fields.length; j++) {
					EJBField f = fields[j];
					f.getName();
					f.getTypeName();
					f.getValueString();
				}
			}

		} else if (result.isArray()) {
			int size = result.getArrayLength();
			Object[] list = result.getObjectArray();
			if (result.isPrimitive()) {
				for (int i = 0; i < size; i++) {
					list[i].toString();
				}
			} else {
				for (int i = 0; i < size; i++) {
					list[i].toString();
				}
			}
		} else {
			// 단일 리턴이다.
			result.getReturnVarName();
			if (result.isString()) {
				result.getStringValue();
			} else if (result.isResultSet()) {
				ResultSet rs = (ResultSet) result.getObject();
			} else if (result.isPrimitive()) {
				result.getReturnTypeName();
				result.getStringValue();
			} else {  // DataObject, but it is not an array,so not multiple result.
				result.getStringValue();
			}

		}

	}

	/**
	 * Counts array dimensions by peeling component types: int[][] gives 2, and a non-array object
	 * gives 0.
	 */
	public static int getDim(Object array) {
		int dim = 0;
		java.lang.Class cls = array.getClass();
		while (cls.isArray()) {
			++dim;
			cls = cls.getComponentType();
		}
		return dim;
	}
}
