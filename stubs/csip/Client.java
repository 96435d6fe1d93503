/*
 * Stand-in for the CSIP client (csip), which no registry serves: GET and JSON POST over HTTP.
 * Failures, an answer of 400 or more among them, throw.
 */
package csip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.codehaus.jettison.json.JSONObject;

public class Client {

    private final Logger log;

    public Client(Logger log) {
        this.log = log;
    }

    /** The answer to a GET of the URL, as text. */
    public String doGET(String url) throws Exception {
        try (InputStream in = open("GET", url, null)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Saves the answer to a GET of the URL to the file. */
    public void doGET(String url, File out) throws Exception {
        try (InputStream in = open("GET", url, null)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Posts the request and gives back the JSON answer. The files are not sent: the downloader
     * passes none.
     */
    public JSONObject doPOST(String url, JSONObject request, File[] files) throws Exception {
        try (InputStream in = open("POST", url, request.toString().getBytes(StandardCharsets.UTF_8))) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private InputStream open(String method, String url, byte[] body) throws IOException {
        log.fine(method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException(method + " " + url + " answered " + status);
        }
        return connection.getInputStream();
    }
}
