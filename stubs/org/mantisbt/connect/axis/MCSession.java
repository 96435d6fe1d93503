/*
 * Stand-in for the MantisConnect client's session (org.mantisbt.connect.axis), which no registry
 * serves. It talks HTTP and JSON to the tracker at the session's URL:
 *   GET  URL/project?name=NAME   answers {"id": ID}, 404 for an unknown project
 *   POST URL/issue               takes the issue as JSON, answers {"id": ID}
 * The tracker stand-in (standin.MantisTracker) takes no sign-in, so the user name and password
 * are not sent.
 */
package org.mantisbt.connect.axis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.mantisbt.connect.MCException;
import org.mantisbt.connect.model.IIssue;
import org.mantisbt.connect.model.IProject;
import org.mantisbt.connect.model.Issue;

public class MCSession {

    private final URL url;

    public MCSession(URL url, String user, String password) {
        this.url = url;
    }

    public IProject getProject(String name) throws MCException {
        final long id = call("GET", "project?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8), null).optLong("id");
        return new IProject() {
            public long getId() {
                return id;
            }
        };
    }

    public IIssue newIssue(long projectId) throws MCException {
        return new Issue(projectId);
    }

    /** Sends one request to the tracker and gives back its JSON answer. */
    public JSONObject call(String method, String path, JSONObject body) throws MCException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString().replaceAll("/*$", "") + "/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status >= 400) {
                throw new MCException("Tracker refused " + path + ": " + status + " " + answer);
            }
            return new JSONObject(answer);
        } catch (IOException | JSONException e) {
            throw new MCException("Tracker at " + url + " did not answer: " + e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
