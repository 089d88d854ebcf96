package filehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's file host (files.sample-studio.example and wallpaper-images.example): serves
 * the files of a local folder over HTTPS on 127.0.0.1:443, the URL path being the path under that folder.
 */
public class StaticFileHost {

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final HttpsServer m_server;
    private final ExecutorService m_executor;
    private final Path m_root;

    private StaticFileHost(File root) throws Exception {
        m_root = root.getCanonicalFile().toPath();
        m_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        m_server.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
        m_server.createContext("/", this::handle);
        m_executor = Executors.newFixedThreadPool(4);
        m_server.setExecutor(m_executor);
    }

    public static StaticFileHost start(File root) throws Exception {
        StaticFileHost host = new StaticFileHost(root);
        host.m_server.start();
        return host;
    }

    public void stop() {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    private static SSLContext createSslContext() throws Exception {
        char[] password = System.getProperty("filehost.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("filehost.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // Under Robolectric, Conscrypt is the first provider and a SunJSSE server fails mid-handshake.
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = m_root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(m_root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long modified = Files.getLastModifiedTime(file).toMillis() / 1000;
            exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochSecond(modified)));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && modified <= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "json": return "application/json";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }
}
