/*
 * Stand-in for the Steam Web API, which these machines cannot reach: a small HTTP server on
 * 127.0.0.1 that computes the answers of GetMatchHistory, GetPlayerSummaries and GetMatchDetails
 * from a data file (stubs/sample-data.txt describes its format) and serves the players' avatars,
 * all one placeholder image (avatar.png beside the data file). The key parameter is not checked.
 *
 * Start: java stubs/steamapi/SteamApiStub.java <port> <data file>
 * The app reaches it with the system property steam.api.url=http://127.0.0.1:<port>.
 */
package steamapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SteamApiStub {
    private static final long STEAM_ID_BASE = 76561197960265728L;
    private static final String[] DETAIL_FIELDS = {"item_0", "item_1", "item_2", "item_3", "item_4", "item_5",
            "kills", "deaths", "assists", "last_hits", "denies", "gold_per_min", "xp_per_min", "level",
            "hero_damage", "tower_damage", "hero_healing"};

    /** account id to {"public" or "private", persona name} */
    private final Map<Long, String[]> players = new LinkedHashMap<>();
    /** each match: its header fields, then one field array a player */
    private final List<List<String[]>> matches = new ArrayList<>();
    private final byte[] avatar;
    private final HttpServer server;

    private SteamApiStub(int port, Path data) throws IOException {
        List<String[]> match = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("player")) {
                players.put(Long.parseLong(fields[1]), new String[]{fields[2], line.trim().split("\\s+", 4)[3]});
            } else if (fields[0].equals("match")) {
                match = new ArrayList<>();
                match.add(fields);
                matches.add(match);
            } else {
                match.add(fields);
            }
        }
        matches.sort((a, b) -> Long.compare(Long.parseLong(b.get(0)[1]), Long.parseLong(a.get(0)[1])));
        avatar = Files.readAllBytes(data.resolveSibling("avatar.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on port (0 picks a free one) with the players and matches of data. */
    public static SteamApiStub start(int port, Path data) throws IOException {
        return new SteamApiStub(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SteamApiStub stub = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Steam Web API stand-in on http://127.0.0.1:" + stub.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        if (path.startsWith("/avatars/")) {
            send(exchange, 200, "image/png", avatar);
            return;
        } else if (path.equals("/IDOTA2Match_570/GetMatchHistory/v0001/")) {
            body = matchHistory(query);
        } else if (path.equals("/ISteamUser/GetPlayerSummaries/v0002/")) {
            body = playerSummaries(query, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if (path.equals("/IDOTA2Match_570/GetMatchDetails/V001/")) {
            body = matchDetails(query);
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The account's matches, newest first: only those with hero_id when it is not 0, only those at or
     * below start_at_match_id when it is not 0, at most matches_requested (100 when absent).
     */
    private String matchHistory(Map<String, String> query) {
        long account = number(query.get("account_id"), -1);
        String[] player = players.get(account);
        if (player == null || !player[0].equals("public")) {
            return "{\"result\":{\"status\":15,\"statusDetail\":\"Cannot get match history for a user that hasn't allowed it\"}}";
        }
        long heroId = number(query.get("hero_id"), 0);
        long startAt = number(query.get("start_at_match_id"), 0);
        long requested = number(query.get("matches_requested"), 100);
        List<List<String[]>> found = new ArrayList<>();
        for (List<String[]> match : matches) {
            long matchId = Long.parseLong(match.get(0)[1]);
            for (String[] p : match.subList(1, match.size())) {
                if (Long.parseLong(p[0]) == account && (heroId == 0 || Long.parseLong(p[2]) == heroId)
                        && (startAt == 0 || matchId <= startAt)) {
                    found.add(match);
                    break;
                }
            }
        }
        List<List<String[]>> page = found.subList(0, (int) Math.min(requested, found.size()));
        StringBuilder json = new StringBuilder("{\"result\":{\"status\":1,\"num_results\":" + page.size()
                + ",\"total_results\":" + found.size() + ",\"results_remaining\":" + (found.size() - page.size())
                + ",\"matches\":[");
        for (List<String[]> match : page) {
            String[] m = match.get(0);
            separate(json).append("{\"match_id\":").append(m[1]).append(",\"start_time\":").append(m[2])
                    .append(",\"lobby_type\":").append(m[3]).append(",\"players\":[");
            appendPlayers(json, match, 0);
            json.append("]}");
        }
        return json.append("]}}").toString();
    }

    /** A summary for each known steam id of steamids; unknown ids are left out. */
    private String playerSummaries(Map<String, String> query, String base) {
        StringBuilder json = new StringBuilder("{\"response\":{\"players\":[");
        for (String steamId : query.getOrDefault("steamids", "").split(",")) {
            long account = number(steamId, STEAM_ID_BASE - 1) - STEAM_ID_BASE;
            String[] player = players.get(account);
            if (player == null) {
                continue;
            }
            separate(json).append("{\"steamid\":\"").append(STEAM_ID_BASE + account)
                    .append("\",\"personaname\":\"").append(escape(player[1]))
                    .append("\",\"avatarmedium\":\"").append(base).append("/avatars/").append(account).append("_medium.png")
                    .append("\",\"avatarfull\":\"").append(base).append("/avatars/").append(account).append("_full.png\"}");
        }
        return json.append("]}}").toString();
    }

    /** The match with match_id; a match that is not in the data or has no details is not found. */
    private String matchDetails(Map<String, String> query) {
        long matchId = number(query.get("match_id"), -1);
        for (List<String[]> match : matches) {
            String[] m = match.get(0);
            if (Long.parseLong(m[1]) != matchId || match.get(1).length < 3 + DETAIL_FIELDS.length) {
                continue;
            }
            StringBuilder json = new StringBuilder("{\"result\":{\"match_id\":" + m[1] + ",\"start_time\":" + m[2]
                    + ",\"lobby_type\":" + m[3] + ",\"game_mode\":" + m[4] + ",\"radiant_win\":" + m[5].equals("1")
                    + ",\"duration\":" + m[6] + ",\"first_blood_time\":" + m[7] + ",\"players\":[");
            appendPlayers(json, match, DETAIL_FIELDS.length);
            return json.append("]}}").toString();
        }
        return "{\"result\":{\"error\":\"Match ID not found\"}}";
    }

    /** The match's players as JSON objects, each with the first detailFields of DETAIL_FIELDS. */
    private static void appendPlayers(StringBuilder json, List<String[]> match, int detailFields) {
        for (String[] p : match.subList(1, match.size())) {
            separate(json).append("{\"account_id\":").append(p[0]).append(",\"player_slot\":").append(p[1])
                    .append(",\"hero_id\":").append(p[2]);
            for (int i = 0; i < detailFields; i++) {
                json.append(",\"").append(DETAIL_FIELDS[i]).append("\":").append(p[3 + i]);
            }
            json.append('}');
        }
    }

    /** Puts a comma before the next element unless it is the first of its array. */
    private static StringBuilder separate(StringBuilder json) {
        return json.charAt(json.length() - 1) == '[' ? json : json.append(',');
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static long number(String value, long absent) {
        try {
            return value == null || value.isEmpty() ? absent : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
