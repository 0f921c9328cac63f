/*
 * Stand-in for the ad server, which this project does not hold. It listens on this machine's
 * loopback, prints each request it receives and answers the SDK's actions with JSON built from
 * the request and a data file of ads (ads.json beside this folder).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    /** The data file: a JSON array of flat ad objects with string and number values. */
    public static final String DATA = "stubs/adserver/ads.json";
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+)");

    private final HttpServer server;
    private final List<Map<String, String>> ads = new ArrayList<>();
    /** Every request received, as its form parameters, oldest first. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    public AdServer(int port, String json) throws IOException {
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                Map<String, String> fields = new LinkedHashMap<>();
                Matcher field = FIELD.matcher(json.substring(start, i + 1));
                while (field.find()) {
                    fields.put(field.group(1), field.group(2));
                }
                ads.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer fromDataFile(int port) throws IOException {
        return new AdServer(port, new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    /** The address to give the SDK's adserver.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> request : requests) {
            actions.add(request.get("action"));
        }
        return actions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        synchronized (this) {
            requests.add(params);
        }
        System.out.println("adserver: " + params);
        byte[] answer = answer(params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * click and show are acknowledged; conversion gets conversion data made from the request;
     * adlink and the message check get the first ad of the asked channel (and type, when given).
     */
    String answer(Map<String, String> params) {
        String action = params.getOrDefault("action", "message");
        if (action.equals("click") || action.equals("show")) {
            return "{\"status\":\"ok\",\"nextmessagecheck\":3600}";
        }
        if (action.equals("conversion")) {
            return "{\"nextmessagecheck\":3600,\"conversiondata\":\"" + params.get("package") + "-" + params.get("device") + "\"}";
        }
        String channel = action.equals("adlink") ? "adlink" : params.getOrDefault("channel", "default");
        String type = params.get("type");
        for (Map<String, String> ad : ads) {
            String adChannel = unquote(ad.get("channel"));
            boolean channelMatches = channel.equals(adChannel) || (channel.equals("banner") && "bannerimage".equals(adChannel));
            if (channelMatches && (type == null || type.equals(unquote(ad.get("adtype"))))) {
                StringBuilder json = new StringBuilder("{");
                if (!ad.containsKey("nextmessagecheck")) {
                    json.append("\"nextmessagecheck\":3600,");
                }
                for (Map.Entry<String, String> field : ad.entrySet()) {
                    json.append('"').append(field.getKey()).append("\":").append(field.getValue()).append(',');
                }
                json.setCharAt(json.length() - 1, '}');
                return json.toString();
            }
        }
        return "{\"nextmessagecheck\":3600}";
    }

    private static String unquote(String value) {
        return value == null ? null : value.replaceAll("^\"|\"$", "");
    }

    /** Starts the stand-in on the given port (8733 by default) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        AdServer server = fromDataFile(args.length > 0 ? Integer.parseInt(args[0]) : 8733);
        System.out.println("adserver: listening on " + server.url());
    }
}
