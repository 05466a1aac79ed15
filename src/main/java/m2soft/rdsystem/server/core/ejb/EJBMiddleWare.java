package m2soft.rdsystem.server.core.ejb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.plugin.ClassParser;
import m2soft.rdsystem.server.core.plugin.MethodComposer;
import m2soft.rdsystem.server.core.plugin.PluginMethod;
import m2soft.rdsystem.server.core.plugin.PluginParameterInfo;
import m2soft.rdsystem.server.core.plugin.PluginResult;
import m2soft.rdsystem.server.core.plugin.UserReturnClass;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.DbPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

public final class EJBMiddleWare
{
	static public boolean debug = false;
	
	
	static final int RETURNABLE  		=  0;
	static final int VOID      			=  1;
	static final int RETURN     		=  2;
			
	static final int RETURNTRUE = 1;
	static final int RETURNFALSE = 0;
	static final int RETURN_STRING_MAXLENGTH = 1024;
	
	static String ejbconfig_path = null;
	
	Context ctx = null;
	RDOutputStreamWriter out = null;
	boolean outEncoding = false;
	
	
	public EJBMiddleWare(Context ctx, RDOutputStreamWriter out, boolean outEncoding)
	{
		this.ctx = ctx;
		this.out = out;
		this.outEncoding = outEncoding;
		
		DbPropertyManager p = DbPropertyManager.getInstance();
		
		ejbconfig_path = p.getProperty("ejb_list_path",null);
	}
	
	
	public void getEJBList() throws Exception
	{
		if (hasConfigPath() && isJeus()) {
			getJeusEJBListFromXML();
		} else if (hasConfigPath()) {
			getEJBListFromTextFile();
		} else {
			getEJBListFromContext();
		}
	}
	
	
	private void getJeusEJBListFromXML() throws Exception
	{
		File dir = new File(ejbconfig_path);
		File[] files = dir.listFiles();
		ArrayList names = null;
		ArrayList totEjbNames = new ArrayList();
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().indexOf("jeus-ejb-dd_") != -1 && files[i].getName().indexOf(".xml") != -1) {
				names = JeusDDFileParser.getExportNames(files[i]);
				if (names != null) {
					for (int j = 0; j < names.size(); j++) {
						totEjbNames.add((String)names.get(j));
					}
				}
			}
		}

		int count = totEjbNames.size();
		out.println("1|1008|0");
		out.println(count);
		for (int i = 0; i < count; i++) {
			if (((String)totEjbNames.get(i)).charAt(0) == '/') {
				out.println(((String)totEjbNames.get(i)).substring(1));
			}
			else {
				out.println((String)totEjbNames.get(i));
			}
		}
	}
	
	private void getEJBListFromTextFile() throws Exception
	{
		BufferedReader breader = null;
		
		try {
			File ejblistFile = new File(ejbconfig_path);
			
			if (!ejblistFile.exists()) {
				out.println("0|" + ErrorMessage.get("00052") + " " + ejbconfig_path);
				return;
			}
			
			breader = new BufferedReader(new InputStreamReader(new FileInputStream(ejblistFile)));
			
			String ejbname;
			int count = 0;
			ArrayList names = new ArrayList();
			
			while ((ejbname = breader.readLine()) != null) {
				names.add(ejbname);
			}
			
			count = names.size();
			out.println("1|1008|0");
			out.println(count);
			for (int i = 0; i < count; i++) {
				if (((String)names.get(i)).startsWith("/")) {
					out.println(((String)names.get(i)).substring(1));
				}
				else {
					out.println((String)names.get(i));
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				breader.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	private void getEJBListFromContext() throws Exception
	{
		int count = 0;		
		JndiEJB jndi = new JndiEJB(ctx);
		String[] names = jndi.getEJBNames();
		if(names!=null) count = names.length;
		for (int i = 0; i < count; i++) {
			if (names[i].charAt(0) == '/') {
				names[i] = names[i].substring(1);
			}
		}
		
		out.println("1|1008|0");
		out.println(count);
		for (int i = 0; i < count; i++) {
			out.println(names[i]);
		}
	}
	
	
	private boolean isJeus() throws Exception
	{
		return new File(ejbconfig_path).isDirectory() &&
			   (RDDBAgent.getWaskind().indexOf("jeus") != -1);
	}
	
	private boolean hasConfigPath() throws Exception
	{
		return (ejbconfig_path != null && !ejbconfig_path.equals(""));
	}
	
		
	public void getEJBMethod(String ejbName){
		if (ctx != null) {
			try {
				Object home = ctx.lookup(ejbName);
				MetaParser metaParser = new MetaParser((EJBHome)home);
				ClassParser classparser = metaParser.getClassParser();
				
				Method[] methods = classparser.getMethods();

				out.println("1|1008|0");
				int method_count = 0;
				for (int i=0; i<methods.length; i++) {
					if (!new PluginMethod(methods[i]).getName().equals("close")) method_count++;
				}
				out.println(method_count);
								
				for (int i=0; i<methods.length; i++)
				{
					int returnType = VOID;

					Method m = methods[i];
					PluginMethod ejb_m = new PluginMethod(m);
					String method_name = ejb_m.getName();
					if (debug) System.out.println("EJBMiddleWare: getEJBMethod: original method name=" + m.getName());
					
					if (!method_name.equals("close")){
						returnType = VOID;
						if (!ejb_m.isExpectedReturnType()) {
							returnType = RETURNABLE;
						}else{
							returnType = RETURN;
						}
						out.print(method_name + "|" + ejb_m.getRDMethodName());
						String return_type_name = ejb_m.getReturnTypeName();					
						if (return_type_name.indexOf("void") != -1) {
							returnType = VOID;
						}	
						out.println("|" + returnType) ;
					}
				}

			} catch (Exception e) {
				try {
					if(e instanceof NameNotFoundException){
						out.println("0|" + ErrorMessage.get("00053") + " (" + ejbName + ")");
					}else{
						out.println("0|" + ejbName + " " + e.getMessage());
					}
					RdLog.Log(getClass().getName(),
						"getEJBMethod(" + ejbName + ")",
						e,
						0
						);						
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}

	public void getEJBMethodParamInfo(String ejbName, String method_name, String rdmethod_name){
		if (ctx != null) {
			try {
				Object home = ctx.lookup(ejbName);
				MetaParser metaParser = new MetaParser((EJBHome)home);		
				ClassParser classparser = metaParser.getClassParser();

				Method[] methods = classparser.getMethods();
				
				
				out.println("1|1008|0");

				int param_count = 0;

				for (int i=0; i<methods.length; i++)
				{
					Method m = methods[i];
					PluginMethod ejb_m = new PluginMethod(m);
					
					String cur_method_name = ejb_m.getRDMethodName(); 
					if (cur_method_name.equals(rdmethod_name))
					{
						PluginParameterInfo[] param_infos = ejb_m.getPluginParameterInfos();
						
						param_count = param_infos.length;
						out.println(param_count);

						for(int j=0; j<param_count; j++){
							
							out.println(
									param_infos[j].getParameterName()  + "|" +
									param_infos[j].getRDType() + "|" +
									param_infos[j].getMaxLength()+ "|" +
									"1" + "|" +
									"0"
								);							
						}
						return;
					}
				}

				
			} catch (Exception e) {
				try {
					out.println("0|" + e.getMessage());
					RdLog.Log(
						getClass().getName(),
						"getEJBMethodParamInfo(" + ejbName + ":" + method_name + ")",
						e,
						0
					);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}

	
	
	public void getSelectEJBMethodInfo(String ejbName, String methodName, String redmethodName, String[] paramValues)
	{
		if (debug) {
			System.out.print("EJBMiddleWare: getSelectEJBMethodInfo: ejbName=" + ejbName +
					", methodName=" + methodName + ", redmethodName=" + redmethodName);
			System.out.print("paramValues=");
			if (paramValues == null) {
				System.out.print("null");	
			} else {
				for (int i = 0; i < paramValues.length; i++) {
					System.out.print(paramValues[i]);
					System.out.print(" ");
				}
			}
			System.out.println();
		}
		
		if (ctx != null) {
			try {
				Object home = ctx.lookup(ejbName);
				MetaParser metaParser = new MetaParser((EJBHome)home);
				ClassParser classparser = metaParser.getClassParser();
				
				Method[] methods = classparser.getMethods();

				
				
				boolean isexist_method = false;
				PluginMethod ejb_m = null;
				
				for (int i=0; i<methods.length; i++)
				{
					Method m = methods[i];
					ejb_m = new PluginMethod(m);
					
					String cur_method_name = ejb_m.getRDMethodName(); 
					if (cur_method_name.equals(redmethodName))
					{
						isexist_method = true;		
						out.println("1|1008|0");
						if (ejb_m.isExpectedReturnType()) {
							if (debug) System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: expectedReturnType=" + ejb_m);
							if (ejb_m.isArrayReturn()) {
								out.println(1);
							
								out.println(ejb_m.getReturnVarNameForDesign() + "|" + 
										    PluginResult.getRdTypeFor(ejb_m.getReturnType()) + "|" + 
										    PluginResult.getMaxLength(ejb_m.getReturnType())
										    );
							} else if (ejb_m.isResultSetReturn()) {
								System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: ResultSet no implementation");
								
								String params_name = ejb_m.getHumanlyParameterTypes();
	
								MethodComposer composer = new MethodComposer(classparser.getClassName(), methodName, params_name);
								RDArguments rd_args = new RDArguments(params_name, paramValues);
	
								Object retobj = null;						
									
								retobj = composer.invoke(ctx, ejbName, rd_args);
	
								if(retobj == null)
								{
									out.println("1|1008|0");
									return;
								}
								
								PluginResult result = new PluginResult(composer, retobj, cur_method_name);
									
								Object obj = result.getObject();
								if (obj instanceof ResultSet) {
									ResultSet rs = (ResultSet) obj;
									if (rs != null) {
										printFetchColumnInfo(rs, false);
										rs.close();
									}
								} else {
									SerializedResultSet rdrs = (SerializedResultSet) obj;
									if (rdrs != null) {
										out.println(rdrs.getColumnInfo().toString());
										rdrs.isBolbQuery();
										rdrs.clear();
									}
								}
								
								connectionClose(ejbName, classparser);
								
								
							} else {
								out.println(1);
							
								out.println(ejb_m.getReturnVarNameForDesign() + "|" + 
										    PluginResult.getRdTypeFor(ejb_m.getReturnType()) + "|" + 
										    PluginResult.getMaxLength(ejb_m.getReturnType())
										    );
							}
						} else if ((ejb_m.getReturnTypeName()).equals("com.tys.bizware.core.DataWindow")) {
							cur_method_name = ejb_m.getRDMethodName(); 
							if (cur_method_name.equals(redmethodName)){
								String params_name = ejb_m.getHumanlyParameterTypes();
	
								MethodComposer composer = new MethodComposer(classparser.getClassName(), methodName, params_name);
								RDArguments rd_args = new RDArguments(params_name, paramValues);
	
								Object retobj = null;						
									
								retobj = composer.invoke(ctx, ejbName, rd_args);
								
								if(debug){
									System.out.println("");
									System.out.println("");
									System.out.println(retobj.toString());
									System.out.println("");
									System.out.println("");
								}
								
								Class retclass = ejb_m.getReturnType();
								Method method = retclass.getMethod("getColumnName", null);
								Object colObj = method.invoke(retobj, null);
								if(colObj instanceof String[]){
									String[] cols = (String[])colObj;
									out.println(cols.length);
									
									for(int j=0; j<cols.length; j++){
										out.println(cols[j] + "|" + 12 + "|" + 16383);
									}
								}
								
							}
						} else {


							if (ejb_m.isArrayReturn()) {
								String userClassName =  PluginMethod.getClassNameFromObjectArray(ejb_m.getReturnType());
								if (debug) System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: userClassReturnType array=" + userClassName);
							
								UserReturnClass uc = new UserReturnClass(userClassName);
							
								int size = uc.getColumnCount();
								String[] names = uc.getColumnNames();
							
								out.println(size);
								
								for (int ii=0; ii<size; ii++) {
									String name = names[ii];
									
									out.println(name + "|" +
												uc.getRdTypeForVarName(name) + "|" +
												PluginResult.getMaxLength(uc.getClassForVarName(name))
									);
								}								
							
							} else {
								if (debug) System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: userClassReturnType not array=" + ejb_m.getReturnType());
							
								UserReturnClass uc = new UserReturnClass(ejb_m.getReturnType());
							
								int size = uc.getColumnCount();
								String[] names = uc.getColumnNames();
							
								out.println(size);
								for (int k=0; k<size; k++) {
									String name = names[k];
									
									out.println(name + "|" +
												uc.getRdTypeForVarName(name) + "|" +
												PluginResult.getMaxLength(uc.getClassForVarName(name))
									);
								}
							}
						}
						break;
					}
				}
				if (!isexist_method) {
					throw new Exception(ErrorMessage.get("00054") + " (" +
										ejbName + ", " +
										redmethodName + ")");
				}
			} catch (Exception e) {
				
				
				if (debug) {
					System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: " + e);
				}
				e.printStackTrace();
				RdLog.Log(getClass().getName(),
						"getSelectEJBMethodInfo(" + ejbName + ":" + methodName + ")",
						e,
						0);
				try {
					String msg = e.toString();
					if(msg == null) msg = e.getClass().getName();
					
					if (e instanceof NoSuchMethodException) {
						out.println("0|" + ErrorMessage.get("00054") + " (" +
								ejbName + ", " +
								redmethodName + ") " +
								e.toString()
								);
					} else if (e instanceof InvocationTargetException) {
						out.println("0|" + redmethodName + 
							" wrong data type " +
							"(" + e.toString() + ")");
					} else {
						out.println("0|" + msg + "(" + e.toString() + ")");
					}
					e.printStackTrace();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		} else {
			System.out.println("EJBMiddleWare: getSelectEJBMethodInfo: ctx is null");
		}
	}
	
	
	public void getEJBMethodFetch(String ejbName, String method_name, String rdmethod_name, String[] param_values)
	{
		if (debug) {
			String param = "ejbName=" + ejbName + ", methodName=" + method_name + ", redmethodName=" + rdmethod_name;
			String value = "paramValues=";
			if (param_values == null) {
				value += "null";
			} else {
				for (int i = 0; i < param_values.length; i++) {
					value += param_values[i];
					value += " ";
				}
			}
			
			RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "EJB Fetch Start", 0);
			RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", param, 0);
			RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", value, 0);
		}
		
		if (ctx != null) {
			try {
				Object home = ctx.lookup(ejbName);
				MetaParser metaParser = new MetaParser((EJBHome)home);
				ClassParser classparser = metaParser.getClassParser();
				
				Method[] methods = classparser.getMethods();
				
				boolean isexist_method = false;
				PluginMethod ejb_m = null;
													
				for (int i=0; i<methods.length; i++)
				{
					Method m = methods[i];
					ejb_m = new PluginMethod(m);
					
					String cur_method_name = ejb_m.getRDMethodName();
					if (debug) {
						RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Method: " + cur_method_name, 0);
					}
					
					if (!cur_method_name.equals(rdmethod_name)) {
						continue;
					} else {
						if (debug) {
							RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Method match ok.", 0);
						}
					}
					
					isexist_method = true;
					
					String params_name = ejb_m.getHumanlyParameterTypes();
							
					MethodComposer composer = new MethodComposer(classparser.getClassName(), method_name, params_name);
					RDArguments rd_args = new RDArguments(params_name, param_values);

					Object retobj = null;

					if (debug) {
						RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Method invoke.", 0);
					}
						
					retobj = composer.invoke(ctx, ejbName, rd_args);
					if (retobj == null)
					{
						if (debug) {
							RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is null.", 0);
						}
						out.println("1|1008|0");
						return;
					}
											
					PluginResult result = new PluginResult(composer, retobj, cur_method_name);
					
					out.println("1|1008|0");
						
					if (result.isExpectedReturnType()) {
							
						if(result.isArray()){
							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is array.", 0);
							}
							
							out.println(1);
							
							out.print(ejb_m.getReturnVarNameForDesign() + "|" + 
										result.getRDType() + "|"
							);
								
							out.println(result.getArrayLength() + RETURN_STRING_MAXLENGTH);
								
							int size = result.getArrayLength() ;
							Object[] list = result.getObjectArray();
								
							out.println("1|1008|0");
								
							if (result.isPrimitive()) {
								for (int ii=0; ii<size; ii++) {
									writeData(list[ii].toString());
									out.print("|");
								}
							} else {
								for (int ii=0; ii<size; ii++) {
									writeData(list[ii].toString());
									out.print("|");
								}
							}
						} else if (result.isResultSet()) {
							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is ResultSet.", 0);
							}
							
							Object obj = result.getObject();
							if (obj instanceof ResultSet) {
								ResultSet rs = (ResultSet) obj;
								printFetchColumnInfo(rs, false);
								out.println("1|1008|0");
								ResultSetMetaData retmt = rs.getMetaData();
								int colCount = retmt.getColumnCount();
								
								while(rs.next()) {
									for (int ii= 1; ii <= colCount; ii++) {
										String tmpdata = rs.getString(ii);
										if (!(tmpdata == null || (tmpdata.length() == 1 && tmpdata.charAt(0) == '\u0000'))) {
											writeData(tmpdata);
										} else {
											out.print("");
										}
										out.print("|");
									}
								}
								if(rs != null) rs.close();
							} else {
								SerializedResultSet rdrs = (SerializedResultSet) obj;
								out.println(rdrs.getColumnInfo().toString());
								out.println("1|1008|0");
								int colCount = rdrs.columnCount();
								
								while(rdrs.next()) {
									for (int ii = 1; ii <= colCount; ii++) {
										String tmpdata = rdrs.getString(ii);
										if (!(tmpdata == null || (tmpdata.length() == 1 && tmpdata.charAt(0) == '\u0000'))) {
											writeData(tmpdata);
										} else {
											out.print("");
										}
										out.print("|");
									}
								}
								rdrs.clear();
							}
							
							connectionClose(ejbName, classparser);
						} else {
							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is primitive.", 0);
							}
							
							out.println(1);
							
							out.println(ejb_m.getReturnVarNameForDesign() + "|" + 
										result.getRDType() + "|" +
										result.getStringValue().getBytes().length
							);
								
							out.println("1|1008|0");
								
							if(result.isBoolean()){
								if (result.getStringValue().toLowerCase().equals("true")) {
									out.print(RETURNTRUE);
								} else {
									out.print(RETURNFALSE);
								}
							} else {
							    writeData(result.getStringValue());
							}
							
							out.print("|");							
						}
							
					} else if ((ejb_m.getReturnTypeName()).equals("com.tys.bizware.core.DataWindow")) {
						
						cur_method_name = ejb_m.getRDMethodName(); 
						
						if (cur_method_name.equals(rdmethod_name)){
																																
							params_name = ejb_m.getHumanlyParameterTypes();
	
							composer = new MethodComposer(classparser.getClassName(), method_name, params_name);
							rd_args = new RDArguments(params_name, param_values);
							retobj = null;						
							retobj = composer.invoke(ctx, ejbName, rd_args);
							
							if(debug){
								System.out.println("");
								System.out.println("");
								System.out.println(retobj.toString());
								System.out.println("");
								System.out.println("");
							}
							
							Class retclass = ejb_m.getReturnType();
							Method method = retclass.getMethod("getColumnName", null);
							Object colObj = method.invoke(retobj, null);
							if(colObj instanceof String[]){
								String[] cols = (String[])colObj;
								out.println(cols.length);
								
								for(int j=0; j<cols.length; j++){
									out.println(cols[j] + "|" + 12 + "|" + 16383);
								}
							}
							

							method = retclass.getMethod("getRowCount", null);
							Object rowCountObj = method.invoke(retobj, null);
							
							int rowcount = Integer.parseInt(rowCountObj.toString());
							out.println("1|1008|0");
							
							for(int k=0; k<rowcount; k++){
								Class typePara[] = {int.class};
								method = retclass.getMethod("getRow", typePara);
								Object[] initPara = { new Integer(k) };
								
								Object rowObj = method.invoke(retobj, initPara);
								if(rowObj instanceof String[]){
									String[] rowData = (String[])rowObj;

									for(int j=0; j<rowData.length; j++){
										out.print(rowData[j] + "|");
									}
								}								
							}
						}
					} else {
						if (result.isArray()) {

							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is user object array.", 0);
							}
							
							int size = result.getArrayLength();
							Object[] list = result.getObjectArray();
							
							UserReturnClass uc = (size == 0)
								? new UserReturnClass(PluginMethod.getClassNameFromObjectArray(ejb_m.getReturnType()))
								: new UserReturnClass(list[0].getClass());
							
							int columnCount = uc.getColumnCount();
							String[] columnNames = uc.getColumnNames();
							
							out.println(columnCount);
							
							for (int j=0; j<columnCount; j++) {
								String name = columnNames[j];
								
								out.println(name + "|" +
											uc.getRdTypeForVarName(name) + "|" +
											uc.getMaxLength()
								);
							}
							
							out.println("1|1008|0");
							
							for (int k = 0; k < size; k++) {
								Object array_obj = list[k];
								Object[] args = new Object[0];
								for (int j = 0; j < columnCount; j++) {
									String columnName = columnNames[j];
									String methodName = "get" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1);
									Method invoke_m = array_obj.getClass().getMethod(methodName, null);
									Object r = invoke_m.invoke(array_obj, args);
									if (r == null) {
										writeData("");
									} else {
										writeData(r.toString());
									}
									out.print("|");
								}
							}
						} else {
							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Return object is user object.", 0);
							}
							
							UserReturnClass uc = new UserReturnClass(result.getReturnClass());
							
							int columnCount = uc.getColumnCount();
							String[] columnNames = uc.getColumnNames();
							
							out.println(columnCount);
							
							if (debug) {
								RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Column count: " + columnCount, 0);
							}
							
							for (int j = 0; j < columnCount; j++) {
								if (debug) {
									RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", "Column[" + j + "]: " + columnNames[j], 0);
								}
								String name = columnNames[j];
								
								out.println(name + "|" +
											uc.getRdTypeForVarName(name) + "|" +
											uc.getMaxLength()
								);
							}

							out.println("1|1008|0");
							Object[] args = new Object[0];
							for (int j = 0; j < columnCount; j++) {
								String columnName = columnNames[j];							
								String methodName = "get" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1);
								if (debug) {
									RdLog.Log(this.getClass().getName(), "[DEBUG EJB]", (columnNames[j] + "-->" + methodName), 0);							
								}
								
								Method invoke_m = (result.getReturnClass()).getMethod(methodName, null);
								Object r = invoke_m.invoke(retobj, args);
								if (r == null) {
									writeData("");
								} else {
									writeData(r.toString());
								}
								out.print("|"); 
							}
						}
					}
					break;
				}
				if (!isexist_method)
				{
					throw new Exception(ErrorMessage.get("00054") + " (" +
										ejbName + ", " +
										rdmethod_name + ")");
				}
			} catch (Exception e) {
				RdLog.Log(getClass().getName(),
						"getEJBMethodFetch(" + ejbName + ":" + rdmethod_name + ")",
						e,
						0
				);				
				try {
					String msg = e.getMessage();
					if(msg == null)	msg = e.getClass().getName();
					if (e instanceof InvocationTargetException) {
						out.println("0|" + rdmethod_name + 
									" incorrect input parameter data - " + 
									getStackTraceAsCauseByString(e));
					} else {
						out.println("0|getEJBMethodFetch(" + ejbName 
								+ ":" + method_name + ") - " + e.toString());
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}
	
	private static String getStackTraceAsCauseByString( Throwable e )
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter( stringWriter );
		e.printStackTrace( printWriter );
		StringBuffer error = stringWriter.getBuffer();
		
		String errmsg = error.toString();
		if (errmsg == null) errmsg = "";
		
		int inx = errmsg.indexOf("Caused by:");
		if (inx != -1) {
			return errmsg.substring(inx + "Caused by:".length());
		} else {
			return errmsg;
		}
		
	}


	private void connectionClose(String ejbName, ClassParser classparser) {
		if (debug){ 
			System.out.println("EJBMiddleWare: connectionClose: ejbName=" + ejbName + 
				", classParser=" + classparser); 
		}
		try {
			MethodComposer composer = new MethodComposer(classparser.getClassName(), "close", "");
			String[] v=null;
			RDArguments rd_args = new RDArguments("", v);
	
			composer.invoke(ctx, ejbName, rd_args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private boolean printFetchColumnInfo(ResultSet rsFetch, boolean subfetch) throws Exception
	{
		if (debug) {
			System.out.println("EJBMiddleWare: printFetchColumnInfo:");
		}
		
		StringBuffer retColinfo = new StringBuffer();
		boolean blob = false;
		int coltype = 0;
		int collength = 0;
		
		if(rsFetch != null) {
			java.sql.ResultSetMetaData retmt = rsFetch.getMetaData();

			int colCount = retmt.getColumnCount();
			int i = 1;
			if(subfetch){
				i = 2;
				out.println(colCount - 1);
			}else{
				out.println(colCount);
			}
	
			for (; i <= colCount; i++)
			{
				retColinfo.append(retmt.getColumnName(i));
				retColinfo.append('|');
				coltype = Integer.parseInt(RDDBAgent.getRDColumnType(retmt.getColumnType(i)));
				if ((coltype == -1) || (coltype == -2) || (coltype == -3) || (coltype == -4)) {
					blob = true;
				}
				retColinfo.append(coltype);
				retColinfo.append('|');
				
				if (coltype == -1) {
					collength = 16384;
				} else {
					collength = retmt.getColumnDisplaySize(i);
				}
				
				if (coltype  == 9 || coltype == 10 || coltype == 11) {
					collength += 20 ;	
				}
				
				retColinfo.append(collength);
				collength = 0;
				coltype = 0;
				out.println(retColinfo.toString());
				retColinfo.delete(0, retColinfo.length());
			}
		}
		return blob;
	}
	
	
	// Escapes backquotes and the '|' field separator before writing a value.
	private void writeData(String compData) throws Exception{
		compData = RDUtil.replace(compData,"`","``");
		if(compData.indexOf("|") == -1){
			out.print(compData);
		}else{
			compData = RDUtil.replace(compData,"|","`|");				
			out.print(compData);
		}
	}
}
