/*
 * Answers designer and fetch requests by delegating to a Plugin and writing line-based replies to
 * the shared writer. Either loadPlugin must run or a subclass must set plugin before any request
 * method, because each of them dereferences plugin directly. A successful reply starts with
 * 1|1008|0, then a count and one pipe-separated line per item. Fetch output is written entirely by
 * the plugin's service method.
 */
package m2soft.rdsystem.server.core.plugin;

import m2soft.rdsystem.server.RDOutputStreamWriter;

/**
 * 플러그인(Plugin) 호출 방식의 EJB 처리. 불러올 플러그인 클래스가 정해지지 않았으면
 * (pluginClassName == null) isExistPlugin() 은 false 이고 호출자는 EJBMiddleWare 를 쓴다.
 * 하위 클래스는 pluginClassName 을 정하거나 plugin 을 직접 넣는다.
 * 출력 형식은 EJBMiddleWare 와 같다.
 */
public class PluginMiddleWare {
	/**
	 * Return kind written for every unit in getEJBMethod. ServiceUnitInfo documents 2 as RETURN.
	 */
	static final int RETURN = 2;

	protected RDOutputStreamWriter out = null;
	protected String pluginClassName = null;
	protected Plugin plugin = null;

	public PluginMiddleWare(RDOutputStreamWriter out) {
		this.out = out;
	}

	/**
	 * Creates the instance through the no-arg constructor only if none exists yet. An already set
	 * plugin is kept, and a null or empty class name leaves plugin null.
	 */
	public void loadPlugin() throws Exception {
		if (plugin == null && pluginClassName != null && !pluginClassName.equals(""))
			plugin = (Plugin) Class.forName(pluginClassName).getDeclaredConstructor().newInstance();
	}

	public boolean isExistPlugin() {
		return plugin != null;
	}

	public void getEJBList() throws Exception {
		String[] names = plugin.getServiceList();
		int count = names == null ? 0 : names.length;
		out.println("1|1008|0");
		out.println(count);
		for (int i = 0; i < count; i++) {
			out.println(names[i]);
		}
	}

	public void getEJBMethod(String serviceName) throws Exception {
		// The plugin must also implement DesignMetaInfoSource, otherwise this cast throws
		// ClassCastException.
		String[] units = ((DesignMetaInfoSource) plugin).getServiceUnit(serviceName);
		int count = units == null ? 0 : units.length;
		out.println("1|1008|0");
		out.println(count);
		for (int i = 0; i < count; i++) {
			// The unit name serves as both the method name and the RD method name, so the unit
			// list is written as list|list|2.
			out.println(units[i] + "|" + units[i] + "|" + RETURN);
		}
	}

	public void getEJBMethodParamInfo(String serviceName, String method, String rdmethod) throws Exception {
		DesignParamInfo info = plugin.getDesignParamInfo(serviceName, rdmethod);
		out.println("1|1008|0");
		// A null parameter description still gets the success header, but no count line follows
		// it.
		if (info == null) return;
		out.println(info.getParamCount());
		for (int i = 0; i < info.getParamCount(); i++) {
			ParamInfo p = info.getParamInfo(i);
			out.println(p.getParamName() + "|" + p.getType() + "|" + p.getMaxLength() + "|1|0");
		}
	}

	public void getSelectEJBMethodInfo(String serviceName, String method, String rdmethod, String[] values)
			throws Exception {
		DesignMetaInfo info = plugin.getDesignMetaInfo(serviceName, rdmethod);
		// Unlike parameter info, missing column info is reported as an error line that names the
		// service and the unit.
		if (info == null) {
			out.println("0|Not Found Service Module Name(" + serviceName + ", " + rdmethod + ")");
			return;
		}
		out.println("1|1008|0");
		out.println(info.getColumnCount());
		for (int i = 0; i < info.getColumnCount(); i++) {
			ColumnInfo c = info.getColumnInfo(i);
			out.println(c.getColumnName() + "|" + c.getTypeOfJavaSqlTypes() + "|" + c.getMaxLength());
		}
	}

	public void getEJBMethodFetch(String serviceName, String method, String rdmethod, String[] values)
			throws Exception {
		// rdmethod, not method, is passed as the unit name. The values are first paired with
		// parameter names.
		plugin.service(out, serviceName, rdmethod, getArgumentInfos(serviceName, rdmethod, values));
	}

	/** 매개변수 정보의 이름과 값을 순서대로 묶는다. */
	protected ArgumentInfo[] getArgumentInfos(String serviceName, String rdmethod, String[] values)
			throws Exception {
		DesignParamInfo info = plugin.getDesignParamInfo(serviceName, rdmethod);
		int count = values == null ? 0 : values.length;
		ArgumentInfo[] args = new ArgumentInfo[count];
		for (int i = 0; i < count; i++) {
			// Names are paired by position. A value with no matching parameter, or any value when
			// there is no parameter info, gets a null name. Three values against two parameters p0
			// and p1 give p0, p1 and null.
			String name = info != null && i < info.getParamCount() ? info.getParamInfo(i).getParamName() : null;
			args[i] = new ArgumentInfo(i, name, values[i]);
		}
		return args;
	}
}
