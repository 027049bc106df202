/*
 * Stand-in for the vimeo player config server (player.vimeo.com), which these machines cannot
 * reach. It serves HTTPS on 127.0.0.1:443; the test JVM maps player.vimeo.com to that address
 * (jdk.net.hosts.file) and trusts the certificate made at build time (javax.net.ssl.trustStore).
 * GET /video/<id>/config is built from the folder <root>/<id>: its file "title" gives video.title,
 * and each "<width>x<height>.mp4" file in it gives one entry of request.files.progressive, which
 * names the URL /files/<id>/<file> where this server serves that file. An id without a folder,
 * and any other path, answers 404.
 */
package vimeo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlayerConfigServer {
    private static final Pattern CONFIG = Pattern.compile("/video/([0-9]+)/config");
    private static final Pattern FILE = Pattern.compile("/files/([0-9]+)/([0-9]+x[0-9]+\\.mp4)");
    private static final Pattern RENDITION = Pattern.compile("([0-9]+)x([0-9]+)\\.mp4");

    private final File root;
    private final HttpsServer server;

    public PlayerConfigServer(File root, String keyStore, String password) throws Exception {
        this.root = root;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher config = CONFIG.matcher(path);
        Matcher file = FILE.matcher(path);
        File served = file.matches() ? new File(root, file.group(1) + "/" + file.group(2)) : null;
        byte[] body = null;
        if (config.matches() && new File(root, config.group(1)).isDirectory()) {
            try {
                body = config(config.group(1)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (served != null && served.isFile()) {
            body = Files.readAllBytes(served.toPath());
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject config(String id) throws IOException, JSONException {
        File folder = new File(root, id);
        JSONArray progressive = new JSONArray();
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            Matcher rendition = RENDITION.matcher(name);
            if (rendition.matches()) {
                progressive.put(new JSONObject()
                        .put("url", "https://player.vimeo.com/files/" + id + "/" + name)
                        .put("width", Integer.parseInt(rendition.group(1)))
                        .put("height", Integer.parseInt(rendition.group(2)))
                        .put("quality", rendition.group(2) + "p"));
            }
        }
        String title = new String(Files.readAllBytes(new File(folder, "title").toPath()), StandardCharsets.UTF_8).trim();
        // The answer holds only video.title and request.files.progressive entries with url, width,
        // height and quality; the real player config also carries many other fields, such as the
        // video's duration and owner.
        return new JSONObject()
                .put("video", new JSONObject().put("title", title))
                .put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive)));
    }
}
