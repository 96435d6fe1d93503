/*
 * Stand-in for the MantisConnect client's model, which no registry serves.
 */
package org.mantisbt.connect.model;

public interface IIssueAttachment {

    /** The path of the file to attach. */
    String getFilename();

    String getContentType();
}
