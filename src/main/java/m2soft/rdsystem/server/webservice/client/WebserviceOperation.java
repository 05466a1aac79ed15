package m2soft.rdsystem.server.webservice.client;

/** WSDL 의 operation 하나 (이름). */
public class WebserviceOperation {
  String name = null;

  public WebserviceOperation(String name) {
   this.name = name;
  }

  public String getName() { return name; }
}
