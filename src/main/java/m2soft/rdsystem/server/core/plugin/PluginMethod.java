/*
 * Wraps one reflected method and derives what a designer needs from it: a name that tells
 * overloads apart, parameter descriptions and a return-type check. A return type is usable when,
 * once its array levels are stripped, it is primitive or one of the listed wrapper or String
 * classes, or when it is itself a ResultSet or SerializedResultSet type. The static helpers take
 * any Class, so they also work on field and element types.
 */
package m2soft.rdsystem.server.core.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.sql.ResultSet;
import java.util.Properties;

import m2soft.rdsystem.server.core.ejb.SerializedResultSet;

/** 플러그인(EJB, 웹서비스)에서 호출할 수 있는 메소드 하나. */
public class PluginMethod {
	/**
	 * isBasicDataObject matches these fully qualified names exactly, so any class not listed here,
	 * such as java.math.BigDecimal, is not basic.
	 */
	private static final String[] BASIC_DATA_OBJECTS = { "java.lang.String", "java.lang.Integer", "java.lang.Long",
			"java.lang.Double", "java.lang.Float", "java.lang.Short", "java.lang.Byte", "java.lang.Character",
			"java.lang.Boolean" };

	private Method m = null;

	public PluginMethod(Method m) throws ClassNotFoundException {
		this.m = m;
	}

	public String getName() {
		return m.getName();
	}

	/** 오버로드된 메소드를 구별하는 이름. 예) getMessage(int,String) */
	public String getRDMethodName() {
		// Simple names keep overloads apart. A method getMessage(int, String) yields
		// getMessage(int,String), and a method with no arguments yields name().
		StringBuffer sb = new StringBuffer(m.getName()).append('(');
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(types[i].getSimpleName());
		}
		return sb.append(')').toString();
	}

	public Class getReturnType() {
		return m.getReturnType();
	}

	public String getReturnTypeName() {
		return processReturnTypeName(m.getReturnType());
	}

	public boolean isArrayReturn() {
		return m.getReturnType().isArray();
	}

	public boolean isResultSetReturn() {
		Class c = m.getReturnType();
		// Checks only the declared type, so a method that returns an array of ResultSet does not
		// match here.
		return ResultSet.class.isAssignableFrom(c) || SerializedResultSet.class.isAssignableFrom(c);
	}

	/** primitive, String, 기본 데이터 객체, ResultSet (또는 그 배열) 이면 그대로 돌려줄 수 있다. */
	public boolean isExpectedReturnType() {
		return isExpectedReturnTypeWebService(m.getReturnType()) || isResultSetReturn();
	}

	public String getReturnVarNameForDesign() {
		String rname = getReturnTypeName();
		// Array levels are stripped first. A String[] return on getNames gives String_getNames,
		// and an int return on count gives int_count.
		return rname.substring(rname.lastIndexOf('.') + 1) + "_" + m.getName();
	}

	public PluginParameterInfo[] getPluginParameterInfos() {
		Parameter[] params = m.getParameters();
		PluginParameterInfo[] infos = new PluginParameterInfo[params.length];
		for (int i = 0; i < params.length; i++) {
			// PluginParameterInfo turns each parameter's Java type into an RD type code and a
			// maximum length.
			infos[i] = new PluginParameterInfo(params[i].getName(), params[i].getType());
		}
		return infos;
	}

	/** MethodComposer 와 RDArguments 가 받는 ',' 로 구분된 매개변수 타입명 목록 */
	public String getHumanlyParameterTypes() {
		StringBuffer sb = new StringBuffer();
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) sb.append(',');
			// getName gives fully qualified names, so the parameters (int, String) become
			// int,java.lang.String.
			sb.append(types[i].getName());
		}
		return sb.toString();
	}

	public static String getClassNameFromObjectArray(Class c) {
		while (c.isArray()) c = c.getComponentType();
		// Strips every array level, so int[][] gives int and String[] gives java.lang.String.
		return c.getName();
	}

	public static boolean isExpectedReturnTypeWebService(Class c) {
		while (c.isArray()) c = c.getComponentType();
		// Primitive element types such as the int in int[] qualify, while object types must appear
		// in BASIC_DATA_OBJECTS.
		return c.isPrimitive() || isBasicDataObject(c.getName());
	}

	/** 배열이면 원소 타입의 이름을 돌려준다. */
	public static String processReturnTypeName(Class c) {
		return getClassNameFromObjectArray(c);
	}

	public static boolean isBasicDataObject(String typeName) {
		for (int i = 0; i < BASIC_DATA_OBJECTS.length; i++) {
			if (BASIC_DATA_OBJECTS[i].equals(typeName)) return true;
		}
		return false;
	}

	/** 데이터 객체의 public 필드 이름과 타입명 */
	public static Properties getHumanlyReturnFields(Class c) throws ClassNotFoundException {
		// Resolves the element type by name through c's own loader without running static
		// initializers, so an array of a data class reports that class's fields.
		Class type = Class.forName(getClassNameFromObjectArray(c), false, c.getClassLoader());
		Properties p = new Properties();
		Field[] fields = type.getFields();
		for (int i = 0; i < fields.length; i++) {
			// getFields also returns inherited public fields. Only instance fields are kept, each
			// mapped to its element type name.
			if (!Modifier.isStatic(fields[i].getModifiers()))
				p.setProperty(fields[i].getName(), processReturnTypeName(fields[i].getType()));
		}
		return p;
	}
}
