/*
 * Stand-in for a Mantis tracker, which can't be had here: the HTTP and JSON service that the
 * MantisConnect stand-in (org.mantisbt.connect) talks to, on 127.0.0.1.
 *   GET  .../project?name=NAME  {"id": ID} for a project it knows (triage, weps), else 404
 *   POST .../issue              stores the issue in FOLDER/issue-N: issue.json with its fields and
 *                               custom fields, and attachments/ with the attached files
 * It checks no user name or password and logs none.
 * Usage: standin.MantisTracker PORT FOLDER
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class MantisTracker {

    private static final Map<String, Integer> PROJECTS = new LinkedHashMap<>();

    static {
        PROJECTS.put("triage", 1);
        PROJECTS.put("weps", 2);
    }

    private final File folder;
    private int issues;

    /** New issues are numbered after the highest issue-N folder already there. */
    private MantisTracker(File folder) {
        this.folder = folder;
        for (String name : folder.list()) {
            if (name.matches("issue-\\d+")) {
                issues = Math.max(issues, Integer.parseInt(name.substring("issue-".length())));
            }
        }
    }

    /** Starts the tracker on the port of 127.0.0.1 (0 picks a free one), storing into the folder. */
    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        MantisTracker tracker = new MantisTracker(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", tracker::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Mantis tracker stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/mantis");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/project") && exchange.getRequestMethod().equals("GET")) {
                String query = exchange.getRequestURI().getQuery();
                Integer id = query == null ? null : PROJECTS.get(URLDecoder.decode(query.replaceFirst("^name=", ""), StandardCharsets.UTF_8));
                if (id == null) {
                    answer(exchange, 404, "{\"error\": \"unknown project\"}");
                } else {
                    answer(exchange, 200, new JSONObject().put("id", id).toString());
                }
            } else if (path.endsWith("/issue") && exchange.getRequestMethod().equals("POST")) {
                JSONObject issue = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!PROJECTS.containsValue(issue.optInt("project_id"))) {
                    answer(exchange, 404, "{\"error\": \"unknown project\"}");
                    return;
                }
                answer(exchange, 200, new JSONObject().put("id", store(issue)).toString());
            } else {
                answer(exchange, 404, "{\"error\": \"no such service\"}");
            }
        } catch (Exception e) {
            answer(exchange, 400, "{\"error\": \"bad request\"}");
        }
    }

    private synchronized int store(JSONObject issue) throws Exception {
        int id = ++issues;
        File dir = new File(folder, "issue-" + id);
        File attachments = new File(dir, "attachments");
        attachments.mkdirs();
        JSONArray files = (JSONArray) issue.remove("attachments");
        JSONArray names = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            String name = new File(file.getString("filename")).getName();
            Files.write(new File(attachments, name).toPath(), Base64.getDecoder().decode(file.getString("content")));
            names.put(name);
        }
        issue.put("attachments", names);
        Files.write(new File(dir, "issue.json").toPath(), issue.toString(2).getBytes(StandardCharsets.UTF_8));
        return id;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
