/*
 * A stand-in for the vendor's server, which can't be had here. JDK only. It serves the three pages
 * that the app posts to, under any path (the app's SERVER_ADDRESS plus the page name):
 *   parse.php        keeps the customer in field customer_to_register and answers its new id
 *   emailus.php      appends the mail in field email_to_receive to the outbox file and answers 1
 *   isavailable.php  the subscription (licence) check: it always refuses and answers 0
 * A missing or malformed field answers -1.
 *
 * Start: java stubs/vendorserver/VendorServer.java <port> <outbox file>
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {
    private static final String[] CUSTOMER_FIELDS = {"name", "email", "mobile", "workplace", "deviceid", "deviceos"};
    private static final String[] EMAIL_FIELDS = {"customer_name", "email_from", "email_to", "email_subject", "email_content"};

    private final List<Map<String, String>> customers = new ArrayList<>();
    private final Path outbox;

    private VendorServer(Path outbox) {
        this.outbox = outbox;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/vendorserver/VendorServer.java <port> <outbox file>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Vendor server stand-in on port " + server.getAddress().getPort() + ", outbox " + args[1]);
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path outbox) throws IOException {
        VendorServer vendor = new VendorServer(outbox);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", vendor::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        if (path.endsWith("/parse.php")) {
            reply = register(parseFields(form.get("customer_to_register"), CUSTOMER_FIELDS));
        } else if (path.endsWith("/emailus.php")) {
            reply = email(parseFields(form.get("email_to_receive"), EMAIL_FIELDS));
        } else if (path.endsWith("/isavailable.php")) {
            reply = "0";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String register(Map<String, String> customer) {
        if (customer == null) return "-1";
        customers.add(customer);
        return String.valueOf(customers.size());
    }

    private synchronized String email(Map<String, String> mail) throws IOException {
        if (mail == null) return "-1";
        try (Writer out = Files.newBufferedWriter(outbox, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            out.write("From: " + mail.get("customer_name") + " <" + mail.get("email_from") + ">\n"
                    + "To: " + mail.get("email_to") + "\n"
                    + "Subject: " + mail.get("email_subject") + "\n\n"
                    + mail.get("email_content") + "\n\n");
        }
        return "1";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A flat JSON object holding each of the given fields, or null when it is missing or malformed. */
    private static Map<String, String> parseFields(String json, String[] fields) {
        if (json == null) return null;
        Map<String, String> object = new HashMap<>();
        int[] at = {skipSpace(json, 0)};
        try {
            expect(json, at, '{');
            if (json.charAt(skipSpace(json, at[0])) != '}') {
                do {
                    String key = readString(json, at);
                    expect(json, at, ':');
                    at[0] = skipSpace(json, at[0]);
                    object.put(key, json.charAt(at[0]) == '"' ? readString(json, at) : readLiteral(json, at));
                } while (next(json, at) == ',');
                at[0]--;
            }
            expect(json, at, '}');
            if (skipSpace(json, at[0]) != json.length()) return null;
        } catch (RuntimeException malformed) {
            return null;
        }
        for (String field : fields) {
            if (!object.containsKey(field)) return null;
        }
        return object;
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static char next(String s, int[] at) {
        at[0] = skipSpace(s, at[0]);
        return s.charAt(at[0]++);
    }

    private static void expect(String s, int[] at, char c) {
        if (next(s, at) != c) throw new IllegalArgumentException("expected " + c);
    }

    private static String readString(String s, int[] at) {
        expect(s, at, '"');
        StringBuilder out = new StringBuilder();
        for (char c; (c = s.charAt(at[0]++)) != '"'; ) {
            if (c == '\\') {
                c = s.charAt(at[0]++);
                switch (c) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                    default: out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** A number, true, false or null, kept as its text. */
    private static String readLiteral(String s, int[] at) {
        int start = at[0];
        while (at[0] < s.length() && ",}".indexOf(s.charAt(at[0])) < 0 && !Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        if (at[0] == start) throw new IllegalArgumentException("empty value");
        return s.substring(start, at[0]);
    }
}
