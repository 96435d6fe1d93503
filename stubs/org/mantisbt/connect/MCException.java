/*
 * Stand-in for the MantisConnect client (org.mantisbt.connect), which no registry serves: a
 * failure to reach the tracker, an unknown project or a refused submission.
 */
package org.mantisbt.connect;

public class MCException extends Exception {

    public MCException(String message) {
        super(message);
    }

    public MCException(String message, Throwable cause) {
        super(message, cause);
    }
}
