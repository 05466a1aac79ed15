/*
 * Session view that the agents and services use; RDServletRequest adapts a servlet HttpSession to
 * it, mapping getValue and putValue onto the attribute calls.
 */
package m2soft.rdsystem.server;

import java.util.Enumeration;

public interface RDHttpSession {

    public String getId();

    public long getCreationTime();

    public Enumeration getAttributeNames();

    public Object getValue(String name);

    public Object getAttribute(String name);

    public void putValue(String name, Object value);

    public void setAttribute(String name, Object value);
}
