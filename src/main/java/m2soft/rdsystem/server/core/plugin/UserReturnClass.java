/*
 * Derives a column layout from a data class's public getters. Each no-argument, non-static getXxx
 * other than getClass becomes column xxx, typed by the getter's return type. The columns are kept
 * in a TreeMap, so names come back sorted and type lookups use the derived name.
 */
package m2soft.rdsystem.server.core.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

/** 사용자 데이터 객체. get 메소드 하나가 컬럼 하나이다. */
public class UserReturnClass {
	/**
	 * Ordered by name, so getColumnNames is alphabetical rather than in declaration order.
	 */
	private TreeMap columns = new TreeMap(); // column name -> type

	public UserReturnClass(String className) throws ClassNotFoundException {
		this(Class.forName(className));
	}

	public UserReturnClass(Class c) {
		Method[] ms = c.getMethods();
		for (int i = 0; i < ms.length; i++) {
			String n = ms[i].getName();
			if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass") && ms[i].getParameterTypes().length == 0
					&& !Modifier.isStatic(ms[i].getModifiers())) {
				// Only the first letter after get is lower-cased: getUserName gives userName and
				// getURL gives uRL.
				columns.put(n.substring(3, 4).toLowerCase() + n.substring(4), ms[i].getReturnType());
			}
		}
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String[] getColumnNames() {
		return (String[]) columns.keySet().toArray(new String[columns.size()]);
	}

	public Class getClassForVarName(String name) {
		return (Class) columns.get(name);
	}

	public int getRdTypeForVarName(String name) {
		return PluginResult.getRdTypeFor(getClassForVarName(name));
	}

	/** 컬럼 최대 길이 중 가장 큰 값 */
	public int getMaxLength() {
		// Starts at 0, so a class with no matching getters yields 0.
		int max = 0;
		for (java.util.Iterator it = columns.values().iterator(); it.hasNext();) {
			max = Math.max(max, PluginResult.getMaxLength((Class) it.next()));
		}
		return max;
	}
}
