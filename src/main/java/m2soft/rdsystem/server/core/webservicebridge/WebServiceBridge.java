/*
 * Loads web service definitions from WSDL addresses in the web service properties, and exposes
 * each service's methods to the reporting server as a plugin. A static table maps each service
 * name to its generated interface info; the table is filled once when the class loads and again
 * whenever loadingWebService is called. The design-time calls getServiceList, getServiceUnit,
 * getDesignParamInfo and getDesignMetaInfo describe services, methods, parameters and result
 * columns. service then calls the remote method through the generated locator and proxy, and
 * writes a header, the column descriptions and the escaped '|'-terminated values to the writer.
 * getDesignMetaInfo drives the column layout that service writes.
 */
package m2soft.rdsystem.server.core.webservicebridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.plugin.ArgumentInfo;
import m2soft.rdsystem.server.core.plugin.ColumnInfo;
import m2soft.rdsystem.server.core.plugin.DesignMetaInfo;
import m2soft.rdsystem.server.core.plugin.DesignParamInfo;
import m2soft.rdsystem.server.core.plugin.ParamInfo;
import m2soft.rdsystem.server.core.plugin.Plugin;
import m2soft.rdsystem.server.core.plugin.PluginMethod;
import m2soft.rdsystem.server.core.plugin.PluginResult;
import m2soft.rdsystem.server.core.plugin.ServiceUnitInfo;
import m2soft.rdsystem.server.core.plugin.WebServiceDesignMetaInfoSource;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.WebServicePropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;
import m2soft.rdsystem.server.webservice.client.WebserviceInterfaceInfo;
import m2soft.rdsystem.server.webservice.client.WebserviceMethodInfo;
import m2soft.rdsystem.server.webservice.client.WsdlAnalysis;

/**
 * 웹서비스 브릿지 플러그인 
 */
public class WebServiceBridge extends Plugin implements WebServiceDesignMetaInfoSource {

    /**
     * When true, caught exceptions print stack traces and extra trace lines go to standard output;
     * logging through RdLog happens either way.
     */
    public static boolean debug = false;
    /**
     * Return kinds reported in ServiceUnitInfo: RETURNABLE when the method's return type is not
     * one PluginMethod treats as expected, RETURN when it is, and VOID when the return type name
     * contains "void".
     */
    final static int RETURNABLE = 0, VOID = 1, RETURN = 2;
    /**
     * Digits printed in place of a boolean result: "true" in any letter case prints 1, and any
     * other text prints 0.
     */
    final static int RETURNTRUE = 1, RETURNFALSE = 0;
    final static int RETURN_STRING_MAXLENGTH = 1024;
    /** key=service 이름 value=WebserviceInterfaceInfo */
    static Hashtable serivceList = new Hashtable();
    /**
     * Writer for the current service call, set at the start of service and used by writeData, so
     * writeData must only run after service has set it.
     */
    RDOutputStreamWriter out = null;
    boolean outEncoding = false;
    /**
     * Sentinel type code checked against parameter and column types; meeting it makes the design
     * calls throw UnsupportedParamException.
     */
    final static int UNSUPPORTED_TYPE = -99;

    static {
        // Runs once when the class is loaded, so the service table is filled before any instance
        // answers a request.
        loadingWebService();
    }

