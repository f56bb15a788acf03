// Stand-in for the RInfra server, which cannot be had here: JSON over HTTP on loopback.
// Run it alone with the JDK: java stubs/rinfra/RInfraServer.java PORT [DATAFILE]
// POST /login (id, password): {"result":"success","session":...,"devices":[{mac_address,device_name,position}]}
// POST /position (session, mac, position): {"result":"success"} once stored, else a short reason.
// The data file has one line a device: id, password, MAC, name, position, separated by tabs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RInfraServer {
    private static Path data;
    private static final List<String[]> devices = new ArrayList<>();
    private static final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        data = Path.of(args.length > 1 ? args[1] : "stubs/rinfra/accounts.txt");
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank()) {
                devices.add((line + "\t\t\t\t").split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> answer(exchange, login(form(exchange))));
        server.createContext("/position", exchange -> answer(exchange, position(form(exchange))));
        server.start();
        System.out.println("RInfra server stand-in listening on 127.0.0.1:" + port);
    }

    private static String login(Map<String, String> form) {
        StringBuilder list = new StringBuilder();
        boolean known = false;
        for (String[] device : devices) {
            if (device[0].equals(form.get("id")) && device[1].equals(form.get("password"))) {
                known = true;
                if (!device[2].isEmpty()) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"mac_address\":").append(quote(device[2]))
                            .append(",\"device_name\":").append(quote(device[3]))
                            .append(",\"position\":").append(quote(device[4])).append('}');
                }
            }
        }
        if (!known) {
            return "{\"result\":\"wrong id or password\"}";
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, form.get("id"));
        return "{\"result\":\"success\",\"session\":" + quote(session) + ",\"devices\":[" + list + "]}";
    }

    private static String position(Map<String, String> form) throws IOException {
        String id = sessions.get(form.get("session"));
        if (id == null) {
            return "{\"result\":\"no session\"}";
        }
        for (String[] device : devices) {
            if (device[0].equals(id) && device[2].equals(form.get("mac"))) {
                device[4] = form.getOrDefault("position", "");
                List<String> lines = new ArrayList<>();
                for (String[] d : devices) {
                    lines.add(String.join("\t", d[0], d[1], d[2], d[3], d[4]));
                }
                Files.write(data, lines);
                return "{\"result\":\"success\"}";
            }
        }
        return "{\"result\":\"unknown device\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
