/*
 * Stand-in for the MantisConnect client's submitter (org.mantisbt.connect.ui), which no registry
 * serves: posts the issue, its fields, custom fields and the attached files' contents (base64).
 */
package org.mantisbt.connect.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.mantisbt.connect.MCException;
import org.mantisbt.connect.axis.MCSession;
import org.mantisbt.connect.model.ICustomFieldValue;
import org.mantisbt.connect.model.IIssue;
import org.mantisbt.connect.model.IIssueAttachment;

public class DefaultSubmitter {

    public DefaultSubmitter(boolean interactive) {
    }

    public void submitIssue(MCSession session, IIssue issue) throws MCException {
        try {
            JSONObject json = new JSONObject();
            json.put("project_id", issue.getProjectId());
            for (Map.Entry<String, String> field : issue.getFields().entrySet()) {
                json.put(field.getKey(), field.getValue());
            }
            JSONArray custom = new JSONArray();
            for (ICustomFieldValue value : issue.getCustomFields()) {
                custom.put(new JSONObject().put("id", value.getField().getId()).put("name", value.getField().getName())
                        .put("value", value.getValue()));
            }
            json.put("custom_fields", custom);
            JSONArray attachments = new JSONArray();
            for (IIssueAttachment attachment : issue.getAttachments()) {
                File file = new File(attachment.getFilename());
                attachments.put(new JSONObject().put("filename", file.getName()).put("content_type", attachment.getContentType())
                        .put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
            }
            json.put("attachments", attachments);
            session.call("POST", "issue", json);
        } catch (IOException | JSONException e) {
            throw new MCException("Could not prepare the issue: " + e.getMessage(), e);
        }
    }
}
