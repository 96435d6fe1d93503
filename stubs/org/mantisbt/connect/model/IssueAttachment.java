/*
 * Stand-in for the MantisConnect client's model, which no registry serves: a file to attach.
 */
package org.mantisbt.connect.model;

public class IssueAttachment implements IIssueAttachment {

    private String filename;
    private String contentType;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
