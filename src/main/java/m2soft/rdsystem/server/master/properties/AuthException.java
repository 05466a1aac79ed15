/*
 * Checked exception whose only state is the message handed to Exception.
 */
package m2soft.rdsystem.server.master.properties;

public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }
}
