package m2soft.rdsystem.server.core.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 업무 인터페이스의 메소드 목록. EJBObject, Remote, Object 의 메소드와 자원을 돌려주는 close() 는 뺀다
 * (목록의 수가 곧 디자이너에 보내는 메소드 수이다). 이름과 매개변수 타입 순으로 정렬한다.
 */
public class ClassParser {
	private Class c = null;
	private Method[] methods = null;

	public ClassParser(Class c) {
		this.c = c;
		ArrayList list = new ArrayList();
		Method[] all = c.getMethods();
		for (int i = 0; i < all.length; i++) {
			String owner = all[i].getDeclaringClass().getName();
			boolean close = all[i].getName().equals("close") && all[i].getParameterTypes().length == 0;
			if (!close && !owner.startsWith("javax.ejb.") && !owner.equals("java.rmi.Remote") && !owner.equals("java.lang.Object"))
				list.add(all[i]);
		}
		methods = (Method[]) list.toArray(new Method[list.size()]);
		Arrays.sort(methods, new Comparator() {
			public int compare(Object a, Object b) {
				return key((Method) a).compareTo(key((Method) b));
			}
		});
	}

	private static String key(Method m) {
		return m.getName() + Arrays.asList(m.getParameterTypes());
	}

	public Method[] getMethods() {
		return methods;
	}

	public String getClassName() {
		return c.getName();
	}
}
