/*
 * Stand-in for a CSIP data service, which can't be had here: it serves a version string and the
 * packages of a folder (one subfolder per package name, its files the package's files) on
 * 127.0.0.1, in the shapes CsipDownloadInterface reads.
 *   GET  /csip/list               [{"url": "<service URL>"}]
 *   POST /csip/d/weps/data        the parameter dataRequest: getVersion, listAllPackages (each
 *                                 FileName a path on the service, as the real one gives), or
 *                                 getPackageFile with packageName and fileName
 *   GET  /csip/q/PACKAGE/FILE     the file
 * Usage: standin.CsipDataService PORT FOLDER [VERSION]
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CsipDataService {

    private final File folder;
    private final String version;
    private String base;

    private CsipDataService(File folder, String version) {
        this.folder = folder;
        this.version = version;
    }

    /** Starts the service on the port of 127.0.0.1 (0 picks a free one). */
    public static HttpServer start(int port, File folder, String version) throws IOException {
        CsipDataService service = new CsipDataService(folder, version);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        service.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/csip";
        server.createContext("/csip", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "1.0");
        System.out.println("CSIP data service stand-in, listing at http://127.0.0.1:" + server.getAddress().getPort() + "/csip/list");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.equals("/csip/list")) {
                answer(exchange, 200, new JSONArray().put(new JSONObject().put("url", base + "/d/weps/data")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/csip/d/weps/data") && exchange.getRequestMethod().equals("POST")) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, 200, new JSONObject().put("result", result(request)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/csip/q/")) {
                File file = new File(folder, path.substring("/csip/q/".length()));
                if (!file.isFile()) {
                    answer(exchange, 404, new byte[0]);
                } else {
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            } else {
                answer(exchange, 404, new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, new byte[0]);
        }
    }

    private JSONArray result(JSONObject request) throws JSONException {
        JSONArray parameters = request.getJSONArray("parameter");
        JSONObject values = new JSONObject();
        for (int i = 0; i < parameters.length(); i++) {
            values.put(parameters.getJSONObject(i).getString("name"), parameters.getJSONObject(i).getString("value"));
        }
        JSONArray result = new JSONArray();
        switch (values.getString("dataRequest")) {
            case "getVersion":
                result.put(new JSONObject().put("name", "version").put("value", version));
                break;
            case "listAllPackages":
                for (File pack : list(folder)) {
                    for (File file : list(pack)) {
                        result.put(new JSONObject().put("name", "Package")
                                .put("value", new JSONObject().put("Name", pack.getName()).put("FileName", file.getAbsolutePath())));
                    }
                }
                break;
            case "getPackageFile":
                String name = values.getString("fileName");
                result.put(new JSONObject().put("name", name).put("value", base + "/q/" + values.getString("packageName") + "/" + name));
                break;
            default:
                throw new IllegalArgumentException("unknown dataRequest");
        }
        return result;
    }

    private static File[] list(File folder) {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
