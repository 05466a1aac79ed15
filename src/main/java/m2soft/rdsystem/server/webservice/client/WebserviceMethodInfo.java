/*
 * Wraps one reflected remote-interface method with an optional WSDL operation and optional source
 * parameter names. Type and name lookups are taken from the Method. Parameter names come from
 * setParameterNames when available and fall back to positional names otherwise.
 */
package m2soft.rdsystem.server.webservice.client;

import java.lang.reflect.Method;

import m2soft.rdsystem.server.core.plugin.PluginMethod;

/** 원격 인터페이스의 메소드 하나와 그 파라미터 이름 */
public class WebserviceMethodInfo {
  Method method = null;
  WebserviceOperation operation = null;
  String[] parameterNames = null;

  public WebserviceMethodInfo(Method m) {
   method = m;
  }

  public WebserviceMethodInfo(Method m, WebserviceOperation op) {
   method = m;
   operation = op;
  }

  public void setParameterNames(String[] names) { parameterNames = names; }

  public Method getMethod() { return method; }

  public Class[] getParameterTypes() { return method.getParameterTypes(); }

  /** 이름을 모르면 arg0, arg1, ... */
  public String getParameterName(int i) {
   // Names are used only while the index is in range: with {"symbol"}, index 0 gives "symbol" and
   // index 1 gives "arg1".
   if (parameterNames != null && i < parameterNames.length) return parameterNames[i];
   return "arg" + i;
  }

  public String getMethodName() { return method.getName(); }

  /** 클라이언트에 주는 RD 메소드 이름 (예: getPrice(String)) */
  public String getSearchKeyString() {
   try {
    // If PluginMethod cannot resolve a parameter class, the plain method name, without a parameter
    // list, is used as the key.
    return new PluginMethod(method).getRDMethodName();
   } catch (ClassNotFoundException e) {
    return method.getName();
   }
  }
}
