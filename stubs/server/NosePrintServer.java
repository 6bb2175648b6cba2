// Stand-in for the nose-print API server, which can't be had here. Plain JDK, run as
//   java stubs/server/NosePrintServer.java PORT KEY [KEY...]
// It takes MAPIService's two POST paths with the x-api-key header and the multipart parts
// (pet_id, user_id, mode, images) and answers in UploadResult's JSON shape: a key not given at
// its start -> FAIL; no images -> FAIL; register stores the user's pet -> SUCCESS; verify ->
// SUCCESS when that user registered that pet, else FAIL. It prints one line a request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NosePrintServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Set<String> keys;
    private final Set<String> registered = new HashSet<>();

    NosePrintServer(Set<String> keys) {
        this.keys = keys;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/server/NosePrintServer.java PORT KEY [KEY...]");
            System.exit(2);
        }
        NosePrintServer api = new NosePrintServer(new HashSet<>(Arrays.asList(args).subList(1, args.length)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/kyp/nose_print/register", exchange -> api.handle(exchange, "register"));
        server.createContext("/kyp/nose_print/verify", exchange -> api.handle(exchange, "verify"));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange, String method) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{}");
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || boundaryAt < 0) {
            answer(exchange, 400, "{}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        List<String> parts = new ArrayList<>();
        int images = 0;
        // ISO-8859-1 keeps every byte as one char, so the image bytes pass through unharmed.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(boundaryAt + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            Matcher file = FILENAME.matcher(part.substring(0, end));
            if (file.find()) {
                images++;
                parts.add(name.group(1) + ":" + file.group(1));
            } else {
                String value = part.substring(end + 4, part.length() - 2);
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                parts.add(name.group(1));
            }
        }
        String petId = fields.get("pet_id"), userId = fields.get("user_id");
        String result, code, message;
        if (!keys.contains(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            result = "FAIL"; code = "INVALID_API_KEY"; message = "The API key is not valid.";
        } else if (images == 0) {
            result = "FAIL"; code = "NO_IMAGES"; message = "No nose images were sent.";
        } else if (petId == null || userId == null) {
            result = "FAIL"; code = "NO_ID"; message = "pet_id and user_id are needed.";
        } else if (method.equals("register")) {
            registered.add(userId + "\n" + petId);
            result = "SUCCESS"; code = "REGISTERED"; message = "The nose print was registered.";
        } else if (registered.contains(userId + "\n" + petId)) {
            result = "SUCCESS"; code = "VERIFIED"; message = "The nose print matches the registered pet.";
        } else {
            result = "FAIL"; code = "NOT_REGISTERED"; message = "This user has registered no such pet.";
        }
        System.out.println(method + " mode=" + fields.get("mode") + " parts=" + String.join(",", parts) + " -> " + result + " " + code);
        answer(exchange, 200, "{\"result\":" + json(result) + ",\"code\":" + json(code) + ",\"message\":" + json(message)
                + ",\"nosePrint\":{\"user_id\":" + json(userId) + ",\"pet_id\":" + json(petId)
                + ",\"method\":" + json(method) + ",\"mode\":" + json(fields.get("mode")) + "}}");
    }

    private static String json(String value) {
        if (value == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
