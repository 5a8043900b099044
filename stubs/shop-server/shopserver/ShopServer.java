/*
 * Small working replacement for the shop server behind ShopManager's URL, which can't be had here.
 * Over HTTPS, with the key in server.p12 beside it (made once for the URL's host name; its
 * certificate ships as src/main/assets/server.pem), it answers the URL's path with the items of a
 * data file, a line an item with its 8 fields joined by "@", the items joined by "@@", or with "-1"
 * when the file has none; under /images/ it serves the items' pictures from images/.
 * Start from the project's folder: java stubs/shop-server/shopserver/ShopServer.java [items file] [port]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    public static final Path HOME = Paths.get("stubs", "shop-server");
    public static final String SHOP_PATH = "/home/common_tests/admin/iq/get_shop_data.php";

    public static HttpsServer start(int port, Path itemsFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(SHOP_PATH, exchange -> {
            List<String> items = new ArrayList<>();
            for (String line : Files.readAllLines(itemsFile, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    items.add(line.trim());
                }
            }
            send(exchange, 200, (items.isEmpty() ? "-1" : String.join("@@", items)).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            Path image = HOME.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(image)) {
                send(exchange, 200, Files.readAllBytes(image));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        Path itemsFile = args.length > 0 ? Paths.get(args[0]) : HOME.resolve("items.txt");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(port, itemsFile);
        System.out.println("Shop server on port " + port + ", items from " + itemsFile);
    }
}