    /**
     * Scans every property key, and for each key ending in ".wsdlurl" analyses that WSDL and
     * registers the result under the service name. A service that fails is logged and skipped, so
     * one bad WSDL does not stop the others from loading.
     */
    public static void loadingWebService() {
        // Clearing first makes a reload replace the table rather than merge into it, so services
        // removed from the properties disappear.
        serivceList.clear();

        WebServicePropertyManager wp =
            WebServicePropertyManager.getInstance();

        if (wp != null) {
            Server.debugPrint("Loading WebService ");

            // One dot is printed per property pair, not per service, as a progress indicator on
            // the console.
            for (int i = 0; i < wp.getPairs().length; i++) {
                System.out.print(".");

                String name = wp.getPairs()[i].getKey();
                if (name.endsWith(".wsdlurl")) {
                    // The service name is the key up to its last dot, e.g. "member.wsdlurl" gives
                    // "member", which is then used to read "member.wsdlurl" and "member.pkgname".
                    String serviceName =
                        name.substring(0, name.lastIndexOf("."));

                    String wsdlurl =
                        wp.getProperty(
                            serviceName + ".wsdlurl");

                    // The package name is optional; without it WsdlAnalysis is built from the URL
                    // alone.
                    String pkgname =
                        wp.getProperty(
                            serviceName + ".pkgname",
                            null);

                    WsdlAnalysis wa = null;

                    if (wsdlurl != null) {
                        if (pkgname == null) {
                            wa = new WsdlAnalysis(wsdlurl);
                        } else {
                            wa =
                                new WsdlAnalysis(
                                    wsdlurl,
                                    pkgname);
                        }
                        // Catches Throwable, so errors as well as exceptions from analysis only
                        // skip this service and never abort the static initializer.
                        try {
                            wa.process();

                            // Only services whose processing completes reach the table, stored
                            // with the analysed package name and output directory.
                            serivceList.put(
                                serviceName,
                                new WebserviceInterfaceInfo(
                                    wa.getPakcageName(),
                                    wa.getOutputDirectory()));
                        } catch (Throwable ex) {
                            if (debug) ex.printStackTrace();
                            RdLog.Log(
                                "WebServiceBridge",
                                "service name Loading("
                                    + serviceName
                                    + ") :"
                                    + wsdlurl
                                    + ")",
                                ex,
                                0);
                        }
                    }
                }
            }
            System.out.println(" done.");
        }
    }

    public WebServiceBridge() {}

    /**
     * 서버에서 사용할 수 있는 service 의 이름을 문자열 배열로 반환한다
     * @return String[] service이름이 들어있는 문자열 배열
     */
    public String[] getServiceList() throws Exception {
        int i = 0;
        // The array is sized from the table before enumeration; Hashtable key order is
        // unspecified, so names come back in no fixed order.
        String[] list = new String[serivceList.size()];
        for (Enumeration e = serivceList.keys();
            e.hasMoreElements();
            ) {
            list[i++] = (String) e.nextElement();
        }
        return list;
    }

    /**
     * Every lookup by service name goes through here; an unknown name yields null, which callers
     * turn into a null result or an error line.
     */
    private WebserviceInterfaceInfo getWebServiceInfo(String serviceName)
        throws Exception {
        WebserviceInterfaceInfo interfaceInfo = null;

        interfaceInfo = (WebserviceInterfaceInfo) serivceList.get(serviceName);

        return interfaceInfo;
    }

