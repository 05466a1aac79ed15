/*
 * Keeps operations in a Vector and returns the one at a given position.
 */
package m2soft.rdsystem.server.webservice.client;

import java.util.Vector;

/** WSDL 문서의 operation 목록. */
public class WsdlDocument {
  Vector operations = new Vector();

  public WebserviceOperation getOperation(int index) {
   return (WebserviceOperation) operations.elementAt(index);
  }
}
