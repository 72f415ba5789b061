/*
 * Stand-in for the app's price server (the real one can't be had here): the JDK's HTTP server on
 * loopback, answering from its own data file (stubs/server/data.txt) the feeds that the app reads,
 * product.xml, and shop.xml, feature.xml and image.xml with ?productid=N, and the pictures in
 * stubs/server/img. Run it alone with: java stubs/server/priceserver/PriceServer.java
 */
package priceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PriceServer {

    /**
     * Fixed port: a second start, in this or another process, gets a BindException and leaves the
     * first server answering.
     */
    public static final int PORT = 8765;
    // the tag names of each record's fields after its first, by record kind
    static final String[] PRODUCT = {"id", "brand", "category", "title", "image", "currency", "toword",
            "minprice", "maxprice", "description", "status"};
    /**
     * For shop, feature and image records, field 1 is the product id, which answer matches against
     * the query's productid.
     */
    static final String[] SHOP = {"productid", "title", "link", "address", "tel", "email", "price", "description"};
    static final String[] FEATURE = {"productid", "title", "link"};
    static final String[] IMAGE = {"productid", "link"};

    /**
     * Set once per JVM; stays null if the bind fails, so a later start tries again.
     */
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Paths.get("stubs/server"));
        System.out.println("Price server on http://localhost:" + PORT + "/product.xml");
    }

    // Starts the server with the data file and pictures in dir, unless one already serves the port
    public static synchronized void start(Path dir) throws IOException {
        // With synchronized, repeated calls from several threads start at most one server.
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", exchange -> {
            try {
                answer(exchange, dir);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        // Only a query starting with productid= counts: "productid=12" gives "12", while
        // "productid=12&x=1" gives "12&x=1" and matches nothing. With no such query the value is
        // empty and matches only records whose field 1 is empty.
        String productid = query != null && query.startsWith("productid=") ? query.substring(10) : "";
        // Built from the Host header, so picture links use whatever name and port the client used.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String[]> records = new ArrayList<>();
        // The data file is read again on every request, so edits show without a restart; split
        // with -1 keeps trailing empty fields, so "a|b||" gives four fields.
        for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isEmpty())
                records.add(line.split("\\|", -1));

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        switch (path) {
            case "/product.xml":
                for (String[] r : records) {
                    if (!r[0].equals("product"))
                        continue;
                    // Counts image records whose field 1 equals this product's id: two image lines
                    // for product 3 give <totalimage>2</totalimage>.
                    long pictures = records.stream().filter(p -> p[0].equals("image") && p[1].equals(r[1])).count();
                    xml.append(item(r, PRODUCT, base, "<totalimage>" + pictures + "</totalimage>"));
                }
                break;
            case "/shop.xml":
            case "/feature.xml":
            case "/image.xml":
                // "/feature.xml" has its dot at index 8, so the kind is substring(1, 8),
                // "feature".
                String kind = path.substring(1, path.indexOf('.'));
                String[] tags = kind.equals("shop") ? SHOP : kind.equals("feature") ? FEATURE : IMAGE;
                for (String[] r : records)
                    if (r[0].equals(kind) && r[1].equals(productid))
                        xml.append(item(r, tags, base, ""));
                break;
            default:
                // Only the last path segment is used, so "/img/a/b.png" reads img/b.png; paths not
                // under /img/ get 404 even when such a file exists.
                Path picture = dir.resolve("img").resolve(path.substring(path.lastIndexOf('/') + 1));
                if (path.startsWith("/img/") && Files.isRegularFile(picture))
                    send(exchange, 200, "image/png", Files.readAllBytes(picture));
                else
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                // Returns because send has already answered and closed the exchange.
                return;
        }
        xml.append("</items>\n");
        send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    // One <item> of a record's fields; a link to a picture of this server gets the server's address
    private static String item(String[] record, String[] tags, String base, String extra) {
        StringBuilder xml = new StringBuilder("<item>");
        for (int i = 0; i < tags.length; i++) {
            // A record needs at least tags.length + 1 fields; a shorter one throws, and the
            // handler answers 500.
            String value = record[i + 1];
            if (value.startsWith("/"))
                value = base + value;
            if (value.isEmpty())
                value = " ";
            // & is replaced first so the & of each &lt; and &gt; added next is not escaped again;
            // quotes stay as they are.
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(tags[i]).append('>').append(value).append("</").append(tags[i]).append('>');
        }
        return xml.append(extra).append("</item>\n").toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is known up front, so the body goes with a fixed Content-Length; in the JDK
        // server a length of 0 would select chunked encoding instead.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
