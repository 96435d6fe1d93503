/*
 * Stand-in for the MantisConnect client's model, which no registry serves: an issue of a project,
 * its text fields kept by name.
 */
package org.mantisbt.connect.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Issue implements IIssue {

    private final long projectId;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private IIssueAttachment[] attachments = new IIssueAttachment[0];
    private ICustomFieldValue[] customFields = new ICustomFieldValue[0];

    public Issue(long projectId) {
        this.projectId = projectId;
    }

    public long getProjectId() {
        return projectId;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setCategory(String category) {
        fields.put("category", category);
    }

    public void setSummary(String summary) {
        fields.put("summary", summary);
    }

    public void setDescription(String description) {
        fields.put("description", description);
    }

    public void setAdditionalInformation(String information) {
        fields.put("additional_information", information);
    }

    public void setOs(String os) {
        fields.put("os", os);
    }

    public void setOsBuild(String osBuild) {
        fields.put("os_build", osBuild);
    }

    public void setPlatform(String platform) {
        fields.put("platform", platform);
    }

    public void setVersion(String version) {
        fields.put("version", version);
    }

    public void setBuild(String build) {
        fields.put("build", build);
    }

    public IIssueAttachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(IIssueAttachment[] attachments) {
        this.attachments = attachments;
    }

    public ICustomFieldValue[] getCustomFields() {
        return customFields;
    }

    public void setCustomFields(ICustomFieldValue[] customFields) {
        this.customFields = customFields;
    }
}
