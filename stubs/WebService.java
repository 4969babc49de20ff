// Stand-in for the app's web service (its PHP pages can't be had here): a small working
// replacement on the JDK's HTTP server, state in memory. Start: java stubs/WebService.java [port [log]]
// (port 80 by default). Each request is printed, to the log file when one is named, as "path field=value&...".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the app's form posts from memory. handle decodes the URL-encoded body into a map, and
 * answer picks a reply by request path while updating the shared maps of nicks, tokens, friends,
 * win and play counts and best scores. handle then sends that reply as UTF-8 text, or a 404 with
 * an empty body when the path is unknown. All state lives only in those maps, so it is lost when
 * the process stops, and no push notices reach any device.
 */
public class WebService {
    private final Map<String, String> nicks = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, int[]> stats = new HashMap<>(); // won, played
    private final Map<String, Integer> best = new HashMap<>();
    private PrintStream log = System.out;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        WebService service = new WebService();
        if (args.length > 1)
            service.log = new PrintStream(new FileOutputStream(args[1], true), true, "UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", service::handle);
        server.start();
        service.log.println("WebService on port " + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = type != null && type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        String body = new String(exchange.getRequestBody().readAllBytes(), charset);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        String reply = answer(path, form);
        log.println(path + " " + URLDecoder.decode(body, charset));
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        switch (path) {
            case "/app/registro.php": {
                String nick = form.get("user"), uid = form.get("uid");
                for (Map.Entry<String, String> user : nicks.entrySet())
                    if (user.getValue().equals(nick) && !user.getKey().equals(uid))
                        return "ERROR1";
                nicks.put(uid, nick);
                return "OK";
            }
            case "/continental/updatetoken.php":
                tokens.put(form.get("uid"), form.get("token"));
                return "OK";
            case "/continental/amigos.php": {
                List<String> rows = new ArrayList<>();
                for (String friend : friendsOf(form.get("uid")))
                    rows.add(friend + "::" + nicks.get(friend));
                return String.join(";", rows);
            }
            case "/continental/solicitud.php":
                // The real service pushes the request to nick2's device; no push is sent here.
                return nicks.containsValue(form.get("nick2")) ? "OK" : "ERROR1";
            case "/continental/agregar_amigo.php": {
                String uid1 = form.get("uid1"), uid2 = form.get("uid2");
                if (friendsOf(uid1).contains(uid2))
                    return "ERROR1";
                friendsOf(uid1).add(uid2);
                friendsOf(uid2).add(uid1);
                return "OK";
            }
            case "/continental/borrar_amigo.php":
                friendsOf(form.get("uid1")).remove(form.get("uid2"));
                friendsOf(form.get("uid2")).remove(form.get("uid1"));
                return "OK";
            case "/continental/ganador.php": {
                String[] uids = form.get("uids").split(";");
                int points = Integer.parseInt(form.get("puntuacion"));
                for (int i = 0; i < uids.length; i++) {
                    if (!nicks.containsKey(uids[i]))
                        continue;
                    int[] played = statsOf(uids[i]);
                    played[1]++;
                    if (i == 0) {
                        played[0]++;
                        best.merge(uids[i], points, Math::min);
                    }
                }
                return "OK";
            }
            case "/continental/estadisticas.php": {
                List<String> rows = new ArrayList<>();
                String uid = form.get("uid");
                List<String> players = new ArrayList<>(friendsOf(uid));
                players.add(0, uid);
                for (String player : players) {
                    if (!nicks.containsKey(player))
                        continue;
                    int[] played = statsOf(player);
                    rows.add(nicks.get(player) + ";" + played[0] + ";" + played[1] + ";"
                            + (best.containsKey(player) ? best.get(player) : "-"));
                }
                return String.join("::", rows);
            }
            case "/continental/notificacion_partida.php":
                // The real service pushes a notice to each player's device; no push is sent here.
                return "OK";
            default:
                return null;
        }
    }

    private Set<String> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private int[] statsOf(String uid) {
        return stats.computeIfAbsent(uid, k -> new int[2]);
    }
}
