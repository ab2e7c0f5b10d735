// Stand-in for the app's web server (the maker's, unavailable): serves on 127.0.0.1 what the app asks of
// R.string.btreatedPeoples. POST /push/api-user/ stores the registration JSON it receives (in memory and appended to
// registrations.jsonl in the folder) and answers it in JSON; /str/, /vid/ and /a/<package>.banner.html are plain files
// from the folder. Run: java stubs/server/AppServer.java [port, default 8089] [folder, default stubs/server/www]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class AppServer {

    private static HttpServer server;
    private static final List<String> registrations = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/www");
        start(port, folder);
        System.out.println("App server on http://127.0.0.1:" + port + "/ serving " + folder.toAbsolutePath());
    }

    public static synchronized void start(int port, final Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/api-user/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replace("\n", " ");
                }
                int id;
                synchronized (registrations) {
                    registrations.add(body);
                    id = registrations.size();
                }
                Files.createDirectories(folder);
                Files.write(folder.resolve("registrations.jsonl"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                String answer = "{\"status\":\"ok\",\"id\":" + id + "}";
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        });
        HttpHandler files = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path root = folder.toAbsolutePath().normalize();
                Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (Files.isDirectory(file)) {
                    file = file.resolve("index.html");
                }
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = file.toString().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file));
            }
        };
        server.createContext("/str/", files);
        server.createContext("/vid/", files);
        server.createContext("/a/", files);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // The registration bodies received since this process started, oldest first.
    public static List<String> registrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
