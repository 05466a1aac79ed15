/*
 * Extends java.util.Properties with loading and saving by file path, typed getters, and setters
 * that only add keys not yet present. Because isAvailable reports whether a key is absent,
 * setObject and setValue return false and leave the map unchanged when the key already exists.
 */
package m2soft.rdsystem.server.core.rddbagent.catalog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import m2soft.rdsystem.server.core.install.Message;

/**
 * <p>Description : collection management properties Class</p>
**/
public class CmProperties extends Properties {
  private static final long serialVersionUID = 2803382376555751858L;

  /**
   * An IOException from opening or reading the file is passed on to the caller unchanged.
   */
  public void loadFromFile(String dir) throws Exception {
    try {
      FileInputStream fin = new FileInputStream(dir);
      load(fin);
      fin.close();
    }catch(IOException e) {
      throw e;
    }
  }

  /**
   * Write failures are printed to standard error and are not reported to the caller. The localized
   * message is written as the file's header comment.
   */
  public void saveToFile(String dir) {
    try {
      FileOutputStream fout = new FileOutputStream(dir);

      store(fout, Message.get("CmProperties_saveToFile_01"));
      fout.close();
    }catch(IOException e) {
      System.err.println(e);
    }
  }

  /**
  *
   * <P>get int value</P>
   *
   *
   */
  public int getInt(String key) {
    // A missing key gives null here, and a null or non-numeric value makes the Integer constructor
    // throw NumberFormatException.
    Integer result = new Integer(getProperty(key));
    return result.intValue();
  }

  /**
  *
   * <P>get String value</P>
   *
*/
  public String getStr(String key) {
    return getProperty(key);
  }

  /**
  *
   * <P>get Object value</P>
   *
  */
  public Object getObject(String key) {
    return get(key);
  }

  /**
  *
   * <P>set Object value</P>
   *
*/
  public boolean setObject(String key, Object value) {
    if (this.isAvailable(key)) {
      put(key, value);
      return true;
    }
    return false;
  }

  /**
  *
   * <P>set String value</P>
   *
*/
  public boolean setValue(String key, String value) {
    if (this.isAvailable(key)) {
      setProperty(key, value);
      return true;
    }
    return false;
  }

  /**
  *
   * <P>check a same key value</P>
   *
  */
  public boolean isAvailable(String key) {
    if (containsKey(key)) {
      return false;
    }else {
      return true;
    }
  }
}