    /**
     * 지정된 service에 속한 메소드 정보를 배열로 반환한다
     * @param serviceName 대상 service의 이름
     * @return ServiceUnitInfo[] service가 없으면 null
     * @see #getDesignParamInfo
     * @see #getDesignMetaInfo
     */
    public ServiceUnitInfo[] getServiceUnit(String serviceName)
        throws Exception {
        int size = 0;
        ServiceUnitInfo[] list = null;
        WebserviceInterfaceInfo interfaceInfo =
            getWebServiceInfo(serviceName);

        if (interfaceInfo != null) {
            WebserviceMethodInfo methodInfo = null;
            size = interfaceInfo.getWebserviceMethodCount();
            // One slot per method the interface info reports, in the same index order.
            list = new ServiceUnitInfo[size];
            try {
            	int returnType = VOID;
                for (int i = 0; i < size; i++) {
                    methodInfo =
                        interfaceInfo.getWebserviceMethodInfo(i);
                    Method m = methodInfo.getMethod();
                    PluginMethod webserivce_m = new PluginMethod(m);
                    String method_name = webserivce_m.getName();

                    if(debug) System.out.println(
                        "WebServiceBridge: getServiceUnit: original method name="
                            + m.getName());
                    
                    // A method named "close" gets no ServiceUnitInfo, so its slot in the array
                    // stays null.
                    if (!method_name.equals("close")) { //close() 메소드는 목록에 나오지 않게 한다

                        // returnType is reassigned for every listed method, so the value from an
                        // earlier iteration never carries over.
                        if (!webserivce_m.isExpectedReturnType()) {
                            returnType = RETURNABLE;
                        }else{
                            returnType = RETURN;
                        }

                        //리턴타입 이름에 void 가 들어 있으면 VOID 처리
                        String return_type_name = webserivce_m.getReturnTypeName();
                        // A return type name containing "void", e.g. "void", overrides the earlier
                        // choice and marks the method VOID.
                        if(return_type_name.indexOf("void") != -1 ) {
                            returnType = VOID;
                        }                        
                        list[i] =
                            new ServiceUnitInfo(
                                method_name,
                                webserivce_m.getRDMethodName(),
                                returnType);
                    }
                }
            } catch (Exception e) {
                // A failure while building entries is logged and swallowed, and the array filled
                // so far is still returned.
                try {
                    if (debug) e.printStackTrace();
                    RdLog.Log(
                        getClass().getName(),
                        "getServiceUnit(" + serviceName + ")",
                        e,
                        0);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 지정된 service 의 메소드에 대한 파라미터 정보를 반환한다
     * @param serviceName 대상 service의 이름
     * @param unitName 파라미터 정보를 요청할 메소드의 이름
     * @return DesignParamInfo service나 메소드가 없으면 null
     * @exception Exception 지원하지 않는 파라미터 타입인 경우
     * @see DesignParamInfo
     * @see #getServiceUnit
     * @see #getDesignMetaInfo
     */
    public DesignParamInfo getDesignParamInfo(
        String serviceName,
        String unitName)
        throws Exception {
        ParamInfo[] paraminfos = null;
        DesignParamInfo ret = null;
        WebserviceInterfaceInfo wservice =
            getWebServiceInfo(serviceName);
        if (wservice != null) {
            WebserviceMethodInfo mInfo =
                wservice.searchWebserviceMethodInfo(unitName);
            if (mInfo != null) {
                // Parameters are described in declaration order, pairing each type with the name
                // the method info holds for that index.
                Class[] c = mInfo.getParameterTypes();
                int paramCount = c.length;
                paraminfos = new ParamInfo[paramCount];
                for (int i = 0; i < paramCount; i++) {
                    paraminfos[i] = getMakeParamInfo(c[i],mInfo.getParameterName(i) );
                    // The first unsupported parameter aborts the whole request with message 00048,
                    // naming the service, the parameter class and the method.
                    if (
                        paraminfos[i].getType()
                            == UNSUPPORTED_TYPE) {
                        throw new UnsupportedParamException(
                            ErrorMessage.get("00048")
                                + " ("
                                + serviceName
                                + ") \""
                                + c[i].getName()
                                + "\" of "
                                + unitName);
                    }
                }
                ret = new DesignParamInfo(paraminfos);
            }
        }
        return ret;
    }

    /**
     * Builds the result columns for one method: a single column for a directly returnable type, or
     * one column per property of a user return class. Any failure is logged and rethrown; null is
     * returned only when the service is unknown.
     */
    public DesignMetaInfo getDesignMetaInfo(
        String serviceName,
        String unitName)
        throws Exception {

        ColumnInfo[] columnInfos = null;
        DesignMetaInfo ret = null;
        WebserviceInterfaceInfo wservice =
            getWebServiceInfo(serviceName);
        if (wservice != null) {
            WebserviceMethodInfo mInfo =
                    wservice.searchWebserviceMethodInfo(unitName);

            // An unknown unitName leaves mInfo null, so the call below throws inside this try and
            // is logged and rethrown like any other failure.
            try {
                PluginMethod plugin_m = new PluginMethod(mInfo.getMethod());
                // A return type PluginMethod accepts directly becomes a single column named after
                // the type, with its type code and maximum length from PluginResult.
                if( PluginMethod.isExpectedReturnTypeWebService( plugin_m.getReturnType() ) ){
                    
                    if(debug) System.out.println(
                        "WebServiceBridge: getDesignMetaInfo: expectedReturnType="
                            + plugin_m );

                    //Plugin return처리
                    columnInfos = new ColumnInfo[1];
                    columnInfos[0] =
                        new ColumnInfo(
                            plugin_m.getReturnTypeName(),
                            PluginResult.getRdTypeFor(plugin_m.getReturnType() ),
                            PluginResult.getMaxLength(plugin_m.getReturnType() ));

                }else{
                    //str, int, double,.. java 에서 기본적으로 리턴할 수 있는 것 외에는 전부처리
                    //지원하지 않는 리턴 클래스면 Exception
                    if( plugin_m.getReturnType().getName().startsWith("java.") ) {
                        // Any other class from a java. package cannot be split into columns, so it
                        // is rejected with message 00049.
                        throw new UnsupportedParamException(
                            ErrorMessage.get("00049")
                                + " ("
                                + serviceName
                                + ") \""
                                + ( plugin_m.getReturnType().getName() )
                                + "\" of "
                                + unitName);
                    }

                    AxisUserReturnClass uc = null;
                    // For an array return the element class name is taken from the array type and
                    // loaded through the service's own class loader; otherwise the return class is
                    // used as is.
                    if( plugin_m.isArrayReturn() ){
                        //return type LwUser[] 인 경우
                        String userClassName = PluginMethod.getClassNameFromObjectArray( plugin_m.getReturnType() );
                        uc = new AxisUserReturnClass( wservice.getClassLoader().loadClass(userClassName) );
                    }else{
                        //return type LwUser 인 경우
                        uc = new AxisUserReturnClass( plugin_m.getReturnType() );
                    }
                    
                    if(debug) System.out.println(
                        "WebServiceBridge: getDesignMetaInfo: userClassReturnType ="
                            + plugin_m.getReturnType() );
                    
                    if (uc != null) {
                        // Column count and names come from AxisUserReturnClass; each column's type
                        // code and maximum length are derived from the class of that property.
                        int size = uc.getColumnCount();
                        String[] names = uc.getColumnNames();
                        columnInfos = new ColumnInfo[size];
                        for (int i = 0; i < size; i++) {
                            String name = names[i];
                            columnInfos[i] =
                                new ColumnInfo(
                                    name,
                                    uc.getRdTypeForVarName(name),
                                    PluginResult.getMaxLength(uc.getClassForVarName(name)) );
                            // A property whose type maps to the sentinel stops the build with
                            // message 00049, naming the property class.
                            if (
                                columnInfos[i]
                                    .getTypeOfJavaSqlTypes()
                                    == UNSUPPORTED_TYPE) {
                                throw new UnsupportedParamException(
                                    ErrorMessage.get("00049")
                                        + " ("
                                        + serviceName
                                        + ") \""
                                        + uc.getClassForVarName(name)
                                        + "\" of "
                                        + unitName);
                            }
                        }
                    }else {
                        if(debug) System.out.println(
                            "WebServiceBridge: getDesignMetaInfo: userClassReturnType NOT FOUND: "
                                + plugin_m.getReturnType() ) ;
                        RdLog.Log(
                            this.getClass().getName(),
                            "getDesignMetaInfo",
                            "WebServiceBridge: getDesignMetaInfo: userClassReturnType NOT FOUND: "+ plugin_m.getReturnType() ,                             
                            0 );
                    }
                }
            } catch (Exception e) {
                if (debug) e.printStackTrace();
                RdLog.Log(
                    getClass().getName(),
                    "getDesignMetaInfo("
                        + serviceName
                        + ":"
                        + unitName
                        + ")",
                    e,
                    0 );
                // Rethrowing after logging lets service report the failure in its own error line.
                throw e;
            }
            // columnInfos is still null only if nothing above assigned it; for a known service the
            // metadata always wraps whatever was built.
            ret = new DesignMetaInfo(columnInfos);
        }
        return ret;
    }

    /**
     * Calls one method of a loaded service and writes its result to out. Unknown services or
     * methods produce a single "0|" line with messages 00046 or 00050; failures during the call
     * also become a "0|" line, but errors while creating the locator or finding the proxy method
     * propagate to the caller.
     */
    public void service(RDOutputStreamWriter out,String serviceName, String unitName,
        ArgumentInfo[] argumentInfos)
        throws Exception {
        // Stored before anything is written, because writeData reads the field rather than taking
        // the writer as a parameter.
        this.out = out;

        WebserviceInterfaceInfo webservcie_info = getWebServiceInfo(serviceName);
        WebserviceMethodInfo minfo =null;

        if( debug)System.out.println("execute service start: "+ serviceName +":"+unitName);

        if (webservcie_info != null) {
            minfo = webservcie_info.searchWebserviceMethodInfo(unitName);
            if (minfo != null) {

                // The locator class is created through its no-argument constructor, and the proxy
                // getter is then called by the name held in the interface info.
                Class service_locator_class = webservcie_info.getServiceLocatorClass();
                Object service_locator = service_locator_class.newInstance(); //ex: new (MemberService)ServiceLocator(); 
                
                //ex: Stock proxy = ((StockPriceServiceLocator) stockPrice).getStockPrice();
                Method m_for_proxy = service_locator_class.getMethod( webservcie_info.getProxyGetterMethodName(), null );
                // The proxy method is found by name and the declared parameter types, so the exact
                // signature from the generated interface must exist on the proxy class.
                Object proxy = m_for_proxy.invoke(service_locator, null);

                //ex: Object return_obj = (Object)proxy.searchByJUMIN();
                Method proxyMethod = proxy.getClass().getMethod( minfo.getMethodName(), minfo.getParameterTypes() );
                // Everything from here, including metadata building, argument conversion and the
                // remote call, is caught below and reported as an error line instead of thrown.
                try{

                    // Metadata is rebuilt on every call and decides both the column lines and
                    // which getters are read for each value.
                    DesignMetaInfo metainfo = getDesignMetaInfo(serviceName, unitName);
                    Object[] instanceObjs=null;
                    if(argumentInfos !=null ){
                        String[] paramValue = new String[ argumentInfos.length];
                        for( int i=0; i<argumentInfos.length; i++ ){
                            paramValue[i] = argumentInfos[i].getValue();
                        }

                        // Each argument string becomes an object of the wrapper or declared class
                        // through its String constructor, e.g. an int parameter with value "42"
                        // becomes new Integer("42"), which invoke then unboxes.
                        instanceObjs = getInstanceObjects( toArgumentTypes(minfo.getParameterTypes()), paramValue);
                    }

                    // With no argumentInfos the args array stays null, which reflection treats as
                    // no arguments.
                    Object resultObj =  proxyMethod.invoke(proxy, instanceObjs); 
                    // A null return from the remote method yields no WebServiceResult, and only
                    // the header line is written.
                    WebServiceResult result = resultObj == null ? null : new WebServiceResult(metainfo, resultObj,unitName); /*decide return type*/

                    if(result != null){
                        int columnCount = metainfo.getColumnCount();
                                            ColumnInfo[] colInfos=metainfo.getColumnInfos(); 
                                            // Output layout: a "1|1008|0" line, the column count,
                                            // one "name|type|maxLength" line per column, another
                                            // "1|1008|0" line, then the data fields.
                                            out.println("1|1008|0");

                                            out.println(columnCount);
                                            for(int i=0; i<columnCount; i++){
                                                    ColumnInfo colInfo =   colInfos[i];
                                                    // For example, a column "name" with type code 12 and
                                                    // length 50 is written as "name|12|50".
                                                    out.println(colInfo.getColumnName()+"|"+colInfo.getTypeOfJavaSqlTypes()+"|"+colInfo.getMaxLength());
                                            }

                                            out.println("1|1008|0");

                                            //리턴가능한 형태인 경우,
                                            if( result.isExpectedReturnType() ){
                                                // Each element of an array result is written as one
                                                // escaped field followed by "|" and a line break.
                                                if( result.isArray() ){
                                                    int size = result.getArrayLength();
                                                    Object[] list = result.getObjectArray();
                                                    for( int ii=0;ii<size; ii++ ){
                                                                    writeData( list[ii].toString() );
                                                                    out.println("|");
                                                            }
                                                }else{
                                                    //array 인 경우는 Object 로 처리 되었기 때문에 ::getStringValue();아닌경우만 가능하다.
                                                    if( result.isBoolean() ){
                                                        // A boolean result prints 1 or 0 instead of its
                                                        // text, compared case-insensitively against "true".
                                                        if( result.getStringValue().toLowerCase().equals("true")) 
                                                            out.print(  RETURNTRUE );
                                                        else
                                                            out.print( RETURNFALSE );
                                                    }else{
                                                        // Other scalar results are escaped and written as
                                                        // one field, followed by "|" with no line break.
                                                        writeData( result.getStringValue() );
                                                    }
                                                    out.print("|");
                                                }

                                                // 리턴불가능한 일반 class 인 경우,
                                            }else{
                                                String columnName = null;
                                                String methodName = null;                                                
                                                Object[] args = null;
                                                Object userResultSet = null;
                                                // For an array of user objects every column of every
                                                // element is written in turn, with no line break
                                                // between elements, so row boundaries follow from
                                                // the column count alone.
                                                if( result.isArray() ){
                                                	int size = result.getArrayLength();
                                                	Object[] list = result.getObjectArray();
                                                    Object array_obj = null;
                                                    for(int k=0; k<size; k++){
                                                        array_obj = list[k];
                                                        args = new Object[]{};
                                                        for(int j=0;j<columnCount; j++){
                                                                columnName = colInfos[j].getColumnName(); 
                                                                methodName= columnName;
                                                                // Column names become getter names by capitalising
                                                                // the first letter after "get", e.g. "userName"
                                                                // becomes "getUserName"; a column named exactly
                                                                // "get" or "is" is called as is.
                                                                if(! columnName.equals("get")
                                                                        && !columnName.equals("is") ){
                                                                    methodName ="get"+ columnName.substring(0,1).toUpperCase()+columnName.substring(1);                                                                
                                                                }

                                                                // The getter is looked up on the element's runtime
                                                                // class and must take no arguments.
                                                                Method invoke_m =  array_obj.getClass().getMethod(  methodName , null );
                                                                Object r = invoke_m.invoke( array_obj , args );
                                                                if( r != null ){
                                                                    writeData( r.toString() );
                                                                }else{
                                                                    // A null property is written as an empty field, so
                                                                    // every row keeps the same number of fields.
                                                                    writeData( "" );
                                                                }
                                                                out.print("|");
                                                                   
                                                        }
                                                    }
                                                }else  {
                                                    args = new Object[]{};
                                                    
                                                    // A single user object is read the same way: one
                                                    // getter per column, each value escaped and followed
                                                    // by "|".
                                                    for(int j=0;j<columnCount; j++){
                                                        columnName = colInfos[j].getColumnName(); 
                                                        methodName= columnName;
                                                        if(! columnName.equals("get")
                                                                && !columnName.equals("is") ){
                                                            methodName ="get"+ columnName.substring(0,1).toUpperCase()+columnName.substring(1);                                                                
                                                        }
                                                        // result.getObject is fetched for each column, and
                                                        // each getter is looked up on its runtime class.
                                                        userResultSet = result.getObject();

                                                        //객체 메소드를 실행한다. 동적으로.
                                                        Method invoke_m =  userResultSet.getClass().getMethod(  methodName , null );
                                                        Object r = null;
                                                        r = invoke_m.invoke( userResultSet , args );
                                                        if(  r == null  ){
                                                            writeData( "" );
                                                        }else{
                                                            writeData( r.toString() );
                                                        }
                                                        out.print("|");
                                                    }                                                    
                                                }
                                            }
                    }else{
                                                // Only the header line is written, with no column
                                                // lines or data.
                                                out.println("1|1008|0");
                    }

                }catch(Throwable  ex)
                {
                			// The message sent back is the Throwable's toString, e.g.
                			// "0|java.lang.NoSuchMethodException: getX", after the failure is
                			// logged.
                			ex.printStackTrace();

                                            if(debug)  ex.printStackTrace();
                                            RdLog.Log(
                                                    getClass().getName(),
                                                    "service("
                                                            + serviceName
                                                            + ":"
                                                            + unitName
                                                            + ")",
                                                    ex,
                                                    0 );
                                            String msg = "0|"+ex.toString();
                                            out.println(msg);
                }
            } else {
                // The service exists but has no such method: message 00050 with "service:unit".
                out.println("0|"+ErrorMessage.get("00050")
                                     + " - "
                                     + serviceName
                                     + ":"
                                     + unitName);
            }
        } else {
            // No service by that name is loaded: message 00046 with "service:unit".
            out.println(
                "0|"
                    +ErrorMessage.get("00046")
                    + " - "
                    + serviceName+":"+unitName);
        }
    }    
    
    /**
     * Replaces each primitive parameter type with its wrapper class, e.g. int becomes
     * Integer.class, because getInstanceObjects needs a public String constructor, which primitive
     * class tokens lack. Reference types pass through unchanged, and the array length and order
     * match the input.
     */
    private Class[] toArgumentTypes(Class[] types) {
        Class[] argTypes = new Class[types.length];
        for (int i = 0; i < types.length; i++) {
            Class t = types[i];
            if (t == Integer.TYPE) t = Integer.class;
            else if (t == Character.TYPE) t = Character.class;
            else if (t == Short.TYPE) t = Short.class;
            else if (t == Long.TYPE) t = Long.class;
            else if (t == Byte.TYPE) t = Byte.class;
            else if (t == Float.TYPE) t = Float.class;
            else if (t == Double.TYPE) t = Double.class;
            else if (t == Boolean.TYPE) t = Boolean.class;
            argTypes[i] = t;
        }
        return argTypes;
    }

    /**
     * Turns a comma-separated list of type names into classes, mapping the primitive names int,
     * char, short, long, byte, float and double to their wrapper names first, e.g.
     * "int,java.lang.String" gives Integer.class and String.class.
     */
    private Class[] getStringNameToClassTypes(String paramTypeArrayString) throws ClassNotFoundException {
        StringTokenizer st = new StringTokenizer( paramTypeArrayString, ",");
        int size = st.countTokens();
        
        Class[] param_types = new Class[size];
        
        int i=0;
        String s;
        while( st.hasMoreTokens() ){
            s = st.nextToken();
            // Wrapper classes are cached lazily in the static fields below, so each is loaded at
            // most once per class loader.
            if( s.equals("int")) {
                s = ((integerClass == null) ? 
                    (integerClass = classForName("java.lang.Integer")) : integerClass)
                                            .getName();
            } else if( s.equals("char") ) {
                s = ((characterClass == null) ?
                    (characterClass = classForName("java.lang.Character")) : characterClass)
                                    .getName();
            } else if( s.equals("short")) {
                s = ((shortClass == null) ? (shortClass = classForName("java.lang.Short"))
                        : shortClass).getName() ;                
            } else if( s.equals("long")) {
                s = ((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass)
                        .getName();                
            } else if( s.equals("byte")) {
                s = ((byteClass == null) ? (byteClass = classForName("java.lang.Byte")): byteClass)
                            .getName();                
            } else if( s.equals("float")) {
                s = ((floatClass == null) ? (floatClass = classForName("java.lang.Float"))
                            : floatClass).getName();                
            } else if( s.equals("double")) {
                s = ((doubleClass == null) ? (doubleClass = classForName("java.lang.Double"))
                            : doubleClass).getName();                
            }
            // Any other token must be a fully qualified class name; otherwise Class.forName throws
            // ClassNotFoundException to the caller.
            param_types[i++] = Class.forName( s );
        }
        return param_types;
    }
    
    static Class integerClass;
    static Class characterClass;
    static Class shortClass;
    static Class longClass;
    static Class byteClass;
    static Class floatClass;
    static Class doubleClass;
    static Class stringClass;    
    /**
     * Builds one argument object per string by calling the String constructor of the matching
     * class in cs, e.g. cs[0]=Integer.class and ss[0]="7" give Integer 7. A null string array
     * yields an empty array, and the first failing conversion is thrown to service.
     */
    private Object[] getInstanceObjects(Class[] cs, String[] ss) throws Throwable {
        int size = 0;
        if (ss != null){
            size = ss.length;    
        }
        Object[] objs = new Object[size];
        // i advances only after a successful construction, and a failure leaves the loop through
        // the rethrow.
        for(int i=0; i<size;){
            try {
                Class[] conTypes = new Class[1];
                // The constructor wanted always takes exactly one String.
                conTypes[0] = (stringClass == null) ? ( stringClass = classForName("java.lang.String"))  : stringClass;
                
                // getConstructor throws NoSuchMethodException when the class has no public String
                // constructor, and a constructor such as Integer(String) throws
                // NumberFormatException on text like "abc".
                Constructor con = cs[i].getConstructor(conTypes);

                if (con != null) {
                    Object[] args = new Object[1];
                    args[0] = ss[i];
                    objs[i] = con.newInstance(args);
                    i++;
                }else{
                    throw new NoSuchMethodException(ErrorMessage.get("00051") +" ("+ ss[i]+ ", "+ cs[i].getName()+")" );
                }
            } catch (Throwable e) {
                throw e;    
            }
        }
        return objs;
    }

    /**
     * Derives the parameter's maximum length and type code from PluginResult for its class and
     * pairs them with the parameter name.
     */
    private ParamInfo getMakeParamInfo(Class c, String paramName) {
        int maxLength = PluginResult.getMaxLength(c);
        int rdType = PluginResult.getRdTypeFor(c);
        
        // The type code is narrowed to a byte; a code of UNSUPPORTED_TYPE (-99) survives the cast
        // unchanged, so the check in getDesignParamInfo still matches it.
        return new ParamInfo( paramName, (byte)rdType, maxLength);
    }    
        
    /**
     * Escapes one value for the '|'-delimited output: each backtick is doubled and each "|" is
     * prefixed with a backtick, e.g. "a|b`c" becomes "a`|b``c".
     */
    public void writeData(String compData) throws Exception {
        // Backticks are doubled before pipes are escaped; in the other order the backtick added
        // before each "|" would be doubled too.
        compData = RDUtil.replace(compData, "`", "``");
        if (compData.indexOf("|") == -1) {
            out.print(compData);
        } else {
            compData = RDUtil.replace(compData, "|", "`|");
            out.print(compData);
        }
    }
    
    /**
     * Wraps Class.forName so a missing class raises NoClassDefFoundError, an unchecked error,
     * which lets the lazy caches above be filled inside expressions without handling a checked
     * exception.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }     

}
