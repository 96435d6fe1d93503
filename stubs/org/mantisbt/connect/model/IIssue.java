/*
 * Stand-in for the MantisConnect client's model, which no registry serves: an issue to submit.
 */
package org.mantisbt.connect.model;

public interface IIssue {

    long getProjectId();

    void setCategory(String category);

    void setSummary(String summary);

    void setDescription(String description);

    void setAdditionalInformation(String information);

    void setOs(String os);

    void setOsBuild(String osBuild);

    void setPlatform(String platform);

    void setVersion(String version);

    void setBuild(String build);

    void setAttachments(IIssueAttachment[] attachments);

    IIssueAttachment[] getAttachments();

    void setCustomFields(ICustomFieldValue[] values);

    ICustomFieldValue[] getCustomFields();

    /** The text fields by name. */
    java.util.Map<String, String> getFields();
}
