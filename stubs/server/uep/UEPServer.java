/*
 * Stand-in for a UEP server (none can be had here), to run and test the app on this machine. On
 * the JDK's HTTP server it answers the routes the app calls (/auth/basic, the bootstrap and the
 * device registration), each answer computed from the request and its own state, and prints one
 * line per request.
 *
 * Start: java stubs/server/uep/UEPServer.java PORT user:password[:realm;realm] ...
 */
package uep;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UEPServer {

    /** The request header that carries the chosen realm (the app's HTTPGetRequest.REALM_HEADER). */
    public static final String REALM_HEADER = "X-UEP-Realm";

    private static final Pattern BOOTSTRAP = Pattern.compile("^/api/v1/users/([^/]+)/bootstrap$");
    private static final Pattern DEVICE = Pattern.compile("^/api/v1/users/([^/]+)/devices/([^/]+)$");
    private static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    private static final Pattern SESSION = Pattern.compile("(?:^|;\\s*)session=([^;]*)");

    /** Each user: name, password and, when the user has realms, "realm;realm". */
    private final List<String[]> users = new ArrayList<>();
    /** Session -> {user id, realm}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** "user id/device" -> push token. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public UEPServer(int port, String... accounts) throws IOException {
        for (String account : accounts) {
            users.add(account.split(":", 3));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        UEPServer uep = new UEPServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        uep.start();
        System.out.println("UEP stand-in on " + uep.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The push token kept for a user's device, or null. */
    public String token(String userId, String device) {
        return tokens.get(userId + "/" + device);
    }

    /** The realm a session was opened in, or null. */
    public String realm(String session) {
        String[] opened = sessions.get(session);
        return opened == null ? null : opened[1];
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Matcher bootstrap = BOOTSTRAP.matcher(path);
        Matcher device = DEVICE.matcher(path);
        int code;
        if (path.equals("/auth/basic") && method.equals("GET")) {
            code = authenticate(exchange);
        } else if (bootstrap.matches() && method.equals("GET")) {
            code = isSessionOf(exchange, bootstrap.group(1)) ? 200 : 401;
            if (code == 200) {
                String gateway = "http://" + exchange.getRequestHeaders().getFirst("Host");
                send(exchange, "{\"gateways\":{\"available\":{\"GCM\":\"" + gateway + "\"}}}");
            }
        } else if (device.matches() && (method.equals("POST") || method.equals("DELETE"))) {
            String key = device.group(1) + "/" + device.group(2);
            Matcher token = TOKEN.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!isSessionOf(exchange, device.group(1))) {
                code = 401;
            } else if (method.equals("DELETE")) {
                code = tokens.remove(key) != null ? 200 : 404;
            } else if (token.find()) {
                tokens.put(key, token.group(1));
                code = 200;
            } else {
                code = 400;
            }
        } else {
            code = 404;
        }
        if (exchange.getResponseCode() == -1) {
            exchange.sendResponseHeaders(code, -1);
        }
        System.out.println(method + " " + path + " -> " + code);
    }

    /** Checks the Basic credentials and the realm; on success opens a session in a cookie. */
    private int authenticate(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String realm = exchange.getRequestHeaders().getFirst(REALM_HEADER);
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return 401;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8).split(":", 2);
        for (int i = 0; i < users.size(); i++) {
            String[] user = users.get(i);
            if (!user[0].equals(credentials[0]) || credentials.length < 2 || !user[1].equals(credentials[1])) {
                continue;
            }
            List<String> realms = user.length > 2 ? Arrays.asList(user[2].split(";")) : new ArrayList<String>();
            if (realm == null && !realms.isEmpty()) {
                exchange.getResponseHeaders().set("WWW-Authenticate",
                        "Basic realms=\"" + String.join(";", realms) + "\"");
                return 403;
            }
            if (realm != null && !realms.contains(realm)) {
                return 401;
            }
            // The user id is a number from the user's place in the list, not the user name.
            String userId = String.valueOf(101 + i);
            String payload = Base64.getEncoder().encodeToString(
                    ("{\"extension\":\"" + userId + "\"}").getBytes(StandardCharsets.UTF_8));
            // A random signature makes each session its own.
            byte[] signature = new byte[16];
            random.nextBytes(signature);
            String session = payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
            sessions.put(session, new String[] {userId, realm});
            exchange.getResponseHeaders().set("Set-Cookie", "session=" + session + "; Path=/");
            return 200;
        }
        return 401;
    }

    /** True when the request's session cookie is one this server opened for that user id. */
    private boolean isSessionOf(HttpExchange exchange, String userId) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher session = SESSION.matcher(cookie == null ? "" : cookie);
        String[] opened = session.find() ? sessions.get(session.group(1)) : null;
        return opened != null && opened[0].equals(userId);
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
