/*
 * Resolves one public method by reflection from a class name, a method name and a comma-separated
 * list of parameter type names, then calls it. The constructor fixes the Method once, and every
 * invoke overload ends in Method.invoke on that same Method. The target is either passed in
 * directly or is the bean returned by a no-argument create call on an object found through JNDI.
 * The arguments come either as an array or from an RDArguments. The JNDI path with RDArguments
 * also dumps a failed call to a file and replaces its exception.
 */
package m2soft.rdsystem.server.core.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.naming.Context;

import m2soft.rdsystem.server.core.ejb.RDArguments;
import m2soft.rdsystem.server.log.l.RdLog;

public final class MethodComposer {
	Method m = null;

	public Method getMethod() {
		return m;
	}

	public PluginMethod getEJBMethod() throws ClassNotFoundException {
		return new PluginMethod(m);
	}

	public java.lang.Class getReturnType() {
		return m.getReturnType();
	}

	public String getReturnTypeName() {
		return PluginMethod.processReturnTypeName(m.getReturnType());
	}

	public void removeEJB() {

	}

	//params는 ","로 구분된 매개변수 타입명 목록이다.
	public MethodComposer(String className, String methodName, String params)
			throws ClassNotFoundException, NoSuchMethodException {
		Class c = Class.forName(className);
		Class[] paramTypes = (Class[]) null;
		if (params == null || params.equals("")) {
			paramTypes = new Class[0];
		} else {
			// Tokens are not trimmed, so "int,long" resolves but "int, long" passes " long" to
			// Class.forName; empty tokens between commas are skipped.
			StringTokenizer st = new StringTokenizer(params, ",");
			int size = st.countTokens();
			paramTypes = new Class[size];
			int i = 0;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				// Class.forName cannot load primitive names, so these seven are mapped by hand;
				// any other token must be a fully qualified name the class loader can find.
				if (s.equals("int")) {
					paramTypes[i++] = int.class;
				} else if (s.equals("byte")) {
					paramTypes[i++] = byte.class;
				} else if (s.equals("float")) {
					paramTypes[i++] = float.class;
				} else if (s.equals("long")) {
					paramTypes[i++] = long.class;
				} else if (s.equals("double")) {
					paramTypes[i++] = double.class;
				} else if (s.equals("short")) {
					paramTypes[i++] = short.class;
				} else if (s.equals("boolean")) {
					paramTypes[i++] = boolean.class;
				} else {
					paramTypes[i++] = Class.forName(s);
				}
			}
		}

		// getMethod sees only public methods, inherited ones included, and needs exact parameter
		// types; for example "java.lang.String,int" matches only a method declared with (String,
		// int).
		m = c.getMethod(methodName, paramTypes);
	}

	public Object invoke(Object obj, Object[] args)
			throws IllegalAccessException, IllegalArgumentException,
				   InvocationTargetException {
		return m.invoke(obj, args);
	}

	public Object invoke(java.lang.Object obj, RDArguments rdArgs)
			throws IllegalAccessException, InvocationTargetException {
		java.lang.Object[] args = rdArgs.getObjects();
		return invoke(obj, args);
	}

	public Object invoke(javax.ejb.EJBObject obj, Object[] args)
			throws IllegalAccessException, IllegalArgumentException,
				   InvocationTargetException {
		return m.invoke(obj, args);
	}

	/**
	 * The looked-up object is treated as a home: its public no-argument create method is called
	 * reflectively and the stored method is then invoked on the returned bean, so a failing create
	 * also surfaces as InvocationTargetException.
	 */
	public Object invoke(Context context, String jndiName, Object[] args)
			throws IllegalAccessException, IllegalArgumentException,
				   InvocationTargetException, javax.naming.NamingException,
				   NoSuchMethodException, java.lang.IllegalAccessException {
		java.lang.Object obj = context.lookup(jndiName);
		java.lang.Class c = obj.getClass();
		java.lang.reflect.Method create_method = c.getMethod("create", new Class[0]);
		java.lang.Object bean = create_method.invoke(obj, new Object[0]);

		return invoke(bean, args);
	}

	public Object invoke(Context context, String jndiName, RDArguments rdArgs)
			throws IllegalAccessException, InvocationTargetException,
				   javax.naming.NamingException, NoSuchMethodException {

		Object[] args = rdArgs.getObjects();
		java.lang.Object obj = null;
		try {
			obj = invoke(context, jndiName, args);
		} catch (InvocationTargetException e) {
			RdLog.Log(this.getClass().getName(), "invoke() " + jndiName, e, 0);
			try {
				// The stream is opened without append, so each failure overwrites the previous
				// dump.
				File f = new File("C:/RDServer/log/error1.log");
				java.io.FileOutputStream ff = new java.io.FileOutputStream(f);
				java.io.PrintStream fff = new java.io.PrintStream(ff);
				e.printStackTrace(fff);
				// If args is empty or args[0] is null this line throws, and the empty catch below
				// swallows it, so the replacement exception is still thrown.
				fff.write(args[0].toString().getBytes());
				fff.close();
				ff.close();
			} catch (Exception ee) {

			}

			// The replacement carries no target exception, only this message, so callers learn the
			// real cause only from the log and the file dump above.
			throw new InvocationTargetException(null,
												jndiName + "'s Method " + m.getName() + "() not found. ");
		}

		return obj;
	}

	public static void main(String[] args) throws Exception {

		String interface_name = "MyInterface"; // 추출대상이 되는 클래스명(interface인경우)
		String method_name = "method_1";  // 추출대상이 되는 메소드명
		String params_name = "java.lang.String,java.lang.String"; // 추출대상이 되는 메소드 매개변수 타입명
		String[] params_value = new String[2];
		params_value[0] = "aa";
		params_value[1] = "bbb";

		// 메소드 추출
		MethodComposer mc = new MethodComposer(interface_name, method_name, params_name);
		RDArguments rd_args = new RDArguments(params_name, params_value);

		// MyClass는 MyInterface를 구현하는 클래스로 가정한다.
		java.lang.Object ret = mc.invoke(Class.forName("MyClass").newInstance(), rd_args);
		System.out.println(ret.toString() + " " + ret.getClass().getName() + " " + ret.getClass().isPrimitive());
	}

}
